/*
 * A background job that pushes attachments still waiting for upload to the server, for the current
 * session user. It selects the pending rows from the local store and hands each one to
 * AttachmentUploadTask.uploadAttachment. HTTP, I/O and JSON errors are caught per attachment, so
 * one failed file does not stop the rest, but any error turns the run's result into failure.
 */
package com.sydero.affmlight.work.exta;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import com.sydero.affmlight.framework.Model;
import com.sydero.affmlight.framework.SessionManager;
import com.sydero.affmlight.framework.SydeRoAppUser;
import com.sydero.affmlight.model.AttachmentExternal;
import com.sydero.affmlight.task.AttachmentUploadTask;
import com.sydero.affmlight.util.HttpException;
import com.sydero.affmlight.util.Logger;
import com.sydero.affmlight.work.BaseWorker;

import java.io.IOException;

import org.json.JSONException;

/**
 * Uploads every attachment made on the device that is not uploaded yet (IsUploaded = 0; rows
 * from the server leave it empty).
 */
public class UploadAttachmentsWorker extends BaseWorker {

    private static final String TAG = UploadAttachmentsWorker.class.getName();

    public UploadAttachmentsWorker(@NonNull Context context,
                                   @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        // Read once and reused for every upload in this run.
        SydeRoAppUser user = SessionManager.getCurrentUser(context);
        boolean failed = false;
        // An attachment that fails stays pending and the others are still tried.
        for (AttachmentExternal attachment : Model.getAll(AttachmentExternal.class, "IsUploaded = ?", 0)) {
            try {
                // Each upload runs to its end before the next attachment is tried.
                AttachmentUploadTask.uploadAttachment(user, context, attachment);
            } catch (HttpException | IOException | JSONException e) {
                Logger.error(TAG, "doWork: failed to upload attachment " + attachment.getId(), e);
                failed = true;
            }
        }
        // An empty query yields success. Failure does not ask WorkManager for a retry.
        return failed ? Result.failure() : Result.success();
    }
}
