package com.sydero.affmlight.data;

import android.database.Cursor;

import com.sydero.affmlight.framework.AppDatabase;
import com.sydero.affmlight.framework.Model;

import java.math.BigInteger;

import org.json.JSONObject;

/**
 * Abstract column layer over AFCM_RelationType; accessors key values by literal column names
 * listed in COLUMNS.
 */
public abstract class AfcmRelationType extends Model {

    public static final String TABLE_NAME = "AFCM_RelationType";
    /**
     * Only the last four bytes, "Type", reach intValue, so this id equals that of R_RequestType.
     */
    public static final int NOTIFICATION_ID = new BigInteger(
                    TABLE_NAME.getBytes()).intValue();

    /**
     * The first entry, AFCM_RelationType_ID, is taken as the id column, so keep it first.
     */
    public static final String[] COLUMNS = new String[] {
            "AFCM_RelationType_ID",
            "AFCM_FromNodeType",
            "AFCM_ToNodeType",
            "Name",
            "Description" };

    public static int removeAll() {
        // Removes every row; the table name is repeated as a literal and must follow any rename of
        // TABLE_NAME.
        return AppDatabase.getInstance().executeUpdate("DELETE FROM AFCM_RelationType");
    }

    /**
     * Construct a new {@link AfcmRelationType} with no given id
     */
    public AfcmRelationType() {
        super();
    }

    public AfcmRelationType(long id) {
        super(id);
    }

    public AfcmRelationType(JSONObject json) {
        super(json);
    }

    public AfcmRelationType(Cursor cursor) {
        super(cursor);
    }

    /*
     * Property column AFCM_RelationType_ID
     */

    /**
     * @return a {@link Long} corresponding to the AFCM_RelationType_ID column value
     */
    public Long getAFCM_RelationType_ID() {
        return getLong("AFCM_RelationType_ID");
    }

    /**
     * Sets the AFCM_RelationType_ID column value
     */
    public void setAFCM_RelationType_ID(Long AFCM_RelationType_ID) {
        set("AFCM_RelationType_ID", AFCM_RelationType_ID);
    }

    /*
     * Property column AFCM_FromNodeType
     */

    /**
     * @return a {@link String} corresponding to the AFCM_FromNodeType column value
     */
    public String getAFCM_FromNodeType() {
        return getString("AFCM_FromNodeType");
    }

    /**
     * Sets the AFCM_FromNodeType column value
     */
    public void setAFCM_FromNodeType(String AFCM_FromNodeType) {
        set("AFCM_FromNodeType", AFCM_FromNodeType);
    }

    /*
     * Property column AFCM_ToNodeType
     */

    /**
     * @return a {@link String} corresponding to the AFCM_ToNodeType column value
     */
    public String getAFCM_ToNodeType() {
        return getString("AFCM_ToNodeType");
    }

    /**
     * Sets the AFCM_ToNodeType column value
     */
    public void setAFCM_ToNodeType(String AFCM_ToNodeType) {
        set("AFCM_ToNodeType", AFCM_ToNodeType);
    }

    /*
     * Property column Name
     */

    /**
     * @return a {@link String} corresponding to the Name column value
     */
    public String getName() {
        return getString("Name");
    }

    /**
     * Sets the Name column value
     */
    public void setName(String Name) {
        set("Name", Name);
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
        // Returns the shared static array itself, so callers must not modify it.
        return COLUMNS;
    }

}
