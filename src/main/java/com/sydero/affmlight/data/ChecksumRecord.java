/*
 * Gives typed access to a Checksum row keyed by a local id. Getters and setters map to fixed
 * COLUMNS positions and call the inherited Model getLong, getString or set. Path and Checksum are
 * Strings, and Updated and MaxAge are Longs. The three overrides give Model the table name,
 * columns and key column.
 */
package com.sydero.affmlight.data;

import android.database.Cursor;

import java.math.BigInteger;

import org.json.JSONObject;

import com.sydero.affmlight.framework.AppDatabase;
import com.sydero.affmlight.framework.Model;

/**
 * Abstract row model for the Checksum table. Storage is handled by Model.
 */
public abstract class ChecksumRecord extends Model {

    /**
     * Used by getTableName and concatenated into the removeAll SQL.
     */
    public static final String TABLE_NAME = "Checksum";
    /**
     * intValue keeps the low 32 bits, so only "ksum" (0x6B73756D) shapes the ID.
     */
    public static final int NOTIFICATION_ID = new BigInteger(TABLE_NAME.getBytes()).intValue();

    /**
     * Getters read by index, so keep the order. Entry 0, Local_ID, is the key, unlike the other
     * tables, which are keyed on a server ID column.
     */
    public static final String[] COLUMNS = new String[] {
        "Local_ID",
        "Path",
        "Checksum",
        "Updated",
        "MaxAge"
    };

    /**
     * Deletes all rows in the table.
     */
    public static int removeAll() {
        // No filter is applied, and the executeUpdate result is returned as-is.
        return(AppDatabase.getInstance().executeUpdate("DELETE FROM " + TABLE_NAME));
    }

    /**
     * Each constructor hands its argument straight to the matching Model constructor.
     */
    public ChecksumRecord() {
        super();
    }

    public ChecksumRecord(long localID) {
        super(localID);
    }

    public ChecksumRecord(Cursor data) {
        super(data);
    }

    public ChecksumRecord(JSONObject jsonData) {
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
        // Reports Local_ID, the entry at index 0, as the key.
        return(COLUMNS[0]);
    }

    /**
     * Reads the key column itself through getLong.
     */
    public Long getLocal_ID() {
        return(getLong(COLUMNS[0]));
    }

    public void setLocal_ID(Long value) {
        set(COLUMNS[0], value);
    }

    public String getPath() {
        return(getString(COLUMNS[1]));
    }

    public void setPath(String value) {
        set(COLUMNS[1], value);
    }

    /**
     * The checksum is held as a String, not as a number.
     */
    public String getChecksum() {
        return(getString(COLUMNS[2]));
    }

    public void setChecksum(String value) {
        set(COLUMNS[2], value);
    }

    public Long getUpdated() {
        return(getLong(COLUMNS[3]));
    }

    public void setUpdated(Long value) {
        set(COLUMNS[3], value);
    }

    /**
     * MaxAge is stored beside Updated as a separate Long, and no code here relates the two.
     */
    public Long getMaxAge() {
        return(getLong(COLUMNS[4]));
    }

    public void setMaxAge(Long value) {
        set(COLUMNS[4], value);
    }

} // end of ChecksumRecord
