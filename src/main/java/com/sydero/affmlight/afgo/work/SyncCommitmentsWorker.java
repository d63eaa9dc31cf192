/*
 * Syncs commitments through MergeSyncWorker by supplying the commitment resource path, a parser
 * from a JSON array to ordered AFGOCommitment objects, and the locally stored commitments.
 */
package com.sydero.affmlight.afgo.work;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import com.sydero.affmlight.model.AFGOCommitment;
import com.sydero.affmlight.work.MergeSyncWorker;
import com.sydero.affmlight.work.SyncResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SyncCommitmentsWorker extends MergeSyncWorker<AFGOCommitment> {

    public SyncCommitmentsWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        // The resource path is the only setting passed to the base class; no extra request
        // parameters are added.
        super(context, workerParams, "/resource/affm/commitment");
    }

    @Override
    protected void onMerged(SyncResult<AFGOCommitment> result) {
        // empty.
    }

    @Override
    protected List<AFGOCommitment> parseItems(JSONArray array) throws JSONException {
        return AFGOCommitment.fromJSonOrderedList(array);
    }

    @Override
    protected List<AFGOCommitment> getLocalItems() {
        return AFGOCommitment.get(new ArrayList<>());
    }
}
