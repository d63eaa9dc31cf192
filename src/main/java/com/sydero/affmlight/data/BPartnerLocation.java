/*
 * Maps rows of the C_BPartner_Location table onto a Model subclass, with one typed getter and
 * setter per column, each reading or writing by name taken from COLUMNS. The three overrides give
 * the Model base class its table name, column list and ID column. The constructors pass their
 * argument (none, a local ID, a Cursor or a JSON object) straight to Model.
 */
package com.sydero.affmlight.data;

import android.database.Cursor;

import java.math.BigInteger;

import org.json.JSONObject;

import com.sydero.affmlight.framework.AppDatabase;
import com.sydero.affmlight.framework.Model;

public abstract class BPartnerLocation extends Model {

    public static final String TABLE_NAME = "C_BPartner_Location";
    /**
     * BigInteger reads the name's bytes as one big-endian number and intValue keeps only its low
     * 32 bits, so only the last four bytes of the table name decide this ID.
     */
    public static final int NOTIFICATION_ID = new BigInteger(TABLE_NAME.getBytes()).intValue();

    /**
     * Every accessor below addresses its column by position here, so inserting or reordering
     * entries changes which column each getter and setter touches; getIdColumn relies on index 0
     * being the ID column.
     */
    public static final String[] COLUMNS = new String[] {
        "C_BPartner_Location_ID",
        "C_BPartner_ID",
        "Address1",
        "Address2",
        "CountryName",
        "City",
        "Postal"
    };

    public static int removeAll() {
        // Runs a DELETE with no WHERE clause, so every row of the table goes regardless of
        // partner, and returns whatever executeUpdate reports.
        return(AppDatabase.getInstance().executeUpdate("DELETE FROM " + TABLE_NAME));
    }

    public BPartnerLocation() {
        super();
    }

    public BPartnerLocation(long localID) {
        super(localID);
    }

    public BPartnerLocation(Cursor data) {
        super(data);
    }

    public BPartnerLocation(JSONObject jsonData) {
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

    public Long getC_BPartner_Location_ID() {
        return(getLong(COLUMNS[0]));
    }

    public void setC_BPartner_Location_ID(Long value) {
        set(COLUMNS[0], value);
    }

    public Long getC_BPartner_ID() {
        return(getLong(COLUMNS[1]));
    }

    public void setC_BPartner_ID(Long value) {
        set(COLUMNS[1], value);
    }

    public String getAddress1() {
        return(getString(COLUMNS[2]));
    }

    public void setAddress1(String value) {
        set(COLUMNS[2], value);
    }

    public String getAddress2() {
        return(getString(COLUMNS[3]));
    }

    public void setAddress2(String value) {
        set(COLUMNS[3], value);
    }

    public String getCountryName() {
        return(getString(COLUMNS[4]));
    }

    public void setCountryName(String value) {
        set(COLUMNS[4], value);
    }

    public String getCity() {
        return(getString(COLUMNS[5]));
    }

    public void setCity(String value) {
        set(COLUMNS[5], value);
    }

    public String getPostal() {
        return(getString(COLUMNS[6]));
    }

    public void setPostal(String value) {
        set(COLUMNS[6], value);
    }

} // end of BPartnerLocation
