/*
 * Represents a timesheet header together with the TimeSheetLine objects that belong to it, loaded
 * from the local AFTS_TimeSheet tables or built from server JSON. The lines are loaded once into
 * mLines and shared by the aggregate methods. insert, update and delete cascade over those lines.
 * isUpdated, isServerConflict and getUpdated combine the header's flags with its lines' flags.
 * updateValues merges a fresh server copy into an existing instance by matching line IDs,
 * inserting new lines and deleting vanished ones, while hour totals come from a cached SQL sum.
 */
package com.sydero.affmlight.model;

import android.database.Cursor;

import com.sydero.affmlight.R;
import com.sydero.affmlight.data.TimeSheetRecord;
import com.sydero.affmlight.framework.SydeRoApplication;
import com.sydero.affmlight.framework.AppDatabase;
import com.sydero.affmlight.framework.Model;
import com.sydero.affmlight.util.AppUtils;
import com.sydero.affmlight.util.Logger;
import com.sydero.affmlight.work.Syncable;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"WeakerAccess", "UnusedReturnValue"})
public class TimeSheet extends TimeSheetRecord implements Syncable {

    public static final String KEY_ID = "local_id";
    private static final String TAG = TimeSheet.class.getSimpleName();
    /*
    * TimeSheet has a list of TimeSheetLines
    * */
    protected List<TimeSheetLine> mLines;
    // Cached sum of hour-based line quantities for this header; null means not computed yet, see
    // getTimeSpent.
    private Double timeSpent;

    TimeSheet() {
    }

    public TimeSheet(long inID) {
        super(inID);
        // Both steps look rows up by getAFTS_TimeSheet_ID, so they run only after super has read
        // the record.
        mLines = getTimeSheetLines();
        timeSpent = getTimeSpent();
    }

    public TimeSheet(Cursor inCursor) {
        super(inCursor);
        mLines = getTimeSheetLines();
        timeSpent = getTimeSpent();
    }

    /*
  * Creates the timesheet and its lines from JSON
  * */
    public TimeSheet(JSONObject inJSonObject) throws JSONException {
        super(inJSonObject);
        // A sheet built from server data starts in sync, neither updated nor in conflict. Calling
        // super directly bypasses this class's setIsUpdated override.
        super.setIsUpdated(false);
        super.setServerConflict(false);
        mLines = new ArrayList<>();
        JSONArray mLinesArray = inJSonObject.getJSONArray("lines");
        for (int i = 0; i < mLinesArray.length(); i++) {
            // Each line gets the header's server ID, which super read from the same JSON above,
            // and its own new random local ID.
            TimeSheetLine mLine = new TimeSheetLine(mLinesArray.getJSONObject(i), getAFTS_TimeSheet_ID());
            mLines.add(mLine);
        }
        // DocStatus is optional; when it is present, a missing or mistyped field is logged, and
        // any fields set before the failing one keep their new values.
        final JSONObject docStatus = inJSonObject.optJSONObject("DocStatus");
        if (docStatus != null) {
            try {
                this.setUpdatable(docStatus.getBoolean("Updatable"));
                this.setDocStatusName(docStatus.getString("Name"));
                this.setDocStatusColor(docStatus.getString("Color"));
            } catch (Exception ex) {
                Logger.error(TAG, "TimeSheet: ", ex);
            }
        }
    }

    // Converts elements in array order; the first malformed element throws JSONException and no
    // list is returned.
    public static List<TimeSheet> fromJSonOrderedList(JSONArray aJSONList) throws JSONException {
        List<TimeSheet> mList = new ArrayList<TimeSheet>();

        for (int i = 0; i < aJSONList.length(); i++) {
            TimeSheet mTimeSheet = new TimeSheet(aJSONList.getJSONObject(i));
            mList.add(mTimeSheet);
        }
        return mList;

    }

    // Gets data from the database
    public static List<TimeSheet> get(List<TimeSheet> inList) {
        // Newest document date first.
        String mQuery = "SELECT " + Model.getColumnsSql(COLUMNS) + " FROM AFTS_TimeSheet ORDER BY DateDoc DESC";

        Cursor mCursor = AppDatabase.getInstance().query(mQuery);

        return getAll(mCursor, inList);
    }

    // Gets data from the database
    public static List<TimeSheet> get(List<TimeSheet> inList, String inWhereClause, String inOrderByClause) {
        // Null clauses become empty strings. The where clause is appended directly after the table
        // name, so a caller's clause must begin with a space, as in " WHERE ...".
        inWhereClause = inWhereClause == null ? "" : inWhereClause;
        inOrderByClause = inOrderByClause == null ? "" : inOrderByClause;
        String mQuery = "SELECT " + Model.getColumnsSql(COLUMNS) + " FROM AFTS_TimeSheet" + inWhereClause + " " + inOrderByClause + " ";
        Cursor mCursor = AppDatabase.getInstance().query(mQuery);

        return getAll(mCursor, inList);
    }

