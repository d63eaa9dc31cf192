/*
 * Maps rows of the ToRelation table, a name, a CID and a type for each local id, onto Model
 * through typed accessors keyed by column name.
 */
package com.sydero.affmlight.data;

import android.database.Cursor;

import java.math.BigInteger;

import org.json.JSONObject;

import com.sydero.affmlight.framework.AppDatabase;
import com.sydero.affmlight.framework.Model;

public abstract class ToRelationRecord extends Model {

    public static final String TABLE_NAME = "ToRelation";
    /**
     * Only the last four bytes of the name, "tion", decide this value, because intValue keeps the
     * low 32 bits.
     */
    public static final int NOTIFICATION_ID = new BigInteger(TABLE_NAME.getBytes()).intValue();
    /**
     * Local_ID is listed first, so getIdColumn makes it the key; CID is a separate Long column
     * with no key role here.
     */
    public static final String[] COLUMNS = {
            "Local_ID", "Name", "CID", "Type",
    };

    /**
     * Empties the table with an unconditioned DELETE and returns executeUpdate's int.
     */
    public static int removeAll() {
        return AppDatabase.getInstance().executeUpdate("DELETE FROM " + TABLE_NAME);
    }

    public ToRelationRecord() {
    }

    public ToRelationRecord(long id) {
        super(id);
    }

    public ToRelationRecord(Cursor cursor) {
        super(cursor);
    }

    public ToRelationRecord(JSONObject values) {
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

    public Long getLocal_ID() {
        return getLong("Local_ID");
    }
    public void setLocal_ID(Long value) {
        set("Local_ID", value);
    }

    public String getName() {
        return getString("Name");
    }
    public void setName(String value) {
        set("Name", value);
    }

    public Long getCID() {
        return getLong("CID");
    }
    public void setCID(Long value) {
        set("CID", value);
    }

    public String getType() {
        return getString("Type");
    }
    public void setType(String value) {
        set("Type", value);
    }

}
