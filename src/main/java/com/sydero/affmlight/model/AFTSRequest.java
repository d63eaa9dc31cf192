/*
 * Builds request records from server JSON and reads them back from the local AFTS_Request table.
 * Building from JSON also stores the request's attachments and sort-type rows. The get overloads
 * all clear and refill a list the caller passes in. JSON parsing enters through parse,
 * fromJSONResultArray or fromJsonToOrderedList, and each of them calls the JSONObject constructor;
 * updateValues later merges a fresh server copy into an existing instance. Sort types are held in
 * a list that is filled either from JSON or lazily from the database, and they drive compareTo and
 * the priority filters. Hours booked against the request are summed from AFTS_TimeSheetLine and
 * cached per instance.
 */
package com.sydero.affmlight.model;

import android.database.Cursor;

import com.sydero.affmlight.data.AFTSRequestRecord;
import com.sydero.affmlight.framework.AppDatabase;
import com.sydero.affmlight.framework.Model;
import com.sydero.affmlight.util.Logger;
import com.sydero.affmlight.work.Syncable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request model of AFTS
 */
public class AFTSRequest extends AFTSRequestRecord implements Syncable {
    /**
     * Table id used both when binding new attachments to a request and when looking them up in
     * getAttachmentIds, so both sides must use the same value.
     */
    public static final long AD_Table_ID = 417;
    public static final String TAG = AFTSRequest.class.getSimpleName();
    /**
     * Stays null for instances loaded by id or cursor until getSortTypes loads it; the JSON
     * constructor fills it directly.
     */
    protected List<SortType> sortTypes;
    /**
     * Cached hour total; null means the sum has not been queried yet.
     */
    private Double timeSpent;

    public AFTSRequest() {
    }

    public AFTSRequest(long id) {
        super(id);
        // Primes the time-spent cache as soon as the row is loaded; the cursor constructor does
        // the same.
        getTimeSpent();
    }

    public AFTSRequest(Cursor c) {
        super(c);
        getTimeSpent();
    }

    /**
     * Parse JSON object to model object
     *
     * @param jsonObject the JSON representation of the request
     */
    public AFTSRequest(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        sortTypes = new ArrayList<>();
        // Attachments are optional. When present, each one is inserted only if no local row has
        // the same external id, and new ones are bound to table 417 and this request's id.
        JSONObject attachments = jsonObject.optJSONObject("attachments");
        if (attachments != null) {
            JSONArray jsonArray = attachments.getJSONArray("result");
            for (int i = 0; i < jsonArray.length(); i++) {
                AttachmentExternal attachmentExternal = new AttachmentExternal(jsonArray.getJSONObject(i));
                if (AttachmentExternal.getFromAttachmentExternal_ID(attachmentExternal.getEXTA_AttachmentExternal_ID()) == null) {
                    attachmentExternal.setAD_Table_ID(AD_Table_ID);
                    attachmentExternal.setRecord_ID(getId());
                    // An insert failure aborts construction with a RuntimeException, which the
                    // JSONException handler in parse does not catch.
                    if (!attachmentExternal.insert()) {
                        throw new RuntimeException("Could not create attachment: " + attachmentExternal);
                    }
                }
            }
        }
        // SortTypes is required, and a missing array throws JSONException. Every entry is inserted
        // and also kept in memory, so building from JSON writes to the database.
        JSONArray jsonArray = jsonObject.getJSONArray("SortTypes");
        for (int i = 0; i < jsonArray.length(); i++) {
            SortType model = new SortType(jsonArray.getJSONObject(i));
            if (model.insert()) {
                sortTypes.add(model);
            } else
                throw new RuntimeException("Could not insert RequestSortType: " + model);
        }
        // Icon and Status are optional, but once an object is present, each field read from it is
        // required.
        JSONObject icon = jsonObject.optJSONObject("Icon");
        if (icon != null) {
            setIconCode(icon.getString("Code"));
            setIconColor(icon.getString("Color"));
        }
        JSONObject status = jsonObject.optJSONObject("Status");
        if (status != null) {
            setStatusName(status.getString("Name"));
            setIsClosed(status.getBoolean("IsClosed"));
            setStatusColor(status.getString("Color"));
        }
        // Freshly parsed server data is flagged as not locally changed, so isUpdated() reports
        // false.
        setIsUpdated(false);
    }

    /**
     * Reads the "result" array and keeps only the first of any requests that are equal by equals,
     * in server order.
     */
    public static List<AFTSRequest> fromJSONResultArray(JSONObject jsonObject) throws JSONException {
        List<AFTSRequest> orderedList = new ArrayList<>();
        JSONArray jsonArray = jsonObject.getJSONArray("result");
        for (int i = 0; i < jsonArray.length(); i++) {
            AFTSRequest jsonRequest = new AFTSRequest(jsonArray.getJSONObject(i));
            if (!orderedList.contains(jsonRequest))
                orderedList.add(jsonRequest);
        }
        return orderedList;
    }

