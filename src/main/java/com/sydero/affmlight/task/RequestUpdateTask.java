/*
 * Posts a request update for one business partner with the result text, the request type and a
 * caller-supplied sync ID. It reports TRUE to the base-class callback once the call returns
 * without throwing.
 */
package com.sydero.affmlight.task;

import android.content.Context;
import android.util.Log;

import com.sydero.affmlight.model.BPartner;
import com.sydero.affmlight.model.RequestType;
import com.sydero.affmlight.util.HttpClient;
import com.sydero.affmlight.util.HttpException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class RequestUpdateTask extends ApiTask<Boolean> {

    private static final String TAG = RequestUpdateTask.class.getSimpleName();
    private final long appSyncId;
    private final String result;
    private final BPartner bPartner;
    private final RequestType requestType;

    public RequestUpdateTask(BPartner bPartner, RequestType type, String result, long appSyncId, TaskCallback<Boolean> taskCallback) {
        super(taskCallback);
        this.bPartner = bPartner;
        this.requestType = type;
        this.result = result;
        this.appSyncId = appSyncId;
    }

    /**
     * Overridden with an empty body, so the base class's start behaviour does not run for this
     * task.
     */
    @Override
    protected void onStart() {

    }

    @Override
    protected Boolean doRequest(Object... params) throws MissingArgumentException, HttpException, IOException {
        Context context = requireContext(params);

        Log.d(TAG, "do_InBackground: result=" + result);
        Map<String,String> args = new HashMap<>();
        args.put("C_BPartner_ID", "" + bPartner.getId());
        args.put("Result", result);
        args.put("Type", requestType.getValue());
        args.put("AppSyncID", "" + appSyncId);
        // The response JSON is discarded; a failed request surfaces only as a thrown HttpException
        // or IOException.
        requestJson(context, "/resource/main/request/update", args, HttpClient.HttpMethod.POST);
        return Boolean.TRUE;
    }
}
