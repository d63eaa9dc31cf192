/*
 * Fetches the request type list from the server and passes it to a listener, sending the stored
 * checksum so that unchanged data is skipped. A fresh reply has its checksum saved and is
 * returned. A 304 Not Modified reply is logged and turned into null, which onResult ignores. The
 * start and cancel hooks are replaced with empty bodies.
 */
package com.sydero.affmlight.task;

import android.content.Context;
import android.util.Log;

import com.sydero.affmlight.model.Checksum;
import com.sydero.affmlight.util.HttpClient.HttpMethod;
import com.sydero.affmlight.util.HttpException;
import com.sydero.affmlight.util.HttpException.NotModifiedException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestTypeTask extends ApiTask<JSONObject> {
	private static final String TAG = RelationTypeTask.class
			.getSimpleName();
	private final RequestTypeListener listener;

	@Override
	protected JSONObject doRequest(Object... args)
			throws MissingArgumentException, HttpException, IOException,
			JSONException {
		Context ctx = requireContext(args);
		try {
			Map<String, String> params = new HashMap<String, String>();
			Checksum sum = Checksum.get(ctx,
					"/resource/main/requesttype");
			params.put("checksum", sum.toString());
			JSONObject json = requestJson(ctx,
					"/resource/main/requesttype", params, HttpMethod.GET);
			// The checksum is updated only when the reply holds one; if it is missing, getString
			// throws and the old value stays.
			sum.updateChecksum(json.getString("checksum"), 0);
			return json;
		} catch (NotModifiedException e) {
			Log.w(TAG,
					"304 Not modified: the caching mechanism was triggered ", e);
		}
		return null;
	}

	public RequestTypeTask(RequestTypeListener listener) {
		super(null);
		this.listener = listener;
	}


	@Override
	protected void logCancelled() {
	}

	@Override
	protected void onStart() {
	}

	@Override
	protected void onResult(JSONObject json) {
		if (listener != null && json != null) {
			listener.onResult(json);
		}
	}

	public static interface RequestTypeListener {
		public void onResult(JSONObject json);
	}
}