    // Gets all records from the local database.
    public static List<TimeSheet> getAll() {
        return get(new ArrayList<TimeSheet>());
    }

    // Clears inList and refills it with one TimeSheet per row, each loading its own lines and hour
    // total. The cursor is closed here, and the same list object is returned.
    private static List<TimeSheet> getAll(Cursor inCursor, List<TimeSheet> inList) {
        inList.clear();
        if (inCursor.moveToFirst()) {
            do {
                inList.add(new TimeSheet(inCursor));
            } while (inCursor.moveToNext());
        }
        inCursor.close();
        return inList;
    }

    // Sums QtySpent over lines whose UOM is not HR, and the int compound assignment truncates
    // after each addition. For example, EA lines of 2.5 and 1.5 give 2 and then 3.
    private int getQuantitySpent() {
        int Sum = 0;
        if (mLines != null) {
            for (TimeSheetLine timeSheetLine : mLines) {
                if (!(timeSheetLine.getUOM().equals("HR"))) {
                    Sum += timeSheetLine.getQtySpent();
                }
            }
        }
        return Sum;
    }

    private double getTimeSpent() {
        // Queried once per instance from the stored HR lines rather than from mLines; later calls
        // return the cached value.
        if (timeSpent == null) {
            Double res = AppDatabase.getInstance().queryDouble("SELECT SUM(QtySpent) " +
                    "FROM AFTS_TimeSheetLine " +
                    " WHERE AFTS_TimeSheet_ID = ? " +
                    " AND UOM = ?", getAFTS_TimeSheet_ID(), TimeSheetLine.UOM.HR.name());
            // SUM over no matching rows yields SQL NULL, which is mapped here to zero hours.
            if (res == null) {
                timeSpent = 0.0d;
            } else timeSpent = res;
        }
        return timeSpent;
    }

    // Deletes lines first and stops at the first line that fails, returning false with the header
    // and any remaining lines still stored; the header row goes only after every line is deleted.
    @Override
    public boolean delete() {
        // for all lines
        for (TimeSheetLine timeSheetLine : mLines) {
            // delete line
            if (!timeSheetLine.delete()) return false;
        }
        // delete the main TimeSheet
        return super.delete();
    }

    @Override
    public Long getAppSyncID() {
        // Assigns a random sync ID on first access when none is stored, so callers never receive
        // null.
        if (super.getAppSyncID() == null) {
            setAppSyncID(Model.getRandomLong());
        }
        return super.getAppSyncID();
    }

    public String getQuantityString() {
        // Appends the qty_used string resource to the non-hour quantity sum.
        return String.valueOf(getQuantitySpent()) + SydeRoApplication.getContext().getResources().getString(R.string.qty_used);
    }

