/*
 * A background job that goes through all time sheet lines marked for upload and saves each one on
 * the server through RemoteTimeSheetLineSource. A successful save swaps the local row for the
 * server's copy. A conflict answer is recorded on the local line, and any error makes the whole
 * run report failure.
 */
package com.sydero.affmlight.work.afts;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import com.sydero.affmlight.afts.source.RemoteTimeSheetLineSource;
import com.sydero.affmlight.attachment.Resource;
import com.sydero.affmlight.attachment.Status;
import com.sydero.affmlight.model.TimeSheetLine;
import com.sydero.affmlight.net.http.ApiClient;
import com.sydero.affmlight.util.HttpException;
import com.sydero.affmlight.util.Logger;
import com.sydero.affmlight.work.BaseWorker;

import java.util.List;

import okhttp3.OkHttpClient;

/**
 * Uploads every locally pending time sheet line.
 */
public class UploadTimeSheetLineWorker extends BaseWorker {

    private static final String TAG = UploadTimeSheetLineWorker.class.getName();

    /**
     * Built once per worker with its own OkHttpClient and shared by every save in a run.
     */
    private final RemoteTimeSheetLineSource remote;

    public UploadTimeSheetLineWorker(@NonNull Context context,
                                     @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.remote = new RemoteTimeSheetLineSource(ApiClient.getInstance(new OkHttpClient()));
    }

    @NonNull
    @Override
    public Result doWork() {

        // Read once, before any upload, so the loop works on a fixed list.
        List<TimeSheetLine> lines = TimeSheetLine.getToBeUploaded();
        boolean failed = false;
        // A line that fails stays pending and the others are still tried; any failure makes the
        // result failure. An empty list yields success.
        for (TimeSheetLine l : lines) {
            Resource<TimeSheetLine> upload = remote.save(l);
            if (upload.status == Status.ERROR) {
                Logger.verbose(TAG, String.format("doWork: failed to upload TimeSheetLine: %s",
                        l.getId()));
                // Only a conflict is recorded on the line. Other errors leave the row unchanged.
                if (upload.exception instanceof HttpException.ConflictException) {
                    l.setServerConflict(true);
                    l.update();
                }
                failed = true;
            } else {
                // The server's answer replaces the local row: a new line only gets its id now.
                l.delete();
                upload.data.insert();
            }
        }

        Logger.verbose(TAG, "doWork: Upload TimeSheetLine done, failed: " + failed);
        // failure, not retry, so WorkManager does not rerun this request by itself.
        return failed ? Result.failure() : Result.success();
    }

}
