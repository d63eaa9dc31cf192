package com.sydero.affmlight.data;

import android.database.Cursor;

import com.sydero.affmlight.framework.AppDatabase;
import com.sydero.affmlight.framework.Model;

import java.math.BigInteger;

import org.json.JSONObject;

/**
 * Abstract column layer over AD_User; every accessor reads or writes through Model by a literal
 * column name that must appear in COLUMNS.
 */
public abstract class AdUser extends Model {

    public static final String TABLE_NAME = "AD_User";
    /**
     * The name's bytes form one big-endian number, and intValue keeps its low 32 bits, so for
     * "AD_User" the id comes from the bytes of "User" alone; ASCII names keep it positive.
     */
    public static final int NOTIFICATION_ID = new BigInteger(
                    TABLE_NAME.getBytes()).intValue();

    /**
     * AD_User_ID must stay the first entry, because getIdColumn takes index zero as the id.
     */
    public static final String[] COLUMNS = new String[] {
            "AD_User_ID",
            "C_BPartner_ID",
            "AFTS_UserContract_ID",
            "Phone",
            "Phone2",
            "Email",
            "ContactName",
            "C_BPartner_Location_ID",
            "ProfilePicture_ID" };

    public static int removeAll() {
        // Removes every row of the table; the table name is written out again here, so it must
        // change along with TABLE_NAME.
        return AppDatabase.getInstance().executeUpdate("DELETE FROM AD_User");
    }

    /**
     * Construct a new {@link AdUser} with no given id
     */
    public AdUser() {
        super();
    }

    public AdUser(long id) {
        super(id);
    }

    public AdUser(JSONObject json) {
        super(json);
    }

    public AdUser(Cursor cursor) {
        super(cursor);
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
     * Property column AFTS_UserContract_ID
     */

    /**
     * @return a {@link Long} corresponding to the AFTS_UserContract_ID column value
     */
    public Long getAFTS_UserContract_ID() {
        return getLong("AFTS_UserContract_ID");
    }

    /**
     * Sets the AFTS_UserContract_ID column value
     */
    public void setAFTS_UserContract_ID(Long AFTS_UserContract_ID) {
        set("AFTS_UserContract_ID", AFTS_UserContract_ID);
    }

    /*
     * Property column Phone
     */

    /**
     * @return a {@link String} corresponding to the Phone column value
     */
    public String getPhone() {
        return getString("Phone");
    }

    /**
     * Sets the Phone column value
     */
    public void setPhone(String Phone) {
        set("Phone", Phone);
    }

    /*
     * Property column Phone2
     */

    /**
     * @return a {@link String} corresponding to the Phone2 column value
     */
    public String getPhone2() {
        return getString("Phone2");
    }

    /**
     * Sets the Phone2 column value
     */
    public void setPhone2(String Phone2) {
        set("Phone2", Phone2);
    }

    /*
     * Property column Email
     */

    /**
     * @return a {@link String} corresponding to the Email column value
     */
    public String getEmail() {
        return getString("Email");
    }

    /**
     * Sets the Email column value
     */
    public void setEmail(String Email) {
        set("Email", Email);
    }

    /*
     * Property column ContactName
     */

    /**
     * @return a {@link String} corresponding to the ContactName column value
     */
    public String getContactName() {
        return getString("ContactName");
    }

    /**
     * Sets the ContactName column value
     */
    public void setContactName(String ContactName) {
        set("ContactName", ContactName);
    }

    /*
     * Property column C_BPartner_Location_ID
     */

    /**
     * @return a {@link Long} corresponding to the C_BPartner_Location_ID column value
     */
    public Long getC_BPartner_Location_ID() {
        return getLong("C_BPartner_Location_ID");
    }

    /**
     * Sets the C_BPartner_Location_ID column value
     */
    public void setC_BPartner_Location_ID(Long C_BPartner_Location_ID) {
        set("C_BPartner_Location_ID", C_BPartner_Location_ID);
    }

    /*
     * Property column ProfilePicture_ID
     */

    /**
     * @return a {@link Long} corresponding to the ProfilePicture_ID column value
     */
    public Long getProfilePicture_ID() {
        return getLong("ProfilePicture_ID");
    }

    /**
     * Sets the ProfilePicture_ID column value
     */
    public void setProfilePicture_ID(Long ProfilePicture_ID) {
        set("ProfilePicture_ID", ProfilePicture_ID);
    }

    @Override
    public String getIdColumn() {
        // Reordering COLUMNS silently changes which column is treated as the id.
        return COLUMNS[0];
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String[] getColumns() {
        // The shared static array is returned, not a copy, so callers must not write into it.
        return COLUMNS;
    }

}
