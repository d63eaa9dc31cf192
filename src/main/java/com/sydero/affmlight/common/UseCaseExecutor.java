package com.sydero.affmlight.common;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

/**
 * Executor class to run every use case that gets passed to the {@link #execute(UseCase, UseCase.Params)}
 * function on the given {@link TaskExecutor}.
 */
public class UseCaseExecutor {

    private final TaskExecutor executor;
    private static UseCaseExecutor instance;

    private UseCaseExecutor(TaskExecutor executor) {
        this.executor = executor;
    }


    /**
     * The first executor passed wins. Later calls return the existing instance and ignore their
     * argument.
     */
    public static UseCaseExecutor getInstance(TaskExecutor executor) {
        if (instance == null) {
            instance = new UseCaseExecutor(executor);
        }
        return instance;
    }

    /**
     * Execute a use case
     * @param useCase The use case to be executed
     * @param params The parameters needed to execute the use case
     */
    public <T extends UseCase.Params, R extends Object> LiveData<Resource<R>> execute(UseCase<T, R> useCase, T params) {
        // Each call gets its own holder. Request and holder are stored on the use case itself, so
        // run one use case instance one execution at a time.
        MutableLiveData<Resource<R>> liveData = new MutableLiveData<>();
        useCase.setRequest(params);
        useCase.setLiveData(liveData);
        executor.execute(useCase::execute);
        return liveData;
    }
}
