/*
 * Fits user contracts into MergeSyncWorker. This class gives the contract path, turns the server's
 * JSON array into AFTSUserContract objects, and returns the locally stored contracts to compare
 * against. The base class calls these hooks, and onMerged does nothing here.
 */
package com.sydero.affmlight.work.cntr;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import com.sydero.affmlight.model.AFTSUserContract;
import com.sydero.affmlight.work.MergeSyncWorker;
import com.sydero.affmlight.work.SyncResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Merges the user's contracts, with their hour and holiday figures, from the server into the local
 * store.
 */
public class SyncUserContractWorker extends MergeSyncWorker<AFTSUserContract> {

    public SyncUserContractWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        // The path is under cntr, not afts like the time sheet workers, even though the model is
        // AFTSUserContract.
        super(context, workerParams, "/resource/cntr/usercontract");
    }

    /**
     * Contract changes are merged silently, with no notification.
     */
    @Override
    protected void onMerged(SyncResult<AFTSUserContract> result) {
        // empty.
    }

    @Override
    protected List<AFTSUserContract> parseItems(JSONArray array) throws JSONException {
        // A JSONException from parsing is thrown on to the base class.
        return AFTSUserContract.fromJSonOrderedList(array);
    }

    @Override
    protected List<AFTSUserContract> getLocalItems() {
        // The local side of the merge, read with an empty list argument.
        return AFTSUserContract.get(new ArrayList<>());
    }
}
