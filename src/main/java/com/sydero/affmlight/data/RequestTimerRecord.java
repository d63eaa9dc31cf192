/*
 * Gives typed access to an AFTS_RequestTimer row keyed by SyncID. Every accessor pairs a setter
 * and getter on a fixed COLUMNS index, delegating to the inherited Model set, getLong or
 * getString. StartTime and ElapsedTime are Longs, and Title, Summary and BPName are Strings. The
 * overrides tell Model the table, the columns and the key.
 */
package com.sydero.affmlight.data;

import android.database.Cursor;

import java.math.BigInteger;

import org.json.JSONObject;

import com.sydero.affmlight.framework.AppDatabase;
import com.sydero.affmlight.framework.Model;

/**
 * Abstract base for AFTS_RequestTimer rows, keyed by SyncID.
 */
public abstract class RequestTimerRecord extends Model
{
    /**
     * Read by getTableName and concatenated into the removeAll statement.
     */
    public static final String TABLE_NAME = "AFTS_RequestTimer";
    /**
     * intValue() keeps only the last four bytes of the name, "imer" (0x696D6572).
     */
    public static final int NOTIFICATION_ID = new BigInteger(TABLE_NAME.getBytes()).intValue();
    /**
     * SyncID at index 0 is the id column, not R_Request_ID at index 1. Reordering breaks the fixed
     * indexes used below.
     */
    public static final String[] COLUMNS = {
        "SyncID",
        "R_Request_ID",
        "StartTime",
        "ElapsedTime",
        "Title",
        "Summary",
        "BPName",
    };

    /**
     * No explicit super call here, so Java runs the no-argument Model constructor implicitly.
     */
    public RequestTimerRecord() 
    {
    }

    /**
     * The remaining constructors forward their argument to the matching Model constructor.
     */
    public RequestTimerRecord(JSONObject json) 
    {
        super(json);
    }

    public RequestTimerRecord(Cursor cursor) 
    {
        super(cursor);
    }

    public RequestTimerRecord(long recordId) 
    {
        super(recordId);
    }

    /**
     * Deletes every timer row with no filter.
     */
    public static int removeAll() 
    {
        // Returns whatever executeUpdate reports, without checking it.
        return AppDatabase.getInstance().executeUpdate("DELETE FROM " + TABLE_NAME);
    }

    @Override
    public String getTableName() 
    {
        return TABLE_NAME;
    }

    @Override
    public String getIdColumn() 
    {
        // Returns SyncID, the entry at index 0.
        return COLUMNS[0];
    }

    @Override
    public String[] getColumns() 
    {
        return COLUMNS;
    }
    /**
     * Writes the key column through the plain set call.
     */
    public void setSyncID(Long value)
    {
        set(COLUMNS[0], value);
    }

    public Long getSyncID()
    {
        // Reads the key back as a Long.
        return getLong(COLUMNS[0]);
    }
    /**
     * Same column name as the id column of AFTSRequestRecord.
     */
    public void setR_Request_ID(Long value)
    {
        set(COLUMNS[1], value);
    }

    public Long getR_Request_ID()
    {
        return getLong(COLUMNS[1]);
    }
    /**
     * StartTime is stored as a Long through index 2.
     */
    public void setStartTime(Long value)
    {
        set(COLUMNS[2], value);
    }

    public Long getStartTime()
    {
        return getLong(COLUMNS[2]);
    }
    /**
     * StartTime and ElapsedTime are stored independently, and neither setter updates the other.
     */
    public void setElapsedTime(Long value)
    {
        set(COLUMNS[3], value);
    }

    /**
     * Reads ElapsedTime from index 3.
     */
    public Long getElapsedTime()
    {
        return getLong(COLUMNS[3]);
    }
    public void setTitle(String value)
    {
        set(COLUMNS[4], value);
    }

    public String getTitle()
    {
        return getString(COLUMNS[4]);
    }
    public void setSummary(String value)
    {
        set(COLUMNS[5], value);
    }

    public String getSummary()
    {
        return getString(COLUMNS[5]);
    }
    /**
     * BPName is the last entry, index 6, so new columns appended after it leave these indexes
     * intact.
     */
    public void setBPName(String value)
    {
        set(COLUMNS[6], value);
    }

    public String getBPName()
    {
        return getString(COLUMNS[6]);
    }
}// END OF CLASS
