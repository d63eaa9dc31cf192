/*
 * Maps rows of the RequestSortType table, which pair a sort type and a numeric score with a
 * request id, onto Model through typed accessors keyed by column name.
 */
package com.sydero.affmlight.data;

import android.database.Cursor;

import java.math.BigInteger;

import org.json.JSONObject;

import com.sydero.affmlight.framework.AppDatabase;
import com.sydero.affmlight.framework.Model;

public abstract class RequestSortTypeRecord extends Model {

    public static final String TABLE_NAME = "RequestSortType";
    /**
     * The last four bytes of the name, "Type", fix this value, since intValue keeps only the low
     * 32 bits of the big-endian integer.
     */
    public static final int NOTIFICATION_ID = new BigInteger(TABLE_NAME.getBytes()).intValue();
    /**
     * R_Request_ID comes first, so getIdColumn makes the request id itself the row key rather than
     * a separate id column.
     */
    public static final String[] COLUMNS = {
            "R_Request_ID", "SortType", "Score",
    };

    public static int removeAll() {
        return AppDatabase.getInstance().executeUpdate("DELETE FROM " + TABLE_NAME);
    }

    public RequestSortTypeRecord() {
    }

    public RequestSortTypeRecord(long id) {
        super(id);
    }

    public RequestSortTypeRecord(Cursor cursor) {
        super(cursor);
    }

    public RequestSortTypeRecord(JSONObject values) {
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

    public Long getR_Request_ID() {
        return getLong("R_Request_ID");
    }
    public void setR_Request_ID(Long value) {
        set("R_Request_ID", value);
    }

    public String getSortType() {
        return getString("SortType");
    }
    public void setSortType(String value) {
        set("SortType", value);
    }

    /**
     * Score is the record's only floating-point column, read and written as Double.
     */
    public Double getScore() {
        return getDouble("Score");
    }
    public void setScore(Double value) {
        set("Score", value);
    }

}
