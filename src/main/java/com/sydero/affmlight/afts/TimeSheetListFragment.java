/*
 * Shows the user's time sheets in a list fed by the activity-scoped TimeSheetViewModel. Each list
 * it publishes replaces the fragment's copy in place, refreshes a launcher shortcut to today's
 * sheet and scrolls to the current sheet. A tap opens a sheet through the host's
 * OnTimeSheetClickListener unless a selection is active. A long press or menu item 6 starts an
 * action mode whose delete action sends one DELETE request per selected draft sheet and removes
 * that sheet locally once the server confirms. Pull-to-refresh enqueues upload and sync workers
 * when online and reloads from the view model when they finish. Offline, it reloads at once.
 */
package com.sydero.affmlight.afts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.work.WorkInfo;

import com.sydero.affmlight.R;
import com.sydero.affmlight.framework.SydeRoAppUser;
import com.sydero.affmlight.framework.SessionManager;
import com.sydero.affmlight.model.NavigationDrawerItem;
import com.sydero.affmlight.model.TimeSheet;
import com.sydero.affmlight.model.TimeSheetLine;
import com.sydero.affmlight.model.Translator;
import com.sydero.affmlight.task.CompletionListener;
import com.sydero.affmlight.task.RestTask;
import com.sydero.affmlight.adapter.TimeSheetAdapter;
import com.sydero.affmlight.timesheet.TimeSheetViewModel;
import com.sydero.affmlight.util.HttpClient;
import com.sydero.affmlight.util.Logger;
import com.sydero.affmlight.view.activity.AFTSTimeSheetLineActivity;
import com.sydero.affmlight.view.activity.CreateAFTSTimeSheetActivity;
import com.sydero.affmlight.view.fragment.NavigationFragment;
import com.sydero.affmlight.work.afts.SyncTimeSheetsWorker;
import com.sydero.affmlight.work.afts.UploadTimeSheetLineWorker;
import com.sydero.affmlight.work.sync.MergeSyncWorkerHelper;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class TimeSheetListFragment extends NavigationFragment implements TimeSheetAdapter.TimeSheetActionListener,
        SwipeRefreshLayout.OnRefreshListener {


  private final String logTag = TimeSheetListFragment.class.getSimpleName();

  /**
   * This same instance is handed to the adapter in onCreateView and is only changed in place, each
   * change followed by an adapter notify call.
   */
  private List<TimeSheet> timeSheets = new ArrayList<>();

  private TimeSheetAdapter adapter;

  private RecyclerView recyclerView;

  private SwipeRefreshLayout swipeRefreshLayout;

  /**
   * Null while no selection mode runs. onItemSelected and onItemLongPress test it, and
   * onDestroyActionMode resets it.
   */
  private androidx.appcompat.view.ActionMode actionMode;

  private TimeSheetViewModel viewModel;

  private TimeSheetListFragment.OnTimeSheetClickListener clickListener;

  private TimeSheetListFragment.ActionModeCallback actionModeCallback;

  /**
   * Holds only the most recently started delete request; onDestroy cancels this one.
   */
  private RestTask deleteRequest;

  @Override
  public void onActivityResult(int request, int resultCode, @Nullable Intent data) {
    // 10 is the request code used when starting CreateAFTSTimeSheetActivity.
    if (request == 10
            && resultCode == Activity.RESULT_OK
            && data != null) {

      // -1 stands for a missing extra. binarySearch returns a non-negative index when it finds an
      // equal sheet by TimeSheet's ordering, and in that case nothing is inserted.
      long timeSheetID = data.getLongExtra("time_sheet_id", -1);
      if (timeSheetID == -1) {
        return;
      }

      TimeSheet timeSheet = new TimeSheet(timeSheetID);
      int result = Collections.binarySearch(timeSheets, timeSheet);
      if (result >= 0) {
        return;
      }

      // The new sheet goes to index 0 so it appears at the top, and notifyItemInserted(0) updates
      // only that row.
      timeSheets.add(0, timeSheet);
      adapter.notifyItemInserted(0);

    }

    super.onActivityResult(request, resultCode, data);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    // When the host does not implement the interface, only a warning is logged and clickListener
    // stays null.
    if (context instanceof TimeSheetListFragment.OnTimeSheetClickListener) {
      clickListener = (TimeSheetListFragment.OnTimeSheetClickListener) context;
    } else {
      Logger.warn(logTag, "onAttach: context does not implement callback listener.");
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    // Item id 6 is the one onOptionsItemSelected checks to start selection mode.
    Translator.getInstance().getTranslation(
            s -> {
              // The item is added only when Translator calls back, so it can appear after the menu
              // is first drawn. Order 10 sets its place among the other items.
              menu.add(Menu.NONE, 6, 10, "Delete")
                      .setIcon(R.drawable.ic_delete_theme_on_accent_surface_24dp)
                      .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            }, new String[]{"Delete"}
    );

    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_recycler_fab, container, false);
    Context context = getContext();

    recyclerView = view.findViewById(R.id.recycler_view);
    recyclerView.setHasFixedSize(true);
    adapter = new TimeSheetAdapter(context, timeSheets, this);
    recyclerView.setAdapter(adapter);
    recyclerView.setLayoutManager(new LinearLayoutManager(context));
    recyclerView.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));
    recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
    recyclerView.setHasFixedSize(true);

    swipeRefreshLayout = view.findViewById(R.id.swipe_refresh);
    swipeRefreshLayout.setOnRefreshListener(this);

    FloatingActionButton fab = view.findViewById(R.id.floating_action_button);
    fab.setOnClickListener(this::onAddClick);

    actionModeCallback = new TimeSheetListFragment.ActionModeCallback();

    // Scoping to the activity keeps the list across fragment recreation. Observing with the view
    // lifecycle owner stops updates once the view is destroyed.
    viewModel = new ViewModelProvider(requireActivity()).get(TimeSheetViewModel.class);
    viewModel.getTimeSheetsLiveData().observe(getViewLifecycleOwner(), this::onTimeSheetsChanged);

    return view;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    cancelTasks(deleteRequest);
    clickListener = null;
  }

  @Override
  public void onDetach() {
    super.onDetach();
    clickListener = null;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    if (item.getItemId() == 6) {
      // Menu item 6 starts selection mode and replaces any actionMode already held.
      actionMode = getMainActivity().startSupportActionMode(actionModeCallback);
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onItemLongPress(int position) {
    // A long press on a sheet that is not updatable does not start the mode; selectItem then only
    // shows the error toast. While a mode is running, a long press just toggles the row.
    if (timeSheets.get(position).isUpdatable() && actionMode == null) {
      actionMode = getMainActivity().startSupportActionMode(actionModeCallback);
    }
    selectItem(position);
  }


  @Override
  public void onRefresh() {

    swipeRefreshLayout.setRefreshing(true);

    // Online, the spinner keeps turning until onWorkFinished stops it. Offline, the view model's
    // current list is shown again and the spinner stops at once.
    if (isOnline()) {
      observeWorkers();
    } else {
      loadTimeSheetsFromViewModel();
      swipeRefreshLayout.setRefreshing(false);
    }


  }


  @Override
  public void onItemSelected(long timeSheetId, int position) {
    // While any row is selected or the mode is active, a tap toggles selection instead of opening
    // the sheet.
    if (adapter.getSelectedCount() > 0 || actionMode != null) {
      startSelection(position);
    } else {
      clickListener.onTimeSheetClicked(position, new TimeSheet(timeSheetId));
    }
  }

  @Override
  public NavigationDrawerItem getDrawerItem() {
    return NavigationDrawerItem.TIME_SHEETS;
  }

  private void deleteSelectedTimeSheets() {

    // All selected positions are read here, before any removal. Removals happen later, in the
    // request callbacks, by indexOf on the sheet.
    int[] selectedRows = adapter.getSelectedPositions();

    for (int i = selectedRows.length - 1; i >= 0; i--) {

      int row = selectedRows[i];
      TimeSheet timeSheet = timeSheets.get(row);
      Logger.verbose(logTag, "removeData: id of to be removed " + timeSheet.getId());
      Logger.verbose(logTag, "deleteSelection: " + timeSheet.getDocStatusName());

      // Only drafted time sheets without lines can be deleted.

      if (timeSheet.hasAFTSTimeSheetLines() || !timeSheet.getDocStatusName().equals("Drafted")) {
        Toast toast;
        if (timeSheet.hasAFTSTimeSheetLines()) {
          toast = Toast.makeText(getActivity(),
                  "Error: trying to delete document with "
                          + TimeSheetLine.class.getSimpleName() + " timesheet lines", Toast.LENGTH_LONG);

        } else {
          toast = Toast.makeText(getActivity(),
                  "Error: trying to delete document with docStatus "
                          + timeSheet.getDocStatusName(), Toast.LENGTH_LONG);

        }
        toast.show();
      } else {

        SydeRoAppUser sydeRoApp = SessionManager.getCurrentUser(requireActivity());

        // With no logged-in user the host activity is finished. This return and the offline one
        // below skip the remaining selected sheets, while requests already started keep running.
        if (sydeRoApp == null) {
          getMainActivity().finish();
          return;
        }

        if (getMainActivity().isOffline()) {
          Toast.makeText(getActivity(), getString(R.string.no_ethernet), Toast.LENGTH_LONG).show();
          return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("AppSyncID", String.valueOf(timeSheet.getAppSyncID()));
        params.put("Updated", String.valueOf(timeSheet.getUpdated()));


        CompletionListener<JSONObject, JSONObject> listener = new CompletionListener<JSONObject, JSONObject>() {
          @Override
          public void onComplete(JSONObject jsonObject) {

            // A reply without a "success" key leaves both the list and the local database
            // unchanged.
            if (jsonObject == null || !jsonObject.has("success")) {
              return;
            }

            // The index is taken before the remove so that notifyItemRemoved gets the row the
            // sheet occupied. The local database row is deleted only after the server has
            // confirmed.
            int index = timeSheets.indexOf(timeSheet);
            timeSheets.remove(timeSheet);
            adapter.notifyItemRemoved(index);

            if (!timeSheet.delete()) {
              Logger.error(logTag, "onComplete: failed to remove Time sheet from DB.");
            }

            getMainActivity().unlockOrientation();
          }

          @Override
          public void onFailure(Exception e, JSONObject jsonError) {
            getMainActivity().handleError(e, true);
            getMainActivity().handleJsonError(jsonError);
          }
        };

        String path = sydeRoApp.getUrl() + "/resource/afts/v3/timesheet/"
                + timeSheet.getId();

        RestTask.RestTaskBuilder builder = new RestTask.RestTaskBuilder();
        builder.setAuthToken(sydeRoApp.getToken());
        builder.setFullPath(path);
        builder.setParams(params);
        builder.setMethod(HttpClient.HttpMethod.DELETE);
        builder.setListener(listener);
        deleteRequest = builder.build();
        // Orientation stays locked while the request runs and is unlocked in onComplete.
        getMainActivity().lockOrientation();
        deleteRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      }
    }
  }

  /**
   * Both workers are observed with the fragment as lifecycle owner, and each calls onWorkFinished.
   * The spinner stop and the reload can therefore run twice in one refresh.
   */
  private void observeWorkers() {
    MergeSyncWorkerHelper
            .getInstance().enqueueAndObserve(UploadTimeSheetLineWorker.class)
            .observe(TimeSheetListFragment.this, TimeSheetListFragment.this::onWorkFinished);

    MergeSyncWorkerHelper
            .getInstance().enqueueAndObserve(SyncTimeSheetsWorker.class)
            .observe(TimeSheetListFragment.this, TimeSheetListFragment.this::onWorkFinished);
  }


  private void startSelection(int position) {
    if (actionMode == null) {
      actionMode = getMainActivity().startSupportActionMode(actionModeCallback);
    }

    selectItem(position);
  }


  /**
   * A single dynamic shortcut under the fixed id "timesheetline_shortcut" is replaced on each
   * call. When today's sheet exists, it opens that sheet's lines with its id as extra; otherwise
   * it opens sheet creation, and the label follows the same choice.
   */
  private void updateShortcuts() {

    long timeSheetID = findTodayTimeSheetId();
    Intent intent;

    if (timeSheetID != -1) {
      intent = new Intent(getActivity(), AFTSTimeSheetLineActivity.class);
      intent.putExtra("AFTS_Timesheet_ID", timeSheetID);
    } else {
      intent = new Intent(getActivity(), CreateAFTSTimeSheetActivity.class);
    }

    intent.setAction(Intent.ACTION_VIEW);

    // ShortcutManager exists only from API 25 (N_MR1), which is why onTimeSheetsChanged checks the
    // SDK version before calling here.
    ShortcutManager shortcutManager = requireActivity().getSystemService(ShortcutManager.class);

    shortcutManager.setDynamicShortcuts(
            Collections.singletonList(
                    new ShortcutInfo.Builder(getContext(), "timesheetline_shortcut")
                            .setShortLabel(
                                    getString(
                                            timeSheetID != -1 ? R.string.time_shortcut : R.string.timesheet_shortcut
                                    )
                            )
                            .setIcon(Icon.createWithResource(getContext(), R.drawable.ic_clock_shortcut_24dp))
                            .setIntent(intent)
                            .build())
    );

  }

  /**
   * Dates are compared as formatted text made of weekday, day, month and year, so the time of day
   * is ignored. For example, a sheet dated 08:00 matches when the current time is 17:30 on the
   * same day. The first match in list order wins, and -1 is returned when no sheet matches.
   */
  private long findTodayTimeSheetId() {

    SimpleDateFormat sdf;
    Locale locale = Locale.getDefault();
    sdf = new SimpleDateFormat(" EEEE, dd MMMM yyyy", locale);

    String date = sdf.format(System.currentTimeMillis());

    TimeSheet currentUserTS = timeSheets.stream()
            .filter(timeSheet -> sdf.format(timeSheet.getDateDoc()).equals(date))
            .findFirst()
            .orElse(null);

    if (currentUserTS != null) {
      return currentUserTS.getId();
    }

    return -1;
  }


  /**
   * The adapter is first told that the whole list changed. The scroll then targets the view
   * model's current sheet, and falls back to the adapter's default position when there is no
   * current sheet or it is not in the list (-1).
   */
  private void scrollToToday() {

    int position = -1;

    adapter.notifyDataSetChanged();

    TimeSheet timeSheet = viewModel.getCurrentTimeSheetLiveData().getValue();
    if (timeSheet != null) {
      position = adapter.getPositionOfId(timeSheet.getId());
    }

    if (position == -1) {
      position = adapter.getDefaultPosition();
    }

    recyclerView.scrollToPosition(position);
  }

  private void onAddClick(View view) {

    // Creating a sheet needs the network. The new sheet's id comes back through onActivityResult
    // under request code 10.
    if (!isOnline()) {
      Toast.makeText(getActivity(), R.string.no_ethernet, Toast.LENGTH_LONG).show();
      return;
    }

    Intent intent = new Intent(getActivity(), CreateAFTSTimeSheetActivity.class);
    startActivityForResult(intent, 10);
  }

  /**
   * A null value is ignored; any other list replaces the contents of the shared list in place.
   */
  private void onTimeSheetsChanged(List timeSheets) {
    if (timeSheets == null) {
      return;
    }

    this.timeSheets.clear();
    this.timeSheets.addAll(timeSheets);

    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
      updateShortcuts();
    }

    // Wait for the list to be laid out before scrolling.
    recyclerView.post(this::scrollToToday);
  }

  @SuppressWarnings("ConstantConditions")
  private void loadTimeSheetsFromViewModel() {
    // Precondition: the view model already holds a list. The suppressed warning covers the value
    // read here. It is read before the clear, since the getter also refills the list through
    // onTimeSheetsChanged.
    List<TimeSheet> sheets = viewModel.getTimeSheetsLiveData().getValue();
    timeSheets.clear();
    timeSheets.addAll(sheets);
    adapter.notifyDataSetChanged();
  }

  private void onWorkFinished(WorkInfo workInfo) {
    // Only a finished WorkInfo triggers the reload; states such as enqueued or running are
    // ignored.
    if (MergeSyncWorkerHelper.isFinished(workInfo)) {
      swipeRefreshLayout.setRefreshing(false);
      loadTimeSheetsFromViewModel();
    }
  }

  private void selectItem(int position) {

    // A sheet that is not updatable cannot be selected: a toast is shown and the selection count
    // is unchanged.
    if (!timeSheets.get(position).isUpdatable()) {
      Toast.makeText(getActivity(), R.string.error_cannot_delete_completed_timesheet, Toast.LENGTH_LONG).show();
    } else {
      adapter.toggleSelection(position);
      int count = adapter.getSelectedCount();
      // Deselecting the last item calls finish() on the action mode; otherwise the count becomes its
      // title.
      if (count == 0) {
        actionMode.finish();
      } else {
        actionMode.setTitle(String.valueOf(count));
        actionMode.invalidate();
      }
    }
  }

  private class ActionModeCallback implements androidx.appcompat.view.ActionMode.Callback {


    @Override
    public boolean onPrepareActionMode(androidx.appcompat.view.ActionMode mode, Menu menu) {
      // Returning false reports that the menu needed no change on prepare.
      return false;
    }

    /**
     * Called when the selection is finished, and it removes the selection.
     */
    @Override
    public void onDestroyActionMode(androidx.appcompat.view.ActionMode mode) {
      adapter.clearSelection();
      actionMode = null;
      // Pull-to-refresh was disabled in onCreateActionMode while selecting and is re-enabled here.
      swipeRefreshLayout.setEnabled(true);
      // The refresh is posted so it runs after the current pass, and every row is redrawn without
      // its selection highlight.
      recyclerView.post(this::refreshAdapter);
    }

    @Override
    public boolean onActionItemClicked(androidx.appcompat.view.ActionMode mode, MenuItem item) {
      boolean isHandled = false;

      switch (item.getItemId()) {
        // The delete requests start from the selected positions first. Only then does
        // mode.finish() clear the selection through onDestroyActionMode.
        case R.id.action_delete:
          deleteSelectedTimeSheets();
          mode.finish();
          isHandled = true;
          break;
      }
      return isHandled;
    }

    /**
     * Called when ActionMode is created.
     *
     * @param mode ActionMode
     * @param menu Menu
     * @return boolean
     */
    @Override
    public boolean onCreateActionMode(androidx.appcompat.view.ActionMode mode, Menu menu) {
      mode.getMenuInflater().inflate(R.menu.menu_delete, menu);
      // Pull-to-refresh is disabled so that a refresh cannot reload the list while selected
      // positions are in use.
      swipeRefreshLayout.setEnabled(false);
      return true;
    }

    private void refreshAdapter() {
      adapter.notifyDataSetChanged();
    }
  }

  /**
   * The host activity implements this and onAttach picks it up. onItemSelected calls it with the
   * row position and a TimeSheet built from the row's id.
   */
  public interface OnTimeSheetClickListener {
    void onTimeSheetClicked(int position, TimeSheet timeSheet);
  }
}
