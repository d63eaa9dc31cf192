/*
 * A subclass supplies run; execute posts LOADING and then run's result to the LiveData set
 * earlier, so setRequest and setLiveData must come first, as UseCaseExecutor does.
 */
package com.sydero.affmlight.common;

import androidx.lifecycle.MutableLiveData;

/**
 * Use Case Abstraction
 */
public abstract class UseCase<Q extends UseCase.Params, P extends Object> {

    protected MutableLiveData<Resource<P>> liveData;
    private Q request;

    protected abstract Resource<P> run(Q request);

    protected void setLiveData(MutableLiveData<Resource<P>> liveData) {
        this.liveData = liveData;
    }

    protected void setRequest(Q request) {
        this.request = request;
    }

    void execute() {
        // postValue delivers only the latest pending value, so observers may never see LOADING.
        liveData.postValue(Resource.loading());

        Resource<P> result = run(request);
        liveData.postValue(result);
    }

    public interface Params {}

}
