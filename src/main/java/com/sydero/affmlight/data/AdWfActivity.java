package com.sydero.affmlight.data;

import android.database.Cursor;

import com.sydero.affmlight.framework.AppDatabase;
import com.sydero.affmlight.framework.Model;

import java.math.BigInteger;

import org.json.JSONObject;

/**
 * Abstract column layer over AD_WF_Activity; every accessor's literal column name must match an
 * entry in COLUMNS.
 */
public abstract class AdWfActivity extends Model {

    public static final String TABLE_NAME = "AD_WF_Activity";
    /**
     * The name's bytes are read as one big-endian number and only its low 32 bits are kept, so the
     * id depends on the last four bytes, "vity".
     */
    public static final int NOTIFICATION_ID = new BigInteger(
                    TABLE_NAME.getBytes()).intValue();

    /**
     * AD_WF_Activity_ID must stay first, since getIdColumn returns index zero; the thirteen names
     * here are the full column set.
     */
    public static final String[] COLUMNS = new String[] {
            "AD_WF_Activity_ID",
            "AD_WF_Process_ID",
            "AD_Table_ID",
            "Record_ID",
            "Node",
            "Organization",
            "Summary",
            "Accept",
            "Comment",
            "Updated",
            "AD_User_ID",
            "IsUpdated",
            "AppSyncID" };

    public static int removeAll() {
        // Removes every row; the table name is repeated as a literal, so renaming TABLE_NAME needs
        // this string changed too.
        return AppDatabase.getInstance().executeUpdate("DELETE FROM AD_WF_Activity");
    }

    /**
     * Construct a new {@link AdWfActivity} with no given id
     */
    public AdWfActivity() {
        super();
    }

    public AdWfActivity(long id) {
        super(id);
    }

    public AdWfActivity(JSONObject json) {
        super(json);
    }

    public AdWfActivity(Cursor cursor) {
        super(cursor);
    }

    /*
     * Property column AD_WF_Activity_ID
     */

    /**
     * @return a {@link Long} corresponding to the AD_WF_Activity_ID column value
     */
    public Long getAD_WF_Activity_ID() {
        return getLong("AD_WF_Activity_ID");
    }

    /**
     * Sets the AD_WF_Activity_ID column value
     */
    public void setAD_WF_Activity_ID(Long AD_WF_Activity_ID) {
        set("AD_WF_Activity_ID", AD_WF_Activity_ID);
    }

    /*
     * Property column AD_WF_Process_ID
     */

    /**
     * @return a {@link Long} corresponding to the AD_WF_Process_ID column value
     */
    public Long getAD_WF_Process_ID() {
        return getLong("AD_WF_Process_ID");
    }

    /**
     * Sets the AD_WF_Process_ID column value
     */
    public void setAD_WF_Process_ID(Long AD_WF_Process_ID) {
        set("AD_WF_Process_ID", AD_WF_Process_ID);
    }

    /*
     * Property column AD_Table_ID
     */

    /**
     * @return a {@link Long} corresponding to the AD_Table_ID column value
     */
    public Long getAD_Table_ID() {
        return getLong("AD_Table_ID");
    }

    /**
     * Sets the AD_Table_ID column value
     */
    public void setAD_Table_ID(Long AD_Table_ID) {
        set("AD_Table_ID", AD_Table_ID);
    }

    /*
     * Property column Record_ID
     */

    /**
     * @return a {@link Long} corresponding to the Record_ID column value
     */
    public Long getRecord_ID() {
        return getLong("Record_ID");
    }

    /**
     * Sets the Record_ID column value
     */
    public void setRecord_ID(Long Record_ID) {
        set("Record_ID", Record_ID);
    }

    /*
     * Property column Node
     */

    /**
     * @return a {@link String} corresponding to the Node column value
     */
    public String getNode() {
        return getString("Node");
    }

    /**
     * Sets the Node column value
     */
    public void setNode(String Node) {
        set("Node", Node);
    }

    /*
     * Property column Organization
     */

    /**
     * @return a {@link String} corresponding to the Organization column value
     */
    public String getOrganization() {
        return getString("Organization");
    }

    /**
     * Sets the Organization column value
     */
    public void setOrganization(String Organization) {
        set("Organization", Organization);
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
     * Property column Accept
     */

    /**
     * @return a {@link Boolean} corresponding to the Accept column value
     */
    public Boolean isAccept() {
        // Accept is read through getBoolean, unlike the Long and String columns of this class.
        return getBoolean("Accept");
    }

    /**
     * Sets the Accept column value
     */
    public void setAccept(Boolean Accept) {
        // Boolean columns are written through setBoolean, not set; Accept and IsUpdated both
        // follow this.
        setBoolean("Accept", Accept);
    }

    /*
     * Property column Comment
     */

    /**
     * @return a {@link String} corresponding to the Comment column value
     */
    public String getComment() {
        return getString("Comment");
    }

    /**
     * Sets the Comment column value
     */
    public void setComment(String Comment) {
        set("Comment", Comment);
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

    /**
     * Same Boolean pair as Accept, getBoolean for reading and setBoolean for writing.
     */
    public Boolean isIsUpdated() {
        return getBoolean("IsUpdated");
    }

    public void setIsUpdated(Boolean IsUpdated) {
        setBoolean("IsUpdated", IsUpdated);
    }

    /**
     * @return a {@link Long} corresponding to the AppSyncID column value
     */
    public Long getAppSyncID() {
        return getLong("AppSyncID");
    }

    /**
     * Sets the AppSyncID column value
     */
    public void setAppSyncID(Long AppSyncID) {
        set("AppSyncID", AppSyncID);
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
        // The shared static array is returned, so any write into it changes the columns seen by
        // every instance.
        return COLUMNS;
    }

}
