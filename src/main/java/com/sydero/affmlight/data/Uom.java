/*
 * Maps rows of the C_UOM table onto a Model subclass, exposing its ID, code and name through
 * accessors indexed into COLUMNS, with the same static removeAll and Model overrides as the other
 * data classes.
 */
package com.sydero.affmlight.data;

import android.database.Cursor;

import java.math.BigInteger;

import org.json.JSONObject;

import com.sydero.affmlight.framework.AppDatabase;
import com.sydero.affmlight.framework.Model;

public abstract class Uom extends Model {

    public static final String TABLE_NAME = "C_UOM";
    /**
     * Derived from the last four bytes of the table name, as BigInteger.intValue keeps only the
     * low 32 bits.
     */
    public static final int NOTIFICATION_ID = new BigInteger(TABLE_NAME.getBytes()).intValue();

    /**
     * Positions are fixed: the getters and setters use indices 0 to 2, and index 0 doubles as the
     * ID column.
     */
    public static final String[] COLUMNS = new String[] {
        "C_UOM_ID",
        "Code",
        "Name"
    };

    public static int removeAll() {
        // Clears the whole table in one statement without touching any instance.
        return(AppDatabase.getInstance().executeUpdate("DELETE FROM " + TABLE_NAME));
    }

    public Uom() {
        super();
    }

    public Uom(long localID) {
        super(localID);
    }

    public Uom(Cursor data) {
        super(data);
    }

    public Uom(JSONObject jsonData) {
        super(jsonData);
    }

    @Override
    public String getTableName() {
        return(TABLE_NAME);
    }

    @Override
    public String[] getColumns() {
        return(COLUMNS);
    }

    @Override
    public String getIdColumn() {
        return(COLUMNS[0]);
    }

    public Long getC_UOM_ID() {
        return(getLong(COLUMNS[0]));
    }

    public void setC_UOM_ID(Long value) {
        set(COLUMNS[0], value);
    }

    public String getCode() {
        return(getString(COLUMNS[1]));
    }

    public void setCode(String value) {
        set(COLUMNS[1], value);
    }

    public String getName() {
        return(getString(COLUMNS[2]));
    }

    public void setName(String value) {
        set(COLUMNS[2], value);
    }

} // end of Uom
