/*
 * Fits time sheets into MergeSyncWorker. This class gives the time sheet path, turns the server's
 * JSON array into TimeSheet objects, and returns the locally stored sheets to compare against. The
 * base class calls these hooks, and the merge result is not used here.
 */
package com.sydero.affmlight.work.afts;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import com.sydero.affmlight.model.TimeSheet;
import com.sydero.affmlight.work.MergeSyncWorker;
import com.sydero.affmlight.work.SyncResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Merges the user's time sheets, each with its lines, from the server into the local store.
 */
public class SyncTimeSheetsWorker extends MergeSyncWorker<TimeSheet> {

    public SyncTimeSheetsWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        // Only the path and the model type differ between these merge workers.
        super(context, workerParams, "/resource/afts/v3/timesheet");
    }

    /**
     * Time sheet changes raise no notification; the list reloads when its refresh ends.
     */
    @Override
    protected void onMerged(SyncResult<TimeSheet> result) {
        // empty.
    }

    @Override
    protected List<TimeSheet> parseItems(JSONArray array) throws JSONException {
        // A JSONException from parsing is thrown on to the base class.
        return TimeSheet.fromJSonOrderedList(array);
    }

    @Override
    protected List<TimeSheet> getLocalItems() {
        // The local side of the merge, read with an empty list argument.
        return TimeSheet.get(new ArrayList<>());
    }
}
