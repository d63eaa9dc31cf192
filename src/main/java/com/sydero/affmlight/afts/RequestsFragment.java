/*
 * Shows a list of requests in a RecyclerView and lets the user change the sort filter, search,
 * pull to refresh or open a request. Data flows one way: a sort type is posted to the
 * activity-scoped RequestSortViewModel, its results LiveData emits Resource states, and
 * handleRequestsState swaps the spinner and list and fills the adapter. The same sort type
 * LiveData sets the action bar subtitle, which onPause clears again. A swipe under the ALL sort
 * enqueues a sync worker, and when it ends the fragment posts ALL again to reload. When the host
 * activity implements OnRequestSelectedListener, clicks and search results go to it instead of
 * opening RequestDetailActivity.
 */
package com.sydero.affmlight.afts;

import static android.app.Activity.RESULT_OK;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.work.WorkInfo;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sydero.affmlight.R;
import com.sydero.affmlight.ViewModelFactory;
import com.sydero.affmlight.afts.result.RequestListLoader;
import com.sydero.affmlight.afts.view.RequestSortViewModel;
import com.sydero.affmlight.afts.view.RequestsAdapter;
import com.sydero.affmlight.common.Resource;
import com.sydero.affmlight.model.AFTSRequest;
import com.sydero.affmlight.model.NavigationDrawerItem;
import com.sydero.affmlight.model.RequestSortType;
import com.sydero.affmlight.view.activity.RequestDetailActivity;
import com.sydero.affmlight.view.activity.SearchRequestActivity;
import com.sydero.affmlight.view.fragment.NavigationFragment;
import com.sydero.affmlight.work.afts.SyncRequestsWorker;
import com.sydero.affmlight.work.sync.MergeSyncWorkerHelper;

/**
 * The fragment is its own row click listener and swipe listener, so both callbacks come back into
 * the methods below.
 */
