/*
 * Maps one row of the AFGO_CommitmentLine table onto the Model base class, which holds the values
 * by column name. The static members describe the table: its name, the ordered column list that
 * the three overrides hand back to Model, and a notification number derived from the name. Each
 * typed accessor pair reads or writes one column by its literal name through Model's getLong,
 * getString or set, so these literals and COLUMNS must agree. The class is abstract, so rows are
 * handled through subclasses built with one of the four constructors.
 */
package com.sydero.affmlight.data;

import android.database.Cursor;

import java.math.BigInteger;

import org.json.JSONObject;

import com.sydero.affmlight.framework.AppDatabase;
import com.sydero.affmlight.framework.Model;

public abstract class CommitmentLineRecord extends Model {

    public static final String TABLE_NAME = "AFGO_CommitmentLine";
    /**
     * Built from the bytes of TABLE_NAME read as one big-endian signed integer; intValue keeps
     * only its low 32 bits, so the result depends on just the last four bytes of the name, here
     * those of "Line".
     */
    public static final int NOTIFICATION_ID = new BigInteger(TABLE_NAME.getBytes()).intValue();
    /**
     * Order matters: getIdColumn returns the first entry, so AFGO_CommitmentLine_ID must stay at
     * index 0. getColumns hands out this same array rather than a copy.
     */
    public static final String[] COLUMNS = {
            "AFGO_CommitmentLine_ID", "AFGO_Commitment_ID", "M_Product_ID", "AFGO_ProjectCluster_ID", "ProjectClusterName", "AFGO_Project_ID", "ProjectName", "AFGO_Phase_ID", "PhaseName", "AFGO_Activity_ID", "ActivityName", "AFGO_ServiceType_ID", "AFGO_ServiceTypeName", "M_ProductName", "M_ProductDescription", "Qty", "Price", "C_Charge_ID", "Line", "LineNetAmt",
    };

    /**
     * Runs an unconditioned DELETE, emptying the whole table, and passes back the int that
     * AppDatabase.executeUpdate returns.
     */
    public static int removeAll() {
        return AppDatabase.getInstance().executeUpdate("DELETE FROM " + TABLE_NAME);
    }

    /**
     * The four constructors only forward to the matching Model constructor: with nothing, a row
     * id, a database Cursor, or a JSONObject of values.
     */
    public CommitmentLineRecord() {
    }

    public CommitmentLineRecord(long id) {
        super(id);
    }

    public CommitmentLineRecord(Cursor cursor) {
        super(cursor);
    }

    public CommitmentLineRecord(JSONObject values) {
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

    public Long getAFGO_CommitmentLine_ID() {
        return getLong("AFGO_CommitmentLine_ID");
    }
    public void setAFGO_CommitmentLine_ID(Long value) {
        set("AFGO_CommitmentLine_ID", value);
    }

    public Long getAFGO_Commitment_ID() {
        return getLong("AFGO_Commitment_ID");
    }
    public void setAFGO_Commitment_ID(Long value) {
        set("AFGO_Commitment_ID", value);
    }

    public Long getM_Product_ID() {
        return getLong("M_Product_ID");
    }
    public void setM_Product_ID(Long value) {
        set("M_Product_ID", value);
    }

    public Long getAFGO_ProjectCluster_ID() {
        return getLong("AFGO_ProjectCluster_ID");
    }
    public void setAFGO_ProjectCluster_ID(Long value) {
        set("AFGO_ProjectCluster_ID", value);
    }

    /**
     * Names such as ProjectClusterName sit next to their ID columns and are set independently of
     * them, so setting an ID does not change the stored name or the reverse.
     */
    public String getProjectClusterName() {
        return getString("ProjectClusterName");
    }
    public void setProjectClusterName(String value) {
        set("ProjectClusterName", value);
    }

    public Long getAFGO_Project_ID() {
        return getLong("AFGO_Project_ID");
    }
    public void setAFGO_Project_ID(Long value) {
        set("AFGO_Project_ID", value);
    }

    public String getProjectName() {
        return getString("ProjectName");
    }
    public void setProjectName(String value) {
        set("ProjectName", value);
    }

    public Long getAFGO_Phase_ID() {
        return getLong("AFGO_Phase_ID");
    }
    public void setAFGO_Phase_ID(Long value) {
        set("AFGO_Phase_ID", value);
    }

    public String getPhaseName() {
        return getString("PhaseName");
    }
    public void setPhaseName(String value) {
        set("PhaseName", value);
    }

    public Long getAFGO_Activity_ID() {
        return getLong("AFGO_Activity_ID");
    }
    public void setAFGO_Activity_ID(Long value) {
        set("AFGO_Activity_ID", value);
    }

    public String getActivityName() {
        return getString("ActivityName");
    }
    public void setActivityName(String value) {
        set("ActivityName", value);
    }

    public Long getAFGO_ServiceType_ID() {
        return getLong("AFGO_ServiceType_ID");
    }
    public void setAFGO_ServiceType_ID(Long value) {
        set("AFGO_ServiceType_ID", value);
    }

    public String getAFGO_ServiceTypeName() {
        return getString("AFGO_ServiceTypeName");
    }
    public void setAFGO_ServiceTypeName(String value) {
        set("AFGO_ServiceTypeName", value);
    }

    public String getM_ProductName() {
        return getString("M_ProductName");
    }
    public void setM_ProductName(String value) {
        set("M_ProductName", value);
    }

    public String getM_ProductDescription() {
        return getString("M_ProductDescription");
    }
    public void setM_ProductDescription(String value) {
        set("M_ProductDescription", value);
    }

    /**
     * Qty, Price and LineNetAmt are all typed as Long here, as whole numbers, unlike the Double
     * amounts used by other records in this package.
     */
    public Long getQty() {
        return getLong("Qty");
    }
    public void setQty(Long value) {
        set("Qty", value);
    }

    public Long getPrice() {
        return getLong("Price");
    }
    public void setPrice(Long value) {
        set("Price", value);
    }

    public Long getC_Charge_ID() {
        return getLong("C_Charge_ID");
    }
    public void setC_Charge_ID(Long value) {
        set("C_Charge_ID", value);
    }

    public Long getLine() {
        return getLong("Line");
    }
    public void setLine(Long value) {
        set("Line", value);
    }

    public Long getLineNetAmt() {
        return getLong("LineNetAmt");
    }
    public void setLineNetAmt(Long value) {
        set("LineNetAmt", value);
    }

}
