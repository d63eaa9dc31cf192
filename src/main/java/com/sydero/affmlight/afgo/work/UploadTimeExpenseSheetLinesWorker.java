/*
 * Uploads every time-expense sheet line marked for upload, one at a time through the
 * TimeExpenseSyncer from the service locator, and reports WorkManager success only if none of the
 * uploads returns an error.
 */
package com.sydero.affmlight.afgo.work;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import com.sydero.affmlight.afgo.datasource.TimeExpenseSyncer;
import com.sydero.affmlight.attachment.Resource;
import com.sydero.affmlight.attachment.Status;
import com.sydero.affmlight.framework.ServiceLocatorImpl;
import com.sydero.affmlight.model.TimeExpenseSheetLine;
import com.sydero.affmlight.util.Logger;
import com.sydero.affmlight.work.BaseWorker;

import java.util.List;

public class UploadTimeExpenseSheetLinesWorker extends BaseWorker {

    private static final String TAG = UploadTimeExpenseSheetLinesWorker.class.getName();

    private final TimeExpenseSyncer syncer;

    public UploadTimeExpenseSheetLinesWorker(@NonNull Context context,
                                             @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        // Resolved once per worker instance from the application context.
        this.syncer = ServiceLocatorImpl.getInstance(getApplicationContext()).getTimeExpenseSyncer();
    }



    @NonNull
    @Override
    public Result doWork() {

        List<TimeExpenseSheetLine> lines = TimeExpenseSheetLine.getToBeUploaded();
        for (TimeExpenseSheetLine line : lines) {
            Resource<TimeExpenseSheetLine> upload = syncer.upload(line);
            // The first ERROR ends the run with failure, leaving later lines unsent; lines already
            // uploaded stay uploaded, and other statuses are not treated as failures.
            if (upload.status == Status.ERROR) {
                Logger.verbose(TAG, String.format("doWork: failed to upload TimeExpenseSheetLine: %s",
                        line.getId()));
                return Result.failure();
            }
        }

        Logger.verbose(TAG, "doWork: Upload TimeExpenseSheetLine success.");
        // An empty list reaches here directly and succeeds.
        return Result.success();
    }

}
