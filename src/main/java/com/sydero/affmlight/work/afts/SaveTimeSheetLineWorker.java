/*
 * A background job that pushes one time sheet line saved offline, and then its request progress,
 * to the server. Both are loaded from the local store using the ids in the worker's input data,
 * which createInputData builds. The line goes first, because a line created offline only gets its
 * server id from the upload, and the progress must point at that id before it is sent. Each server
 * answer then replaces the matching local row. Any failure is logged and ends the work as failure.
 */
package com.sydero.affmlight.work.afts;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.WorkerParameters;

import com.sydero.affmlight.afts.source.RemoteTimeSheetLineSource;
import com.sydero.affmlight.attachment.Resource;
import com.sydero.affmlight.attachment.Status;
import com.sydero.affmlight.framework.Model;
import com.sydero.affmlight.model.AFTSRequestProgress;
import com.sydero.affmlight.model.TimeSheetLine;
import com.sydero.affmlight.net.http.ApiClient;
import com.sydero.affmlight.net.http.ApiService;
import com.sydero.affmlight.util.HttpException;
import com.sydero.affmlight.util.Logger;
import com.sydero.affmlight.work.BaseWorker;

import java.io.IOException;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads a line saved while offline, then its request progress, and stores the server's copies
 * in place of the local ones.
 */
public class SaveTimeSheetLineWorker extends BaseWorker {

    private static final String TAG = SaveTimeSheetLineWorker.class.getName();
    /**
     * These input data keys are shared by createInputData and doWork and must stay the same in
     * both.
     */
    private static final String LINE_ID = "AFTS_TimeSheetLine_ID";
    private static final String PROGRESS_ID = "AFTS_RequestProgress_ID";
    /**
     * The same path is used for both the create call and the change call.
     */
    private static final String PROGRESS_PATH = "/resource/afts/v3/request_progress";

    public SaveTimeSheetLineWorker(@NonNull Context context,
                                   @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * The ids of the stored line and of its stored progress.
     */
    public static Data createInputData(long lineId, long progressId) {
        return new Data.Builder()
                .putLong(LINE_ID, lineId)
                .putLong(PROGRESS_ID, progressId)
                .build();
    }

    @NonNull
    @Override
    public Result doWork() {
        ApiService api = ApiClient.getInstance(new OkHttpClient());
        try {
            // 0 is used when a key is missing from the input data.
            TimeSheetLine line = new TimeSheetLine(getInputData().getLong(LINE_ID, 0));
            AFTSRequestProgress progress = new AFTSRequestProgress(getInputData().getLong(PROGRESS_ID, 0));

            Resource<TimeSheetLine> upload = new RemoteTimeSheetLineSource(api).save(line);
            // On an upload error nothing local has changed yet, so the stored line and progress
            // stay as they were.
            if (upload.status == Status.ERROR) {
                Logger.error(TAG, "doWork: failed to upload TimeSheetLine: " + line.getId(), upload.exception);
                return Result.failure();
            }
            // A new line gets the server's id only now; its progress follows it.
            line.delete();
            upload.data.insert();
            // line still holds its old local id after delete. Comparing against it tells whether
            // the progress belonged to this line.
            if (line.getId().equals(progress.getAFTS_TimeSheetLine_ID())) {
                progress.setAFTS_TimeSheetLine_ID(upload.data.getId());
            }

            // POST creates a progress, PUT changes the one named in the body.
            JSONObject answer = progress.isNew()
                    ? api.postJson(PROGRESS_PATH, progress.getJSONObject()).getJson()
                    : api.putJson(PROGRESS_PATH, progress.getJSONObject()).getJson();
            // Runs only after the server has answered; a failed call above throws before the local
            // progress is removed.
            progress.delete();
            // The server's copy, with the ids the server gave it, is stored in place of the local
            // one.
            new AFTSRequestProgress(answer).insert();
            return Result.success();
        } catch (Model.RecordNotFoundException | HttpException | IOException | JSONException e) {
            // Every caught failure ends as failure rather than retry, so WorkManager does not
            // rerun this request on its own.
            Logger.error(TAG, "doWork: failed to save TimeSheetLine", e);
            return Result.failure();
        }
    }
}
