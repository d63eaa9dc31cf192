/*
 * Fetches the relation type list from the server and passes the JSON to a listener, sending a
 * stored checksum so that unchanged data is not downloaded again. doRequest sends the last known
 * checksum, stores the new one from the reply and returns the JSON. onResult passes only non-null
 * results on. A 304 Not Modified reply is logged and becomes a null result, which onResult then
 * drops.
 */
package com.sydero.affmlight.task;

import android.content.Context;
import android.util.Log;

import com.sydero.affmlight.model.Checksum;
import com.sydero.affmlight.model.RelationType;
import com.sydero.affmlight.util.HttpClient.HttpMethod;
import com.sydero.affmlight.util.HttpException;
import com.sydero.affmlight.util.HttpException.NotModifiedException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RelationTypeTask extends ApiTask<JSONObject> {
	private static final String TAG = RelationType.class.getSimpleName();
	private RelationTypeListener listener;

	@Override
	protected JSONObject doRequest(Object... args)
			throws MissingArgumentException, HttpException, IOException,
			JSONException {
		Context ctx = requireContext(args);
		try {
			Map<String, String> params = new HashMap<String, String>();
			Checksum sum = Checksum.get(ctx,
					"/resource/afcm/relationtype");
			params.put("checksum", sum.toString());
			JSONObject json = requestJson(ctx,
					"/resource/afcm/relationtype", params, HttpMethod.GET);
			// The new checksum is stored only after a reply that contains it; getString throws
			// JSONException when the key is missing, and the old checksum is then kept.
			sum.updateChecksum(json.getString("checksum"), 0);
			return json;
		} catch (NotModifiedException e) {
			Log.w(TAG,
					"304 Not modified: the caching mechanism was triggered ", e);
		}
		return null;
	}

	public RelationTypeTask(RelationTypeListener listener) {
		// No task callback is given, so results reach the caller only through the listener.
		super(null);
		this.listener = listener;
	}

	@Override
	protected void onResult(JSONObject json) {
		if (json != null && listener != null) {
			listener.onResult(json);
		}
	}
	
	public void setListener(RelationTypeListener listener) {
		this.listener = listener;
	}

	/**
	 * Listener that reports request results.
	 * 
	 */
	public static interface RelationTypeListener {
		public void onResult(JSONObject json);
	}

}
