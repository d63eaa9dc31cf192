/*
 * Fetches network data as JSON for an optional user and step count, using the base class to
 * resolve the Context and to perform a GET.
 */
package com.sydero.affmlight.task;

import android.content.Context;

import com.sydero.affmlight.util.HttpClient;
import com.sydero.affmlight.util.HttpException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NetworkInfoTask extends ApiTask<JSONObject> {

    private final int steps;
    private final long userId;

    public NetworkInfoTask(long userId, int steps, TaskCallback<JSONObject> taskCallback) {
        super(taskCallback);
        this.userId = userId;
        this.steps = steps;
    }

    @Override
    protected JSONObject doRequest(Object... params) throws MissingArgumentException, HttpException, IOException  {
        Context context = requireContext(params);

        Map<String, String> args = new HashMap<>();
        // A value of zero or below leaves its argument out, so the server receives only the
        // filters that were set; for example, userId 0 with steps 2 sends only Steps=2.
        if (userId > 0) {
            args.put("AD_User_ID", "" + userId);
        }
        if (steps > 0) {
            args.put("Steps", "" + steps);
        }

        return requestJson(context, "/resource/afcm/network", args, HttpClient.HttpMethod.GET);
    }
}
