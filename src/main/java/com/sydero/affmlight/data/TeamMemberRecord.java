/*
 * Maps one row of the AFGO_TeamMember table onto Model, exposing its five columns through typed
 * accessors keyed by literal column names that must match COLUMNS. Static members give the table
 * name, the key column at index 0 and a notification number derived from the name.
 */
package com.sydero.affmlight.data;

import android.database.Cursor;

import java.math.BigInteger;

import org.json.JSONObject;

import com.sydero.affmlight.framework.AppDatabase;
import com.sydero.affmlight.framework.Model;

public abstract class TeamMemberRecord extends Model {

    public static final String TABLE_NAME = "AFGO_TeamMember";
    /**
     * Depends only on the last four bytes of the name, "mber", because intValue keeps the low 32
     * bits of the big-endian value.
     */
    public static final int NOTIFICATION_ID = new BigInteger(TABLE_NAME.getBytes()).intValue();
    public static final String[] COLUMNS = {
            "AFGO_TeamMember_ID", "TeamMemberType", "Updated", "AllocationLevel_ID", "AD_User_ID",
    };

    /**
     * Clears every row of the table and returns the int from executeUpdate.
     */
    public static int removeAll() {
        return AppDatabase.getInstance().executeUpdate("DELETE FROM " + TABLE_NAME);
    }

    public TeamMemberRecord() {
    }

    public TeamMemberRecord(long id) {
        super(id);
    }

    public TeamMemberRecord(Cursor cursor) {
        super(cursor);
    }

    public TeamMemberRecord(JSONObject values) {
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

    public Long getAFGO_TeamMember_ID() {
        return getLong("AFGO_TeamMember_ID");
    }
    public void setAFGO_TeamMember_ID(Long value) {
        set("AFGO_TeamMember_ID", value);
    }

    public String getTeamMemberType() {
        return getString("TeamMemberType");
    }
    public void setTeamMemberType(String value) {
        set("TeamMemberType", value);
    }

    public Long getUpdated() {
        return getLong("Updated");
    }
    public void setUpdated(Long value) {
        set("Updated", value);
    }

    /**
     * AllocationLevel_ID and AD_User_ID are plain Long values; no lookup of the referenced rows
     * happens here.
     */
    public Long getAllocationLevel_ID() {
        return getLong("AllocationLevel_ID");
    }
    public void setAllocationLevel_ID(Long value) {
        set("AllocationLevel_ID", value);
    }

    public Long getAD_User_ID() {
        return getLong("AD_User_ID");
    }
    public void setAD_User_ID(Long value) {
        set("AD_User_ID", value);
    }

}
