/*
 * Searches requests through a SearchView in the options menu and lists the results. Typing filters
 * the stored partner query history into a suggestion cursor. Submitting a new query, picking a
 * suggestion or scanning a barcode passes the text to the view model. Its search results are
 * observed to fill the list and to switch between the list and a progress view. Tapping a request
 * stores its id in the host activity's intent, records a sort setting through the view model and
 * sets RESULT_OK. It then either finishes the activity or opens the request's detail screen.
 */
package com.sydero.affmlight.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.SearchView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sydero.affmlight.R;
import com.sydero.affmlight.ViewModelFactory;
import com.sydero.affmlight.afts.result.FetchRequests;
import com.sydero.affmlight.afts.view.RequestListViewModel;
import com.sydero.affmlight.afts.view.RequestsAdapter;
import com.sydero.affmlight.common.Resource;
import com.sydero.affmlight.model.AFTSRequest;
import com.sydero.affmlight.model.BPSearch;
import com.sydero.affmlight.model.RequestSortType;
import com.sydero.affmlight.model.SortType;
import com.sydero.affmlight.scan.BarcodeCaptureActivity;
import com.sydero.affmlight.util.Logger;
import com.sydero.affmlight.view.activity.RequestDetailActivity;
import com.google.android.gms.common.api.CommonStatusCodes;

