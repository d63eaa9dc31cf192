/*
 * Gives typed access to an AFGO_TimeExpenseSheetLine row keyed by a local id. Every setter and
 * getter uses a hard-coded index into COLUMNS and calls the inherited Model set, getLong,
 * getString or getDouble, with setBoolean and getBoolean for the two flags. The row holds its own
 * line id, the parent sheet id, item, suggestion, program and unit references, a Double quantity,
 * a Long expense date, two text fields and the update and conflict flags. The overrides hand Model
 * the table name, the columns and Local_ID as the key.
 */
package com.sydero.affmlight.data;

import android.database.Cursor;

import java.math.BigInteger;

import org.json.JSONObject;

import com.sydero.affmlight.framework.AppDatabase;
import com.sydero.affmlight.framework.Model;

/**
 * Abstract base for AFGO_TimeExpenseSheetLine rows. Accessors address columns by index in COLUMNS,
 * so the array and the accessors must change together.
 */
public abstract class TimeExpenseSheetLineRecord extends Model
{
    /**
     * Feeds getTableName and the removeAll DELETE statement.
     */
    public static final String TABLE_NAME = "AFGO_TimeExpenseSheetLine";
    /**
     * intValue() keeps only the low 32 bits of the name bytes, which are the last four bytes,
     * "Line" (0x4C696E65).
     */
    public static final int NOTIFICATION_ID = new BigInteger(TABLE_NAME.getBytes()).intValue();
    /**
     * Index 0 is Local_ID, the id column returned by getIdColumn. AFGO_TimeExpenseSheetLine_ID is
     * an ordinary column at index 1.
     */
    public static final String[] COLUMNS = {
        "Local_ID",
        "AFGO_TimeExpenseSheetLine_ID",
        "AFGO_TimeExpenseSheet_ID",
        "AFGO_TimeExpenseItem_ID",
        "AFGO_CommitmentLineSuggest_ID",
        "AFGO_Program_ID",
        "AppSyncID",
        "C_UOM_ID",
        "UOM_Code",
        "UOM_Name",
        "Qty",
        "DateExpense",
        "Description",
        "Explanation",
        "Updated",
        "IsUpdated",
        "ServerConflict",
    };

    /**
     * With no explicit super call, Java runs the no-argument Model constructor. The other three
     * constructors forward their argument to the matching Model constructor.
     */
    public TimeExpenseSheetLineRecord() 
    {
    }

    public TimeExpenseSheetLineRecord(JSONObject json) 
    {
        super(json);
    }

    public TimeExpenseSheetLineRecord(Cursor cursor) 
    {
        super(cursor);
    }

    public TimeExpenseSheetLineRecord(long recordId) 
    {
        super(recordId);
    }

    /**
     * Removes every line in the table whatever its AFGO_TimeExpenseSheet_ID, and returns the
     * executeUpdate result unchanged.
     */
    public static int removeAll() 
    {
        // The SQL is a fixed string with no parameters.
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
        // Reports COLUMNS[0] as the key, so Local_ID must stay first.
        return COLUMNS[0];
    }

    /**
     * Same shared static array on every call, so writes to it affect every instance.
     */
    @Override
    public String[] getColumns() 
    {
        // Model receives this array as the list of column names.
        return COLUMNS;
    }
    /**
     * Writes the local key through the plain set call.
     */
    public void setLocal_ID(Long value)
    {
        set(COLUMNS[0], value);
    }

    public Long getLocal_ID()
    {
        return getLong(COLUMNS[0]);
    }
    /**
     * The line id is stored at index 1 separately from Local_ID, and no setter here derives one
     * from the other.
     */
    public void setAFGO_TimeExpenseSheetLine_ID(Long value)
    {
        set(COLUMNS[1], value);
    }

