/*
 * Represents an application user row together with its business partner and its work-hour
 * contracts, which are kept in memory keyed by document status such as "DR" and "CO". Constructors
 * from JSON persist the partner and every contract and then update the user row. Constructors from
 * an ID or cursor only link the partner and start with an empty contract map, which
 * getUserContracts and getWorkHours fill from the database. updateValues reconciles stored
 * contracts with a server payload by inserting, updating and deleting them, and the Syncable
 * overrides return fixed sync state.
 */
package com.sydero.affmlight.model;

import android.database.Cursor;
import android.util.Log;

import com.sydero.affmlight.data.AdUser;
import com.sydero.affmlight.framework.AppDatabase;
import com.sydero.affmlight.framework.Model;
import com.sydero.affmlight.view.activity.BaseActivity;
import com.sydero.affmlight.work.Syncable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User extends AdUser implements Syncable, IUser {
    /**
     * Table ID that getAD_Table_ID reports for users.
     */
    public static final long AD_TABLE_ID = 114;
    private static final String TAG = User.class.getSimpleName();
    private BPartner bp;
    /**
     * Cache of contracts keyed by DocStatus, so it holds at most one contract per status. A later
     * contract with the same status replaces the earlier one.
     */
    private HashMap<String, AFTSUserContract> contracts;

    /**
     * Persists while it builds: the partner read from the same JSON is inserted, each contract is
     * inserted, and the user row is updated.
     */
    public User(JSONObject jObject) throws JSONException {
        super(jObject);
        bp = new BPartner(jObject);
        bp.insert();
        contracts = new HashMap<>();
        insertUserContract(jObject);
        update();
    }

    public User(long AD_User_ID) {
        super(AD_User_ID);
        bp = new BPartner(getC_BPartner_ID());
        contracts = new HashMap<>();
    }

    /**
     * The partner is built from the same cursor row as the user.
     */
    public User(Cursor cursor) {
        super(cursor);
        bp = new BPartner(cursor);
        contracts = new HashMap<>();
    }

    /**
     * Reuses the given partner but still inserts it before the contracts are saved.
     */
    public User(BPartner bp, JSONObject jObject) throws JSONException {
        super(jObject);
        this.bp = bp;
        bp.insert();
        contracts = new HashMap<>();
        insertUserContract(jObject);
        update();
    }

    public User(BPartner bp, long AD_User_ID) {
        super(AD_User_ID);
        this.bp = bp;
        contracts = new HashMap<>();
    }

    public User(BPartner bp, Cursor cursor) {
        super(cursor);
        this.bp = bp;
        contracts = new HashMap<>();
    }

    /**
     * Keeps the array order, and each element is persisted by the JSON constructor as it is read.
     */
    public static List<User> fromJSonOrderedList(JSONArray userArray) throws JSONException {
        List<User> userList = new ArrayList<>();

        for (int i = 0; i < userArray.length(); i++) {
            userList.add(new User(userArray.getJSONObject(i)));
        }

        return userList;
    }

    /**
     * Because of LIMIT 1 the list holds at most one user. The passed list is cleared, refilled and
     * returned.
     */
    public static List<User> get(ArrayList<User> userArrayList) {
        String sql = "SELECT " + Model.getColumnsSql(AdUser.COLUMNS) + " FROM AD_User " +
                "LIMIT 1 ";
        return getAll(AppDatabase.getInstance().query(sql), userArrayList);
    }

    private static ArrayList<User> getAll(Cursor cursor, ArrayList<User> userArrayList) {
        userArrayList.clear();
        if (cursor.moveToFirst()) {
            do {
                userArrayList.add(new User(cursor));
            } while (cursor.moveToNext());
            cursor.close();
        }

        return userArrayList;
    }

    /**
     * A hit is served from the map. A contract that isn't found is not cached, so every later call
     * for that status queries the database again.
     */
    private AFTSUserContract getWorkHours(String docStatus) {
        if (contracts == null) {
            contracts = new HashMap<>();
            AFTSUserContract contract = AFTSUserContract.get(getAD_User_ID(), docStatus);
            contracts.put(docStatus, contract);
            return contract;
        } else {
            if (contracts.containsKey(docStatus)) return contracts.get(docStatus);
            AFTSUserContract contract = AFTSUserContract.get(getAD_User_ID(), docStatus);
            if (contract == null) return null;
            contracts.put(docStatus, contract);
            return contract;
        }
    }

    /**
     * Each contract is inserted and cached by DocStatus, and the user's AFTS_UserContract_ID is
     * set to each one in turn. It therefore ends as the last contract's ID: for entries DR then CO
     * it holds the CO contract's ID. If the array is absent, the map stays empty.
     */
    private void insertUserContract(JSONObject jsonObject) throws JSONException {
        JSONArray userContract = jsonObject.optJSONArray("contracts");
        if (userContract != null) {
            for (int i = 0; i < userContract.length(); i++) {
                AFTSUserContract aftsUserContract = new AFTSUserContract(userContract.getJSONObject(i));
                contracts.put(aftsUserContract.getDocStatus(), aftsUserContract);
                setAFTS_UserContract_ID(aftsUserContract.getAFTS_UserContract_ID());
                aftsUserContract.insert();
            }
        }

        update();
    }

    @Override
    public Long getAD_Table_ID() {
        return AD_TABLE_ID;
    }

    @Override
    public AttachmentExternal getAttachment() {
        return getProfilePicture();
    }

    public BPartner getBPartner() {
        return bp;
    }

    @Override
    public BPartnerLocation getLocation() {
        if (getC_BPartner_Location_ID() == null) {
            return null;
        }
        // Looks the location up by its ID in the partner's location map.
        return bp.getLocations().get(getC_BPartner_Location_ID());
    }

    @Override
    public String getName() {
        return getContactName();
    }

    @Override
    public String getName2() {
        return getBPartner().getName();
    }

    @Override
    public AttachmentExternal getProfilePicture() {
        // If the stored ID points to no existing attachment, the ID is cleared and saved, so the
        // next call returns null without a lookup.
        if (getProfilePicture_ID() == null) {
            return null;
        }
        AttachmentExternal attachment = AttachmentExternal.get(getProfilePicture_ID());
        if (attachment == null) {
            setProfilePicture_ID(null);
            update();
        }
        return attachment;
    }

    @Override
    public Long getRecord_ID() {
        return getId();
    }

    @Override
    public Long getUpdated() {
        // Returns the newest Updated value among the contracts, or 0 when there are none; values 5
        // and 9 give 9.
        long max = 0;
        for (AFTSUserContract contract : getUserContracts()) {
            if (max < contract.getUpdated()) {
                max = contract.getUpdated();
            }
        }
        return max;
    }

    public List<AFTSUserContract> getUserContracts() {
        // When the cache is empty, this returns every stored contract but caches only the DR and
        // CO ones, and later calls return only the cached ones. With DR, CO and one other status
        // stored, the first call returns three contracts and the next returns two.
        if (contracts.isEmpty()) {
            List<AFTSUserContract> contractList = AFTSUserContract.get(getAD_User_ID());
            for (AFTSUserContract contract : contractList) {
                if ("DR".equals(contract.getDocStatus()) || "CO".equals(contract.getDocStatus())) {
                    contracts.put(contract.getDocStatus(), contract);
                }
            }
            return contractList;
        } else {
            return new ArrayList<>(contracts.values());
        }
    }

    public AFTSUserContract getWorkHoursCompleted() {
        return getWorkHours("CO");
    }

    public AFTSUserContract getWorkHoursDraft() {
        return getWorkHours("DR");
    }

    @Override
    public boolean hasAttachment() {
        return hasProfilePicture();
    }

    public boolean hasCompletedWorkHour() {
        return getWorkHoursCompleted() != null;
    }

    public boolean hasContract() {
        // Checks only the memory map, so a user built from an ID or cursor reports false until a
        // contract lookup fills it.
        return contracts != null && contracts.size() > 0;
    }

    public boolean hasDraftedWorkHour() {
        return getWorkHoursDraft() != null;
    }

    @Override
    public boolean hasProfilePicture() {
        return (getProfilePicture_ID() != null && getProfilePicture_ID() > 0);
    }

    @Override
    public boolean insert() {
        // Contracts are read from the database by user ID. If the user insert fails, short-circuit
        // evaluation skips inserting them.
        List<AFTSUserContract> contracts = AFTSUserContract.get(getAD_User_ID());
        return super.insert() && Model.insertAll(contracts);
    }

    @Override
    public boolean isNetworkAvailable(BaseActivity activity) {
        // Depends on whether the activity's modules include the afcm module.
        return Module.Const.afcm.isAvailable(activity.getModules());
    }

    /**
     * The sync state is fixed: never new, never locally updated, always eligible for update, and
     * conflict unknown (null). setServerConflict ignores its argument.
     */
    @Override
    public boolean isNew() {
        return false;
    }

    public Boolean isServerConflict() {
        return null;
    }

    @Override
    public boolean isUpdateAvailable() {
        return true;
    }

    @Override
    public boolean isUpdated() {
        return false;
    }

    @Override
    public void setAttachment_ID(Long id) {
        setProfilePicture_ID(id);
        update();
    }

    @Override
    public void setServerConflict(boolean serverConflict) {

    }

    @Override
    public void updateValues(JSONObject jObject) {
        // Fields are re-initialised first. If "contracts" or AD_User_ID is missing, the user
        // fields have already changed, and the JSONException is only logged.
        super.init(jObject);
        try {
            List<AFTSUserContract> contracts = AFTSUserContract.get(getAD_User_ID());
            JSONArray contractTS = jObject.getJSONArray("contracts");
            long ID = jObject.getLong("AD_User_ID");

            for (int i = 0; i < contractTS.length(); i++) {
                JSONObject childJSONObject = contractTS.getJSONObject(i);
                setAFTS_UserContract_ID(childJSONObject.getLong("AFTS_UserContract_ID"));
                // Copies the parent's ID into each child, so new and updated contracts stay linked
                // to this user.
                childJSONObject.put("AD_User_ID", ID);
                boolean isNew = true;

                for (AFTSUserContract contract : contracts) {
                    long AFTS_UserContract_ID = contract.getAFTS_UserContract_ID();
                    String DocStatus = contract.getDocStatus();
                    // A contract matches only when both the ID and the DocStatus are equal, so a
                    // contract with the same ID but another status is inserted as new.
                    if (AFTS_UserContract_ID == childJSONObject.getLong("AFTS_UserContract_ID") && DocStatus.equals(childJSONObject.getString("DocStatus"))) {
                        contract.updateValues(childJSONObject);
                        isNew = false;
                    }
                }

                if (isNew) {
                    AFTSUserContract contract = new AFTSUserContract(childJSONObject);
                    contract.insert();
                    this.contracts.put(contract.getDocStatus(), contract);
                }
            }

            // Deletes each stored contract whose (ID, DocStatus) pair is not in the payload. Only
            // contracts loaded before the insert loop can be deleted, so the ones just inserted
            // survive.
            for (AFTSUserContract contract : contracts) {
                boolean doDelete = true;
                for (int i = 0; i < contractTS.length(); i++) {
                    JSONObject childJSONObject = contractTS.getJSONObject(i);
                    long AFTS_UserContract_ID = contract.getAFTS_UserContract_ID();
                    String DocStatus = contract.getDocStatus();
                    if (AFTS_UserContract_ID == childJSONObject.getLong("AFTS_UserContract_ID") && DocStatus.equals(childJSONObject.getString("DocStatus"))) {
                        doDelete = false;
                    }
                }

                if (doDelete) {
                    contract.delete();
                }
            }
        } catch (JSONException exp) {
            Log.e(TAG, "updateValues: ", exp);
        }
    }
}
