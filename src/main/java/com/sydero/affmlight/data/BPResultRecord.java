/*
 * Gives typed access to the five columns of a BPResult row. Each getter and setter passes a fixed
 * COLUMNS position to the inherited Model getLong or set call. The three overrides hand Model the
 * table name, the column list and the key column. Every column is read and written as a Long.
 */
package com.sydero.affmlight.data;

import android.database.Cursor;

import java.math.BigInteger;

import org.json.JSONObject;

import com.sydero.affmlight.framework.AppDatabase;
import com.sydero.affmlight.framework.Model;

/**
 * Abstract row model for the BPResult table. Storage is handled by Model.
 */
public abstract class BPResultRecord extends Model {

    /**
     * Used both by getTableName and, through string concatenation, in the DELETE statement of
     * removeAll, so a rename reaches both.
     */
    public static final String TABLE_NAME = "BPResult";
    /**
     * Only the last four bytes of the name reach the int: "sult" gives 0x73756C74.
     */
    public static final int NOTIFICATION_ID = new BigInteger(TABLE_NAME.getBytes()).intValue();

    /**
     * Accessors index this array by position, so keep the order; entry 0 is the key.
     */
    public static final String[] COLUMNS = new String[] {
        "BPResult_ID",
        "BPSearch_ID",
        "C_BPartner_ID",
        "AD_User_ID",
        "SeqNo"
    };

    /**
     * Deletes every row in the table.
     */
    public static int removeAll() {
        // The statement has no WHERE clause, and the int from executeUpdate is passed back
        // unchanged.
        return(AppDatabase.getInstance().executeUpdate("DELETE FROM " + TABLE_NAME));
    }

    /**
     * The four constructors add no logic of their own. Each forwards its argument (none, a local
     * id, a cursor row or a JSON object) to the matching Model constructor.
     */
    public BPResultRecord() {
        super();
    }

    public BPResultRecord(long localID) {
        super(localID);
    }

    public BPResultRecord(Cursor data) {
        super(data);
    }

    public BPResultRecord(JSONObject jsonData) {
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
        // The key is whatever sits at index 0, so moving BPResult_ID away from the front changes
        // what this method reports.
        return(COLUMNS[0]);
    }

    public Long getBPResult_ID() {
        return(getLong(COLUMNS[0]));
    }

    public void setBPResult_ID(Long value) {
        set(COLUMNS[0], value);
    }

    public Long getBPSearch_ID() {
        return(getLong(COLUMNS[1]));
    }

    public void setBPSearch_ID(Long value) {
        set(COLUMNS[1], value);
    }

    public Long getC_BPartner_ID() {
        return(getLong(COLUMNS[2]));
    }

    public void setC_BPartner_ID(Long value) {
        set(COLUMNS[2], value);
    }

    public Long getAD_User_ID() {
        return(getLong(COLUMNS[3]));
    }

    public void setAD_User_ID(Long value) {
        set(COLUMNS[3], value);
    }

    /**
     * SeqNo goes through getLong like the id columns, not through getInteger.
     */
    public Long getSeqNo() {
        return(getLong(COLUMNS[4]));
    }

    public void setSeqNo(Long value) {
        set(COLUMNS[4], value);
    }

} // end of BPResultRecord
