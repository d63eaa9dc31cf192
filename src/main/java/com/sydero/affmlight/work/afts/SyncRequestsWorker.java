/*
 * Fits requests into MergeSyncWorker. This class gives the request path, turns the server's JSON
 * array into AFTSRequest objects, and returns the locally stored requests to compare against. The
 * base class calls these hooks, and the merge result is not used here.
 */
package com.sydero.affmlight.work.afts;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import com.sydero.affmlight.model.AFTSRequest;
import com.sydero.affmlight.work.MergeSyncWorker;
import com.sydero.affmlight.work.SyncResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Merges the requests, with their sort types and attachments, from the server into the local
 * store.
 */
public class SyncRequestsWorker extends MergeSyncWorker<AFTSRequest> {

    public SyncRequestsWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        // Only the path and the model type differ between these merge workers.
        super(context, workerParams, "/resource/afts/v3/request");
    }

    /**
     * Request changes raise no notification; the list reloads when its refresh ends.
     */
    @Override
    protected void onMerged(SyncResult<AFTSRequest> result) {
        // empty.
    }

    @Override
    protected List<AFTSRequest> parseItems(JSONArray array) throws JSONException {
        // A JSONException from parsing is thrown on to the base class.
        return AFTSRequest.fromJsonToOrderedList(array);
    }

    @Override
    protected List<AFTSRequest> getLocalItems() {
        // The local side of the merge, read with an empty list argument.
        return AFTSRequest.get(new ArrayList<>());
    }
}
