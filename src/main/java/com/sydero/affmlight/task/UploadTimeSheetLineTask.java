/*
 * Uploads one time sheet line to the server and stores the server's version locally, reporting an
 * UploadResult to an optional listener. The line, the user and a Context are passed to execute in
 * any order. doInBackground first saves the line locally, marked as updated, then posts its JSON.
 * On a reply carrying the server ID, it clears the flag and merges the reply into the line. Every
 * path that returns builds a result holding the same line, so callers check isUploaded rather than
 * null. onPreExecute records the start time used by the duration logs.
 */
package com.sydero.affmlight.task;

import android.content.Context;
import android.os.AsyncTask;

import com.sydero.affmlight.framework.SydeRoAppUser;
import com.sydero.affmlight.model.TimeSheetLine;
import com.sydero.affmlight.util.HttpClient;
import com.sydero.affmlight.util.HttpException;
import com.sydero.affmlight.util.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadTimeSheetLineTask extends AsyncTask<Object, Object, UploadTimeSheetLineTask.UploadResult> {

    private static final String TAG = UploadTimeSheetLineTask.class.getSimpleName();
    private UploadListener listener;
    private long startTime;

    public UploadTimeSheetLineTask(UploadListener listener) {
        this.listener = listener;
    }

    @Override
    protected UploadResult doInBackground(Object... params) {
        TimeSheetLine ts = null;
        SydeRoAppUser user = null;
        Context context = null;
        for (Object param : params) {
            if (param instanceof TimeSheetLine) {
                ts = (TimeSheetLine) param;
            } else if (param instanceof SydeRoAppUser) {
                user = (SydeRoAppUser) param;
            } else if (param instanceof Context) {
                context = (Context) param;
            }
        }

        // All three parameters are required; a missing one raises an exception on the worker
        // thread instead of producing a result.
        if (ts == null || user == null || context == null) {
            throw new IllegalArgumentException(TAG + "doInBackground: Expected parameters: TimeSheetLine, Context, AppUSer.");
        }

        // Marking and saving the line before the upload keeps the local change if the request
        // fails or the task is cancelled.
        ts.setIsUpdated(true);
        boolean success = ts.insert();
        List<Object> errors = new ArrayList<>();
        // Cancelled before the request: the line stays saved and marked as updated. The result is
        // still returned, but AsyncTask routes it to onCancelled, so the listener is not called.
        if (isCancelled()) {
            List<Object> list = new ArrayList<>();
            list.add(ts);
            return new UploadResult(true, false, list);
        }
        try {
            JSONObject jsonObject = ts.getJSONObject();
            // The server ID is only logged here; a new line without one is logged as 0.
            long tsId = ts.getAFTS_TimeSheetLine_ID() != null ? ts.getAFTS_TimeSheetLine_ID() : 0;
            Logger.verbose(TAG, "doInBackground: tsLine_Id = " + tsId);
            Map<String,String> args = new HashMap<>();
            args.put("AppSyncID", "" + ts.getAppSyncID());
            // The sync ID is copied into the query arguments first and then cleared on the line,
            // so the line no longer carries it afterwards.
            ts.setAppSyncID(null);
            JSONObject jsonResult = HttpClient.postJson(context, user, "/resource/afts/v3/timesheetline", args, HttpClient.HttpMethod.POST, jsonObject);
            // Success needs the server ID in the reply and no cancellation. A cancel that arrives
            // during the request leaves the line marked as updated, even if the server stored it.
            if (jsonResult.has("AFTS_TimeSheetLine_ID") && !isCancelled()) {
                Logger.verbose(TAG, "TimeSheetLine upload success: " + TimeSheetLine.class.getSimpleName() + "_ID = " + jsonResult.getString("AFTS_TimeSheetLine_ID"));
                ts.setIsUpdated(false);
                ts.init(jsonResult);
                ts.update();

                List<Object> list = new ArrayList<>();
                list.add(ts);
                return new UploadResult(true, true, list);
            } else {
                Logger.verbose(TimeSheetLine.class.getCanonicalName(), "TimeSheetLine upload failed");
            }
        } catch (HttpException.ConflictException e) {
            Logger.warn(TAG, "Failed to upload TimeSheetLine due to an server conflict error", e);
            // A conflict keeps the local edit and flags the line; the result still reports the
            // line as not uploaded.
            ts.setServerConflict(true);
            ts.update();
        } catch (JSONException | HttpException | IOException e) {
            Logger.error(TimeSheetLine.class.getCanonicalName(), "Failed to upload TimeSheetLine", e);
        }

        List<Object> list = new ArrayList<>();
        list.add(ts);
        return new UploadResult(true, false, list);
    }

    @Override
    protected void onPostExecute(UploadResult result) {
        super.onPostExecute(result);
        Logger.verbose(TAG, "onPostExecute: mListener=" + listener);
        if (listener != null) {
            listener.onUploadFinished(result);
        }
        long duration = System.currentTimeMillis() - startTime;
        Logger.info(TAG, "task finished in " + duration + "ms");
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

    /**
     * This is an inner (non-static) class, so each instance keeps a reference to the task that
     * created it.
     */
    public class UploadResult {
        private final boolean uploaded;
        private final List<Object> lines;

        // The first flag is true on every path; the second tells whether the server took the line.
        UploadResult(boolean finished, boolean uploaded, List<Object> lines) {
            this.uploaded = uploaded;
            this.lines = lines;
        }

        public boolean isUploaded() {
            return uploaded;
        }

        public List<Object> getLines() {
            return lines;
        }
    }

    public interface UploadListener {
        void onUploadFinished(UploadResult result);
    }
}