import com.google.android.gms.vision.barcode.Barcode;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestSearchFragment extends BaseFragment implements RequestsAdapter.OnRequestClickListener {
    private static final String TAG = RequestSearchFragment.class.getSimpleName();
    private SearchView searchView;
    private RecyclerView recyclerView;
    private SimpleCursorAdapter suggestionsAdapter;
    private RequestsAdapter requestsAdapter;
    /**
     * The last submitted text; a submit equal to it is ignored. It is reset to "" when the box
     * loses focus or is closed, so the same text can be searched again.
     */
    private String currentQuery;
    private RequestListViewModel viewModel;

    private final SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            Logger.verbose(TAG, "onQueryTextChange: change");
            // The history is read afresh on every keystroke.
            List<Pair<String, String>> bps = BPSearch.getQueryHistory(getActivity());
            updateSuggestions(bps, newText);
            // Returning false lets the SearchView carry on with its own suggestion handling.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            Logger.verbose(TAG, "onQueryTextSubmit: submit");
            getMainActivity().hideKeyboard();
            // Submitting "R-1" twice in a row searches once. After focus loss resets currentQuery,
            // "R-1" searches again.
            if (!query.equals(currentQuery)) {
                currentQuery = query;
                searchRequests(query);
            }
            // Returning true marks the submit as handled, so the SearchView skips its default
            // search action.
            return true;
        }
    };

    private void onSearchFocusChanged(View view, boolean isFocused) {
        if (!isFocused) {
            searchView.onActionViewCollapsed();
            currentQuery = "";
        }
    }

    private void onRequestsStateChanged(Resource<FetchRequests.FetchRequestsOutput> result) {
        Logger.info(TAG, "onResume: " + result.getStatus());
        // LOADING calls crossFadeViews(true) and returns. SUCCESS and ERROR both fall through to
        // crossFadeViews(false), and any other status changes nothing.
        switch (result.getStatus()) {
            case SUCCESS:
                List<AFTSRequest> requests = result.getData().getRequests();
                requestsAdapter.setRequests(requests);
                requestsAdapter.notifyDataSetChanged();
                break;
            case ERROR:
                // On error the list keeps its previous requests.
                Toast.makeText(requireContext(), result.getError().getMessage(), Toast.LENGTH_LONG).show();
                break;
            case LOADING:
                crossFadeViews(true);
                return;
            default:
                return;
        }
        crossFadeViews(false);

    }

    private void updateSuggestions(final List<Pair<String, String>> bps, final String query) {
        final MatrixCursor c = new MatrixCursor(new String[]{BaseColumns._ID, "bpName"});
        for (int i = 0; i < bps.size(); i++) {
            // Matching is a case-insensitive prefix test, and blank names are skipped. With
            // history "Bolt", "" and "bell" and the query "b", rows 0 and 2 are added; each row's
            // _ID is its index in the history list.
            if (!bps.get(i).first.isEmpty() && bps.get(i).first.toLowerCase().startsWith(query.toLowerCase())) {
                c.addRow(new Object[]{i, bps.get(i).first});
            }
        }
        // Before onViewCreated creates the adapter, the built cursor is simply dropped.
        if (suggestionsAdapter == null) {
            return;
        }
        // changeCursor swaps in the new cursor and closes the previous one.
        suggestionsAdapter.changeCursor(c);
    }

    private void applySortAt(int position) {
        // memorize the sort setting
        long reqId = requestsAdapter.getItemId(position);
        viewModel.setSortType(new SortType(reqId, RequestSortType.RECENT.sortType));
    }

    private void searchRequests(String newText) {
        viewModel.setSearchText(newText);
    }

    private void openRequestDetail(AFTSRequest request) {

        Intent i = new Intent(requireContext(), RequestDetailActivity.class);
        // The detail activity receives the request id under "req_id".
        i.putExtra("req_id", request.getId());
        startActivity(i);

    }

    public static Fragment newInstance(boolean multiSelectEnabled) {
        Fragment fragment = new RequestSearchFragment();
        Bundle args = new Bundle();
        args.putBoolean("multiSelectEnabled", multiSelectEnabled);
        fragment.setArguments(args);
        return fragment;
    }

    private boolean clearQuery() {
        currentQuery = "";
        // Returning false lets the SearchView run its default close behavior after the query is
        // forgotten.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 10 pairs with startBarcodeScan. The barcode's displayValue must be JSON holding
        // "DocumentNo"; anything else is logged and the search is left as it was.
        if (requestCode == 10) {
            if (resultCode == CommonStatusCodes.SUCCESS && data != null) {
                Barcode barcode = data.getParcelableExtra("Barcode");
                String docNo;
                try {
                    JSONObject json = new JSONObject(barcode.displayValue);
                    docNo = json.getString("DocumentNo");
                    // Submitting the query runs onQueryTextSubmit, which starts the search unless
                    // the number equals currentQuery.
                    searchView.setQuery(docNo, true);
                } catch (JSONException e) {
                    Logger.error(TAG, String.format("onActivityResult: Could not parse json: %s", barcode.displayValue), e);
                }

            } else {
                Toast.makeText(getActivity(), R.string.barcode_failure, Toast.LENGTH_LONG).show();
            }
        }
        // The base class also receives every result, whatever its request code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this, new ViewModelFactory()).get(RequestListViewModel.class);
        // Without this, onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);
    }

    public void startBarcodeScan() {
        Intent intent = new Intent(getActivity(), BarcodeCaptureActivity.class);
        startActivityForResult(intent, 10);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps items from the host activity or an earlier inflation from appearing
        // twice.
        menu.clear();
        inflater.inflate(R.menu.menu_search_request, menu);
        MenuItem searchItem = menu.findItem(R.id.search);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(queryListener);
        searchView.setSuggestionsAdapter(suggestionsAdapter);
        searchView.setOnCloseListener(this::clearQuery);
        // Opens the box expanded instead of as an icon.
        searchView.setIconified(false);
        searchView.setOnQueryTextFocusChangeListener(this::onSearchFocusChanged);
        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int position) {
                return false;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                // getItem moves the cursor to the clicked row and returns it. Every cursor given
                // to the adapter is a MatrixCursor, so the cast holds.
                MatrixCursor cursor = (MatrixCursor) suggestionsAdapter.getItem(position);
                // Column 1 is "bpName"; column 0 is the _ID. The submit stores it as currentQuery.
                searchView.setQuery(cursor.getString(1), true);
                return false;
            }
        });
        searchView.setQueryHint(getString(R.string.request_search_query_hint));
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_request, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.scan:
                startBarcodeScan();
                break;
            case R.id.search:
                searchView.setIconified(false);
                break;
            default:
                // Any other menu item clears the search focus and finishes the activity.
                searchView.clearFocus();
                getActivity().finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // One observer per view: a later resume would otherwise add another and handle each result again.
        if (!viewModel.getSearchResults().hasObservers()) {
            viewModel.getSearchResults().observe(getViewLifecycleOwner(), result -> {
                onRequestsStateChanged(result);
            });
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recycler_view);
        View progressContainer = view.findViewById(R.id.progress_container);
        setSecondaryView(progressContainer);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        requestsAdapter = new RequestsAdapter(this);
        recyclerView.setAdapter(requestsAdapter);
        setPrimaryView(recyclerView);
        // Marks the result as cancelled up front. Only onRequestClick replaces it with RESULT_OK,
        // so leaving without a pick reports cancel.
        getMainActivity().setResult(Activity.RESULT_CANCELED);

        String[] from = {"bpName"};
        int[] to = {android.R.id.text1};
        // Starts with an empty cursor that has the same two columns updateSuggestions builds.
        suggestionsAdapter = new SimpleCursorAdapter(getActivity(),
                android.R.layout.simple_list_item_1, new MatrixCursor(new String[]{BaseColumns._ID, "bpName"}),
                from, to, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        // This observer only logs the status of the saved sort setting.
        viewModel.getSortedRequests().observe(getViewLifecycleOwner(), result -> {
            Logger.verbose(TAG, "Saved sortType: " + result.getStatus());
        });
    }

    @Override
    public void onRequestClick(int position, AFTSRequest request) {
        if (getActivity() == null) return;
        Intent intent = getActivity().getIntent();
        // A single id is stored under "REQUEST_ID_ARRAY" in the activity's own intent, which is
        // then returned as the result.
        intent.putExtra("REQUEST_ID_ARRAY", request.getId());
        applySortAt(position);
        getActivity().setResult(Activity.RESULT_OK, intent);
        // getExtras() is non-null here because putExtra above added one. A missing
        // "REQUEST_SEARCH_RETURN" reads as false and opens the detail screen.
        if (getActivity().getIntent().getExtras().getBoolean("REQUEST_SEARCH_RETURN")) {
            getActivity().finish();
        } else {
            openRequestDetail(request);
        }
    }
}
