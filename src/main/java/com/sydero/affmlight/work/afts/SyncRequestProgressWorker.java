/*
 * Fits the request progress records into MergeSyncWorker. This class supplies the server path,
 * parses the server's JSON array into AFTSRequestProgress objects, and returns every locally
 * stored record to compare against. The base class calls these hooks, and onMerged does nothing
 * here.
 */
package com.sydero.affmlight.work.afts;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import com.sydero.affmlight.framework.Model;
import com.sydero.affmlight.model.AFTSRequestProgress;
import com.sydero.affmlight.work.MergeSyncWorker;
import com.sydero.affmlight.work.SyncResult;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Merges the progress recorded on requests from the server into the local store.
 */
public class SyncRequestProgressWorker extends MergeSyncWorker<AFTSRequestProgress> {

    public SyncRequestProgressWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        // The same progress path that SaveTimeSheetLineWorker posts to and puts to.
        super(context, workerParams, "/resource/afts/v3/request_progress");
    }

    /**
     * Progress changes are merged silently, with no notification.
     */
    @Override
    protected void onMerged(SyncResult<AFTSRequestProgress> result) {
        // empty.
    }

    @Override
    protected List<AFTSRequestProgress> parseItems(JSONArray array) throws JSONException {
        // A JSONException from parsing is thrown on to the base class.
        return AFTSRequestProgress.fromJsonArray(array);
    }

    @Override
    protected List<AFTSRequestProgress> getLocalItems() {
        // All local rows, with no filter, so every stored progress record takes part in the merge.
        return Model.getAll(AFTSRequestProgress.class);
    }
}
