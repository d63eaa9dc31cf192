/*
 * Describes the AFTS_Request table to the Model base class: its name, id column and ordered column
 * list. There is one typed getter and setter for each column. Each constructor forwards to the
 * matching Model constructor for an empty record, a JSON object, a cursor row or a local id. Each
 * accessor reads or writes one named column through Model's typed get and set helpers.
 */
package com.sydero.affmlight.data;

import android.database.Cursor;

import java.math.BigInteger;

import org.json.JSONObject;

import com.sydero.affmlight.framework.AppDatabase;
import com.sydero.affmlight.framework.Model;

/**
 * Abstract base for AFTS_Request rows. Every accessor addresses its column by index in COLUMNS.
 */
public abstract class AFTSRequestRecord extends Model
{
    /**
     * Used by the delete in removeAll and by getTableName. Its bytes also produce NOTIFICATION_ID,
     * so renaming it changes both.
     */
    public static final String TABLE_NAME = "AFTS_Request";
    /**
     * Only the last four name bytes survive intValue(), here "uest" (0x75657374), so any table
     * name ending in "uest" gives the same value.
     */
    public static final int NOTIFICATION_ID = new BigInteger(TABLE_NAME.getBytes()).intValue();
    /**
     * Positions are fixed by the accessors below, and R_Request_ID at index 0 is also the id
     * column. Appending keeps every existing index valid, while inserting shifts them.
     */
    public static final String[] COLUMNS = {
        "R_Request_ID",
        "Summary",
        "SpentQtyTotal",
        "QtyPlan",
        "SalesRep_ID",
        "DateLastAction",
        "C_BPartner_ID",
        "AD_User_ID",
        "R_RequestType_ID",
        "Updated",
        "UpdatedBy",
        "UpdatedByName",
        "BPName",
        "BPValue",
        "RequestTypeValue",
        "DocumentNo",
        "IsUpdated",
        "IconCode",
        "IconColor",
        "StatusColor",
        "IsClosed",
        "StatusName",
        "Created",
    };

    public AFTSRequestRecord() 
    {
    }

    public AFTSRequestRecord(JSONObject json) 
    {
        super(json);
    }

    public AFTSRequestRecord(Cursor cursor) 
    {
        super(cursor);
    }

    public AFTSRequestRecord(long recordId) 
    {
        super(recordId);
    }

    /**
     * Deletes all requests with no filter and returns whatever executeUpdate returns.
     */
    public static int removeAll() 
    {
        // Being static, it clears the table without needing a record instance, through the shared
        // AppDatabase.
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
        return COLUMNS[0];
    }

    /**
     * Hands out the static array itself rather than a copy.
     */
    @Override
    public String[] getColumns() 
    {
        return COLUMNS;
    }
    /**
     * This also writes the key, since getIdColumn names the same entry.
     */
    public void setR_Request_ID(Long value)
    {
        set(COLUMNS[0], value);
    }

    public Long getR_Request_ID()
    {
        return getLong(COLUMNS[0]);
    }
    public void setSummary(String value)
    {
        set(COLUMNS[1], value);
    }

    public String getSummary()
    {
        return getString(COLUMNS[1]);
    }
    /**
     * SpentQtyTotal and QtyPlan are Double, while the other numeric columns are Long.
     */
    public void setSpentQtyTotal(Double value)
    {
        set(COLUMNS[2], value);
    }

    public Double getSpentQtyTotal()
    {
        // getDouble keeps fractional quantities, while the Long columns hold whole numbers only.
        return getDouble(COLUMNS[2]);
    }
    public void setQtyPlan(Double value)
    {
        set(COLUMNS[3], value);
    }

    public Double getQtyPlan()
    {
        return getDouble(COLUMNS[3]);
    }
    public void setSalesRep_ID(Long value)
    {
        set(COLUMNS[4], value);
    }

    /**
     * SalesRep_ID, C_BPartner_ID, AD_User_ID and R_RequestType_ID are plain Long values. Nothing
     * here checks them against another table.
     */
    public Long getSalesRep_ID()
    {
        return getLong(COLUMNS[4]);
    }
    public void setDateLastAction(Long value)
    {
        set(COLUMNS[5], value);
    }

