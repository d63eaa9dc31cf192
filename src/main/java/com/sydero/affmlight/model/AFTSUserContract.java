/*
 * Wraps user contract records from AFTS_UserContract, built either from server JSON or from cursor
 * rows. All lookups go through one getAll helper that clears and refills a list. For sync,
 * contracts are never reported as new or updated, and setting a conflict does nothing.
 */
package com.sydero.affmlight.model;

import android.database.Cursor;
import android.util.Log;

import com.sydero.affmlight.data.UserContract;
import com.sydero.affmlight.framework.AppDatabase;
import com.sydero.affmlight.work.Syncable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model of UserContract
 */

public class AFTSUserContract extends UserContract implements Syncable {

    private static final String TAG = AFTSUserContract.class.getCanonicalName();

    public AFTSUserContract(long id) {
        super(id);
    }

    public AFTSUserContract(Cursor c) {
        super(c);
    }

    public AFTSUserContract(JSONObject json) {
        super(json);
    }

    /**
     * Replaces any AD_User_ID parsed from the JSON with the given user id.
     */
    @Deprecated
    public AFTSUserContract(JSONObject json, long userId) {
        super(json);
        setAD_User_ID(userId);
    }

    public static List<AFTSUserContract> fromJSonOrderedList(JSONArray jsonArray) throws JSONException {
        List<AFTSUserContract> orderedList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            orderedList.add(new AFTSUserContract(jsonArray.getJSONObject(i)));
        }
        return orderedList;
    }

    /**
     * Returns the first contract matching both user and document status, or null when none match.
     * There is no ORDER BY, so when several rows match, the database decides which one is
     * returned.
     */
    public static AFTSUserContract get(Object adUserId, Object docStatus) {
        String sql = "SELECT " + getColumnsSql(UserContract.COLUMNS) + " FROM AFTS_UserContract WHERE AD_User_ID = ? AND DocStatus = ? LIMIT 1";
        List<AFTSUserContract> list = getAll(AppDatabase.getInstance().query(sql, adUserId, docStatus), new ArrayList<AFTSUserContract>(1));
        return list.isEmpty() ? null : list.get(0);
    }

    public static List<AFTSUserContract> get(long adUserId)  {
        String sql = "SELECT " + getColumnsSql(UserContract.COLUMNS) + " FROM AFTS_UserContract WHERE AD_User_ID = ?";
        return getAll(AppDatabase.getInstance().query(sql, adUserId), new ArrayList<AFTSUserContract>());
    }

    /**
     * Clears the caller's list and refills it with every stored contract.
     */
    public static List<AFTSUserContract> get(ArrayList<AFTSUserContract> userContracts)  {
        String sql = "SELECT " + getColumnsSql(UserContract.COLUMNS) + " FROM AFTS_UserContract";
        return getAll(AppDatabase.getInstance().query(sql), userContracts);
    }

    /**
     * The list returned is the same object that was passed in.
     */
    private static List<AFTSUserContract> getAll(Cursor cur, ArrayList<AFTSUserContract> userContracts) {

        userContracts.clear();
        if (cur.moveToFirst()) {
            do {
                userContracts.add(new AFTSUserContract(cur));
            } while (cur.moveToNext());
            cur.close();
        }
        return userContracts;
    }

    @Override
    public boolean isNew() {
        return false;
    }

    public Boolean isServerConflict() {
        return null;
    }

    @Override
    public Long getUpdated() {
        return super.getUpdated();
    }

    @Override
    public boolean isUpdated() {
        return false;
    }

    /**
     * Logs the contract id at debug level, then delegates the delete.
     */
    @Override
    public boolean delete() {
        Log.d(TAG, "delete: user contract: "+ super.getAFTS_UserContract_ID());
        return super.delete();
    }


	@Override
	public void setServerConflict(boolean serverConflict) {

	}

}
