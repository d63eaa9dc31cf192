/*
 * Typed row model for the time sheet header, which the line table refers to through its
 * AFTS_TimeSheet_ID column. As in the line record, Model does all storage, and each getter and
 * setter pair uses one fixed COLUMNS index with a typed Model call. Ids and times are Longs,
 * document and status texts are Strings, and the three flags go through getBoolean and setBoolean.
 * removeAll clears the table without an instance.
 */
package com.sydero.affmlight.data;

import android.database.Cursor;

import java.math.BigInteger;

import org.json.JSONObject;

import com.sydero.affmlight.framework.AppDatabase;
import com.sydero.affmlight.framework.Model;

/**
 * Abstract base for AFTS_TimeSheet rows. Accessors use fixed indexes into COLUMNS.
 */
public abstract class TimeSheetRecord extends Model
{
    public static final String TABLE_NAME = "AFTS_TimeSheet";
    /**
     * Only the last four name bytes count, "heet" (0x68656574), which is the same as
     * AFGO_TimeExpenseSheet, so both classes end up with one NOTIFICATION_ID.
     */
    public static final int NOTIFICATION_ID = new BigInteger(TABLE_NAME.getBytes()).intValue();
    /**
     * Index 0 is the id column. Appending keeps the indexes used below valid, while inserting
     * shifts them.
     */
    public static final String[] COLUMNS = {
        "AFTS_TimeSheet_ID",
        "UpdatedBy",
        "DocumentNo",
        "Updated",
        "DateDoc",
        "AppSyncID",
        "IsUpdated",
        "ServerConflict",
        "Updatable",
        "IconCode",
        "DocStatusColor",
        "DocStatusName",
    };

    /**
     * Has no explicit super call, so Java calls Model's no-argument constructor implicitly.
     */
    public TimeSheetRecord() 
    {
    }

    public TimeSheetRecord(JSONObject json) 
    {
        super(json);
    }

    public TimeSheetRecord(Cursor cursor) 
    {
        super(cursor);
    }

    public TimeSheetRecord(long recordId) 
    {
        // The long id goes to Model's long constructor, the same one the line record's local-id
        // constructor uses.
        super(recordId);
    }

    /**
     * Deletes every time sheet with no filter, and the return value comes from executeUpdate.
     */
    public static int removeAll() 
    {
        // No AFTS_TimeSheetLine rows are touched, so lines that point at removed sheets stay until
        // their own table is cleared.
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
        // The server-side AFTS_TimeSheet_ID is the key, and this table's column list has no
        // local-id column.
        return COLUMNS[0];
    }

    /**
     * Returns the shared static array itself.
     */
    @Override
    public String[] getColumns() 
    {
        return COLUMNS;
    }
    public void setAFTS_TimeSheet_ID(Long value)
    {
        set(COLUMNS[0], value);
    }

    public Long getAFTS_TimeSheet_ID()
    {
        return getLong(COLUMNS[0]);
    }
    public void setUpdatedBy(Long value)
    {
        set(COLUMNS[1], value);
    }

    public Long getUpdatedBy()
    {
        // UpdatedBy is read as a Long, a number rather than a name.
        return getLong(COLUMNS[1]);
    }
    /**
     * DocumentNo is a String here, unlike the Long in TimeExpenseSheetRecord.
     */
    public void setDocumentNo(String value)
    {
        set(COLUMNS[2], value);
    }

    public String getDocumentNo()
    {
        return getString(COLUMNS[2]);
    }
    public void setUpdated(Long value)
    {
        set(COLUMNS[3], value);
    }

    public Long getUpdated()
    {
        return getLong(COLUMNS[3]);
    }
    public void setDateDoc(Long value)
    {
        set(COLUMNS[4], value);
    }

    public Long getDateDoc()
    {
        return getLong(COLUMNS[4]);
    }
    public void setAppSyncID(Long value)
    {
        set(COLUMNS[5], value);
    }

    public Long getAppSyncID()
    {
        return getLong(COLUMNS[5]);
    }
    public void setIsUpdated(Boolean value)
    {
        // Flags are written with setBoolean, so they must be read back with getBoolean, not
        // getLong.
        setBoolean(COLUMNS[6], value);
    }

    public Boolean isIsUpdated()
    {
        return getBoolean(COLUMNS[6]);
    }
    public void setServerConflict(Boolean value)
    {
        setBoolean(COLUMNS[7], value);
    }

    public Boolean isServerConflict()
    {
        return getBoolean(COLUMNS[7]);
    }
    /**
     * The key is "Updatable" and the getter is isUpdatable(), unlike "IsUpdatable" and
     * isIsUpdatable() in TimeExpenseSheetRecord.
     */
    public void setUpdatable(Boolean value)
    {
        setBoolean(COLUMNS[8], value);
    }

    public Boolean isUpdatable()
    {
        return getBoolean(COLUMNS[8]);
    }
    public void setIconCode(String value)
    {
        set(COLUMNS[9], value);
    }

    public String getIconCode()
    {
        // IconCode, DocStatusColor and DocStatusName are stored as plain strings, and nothing here
        // checks their form.
        return getString(COLUMNS[9]);
    }
    public void setDocStatusColor(String value)
    {
        set(COLUMNS[10], value);
    }

    public String getDocStatusColor()
    {
        return getString(COLUMNS[10]);
    }
    public void setDocStatusName(String value)
    {
        set(COLUMNS[11], value);
    }

    public String getDocStatusName()
    {
        return getString(COLUMNS[11]);
    }
}// END OF CLASS
