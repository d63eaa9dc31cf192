/*
 * Orders request updates newest first by their Created value, while a comparison against any other
 * Model falls back to the base rule.
 */
package com.sydero.affmlight.model;

import android.database.Cursor;

import com.sydero.affmlight.data.RequestUpdateRecord;
import com.sydero.affmlight.framework.Model;

import org.json.JSONObject;

public class RequestUpdate extends RequestUpdateRecord {

    public RequestUpdate() {
        super();
    }

    public RequestUpdate(long id) {
        super(id);
    }

    public RequestUpdate(Cursor cursor) {
        super(cursor);
    }

    public RequestUpdate(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    public int compareTo(Model model) {
        if(!(model instanceof RequestUpdate)) {
            return super.compareTo(model);
        }
        // The other update's Created is the receiver, which reverses natural order: Created 200
        // sorts before Created 100.
        return ((RequestUpdate) model).getCreated().compareTo(getCreated());
    }

}
