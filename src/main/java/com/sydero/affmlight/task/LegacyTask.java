/*
 * Older task base that takes a LegacyCallback and yields a LegacyResult holding a success flag and
 * a list of objects. It only times and logs the run; calling the callback is left to subclasses.
 */
package com.sydero.affmlight.task;

import android.os.AsyncTask;

import com.sydero.affmlight.util.Logger;

import java.util.List;

@Deprecated
public abstract class LegacyTask extends AsyncTask<Object, Void, LegacyTask.LegacyResult> {

    /**
     * Cleared by detachCallback, so subclasses must check for null before use.
     */
    protected LegacyCallback callback;
    private long startTime;

    public interface LegacyCallback {
        void onResult(LegacyResult result);
    }

    /**
     * Not static, so each result needs an enclosing LegacyTask instance to be created.
     */
    public class LegacyResult {

        private boolean success;
        private List<Object> data;

        public LegacyResult(boolean success, List<Object> data){
            this.success = success;
            this.data = data;
        }

        public List<Object> getData() {

            return this.data;
        }

        public boolean isSuccess() {
            return this.success;
        }
    }

    public LegacyTask(LegacyCallback callback){
        this.callback = callback;
    }

    @Override
    protected void onPostExecute(LegacyResult result) {
        super.onPostExecute(result);
        Logger.info("Task", "onPostExecute: task finished in: " + (System.currentTimeMillis() - startTime) + "ms");
    }

    public void detachCallback() {
        this.callback = null;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Elapsed time is counted from the start recorded in onPreExecute.
        Logger.info("Task", "task cancelled after " + (System.currentTimeMillis() - startTime) + "ms");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Logger.info("Task", "onPreExecute: ");
        this.startTime = System.currentTimeMillis();
    }
}
