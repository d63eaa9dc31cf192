/*
 * Models one line of a time-and-expense sheet and its sync state. Lines are read from
 * AFGO_TimeExpenseSheetLine all at once, per sheet by DateExpense, by server id or local id, or
 * filtered on IsUpdated; getJSONObject collects a line's fields, AppSyncID and Updated. A line
 * parsed from JSON gets a random Local_ID, and a new AppSyncID is drawn whenever the IsUpdated
 * flag first turns on, or on the first getAppSyncID call if none is set. Qty is also read as
 * hours, split by the private helpers into hours and minutes for getQtyMillis.
 */
package com.sydero.affmlight.model;

import android.database.Cursor;

import com.sydero.affmlight.data.TimeExpenseSheetLineRecord;
import com.sydero.affmlight.framework.AppDatabase;
import com.sydero.affmlight.framework.Model;
import com.sydero.affmlight.util.Logger;
import com.sydero.affmlight.work.Syncable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeExpenseSheetLine extends TimeExpenseSheetLineRecord implements Syncable {

    private static final String TAG = TimeExpenseSheetLine.class.getSimpleName();

    private Uom uom;

    TimeExpenseSheetLine() {
    }

    public TimeExpenseSheetLine(long ID) {
        super(ID);
    }

    public TimeExpenseSheetLine(Cursor cursor) {
        super(cursor);
    }

    public TimeExpenseSheetLine(JSONObject jsonObject, long AFGO_TimeExpenseSheet_ID) throws JSONException {
        super(jsonObject);

        // Each parse draws a new Local_ID, so parsing the same server line twice gives two
        // different local ids.
        setLocal_ID(Model.getRandomLong());
        setServerConflict(false);
        // Passing false never draws an AppSyncID.
        setIsUpdated(false);
        setAFGO_TimeExpenseSheet_ID(AFGO_TimeExpenseSheet_ID);

        // The "uom" object and its C_UOM_ID are required and throw JSONException when missing,
        // while Code and Name failures are only printed.
        JSONObject uomObject = jsonObject.getJSONObject("uom");
        setC_UOM_ID(uomObject.getLong("C_UOM_ID"));
        uom = new Uom(uomObject);

        JSONObject uom = jsonObject.getJSONObject("uom");

        if (uom != null) {
            try {
                setUOM_Code(uom.getString("Code"));
                setUOM_Name(uom.getString("Name"));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    /**
     * True when at least one stored line has IsUpdated = 1.
     */
    public static boolean documentsNotSynchronized() {
        return !documentsSynchronized();
    }

    private static boolean documentsSynchronized() {
        return Model.getAll(TimeExpenseSheetLine.class, "WHERE IsUpdated = ?", 1).size() == 0;
    }

    public static TimeExpenseSheetLine fromId(long id) {
        try {
            // When no row matches, the error is logged and the method returns null.
            return Model.get(TimeExpenseSheetLine.class, "WHERE AFGO_TimeExpenseSheetLine_ID == ?", null,id);
        } catch (Model.RecordNotFoundException recordNotFoundException) {
            Logger.error(TAG, "fromLocalId: ", recordNotFoundException);
        }

        return null;
    }

    public static TimeExpenseSheetLine fromLocalId(long localId) {
        try {
            return Model.get(TimeExpenseSheetLine.class, "WHERE Local_ID == ?", null,localId);
        } catch (Model.RecordNotFoundException recordNotFoundException) {
            Logger.error(TAG, "fromLocalId: ", recordNotFoundException);
        }

        return null;
    }
    
    public static List<TimeExpenseSheetLine> get(List<TimeExpenseSheetLine> timeExpenseSheetLines) {
        String columns   = Model.getColumnsSql(TimeExpenseSheetLineRecord.COLUMNS);
        String query     = "SELECT " + columns + " FROM AFGO_TimeExpenseSheetLine";
        Cursor cursor    = AppDatabase.getInstance().query(query);

        return getAll(cursor, timeExpenseSheetLines);
    }

    /**
     * Clears and refills the caller's list with one sheet's lines, earliest DateExpense first.
     */
    public static List<TimeExpenseSheetLine> get(List<TimeExpenseSheetLine> timeExpenseSheetLines, long AFGO_TimeExpenseSheet_ID) {
        String columns   = Model.getColumnsSql(TimeExpenseSheetLineRecord.COLUMNS);
        String query     = "SELECT " + columns + " FROM AFGO_TimeExpenseSheetLine WHERE AFGO_TimeExpenseSheet_ID = ? ORDER BY DateExpense ASC";
        Cursor cursor    = AppDatabase.getInstance().query(query, AFGO_TimeExpenseSheet_ID);

        return getAll(cursor, timeExpenseSheetLines);
    }

    public static List<TimeExpenseSheetLine> getAll() {
        return get(new ArrayList<TimeExpenseSheetLine>());
    }

    private static List<TimeExpenseSheetLine> getAll(Cursor cursor, List<TimeExpenseSheetLine> timeExpenseSheetLines) {
        timeExpenseSheetLines.clear();


        if (cursor.moveToFirst()) {
            do {
                timeExpenseSheetLines.add(new TimeExpenseSheetLine(cursor));
            } while (cursor.moveToNext());

            cursor.close();
        }

        return timeExpenseSheetLines;
    }

    public static List<TimeExpenseSheetLine> getAll(String where, Object... values) {
        return Model.getAll(TimeExpenseSheetLine.class, where, values);
    }

    private int getQtyHour() {
        // Dividing by 1 and casting truncates toward zero: Qty 2.75 gives 2 hours.
        return (getQty() != null) ? (int)(getQty()/1)               : 0;
    }

    private int getQtyMinute() {
        // The fraction is scaled to minutes and truncated: 2.75 gives 45, and 2.999 gives 59.
        return (getQty() != null) ? (int)((getQty()%1)*60)          : 0;
    }

    public static List<TimeExpenseSheetLine> getToBeUploaded() {
        String columns   = Model.getColumnsSql(TimeExpenseSheetLineRecord.COLUMNS);
        String query     = "SELECT " + columns + " FROM AFGO_TimeExpenseSheetLine WHERE IsUpdated = ?";
        // IsUpdated is bound as the string "1".
        Cursor cursor    = AppDatabase.getInstance().query(query, "1");

        List<TimeExpenseSheetLine> timeExpenseSheetLines = new ArrayList<>();

        return getAll(cursor, timeExpenseSheetLines);
    }

    /**
     * Both flags start false, so no AppSyncID exists until setIsUpdated(true) or getAppSyncID
     * assigns one.
     */
    public static TimeExpenseSheetLine newInstance(long localId, long AFGO_TimeExpenseSheet_ID) {
        TimeExpenseSheetLine newLine = new TimeExpenseSheetLine();

        newLine.setLocal_ID(localId);
        newLine.setAFGO_TimeExpenseSheet_ID(AFGO_TimeExpenseSheet_ID);
        newLine.setServerConflict(false);
        newLine.setIsUpdated(false);

        return newLine;
    }

    @Override
    public Long getAppSyncID() {
        // The random id is only set on this object, not saved here.
        if(super.getAppSyncID() == null) {
            setAppSyncID(Model.getRandomLong());
        }

        return super.getAppSyncID();
    }


    public JSONObject getJSONObject() {
        try {
            // org.json drops a key whose value is null. A non-finite Qty makes put throw, and the
            // method then returns null. Calling getAppSyncID here may also assign a new id.
            return new JSONObject()
                    .put("AFGO_CommitmentLineSuggest_ID",   getAFGO_CommitmentLineSuggest_ID())
                    .put("AFGO_TimeExpenseItem_ID",         getAFGO_TimeExpenseItem_ID())
                    .put("AFGO_TimeExpenseSheet_ID",        getAFGO_TimeExpenseSheet_ID())
                    .put("AFGO_Program_ID",                 getAFGO_Program_ID())
                    .put("Qty",                             getQty())
                    .put("DateExpense",                     getDateExpense())
                    .put("Description",                     getDescription())
                    .put("Explanation",                     getExplanation())
                    .put("AppSyncID",                       getAppSyncID())
                    .put("Updated",                         getUpdated());
        } catch(JSONException jsonException) {
            Logger.error(TAG, "getJSONObject: " + jsonException.getMessage(), jsonException);
            return null;
        }
    }

    /**
     * Gives today's date at the Qty time of day, keeping the current seconds and milliseconds. Qty
     * 2.5 gives today at 02:30 local time. Qty 0 or no Qty gives 0, and Qty of 24 or more rolls
     * into later days.
     */
    public long getQtyMillis() {
        if(getQty() == null || getQty() == 0) {
            return 0;
        }

        Calendar calendar = new GregorianCalendar();

        calendar.set(Calendar.HOUR_OF_DAY, getQtyHour());
        calendar.set(Calendar.MINUTE, getQtyMinute());

        return calendar.getTimeInMillis();
    }

    public Uom getUom() {
        // Builds a new Uom from C_UOM_ID on each call, not the uom field set by the JSON
        // constructor.
        return new Uom(getC_UOM_ID());
    }

    @Override
    public boolean insert() {
        return super.insert();
    }

    @Override
    public boolean isNew() {
        return false;
    }

    public boolean isReadOnly() {
        // Each call builds the parent sheet by id, which also loads all of its lines, and reads
        // its Updatable flag.
        return !new TimeExpenseSheet(getAFGO_TimeExpenseSheet_ID()).isIsUpdatable();
    }

    @Override
    public boolean isUpdated() {
        return isIsUpdated();
    }

    public void setIsUpdated(boolean isUpdated) {
        // A new AppSyncID is drawn only when the flag turns from false to true; setting true again
        // keeps the existing id.
        if(isUpdated && !super.isIsUpdated()) {
            setAppSyncID(Model.getRandomLong());
        }

        super.setIsUpdated(isUpdated);
    }

    @Override
    public void setServerConflict(boolean serverConflict) {
        super.setServerConflict(serverConflict);
    }
}
