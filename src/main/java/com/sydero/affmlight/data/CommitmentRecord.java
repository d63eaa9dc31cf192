/*
 * Maps one row of the AFGO_Commitment table onto Model, exposing each column through a typed
 * getter and setter keyed by its literal name. The static members give the table name, the ordered
 * column list whose first entry getIdColumn uses as the key, and a notification number computed
 * from the name; removeAll clears the table directly through AppDatabase.
 */
package com.sydero.affmlight.data;

import android.database.Cursor;

import java.math.BigInteger;

import org.json.JSONObject;

import com.sydero.affmlight.framework.AppDatabase;
import com.sydero.affmlight.framework.Model;

public abstract class CommitmentRecord extends Model {

    public static final String TABLE_NAME = "AFGO_Commitment";
    /**
     * Low 32 bits of the name's bytes taken as a big-endian integer, that is, only the last four
     * bytes, "ment", decide the value.
     */
    public static final int NOTIFICATION_ID = new BigInteger(TABLE_NAME.getBytes()).intValue();
    public static final String[] COLUMNS = {
            "AFGO_Commitment_ID", "AFGO_Program_ID", "ProgramName", "C_BPartner_ID", "DateTo", "DateFrom", "IsInterOrgCommitment", "DateDoc", "Updated", "DocumentNo", "MinimumAllocationLevel", "MaximumAllocationLevel",
    };

    /**
     * Deletes every row with no WHERE clause and returns executeUpdate's int unchanged.
     */
    public static int removeAll() {
        return AppDatabase.getInstance().executeUpdate("DELETE FROM " + TABLE_NAME);
    }

    public CommitmentRecord() {
    }

    public CommitmentRecord(long id) {
        super(id);
    }

    public CommitmentRecord(Cursor cursor) {
        super(cursor);
    }

    public CommitmentRecord(JSONObject values) {
        super(values);
    }

    @Override
    public String getIdColumn() {
        return COLUMNS[0];
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String[] getColumns() {
        return COLUMNS;
    }

    public Long getAFGO_Commitment_ID() {
        return getLong("AFGO_Commitment_ID");
    }
    public void setAFGO_Commitment_ID(Long value) {
        set("AFGO_Commitment_ID", value);
    }

    public Long getAFGO_Program_ID() {
        return getLong("AFGO_Program_ID");
    }
    public void setAFGO_Program_ID(Long value) {
        set("AFGO_Program_ID", value);
    }

    public String getProgramName() {
        return getString("ProgramName");
    }
    public void setProgramName(String value) {
        set("ProgramName", value);
    }

    public Long getC_BPartner_ID() {
        return getLong("C_BPartner_ID");
    }
    public void setC_BPartner_ID(Long value) {
        set("C_BPartner_ID", value);
    }

    /**
     * DateTo, DateFrom, DateDoc and Updated are held as Long values rather than date objects, so
     * callers convert them themselves.
     */
    public Long getDateTo() {
        return getLong("DateTo");
    }
    public void setDateTo(Long value) {
        set("DateTo", value);
    }

    public Long getDateFrom() {
        return getLong("DateFrom");
    }
    public void setDateFrom(Long value) {
        set("DateFrom", value);
    }

    /**
     * The boolean column goes through getBoolean and setBoolean instead of set, leaving the stored
     * form of the flag to Model.
     */
    public Boolean isIsInterOrgCommitment() {
        return getBoolean("IsInterOrgCommitment");
    }
    public void setIsInterOrgCommitment(Boolean value) {
        setBoolean("IsInterOrgCommitment", value);
    }

    public Long getDateDoc() {
        return getLong("DateDoc");
    }
    public void setDateDoc(Long value) {
        set("DateDoc", value);
    }

    public Long getUpdated() {
        return getLong("Updated");
    }
    public void setUpdated(Long value) {
        set("Updated", value);
    }

    /**
     * DocumentNo is read and written as a Long, not a String.
     */
    public Long getDocumentNo() {
        return getLong("DocumentNo");
    }
    public void setDocumentNo(Long value) {
        set("DocumentNo", value);
    }

    /**
     * The two allocation levels are the only Integer columns in this record; nothing here checks
     * that the minimum stays at or below the maximum.
     */
    public Integer getMinimumAllocationLevel() {
        return getInteger("MinimumAllocationLevel");
    }
    public void setMinimumAllocationLevel(Integer value) {
        set("MinimumAllocationLevel", value);
    }

    public Integer getMaximumAllocationLevel() {
        return getInteger("MaximumAllocationLevel");
    }
    public void setMaximumAllocationLevel(Integer value) {
        set("MaximumAllocationLevel", value);
    }

}