    /**
     * Collections.sort orders the list by the natural ordering the class inherits, not by arrival
     * order.
     */
    public static List<AFTSRequest> fromJsonToOrderedList(JSONArray jsonArray) throws JSONException {
        List<AFTSRequest> orderedList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            orderedList.add(new AFTSRequest(jsonObject));
        }
        Collections.sort(orderedList);
        return orderedList;
    }

    public static LinkedList<AFTSRequest> get(LinkedList<AFTSRequest> requests, String id) {
        // A null id becomes an empty string, so the pattern collapses to '%%' and matches every
        // row with a non-null DocumentNo; the id "12" matches both "0123" and "A12".
        String documentNo = id == null ? "" : id;
        String sql = "SELECT " + getColumnsSql(AFTSRequestRecord.COLUMNS) + " FROM AFTS_Request WHERE DocumentNo LIKE '%' || ? || '%' ORDER BY DocumentNo";
        return getAll(AppDatabase.getInstance().query(sql, documentNo), requests);
    }

    public static List<AFTSRequest> get(List<AFTSRequest> requests) {
        // Earliest DateLastAction comes first.
        String sql = "SELECT " + getColumnsSql(AFTSRequestRecord.COLUMNS) + " FROM AFTS_Request ORDER BY DateLastAction";
        return getAll(AppDatabase.getInstance().query(sql), requests);
    }

    /**
     * Returns requests that have a RequestSortType row with the given character, earliest last
     * action first.
     */
    public static List<AFTSRequest> get(List<AFTSRequest> requests, Character priority) {
        String sql = "SELECT " + getColumnsSql(AFTSRequestRecord.COLUMNS) + " FROM AFTS_Request " +
                "INNER JOIN RequestSortType t ON t.R_Request_ID = AFTS_Request.R_Request_ID " +
                "WHERE SortType = ?  " +
                "ORDER BY DateLastAction";
        return getAll(AppDatabase.getInstance().query(sql, priority), requests);
    }

    public static List<AFTSRequest> get(List<AFTSRequest> requests, String id) {
        // Same substring search as the LinkedList overload, but it returns through the List form
        // of getAll.
        String documentNo = id == null ? "" : id;
        String sql = "SELECT " + getColumnsSql(AFTSRequestRecord.COLUMNS) + " FROM AFTS_Request WHERE DocumentNo LIKE '%' || ? || '%' ORDER BY DocumentNo";
        return getAll(AppDatabase.getInstance().query(sql, documentNo), requests);
    }

    /**
     * An empty array returns a new empty list and leaves requests untouched. Otherwise one
     * placeholder per priority is ORed together: {'A','B'} gives WHERE SortType = ? OR SortType =
     * ? with args [A, B].
     */
    public static List<AFTSRequest> get(List<AFTSRequest> requests, char[] priorities) {
        ArrayList<Object> args = new ArrayList<>();
        if (priorities.length == 0) {
            return new ArrayList<>();
        }
        StringBuilder sb = new StringBuilder("SELECT " + getColumnsSql(AFTSRequestRecord.COLUMNS) + " FROM AFTS_Request " +
                "INNER JOIN RequestSortType t ON t.R_Request_ID = AFTS_Request.R_Request_ID WHERE SortType = ?");
        args.add(priorities[0]);
        if (priorities.length > 1) {
            for (int i = 1; i < priorities.length; i++) {
                sb.append(" OR SortType = ?");
                args.add(priorities[i]);
            }
        }
        sb.append(" ORDER BY DateLastAction");
        Cursor cur = AppDatabase.getInstance().query(sb.toString(), args.toArray());
        return getAll(cur, requests);
    }

    /**
     * Clears the caller's list before refilling it, so one list can be reused across queries; the
     * list returned is that same object.
     */
    private static LinkedList<AFTSRequest> getAll(Cursor cur, LinkedList<AFTSRequest> requests) {
        requests.clear();
        if (cur.moveToFirst()) {
            do {
                requests.add(new AFTSRequest(cur));
            } while (cur.moveToNext());
            cur.close();
        }
        return requests;
    }

    private static List<AFTSRequest> getAll(Cursor cur, List<AFTSRequest> requests) {
        requests.clear();
        if (cur.moveToFirst()) {
            do {
                requests.add(new AFTSRequest(cur));
            } while (cur.moveToNext());
            cur.close();
        }
        return requests;
    }

    public static List<AFTSRequest> getOrderedByCreated(List<AFTSRequest> requests) {
        String sql = "SELECT " + getColumnsSql(AFTSRequestRecord.COLUMNS) + " FROM AFTS_Request ORDER BY Created";
        return getAll(AppDatabase.getInstance().query(sql), requests);
    }

    /**
     * Parse JSON string to model object
     *
     * @param json the string representation of the requested JSON
     * @return AFTSRequest or nothing
     */
    public static AFTSRequest parse(String json) {
        AFTSRequest request = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            request = new AFTSRequest(jsonObject);
            // A parsed request without a DocumentNo counts as invalid and yields null. JSON and
            // cast errors also yield null and are only logged.
            if (request.getDocumentNo() == null || request.getDocumentNo().length() <= 0)
                request = null;
        } catch (JSONException | ClassCastException e) {
            request = null;
            Logger.error(TAG, "parse: ", e);
        }

        return request;
    }

    /**
     * Compares other's score to this one's, so sorting puts the highest score for the given sort
     * type first: scores 5 and 9 put the 9 first. A non-request falls back to the inherited
     * comparison.
     */
    public int compareTo(Model other, String sortType) {
        if (!(other instanceof AFTSRequest))
            return super.compareTo(other);
        return ((AFTSRequest) other).getSortType(sortType).getScore().compareTo(getSortType(sortType).getScore());
    }

    /**
     * Collects the ids of attachments stored under table 417 and this request's id, unboxed into a
     * primitive array.
     */
    public long[] getAttachmentIds() {
        List<AttachmentExternal> attachments = AttachmentExternal.get(new ArrayList<AttachmentExternal>(), AD_Table_ID, getId());
        List<Long> list = new ArrayList<>();
        for (AttachmentExternal attachment : attachments) {
            list.add(attachment.getId());
        }
        long[] result = new long[list.size()];
        for (int i = 0; i < list.size(); i++) {
            result[i] = list.get(i);
        }
        return result;
    }

    public String getDisplayTitle() {
        return this.getRequestTypeValue() + " " + this.getBPValue() + " " + this.getDocumentNo();
    }

    /**
     * Truncates to at most 40 characters: a 100-character summary returns characters 0 to 39, and
     * a 12-character one is returned whole. A null summary gives an empty string.
     */
    public String getShortSummary() {
        if (getSummary() == null)
            return "";
        int max = Math.min(this.getSummary().length(), 40);
        return this.getSummary().substring(0, max);
    }

    /**
     * Reads the field directly without loading it, so on instances from the database call
     * getSortTypes first. Returns null when no entry's code matches.
     */
    public SortType getSortType(String sortType) {
        for (SortType entry : sortTypes) {
            if (entry.getSortType().equals(sortType))
                return entry;
        }
        return null;
    }

    public List<SortType> getSortTypes() {
        if (sortTypes == null) {
            sortTypes = SortType.get(new ArrayList<SortType>(), getR_Request_ID());
        }
        return sortTypes;
    }

    /**
     * Sums QtySpent over this request's timesheet lines in the HR unit only; with no such lines
     * SQL returns NULL, which is stored as 0.0. The cached value does not reflect lines added
     * later.
     */
    public double getTimeSpent() {
        if (timeSpent == null) {
            Double time = AppDatabase.getInstance().queryDouble("SELECT " +
                    "SUM(QtySpent) " +
                    "FROM AFTS_TimeSheetLine " +
                    "WHERE R_Request_ID = ? " +
                    "AND UOM = ? ", getId(), "HR");
            if (time == null)
                time = 0.0;
            timeSpent = time;
        }
        return timeSpent;
    }

    /**
     * Requests are always reported as existing, never as new.
     */
    @Override
    public boolean isNew() {
        return false;
    }

    public Boolean isServerConflict() {
        return false;
    }

    @Override
    public boolean isUpdated() {
        return this.isIsUpdated();
    }

    /**
     * Conflict state is not supported for requests, and isServerConflict always reports false.
     */
    @Override
    public void setServerConflict(boolean serverConflict) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void updateValues(JSONObject jsonObject) {
        // Base fields are reinitialised before the sort types are reconciled.
        super.init(jsonObject);
        try {
            // Pass one matches entries by request id and sort-type code, updating matches and
            // inserting the rest; pass two deletes local entries missing from the JSON. For
            // example, local {A, B} against JSON {B, C}: B is updated, C inserted and A deleted,
            // leaving {B, C}.
            JSONArray jsonArray = jsonObject.getJSONArray("SortTypes");
            for (int i = 0; i < jsonArray.length(); i++) {
                boolean found = false;
                for (SortType local : getSortTypes()) {
                    if (local.getR_Request_ID() == jsonArray.getJSONObject(i).getLong("R_Request_ID")) {
                        if (local.getSortType().equals(jsonArray.getJSONObject(i).getString("SortType"))) {
                            local.updateValues(jsonArray.getJSONObject(i));
                            found = true;
                        }
                    }
                }
                if (!found) {
                    SortType sortType = new SortType(jsonArray.optJSONObject(i));
                    sortType.insert();
                    sortTypes.add(sortType);
                }
            }
            // Iterator.remove keeps the list in step with the deletes without a
            // ConcurrentModificationException.
            Iterator<SortType> locals = getSortTypes().iterator();
            while (locals.hasNext()) {
                SortType sortType = locals.next();
                boolean found = false;
                for (int i = 0; i < jsonArray.length(); i++) {
                    if (sortType.getR_Request_ID() == jsonArray.getJSONObject(i).getLong("R_Request_ID")) {
                        if (sortType.getSortType().equals(jsonArray.getJSONObject(i).getString("SortType"))) {
                            found = true;
                        }
                    }
                }
                if (!found) {
                    sortType.delete();
                    locals.remove();
                }
            }
        } catch (JSONException e) {
            // A JSON error is only logged and stops reconciliation part way, and changes already
            // made stay.
            Logger.error(TAG, e.getMessage(), e);
        }
    }
}
