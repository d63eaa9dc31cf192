/*
 * Wraps two use cases, a progress list loader and a progress updater, as input-to-result LiveData
 * pairs run through the shared executor. Callers push an input with loadProgress or updateProgress
 * and observe the matching result. The two pipelines share no state, so reloading after a save is
 * left to whoever observes updateResult.
 */
package com.sydero.affmlight.afts.view;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import com.sydero.affmlight.afts.result.ProgressUpdater;
import com.sydero.affmlight.afts.result.RequestProgressListLoader;
import com.sydero.affmlight.common.Resource;
import com.sydero.affmlight.common.UseCaseExecutor;
import com.sydero.affmlight.model.AFTSRequestProgress;

/**
 * Loads the progress records of one request and saves a new progress for it.
 */
public class RequestProgressViewModel extends ViewModel {

    private final MutableLiveData<RequestProgressListLoader.Params> requestInput = new MutableLiveData<>();
    private final MutableLiveData<ProgressUpdater.Params> updateInput = new MutableLiveData<>();

    private final LiveData<Resource<RequestProgressListLoader.Result>> progressResult;
    private final LiveData<Resource<ProgressUpdater.Result>> updateResult;

    public RequestProgressViewModel(UseCaseExecutor executor, RequestProgressListLoader progressListLoader,
                                    ProgressUpdater progressUpdater) {
        // Every loadProgress call runs the loader again, even for the same id, and only the newest
        // run reaches progressResult.
        progressResult = Transformations.switchMap(requestInput, params -> executor.execute(progressListLoader, params));
        updateResult = Transformations.switchMap(updateInput, params -> executor.execute(progressUpdater, params));
    }

    public void loadProgress(long requestId) {
        // setValue asserts the main thread, so callers must be on it.
        requestInput.setValue(new RequestProgressListLoader.Params(requestId));
    }

    public void updateProgress(AFTSRequestProgress progress) {
        // Params is filled through its public field, and the progress object given by the caller
        // is stored by reference.
        ProgressUpdater.Params params = new ProgressUpdater.Params();
        params.progress = progress;
        // A new Params on each call means every update runs the updater again.
        updateInput.setValue(params);
    }

    public LiveData<Resource<RequestProgressListLoader.Result>> getProgressResult() {
        return progressResult;
    }

    public LiveData<Resource<ProgressUpdater.Result>> getUpdateResult() {
        return updateResult;
    }
}
