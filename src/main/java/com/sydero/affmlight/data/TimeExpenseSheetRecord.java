/*
 * Gives typed access to an AFGO_TimeExpenseSheet row keyed by its sheet id. Each accessor reads or
 * writes a fixed COLUMNS index through the inherited Model set, getLong or getString. The three
 * flags IsUpdated, ServerConflict and IsUpdatable use setBoolean and getBoolean instead. Dates,
 * hours and the document number are Longs, and the display fields are Strings. The overrides hand
 * Model the table name, columns and key.
 */
package com.sydero.affmlight.data;

import android.database.Cursor;

import java.math.BigInteger;

import org.json.JSONObject;

import com.sydero.affmlight.framework.AppDatabase;
import com.sydero.affmlight.framework.Model;

/**
 * Abstract base for AFGO_TimeExpenseSheet rows. Every accessor reads or writes its column through
 * a fixed position in COLUMNS.
 */
public abstract class TimeExpenseSheetRecord extends Model
{
    /**
     * Read by getTableName and concatenated into the removeAll SQL.
     */
    public static final String TABLE_NAME = "AFGO_TimeExpenseSheet";
    /**
     * BigInteger reads the name bytes as one big-endian number, and intValue() keeps only the low
     * 32 bits. So only the last four bytes, "heet" (0x68656574), decide the value, and
     * AFTS_TimeSheet ends the same way.
     */
    public static final int NOTIFICATION_ID = new BigInteger(TABLE_NAME.getBytes()).intValue();
    /**
     * Order matters here. Index 0 is the id column and each accessor below uses a hard-coded
     * index, so inserting or reordering entries shifts every getter and setter. Appending keeps
     * them valid.
     */
    public static final String[] COLUMNS = {
        "AFGO_TimeExpenseSheet_ID",
        "Updated",
        "DocumentNo",
        "DateFrom",
        "DateTo",
        "ExpectedHours",
        "DocTypeName",
        "IsUpdated",
        "ServerConflict",
        "IsUpdatable",
        "IconCode",
        "StatusName",
        "StatusColor",
    };

    /**
     * Java implicitly calls the no-argument Model constructor here. The other constructors forward
     * their argument to Model.
     */
    public TimeExpenseSheetRecord() 
    {
    }

    public TimeExpenseSheetRecord(JSONObject json) 
    {
        super(json);
    }

    public TimeExpenseSheetRecord(Cursor cursor) 
    {
        super(cursor);
    }

    public TimeExpenseSheetRecord(long recordId) 
    {
        super(recordId);
    }

    /**
     * Deletes every row of the table with no filter and passes back whatever executeUpdate
     * returns.
     */
    public static int removeAll() 
    {
        // No WHERE clause is used.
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
        // The key is AFGO_TimeExpenseSheet_ID, which TimeExpenseSheetLineRecord keeps at its own
        // index 2.
        return COLUMNS[0];
    }

    /**
     * Returns the shared static array itself, not a copy, so writing into it changes the columns
     * for every instance.
     */
    @Override
    public String[] getColumns() 
    {
        return COLUMNS;
    }
    /**
     * Writes the key column through plain set.
     */
    public void setAFGO_TimeExpenseSheet_ID(Long value)
    {
        set(COLUMNS[0], value);
    }

    public Long getAFGO_TimeExpenseSheet_ID()
    {
        return getLong(COLUMNS[0]);
    }
    /**
     * Updated is a Long at index 1.
     */
    public void setUpdated(Long value)
    {
        set(COLUMNS[1], value);
    }

    public Long getUpdated()
    {
        return getLong(COLUMNS[1]);
    }
    /**
     * DocumentNo is a Long here, while AFTSRequestRecord and TimeSheetRecord keep it as a String.
     */
    public void setDocumentNo(Long value)
    {
        set(COLUMNS[2], value);
    }

    public Long getDocumentNo()
    {
        return getLong(COLUMNS[2]);
    }
    /**
     * DateFrom and DateTo are stored independently, and nothing here checks their order.
     */
    public void setDateFrom(Long value)
    {
        set(COLUMNS[3], value);
    }

    public Long getDateFrom()
    {
        return getLong(COLUMNS[3]);
    }
    public void setDateTo(Long value)
    {
        set(COLUMNS[4], value);
    }

    public Long getDateTo()
    {
        return getLong(COLUMNS[4]);
    }
    /**
     * ExpectedHours is a Long, so only whole numbers can be stored.
     */
    public void setExpectedHours(Long value)
    {
        set(COLUMNS[5], value);
    }

    public Long getExpectedHours()
    {
        return getLong(COLUMNS[5]);
    }
    public void setDocTypeName(String value)
    {
        set(COLUMNS[6], value);
    }

    public String getDocTypeName()
    {
        return getString(COLUMNS[6]);
    }
    /**
     * Flags go through setBoolean and getBoolean rather than set and getLong.
     */
    public void setIsUpdated(Boolean value)
    {
        setBoolean(COLUMNS[7], value);
    }

    public Boolean isIsUpdated()
    {
        return getBoolean(COLUMNS[7]);
    }
    public void setServerConflict(Boolean value)
    {
        setBoolean(COLUMNS[8], value);
    }

    public Boolean isServerConflict()
    {
        return getBoolean(COLUMNS[8]);
    }
    /**
     * IsUpdatable is the third flag, at index 9.
     */
    public void setIsUpdatable(Boolean value)
    {
        setBoolean(COLUMNS[9], value);
    }

    public Boolean isIsUpdatable()
    {
        return getBoolean(COLUMNS[9]);
    }
    /**
     * IconCode, StatusName and StatusColor are plain Strings at indexes 10 to 12.
     */
    public void setIconCode(String value)
    {
        set(COLUMNS[10], value);
    }

    public String getIconCode()
    {
        return getString(COLUMNS[10]);
    }
    /**
     * StatusName at index 11 is stored separately from StatusColor.
     */
    public void setStatusName(String value)
    {
        set(COLUMNS[11], value);
    }

    public String getStatusName()
    {
        return getString(COLUMNS[11]);
    }
    /**
     * StatusColor is the last entry, index 12.
     */
    public void setStatusColor(String value)
    {
        set(COLUMNS[12], value);
    }

    public String getStatusColor()
    {
        return getString(COLUMNS[12]);
    }
}// END OF CLASS
