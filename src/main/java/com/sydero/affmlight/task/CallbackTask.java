/*
 * Base AsyncTask that reports to one CompletionListener and can cancel itself after a timeout.
 * onPreExecute records the start time and schedules the cancel. A result reaches the listener as
 * complete when non-null and as a failure when null. A cancel drops the listener so no late result
 * is delivered.
 */
package com.sydero.affmlight.task;

import android.os.AsyncTask;
import android.os.Handler;

import com.sydero.affmlight.util.Logger;

public abstract class CallbackTask<P, T, E> extends AsyncTask<P, String, T> {

    private static final String TAG = CallbackTask.class.getSimpleName();

    protected CompletionListener<T, E> mListener;
    private long startTime;
    private E error;
    /**
     * Zero, the default, schedules no cancel.
     */
    private long timeout;

    public CallbackTask() {
        super();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        Logger.info(TAG, "onPostExecute: task canceled after " + (System.currentTimeMillis() - this.startTime) + "ms.");
        removeListener();
    }

    @Override
    protected void onCancelled(T result) {
        // The base call runs onCancelled(), which drops the listener, so it is kept to be told.
        CompletionListener<T, E> listener = mListener;
        super.onCancelled(result);
        Logger.info(TAG, "onPostExecute: task canceled after " + (System.currentTimeMillis() - this.startTime) + "ms.");
        if(listener != null) {
            listener.onFailure(null, this.error);
        }
    }

    @Override
    protected void onPostExecute(T result) {
        super.onPostExecute(result);
        Logger.info(TAG, "onPostExecute: task finished in " + (System.currentTimeMillis() - startTime) + "ms.");
        if(mListener != null) {
            if(result == null) {
                mListener.onFailure(null, null);
            } else {
                mListener.onComplete(result);
            }
        }
    }

    @Override
    protected void onPreExecute() {
        this.startTime = System.currentTimeMillis();
        Logger.info(TAG, "onPreExecute: task started.");
        // cancels the task once the timeout has passed
        if(this.timeout != 0) {
            CancelTaskRunnable runnable = new CancelTaskRunnable(this);
            // Runs in onPreExecute on the main thread, so the Handler binds to that thread's
            // looper and the delayed runnable runs there.
            new Handler().postDelayed(runnable, this.timeout);
        }
        super.onPreExecute();
    }

    public void removeListener() {
        this.mListener = null;
    }

    public void setListener(CompletionListener<T, E> listener) {
        this.mListener = listener;
    }

    /**
     * Read in onPreExecute, so it must be set before execute to have effect.
     */
    public void setTimeout(long miliseconds) {
        this.timeout = miliseconds;
    }
}
