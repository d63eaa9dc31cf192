/*
 * Gives typed access to a BPSearch row. Each accessor turns a fixed position in COLUMNS into a
 * column name and calls the inherited Model getLong, getString, getInteger or set. The overrides
 * supply the table name, the column array and the key column to Model. The class is abstract, so
 * rows are built through a subclass using one of the forwarding constructors.
 */
package com.sydero.affmlight.data;

import android.database.Cursor;

import java.math.BigInteger;

import org.json.JSONObject;

import com.sydero.affmlight.framework.AppDatabase;
import com.sydero.affmlight.framework.Model;

/**
 * Abstract row model for the BPSearch table. Storage is handled by Model.
 */
public abstract class BPSearchRecord extends Model {

    /**
     * Read by getTableName and spliced into the removeAll SQL, so both follow any change here.
     */
    public static final String TABLE_NAME = "BPSearch";
    /**
     * intValue keeps the low 32 bits of the name's bytes, so only "arch" (0x61726368) decides the
     * ID.
     */
    public static final int NOTIFICATION_ID = new BigInteger(TABLE_NAME.getBytes()).intValue();

    /**
     * Positional: getters read by index, so reordering breaks them. Entry 0 is the key.
     */
    public static final String[] COLUMNS = new String[] {
        "BPSearch_ID",
        "Query",
        "Updated",
        "Size",
        "ActualSize",
        "DisplaySize"
    };

    /**
     * Deletes all rows in the table.
     */
    public static int removeAll() {
        // The int from executeUpdate is returned without being checked or changed.
        return(AppDatabase.getInstance().executeUpdate("DELETE FROM " + TABLE_NAME));
    }

    /**
     * Each constructor only forwards its argument to the matching Model constructor.
     */
    public BPSearchRecord() {
        super();
    }

    public BPSearchRecord(long localID) {
        super(localID);
    }

    public BPSearchRecord(Cursor data) {
        super(data);
    }

    public BPSearchRecord(JSONObject jsonData) {
        super(jsonData);
    }

    @Override
    public String getTableName() {
        return(TABLE_NAME);
    }

    /**
     * Returns the shared array, not a copy.
     */
    @Override
    public String[] getColumns() {
        return(COLUMNS);
    }

    @Override
    public String getIdColumn() {
        // Index 0 is reported as the key, so BPSearch_ID must stay first in COLUMNS.
        return(COLUMNS[0]);
    }

    public Long getBPSearch_ID() {
        return(getLong(COLUMNS[0]));
    }

    public void setBPSearch_ID(Long value) {
        set(COLUMNS[0], value);
    }

    /**
     * Query is the only String column here and is read through getString.
     */
    public String getQuery() {
        return(getString(COLUMNS[1]));
    }

    public void setQuery(String value) {
        set(COLUMNS[1], value);
    }

    /**
     * Updated is kept as a Long, while the three size columns below use Integer.
     */
    public Long getUpdated() {
        return(getLong(COLUMNS[2]));
    }

    public void setUpdated(Long value) {
        set(COLUMNS[2], value);
    }

    /**
     * Size, ActualSize and DisplaySize are read as Integer, while Updated is read as Long.
     */
    public Integer getSize() {
        return(getInteger(COLUMNS[3]));
    }

    public void setSize(Integer value) {
        set(COLUMNS[3], value);
    }

    public Integer getActualSize() {
        return(getInteger(COLUMNS[4]));
    }

    public void setActualSize(Integer value) {
        set(COLUMNS[4], value);
    }

    /**
     * DisplaySize is stored independently of Size and ActualSize, and no setter here keeps the
     * three in step.
     */
    public Integer getDisplaySize() {
        return(getInteger(COLUMNS[5]));
    }

    public void setDisplaySize(Integer value) {
        set(COLUMNS[5], value);
    }

} // end of BPSearchRecord
