/*
 * Lists the lines of one time sheet and lets the user open, delete or copy them. onViewCreated
 * reads the sheet id and read-only flag from the arguments and wraps the lines list in the
 * adapter; onResume fetches activity-scoped view models, requests the lines, observes the sheet
 * and lines results, and setLines refills that same list. Two action modes share the adapter's
 * selection: SelectionCallback deletes the selected lines, while actionModeCallback sends the user
 * to TimeSheetPickerActivity and, once the chosen sheet loads, copies the selection into it. The
 * actionMode field holds whichever mode is open and is null otherwise, and pulling to refresh
 * enqueues sync and upload workers and reloads when they end.
 */
package com.sydero.affmlight.afts;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.work.WorkInfo;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.sydero.affmlight.R;
import com.sydero.affmlight.attachment.Resource;
import com.sydero.affmlight.model.TimeSheet;
import com.sydero.affmlight.model.TimeSheetLine;
import com.sydero.affmlight.model.Translator;
import com.sydero.affmlight.adapter.TimeSheetLineAdapter;
import com.sydero.affmlight.task.DeleteTimeSheetLineTask;
import com.sydero.affmlight.util.AppUtils;
import com.sydero.affmlight.util.Logger;
import com.sydero.affmlight.view.dialog.ProgressDialogs;
import com.sydero.affmlight.view.fragment.BaseFragment;
import com.sydero.affmlight.work.afts.SyncTimeSheetsWorker;
import com.sydero.affmlight.work.afts.UploadTimeSheetLineWorker;
import com.sydero.affmlight.work.sync.MergeSyncWorkerHelper;
import com.github.clans.fab.FloatingActionMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class TimeSheetLineFragment extends BaseFragment implements TimeSheetLineAdapter.TimeSheetLineListener, SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = TimeSheetLineFragment.class.getSimpleName();
    /**
     * Copy mode, opened from options item 900: it offers a single "copy to" item and hides the
     * floating add buttons while the user picks lines.
     */
    private final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            menu.add(0, 900, 10, R.string.action_copy_to)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            mode.setTitle("");
            mode.setSubtitle(R.string.select_time_sheet_line);
            fabMenu.hideMenuButton(true);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu did not change, so the invalidate calls
            // in toggleSelection leave the items as created.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // An empty selection keeps the mode open with a toast; otherwise the picker starts
            // under request code 10, the code onActivityResult checks before copying.
            if (item.getItemId() == 900) {
                if (adapter.getSelectedPositions().isEmpty()) {
                    Toast.makeText(requireContext(), R.string.error_no_time_sheet_lines_selected, Toast.LENGTH_LONG).show();
                    return true;
                }
                Intent intent = new Intent(getContext(), TimeSheetPickerActivity.class);
                startActivityForResult(intent, 10);
                return true;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing actionMode sends later taps in onItemClick back to opening lines instead of
            // selecting them.
            adapter.clearSelection();
            actionMode = null;
            // As in delete mode, the add buttons come back only for an updatable sheet.
            Resource<TimeSheet> result = lineViewModel.getSheetResult().getValue();
            if (result != null && result.data != null && result.data.isUpdatable()) {
                fabMenu.showMenuButton(true);
            }
            adapter.clearChangedItems();
            adapter.notifyDataSetChanged();
        }
    };
    /**
     * These four views are set by TimeSheetLineFragment_ViewBinding when ButterKnife.bind runs in
     * onViewCreated and are nulled again by unbind in onDestroy.
     */
    @BindView(R.id.progress_bar)
    View progressBar;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout swipeRefresh;
    @BindView(R.id.floating_action_button_menu)
    FloatingActionMenu fabMenu;
    /**
     * The adapter holds this same list object, so it is only cleared and refilled, never replaced;
     * adapter positions index straight into it.
     */
    private List<TimeSheetLine> lines;
    private TimeSheetLineAdapter adapter;
    private SelectionCallback selectionCallback;
    /**
     * Null whenever no action mode is open; both callbacks reset it in onDestroyActionMode, and
     * onItemClick uses it to tell selection taps from opening taps.
     */
    private ActionMode actionMode;
    private Unbinder unbinder;
    /**
     * Taken from the "AFTS_Timesheet_ID" argument in onViewCreated; stays 0 when the argument is
     * absent.
     */
    private long timeSheetId;
    private TimeSheetLineViewModel lineViewModel;
    private TimeSheetDetailViewModel timeSheetViewModel;
    private Dialog progressDialog;
    /**
     * Set from the "readOnly" argument; when true, long presses are ignored, no delete menu item
     * is added, and tapped lines open read-only.
     */
    private boolean readOnly = false;

    /**
     * Reads the sheet from the activity-scoped detail view model rather than the argument;
     * requireNonNull throws if that sheet has not loaded yet, so the add buttons depend on it
     * being loaded.
     */
    private Long getTimeSheetId() {
        TimeSheet timeSheet = timeSheetViewModel.getTimeSheetLiveData().getValue();
        Objects.requireNonNull(timeSheet);
        return timeSheet.getId();
    }

    /**
     * Result for the sheet chosen in the picker. onSheetPicked runs before actionMode.finish() because
     * copying reads the adapter's current selection, which onDestroyActionMode clears.
     */
    private void handleTimeSheetResult(Resource<TimeSheet> result) {
        switch (result.status) {
            case SUCCESS:
                if (result.data != null) {
                    onSheetPicked(result.data);
                }
                // Success and error both close copy mode if it is still open; a loading result
                // leaves it open.
                if (actionMode == null) {
                    return;
                }
                actionMode.finish();
                break;
            case ERROR:
                Toast.makeText(getContext(), R.string.error_loading_time_sheet, Toast.LENGTH_SHORT).show();
                if (actionMode == null) {
                    return;
                }
                actionMode.finish();
                break;
            default:
                break;
        }
    }

    /**
     * LOADING creates the progress dialog once and reuses it on later loading results; ERROR
     * dismisses it at once, while SUCCESS waits 200 ms before onCopyFinished dismisses it and
     * reloads. The Handler is bound to the calling thread's looper.
     */
    private void handleCopyResult(Resource result) {
        switch (result.status) {
            case SUCCESS:
                Handler handler = new Handler();
                handler.postDelayed(() -> onCopyFinished()
                        , 200);
                break;
            case ERROR:
                Toast.makeText(requireContext(), R.string.error_copying_time_sheet_lines, Toast.LENGTH_SHORT).show();
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                break;
            case LOADING:
                if (progressDialog == null) {
                    progressDialog = ProgressDialogs.createProgressDialog(requireContext(), R.string.copying_time_sheet_lines);
                }
                progressDialog.show();
                break;
        }

    }

    /**
     * Callback from DeleteTimeSheetLineTask. The row is found by id when the callback runs rather
     * than by its original position, because each earlier removal shifts the rows after it up by
     * one; a failed delete leaves the list untouched.
     */
    private void onLineRemoved(boolean success, Long id) {
        if (success) {
            int position = adapter.findPositionById(id);
            adapter.removeItemAt(position);
            adapter.notifyItemRemoved(position);
        }

    }

    private void onCopyFinished() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // This screen's own sheet is reloaded; the copies are in the sheet copied into.
        if (lineViewModel != null) {
            lineViewModel.requestLines(timeSheetId);
        }
    }

    /**
     * crossFadeViews gets true while loading and false once data or an error arrives; LOADING
     * falls through into default, which does nothing more.
     */
    private void handleLinesResult(Resource<List<TimeSheetLine>> result) {
        switch (result.status) {
            case SUCCESS:
                crossFadeViews(false);
                if (result.data != null) {
                    setLines(result.data);
                }
                break;
            case ERROR:
                crossFadeViews(false);
                Toast.makeText(getContext(), "Error...", Toast.LENGTH_SHORT).show();
                break;
            case LOADING:
                crossFadeViews(true);

            default:
                break;
        }
    }

    private void onSheetPicked(TimeSheet timeSheet) {
        copySelectedLines(timeSheet);
    }

    /**
     * On success the action bar subtitle shows the sheet's document date formatted by
     * AppUtils.formatDate, and a sheet that is not updatable hides the add buttons; this method
     * never shows them, which is left to the end of each action mode.
     */
    private void showSheetHeader(Resource<TimeSheet> result) {

        ActionBar actionBar;
        switch (result.status) {
            case SUCCESS:
                if (result.data != null) {

                    actionBar = ((AppCompatActivity) requireActivity()).getSupportActionBar();
                    if (actionBar != null) {
                        actionBar.setSubtitle(AppUtils.formatDate(result.data.getDateDoc(), 2));
                    }

                    if (!result.data.isUpdatable()) {
                        fabMenu.hideMenuButton(true);
                    }

                }
                return;

            case ERROR:
                Toast.makeText(requireContext(), R.string.error_loading_time_sheet, Toast.LENGTH_SHORT).show();
                return;
            default:
        }
    }

    private void reloadLines() {
        lineViewModel.reloadSheet();
    }

    private void onWorkStateChanged(WorkInfo workInfo) {
        // Succeeded or failed work from either worker stops the refresh spinner and reloads the
        // sheet; every other state, cancelled included, is ignored. With both workers observed,
        // one refresh can reload twice.
        if (workInfo.getState() == WorkInfo.State.SUCCEEDED |
                workInfo.getState() == WorkInfo.State.FAILED) {
            Logger.verbose(TAG, "refreshDataWhenComplete: refresh data");
            swipeRefresh.setRefreshing(false);

            reloadLines();
        }
    }

    /**
     * Assumes actionMode is open. Dropping to zero selected lines finishes the mode, whose
     * onDestroyActionMode clears the selection; otherwise the title shows the count, so selecting
     * a third line sets it to "3".
     */
    private void toggleSelection(int position) {
        adapter.toggleSelection(position);
        int count = adapter.getSelectedCount();

        if (count == 0) {
            actionMode.finish();
        } else {
            actionMode.setTitle(String.valueOf(count));
            actionMode.invalidate();
        }
    }

    /**
     * Refills in place so the adapter, which holds this list, sees the new rows;
     * notifyDataSetChanged then rebinds all of them.
     */
    private void setLines(List<TimeSheetLine> newLines) {
        lines.clear();
        lines.addAll(newLines);

        adapter.notifyDataSetChanged();
    }

    private void copySelectedLines(TimeSheet timeSheet) {
        adapter.clearChangedItems();
        List<Integer> selectedPositions = adapter.getSelectedPositions();
        List<TimeSheetLine> selectedLines = new ArrayList<>();
        for (int i = selectedPositions.size() - 1; i >= 0; i--) {
            TimeSheetLine line = lines.get(selectedPositions.get(i));
            selectedLines.add(line);
        }

        lineViewModel
                .saveLines(selectedLines, timeSheet)
                .observe(this, result -> handleCopyResult(result));

    }

    /**
     * Each selected line gets its own DeleteTimeSheetLineTask, and rows leave the adapter only
     * through onLineRemoved, by id, once a task reports success.
     */
    private void deleteSelectedLines() {
        adapter.clearChangedItems();
        List<Integer> selectedPositions = adapter.getSelectedPositions();
        for (int i = selectedPositions.size() - 1; i >= 0; i--) {
            int position = selectedPositions.get(i);
            TimeSheetLine timeSheetLine = lines.get(position);
            Logger.verbose(TAG, "removeData: id of to be removed " + timeSheetLine.getAFTS_TimeSheetLine_ID());

            new DeleteTimeSheetLineTask(this::onLineRemoved)
                    .execute(getActivity(), timeSheetLine);
        }

    }

    /**
     * Each refresh enqueues both workers through MergeSyncWorkerHelper and observes their WorkInfo
     * with the fragment as lifecycle owner; onWorkStateChanged handles both.
     */
    private void observeWorkers() {
        MergeSyncWorkerHelper.getInstance()
                .enqueueAndObserve(SyncTimeSheetsWorker.class)
                .observe(this, this::onWorkStateChanged);

        MergeSyncWorkerHelper.getInstance()
                .enqueueAndObserve(UploadTimeSheetLineWorker.class)
                .observe(this, this::onWorkStateChanged);
    }

    /**
     * Opens delete mode only when no mode is open; if copy mode is already running, the tap just
     * toggles the row within it.
     */
    private void startSelectionMode(int position) {
        if (actionMode == null && getActivity() instanceof AppCompatActivity) {
            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(selectionCallback);
        }
        toggleSelection(position);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 10 matches the picker started from copy mode, and a missing extra yields
        // -1. The picked sheet is loaded through the view model, then handleTimeSheetResult copies
        // the selection into it.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK && data != null) {

            long timeSheetSelected = data.getLongExtra("timeSheetSelected", -1);

            lineViewModel.requestLastSheet(timeSheetSelected);
            lineViewModel.getLastSheetResult().observe(this, result -> handleTimeSheetResult(result));

        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed so onCreateOptionsMenu and onOptionsItemSelected are called for this fragment.
        setHasOptionsMenu(true);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {

        // readOnly is read here as well as in onViewCreated so the delete item follows the
        // argument when the menu is built.
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey("readOnly")) {
                readOnly = arguments.getBoolean("readOnly");
            }
        }

        if (!readOnly) {
            // The delete item, id 901, is added inside the Translator callback with the title
            // "Delete"; a read-only sheet gets no delete item.
            Translator.getInstance().getTranslation(translation ->
                    menu.add(0, 901, 10, "Delete")
                            .setIcon(R.drawable.ic_delete_theme_on_accent_surface_24dp)
                            .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
                    , new String[]{"Delete"});
        }

        // Copy, id 900, is always offered and ordered after delete.
        menu.add(0, 900, 11, R.string.action_copy)
                .setIcon(R.drawable.ic_content_copy_theme_on_accent_surface_24dp)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_afts_timesheetline, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the ButterKnife bindings, nulling the bound view fields.
        unbinder.unbind();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Item 900 opens copy mode unless the list is empty, and throws if the host is not an
        // AppCompatActivity; item 901 opens delete mode through getMainActivity. Both then fall
        // through to the superclass.
        switch (item.getItemId()) {

            case 900:
                if (lines.isEmpty()) {
                    Toast.makeText(requireContext(), R.string.error_no_time_sheet_lines_to_select, Toast.LENGTH_LONG).show();
                    return true;
                }
                if (getActivity() instanceof AppCompatActivity) {
                    actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(actionModeCallback);
                } else {
                    throw new IllegalStateException("Fragment not attached to AppCompatActivity.");
                }
                break;
            case 901:
                actionMode = getMainActivity().startSupportActionMode(selectionCallback);
                break;
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemLongPress(int position) {
        // Read-only sheets ignore long presses; otherwise this matches startSelectionMode, opening
        // delete mode if none is open and toggling the pressed row.
        if (!readOnly) {
            if (actionMode == null && getActivity() instanceof AppCompatActivity) {
                actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(selectionCallback);
            }
            toggleSelection(position);
        }
    }

    @Override
    public void onResume() {

        // ViewModelProvider returns the same instance for the same owner, so these view models are
        // shared with other fragments using requireActivity().
        timeSheetViewModel = new ViewModelProvider(requireActivity())
                .get(TimeSheetDetailViewModel.class);
        // The return value is dropped; getTimeSheetId later reads getTimeSheetLiveData() from this
        // same activity-scoped instance.
        timeSheetViewModel.getTimeSheetLiveData(timeSheetId);

        // The factory is used only when the activity has no TimeSheetLineViewModel yet; it
        // receives the line and sheet stores from the service locator.
        lineViewModel = new ViewModelProvider(requireActivity(),
                new TimeSheetLineViewModel.TimeSheetLineViewModelFactory(getServiceLocator().getTimeSheetLineStore(), getServiceLocator().getTimeSheetStore())
        ).get(TimeSheetLineViewModel.class);

        // Observers are tied to the view lifecycle owner, so LiveData removes them when the view
        // is destroyed.
        lineViewModel.requestLines(timeSheetId);
        lineViewModel.getSheetResult().observe(getViewLifecycleOwner(), result -> showSheetHeader(result));
        lineViewModel.getLinesResult().observe(getViewLifecycleOwner(), result -> handleLinesResult(result));
        lineViewModel.reloadSheet();
        super.onResume();
    }

    /**
     * addProduct and addTime differ only in the code passed to newInstanceFromTimeSheet, "EA" here
     * and "HR" below. The editor replaces the contents of R.id.container and goes on the back
     * stack, so Back returns to the list.
     */
    @OnClick
    void addProduct() {
        FragmentTransaction ft = getParentFragmentManager().beginTransaction();
        ft.replace(R.id.container, TimeSheetLineDetailFragment.newInstanceFromTimeSheet(getTimeSheetId(), "EA"));
        ft.addToBackStack(null);
        ft.commit();
    }

    @OnClick
    void addTime() {
        FragmentTransaction ft = getParentFragmentManager().beginTransaction();
        ft.replace(R.id.container, TimeSheetLineDetailFragment.newInstanceFromTimeSheet(getTimeSheetId(), "HR"));
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Binding comes before any use of the bound fields; the unbinder is kept for onDestroy.
        unbinder = ButterKnife.bind(this, view);

        // These look up the same ids ButterKnife already bound, so the assignments yield the same
        // views.
        swipeRefresh = view.findViewById(R.id.swipe_refresh);
        swipeRefresh.setOnRefreshListener(this);

        fabMenu = view.findViewById(R.id.floating_action_button_menu);

        // These are the two views crossFadeViews later switches between in handleLinesResult.
        setSecondaryView(progressBar);
        setPrimaryView(recyclerView);

        Bundle arguments = getArguments();

        if (arguments != null) {
            if (arguments.containsKey("AFTS_Timesheet_ID")) {
                timeSheetId = arguments.getLong("AFTS_Timesheet_ID");
            }
        }

        if (arguments != null) {
            if (arguments.containsKey("readOnly")) {
                readOnly = arguments.getBoolean("readOnly");
            }
        }

        // A fresh list for each created view, handed to the adapter below and refilled by
        // setLines.
        lines = new ArrayList<>();
        recyclerView = view.findViewById(R.id.recycler_view);

        adapter = new TimeSheetLineAdapter(lines, R.layout.row_afts_time_sheet_line, this);
        recyclerView.setAdapter(adapter);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        // Hide the floating menu while scrolling down, show it again when scrolling up
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0 && fabMenu.isShown()) {
                    fabMenu.hideMenu(true);
                }
                if (dy < 0 && !fabMenu.isShown()) {
                    fabMenu.showMenu(true);
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // Delete mode's callback, reused each time delete mode opens.
        selectionCallback = new SelectionCallback();

    }

    @Override
    public void onRefresh() {

        // Starts the spinner and the workers; onWorkStateChanged stops it when either worker
        // succeeds or fails.
        swipeRefresh.setRefreshing(true);
        observeWorkers();

    }

    @Override
    public void onItemClick(int position, TimeSheetLine timesheetLine) {

        // While lines are selected or a mode is open, a tap toggles selection. Otherwise an
        // editable sheet opens the line editor, and a read-only sheet hands the line to the shared
        // view model and shows TimeSheetLineReadOnlyDetailFragment.
        if (adapter.getSelectedCount() > 0 || actionMode != null) {
            startSelectionMode(position);
        } else {
            if (!readOnly) {
                FragmentTransaction ft = getParentFragmentManager().beginTransaction();
                ft.replace(R.id.container, TimeSheetLineDetailFragment.newInstance(timesheetLine.getId()));
                ft.addToBackStack(null);
                ft.commit();
            } else {
                lineViewModel.requestLine(timesheetLine.getId());
                timeSheetViewModel.selectLine(timesheetLine);
                callback.onResult(new TimeSheetLineReadOnlyDetailFragment(), true, null);
            }
        }
    }

    public TimeSheetLineAdapter getAdapter() {
        return adapter;
    }

    /**
     * Delete mode, opened by a long press or options item 901. The add buttons are hidden here
     * only for an updatable sheet, since showSheetHeader has already hidden them otherwise.
     */
    private class SelectionCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_delete, menu);
            Resource<TimeSheet> result = lineViewModel.getSheetResult().getValue();
            if (result != null && result.data != null) {
                if (result.data.isUpdatable()) {
                    fabMenu.hideMenuButton(true);
                }
            }
            mode.setTitle("");
            mode.setSubtitle(R.string.select_time_sheet_line);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // deleteSelectedLines reads the selection, so it must run before mode.finish().
            // onDestroyActionMode clears the selection.
            if (item.getItemId() == R.id.action_delete) {
                deleteSelectedLines();
                mode.finish();
                return true;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            adapter.clearSelection();
            actionMode = null;
            Resource<TimeSheet> result = lineViewModel.getSheetResult().getValue();
            if (result != null && result.data != null) {
                if (result.data.isUpdatable()) {
                    fabMenu.showMenuButton(true);
                }
            }

            // Posting defers the adapter reset to the RecyclerView's message queue, so it runs
            // after onDestroyActionMode returns rather than within it.
            recyclerView.post(this::resetSelection);
        }

        private void resetSelection() {
            adapter.clearChangedItems();
            adapter.notifyDataSetChanged();
        }
    }
}
