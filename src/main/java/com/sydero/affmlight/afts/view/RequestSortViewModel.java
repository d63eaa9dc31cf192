/*
 * Keeps the chosen sort type of the request list as LiveData and derives the loaded list from it,
 * running the list loader through the executor for each new value.
 */
package com.sydero.affmlight.afts.view;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import com.sydero.affmlight.afts.result.RequestListLoader;
import com.sydero.affmlight.common.Resource;
import com.sydero.affmlight.common.UseCaseExecutor;
import com.sydero.affmlight.model.RequestSortType;

/**
 * Holds the chosen sort type of the request list; every setSortType loads the list again.
 */
public class RequestSortViewModel extends ViewModel {

    private final MutableLiveData<RequestSortType> sortType = new MutableLiveData<>();
    private final LiveData<Resource<RequestListLoader.Result>> results;

    public RequestSortViewModel(UseCaseExecutor executor, RequestListLoader requestListLoader) {
        // sortType starts with no value, so nothing loads until setSortType has been called and
        // results is observed.
        results = Transformations.switchMap(sortType,
                type -> executor.execute(requestListLoader, new RequestListLoader.Params(type)));
    }

    public void setSortType(RequestSortType sortType) {
        this.sortType.setValue(sortType);
    }

    public LiveData<RequestSortType> getSortType() {
        // It is returned as read-only LiveData, so observers can follow the choice but only
        // setSortType changes it. It is the same object that drives results.
        return sortType;
    }

    public LiveData<Resource<RequestListLoader.Result>> getResults() {
        return results;
    }
}
