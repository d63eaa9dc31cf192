/*
 * Gives typed access to a MyTeamMember row. Each accessor names its column as a literal string and
 * calls the inherited Model getLong, getString, getBoolean, set or setBoolean. The IsUpdated flag
 * uses the Boolean pair, while the id, type and Updated columns use the plain calls. The overrides
 * supply the table name, the columns and AFGO_TeamMember_ID as the key.
 */
package com.sydero.affmlight.data;

import android.database.Cursor;

import com.sydero.affmlight.framework.AppDatabase;
import com.sydero.affmlight.framework.Model;

import java.math.BigInteger;

import org.json.JSONObject;

/**
 * Abstract column layer over MyTeamMember; accessors key values by literal column names that must
 * match COLUMNS.
 */
public abstract class MyTeamMemberRecord extends Model {

    /**
     * Used by getTableName. removeAll repeats the name as a literal instead of using this
     * constant.
     */
    public static final String TABLE_NAME = "MyTeamMember";
    /**
     * Only the last four bytes of the name survive intValue, here those of "mber".
     */
    public static final int NOTIFICATION_ID = new BigInteger(
            TABLE_NAME.getBytes()).intValue();

    /**
     * The first entry, AFGO_TeamMember_ID, is used as the id column.
     */
    public static final String[] COLUMNS = new String[]{ "AFGO_TeamMember_ID",
            "TeamMemberType",
            "Updated",
            "AllocationLevel_ID",
            "IsUpdated" };

    /**
     * The int from executeUpdate is returned without changes.
     */
    public static int removeAll() {
        // Deletes all rows; keep this literal in step with TABLE_NAME.
        return AppDatabase.getInstance().executeUpdate("DELETE FROM MyTeamMember");
    }

    /**
     * Construct a new {@link MyTeamMemberRecord} with no given id
     */
    public MyTeamMemberRecord() {
        // All four constructors forward straight to Model.
        super();
    }

    public MyTeamMemberRecord(long id) {
        super(id);
    }

    public MyTeamMemberRecord(JSONObject json) {
        super(json);
    }

    public MyTeamMemberRecord(Cursor cursor) {
        super(cursor);
    }

    /*
     * Property column AFGO_TeamMember_ID
     */

    /**
     * @return a {@link Long} corresponding to the AFGO_TeamMember_ID column value
     */
    public Long getAFGO_TeamMember_ID() {
        // The key column is read by its literal name, which must match COLUMNS[0].
        return getLong("AFGO_TeamMember_ID");
    }

    /**
     * Sets the AFGO_TeamMember_ID column value
     */
    public void setAFGO_TeamMember_ID(Long AFGO_TeamMember_ID) {
        set("AFGO_TeamMember_ID", AFGO_TeamMember_ID);
    }

    /*
     * Property column TeamMemberType
     */

    /**
     * @return a {@link String} corresponding to the TeamMemberType column value
     */
    public String getTeamMemberType() {
        // TeamMemberType is the only String column and goes through getString.
        return getString("TeamMemberType");
    }

    /**
     * Sets the TeamMemberType column value
     */
    public void setTeamMemberType(String TeamMemberType) {
        set("TeamMemberType", TeamMemberType);
    }

    /*
     * Property column Updated
     */

    /**
     * @return a {@link Long} corresponding to the Updated column value
     */
    public Long getUpdated() {
        // Updated is read as a Long.
        return getLong("Updated");
    }

    /**
     * Sets the Updated column value
     */
    public void setUpdated(Long Updated) {
        set("Updated", Updated);
    }

    /*
     * Property column AllocationLevel_ID
     */

    /**
     * @return a {@link Long} corresponding to the AllocationLevel_ID column value
     */
    public Long getAllocationLevel_ID() {
        // AllocationLevel_ID is a Long, read by its literal name.
        return getLong("AllocationLevel_ID");
    }

    /**
     * Sets the AllocationLevel_ID column value
     */
    public void setAllocationLevel_ID(Long AllocationLevel_ID) {
        set("AllocationLevel_ID", AllocationLevel_ID);
    }

    /**
     * IsUpdated is read through getBoolean, unlike the Long and String columns here.
     */
    public Boolean isIsUpdated() {
        // The literal here must match both COLUMNS and the string passed to setBoolean below.
        return getBoolean("IsUpdated");
    }

    /**
     * Written through setBoolean rather than set, the path the other columns use; keep both
     * accessors on the Boolean pair.
     */
    public void setIsUpdated(Boolean IsUpdated) {
        setBoolean("IsUpdated", IsUpdated);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getIdColumn() {
        // The key is the first entry, so AFGO_TeamMember_ID must stay at index 0.
        return COLUMNS[0];
    }

    @Override
    public String[] getColumns() {
        // Returns the shared static array itself, so a write into it changes the columns for every
        // instance.
        return COLUMNS;
    }

}
