package com.sydero.affmlight.data;

import android.database.Cursor;

import com.sydero.affmlight.framework.AppDatabase;
import com.sydero.affmlight.framework.Model;

import java.math.BigInteger;

import org.json.JSONObject;

/**
 * Abstract column layer over R_RequestType; each accessor's literal column name must match an
 * entry in COLUMNS.
 */
public abstract class RRequestType extends Model {

    public static final String TABLE_NAME = "R_RequestType";
    /**
     * intValue keeps only the last four bytes of the name, "Type", so AFCM_RelationType, which
     * also ends in "Type", gets the same id.
     */
    public static final int NOTIFICATION_ID = new BigInteger(
                    TABLE_NAME.getBytes()).intValue();

    /**
     * R_RequestType_ID must stay first, since getIdColumn returns index zero.
     */
    public static final String[] COLUMNS = new String[] {
            "R_RequestType_ID",
            "Name",
            "Value",
            "AD_Org_ID",
            "R_StatusCategory_ID",
            "FontAwesomeUnicode" };

    public static int removeAll() {
        // Deletes all rows; keep this literal in step with TABLE_NAME.
        return AppDatabase.getInstance().executeUpdate("DELETE FROM R_RequestType");
    }

    /**
     * Construct a new {@link RRequestType} with no given id
     */
    public RRequestType() {
        super();
    }

    public RRequestType(long id) {
        super(id);
    }

    public RRequestType(JSONObject json) {
        super(json);
    }

    public RRequestType(Cursor cursor) {
        super(cursor);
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
     * Property column Value
     */

    /**
     * @return a {@link String} corresponding to the Value column value
     */
    public String getValue() {
        return getString("Value");
    }

    /**
     * Sets the Value column value
     */
    public void setValue(String Value) {
        set("Value", Value);
    }

    /*
     * Property column AD_Org_ID
     */

    /**
     * @return a {@link Long} corresponding to the AD_Org_ID column value
     */
    public Long getAD_Org_ID() {
        return getLong("AD_Org_ID");
    }

    /**
     * Sets the AD_Org_ID column value
     */
    public void setAD_Org_ID(Long AD_Org_ID) {
        set("AD_Org_ID", AD_Org_ID);
    }

    /*
     * Property column R_StatusCategory_ID
     */

    /**
     * @return a {@link Long} corresponding to the R_StatusCategory_ID column value
     */
    public Long getR_StatusCategory_ID() {
        return getLong("R_StatusCategory_ID");
    }

    /**
     * Sets the R_StatusCategory_ID column value
     */
    public void setR_StatusCategory_ID(Long R_StatusCategory_ID) {
        set("R_StatusCategory_ID", R_StatusCategory_ID);
    }

    /*
     * Property column FontAwesomeUnicode
     */

    /**
     * @return a {@link String} corresponding to the FontAwesomeUnicode column value
     */
    public String getFontAwesomeUnicode() {
        return getString("FontAwesomeUnicode");
    }

    /**
     * Sets the FontAwesomeUnicode column value
     */
    public void setFontAwesomeUnicode(String FontAwesomeUnicode) {
        set("FontAwesomeUnicode", FontAwesomeUnicode);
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
        // The shared static array is returned, not a copy.
        return COLUMNS;
    }

}
