package com.sydero.affmlight.common;

/**
 * Interface for a task executor that runs a task in a separate thread.
 */
public interface TaskExecutor {
    /**
     * Implementations decide the threading. Callers must not assume the runnable has run on
     * return.
     */
    void execute(Runnable runnable);
}