    public Long getAFGO_TimeExpenseSheetLine_ID()
    {
        return getLong(COLUMNS[1]);
    }
    /**
     * Same column name as the id column of TimeExpenseSheetRecord.
     */
    public void setAFGO_TimeExpenseSheet_ID(Long value)
    {
        set(COLUMNS[2], value);
    }

    /**
     * Reads the parent sheet id from index 2.
     */
    public Long getAFGO_TimeExpenseSheet_ID()
    {
        return getLong(COLUMNS[2]);
    }
    public void setAFGO_TimeExpenseItem_ID(Long value)
    {
        set(COLUMNS[3], value);
    }

    public Long getAFGO_TimeExpenseItem_ID()
    {
        return getLong(COLUMNS[3]);
    }
    public void setAFGO_CommitmentLineSuggest_ID(Long value)
    {
        set(COLUMNS[4], value);
    }

    public Long getAFGO_CommitmentLineSuggest_ID()
    {
        return getLong(COLUMNS[4]);
    }
    public void setAFGO_Program_ID(Long value)
    {
        set(COLUMNS[5], value);
    }

    public Long getAFGO_Program_ID()
    {
        return getLong(COLUMNS[5]);
    }
    /**
     * AppSyncID is a separate Long column at index 6, unrelated to the key.
     */
    public void setAppSyncID(Long value)
    {
        set(COLUMNS[6], value);
    }

    public Long getAppSyncID()
    {
        return getLong(COLUMNS[6]);
    }
    /**
     * C_UOM_ID, UOM_Code and UOM_Name are independent columns; setting the id does not refresh the
     * code or name.
     */
    public void setC_UOM_ID(Long value)
    {
        set(COLUMNS[7], value);
    }

    public Long getC_UOM_ID()
    {
        return getLong(COLUMNS[7]);
    }
    /**
     * UOM_Code sits at index 8 and is a String.
     */
    public void setUOM_Code(String value)
    {
        set(COLUMNS[8], value);
    }

    public String getUOM_Code()
    {
        return getString(COLUMNS[8]);
    }
    public void setUOM_Name(String value)
    {
        set(COLUMNS[9], value);
    }

    public String getUOM_Name()
    {
        return getString(COLUMNS[9]);
    }
    /**
     * Qty is the only Double in this class. All ids and DateExpense are Long.
     */
    public void setQty(Double value)
    {
        set(COLUMNS[10], value);
    }

    /**
     * Reads index 10 through getDouble, the only such read in this class.
     */
    public Double getQty()
    {
        return getDouble(COLUMNS[10]);
    }
    public void setDateExpense(Long value)
    {
        set(COLUMNS[11], value);
    }

    /**
     * DateExpense is a Long at index 11.
     */
    public Long getDateExpense()
    {
        return getLong(COLUMNS[11]);
    }
    public void setDescription(String value)
    {
        set(COLUMNS[12], value);
    }

    public String getDescription()
    {
        return getString(COLUMNS[12]);
    }
    public void setExplanation(String value)
    {
        set(COLUMNS[13], value);
    }

    public String getExplanation()
    {
        return getString(COLUMNS[13]);
    }
    /**
     * Updated is a Long at index 14, separate from the IsUpdated flag at 15.
     */
    public void setUpdated(Long value)
    {
        set(COLUMNS[14], value);
    }

    public Long getUpdated()
    {
        return getLong(COLUMNS[14]);
    }
    /**
     * Flags go through setBoolean and getBoolean, not set and getLong.
     */
    public void setIsUpdated(Boolean value)
    {
        // IsUpdated sits at index 15 and must be read back through getBoolean.
        setBoolean(COLUMNS[15], value);
    }

    public Boolean isIsUpdated()
    {
        return getBoolean(COLUMNS[15]);
    }
    public void setServerConflict(Boolean value)
    {
        // ServerConflict is the last entry, index 16, and also goes through setBoolean.
        setBoolean(COLUMNS[16], value);
    }

    public Boolean isServerConflict()
    {
        return getBoolean(COLUMNS[16]);
    }
}// END OF CLASS
