/*
 * Supplies the app's executors from one eagerly built INSTANCE: a single worker thread, fixed
 * pools of three and four threads, and a main-thread executor that posts tasks to the main
 * Looper's Handler.
 */
package com.sydero.affmlight.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AppExecutorsImpl implements AppExecutors {
	public static final AppExecutors INSTANCE = new AppExecutorsImpl();
	private final Executor serialExecutor;
	private final Executor backgroundExecutor;
	private final Executor parallelExecutor;
	private final Executor mainExecutor;

	private AppExecutorsImpl() {
		// One thread, so tasks given here run one at a time in submission order.
		serialExecutor = Executors.newSingleThreadExecutor();
		backgroundExecutor = Executors.newFixedThreadPool( 3 );
		parallelExecutor = Executors.newFixedThreadPool( 4 );
		mainExecutor = new MainThreadExecutor();
	}

	@Override public Executor getBackgroundExecutor() {
		return backgroundExecutor;
	}

	@Override public Executor getMainExecutor() {
		return mainExecutor;
	}

	@Override public Executor getSerialExecutor() {
		return serialExecutor;
	}

	@Override public Executor getParallelExecutor() {
		return parallelExecutor;
	}

	private class MainThreadExecutor implements Executor {
		private Handler handler = new Handler( Looper.getMainLooper() );

		@Override
		public void execute(Runnable command) {
			// Queues the task to run later on the main thread, not on the calling thread.
			handler.post( command );
		}
	}
}