    public Long getDateLastAction()
    {
        // Dates such as DateLastAction, Updated and Created are held as Long numbers rather than
        // date objects.
        return getLong(COLUMNS[5]);
    }
    public void setC_BPartner_ID(Long value)
    {
        set(COLUMNS[6], value);
    }

    public Long getC_BPartner_ID()
    {
        return getLong(COLUMNS[6]);
    }
    public void setAD_User_ID(Long value)
    {
        set(COLUMNS[7], value);
    }

    public Long getAD_User_ID()
    {
        return getLong(COLUMNS[7]);
    }
    public void setR_RequestType_ID(Long value)
    {
        set(COLUMNS[8], value);
    }

    public Long getR_RequestType_ID()
    {
        return getLong(COLUMNS[8]);
    }
    public void setUpdated(Long value)
    {
        set(COLUMNS[9], value);
    }

    public Long getUpdated()
    {
        return getLong(COLUMNS[9]);
    }
    /**
     * UpdatedByName is a separate String column, so setting UpdatedBy never changes it.
     */
    public void setUpdatedBy(Long value)
    {
        set(COLUMNS[10], value);
    }

    public Long getUpdatedBy()
    {
        return getLong(COLUMNS[10]);
    }
    public void setUpdatedByName(String value)
    {
        set(COLUMNS[11], value);
    }

    public String getUpdatedByName()
    {
        return getString(COLUMNS[11]);
    }
    public void setBPName(String value)
    {
        set(COLUMNS[12], value);
    }

    public String getBPName()
    {
        return getString(COLUMNS[12]);
    }
    public void setBPValue(String value)
    {
        set(COLUMNS[13], value);
    }

    public String getBPValue()
    {
        // BPValue and BPName are separate String columns, so setting one leaves the other
        // unchanged.
        return getString(COLUMNS[13]);
    }
    public void setRequestTypeValue(String value)
    {
        set(COLUMNS[14], value);
    }

    public String getRequestTypeValue()
    {
        return getString(COLUMNS[14]);
    }
    /**
     * DocumentNo is a String here, unlike the Long in TimeExpenseSheetRecord.
     */
    public void setDocumentNo(String value)
    {
        set(COLUMNS[15], value);
    }

    public String getDocumentNo()
    {
        return getString(COLUMNS[15]);
    }
    public void setIsUpdated(Boolean value)
    {
        // This uses setBoolean rather than set, as only the two flag columns do.
        setBoolean(COLUMNS[16], value);
    }

    public Boolean isIsUpdated()
    {
        // Read with getBoolean, matching the setBoolean used to write it.
        return getBoolean(COLUMNS[16]);
    }
    public void setIconCode(String value)
    {
        set(COLUMNS[17], value);
    }

    public String getIconCode()
    {
        // IconCode, IconColor and StatusColor are stored as Strings, with no parsing or format
        // check here.
        return getString(COLUMNS[17]);
    }
    public void setIconColor(String value)
    {
        set(COLUMNS[18], value);
    }

    public String getIconColor()
    {
        return getString(COLUMNS[18]);
    }
    public void setStatusColor(String value)
    {
        set(COLUMNS[19], value);
    }

    public String getStatusColor()
    {
        return getString(COLUMNS[19]);
    }
    /**
     * IsClosed and IsUpdated go through the boolean accessors, which return Boolean objects rather
     * than primitives.
     */
    public void setIsClosed(Boolean value)
    {
        setBoolean(COLUMNS[20], value);
    }

    public Boolean isIsClosed()
    {
        return getBoolean(COLUMNS[20]);
    }
    public void setStatusName(String value)
    {
        set(COLUMNS[21], value);
    }

    public String getStatusName()
    {
        return getString(COLUMNS[21]);
    }
    /**
     * Created sits at index 22, after StatusName, because each index follows the array order and
     * not the meaning of the column.
     */
    public void setCreated(Long value)
    {
        set(COLUMNS[22], value);
    }

    public Long getCreated()
    {
        // Created is the last entry in COLUMNS, so a column appended after it takes index 23.
        return getLong(COLUMNS[22]);
    }
}// END OF CLASS
