/*
 * Fits the logged-in user into MergeSyncWorker. This class gives the user path, turns the server's
 * JSON array into User objects, and returns the locally stored users to compare against. The base
 * class calls these hooks, and the merge result is not used here.
 */
package com.sydero.affmlight.work.main;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import com.sydero.affmlight.model.User;
import com.sydero.affmlight.work.MergeSyncWorker;
import com.sydero.affmlight.work.SyncResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Merges the logged-in user, with the partner and contracts that come with it, from the server
 * into the local store.
 */
public class SyncUserInfo extends MergeSyncWorker<User> {

    public SyncUserInfo(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        // Only the path and the model type differ between these merge workers.
        super(context, workerParams, "/resource/main/user");
    }

    /**
     * The user's own data changes raise no notification.
     */
    @Override
    protected void onMerged(SyncResult<User> result) {
        // empty.
    }

    @Override
    protected List<User> parseItems(JSONArray array) throws JSONException {
        // A JSONException from parsing is thrown on to the base class.
        return User.fromJSonOrderedList(array);
    }

    @Override
    protected List<User> getLocalItems() {
        // The local side of the merge, read with an empty list argument.
        return User.get(new ArrayList<>());
    }
}