    public String getSummary() {
        // DateDoc is read as epoch milliseconds by Timestamp and shown as a long date in the
        // default locale, followed by the document number.
        return DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault()).format(new Timestamp(getDateDoc())) + " - " + getDocumentNo();

    }

    /*
    * Give all timeSheetlines of this timesheet
    * */
    public List<TimeSheetLine> getTimeSheetLines() {
        // Loads this header's lines, highest SeqNo first, only while mLines is null; later calls
        // return the same list instance.
        if (mLines == null) mLines = TimeSheetLine.get(new ArrayList<TimeSheetLine>(), getAFTS_TimeSheet_ID());
        return mLines;
    }

    public String getTimeString() {
        double hours = getTimeSpent();
        // Splits decimal hours into whole hours and truncated minutes. For example, 2.75 gives 2
        // and 45, and 1.999 gives 1 and 59.
        return AppUtils.formatHoursMinutes((int) (hours / 1.0), (int) ((hours % 1.0) * 60));
    }

    /*
    * Returns the latest Updated value of the timesheet itself and its containing Timesheetlines
    * */
    @Override
    public Long getUpdated() {
        // Starts from the header's value and keeps the larger of each non-null line value. For
        // example, a header at 100 with lines at 150 and 120 returns 150.
        Long UpdatedValue = super.getUpdated();
        for (TimeSheetLine item : mLines) {
            if (item.getUpdated() != null && UpdatedValue.compareTo(item.getUpdated()) < 0) {
                UpdatedValue = item.getUpdated();
            }

        }
        return UpdatedValue;
    }

    /*
    * Checks of this instance has timesheetlines
    * */
    public boolean hasAFTSTimeSheetLines() {
        return !mLines.isEmpty();
    }

    /*
    * also inserts the containing TimeSheetlines*/
    @Override
    public boolean insert() {
        // The && short-circuits, so lines are inserted only after the header insert succeeds.
        return super.insert() && Model.insertAll(this.mLines);
    }

    @Override
    public boolean isNew() {
        // Every TimeSheet reports not new, whatever its stored flags say.
        return false;
    }

    @Override
    public Boolean isServerConflict() {
        // A single conflicting line makes the whole sheet report true; otherwise the header's own
        // flag decides.
        for (TimeSheetLine item : mLines) {
            if (item.isServerConflict()) return item.isServerConflict();
        }
        return super.isServerConflict();
    }

    /*
    * checks for this TimeSheetupdate, but also for any of it's Timesheetlines 
    * */
    @Override
    public boolean isUpdated() {
        for (TimeSheetLine item : mLines) {
            if (item.isUpdated()) return true;
        }
        return super.isIsUpdated();
    }

    /**
     * Setting isUpdated to true while it was not set before generates a new sync id.
     *
     * @param value boolean value to set.
     */
    @Override
    public void setIsUpdated(Boolean value) {
        // The check reads the record's stored flag, so a new sync ID is made only on the change
        // from false to true.
        if (value && !super.isIsUpdated()) {
            setAppSyncID(Model.getRandomLong());
        }
        super.setIsUpdated(value);
    }

    @Override
    public void setServerConflict(boolean value) {
        super.setServerConflict(value);
    }


    @Override
    public boolean update() {
        // Header first; the loop stops at the first failing line, leaving later lines not updated.
        if (!super.update()) return false;
        for (TimeSheetLine item : mLines) {
            if (!item.update()) return false;
        }
        return true;
    }

    @Override
    public void updateValues(JSONObject inJSonObject) {
        // Refreshes the header fields from the JSON before the lines are merged.
        super.init(inJSonObject);

        try {
            JSONArray mLinesArray = inJSonObject.getJSONArray("lines");

            for (int i = 0; i < mLinesArray.length(); i++) {
                boolean found = false;
                Iterator<TimeSheetLine> iter = mLines.iterator();
                while (iter.hasNext()) {
                    TimeSheetLine timeSheetLine = iter.next();
                    // Lines are matched on their server ID. A JSON line without
                    // AFTS_TimeSheetLine_ID makes getLong throw, which ends the merge in the outer
                    // catch.
                    if (timeSheetLine.getAFTS_TimeSheetLine_ID().equals(mLinesArray.getJSONObject(i).getLong("AFTS_TimeSheetLine_ID"))) {
                        timeSheetLine.updateValues(mLinesArray.optJSONObject(i));
                        found = true;
                    }
                }
                if (!found) {
                    // Each unmatched server line is stored at once with this header's ID and a new
                    // local ID. It is then added to mLines, so the deletion pass below keeps it.
                    TimeSheetLine mLine = new TimeSheetLine(mLinesArray.optJSONObject(i), getAFTS_TimeSheet_ID());
                    mLine.insert();
                    mLines.add(mLine);
                }
            }
            /*****
             * now check all lines and delete the ones that are not in mLinesArray
             */
            Iterator<TimeSheetLine> lines = mLines.iterator();
            while (lines.hasNext()) {
                TimeSheetLine item = lines.next();
                boolean del = true;
                for (int i = 0; i < mLinesArray.length(); i++) {
                    if (item.getAFTS_TimeSheetLine_ID().equals(mLinesArray.getJSONObject(i).getLong("AFTS_TimeSheetLine_ID"))) {
                        del = false;
                    }
                }
                // Deleted lines are removed from the database and, through the iterator, from
                // mLines, so update() and the totals no longer see them.
                if (del) {
                    item.delete();
                    lines.remove();
                }
            }
            // Header and line field changes are written back through update() only in this branch,
            // when DocStatus is present; inserts and deletions above are already stored.
            final JSONObject docStatus = inJSonObject.optJSONObject("DocStatus");
            if (docStatus != null) {
                try {
                    this.setUpdatable(docStatus.getBoolean("Updatable"));
                    this.setDocStatusName(docStatus.getString("Name"));
                    this.setDocStatusColor(docStatus.getString("Color"));
                    this.update();
                } catch (Exception ex) {
                    Logger.error(TAG, "TimeSheet: ", ex);
                }
            }
        } catch (JSONException e) {
            // Malformed line data skips the remaining merge steps, while changes already made stay
            // in place.
            Logger.error(TimeSheet.class.getCanonicalName(), e.getMessage(), e);
        }
    }


}
