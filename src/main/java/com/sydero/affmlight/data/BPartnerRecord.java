/*
 * Gives typed access to a C_BPartner row. Every getter and setter addresses its column by a fixed
 * index into COLUMNS and delegates to the inherited Model getLong, getString, getInteger or set.
 * The overrides tell Model which table, which columns and which key to use. Name is the only
 * String column, Updated is a Long and the four size counters are Integers.
 */
package com.sydero.affmlight.data;

import android.database.Cursor;

import java.math.BigInteger;

import org.json.JSONObject;

import com.sydero.affmlight.framework.AppDatabase;
import com.sydero.affmlight.framework.Model;

/**
 * Abstract row model for the C_BPartner table. Storage is handled by Model.
 */
public abstract class BPartnerRecord extends Model {

    /**
     * Shared by getTableName and the removeAll DELETE statement, which builds its SQL from this
     * constant.
     */
    public static final String TABLE_NAME = "C_BPartner";
    /**
     * Only the last four bytes of the name feed the int: "tner" gives 0x746E6572. A name ending
     * the same way collides.
     */
    public static final int NOTIFICATION_ID = new BigInteger(TABLE_NAME.getBytes()).intValue();

    /**
     * Getters index this array by position, so keep the order; entry 0 is the key.
     */
    public static final String[] COLUMNS = new String[] {
        "C_BPartner_ID",
        "Name",
        "Updated",
        "UpdatesSize",
        "UpdatesActualSize",
        "RequestsSize",
        "RequestsActualSize"
    };

    /**
     * Deletes every row in the table.
     */
    public static int removeAll() {
        // With no WHERE clause every partner row goes, and the int from executeUpdate is returned
        // unchanged.
        return(AppDatabase.getInstance().executeUpdate("DELETE FROM " + TABLE_NAME));
    }

    /**
     * The constructors only forward their argument to the matching Model constructor.
     */
    public BPartnerRecord() {
        super();
    }

    public BPartnerRecord(long localID) {
        super(localID);
    }

    public BPartnerRecord(Cursor data) {
        super(data);
    }

    public BPartnerRecord(JSONObject jsonData) {
        super(jsonData);
    }

    @Override
    public String getTableName() {
        return(TABLE_NAME);
    }

    /**
     * Returns the shared static array, not a copy.
     */
    @Override
    public String[] getColumns() {
        return(COLUMNS);
    }

    @Override
    public String getIdColumn() {
        // The key column name C_BPartner_ID is also column 2 of BPResultRecord.
        return(COLUMNS[0]);
    }

    public Long getC_BPartner_ID() {
        return(getLong(COLUMNS[0]));
    }

    public void setC_BPartner_ID(Long value) {
        set(COLUMNS[0], value);
    }

    /**
     * Index 1 must stay Name, or this getter reads a different column.
     */
    public String getName() {
        return(getString(COLUMNS[1]));
    }

    public void setName(String value) {
        set(COLUMNS[1], value);
    }

    /**
     * Updated sits at index 2 and is read as a Long.
     */
    public Long getUpdated() {
        return(getLong(COLUMNS[2]));
    }

    public void setUpdated(Long value) {
        set(COLUMNS[2], value);
    }

    /**
     * The four size counters are read as Integer, while Updated is read as Long.
     */
    public Integer getUpdatesSize() {
        return(getInteger(COLUMNS[3]));
    }

    public void setUpdatesSize(Integer value) {
        set(COLUMNS[3], value);
    }

    public Integer getUpdatesActualSize() {
        return(getInteger(COLUMNS[4]));
    }

    public void setUpdatesActualSize(Integer value) {
        set(COLUMNS[4], value);
    }

    public Integer getRequestsSize() {
        return(getInteger(COLUMNS[5]));
    }

    public void setRequestsSize(Integer value) {
        set(COLUMNS[5], value);
    }

    /**
     * RequestsActualSize is the last entry, index 6. Appending a column after it keeps every
     * existing index valid.
     */
    public Integer getRequestsActualSize() {
        return(getInteger(COLUMNS[6]));
    }

    public void setRequestsActualSize(Integer value) {
        set(COLUMNS[6], value);
    }

} // end of BPartnerRecord
