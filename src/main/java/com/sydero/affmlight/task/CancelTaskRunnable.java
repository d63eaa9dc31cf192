/*
 * Cancels the wrapped AsyncTask when run, but only while its status is RUNNING; cancel(false) sets
 * the cancel flag without interrupting its thread.
 */
package com.sydero.affmlight.task;

import android.os.AsyncTask;
import android.util.Log;

public class CancelTaskRunnable implements Runnable {

	private static final String TAG = CancelTaskRunnable.class.getSimpleName();
	private AsyncTask task;

	public CancelTaskRunnable(AsyncTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		if (task.getStatus() == AsyncTask.Status.RUNNING) {
			Log.i(TAG, "run: canceling task");
			task.cancel(false);
		}
	}

}
