/*
 * Deletes attachments on the server and, when the server answers, deletes the local copies too.
 * The outcome goes to a DeleteCallback from onResult instead of through the ApiTask callback list.
 */
package com.sydero.affmlight.task;

import android.content.Context;

import com.sydero.affmlight.model.AttachmentExternal;
import com.sydero.affmlight.util.HttpClient;
import com.sydero.affmlight.util.HttpException;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AttachmentDeleteTask extends ApiTask<Boolean> {

    private final List<AttachmentExternal> externals;
    private DeleteCallback callback;

    public interface DeleteCallback {
        void onResult(Boolean result);
    }

    public AttachmentDeleteTask(AttachmentExternal external, DeleteCallback callback) {
        // Wraps the single attachment in a one-element list.
        this(Collections.singletonList(external), callback);
    }

    private AttachmentDeleteTask(List<AttachmentExternal> externals, DeleteCallback callback) {
        // No TaskCallback is registered; onResult is the only delivery path.
        super(null);
        this.externals = externals;
        this.callback = callback;

    }

    @Override
    protected Boolean doRequest(Object... args) throws MissingArgumentException, HttpException, IOException {

        Context context = this.requireContext(args);
        // Nothing to delete gives true without a request.
        if(this.externals == null || this.externals.size() == 0) {
            return true;
        }
        Map<String, String> params = new HashMap<>();
        for(AttachmentExternal external : this.externals) {
            // Every id uses the same key, so the map keeps only the last one; the public
            // constructor supplies exactly one.
            params.put("EXTA_AttachmentExternal_ID[]", "" + external.getEXTA_AttachmentExternal_ID());
        }
        JSONObject response = this.requestJson(context, "/resource/exta/attachment", params, HttpClient.HttpMethod.DELETE);

        // A null response only comes from a missing user; local rows are then kept.
        if(response != null) {
            for(AttachmentExternal external : this.externals) {
                external.delete();
            }
        }

        return true;
    }

    @Override
    protected void onResult(Boolean data) {
        super.onResult(data);
        DeleteCallback cb = this.callback;
        if(cb != null) {
            cb.onResult(data);
        }
    }

    public void clearCallback() {
        // Lets a caller that goes away stop the task from reaching it when the task finishes.
        this.callback = null;
    }


}
