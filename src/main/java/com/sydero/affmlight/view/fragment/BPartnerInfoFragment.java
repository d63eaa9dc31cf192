/*
 * Shows a searchable, paged list of business partner contacts and opens a contact's detail screen
 * when a row is tapped. The query text lives in the default SharedPreferences under "query". Each
 * reloadResults call builds a fresh BPSearch from that saved text, starts a BPartnerInfoTask for
 * the first page when needed, and rebinds the list to a new adapter over that search. The task
 * reports back through onStarted, onPage, onRefresh and onFinished, and onPage appends each page
 * to the current search. Scrolling to the end while no task is busy requests the next page of 20.
 * Closing the search, losing focus or pausing resets the query to "".
 */
package com.sydero.affmlight.view.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.MatrixCursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.SimpleCursorAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sydero.affmlight.R;
import com.sydero.affmlight.data.BPSearchRecord;
import com.sydero.affmlight.data.RRequest;
import com.sydero.affmlight.data.RequestUpdateRecord;
import com.sydero.affmlight.model.BPResult;
import com.sydero.affmlight.model.BPSearch;
import com.sydero.affmlight.model.NavigationDrawerItem;
import com.sydero.affmlight.model.Translator;
import com.sydero.affmlight.task.BPartnerInfoTask;
import com.sydero.affmlight.adapter.BPartnerSearchAdapter;
import com.sydero.affmlight.util.Logger;
import com.sydero.affmlight.view.activity.ContactDetailActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BPartnerInfoFragment extends NavigationFragment implements BPartnerInfoTask.BPartnerCallback {

    private static final String TAG = BPartnerInfoFragment.class.getSimpleName();
    private BPartnerSearchAdapter adapter;
    private SearchView searchView;
    private View rootView;
    /**
     * The latest page request, replaced for every page; reloadResults cancels it and onDestroy
     * cancels it if it is still running.
     */
    private BPartnerInfoTask searchTask;
    @BindView(R.id.progressBar1)
    ProgressBar progressBar;

    /**
     * Holds the current query and the results gathered so far; a new one is made on every reload
     * and shared with the list adapter.
     */
    private BPSearch search;
    /**
     * Stays null until onCreateOptionsMenu runs, which is why updateSuggestions checks it before
     * swapping cursors.
     */
    private SimpleCursorAdapter suggestionsAdapter;

    /**
     * Typing only saves the text and refilters the suggestions, while submitting hides the
     * keyboard and runs the search; returning false leaves SearchView's default handling in place.
     */
    private final SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            Logger.verbose(TAG, "onQueryTextChange: change");
            saveQuery(newText);
            updateSuggestions(BPSearch.getQueryHistory(getActivity()), getSavedQuery());
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            Logger.verbose(TAG, "onQueryTextSubmit: submit");
            getMainActivity().hideKeyboard();
            reloadResults();
            return false;
        }
    };

    public String getSavedQuery() {
        // Returns "" when no query has been saved yet.
        return PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("query", "");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // This item's id is 5, which onOptionsItemSelected matches to start a synchronize. Its label comes from the
        // translation map.
        Translator.getInstance().getTranslation(map -> {
            menu.add(0, 5, 100, map.get("Synchronize")).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }, "Synchronize");
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem searchItem = menu.findItem(R.id.search);

        // Kept so that onOptionsItemSelected and the focus handler can act on the same search
        // view.
        searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(queryListener);
        searchView.setOnCloseListener(this::onSearchClosed);
        searchView.setOnQueryTextFocusChangeListener(this::onQueryFocusChanged);
        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int position) {
                return false;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                MatrixCursor cursor = (MatrixCursor) (suggestionsAdapter.getItem(position));
                // Column 1 is "bpName", the suggested query text, because the cursor columns are
                // "_id" then "bpName".
                String query = cursor.getString(1);
                saveQuery(query);
                reloadResults();
                return false;

            }
        });

        String[] from = new String[]{"bpName"};
        int[] to = new int[]{android.R.id.text1};
        // Starts with an empty cursor of the same two columns; updateSuggestions swaps in filled
        // cursors later.
        suggestionsAdapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_1, new MatrixCursor(new String[]{"_id", "bpName"}), from, to, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        searchView.setSuggestionsAdapter(suggestionsAdapter);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bpartnerinfo, container, false);
        ButterKnife.bind(this, rootView);
        // Must follow the bind call, because reloadResults uses rootView and progressBar.
        reloadResults();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (searchTask != null && searchTask.getStatus() == AsyncTask.Status.RUNNING) {
            searchTask.cancel(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case 5:
                // Synchronize: drop the cached records and search again
                BPSearchRecord.removeAll();
                RRequest.removeAll();
                RequestUpdateRecord.removeAll();
                reloadResults();
                break;
            case R.id.search:
                // Expands the search field so it is ready for typing.
                searchView.setIconified(false);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The next reloadResults, for example after the view is rebuilt, therefore searches with
        // an empty query.
        saveQuery("");
    }

    @Override
    public NavigationDrawerItem getDrawerItem() {
        return NavigationDrawerItem.B_PARTNER_INFO;
    }

    @Override
    public void onFinished() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onRefresh() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStarted() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPage(JSONObject result, int pageSize, int page) {
        try {
            // A page whose JSON cannot be read is logged and dropped, and the list is left as it
            // was.
            search.addResults(result, pageSize, page);
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            Logger.error(TAG, e.getMessage(), e);
        }
    }

    private void reloadResults() {
        // A page still coming for the previous query must not join this search.
        if (searchTask != null) searchTask.cancel(true);
        // Cleared here; onStarted shows it again once the new task begins.
        progressBar.setVisibility(View.GONE);
        List<Pair<String, String>> queryHistory = BPSearch.getQueryHistory(getActivity());
        search = new BPSearch(getSavedQuery());
        updateSuggestions(queryHistory, search.getQuery());
        // A null size means no results are known for this query yet, so the first page is fetched;
        // a known size skips the request.
        if (search.getSize() == null) {
            // Pages hold 20 rows, and getNextPageNumber(20) picks which page follows what the
            // search already holds.
            searchTask = new BPartnerInfoTask(20, (search.getNextPageNumber(20)), search.getQuery(), this);
            searchTask.execute(getActivity());
            Logger.verbose(TAG, "onScrollStateChanged: reached bottom");
        }

        ListView listView = rootView.findViewById(R.id.listViewReqUpdates);
        // Every reload gets a new adapter and new listeners, so the list always reflects the
        // current search object.
        adapter = new BPartnerSearchAdapter(this, search);
        listView.setAdapter(adapter);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fetches more only when scrolling has stopped at the last row, the search reports
                // more results, and no request is pending or running.
                if (isAtBottom(listView, view, scrollState) && search.hasMoreResults() && isTaskIdle(searchTask)) {
                    searchTask = new BPartnerInfoTask(20, (search.getNextPageNumber(20)), search.getQuery(), BPartnerInfoFragment.this);
                    searchTask.execute(getActivity());
                    Logger.verbose(TAG, "onScrollStateChanged: reached bottom");
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        listView.setOnItemClickListener((parent, clicked, position, id) -> {
            Intent intent = new Intent(clicked.getContext(), ContactDetailActivity.class);
            // ContactDetailFragment reads this "AD_User_ID" extra to decide which user to show.
            intent.putExtra("AD_User_ID", ((BPResult) parent.getItemAtPosition(position)).getUser().getAD_User_ID());
            clicked.getContext().startActivity(intent);
        });
        getMainActivity().hideKeyboard();
        onRefresh();
    }

    private boolean isTaskIdle(AsyncTask task) {
        // AsyncTask.Status has only PENDING, RUNNING and FINISHED, so idle means no task yet or a
        // finished one.
        return task == null || (task.getStatus() != AsyncTask.Status.PENDING && task.getStatus() != AsyncTask.Status.RUNNING);
    }

    private boolean onSearchClosed() {
        saveQuery("");
        reloadResults();
        // Returning false lets SearchView go on with its normal clear and collapse.
        return false;
    }

    /**
     * Losing focus collapses the field and reloads with an empty query, the same as closing it.
     */
    private void onQueryFocusChanged(View queryTextView, boolean hasFocus) {
        if (!hasFocus) {
            searchView.onActionViewCollapsed();
            saveQuery("");
            reloadResults();
        }
    }

    public void saveQuery(String query) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("query", query);
        // apply writes to disk in the background, but getSavedQuery sees the new value right away.
        editor.apply();
    }

    /**
     * Keeps the history entries whose name starts with the current query, ignoring case and
     * skipping empty names; the _id is the entry's index. Example: history "Acme", "beta", "" with
     * query "A" gives one row {0, "Acme"}, and an empty query keeps every non-empty name.
     */
    private void updateSuggestions(List<Pair<String, String>> queryHistory, String currentQuery) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "bpName"});
        for (int i = 0; i < queryHistory.size(); i++) {
            if (!queryHistory.get(i).first.isEmpty() && queryHistory.get(i).first.toLowerCase().startsWith(currentQuery.toLowerCase())) {
                cursor.addRow(new Object[]{i, queryHistory.get(i).first});
            }
        }
        if (suggestionsAdapter == null) {
            return;
        }
        suggestionsAdapter.changeCursor(cursor);
    }

    // True once scrolling has stopped with the last result visible
    private boolean isAtBottom(ListView listView, AbsListView view, int scrollState) {
        // Header and footer counts are taken off the last visible position. Example: 20 rows, no
        // headers or footers, last visible 19: 19 >= 19, so true.
        return scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && (view.getLastVisiblePosition() - listView.getHeaderViewsCount() - listView.getFooterViewsCount()) >= (adapter.getCount() - 1);
    }
}
