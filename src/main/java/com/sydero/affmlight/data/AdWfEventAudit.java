package com.sydero.affmlight.data;

import android.database.Cursor;

import com.sydero.affmlight.framework.AppDatabase;
import com.sydero.affmlight.framework.Model;

import java.math.BigInteger;

import org.json.JSONObject;

/**
 * Abstract column layer over AD_WF_EventAudit; accessors key values by literal column names that
 * must match COLUMNS.
 */
public abstract class AdWfEventAudit extends Model {

    public static final String TABLE_NAME = "AD_WF_EventAudit";
    /**
     * Only the last four bytes of the name survive intValue, here those of "udit".
     */
    public static final int NOTIFICATION_ID = new BigInteger(
                    TABLE_NAME.getBytes()).intValue();

    /**
     * AD_WF_EventAudit_ID is first, so getIdColumn uses it as the id; reordering changes that.
     */
    public static final String[] COLUMNS = new String[] {
            "AD_WF_EventAudit_ID",
            "AD_WF_Process_ID",
            "Created",
            "Nodename",
            "Username",
            "TextMsg",
            "Description" };

    public static int removeAll() {
        // Removes every row; the table name is written out again here and must change along with
        // TABLE_NAME.
        return AppDatabase.getInstance().executeUpdate("DELETE FROM AD_WF_EventAudit");
    }

    /**
     * Construct a new {@link AdWfEventAudit} with no given id
     */
    public AdWfEventAudit() {
        super();
    }

    public AdWfEventAudit(long id) {
        super(id);
    }

    public AdWfEventAudit(JSONObject json) {
        super(json);
    }

    public AdWfEventAudit(Cursor cursor) {
        super(cursor);
    }

    /*
     * Property column AD_WF_EventAudit_ID
     */

    /**
     * @return a {@link Long} corresponding to the AD_WF_EventAudit_ID column value
     */
    public Long getAD_WF_EventAudit_ID() {
        return getLong("AD_WF_EventAudit_ID");
    }

    /**
     * Sets the AD_WF_EventAudit_ID column value
     */
    public void setAD_WF_EventAudit_ID(Long AD_WF_EventAudit_ID) {
        set("AD_WF_EventAudit_ID", AD_WF_EventAudit_ID);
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
     * Property column Created
     */

    /**
     * @return a {@link Long} corresponding to the Created column value
     */
    public Long getCreated() {
        // Created is held as a Long rather than a date type.
        return getLong("Created");
    }

    /**
     * Sets the Created column value
     */
    public void setCreated(Long Created) {
        set("Created", Created);
    }

    /*
     * Property column Nodename
     */

    /**
     * @return a {@link String} corresponding to the Nodename column value
     */
    public String getNodename() {
        return getString("Nodename");
    }

    /**
     * Sets the Nodename column value
     */
    public void setNodename(String Nodename) {
        set("Nodename", Nodename);
    }

    /*
     * Property column Username
     */

    /**
     * @return a {@link String} corresponding to the Username column value
     */
    public String getUsername() {
        return getString("Username");
    }

    /**
     * Sets the Username column value
     */
    public void setUsername(String Username) {
        set("Username", Username);
    }

    /*
     * Property column TextMsg
     */

    /**
     * @return a {@link String} corresponding to the TextMsg column value
     */
    public String getTextMsg() {
        return getString("TextMsg");
    }

    /**
     * Sets the TextMsg column value
     */
    public void setTextMsg(String TextMsg) {
        set("TextMsg", TextMsg);
    }

    /*
     * Property column Description
     */

    /**
     * @return a {@link String} corresponding to the Description column value
     */
    public String getDescription() {
        return getString("Description");
    }

    /**
     * Sets the Description column value
     */
    public void setDescription(String Description) {
        set("Description", Description);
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

}
