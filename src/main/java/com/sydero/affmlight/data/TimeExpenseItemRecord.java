/*
 * Maps one row of the AFGO_TimeExpenseItem table onto Model, giving each of its twelve columns a
 * typed getter and setter keyed by its literal name. The static members give the table name, the
 * ordered column list whose first entry is the key, and a notification number from the name;
 * removeAll deletes the table's rows through AppDatabase.
 */
package com.sydero.affmlight.data;

import android.database.Cursor;

import java.math.BigInteger;

import org.json.JSONObject;

import com.sydero.affmlight.framework.AppDatabase;
import com.sydero.affmlight.framework.Model;

public abstract class TimeExpenseItemRecord extends Model {

    public static final String TABLE_NAME = "AFGO_TimeExpenseItem";
    /**
     * Derived from the name's bytes as a big-endian integer cut to its low 32 bits, so just the
     * last four bytes, "Item", decide it.
     */
    public static final int NOTIFICATION_ID = new BigInteger(TABLE_NAME.getBytes()).intValue();
    public static final String[] COLUMNS = {
            "AFGO_TimeExpenseItem_ID", "AFGO_Program_ID", "AFGO_ProjectCluster_ID", "AFGO_Project_ID", "AFGO_Phase_ID", "AFGO_Activity_ID", "Description", "Updated", "ChargeAmt", "M_Product_ID", "IsTime", "Name",
    };

    /**
     * Deletes all rows unconditionally and returns the int executeUpdate gives back.
     */
    public static int removeAll() {
        return AppDatabase.getInstance().executeUpdate("DELETE FROM " + TABLE_NAME);
    }

    public TimeExpenseItemRecord() {
    }

    public TimeExpenseItemRecord(long id) {
        super(id);
    }

    public TimeExpenseItemRecord(Cursor cursor) {
        super(cursor);
    }

    public TimeExpenseItemRecord(JSONObject values) {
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

    public Long getAFGO_TimeExpenseItem_ID() {
        return getLong("AFGO_TimeExpenseItem_ID");
    }
    public void setAFGO_TimeExpenseItem_ID(Long value) {
        set("AFGO_TimeExpenseItem_ID", value);
    }

    /**
     * Program, cluster, project, phase and activity are each stored as a separate Long id; the
     * setters do not check that they belong together.
     */
    public Long getAFGO_Program_ID() {
        return getLong("AFGO_Program_ID");
    }
    public void setAFGO_Program_ID(Long value) {
        set("AFGO_Program_ID", value);
    }

    public Long getAFGO_ProjectCluster_ID() {
        return getLong("AFGO_ProjectCluster_ID");
    }
    public void setAFGO_ProjectCluster_ID(Long value) {
        set("AFGO_ProjectCluster_ID", value);
    }

    public Long getAFGO_Project_ID() {
        return getLong("AFGO_Project_ID");
    }
    public void setAFGO_Project_ID(Long value) {
        set("AFGO_Project_ID", value);
    }

    public Long getAFGO_Phase_ID() {
        return getLong("AFGO_Phase_ID");
    }
    public void setAFGO_Phase_ID(Long value) {
        set("AFGO_Phase_ID", value);
    }

    public Long getAFGO_Activity_ID() {
        return getLong("AFGO_Activity_ID");
    }
    public void setAFGO_Activity_ID(Long value) {
        set("AFGO_Activity_ID", value);
    }

    public String getDescription() {
        return getString("Description");
    }
    public void setDescription(String value) {
        set("Description", value);
    }

    /**
     * Updated is kept as a Long, like the Updated columns of the other records here.
     */
    public Long getUpdated() {
        return getLong("Updated");
    }
    public void setUpdated(Long value) {
        set("Updated", value);
    }

    /**
     * ChargeAmt is a Double, unlike the Long amounts in CommitmentLineRecord.
     */
    public Double getChargeAmt() {
        return getDouble("ChargeAmt");
    }
    public void setChargeAmt(Double value) {
        set("ChargeAmt", value);
    }

    public Long getM_Product_ID() {
        return getLong("M_Product_ID");
    }
    public void setM_Product_ID(Long value) {
        set("M_Product_ID", value);
    }

    /**
     * IsTime goes through getBoolean and setBoolean rather than set, so Model decides how the flag
     * is stored.
     */
    public Boolean isIsTime() {
        return getBoolean("IsTime");
    }
    public void setIsTime(Boolean value) {
        setBoolean("IsTime", value);
    }

    public String getName() {
        return getString("Name");
    }
    public void setName(String value) {
        set("Name", value);
    }

}
