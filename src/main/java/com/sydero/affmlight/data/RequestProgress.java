/*
 * Maps one row of the AFTS_RequestProgress table onto a Model record, leaving the rest to concrete
 * subclasses. COLUMNS fixes each field's position, and every typed getter and setter reaches its
 * value by indexing that array and passing the name to Model's generic or boolean helpers. The
 * four constructors hand their JSON, cursor or record id straight to Model. removeAll works on the
 * table as a whole through the AppDatabase singleton, apart from any instance.
 */
package com.sydero.affmlight.data;

import android.database.Cursor;

import java.math.BigInteger;

import org.json.JSONObject;

import com.sydero.affmlight.framework.AppDatabase;
import com.sydero.affmlight.framework.Model;

public abstract class RequestProgress extends Model
{
    public static final String TABLE_NAME = "AFTS_RequestProgress";
    /**
     * BigInteger reads the name's default-charset bytes as one big-endian number, and intValue
     * keeps only its low 32 bits, so the id depends on the last four bytes of the name.
     */
    public static final int NOTIFICATION_ID = new BigInteger(TABLE_NAME.getBytes()).intValue();
    /**
     * The order here is a contract: the id column must stay at index 0 and each accessor below
     * uses a fixed index, so inserting or reordering entries silently remaps every field.
     */
    public static final String[] COLUMNS = {
        "AFTS_RequestProgress_ID",
        "DateDoc",
        "AFTS_TimeSheetLine_ID",
        "IsUpdated",
        "IsNew",
        "QtySpent",
        "R_Request_ID",
        "ProgressOnRequest",
        "AD_Client_ID",
        "AD_Org_ID",
        "Created",
        "CreatedBy",
        "IsActive",
        "Updated",
        "UpdateBy",
    };

    public RequestProgress() 
    {
    }

    public RequestProgress(JSONObject json) 
    {
        super(json);
    }

    public RequestProgress(Cursor cursor) 
    {
        super(cursor);
    }

    public RequestProgress(long recordId) 
    {
        super(recordId);
    }

    /**
     * Deletes every row of the table with no WHERE clause and returns whatever executeUpdate
     * reports for that statement.
     */
    public static int removeAll() 
    {
        return AppDatabase.getInstance().executeUpdate("DELETE FROM " + TABLE_NAME);
    }

    @Override
    public String getTableName() 
    {
        return TABLE_NAME;
    }

    /**
     * Relies on the id column being the first entry of COLUMNS.
     */
    @Override
    public String getIdColumn() 
    {
        return COLUMNS[0];
    }

    @Override
    public String[] getColumns() 
    {
        return COLUMNS;
    }
    public void setAFTS_RequestProgress_ID(Long value)
    {
        set(COLUMNS[0], value);
    }

    public Long getAFTS_RequestProgress_ID()
    {
        return getLong(COLUMNS[0]);
    }
    public void setDateDoc(Long value)
    {
        set(COLUMNS[1], value);
    }

    public Long getDateDoc()
    {
        return getLong(COLUMNS[1]);
    }
    public void setAFTS_TimeSheetLine_ID(Long value)
    {
        set(COLUMNS[2], value);
    }

    public Long getAFTS_TimeSheetLine_ID()
    {
        return getLong(COLUMNS[2]);
    }
    /**
     * IsUpdated, IsNew and IsActive go through setBoolean and getBoolean rather than the generic
     * set, so any change to how booleans are stored belongs in Model.
     */
    public void setIsUpdated(Boolean value)
    {
        setBoolean(COLUMNS[3], value);
    }

    public Boolean isIsUpdated()
    {
        return getBoolean(COLUMNS[3]);
    }
    public void setIsNew(Boolean value)
    {
        setBoolean(COLUMNS[4], value);
    }

    public Boolean isIsNew()
    {
        return getBoolean(COLUMNS[4]);
    }
    /**
     * Stored through the generic set and read back with getDouble.
     */
    public void setQtySpent(Double value)
    {
        set(COLUMNS[5], value);
    }

    public Double getQtySpent()
    {
        return getDouble(COLUMNS[5]);
    }
    /**
     * Same column name as the id column of AFTSRequestRecord.
     */
    public void setR_Request_ID(Long value)
    {
        set(COLUMNS[6], value);
    }

    public Long getR_Request_ID()
    {
        return getLong(COLUMNS[6]);
    }
    public void setProgressOnRequest(String value)
    {
        set(COLUMNS[7], value);
    }

    public String getProgressOnRequest()
    {
        return getString(COLUMNS[7]);
    }
    public void setAD_Client_ID(Long value)
    {
        set(COLUMNS[8], value);
    }

    public Long getAD_Client_ID()
    {
        return getLong(COLUMNS[8]);
    }
    public void setAD_Org_ID(Long value)
    {
        set(COLUMNS[9], value);
    }

    public Long getAD_Org_ID()
    {
        return getLong(COLUMNS[9]);
    }
    public void setCreated(Long value)
    {
        set(COLUMNS[10], value);
    }

    public Long getCreated()
    {
        return getLong(COLUMNS[10]);
    }
    public void setCreatedBy(Long value)
    {
        set(COLUMNS[11], value);
    }

    public Long getCreatedBy()
    {
        return getLong(COLUMNS[11]);
    }
    /**
     * Uses the boolean helpers like IsUpdated and IsNew.
     */
    public void setIsActive(Boolean value)
    {
        setBoolean(COLUMNS[12], value);
    }

    public Boolean isIsActive()
    {
        return getBoolean(COLUMNS[12]);
    }
    public void setUpdated(Long value)
    {
        set(COLUMNS[13], value);
    }

    public Long getUpdated()
    {
        return getLong(COLUMNS[13]);
    }
    /**
     * The key is "UpdateBy", not "UpdatedBy" as in AFTSRequestRecord and TimeSheetRecord, and the
     * accessor names follow this key exactly.
     */
    public void setUpdateBy(Long value)
    {
        set(COLUMNS[14], value);
    }

    public Long getUpdateBy()
    {
        return getLong(COLUMNS[14]);
    }
}// END OF CLASS
