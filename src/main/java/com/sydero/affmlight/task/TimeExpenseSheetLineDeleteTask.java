/*
 * Deletes one time and expense sheet line on the server and then locally, on the AsyncTask
 * background thread, and reports the outcome to a callback on the main thread. doInBackground
 * picks the line and a Context out of its parameters and sends a DELETE carrying the line's
 * AppSyncID and Updated. When the reply has success, it deletes the local row. A conflict reply
 * marks the line with a server conflict and saves it, any other failure is logged, and both end
 * with a null result.
 */
package com.sydero.affmlight.task;

import android.content.Context;
import android.os.AsyncTask;

import com.sydero.affmlight.framework.SydeRoAppUser;
import com.sydero.affmlight.framework.SessionManager;
import com.sydero.affmlight.model.TimeExpenseSheetLine;
import com.sydero.affmlight.util.HttpClient;
import com.sydero.affmlight.util.HttpException;
import com.sydero.affmlight.util.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The line is only reported as deleted when the server answers "success" and the local delete also
 * succeeds.
 */
public class TimeExpenseSheetLineDeleteTask extends AsyncTask<Object, Objects, Long> {

    private static String TAG = AttachmentDeleteTask.class.getSimpleName();
    private DeleteLineCallback callback;
    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask runs them in that order and
     * makes the write visible.
     */
    private boolean deleted = false;

    public interface DeleteLineCallback {
        void onDeleted(Boolean isDeleted, Long externalId);
    }

    public TimeExpenseSheetLineDeleteTask(DeleteLineCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Long doInBackground(Object... params) {
        Context context = null;
        TimeExpenseSheetLine line = null;
        SydeRoAppUser user = null;
        // Params are scanned by type, so their order does not matter. The last line or Context
        // given wins.
        for(Object param : params) {
            if(param instanceof TimeExpenseSheetLine) {
                line = (TimeExpenseSheetLine)param;
            } else if(param instanceof Context) {
                context = (Context) param;
            }
            // After each parameter the current user is read again for the Context found so far, so
            // the last pass decides the user.
            user = SessionManager.getCurrentUser(context);
        }
        try {
            // Example: a line with AFGO_TimeExpenseSheetLine_ID 42 is deleted at the user's URL
            // followed by /resource/affm_te/timeexpenseline/42.
            String url = user.getUrl() + "/resource/affm_te/timeexpenseline/" + line.getAFGO_TimeExpenseSheetLine_ID();
            Map<String, String> paramsMap = new HashMap<>();
            // Updated is sent with AppSyncID, so the server can reject the delete if the line
            // changed in the meantime.
            paramsMap.put("AppSyncID", String.valueOf(line.getAppSyncID()));
            paramsMap.put("Updated", String.valueOf(line.getUpdated()));
            // Error replies arrive as exceptions, and ConflictException is caught on its own
            // below, ahead of the general HttpException.
            JSONObject response = HttpClient.requestCheckedJson(context, user, url, paramsMap, HttpClient.HttpMethod.DELETE);
            // A reply without success is not an error: nothing is deleted locally and the result
            // is null.
            if(response.has("success")) {
                Logger.info(TAG, "doInBackground: " + response.getString("success"));
                // If the local delete fails, deleted stays false and null is returned, even though
                // the server already removed the line.
                if(line.delete()) {
                    deleted = true;
                    return line.getId();
                }
            }
        } catch (HttpException.ConflictException he) {
            // Saves the conflict flag in the stored row and keeps the line itself.
            line.setServerConflict(true);
            line.update();
            Logger.warn(TAG, "Failed to upload time sheet line", he);

        } catch (IOException | JSONException | HttpException e) {
            Logger.error(TimeExpenseSheetLine.class.getCanonicalName(), "Failed to delete time sheet line", e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Long lineId) {
        super.onPostExecute(lineId);
        // A task built with a null callback reports nothing.
        DeleteLineCallback cb = this.callback;
        if(cb != null) {
            // deleted and lineId travel together. deleted is true only when lineId holds the local
            // id.
            cb.onDeleted(deleted, lineId);
        }
    }
}
