/*
 * Lists workflow activities in a vertical RecyclerView and opens WorkflowDetailActivity for a
 * tapped row. Swiping down enqueues SyncWorkFlowsWorker and observes it; once the work is
 * finished, refresh redraws the adapter and stops the spinner. A translated Upload menu item sends
 * the records from WF_Activity.getToUpdate through ApproveActivitiesTask while a progress dialog
 * shows. It toasts the result and refreshes only on success. uploadTask and progressDialog are
 * shared with onDestroy, so a running upload does not call back into a destroyed fragment.
 */
package com.sydero.affmlight.view.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.work.WorkInfo;

import com.sydero.affmlight.R;
import com.sydero.affmlight.afgo.work.SyncWorkFlowsWorker;
import com.sydero.affmlight.framework.SessionManager;
import com.sydero.affmlight.model.NavigationDrawerItem;
import com.sydero.affmlight.model.Translator;
import com.sydero.affmlight.model.WF_Activity;
import com.sydero.affmlight.task.ApproveActivitiesTask;
import com.sydero.affmlight.adapter.DiffListAdapter;
import com.sydero.affmlight.adapter.WorkflowActivityAdapter;
import com.sydero.affmlight.view.activity.WorkflowDetailActivity;
import com.sydero.affmlight.work.sync.MergeSyncWorkerHelper;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class WorkflowListFragment extends MultiSelectFragment<WF_Activity, WorkflowActivityAdapter.WorkflowViewHolder> implements DiffListAdapter.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Kept so onDestroy can detach the listener while an upload is still running.
     */
    private ApproveActivitiesTask uploadTask = null;
    /**
     * Created only in startUpload, before the task starts; onUploadFinished cancels it, so it must
     * be set first.
     */
    private ProgressDialog progressDialog = null;

    private void addUploadMenuItem(Menu menu, Map<String, String> localizations) {
        // Menu item 4 uploads the pending workflow activities
        MenuItem uploadItem = menu.add(0, 4, 10, localizations.get("Upload"));
        uploadItem.setIcon(R.drawable.ic_cloud_upload_theme_on_accent_24dp);
        uploadItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    private void addLocalizedMenuItems(Menu menu, Map<String, String> localizations) {
        addUploadMenuItem(menu, localizations);
    }

    /**
     * Reloads the list, which also stops the indicator, once the sync work has finished.
     */
    private void onSyncWorkChanged(WorkInfo workInfo) {
        if (MergeSyncWorkerHelper.isFinished(workInfo)) {
            refresh();
        }
    }

    private void onUploadFinished(Boolean success) {
        // Only a successful upload reloads the list; the dialog closes in both cases.
        if (success) {
            Toast.makeText(getContext(), R.string.upload_success, Toast.LENGTH_LONG).show();
            refresh();
        } else {
            Toast.makeText(getContext(), R.string.upload_failed, Toast.LENGTH_LONG).show();
        }
        progressDialog.cancel();
    }

    @Override
    protected DiffListAdapter<WF_Activity, WorkflowActivityAdapter.WorkflowViewHolder> createAdapter() {
        // Passing this makes the fragment the row click listener, so taps reach onItemClick.
        return new WorkflowActivityAdapter(getMainActivity(), WF_Activity.class, this);
    }

    @Override
    public void onItemClick(int position) {
        super.onItemClick(position);
        Intent intent = new Intent(getActivity(), WorkflowDetailActivity.class);
        intent.putExtra("WF_ACTIVITY_ID", adapter.getItem(position).getId());
        getMainActivity().startActivity(intent);
    }

    @Override
    protected Collection<WF_Activity> getItems() {
        // Builds the records from selectedItems, which the base class keeps.
        return WF_Activity.get(selectedItems);
    }

    @Override
    public NavigationDrawerItem getDrawerItem() {
        return NavigationDrawerItem.WORK_FLOWS;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Multi-select is turned off, so a tap opens the detail screen.
        this.setSelectionEnabled(false);
        setHasOptionsMenu(true);
    }

    public void findViews(View view) {
        recyclerView = view.findViewById(R.id.recycler_view);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is filled inside the translation callback, so the Upload item appears only once
        // the translation has been delivered.
        Translator.getInstance().getTranslation(localization -> addLocalizedMenuItems(menu, localization), new String[]{"Upload"});
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recycler, container, false);
        findViews(view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(getAdapterOrCreate());
        // requireNonNull throws if the fragment has no context at this point.
        recyclerView.addItemDecoration(new DividerItemDecoration(Objects.requireNonNull(getContext()), DividerItemDecoration.VERTICAL));
        swipeRefreshLayout.setOnRefreshListener(this);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this, a finishing upload would call onUploadFinished, which uses getContext and
        // the dialog of a destroyed fragment.
        if (uploadTask != null) {
            uploadTask.setListener(null);
        }
        if (progressDialog != null) {
            // Closes a dialog left open by an upload that is still running.
            progressDialog.cancel();
        }
    }

    /**
     * Both early exits come before the dialog is created, so the dialog only exists while a task
     * runs.
     */
    public void startUpload() {
        if (getMainActivity().isOffline()) {
            Toast.makeText(getContext(), R.string.no_ethernet, Toast.LENGTH_LONG).show();
            return;
        }

        List<WF_Activity> workFlowsToUpdate = WF_Activity.getToUpdate();
        if (workFlowsToUpdate.isEmpty()) {
            Toast.makeText(getContext(), R.string.no_work_flow_activities_to_upload, Toast.LENGTH_LONG).show();
            return;
        }

        progressDialog = new ProgressDialog(getContext());
        progressDialog.setTitle(R.string.upload_work_flow_activities);
        // Indeterminate, because the task reports only a final success flag.
        progressDialog.setIndeterminate(true);
        progressDialog.show();

        uploadTask = new ApproveActivitiesTask(success -> onUploadFinished(success));
        // The pending records go to the task as an array, together with the context and the
        // current user.
        uploadTask.execute(getContext(), SessionManager.getCurrentUser(getContext()), workFlowsToUpdate.toArray(new WF_Activity[0]));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Item 4 is the Upload item; every item still goes on to super.
        if (item.getItemId() == 4) {
            startUpload();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        // Runs the workflow sync once and reloads the list when it has finished.
        swipeRefreshLayout.setRefreshing(true);
        // Each WorkInfo update goes to onSyncWorkChanged, which ignores it until the work is
        // finished.
        MergeSyncWorkerHelper.getInstance().enqueueAndObserve(SyncWorkFlowsWorker.class)
                .observe(this, workInfo -> onSyncWorkChanged(workInfo));
    }

    @Override
    public void refresh() {
        super.refresh();
        // Redraws all rows and then stops the spinner; this also runs after a successful upload.
        adapter.notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing(false);
    }
}
