/*
 * Fetches the module list and hands the result array to the TaskCallback.
 */
package com.sydero.affmlight.task;

import android.content.Context;

import com.sydero.affmlight.util.HttpClient;
import com.sydero.affmlight.util.HttpException;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModuleListTask extends ApiTask<JSONArray> {

    public ModuleListTask(TaskCallback<JSONArray> callback) {
        super(callback);
    }

    @Override
    protected JSONArray doRequest(Object... args) throws MissingArgumentException, HttpException, IOException, JSONException {
        Context context = this.requireContext(args);
        JSONObject response = this.requestJson(context, "/resource/main/module", null, HttpClient.HttpMethod.GET);
        // A null response or a missing result key throws here; ApiTask then passes null to the
        // callback.
        return response.getJSONArray("result");
    }
}
