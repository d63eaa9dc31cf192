/*
 * Models a time-and-expense sheet together with its lines and keeps the two in step for storage
 * and sync. Sheets load from AFGO_TimeExpenseSheet newest DateFrom first, and a sheet loaded by id
 * or cursor fetches its lines ordered by DateExpense, while one parsed from JSON builds them from
 * the "lines" array. insert, update and delete cascade over the lines, and isUpdated, getUpdated
 * and setServerConflict fold the lines' sync state into the sheet's. updateValues merges a newer
 * JSON copy: it matches lines on AFGO_TimeExpenseSheetLine_ID, updates, inserts or deletes them,
 * and refreshes the DocStatus fields.
 */
package com.sydero.affmlight.model;

import android.database.Cursor;

import com.sydero.affmlight.data.TimeExpenseSheetRecord;
import com.sydero.affmlight.framework.AppDatabase;
import com.sydero.affmlight.framework.Model;
import com.sydero.affmlight.util.Logger;
import com.sydero.affmlight.work.Syncable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeExpenseSheet extends TimeExpenseSheetRecord implements Syncable {

    private List<TimeExpenseSheetLine> lines;

    TimeExpenseSheet() {
    }

    public TimeExpenseSheet(long id) {
        super(id);
        setTimeExpenseLines(id);
    }

    private TimeExpenseSheet(JSONObject jsonObject) {
        super(jsonObject);

        // Calls super directly because the override walks lines, which is still null at this
        // point. A sheet built from JSON starts neither conflicting nor locally changed.
        super.setServerConflict(false);
        super.setIsUpdated(false);

        lines = new ArrayList<>();

        // If the "lines" array is missing or malformed, the error is printed and the sheet keeps
        // whatever lines were parsed so far.
        try {
            JSONObject line;
            JSONArray jsonArray = jsonObject.getJSONArray("lines");

            for(int i=0, n=jsonArray.length(); i<n; i++) {
                line = jsonArray.getJSONObject(i);
                lines.add(new TimeExpenseSheetLine(line, getAFGO_TimeExpenseSheet_ID()));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject docStatus = jsonObject.optJSONObject("DocStatus");

        // DocStatus is optional. If Updatable fails to parse, Name and Color are not set either.
        if(docStatus != null) {
            try {
                setIsUpdatable(docStatus.getBoolean("Updatable"));
                setStatusName(docStatus.getString("Name"));
                setStatusColor(docStatus.getString("Color"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public TimeExpenseSheet(Cursor cursor) {
        super(cursor);
        setTimeExpenseLines(getAFGO_TimeExpenseSheet_ID());
    }

    /**
     * The sheets come back in the same order as the array.
     */
    public static List<TimeExpenseSheet> fromJSonOrderedList(JSONArray jsonArray) throws JSONException {
        List<TimeExpenseSheet> timeExpenseSheets = new ArrayList<>();

        for (int i = 0, size = jsonArray.length(); i < size; i++) {
            timeExpenseSheets.add(new TimeExpenseSheet(jsonArray.getJSONObject(i)));
        }

        return timeExpenseSheets;
    }
    
    public static TimeExpenseSheet get(long AFGO_TimeExpenseSheet_ID) {
        return Model.get(TimeExpenseSheet.class, "WHERE AFGO_TimeExpenseSheet_ID = ?", null,
                AFGO_TimeExpenseSheet_ID);
    }

    public static List<TimeExpenseSheet> get(List<TimeExpenseSheet> timeExpenseSheets) {
        String columns   = Model.getColumnsSql(TimeExpenseSheetRecord.COLUMNS);
        String query     = "SELECT " + columns + " FROM AFGO_TimeExpenseSheet ORDER BY DateFrom DESC";
        Cursor cursor    = AppDatabase.getInstance().query(query);

        return getAll(cursor, timeExpenseSheets);
    }

    public static List<TimeExpenseSheet> getAll() {
        return get(new ArrayList<TimeExpenseSheet>());
    }

    /**
     * The caller's list is cleared, so an empty table gives an empty list.
     */
    private static List<TimeExpenseSheet> getAll(Cursor cursor, List<TimeExpenseSheet> timeExpenseSheets) {
        timeExpenseSheets.clear();

        if (cursor.moveToFirst()) {
            do {
                timeExpenseSheets.add(new TimeExpenseSheet(cursor));
            } while (cursor.moveToNext());

            cursor.close();
        }

        return timeExpenseSheets;
    }


    private void setTimeExpenseLines(Long AFGO_TimeExpenseSheet_ID) {
        lines = TimeExpenseSheetLine.get(new ArrayList<TimeExpenseSheetLine>(), AFGO_TimeExpenseSheet_ID);
    }

    @Override
    public boolean delete() {

        // Stops at the first line that fails to delete, which leaves the lines already deleted
        // gone and the sheet row in place.
        for(TimeExpenseSheetLine line : lines) {
            if(!line.delete()) {
                return false;
            }
        }

        return super.delete();
    }

    public int getLineCount() {
        return lines.size();
    }

    public List<TimeExpenseSheetLine> getLines() {
        return lines;
    }

    /**
     * Counts the lines that have a UOM code and come before the first "HR" line, skipping null
     * lines and lines with no code. With codes EA, none, KM, HR, EA the result is 2.
     */
    public int getProductCount() {
        int count = 0;

        for(int i=0; i<lines.size(); i++) {
            if((lines.get(i) != null)&&(lines.get(i).getUOM_Code() != null)) {

                // find the position where Timesheet lines end and Products lines begin
                if(lines.get(i).getUOM_Code().equals("HR")) {
                    return count;
                } else {
                    count++;
                }
            }
        }

        return count;
    }

    /**
     * Adds up Qty over all lines whatever their unit, so hours and product quantities are summed
     * together. A line without Qty adds nothing.
     */
    public double getTimeSpent() {
        double timeSpent = 0;

        for (TimeExpenseSheetLine line : lines) {
            timeSpent += (line.getQty() != null ? line.getQty() : 0);
        }

        return timeSpent;
    }

    @Override
    public Long getUpdated() {

        Long lastUpdated = super.getUpdated();

        for(TimeExpenseSheetLine line : lines) {
            if(line.getUpdated() != null && (lastUpdated.compareTo(line.getUpdated()) < 0)) {
                lastUpdated = line.getUpdated();
            }
        }
        return lastUpdated;
    }

    @Override
    public boolean insert() {
        // Lines are inserted only after the sheet row succeeds.
        return super.insert() && Model.insertAll(lines);
    }

    @Override
    public boolean isNew() {
        return false;
    }

    @Override
    public boolean isUpdated() {
        // Any line with local changes marks the whole sheet as updated; otherwise the sheet's own
        // flag decides.
        for(TimeExpenseSheetLine line : lines) {
            if(line.isUpdated()) {
                return true;
            }
        }

        return super.isIsUpdated();
    }

    @Override
    public void setServerConflict(boolean serverConflict) {
        super.setServerConflict(serverConflict);

        // Every line with local changes is flagged as conflicting and saved whatever the argument,
        // so passing false clears only the sheet's own flag.
        for(TimeExpenseSheetLine line : lines) {
            if(line.isUpdated()) {
                line.setServerConflict(true);
                line.update();
            }
        }
    }

    @Override
    public boolean update() {
        // The sheet row is saved first, then each line, stopping at the first failure.
        if(!super.update()) return false;

        for(TimeExpenseSheetLine line : lines) {
            if(!line.update()) {
                return false;
            }
        }

        return true;
    }

    @Override
    public void updateValues(JSONObject jsonObject) {
        super.init(jsonObject);

        try {
            JSONArray jsonArray = jsonObject.getJSONArray("lines");

            // Update if exist in jsonArray
            for (int i = 0; i < jsonArray.length(); i++) {
                boolean found = false;

                for (TimeExpenseSheetLine line : lines) {

                    // An incoming line with no AFGO_TimeExpenseSheetLine_ID throws JSONException.
                    // The outer catch then logs it and skips the remaining steps, including
                    // DocStatus.
                    if (line.getAFGO_TimeExpenseSheetLine_ID().equals(jsonArray.getJSONObject(i).getLong("AFGO_TimeExpenseSheetLine_ID"))) {
                        found = true;
                        line.updateValues(jsonArray.optJSONObject(i));
                    }
                }

                // add lines that aren't available locally
                if (!found) {

                    // A line appended here is visible to the inner loop for later entries, so a
                    // repeated id in the JSON updates that line rather than inserting it a second
                    // time.
                    TimeExpenseSheetLine line = new TimeExpenseSheetLine(jsonArray.optJSONObject(i), getAFGO_TimeExpenseSheet_ID());

                    line.insert();
                    lines.add(line);
                }
            }

            // delete if unavailable from jsonArray
            for (Iterator<TimeExpenseSheetLine> it = lines.iterator(); it.hasNext(); ) {
                TimeExpenseSheetLine line = it.next();
                boolean delete = true;

                for(int i = 0; i < jsonArray.length(); i++) {
                    if(line.getAFGO_TimeExpenseSheetLine_ID().equals(jsonArray.getJSONObject(i).getLong("AFGO_TimeExpenseSheetLine_ID"))) {
                        delete = false;
                    }
                }

                if(delete) {
                    // The line leaves the list whatever delete returns.
                    line.delete();
                    it.remove();
                }
            }

            // update DocStatus
            JSONObject docStatus = jsonObject.optJSONObject("DocStatus");

            if(docStatus != null) {
                try {
                    setIsUpdatable(docStatus.getBoolean("Updatable"));
                    setStatusName(docStatus.getString("Name"));
                    setStatusColor(docStatus.getString("Color"));
                    // Only when DocStatus is present does this method call update, which saves the
                    // sheet and then every line.
                    update();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } catch (JSONException e) {
            Logger.error(TimeSheet.class.getCanonicalName(), e.getMessage(), e);
        }
    }
}
