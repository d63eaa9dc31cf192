/*
 * Maps one row of the AFGO_TeamMemberUser table, a user's names and contact details, onto Model
 * through typed accessors keyed by literal column names. The statics name the table, list the
 * columns with AD_User_ID first so getIdColumn uses the user id as the key, and derive a
 * notification number from the name.
 */
package com.sydero.affmlight.data;

import android.database.Cursor;

import java.math.BigInteger;

import org.json.JSONObject;

import com.sydero.affmlight.framework.AppDatabase;
import com.sydero.affmlight.framework.Model;

public abstract class TeamMemberUserRecord extends Model {

    public static final String TABLE_NAME = "AFGO_TeamMemberUser";
    /**
     * Only the last four bytes of the name, "User", affect this value, since intValue keeps the
     * low 32 bits of the big-endian integer.
     */
    public static final int NOTIFICATION_ID = new BigInteger(TABLE_NAME.getBytes()).intValue();
    public static final String[] COLUMNS = {
            "AD_User_ID", "C_BPartner_ID", "Name", "Name2", "Email", "Phone", "Phone2", "ProfilePicture_ID",
    };

    /**
     * Runs a DELETE without a WHERE clause and returns executeUpdate's int.
     */
    public static int removeAll() {
        return AppDatabase.getInstance().executeUpdate("DELETE FROM " + TABLE_NAME);
    }

    public TeamMemberUserRecord() {
    }

    public TeamMemberUserRecord(long id) {
        super(id);
    }

    public TeamMemberUserRecord(Cursor cursor) {
        super(cursor);
    }

    public TeamMemberUserRecord(JSONObject values) {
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

    /**
     * Reads the key column; getIdColumn points at the same name through COLUMNS[0].
     */
    public Long getAD_User_ID() {
        return getLong("AD_User_ID");
    }
    public void setAD_User_ID(Long value) {
        set("AD_User_ID", value);
    }

    public Long getC_BPartner_ID() {
        return getLong("C_BPartner_ID");
    }
    public void setC_BPartner_ID(Long value) {
        set("C_BPartner_ID", value);
    }

    public String getName() {
        return getString("Name");
    }
    public void setName(String value) {
        set("Name", value);
    }

    public String getName2() {
        return getString("Name2");
    }
    public void setName2(String value) {
        set("Name2", value);
    }

    public String getEmail() {
        return getString("Email");
    }
    public void setEmail(String value) {
        set("Email", value);
    }

    public String getPhone() {
        return getString("Phone");
    }
    public void setPhone(String value) {
        set("Phone", value);
    }

    public String getPhone2() {
        return getString("Phone2");
    }
    public void setPhone2(String value) {
        set("Phone2", value);
    }

    /**
     * ProfilePicture_ID holds an id as a Long, not image data.
     */
    public Long getProfilePicture_ID() {
        return getLong("ProfilePicture_ID");
    }
    public void setProfilePicture_ID(Long value) {
        set("ProfilePicture_ID", value);
    }

}
