/*
 * Runs attachment transfers against the current user's server and reports them through LiveData.
 * upload and download first decide on the calling thread whether any transfer is needed. If one
 * is, they mark the attachment as syncing and hand the work to the shared background executor. The
 * background wrapper runs the blocking HTTP helper and posts either success with an id or the
 * caught exception. The user and base URL are read from the session on each transfer.
 */
package com.sydero.affmlight.attachment.impl;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.sydero.affmlight.attachment.AttachmentRepository;
import com.sydero.affmlight.attachment.Resource;
import com.sydero.affmlight.framework.SydeRoAppUser;
import com.sydero.affmlight.framework.SydeRoApplication;
import com.sydero.affmlight.framework.AppExecutors;
import com.sydero.affmlight.framework.AppExecutorsImpl;
import com.sydero.affmlight.framework.SessionManager;
import com.sydero.affmlight.model.AttachmentExternal;
import com.sydero.affmlight.util.HttpClient;
import com.sydero.affmlight.util.HttpException;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class AttachmentRepositoryImpl implements AttachmentRepository {

    /**
     * Built eagerly with the app-wide executors; getInstance always returns this one object.
     */
    private static AttachmentRepository instance = new AttachmentRepositoryImpl(AppExecutorsImpl.INSTANCE);
    private final AppExecutors executor;

    private AttachmentRepositoryImpl(AppExecutors executor) {
        this.executor = executor;
    }

    public static AttachmentRepository getInstance() {
        return instance;
    }

    /**
     * Fetches the attachment by its external id, lets the attachment write the stream to its own
     * storage, and returns the local id. Runs on the background executor because the request
     * blocks.
     */
    private long downloadFile(AttachmentExternal attachment) throws HttpException, IOException {
        Context context = SydeRoApplication.getContext();
        SydeRoAppUser user = SessionManager.getCurrentUser(context);
        String url = user.getUrl() + "/resource/exta/attachment?EXTA_AttachmentExternal_ID=" + attachment.getEXTA_AttachmentExternal_ID();
        InputStream inputStream = HttpClient.requestStream(context, user, url, null, HttpClient.HttpMethod.GET, true);
        attachment.saveFile(inputStream);
        inputStream.close();
        return attachment.getLocal_ID();
    }

    /**
     * Uses postValue because it runs off the main thread; any exception, including a failed save,
     * becomes an ERROR Resource.
     */
    private void downloadInBackground(AttachmentExternal attachment, MutableLiveData<Resource<Long>> result) {
        try {
            result.postValue(Resource.success(downloadFile(attachment)));
        } catch (Exception e) {
            result.postValue(Resource.error(e));
        }
    }

    /**
     * Sends the attachment's metadata as connection parameters, streams the local file as the
     * body, then reads the JSON reply. On success the attachment is refreshed from the reply,
     * marked uploaded and persisted, and getId is returned, which differs from the local id
     * returned when no upload is needed.
     */
    private long uploadFile(AttachmentExternal attachment) throws HttpException, IOException, JSONException {
        Context context = SydeRoApplication.getContext();
        SydeRoAppUser user = SessionManager.getCurrentUser(context);
        String url = user.getUrl() + "/resource/exta/attachment";
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("AppSyncID", attachment.getLocal_ID());
        paramsMap.put("AD_Table_ID", attachment.getAD_Table_ID());
        paramsMap.put("Record_ID", attachment.getRecord_ID());
        paramsMap.put("Description", attachment.getDescription());
        paramsMap.put("Name", attachment.getName());
        paramsMap.put("URL", attachment.getURL());
        paramsMap.put("Category", attachment.getCategory());
        HttpsURLConnection conn = HttpClient.openStreamingConnection(user, url, paramsMap);
        HttpClient.writeFile(conn, attachment.getFile(context));
        JSONObject response = HttpClient.readJsonWithContext(context, conn);

        // A reply carrying an error key is turned into a 400 HttpException, so the caller sees it
        // as an ERROR Resource.
        if (response.has("error")) {
            throw new HttpException(HttpsURLConnection.HTTP_BAD_REQUEST, response.optString("error"));
        }

        attachment.init(response);
        attachment.setIsUploaded(true);
        attachment.update();
        return attachment.getId();
    }

    private void uploadInBackground(AttachmentExternal attachment, MutableLiveData<Resource<Long>> result) {
        try {
            result.postValue(Resource.success(uploadFile(attachment)));
        } catch (Exception e) {
            result.postValue(Resource.error(e));
        }
    }

    @Override
    public LiveData<Resource<Long>> upload(AttachmentExternal attachment) {
        final MutableLiveData<Resource<Long>> result = new MutableLiveData<>();
        result.setValue(Resource.loading());
        if (!attachment.isIsUploaded()) {
            if (!attachment.isRecentlySynced()) {
                // Marked before queuing so the attachment's state is changed by the time this
                // method returns.
                attachment.setSyncing();
                executor.getBackgroundExecutor().execute(() -> uploadInBackground(attachment, result));
                return result;
            } else {
                result.setValue(Resource.recentlySynced(attachment.getLocal_ID()));
                return result;
            }
        } else {
            result.setValue(Resource.success(attachment.getLocal_ID()));
            return result;
        }
    }

    @Override
    public LiveData<Resource<Long>> download(AttachmentExternal attachment) {
        final MutableLiveData<Resource<Long>> result = new MutableLiveData<>();
        result.setValue(Resource.loading());
        if (!attachment.isIsDownloaded()) {
            if (!attachment.isRecentlySynced()) {
                attachment.setSyncing();
                executor.getBackgroundExecutor().execute(() -> downloadInBackground(attachment, result));
                return result;
            } else {
                result.setValue(Resource.recentlySynced(attachment.getLocal_ID()));
                return result;
            }
        } else {
            result.setValue(Resource.success(attachment.getLocal_ID()));
            return result;
        }
    }
}
