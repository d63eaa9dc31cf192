/*
 * Turns two inputs, a search text and a sort type, into two result streams. Each stream runs a use
 * case through the executor whenever its input is set. A switchMap only runs its use case while
 * its result LiveData has an active observer. Each new input replaces the earlier source, so
 * results from an older input stop arriving.
 */
package com.sydero.affmlight.afts.view;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import com.sydero.affmlight.afts.result.FetchRequests;
import com.sydero.affmlight.afts.result.SortPreferenceSaver;
import com.sydero.affmlight.common.Resource;
import com.sydero.affmlight.common.UseCaseExecutor;
import com.sydero.affmlight.model.SortType;

/**
 * Searches requests by text and stores the sort type of a picked request.
 */
public class RequestListViewModel extends ViewModel {

    private final MutableLiveData<String> searchText = new MutableLiveData<>();
    private final MutableLiveData<SortType> sortType = new MutableLiveData<>();

    private final LiveData<Resource<FetchRequests.FetchRequestsOutput>> searchResults;
    private final LiveData<Resource<SortPreferenceSaver.Result>> sortedRequests;

    public RequestListViewModel(UseCaseExecutor executor, FetchRequests fetchRequests,
                                SortPreferenceSaver sortPreferenceSaver) {
        // The lambda runs for every new searchText value, including null, which is passed into
        // FetchRequestsInput as it is.
        searchResults = Transformations.switchMap(searchText,
                text -> executor.execute(fetchRequests, new FetchRequests.FetchRequestsInput(text)));
        sortedRequests = Transformations.switchMap(sortType,
                type -> executor.execute(sortPreferenceSaver, new SortPreferenceSaver.Params(type)));
    }

    public void setSearchText(String searchText) {
        // setValue asserts the main thread. Setting the same text again still starts a new fetch,
        // because LiveData does not compare the new value with the old one.
        this.searchText.setValue(searchText);
    }

    public void setSortType(SortType sortType) {
        this.sortType.setValue(sortType);
    }

    public LiveData<Resource<FetchRequests.FetchRequestsOutput>> getSearchResults() {
        return searchResults;
    }

    public LiveData<Resource<SortPreferenceSaver.Result>> getSortedRequests() {
        return sortedRequests;
    }
}
