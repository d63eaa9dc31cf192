package com.sydero.affmlight.data;

import android.database.Cursor;

import com.sydero.affmlight.framework.AppDatabase;
import com.sydero.affmlight.framework.Model;

import java.math.BigInteger;

import org.json.JSONObject;

/**
 * Abstract column layer over R_Request; each accessor keys its value by a literal column name that
 * must appear in COLUMNS.
 */
public abstract class RRequest extends Model {

    public static final String TABLE_NAME = "R_Request";
    /**
     * intValue keeps the low 32 bits of the name's big-endian byte value, so for "R_Request" the
     * id comes from the bytes of "uest" only.
     */
    public static final int NOTIFICATION_ID = new BigInteger(
                    TABLE_NAME.getBytes()).intValue();

    /**
     * R_Request_ID must remain the first entry, because getIdColumn takes index zero as the id
     * column.
     */
    public static final String[] COLUMNS = new String[] {
            "R_Request_ID",
            "Summary",
            "SalesRep_ID",
            "DateLastAction",
            "C_BPartner_ID",
            "AD_User_ID",
            "R_RequestType_ID",
            "Updated",
            "UpdatedBy",
            "UpdatedByName" };

    public static int removeAll() {
        // Deletes every row; this literal repeats TABLE_NAME and must follow any rename.
        return AppDatabase.getInstance().executeUpdate("DELETE FROM R_Request");
    }

    /**
     * Construct a new {@link RRequest} with no given id
     */
    public RRequest() {
        super();
    }

    public RRequest(long id) {
        super(id);
    }

    public RRequest(JSONObject json) {
        super(json);
    }

    public RRequest(Cursor cursor) {
        super(cursor);
    }

    /*
     * Property column R_Request_ID
     */

    /**
     * @return a {@link Long} corresponding to the R_Request_ID column value
     */
    public Long getR_Request_ID() {
        return getLong("R_Request_ID");
    }

    /**
     * Sets the R_Request_ID column value
     */
    public void setR_Request_ID(Long R_Request_ID) {
        set("R_Request_ID", R_Request_ID);
    }

    /*
     * Property column Summary
     */

    /**
     * @return a {@link String} corresponding to the Summary column value
     */
    public String getSummary() {
        return getString("Summary");
    }

    /**
     * Sets the Summary column value
     */
    public void setSummary(String Summary) {
        set("Summary", Summary);
    }

    /*
     * Property column SalesRep_ID
     */

    /**
     * @return a {@link Long} corresponding to the SalesRep_ID column value
     */
    public Long getSalesRep_ID() {
        return getLong("SalesRep_ID");
    }

    /**
     * Sets the SalesRep_ID column value
     */
    public void setSalesRep_ID(Long SalesRep_ID) {
        set("SalesRep_ID", SalesRep_ID);
    }

    /*
     * Property column DateLastAction
     */

    /**
     * @return a {@link Long} corresponding to the DateLastAction column value
     */
    public Long getDateLastAction() {
        // DateLastAction is held as a Long, like Updated, not as a date type.
        return getLong("DateLastAction");
    }

    /**
     * Sets the DateLastAction column value
     */
    public void setDateLastAction(Long DateLastAction) {
        set("DateLastAction", DateLastAction);
    }

    /*
     * Property column C_BPartner_ID
     */

    /**
     * @return a {@link Long} corresponding to the C_BPartner_ID column value
     */
    public Long getC_BPartner_ID() {
        return getLong("C_BPartner_ID");
    }

    /**
     * Sets the C_BPartner_ID column value
     */
    public void setC_BPartner_ID(Long C_BPartner_ID) {
        set("C_BPartner_ID", C_BPartner_ID);
    }

    /*
     * Property column AD_User_ID
     */

    /**
     * @return a {@link Long} corresponding to the AD_User_ID column value
     */
    public Long getAD_User_ID() {
        return getLong("AD_User_ID");
    }

    /**
     * Sets the AD_User_ID column value
     */
    public void setAD_User_ID(Long AD_User_ID) {
        set("AD_User_ID", AD_User_ID);
    }

    /*
     * Property column R_RequestType_ID
     */

    /**
     * @return a {@link Long} corresponding to the R_RequestType_ID column value
     */
    public Long getR_RequestType_ID() {
        return getLong("R_RequestType_ID");
    }

    /**
     * Sets the R_RequestType_ID column value
     */
    public void setR_RequestType_ID(Long R_RequestType_ID) {
        set("R_RequestType_ID", R_RequestType_ID);
    }

    /*
     * Property column Updated
     */

    /**
     * @return a {@link Long} corresponding to the Updated column value
     */
    public Long getUpdated() {
        return getLong("Updated");
    }

    /**
     * Sets the Updated column value
     */
    public void setUpdated(Long Updated) {
        set("Updated", Updated);
    }

    /*
     * Property column UpdatedBy
     */

    /**
     * @return a {@link Long} corresponding to the UpdatedBy column value
     */
    public Long getUpdatedBy() {
        return getLong("UpdatedBy");
    }

    /**
     * Sets the UpdatedBy column value
     */
    public void setUpdatedBy(Long UpdatedBy) {
        set("UpdatedBy", UpdatedBy);
    }

    /*
     * Property column UpdatedByName
     */

    /**
     * @return a {@link String} corresponding to the UpdatedByName column value
     */
    public String getUpdatedByName() {
        return getString("UpdatedByName");
    }

    /**
     * Sets the UpdatedByName column value
     */
    public void setUpdatedByName(String UpdatedByName) {
        set("UpdatedByName", UpdatedByName);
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
        // Returns the shared static array itself; callers must not write into it.
        return COLUMNS;
    }

}
