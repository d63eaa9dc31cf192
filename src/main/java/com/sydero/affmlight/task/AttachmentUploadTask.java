/*
 * Uploads one stored attachment to the server and returns its id after the upload. doRequest gets
 * the application context and the current session user, then calls the static uploadAttachment,
 * which can also be called directly with an explicit user. The metadata goes out as connection
 * parameters and the file is streamed after it. The JSON reply either becomes an HttpException or
 * is merged back into the attachment, which is then flagged as uploaded and saved.
 */
package com.sydero.affmlight.task;

import android.content.Context;

import com.sydero.affmlight.framework.SydeRoAppUser;
import com.sydero.affmlight.framework.SydeRoApplication;
import com.sydero.affmlight.framework.SessionManager;
import com.sydero.affmlight.model.AttachmentExternal;
import com.sydero.affmlight.util.HttpClient;
import com.sydero.affmlight.util.HttpException;
import com.sydero.affmlight.util.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class AttachmentUploadTask extends ApiTask<Long> {

	private static final String TAG = AttachmentUploadTask.class.getCanonicalName();
	private final AttachmentExternal attachment;

	public AttachmentUploadTask(AttachmentExternal attachment,
			TaskCallback<Long> callback) {
		super(callback);
		this.attachment = attachment;
	}

	public static Long uploadAttachment(SydeRoAppUser user, Context ctx,
			AttachmentExternal attachment) throws HttpException,
			IOException, JSONException {
		Map<String, Object> params = new HashMap<String, Object>();
		
		// An attachment already flagged as uploaded is logged and yields null, so it is never sent
		// twice.
		if (attachment.isIsUploaded()) {
			Logger.error(TAG, "Attachment was already uploaded previously: " + attachment);
			return null;
		}

		params.put("AppSyncID", attachment.getLocal_ID());
		params.put("AD_Table_ID", attachment.getAD_Table_ID());
		params.put("Record_ID", attachment.getRecord_ID());
		params.put("Description", attachment.getDescription());
		params.put("Name", attachment.getName());
		params.put("URL", attachment.getURL());
		params.put("Category", attachment.getCategory());
		// The order matters: the connection is opened with the metadata, the file is written to it
		// next, and the reply is read only after the whole file has been sent.
		HttpsURLConnection cx = HttpClient.openStreamingConnection(user,
				user.getUrl() + "/resource/exta/attachment", params);
		// write file stream
		HttpClient
				.writeFile(cx, attachment.getFile(ctx));

		// Read JSON result
		JSONObject result = HttpClient.readJsonWithContext(ctx, cx);
		// A reply with an "error" key becomes an HttpException with status 400 and the server's
		// message, and the attachment stays unflagged.
		if (result.has("error")) {
			throw new HttpException(HttpURLConnection.HTTP_BAD_REQUEST,
					result.optString("error"));
		} else {
			// init copies the reply into the attachment before the flag is set and update saves
			// it, so the id returned is the one from after init.
			attachment.init(result);
			
			// set attachment upload flag
			attachment.setIsUploaded(true);
			attachment.update();
			return attachment.getId();
		}
	}

	@Override
	protected Long doRequest(Object... args) throws HttpException,
			IOException, JSONException {

		Context ctx = SydeRoApplication.getContext();
		SydeRoAppUser user = SessionManager.getCurrentUser(ctx);
		if (user == null) {
			// With no logged-in user nothing is sent and the result is null.
			return null;
		} else {
			return uploadAttachment(user, ctx, attachment);
		}
	}

}
