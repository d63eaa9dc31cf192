/*
 * Maps one row of the R_RequestUpdate table onto Model, with typed getters and setters for each
 * column keyed by its literal name. The statics name the table, list the columns with the key
 * first and derive a notification number from the name; removeAll empties the table through
 * AppDatabase.
 */
package com.sydero.affmlight.data;

import android.database.Cursor;

import java.math.BigInteger;

import org.json.JSONObject;

import com.sydero.affmlight.framework.AppDatabase;
import com.sydero.affmlight.framework.Model;

public abstract class RequestUpdateRecord extends Model {

    public static final String TABLE_NAME = "R_RequestUpdate";
    /**
     * Taken from the low 32 bits of the name's bytes read as a big-endian number, so only "date",
     * the last four bytes, count.
     */
    public static final int NOTIFICATION_ID = new BigInteger(TABLE_NAME.getBytes()).intValue();
    public static final String[] COLUMNS = {
            "R_RequestUpdate_ID", "R_Request_ID", "C_BPartner_ID", "Result", "Created", "CreatedBy", "CreatedByName",
    };

    /**
     * Unconditioned DELETE of the whole table; the int comes straight from executeUpdate.
     */
    public static int removeAll() {
        return AppDatabase.getInstance().executeUpdate("DELETE FROM " + TABLE_NAME);
    }

    public RequestUpdateRecord() {
    }

    public RequestUpdateRecord(long id) {
        super(id);
    }

    public RequestUpdateRecord(Cursor cursor) {
        super(cursor);
    }

    public RequestUpdateRecord(JSONObject values) {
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

    public Long getR_RequestUpdate_ID() {
        return getLong("R_RequestUpdate_ID");
    }
    public void setR_RequestUpdate_ID(Long value) {
        set("R_RequestUpdate_ID", value);
    }

    public Long getR_Request_ID() {
        return getLong("R_Request_ID");
    }
    public void setR_Request_ID(Long value) {
        set("R_Request_ID", value);
    }

    public Long getC_BPartner_ID() {
        return getLong("C_BPartner_ID");
    }
    public void setC_BPartner_ID(Long value) {
        set("C_BPartner_ID", value);
    }

    public String getResult() {
        return getString("Result");
    }
    public void setResult(String value) {
        set("Result", value);
    }

    /**
     * Created is held as a Long, and CreatedBy is a Long id whose display name is stored
     * separately in CreatedByName; each setter changes one column without the other.
     */
    public Long getCreated() {
        return getLong("Created");
    }
    public void setCreated(Long value) {
        set("Created", value);
    }

    public Long getCreatedBy() {
        return getLong("CreatedBy");
    }
    public void setCreatedBy(Long value) {
        set("CreatedBy", value);
    }

    public String getCreatedByName() {
        return getString("CreatedByName");
    }
    public void setCreatedByName(String value) {
        set("CreatedByName", value);
    }

}
