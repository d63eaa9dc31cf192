/*
 * Pulls a list from the server and merges it into local storage, but only once the stored checksum
 * for the endpoint is due. doWork sends the checksum with a GET to the key path. It then sorts
 * both lists by id and walks them together, inserting, updating, deleting or flagging conflicts.
 * Subclasses parse the reply, supply the local items and handle the merge result.
 */
package com.sydero.affmlight.work;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;
import androidx.work.Data;

import com.sydero.affmlight.model.Checksum;
import com.sydero.affmlight.util.HttpException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Framework class that implements the remote synchronization.
 * The subclasses fill out the actual implementation.
 */
public abstract class MergeSyncWorker <T extends Syncable> extends BaseWorker {

    private final static String TAG = MergeSyncWorker.class.getName();

    /**
     * Query parameters shared by this worker's request; subclasses add theirs through putParam,
     * and doWork then sets checksum.
     */
    private final Map<String, String> params = new HashMap<>();
    /**
     * Serves both as the checksum key and as the path appended to the user's URL.
     */
    private final String key;

    public MergeSyncWorker(Context ctx, WorkerParameters params, String key){
        super(ctx, params);
        this.key = key;
    }

    /**
     * Returns null past the end, which mergeLists reads as an id of Long.MAX_VALUE for the
     * exhausted list.
     */
    private <K> K getItem(List<K> list, int index) {

        K object = null;
        if (index < list.size()) {
            object = list.get(index);
        }

        return object;
    }

    /**
     * Returns null while the checksum is still fresh, and the checksum once a sync is due. The max
     * age is never below 30 seconds: updated 1000 with max age 10 stays fresh while now is below
     * 1030.
     */
    private Checksum getValidChecksum(String key) {
        // Get the checksum and its age
        Checksum checksum = Checksum.getChecksum(key);
        long checksumMaxAge;
        if (checksum.getMaxAge() > 30) {
            checksumMaxAge =  checksum.getMaxAge();
        } else {
            checksumMaxAge =  30;
        }


        if ((checksum.getUpdated() + checksumMaxAge) > (System.currentTimeMillis() / 1000)){
            return null;
        }

        return checksum;
    }

    private boolean isAppInForeground() {

        final ActivityManager.RunningAppProcessInfo appProc =
                new ActivityManager.RunningAppProcessInfo();

        ActivityManager.getMyMemoryState(appProc);

        return (
                appProc.importance ==
                        ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        || appProc.importance ==
                        ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE);
    }

    /**
     * Sorts both lists in place, then merges them by id. Example: local ids 1 and 3, remote ids 2
     * and 3. Local 1 is missing remotely, so it is deleted, flagged or kept; remote 2 is inserted;
     * the two 3s are compared by their updated values.
     */
    private SyncResult<T> mergeLists(List<T> localItems,
                                     List<T> remoteItems){

        List<T> added = new ArrayList<>();
        List<T> updated = new ArrayList<>();

        IdComparator comparator = new IdComparator();

        Collections.sort(localItems, comparator);
        Collections.sort(remoteItems, comparator);

        int i = 0;
        int j = 0;

        while (i < localItems.size() || j < remoteItems.size()) {
            T localItem = getItem(localItems, i);
            T remoteItem = getItem(remoteItems, j);

            // An exhausted list reads as Long.MAX_VALUE, so the other list's remaining items fall
            // into the one-sided branches.
            long localId = Long.MAX_VALUE;
            if (localItem != null) {
                localId = localItem.getId();
            }

            long remoteId = Long.MAX_VALUE;
            if (remoteItem != null){
                remoteId = remoteItem.getId();
            }

            // Only the local index moves in this branch, so the same remote item is compared with
            // the next local one.
            if (localId < remoteId) {

                // object removed on server
                if (localItem.isUpdated()) {
                    // A locally edited item is kept and marked as conflicting instead of deleted.
                    localItem.setServerConflict(true);
                    localItem.update();
                } else if (localItem.isNew()) {
                    // keep local items the server does not know yet
                    i++;
                    continue;
                } else {
                    localItem.delete();
                }
                i++;
                continue;
            } else if (remoteId < localId) {
                // new object
                remoteItem.insert();
                added.add(remoteItem);
            } else {
                // object updated on server
                if (!localItem.getUpdated().equals(remoteItem.getUpdated())) {
                    // A server change is applied only if the item has no local edit; otherwise the
                    // local edit is kept and marked as conflicting. Nothing happens when both
                    // updated values match.
                    if (localItem.isUpdated()) {
                        localItem.setServerConflict(true);
                        localItem.update();
                    } else {
                        localItem.updateValues(remoteItem.getJSON());
                        localItem.update();
                        updated.add(localItem);
                    }
                }
                i++;
            }
            j++;
        }

        return SyncResult.of(added, updated);
    }

    abstract protected void onMerged(SyncResult<T> result);

    abstract protected List<T> parseItems(JSONArray jsonArray) throws JSONException;

    abstract protected List<T> getLocalItems();

    protected void putParam(String key, String value){
        this.params.put(key, value);
    }

    @Override
    public ListenableWorker.Result doWork() {
        Log.i(TAG, "doWork: doing work");

        Checksum checksum = getValidChecksum(key);

        if (checksum == null){
            return ListenableWorker.Result.success();
        }

        String newChecksum = checksum.toString();
        long maxAge = checksum.getMaxAge();

        try {
            this.params.put("checksum", newChecksum);

            // Make request
            JSONObject json = fetchJson(key, params);

            if (json != null){
                // Process data
                SyncResult<T> result = mergeLists(
                        getLocalItems(), parseItems(json.getJSONArray("result")));

                // Update checksum
                newChecksum = json.getString("checksum");
                // optLong gives 0 when MaxAge is absent; getValidChecksum later treats any value
                // of 30 or less as 30.
                maxAge = json.optLong("MaxAge");

                // Only handle the merge result while the app is not in the foreground
                if (!isAppInForeground()){
                    onMerged(result);
                }

                // The id arrays become the worker's output whether or not onMerged ran.
                Data.Builder data = new Data.Builder();
                data.putLongArray("updatedIds", result.getUpdatedIds());
                data.putLongArray("addedIds", result.getAddedIds());

                return ListenableWorker.Result.success(data.build());

            }
        } catch (HttpException.NotModifiedException notModified) {
            // A not-modified reply counts as success; finally still stores the original checksum
            // and max age.
            return ListenableWorker.Result.success();
        } catch (Exception e){
            Log.e(TAG, "doWork: ", e);
            // Any other error, including bad JSON, fails the job; values already read from the
            // reply are still saved in finally.
            return ListenableWorker.Result.failure();
        } finally {
            // Runs on every path after the null check, including failures, with whatever checksum
            // and max age were current.
            checksum.updateChecksum(newChecksum, maxAge);
        }

        // Reached only when fetchJson returns null.
        return ListenableWorker.Result.success();
    }
}
