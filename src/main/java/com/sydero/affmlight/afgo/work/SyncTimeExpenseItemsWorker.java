/*
 * Syncs time-expense items through MergeSyncWorker by supplying their resource path, a parser from
 * a JSON array to ordered AFGOTimeExpenseItem objects, and the locally stored items; a merge
 * triggers nothing further.
 */
package com.sydero.affmlight.afgo.work;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import com.sydero.affmlight.model.AFGOTimeExpenseItem;
import com.sydero.affmlight.work.MergeSyncWorker;
import com.sydero.affmlight.work.SyncResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SyncTimeExpenseItemsWorker extends MergeSyncWorker<AFGOTimeExpenseItem> {

    public SyncTimeExpenseItemsWorker(@NonNull Context appContext,
                                      @NonNull WorkerParameters workerParams) {
        // Only the resource path is set; no since or page size parameters are sent, unlike the
        // sheet sync.
        super(appContext, workerParams, "/resource/affm_te/timeexpenseitem");
    }

    @Override
    protected void onMerged(SyncResult<AFGOTimeExpenseItem> result) {
        // no action needed.
    }

    @Override
    protected List<AFGOTimeExpenseItem> parseItems(JSONArray array) throws JSONException {
        return AFGOTimeExpenseItem.fromJSonOrderedList(array);
    }

    @Override
    protected List<AFGOTimeExpenseItem> getLocalItems() {
        return AFGOTimeExpenseItem.get(new ArrayList<>());
    }
}
