/*
 * Builds a partner either from a user's JSON with its locations, or from storage by id. It then
 * holds three collections that load on first use: locations, requests and request updates.
 * addRequests and addUpdates merge one fetched page into the sorted in-memory list, store each
 * row, and record the fetched and total counts on the partner row. insert stores the partner
 * together with every location.
 */
package com.sydero.affmlight.model;

import android.database.Cursor;

import com.sydero.affmlight.data.BPartnerRecord;
import com.sydero.affmlight.framework.AppDatabase;
import com.sydero.affmlight.framework.Model;
import com.sydero.affmlight.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A business partner row with its locations, and the pages of its requests and request updates
 * fetched so far.
 */
public class BPartner extends BPartnerRecord {
    private static final String TAG = BPartner.class.getSimpleName();
    /**
     * Keyed by C_BPartner_Location_ID. Filled from the JSON, or loaded from storage on first use.
     */
    private Map<Long, BPartnerLocation> locations;
    private List<Request> requests;
    private List<RequestUpdate> updates;

    /**
     * Takes a user's JSON: the partner is its "bpartner" object, with the addresses under
     * "locations". Nothing is stored until insert().
     */
    public BPartner(JSONObject userJson) throws JSONException {
        // getJSONObject throws JSONException when "bpartner" is missing, so no half-built partner
        // is returned.
        super(userJson.getJSONObject("bpartner"));
        locations = new HashMap<>();
        JSONArray array = getJSON().optJSONArray("locations");
        // optJSONArray gives null when "locations" is absent, and the null test in the loop
        // condition then leaves the map empty.
        for (int i = 0; array != null && i < array.length(); i++) {
            BPartnerLocation location = new BPartnerLocation(array.getJSONObject(i));
            locations.put(location.getC_BPartner_Location_ID(), location);
        }
    }

    /**
     * Throws RecordNotFoundException when no partner has this id.
     */
    public BPartner(long C_BPartner_ID) {
        super(C_BPartner_ID);
    }

    /**
     * The cursor may be a C_BPartner row or an AD_User row: either way the partner is loaded by
     * the cursor's C_BPartner_ID.
     */
    public BPartner(Cursor cursor) {
        // Reads the column named by COLUMNS[0], and getColumnIndexOrThrow throws
        // IllegalArgumentException when the cursor lacks it. The row itself is then loaded again
        // through the id constructor.
        this(cursor.getLong(cursor.getColumnIndexOrThrow(COLUMNS[0])));
    }

    public Map<Long, BPartnerLocation> getLocations() {
        // A map already filled from JSON is kept, so storage is read only for partners loaded by
        // id or cursor.
        if (locations == null) {
            locations = new HashMap<>();
            Cursor cursor = AppDatabase.getInstance().query("SELECT " + Model.getColumnsSql(BPartnerLocation.COLUMNS)
                    + " FROM " + BPartnerLocation.TABLE_NAME + " WHERE C_BPartner_ID = ?", getId());
            while (cursor.moveToNext()) {
                BPartnerLocation location = new BPartnerLocation(cursor);
                locations.put(location.getC_BPartner_Location_ID(), location);
            }
            cursor.close();
        }
        return locations;
    }

    /**
     * The same list on every call, newest first; addRequests adds to it.
     */
    public List<Request> getRequests() {
        if (requests == null) {
            requests = Model.getAll(Request.class, "C_BPartner_ID = ?", getId());
            // Collections.sort needs Request to be Comparable, and its compareTo decides the
            // order.
            Collections.sort(requests);
        }
        return requests;
    }

    /**
     * The same list on every call, newest first; addUpdates adds to it.
     */
    public List<RequestUpdate> getUpdates() {
        if (updates == null) {
            updates = Model.getAll(RequestUpdate.class, "C_BPartner_ID = ?", getId());
            Collections.sort(updates);
        }
        return updates;
    }

    /**
     * Stores one page of the server's "result" list. A stored request with the same id is
     * replaced.
     */
    public void addRequests(JSONObject json, int page, int pageSize) {
        try {
            JSONArray result = json.getJSONArray("result");
            List<Request> list = getRequests();
            for (int i = 0; i < result.length(); i++) {
                Request request = new Request(result.getJSONObject(i));
                // Each request is stored first. remove then relies on Request's equals to drop the
                // older copy, and the new one is added in its place.
                request.insert();
                list.remove(request);
                list.add(request);
            }
            // Sorting again after every page keeps the list ordered whatever order the pages
            // arrive in.
            Collections.sort(list);
            setRequestsActualSize(page * pageSize + result.length());
            // Must follow setRequestsActualSize, since a missing "Size" falls back to that count
            // and makes the partner look fully loaded.
            setRequestsSize(json.optInt("Size", getRequestsActualSize()));
            update();
        } catch (JSONException e) {
            // A malformed page is logged and dropped. Rows inserted before the error stay stored
            // and listed, but the counts are not updated.
            Logger.error(TAG, e.getMessage(), e);
        }
    }

    /**
     * Stores one page of the server's "result" list. A stored update with the same id is replaced.
     */
    public void addUpdates(JSONObject json, int page, int pageSize) {
        try {
            JSONArray result = json.getJSONArray("result");
            List<RequestUpdate> list = getUpdates();
            for (int i = 0; i < result.length(); i++) {
                RequestUpdate update = new RequestUpdate(result.getJSONObject(i));
                update.insert();
                list.remove(update);
                list.add(update);
            }
            Collections.sort(list);
            setUpdatesActualSize(page * pageSize + result.length());
            setUpdatesSize(json.optInt("Size", getUpdatesActualSize()));
            update();
        } catch (JSONException e) {
            Logger.error(TAG, e.getMessage(), e);
        }
    }

    /**
     * Stores the partner row and its locations.
     */
    @Override
    public boolean insert() {
        // Thanks to short-circuiting, the locations are stored only after the partner row was.
        // getLocations loads them from storage first when none came from JSON.
        return super.insert() && Model.insertAll(new ArrayList<>(getLocations().values()));
    }
}
