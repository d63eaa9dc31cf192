/*
 * Fetches one page of request updates for a BPartner. doRequest sends page, page size and the
 * partner id as GET parameters. onResult merges a non-null reply into the partner through
 * addUpdates and then calls the listener with the updatesError object and the JSON. Cancellation
 * logging is switched off.
 */
package com.sydero.affmlight.task;

import android.content.Context;

import com.sydero.affmlight.model.BPartner;
import com.sydero.affmlight.util.HttpClient.HttpMethod;
import com.sydero.affmlight.util.HttpException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RequestUpdatesTask extends ApiTask<JSONObject> {

	private final TaskError updatesError = new TaskError();
	private final int pageSize;
	private final int page;
	private final BPartner partner;
	
	private UpdatesListener listener;
	
	public RequestUpdatesTask(BPartner partner, int pageSize, int page,
			UpdatesListener listener) {
		super(null);
		this.partner = partner;
		this.pageSize = pageSize;
		this.page = page;
		this.listener = listener;
	}
	
	 @Override
	 protected void logCancelled() {}
	

	@Override
	protected JSONObject doRequest(Object... args)
			throws MissingArgumentException, HttpException, IOException {
		Context ctx = requireContext(args);
		Map<String, String> params = new HashMap<String, String>();
		// Numbers go as decimal strings; for example page 2 with pageSize 20 sends "2" and "20".
		params.put("pageSize", pageSize + "");
		params.put("page", page + "");
		params.put("C_BPartner_ID", partner.getId() + "");
		return requestJson(ctx, "/resource/main/request/update", params,
				HttpMethod.GET);
	}

	@Override
	protected void onResult(JSONObject json) {
		// Both steps need a listener: without one, the reply is not merged into the partner
		// either.
		if (json != null && listener != null) {
			partner.addUpdates(json, page, pageSize);
			listener.onUpdates(updatesError, json);
		}
	}

	public static interface UpdatesListener<T> {
		public void onUpdates(TaskError e, T json);
	}
}
