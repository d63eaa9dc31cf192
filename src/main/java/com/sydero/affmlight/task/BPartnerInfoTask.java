/*
 * Fetches one page of business partner info with an optional text query. Progress is reported only
 * through BPartnerCallback: started on the main thread before the request, the page if one came
 * back, then finished.
 */
package com.sydero.affmlight.task;

import android.content.Context;

import com.sydero.affmlight.util.HttpClient;
import com.sydero.affmlight.util.HttpException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BPartnerInfoTask extends ApiTask<JSONObject> {

	private BPartnerCallback callback;
	private int pageSize;
	private int page;
    private String query;
    /**
     * -1 means no partner filter, and the id parameter is then left out.
     */
    private long bpartnerId = -1;

    public interface BPartnerCallback {
        void onStarted();
        void onPage(JSONObject json, int pageSize, int page);
        void onFinished();
    }

    public BPartnerInfoTask(int pageSize, int page, String query, BPartnerCallback callback) {
        super(null);
 		this.callback = callback;
 		this.pageSize = pageSize;
 		this.page = page;
 		this.query = query;
	}

	@Override
	protected void onStart() {
		// The callback is called without a null check, so it must be non-null.
		this.callback.onStarted();
	}
	
	@Override
	 protected JSONObject doRequest(Object... args) throws HttpException, IOException {
		Context context = null;
		// Unlike requireContext, the last Context in the arguments wins.
		for(Object arg : args) {
			if(arg instanceof Context) {
				context = (Context)arg;
			}
		}
		if(context == null) {
			// Thrown inside doRequest, so ApiTask catches it and the callback sees a null page.
			throw new RuntimeException("Missing context in arguments");
		}
		Map<String, Object> params = new HashMap<>();
		params.put("pageSize", this.pageSize);
		params.put("page", this.page);
		if(this.bpartnerId != -1) {
		    params.put("C_BPartner_ID", this.bpartnerId);
        }
		if(this.query != null) {
			params.put("q", this.query);
		}
		return this.requestJson(context, "/resource/main/bpartnerinfo", params, HttpClient.HttpMethod.GET);
	 }

	 @Override
	 protected void onResult(JSONObject data) {
	 	// A null page from a failure skips onPage, but onFinished still always runs.
	 	if(data != null) {
			this.callback.onPage(data, this.pageSize, this.page);
		}
		this.callback.onFinished();
	 }

}
