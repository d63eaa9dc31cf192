package com.sydero.affmlight.model;

import android.database.Cursor;

import org.json.JSONObject;

/**
 * Adds no behaviour to com.sydero.affmlight.data.Uom. Every constructor only delegates.
 */
public class Uom extends com.sydero.affmlight.data.Uom {
    public Uom(long id) {
        super(id);
    }


    public Uom(Cursor cursor) {
        super(cursor);
    }

    public Uom(JSONObject jsonObject) {
        super(jsonObject);
    }

}
