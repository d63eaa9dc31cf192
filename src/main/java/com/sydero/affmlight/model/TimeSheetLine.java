/*
 * Models one timesheet line read from the AFTS_TimeSheetLine table or from server JSON, and
 * provides queries over those rows. Static methods build lists from cursors, find lines waiting
 * for upload (IsUpdated = 1) and total the hour-based quantity per request. Instance methods turn
 * the decimal QtySpent, and the share of it given by SuggestedDiscount, into whole hours and
 * minutes for display. They also serialize the line to JSON and make null Boolean flags read as
 * false. Setting the updated flag from false to true assigns a new random sync ID.
 */
package com.sydero.affmlight.model;

import android.database.Cursor;

import com.sydero.affmlight.data.TimeSheetLineRecord;
import com.sydero.affmlight.framework.AppDatabase;
import com.sydero.affmlight.framework.Model;
import com.sydero.affmlight.util.AppUtils;
import com.sydero.affmlight.util.Logger;
import com.sydero.affmlight.work.Syncable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeSheetLine extends TimeSheetLineRecord implements Syncable {

    public static final String C_BPartner_ID = "C_BPartner_ID";
    private static final String TAG = TimeSheetLine.class.getSimpleName();

    /**
     * A line made here starts as new, not updated and without conflict, so isNew() reports true.
     */
    public TimeSheetLine() {
        this.setIsUpdated(false);
        this.setIsNew(true);
        this.setServerConflict(false);
    }

    public TimeSheetLine(long inID) {
        super(inID);
    }

    public TimeSheetLine(long aftsTimeSheetID, long aftsTimeSheetLine_Local_ID) {
        // Links the line to a known header and local ID and marks it in sync, without touching the
        // new flag.
        setAFTS_TimeSheet_ID(aftsTimeSheetID);
        setAFTS_TimeSheetLine_Local_ID(aftsTimeSheetLine_Local_ID);
        setServerConflict(false);
        setIsUpdated(false);
    }

    public TimeSheetLine(Cursor inCursor) {
        super(inCursor);
    }

    public TimeSheetLine(JSONObject inJSonObject) {
        super(inJSonObject);
        // Each JSON construction draws a fresh random local ID, so the same server line parsed
        // twice gets different local IDs.
        setAFTS_TimeSheetLine_Local_ID(Model.getRandomLong());
        // -1 marks a missing AFTS_TimeSheet_ID, in which case the header ID is not set here.
        long timesheetId = inJSonObject.optLong("AFTS_TimeSheet_ID", -1);
        if (timesheetId != -1) setAFTS_TimeSheet_ID(timesheetId);
        setServerConflict(false);
        setIsUpdated(false);
    }

    public TimeSheetLine(JSONObject inJSonObject, long timeSheetID)  {
        super(inJSonObject);
        setAFTS_TimeSheet_ID(timeSheetID);
        setAFTS_TimeSheetLine_Local_ID(Model.getRandomLong());
        setServerConflict(false);
        setIsUpdated(false);
    }

    public static boolean documentsNotSynchronized() {
        return !documentsSynchronized();
    }

    public static boolean documentsSynchronized() {
        // True when no stored line has IsUpdated = 1.
        return Model.getAll(TimeSheetLine.class, "IsUpdated = ?", 1).size() == 0;
    }

    public static List<TimeSheetLine> get(List<TimeSheetLine> inList) {
        String mQuery = "SELECT " + Model.getColumnsSql(COLUMNS) +
                " FROM AFTS_TimeSheetLine" +
                " ORDER BY SeqNo DESC";
        Cursor mCursor = AppDatabase.getInstance().query(mQuery);
        return getAll(mCursor, inList);
    }


    public static List<TimeSheetLine> get(List<TimeSheetLine> inList, long inTimeSheetID) {
        // Lines of one header, highest SeqNo first, with the header ID bound as a query argument.
        String mQuery = "SELECT " + Model.getColumnsSql(COLUMNS) +
                " FROM AFTS_TimeSheetLine" +
                " WHERE AFTS_TimeSheet_ID = ?" +
                " ORDER BY SeqNo DESC";
        Cursor mCursor = AppDatabase.getInstance().query(mQuery, inTimeSheetID);
        return getAll(mCursor, inList);
    }

    private static List<TimeSheetLine> getAll(Cursor inCursor, List<TimeSheetLine> inList) {
        // Clears and refills inList with one line per row, closes the cursor and returns the same
        // list.
        inList.clear();
        if (inCursor.moveToFirst()) {
            do {
                inList.add(new TimeSheetLine(inCursor));
            } while (inCursor.moveToNext());
        }
        inCursor.close();
        return inList;
    }

    public static List<TimeSheetLine> getAllByTimeSheetId(long aftsTimeSheetID) {
        return get(new ArrayList<TimeSheetLine>(), aftsTimeSheetID);
    }

    private double getQtyDiscounted() {
        // A null or zero discount gives no discounted quantity. Otherwise the discount is a
        // percentage read through longValue, so any fraction is dropped; for example, 4.0 at 25
        // gives 4.0 / 100 * 25 = 1.0.
        if (getSuggestedDiscount() == null || getSuggestedDiscount().longValue() == 0L) {
            return 0.0d;
        }
        return (getQtySpent() / 100.0d) * getSuggestedDiscount().longValue();
    }

    /*
    * Hours spent for a certain request
    *
    * TODO: moeten wij dit doen aan de hand van request, of linking?
    * */
    public static double getTimeSpent(long aR_Request_ID) {
        List<TimeSheetLine> Lines;
        // Loads every stored line and filters in memory by request ID and UOM HR. For example, HR
        // lines of 1.5 and 2.0 for that request give 3.5.
        Lines = get(new ArrayList<TimeSheetLine>());
        double timeSpent = 0.0d;

        for (TimeSheetLine item : Lines) {
            if (Long.valueOf(aR_Request_ID).equals(item.getR_Request_ID()) && item.getUOM().equals(TimeSheetLine.UOM.HR.name())) {
                timeSpent += item.getQtySpent();
            }

        }
        return timeSpent;
    }

    public static List<TimeSheetLine> getToBeUploaded() {
        String mQuery = "SELECT " + Model.getColumnsSql(COLUMNS) +
                " FROM AFTS_TimeSheetLine" +
                " WHERE IsUpdated = ?";
        // Binds 1 for IsUpdated, the same test that documentsSynchronized uses.
        Cursor mCursor = AppDatabase.getInstance().query(mQuery, 1);
        return getAll(mCursor, new ArrayList<TimeSheetLine>());
    }

    private int qtyMinute() {
        if (getQtySpent() != null) {
            double qty = getQtySpent();
            // Takes the fraction of an hour as whole minutes, truncated, so 1.5 gives 30.
            return (int) ((qty % 1.0) * 60);
        }
        return 0;
    }

    private int qtyToHour() {
        if (getQtySpent() != null) {
            double qty = getQtySpent();
            // Whole hours by truncation toward zero.
            return (int) (qty / 1.0);
        }
        return 0;
    }

    /*
    * Generates a sync id when none is set
    * */
    @Override
    public Long getAppSyncID() {
        if (super.getAppSyncID() == null) {
            setAppSyncID(Model.getRandomLong());
        }
        return super.getAppSyncID();
    }

    public int getHoursDiscounted() {
        Double dHours = getQtyDiscounted();
        // Floors the discounted quantity, so 1.75 gives 1.
        if (dHours == 0.0d) {
            return 0;
        }
        return (int) Math.floor(dHours);
    }

    public int getHoursSpent() {
        // Floors QtySpent, so 2.5 gives 2.
        Double dHours = getQtySpent();
        if (dHours == null) {
            return 0;
        }
        return (int) Math.floor(dHours);
    }

    /**
     * Sends the server and header IDs, an AppSyncID (generated if missing) and the line's values.
     * JSONObject.put with a null value removes the key, so null fields are left out. After a
     * logged failure the method returns null.
     */
    @SuppressWarnings("deprecation")
    public JSONObject getJSONObject()  {
        try {
            return new JSONObject()
                    .put("AFTS_TimeSheetLine_ID", getAFTS_TimeSheetLine_ID())
                    .put("Explanation", getExplanation())
                    .put("AFTS_TimeSheet_ID", getAFTS_TimeSheet_ID())
                    .put("AppSyncID", getAppSyncID())
                    .put("R_Request_ID", getR_Request_ID())
                    .put("Price", getPrice())
                    .put("M_Product_ID", getM_Product_ID())
                    .put("QtySpent", getQtySpent())
                    .put(TimeSheetLine.C_BPartner_ID, getC_BPartner_ID())
                    .put("SuggestedDiscount", getSuggestedDiscount())
                    .put("Description", getDescription())
                    .put("Updated", getUpdated());
        } catch (JSONException e) {
            Logger.error(TimeSheetLine.class.getCanonicalName(), e.getMessage(), e);
        }
        return null;
    }

    public int getMinutesDiscounted() {
        Double dHours = getQtyDiscounted();
        if (dHours == 0.0d) {
            return 0;
        }
        // Minutes come from the floored fractional part, so 1.75 gives 45.
        int hours = (int) Math.floor(dHours);
        double dblminutes = dHours - hours;
        return (int) Math.floor(dblminutes * 60.0d);
    }

    public int getMinutesSpent() {
        Double dHours = getQtySpent();
        if (dHours == null) {
            return 0;
        }
        // Same split as getMinutesDiscounted applied to QtySpent, so 0.5 gives 30.
        int hours = (int) Math.floor(dHours);
        double dblminutes = dHours - hours;
        return (int) Math.floor(dblminutes * 60.0d);
    }

    /*
    * Has to return 0 in case of null
    * */
    @Override
    public Double getQtySpent() {
        Double qtySpent = super.getQtySpent();
        if (qtySpent == null) qtySpent = 0.0d;
        return qtySpent;
    }

    public AFTSRequest getRequest() {
        // A null or zero request ID means no linked request; a stored ID with no matching record
        // is logged and also yields null.
        if (getR_Request_ID() == null || getR_Request_ID() == 0l) {
            return null;
        } else {
            try {
                return new AFTSRequest(getR_Request_ID());
            } catch (Model.RecordNotFoundException ex) {
                Logger.warn(TAG, "getRequest: ", ex);
                return null;
            }
        }
    }

    public String getTimeString() {
        return AppUtils.formatHoursMinutes(qtyToHour(), qtyMinute());
    }

    @Override
    public Boolean isIsNew() {
        // A null stored flag reads as false, so isNew and isUpdated can unbox it.
        if (super.isIsNew() == null) return false;
        return super.isIsNew();
    }

    @Override
    public Boolean isIsUpdated() {
        if (super.isIsUpdated() == null) return false;
        return super.isIsUpdated();
    }

    @Override
    public boolean isNew() {
        return isIsNew();
    }

    @Override
    public boolean isUpdated() {
        return isIsUpdated();
    }

    /**
     * Setting isUpdated to true while it was not set before generates a new sync id.
     *
     * @param aValue
     */
    public void setIsUpdated(boolean aValue) {
        // This primitive overload reads the record's isIsUpdated directly rather than the
        // null-guarded override above.
        if (aValue && !super.isIsUpdated()) {
            setAppSyncID(Model.getRandomLong());
        }
        super.setIsUpdated(aValue);
    }

    @Override
    public void setR_Request_ID(Long R_Request_ID) {
        super.setR_Request_ID(R_Request_ID);

    }

    @Override
    public void setServerConflict(boolean value) {
        super.setServerConflict(value);
    }

    /**
     * Units of measure are compared by name with the UOM column, and HR lines count as time.
     */
    public enum UOM {
        HR, EA
    }
}
