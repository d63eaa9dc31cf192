/*
 * Wraps a request progress record for syncing. Locally created entries are flagged as new,
 * progress codes are checked by ProgressOnRequest before they are stored, and getJSONObject
 * serialises the five fields sent to the server. Null flags in the record are read as false, so
 * the Syncable checks never see null.
 */
package com.sydero.affmlight.model;

import android.database.Cursor;

import com.sydero.affmlight.data.RequestProgress;
import com.sydero.affmlight.work.Syncable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Representation of AFTS Progress model
 */

public class AFTSRequestProgress extends RequestProgress implements Syncable {

    /**
     * Only this constructor marks the entry as new; the id, cursor and JSON constructors do not
     * set the flag here.
     */
    public AFTSRequestProgress() {
        super();
        setIsNew(true);
    }

    public AFTSRequestProgress(long id) {
        super(id);
    }

    public AFTSRequestProgress(Cursor c) {
        super(c);
    }

    public AFTSRequestProgress(JSONObject json) {
        super(json);
    }

    public static List<AFTSRequestProgress> fromJsonArray(JSONArray jsonArray) throws JSONException {
        List<AFTSRequestProgress> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++)
            list.add(new AFTSRequestProgress(jsonArray.getJSONObject(i)));
        return list;
    }

    /**
     * Key names must match the server's field names; DateDoc is sent as getDateDoc returns it.
     */
    public JSONObject getJSONObject() throws JSONException {
        return new JSONObject()
                .put("AFTS_RequestProgress_ID", getId())
                .put("AFTS_TimeSheetLine_ID", getAFTS_TimeSheetLine_ID())
                .put("ProgressOnRequest", getProgressOnRequest())
                .put("R_Request_ID", getR_Request_ID())
                .put("DateDoc", getDateDoc());
    }

    /**
     * A null progress code maps to 0; any other code is converted to a percentage by
     * ProgressOnRequest.
     */
    public int getProgress() {
        return super.getProgressOnRequest() == null ? 0 : ProgressOnRequest.getProgressPercentageValue(super.getProgressOnRequest());
    }

    @Override
    public Boolean isIsNew() {
        return super.isIsNew() == null ? false : super.isIsNew();
    }

    @Override
    public Boolean isIsUpdated() {
        return super.isIsUpdated() == null ? false : super.isIsUpdated();
    }

    @Override
    public boolean isNew() {
        return isIsNew();
    }

    /**
     * Compares id, progress code, document date and request id while ignoring the sync flags;
     * objects of other types never match.
     */
    public boolean isSame(Object o) {
        if (!(o instanceof AFTSRequestProgress))
            return false;
        AFTSRequestProgress model = (AFTSRequestProgress) o;
        return getId().equals(model.getId())
                && getProgressOnRequest().equals(model.getProgressOnRequest())
                && getDateDoc().equals(model.getDateDoc())
                && getR_Request_ID().equals(model.getR_Request_ID());
    }

    public Boolean isServerConflict() {
        return false;
    }

    @Override
    public boolean isUpdated() {
        return isIsUpdated();
    }

    /**
     * Every value goes through ProgressOnRequest.checkProgress before it is stored.
     */
    @Override
    public void setProgressOnRequest(String progressOnRequest) {
        ProgressOnRequest.checkProgress(progressOnRequest);
        super.setProgressOnRequest(progressOnRequest);
    }

    /**
     * Conflict flags are ignored for progress entries.
     */
    @Override
    public void setServerConflict(boolean serverConflict) {

    }
}
