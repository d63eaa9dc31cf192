package com.sydero.affmlight.data;

import android.database.Cursor;

import com.sydero.affmlight.framework.AppDatabase;
import com.sydero.affmlight.framework.Model;

import java.math.BigInteger;

import org.json.JSONObject;

/**
 * Abstract column layer over M_Product; each accessor's literal column name must match an entry in
 * COLUMNS.
 */
public abstract class MProduct extends Model {

    public static final String TABLE_NAME = "M_Product";
    /**
     * Only the last four bytes of the name survive intValue, here those of "duct".
     */
    public static final int NOTIFICATION_ID = new BigInteger(
                    TABLE_NAME.getBytes()).intValue();

    /**
     * The first entry, M_Product_ID, is used as the id column.
     */
    public static final String[] COLUMNS = new String[] {
            "M_Product_ID",
            "Name",
            "EAN",
            "UOM" };

    public static int removeAll() {
        // Deletes every product row; this literal repeats TABLE_NAME and must follow any rename.
        return AppDatabase.getInstance().executeUpdate("DELETE FROM M_Product");
    }

    /**
     * Construct a new {@link MProduct} with no given id
     */
    public MProduct() {
        super();
    }

    public MProduct(long id) {
        super(id);
    }

    public MProduct(JSONObject json) {
        super(json);
    }

    public MProduct(Cursor cursor) {
        super(cursor);
    }

    /*
     * Property column M_Product_ID
     */

    /**
     * @return a {@link Long} corresponding to the M_Product_ID column value
     */
    public Long getM_Product_ID() {
        return getLong("M_Product_ID");
    }

    /**
     * Sets the M_Product_ID column value
     */
    public void setM_Product_ID(Long M_Product_ID) {
        set("M_Product_ID", M_Product_ID);
    }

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
     * Property column EAN
     */

    /**
     * @return a {@link String} corresponding to the EAN column value
     */
    public String getEAN() {
        return getString("EAN");
    }

    /**
     * Sets the EAN column value
     */
    public void setEAN(String EAN) {
        set("EAN", EAN);
    }

    /**
     * @return a {@link String} corresponding to the UOM column value
     */
    public String getUOM() {
        return getString("UOM");
    }

    /**
     * Sets the UOM column value
     */
    public void setUOM(String UOM) {
        set("UOM", UOM);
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
