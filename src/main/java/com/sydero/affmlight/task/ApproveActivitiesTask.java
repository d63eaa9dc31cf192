/*
 * Sends approve or reject decisions for workflow activities to the server in the background and
 * reports a single Boolean to an optional listener. The caller passes an activity array, the app
 * user and a Context to execute in any order. doInBackground posts each activity and deletes its
 * local copy before moving on to the next one. onPreExecute records the start time that
 * onPostExecute and onCancelled use to log the duration.
 */
package com.sydero.affmlight.task;

import android.content.Context;
import android.os.AsyncTask;

import com.sydero.affmlight.framework.SydeRoAppUser;
import com.sydero.affmlight.framework.Model;
import com.sydero.affmlight.model.WF_Activity;
import com.sydero.affmlight.util.HttpClient;
import com.sydero.affmlight.util.HttpException;
import com.sydero.affmlight.util.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ApproveActivitiesTask extends AsyncTask<Object, Void, Boolean> {

    private static final String TAG = UploadTimeSheetLineTask.class.getSimpleName();
    /**
     * Optional; it may be null or be replaced through setListener before the result arrives.
     */
    private ApproveListener listener;
    private long startTime;

    public ApproveActivitiesTask(ApproveListener listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        WF_Activity[] wf_activities = null;
        SydeRoAppUser user = null;
        Context context = null;
        // Parameters are matched by runtime type, so their order does not matter; if two of the
        // same type are passed, the later one wins.
        for (Object param : params) {
            if (param instanceof WF_Activity[]) {
                wf_activities = (WF_Activity[]) param;
            } else if (param instanceof SydeRoAppUser) {
                user = (SydeRoAppUser) param;
            } else if (param instanceof Context) {
                context = (Context) param;
            }
        }

        // All three are required; a missing one ends the task with an exception rather than a
        // false result.
        if (wf_activities == null || user == null || context == null) {
            throw new IllegalArgumentException(TAG + "doInBackground: Expected parameters: TimeSheetLine, Context, AppUSer.");
        }

        try {
            for (WF_Activity activity : wf_activities) {
                Map<String,String> args = new HashMap<>();
                args.put("AD_WF_Activity_ID", "" + activity.getId());
                args.put("accept", activity.isAccept() ? "true" : "false");
                args.put("comment", activity.getComment());
                // Each request gets a fresh random sync ID, not one taken from the activity.
                args.put("AppSyncID", "" + Model.getRandomLong());
                final String response = HttpClient.requestString(context, user, user.getUrl() + "/resource/affm_wf/workflow", args, HttpClient.HttpMethod.POST, true);
                // The local copy is removed only after the request returned without throwing.
                // cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, so the
                // listener gets no result for this failure.
                if (!activity.delete()) {
                    cancel(true);
                    Logger.error(TAG, "doInBackground: failed to delete WF_Activity: " + activity.getId());
                    return false;
                }
                Logger.verbose(TAG, "doInBackground: response: " + response);
            }
        } catch (HttpException | IOException e) {
            Logger.error(TAG, "doInBackground: ", e);
            return false;
        } catch (Exception e) {
            Logger.error(TAG, "doInBackground: ", e);
            return false;
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onResult(result);
        }
        long duration = System.currentTimeMillis() - startTime;
        Logger.info(TAG, "task finished in " + duration + "ms");
    }

    public void setListener(ApproveListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        long duration = System.currentTimeMillis() - startTime;
        Logger.info(TAG, "task cancelled after " + duration + "ms");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        startTime = System.currentTimeMillis();
        Logger.info(TAG, "task started ");
    }

    public interface ApproveListener {
        void onResult(Boolean result);
    }
}
