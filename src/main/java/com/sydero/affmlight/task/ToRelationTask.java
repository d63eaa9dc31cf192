/*
 * Sends a GET to /resource/afcm/torelation with the query text and the RelationType's to-node
 * type, and returns the JSON reply to the task callback.
 */
package com.sydero.affmlight.task;

import android.content.Context;

import com.sydero.affmlight.model.RelationType;
import com.sydero.affmlight.util.HttpClient.HttpMethod;
import com.sydero.affmlight.util.HttpException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ToRelationTask extends ApiTask<JSONObject> {
	private final String query;
	private final RelationType relationType;

	public ToRelationTask(String query, RelationType relationType,
			TaskCallback<JSONObject> callback) {
		super(callback);
		this.query = query;
		this.relationType = relationType;
	}

	@Override
	protected JSONObject doRequest(Object... args)
			throws MissingArgumentException, HttpException, IOException {

		Context ctx = requireContext(args);
		// Without a relation type there is no node type to send, so no request is made and the
		// result is null.
		if (relationType == null) {
			return null;
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("q", query);
		params.put("NodeType", relationType.getAFCM_ToNodeType());
		return requestJson(ctx, "/resource/afcm/torelation", params,
				HttpMethod.GET);
	}
}
