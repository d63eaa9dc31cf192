package com.sydero.affmlight.common;

import androidx.lifecycle.r;

/**
 * Use Case Abstraction
 */
public abstract class UseCase<Q extends UseCase.Params, P extends Object> {

    protected r<Resource<P>> liveData;
    private Q request;

    protected abstract Resource<P> run(Q request);

    protected void setLiveData(r<Resource<P>> liveData) {
        this.liveData = liveData;
    }

    protected void setRequest(Q request) {
        this.request = request;
    }

    /**
     * Publishes LOADING before running, then the result of run. The caller must set liveData and
     * request first.
     */
    void execute() {
        liveData.k(Resource.loading());

        Resource<P> result = run(request);
        liveData.k(result);
    }

    public interface Params {}

}
