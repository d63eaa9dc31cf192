package com.sydero.affmlight.data;

import android.database.Cursor;

import com.sydero.affmlight.framework.AppDatabase;
import com.sydero.affmlight.framework.Model;

import java.math.BigInteger;

import org.json.JSONObject;

/**
 * Abstract column layer over AAPP_Module; accessors key values by the literal column names listed
 * in COLUMNS.
 */
public abstract class AappModule extends Model {

    public static final String TABLE_NAME = "AAPP_Module";
    /**
     * Only the low 32 bits of the name's big-endian byte value survive, so the id rests on its
     * last four bytes, "dule".
     */
    public static final int NOTIFICATION_ID = new BigInteger(
                    TABLE_NAME.getBytes()).intValue();

    /**
     * The first entry, AAPP_Module_ID, is taken as the id column, so keep it first.
     */
    public static final String[] COLUMNS = new String[] {
            "AAPP_Module_ID",
            "Value",
            "Name",
            "Path" };

    public static int removeAll() {
        // Deletes all rows; keep this literal in step with TABLE_NAME.
        return AppDatabase.getInstance().executeUpdate("DELETE FROM AAPP_Module");
    }

    /**
     * Construct a new {@link AappModule} with no given id
     */
    public AappModule() {
        super();
    }

    public AappModule(long id) {
        super(id);
    }

    public AappModule(JSONObject json) {
        super(json);
    }

    public AappModule(Cursor cursor) {
        super(cursor);
    }

    /*
     * Property column AAPP_Module_ID
     */

    /**
     * @return a {@link Long} corresponding to the AAPP_Module_ID column value
     */
    public Long getAAPP_Module_ID() {
        return getLong("AAPP_Module_ID");
    }

    /**
     * Sets the AAPP_Module_ID column value
     */
    public void setAAPP_Module_ID(Long AAPP_Module_ID) {
        set("AAPP_Module_ID", AAPP_Module_ID);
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
     * Property column Path
     */

    /**
     * @return a {@link String} corresponding to the Path column value
     */
    public String getPath() {
        return getString("Path");
    }

    /**
     * Sets the Path column value
     */
    public void setPath(String Path) {
        set("Path", Path);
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
