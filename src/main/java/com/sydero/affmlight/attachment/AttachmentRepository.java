/*
 * Declares upload and download of one attachment, each returning a LiveData that reports the
 * transfer state and, when done, a record id.
 */
package com.sydero.affmlight.attachment;

import androidx.lifecycle.LiveData;

import com.sydero.affmlight.model.AttachmentExternal;

public interface AttachmentRepository {

    LiveData<Resource<Long>> upload(AttachmentExternal attachment);
    LiveData<Resource<Long>> download(AttachmentExternal attachment);

}
