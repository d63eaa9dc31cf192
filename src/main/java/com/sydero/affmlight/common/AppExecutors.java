/*
 * Runs submitted Runnables on one process-wide thread pool, created on the first getInstance call
 * and returned on each later one.
 */
package com.sydero.affmlight.common;

import android.os.Handler;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * {@link TaskExecutor} that creates a thread pool executor.
 */
public class AppExecutors implements TaskExecutor {

    private static int corePoolSize = 2;
    private static int maxPoolSize = 4;
    private static int keepAliveSeconds = 30;
    private final ThreadPoolExecutor executor;
    private static AppExecutors instance;

    private AppExecutors() {
        new Handler();
        // Two core threads, then a two-slot queue, then up to four threads, the extra ones ending
        // after 30 idle seconds; once four run and two wait, further tasks throw
        // RejectedExecutionException.
        executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveSeconds, TimeUnit.SECONDS,
                        new ArrayBlockingQueue<>(corePoolSize));
    }

    public static AppExecutors getInstance() {
        if (instance == null) {
            instance = new AppExecutors();
        }
        return instance;
    }

    @Override
    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
