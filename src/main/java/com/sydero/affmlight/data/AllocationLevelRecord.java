/*
 * Describes the AllocationLevel table to the Model base class: its name, id column and ordered
 * column list. There is one typed getter and setter for each column. The four constructors forward
 * to Model for an empty record, a local id, a cursor row or a JSON object. A static removeAll
 * clears the table through the shared AppDatabase instance.
 */
package com.sydero.affmlight.data;

import android.database.Cursor;

import java.math.BigInteger;

import org.json.JSONObject;

import com.sydero.affmlight.framework.AppDatabase;
import com.sydero.affmlight.framework.Model;

/**
 * Abstract row model for the AllocationLevel table. Storage is handled by Model.
 */
public abstract class AllocationLevelRecord extends Model {

    /**
     * Used by removeAll and getTableName and hashed into NOTIFICATION_ID, so a rename changes all
     * three.
     */
    public static final String TABLE_NAME = "AllocationLevel";
    /**
     * intValue keeps the low 32 bits, so the ID comes from the last four bytes alone: "evel" gives
     * 0x6576656C.
     */
    public static final int NOTIFICATION_ID = new BigInteger(TABLE_NAME.getBytes()).intValue();

    /**
     * Accessors use these positions, so adding or moving a name shifts them. Entry 0 is the key.
     */
    public static final String[] COLUMNS = new String[] {
        "AllocationLevel_ID",
        "AD_Table_ID",
        "Record_ID",
        "StartDate",
        "EndDate",
        "Level",
        "QualifiedName",
        "Name",
        "Updated",
        "Logo_ID"
    };

    /**
     * Deletes all rows in the table.
     */
    public static int removeAll() {
        // The delete has no filter, and the method returns whatever executeUpdate returns.
        return(AppDatabase.getInstance().executeUpdate("DELETE FROM " + TABLE_NAME));
    }

    public AllocationLevelRecord() {
        super();
    }

    public AllocationLevelRecord(long localID) {
        super(localID);
    }

    public AllocationLevelRecord(Cursor data) {
        super(data);
    }

    public AllocationLevelRecord(JSONObject jsonData) {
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
        // AllocationLevel_ID is the key here, and the same entry is used by its getter and setter.
        return(COLUMNS[0]);
    }

    public Long getAllocationLevel_ID() {
        return(getLong(COLUMNS[0]));
    }

    /**
     * This writes the key column, since getIdColumn names the same entry.
     */
    public void setAllocationLevel_ID(Long value) {
        set(COLUMNS[0], value);
    }

    public Long getAD_Table_ID() {
        return(getLong(COLUMNS[1]));
    }

    public void setAD_Table_ID(Long value) {
        set(COLUMNS[1], value);
    }

    public Long getRecord_ID() {
        return(getLong(COLUMNS[2]));
    }

    public void setRecord_ID(Long value) {
        set(COLUMNS[2], value);
    }

    /**
     * StartDate, EndDate and Updated are held as Long; Level is Integer.
     */
    public Long getStartDate() {
        return(getLong(COLUMNS[3]));
    }

    public void setStartDate(Long value) {
        set(COLUMNS[3], value);
    }

    public Long getEndDate() {
        return(getLong(COLUMNS[4]));
    }

    public void setEndDate(Long value) {
        set(COLUMNS[4], value);
    }

    public Integer getLevel() {
        // Level is the only Integer column and is read through getInteger.
        return(getInteger(COLUMNS[5]));
    }

    public void setLevel(Integer value) {
        set(COLUMNS[5], value);
    }

    public String getQualifiedName() {
        // QualifiedName and Name are separate String columns, so setting one leaves the other
        // unchanged.
        return(getString(COLUMNS[6]));
    }

    public void setQualifiedName(String value) {
        set(COLUMNS[6], value);
    }

    public String getName() {
        return(getString(COLUMNS[7]));
    }

    public void setName(String value) {
        set(COLUMNS[7], value);
    }

    public Long getUpdated() {
        return(getLong(COLUMNS[8]));
    }

    public void setUpdated(Long value) {
        set(COLUMNS[8], value);
    }

    public Long getLogo_ID() {
        // Logo_ID is the last entry, so a column appended after it takes index 10.
        return(getLong(COLUMNS[9]));
    }

    public void setLogo_ID(Long value) {
        set(COLUMNS[9], value);
    }

} // end of AllocationLevelRecord