public class RequestsFragment extends NavigationFragment implements RequestsAdapter.OnRequestClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Callback for a two-pane host; onAttach sets it only when the activity implements it and
     * onDetach clears it, so a non-null value is what selects two-pane behaviour.
     */
    public interface OnRequestSelectedListener {
        void onRequestSelected(AFTSRequest request);
    }


    private final static String TAG = RequestsFragment.class.getCanonicalName();

    /**
     * Sent as the "REQUEST_SEARCH_RETURN" extra only when a listener is attached, marking that the
     * search screen's result should be returned here.
     */
    public final static Boolean SEARCH_RETURN_FLAG = true;

    /**
     * Null on single-pane hosts; onOptionsItemSelected and onRequestClick branch on it.
     */
    private OnRequestSelectedListener requestSelectedListener;

    private RequestsAdapter adapter;

    /**
     * Set in onViewCreated with the activity as scope, so onResume and the menu handlers can only
     * run after views exist.
     */
    private RequestSortViewModel viewModel;

    /**
     * Filled by ButterKnife through RequestsFragment_ViewBinding in onViewCreated; null before
     * then.
     */
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    @BindView(R.id.loading)
    ProgressBar loading;

    @BindView(R.id.swipe_refresh_requests)
    SwipeRefreshLayout swipeRefresh;

    /**
     * Refreshes data once the sync work has finished
     *
     */
    private void onSyncWorkChanged(WorkInfo workInfo) {
        // Only SUCCEEDED and FAILED end the refresh; any other state leaves the pull indicator
        // showing.
        boolean shouldRefresh = workInfo.getState() == WorkInfo.State.SUCCEEDED |
                workInfo.getState() == WorkInfo.State.FAILED;

        // we don't really care about the work result as long as it stops
        // as SUCCEEDED or FAILED. reload the page if so
        if (shouldRefresh) {
            Log.d(TAG, "refreshDataWhenComplete: refresh data");
            // Hides the indicator that onRefresh turned on before starting the sync.
            swipeRefresh.setRefreshing(false);

            // Posting ALL again is the reload step; onRefresh only syncs under ALL, so the filter
            // stays the same.
            viewModel.setSortType(RequestSortType.ALL);
        }

        // drop the else condition. hopefully the worker will eventually end
    }

    /**
     * Observes the WorkInfo LiveData with this fragment as lifecycle owner, so updates stop once
     * the fragment is destroyed; each call adds one more observer.
     */
    private void startSync() {
        MergeSyncWorkerHelper.getInstance().enqueueAndObserve(SyncRequestsWorker.class)
                .observe(this, workInfo -> onSyncWorkChanged(workInfo));
    }

    /**
     * LOADING shows the spinner in place of the list; SUCCESS replaces the adapter's list and
     * shows it; ERROR hides the spinner and toasts the message, leaving the previous list on
     * screen.
     */
    private void handleRequestsState(Resource<RequestListLoader.Result> listResource) {
        switch (listResource.getStatus()) {

            case LOADING:
                crossFadeViews(true);
                break;

            case SUCCESS:
                // getData is read only on SUCCESS; the whole list is replaced, so every row is
                // rebound.
                adapter.setRequests(listResource.getData().getRequests());
                adapter.notifyDataSetChanged();

                crossFadeViews(false);
                break;

            case ERROR:
                crossFadeViews(false);
                Toast.makeText(requireContext(), listResource.getError().getMessage(),
                        Toast.LENGTH_LONG).show();
                break;

            default:
                break;
        }
    }

    /**
     * Called by the sort type observer to show the selected filter's title as the action bar
     * subtitle.
     */
    private void setSortTitle(RequestSortType sortType) {
        // The title is set only when requireActivity() returns an AppCompatActivity that has a support action
        // bar. Otherwise nothing happens.
        if (requireActivity() instanceof androidx.appcompat.app.AppCompatActivity) {
            androidx.appcompat.app.AppCompatActivity activity = (androidx.appcompat.app.AppCompatActivity) requireActivity();
            if (activity.getSupportActionBar() != null) {
                activity.getSupportActionBar().setSubtitle(sortType.title);
            }
        }
    }



    /**
     * Code 10 comes from a search started without a listener, code 50 from one started with a
     * listener; results that are not RESULT_OK only reach super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 10:
                if (resultCode == RESULT_OK) {
                    Log.d(TAG, "onActivityResult: ");
                    // Re-registers the subtitle observer, which receives the current sort type at
                    // once, restoring the subtitle after the search screen.
                    viewModel.getSortType().observe(this, sortType -> setSortTitle(sortType));
                }
                break;

            case 50:
                if (resultCode == RESULT_OK) {
                    // Builds a request from only the long id in the "REQUEST_ID_ARRAY" extra and
                    // hands it to the two-pane host.
                    requestSelectedListener.onRequestSelected(new AFTSRequest(data.getExtras().getLong("REQUEST_ID_ARRAY")));
                }

                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        // The listener is stored only when the host implements the interface; otherwise it stays
        // null and the fragment runs single-pane.
        if (context instanceof OnRequestSelectedListener) {
            requestSelectedListener = (OnRequestSelectedListener) context;
        }

        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this the options menu callbacks below are never called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // search action
        MenuItem searchItem = menu.add(Menu.NONE, 500, 1, R.string.search);
        searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        searchItem.setIcon(androidx.core.content.ContextCompat.getDrawable(requireContext(), R.drawable.ic_search_theme_on_accent_surface_24dp));

        Drawable filterIcon = androidx.core.content.ContextCompat.getDrawable(requireContext(), R.drawable.ic_filter_list_theme_primary_24);

        // filter group
        SubMenu filterItem = menu.addSubMenu(8888, 9999, 1, R.string.none);
        filterItem.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        filterItem.setIcon(filterIcon);
        filterItem.add(8888, 99, 0, R.string.favorite);
        filterItem.add(8888, 88, 1, R.string.involved);
        filterItem.add(8888, 77, 2, R.string.recent);
        filterItem.add(8888, 66, 3, R.string.special);
        filterItem.add(8888, 55, 4, R.string.no_work);
        filterItem.add(8888, 44, 5, R.string.all);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_requests, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cleared after super so later clicks and search results fall back to single-pane
        // handling.
        requestSelectedListener = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id) {
            case 500:
                Intent searchIntent = new Intent(getActivity(), SearchRequestActivity.class);
                if (requestSelectedListener != null) {
                    searchIntent.putExtra("REQUEST_SEARCH_RETURN", SEARCH_RETURN_FLAG);
                }

                // With a listener, request code 50 sends the chosen id to the host; without one,
                // code 10 only restores the subtitle on return.
                startActivityForResult(searchIntent, requestSelectedListener != null ? 50 : 10);

                return true;
            case 99:
                viewModel.setSortType(RequestSortType.FAVORITE);
                return true;
            case 88:
                viewModel.setSortType(RequestSortType.INVOLVED);
                return true;
            case 77:
                // recent sort request
                viewModel.setSortType(RequestSortType.RECENT);
                return true;
            case 66:
                // special requests
                viewModel.setSortType(RequestSortType.SPECIAL);
                return true;
            case 55:
                // requests without work
                viewModel.setSortType(RequestSortType.NO_WORK);
                return true;
            case 44:
                // all requests
                viewModel.setSortType(RequestSortType.ALL);
                return true;
        }

        // Any other id, including the submenu parent 9999, returns false so the framework or host
        // can handle it.
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Clears the subtitle while the fragment is not in the foreground; onResume sets it again
        // through the sort type observer.
        if (requireActivity() instanceof androidx.appcompat.app.AppCompatActivity) {
            androidx.appcompat.app.AppCompatActivity activity = (androidx.appcompat.app.AppCompatActivity) requireActivity();
            if (activity.getSupportActionBar() != null) {
                activity.getSupportActionBar().setSubtitle("");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // observe results and sort type, then reload with the current sort type
        viewModel.getResults().observe(this, listResource -> handleRequestsState(listResource));

        viewModel.getSortType().observe(this, sortType -> setSortTitle(sortType));

        // Posts the current sort type back, or RECENT on first show, so the list reloads on each
        // resume; e.g. after choosing FAVORITE and returning, FAVORITE loads again.
        viewModel.setSortType(viewModel.getSortType().getValue() == null ?
                RequestSortType.RECENT :
                viewModel.getSortType().getValue());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // inject views
        ButterKnife.bind(this, view);

        // if I'm not insane, the following will share ViewModel instances
        viewModel = new ViewModelProvider(requireActivity(), new ViewModelFactory()).get(RequestSortViewModel.class);

        // setup other views
        adapter = new RequestsAdapter(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false));
        // Tells RecyclerView that adapter changes do not change its own size, skipping a relayout
        // per update.
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new androidx.recyclerview.widget.DividerItemDecoration(requireContext(), LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(adapter);

        swipeRefresh.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh syncs only under the ALL sort and only when isOnline() allows it. With
        // FAVORITE selected, a swipe just hides the indicator again.
        if (!(viewModel.getSortType().getValue() == RequestSortType.ALL && isOnline())) {
            swipeRefresh.setRefreshing(false);
        } else {
            // Turned on here and turned off by onSyncWorkChanged when the worker ends.
            swipeRefresh.setRefreshing(true);
            startSync();
        }
    }

    @Override
    public void onRequestClick(int position, AFTSRequest request) {
        // Presence of the listener picks between the master-detail callback and launching the
        // detail screen.
        if (requestSelectedListener != null) {
            // run callback for master detail
            requestSelectedListener.onRequestSelected(request);
        } else {
            // for single pane (aka ~mobile)
            Intent nextScreen = new Intent(requireContext(), RequestDetailActivity.class);
            // The detail screen receives the id under "req_id".
            nextScreen.putExtra("req_id", request.getId());
            startActivity(nextScreen);
        }
    }

    @Override
    protected void crossFadeViews(boolean isLoading) {
        // The list and the progress bar are never visible at the same time.
        recyclerView.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        loading.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    @Override
    public NavigationDrawerItem getDrawerItem() {
        // Identifies the navigation drawer entry for this screen.
        return NavigationDrawerItem.REQUESTS;
    }
}
