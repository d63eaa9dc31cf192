/*
 * A time or expense item with helpers that read AFGO_TimeExpenseItem rows into a caller's list,
 * build item lists from a JSON array in array order, or delegate filtered loads to Model.getAll.
 * Sync state is fixed as not new, not updated and not conflicted, and setServerConflict throws.
 */
package com.sydero.affmlight.model;

import android.content.Context;
import android.database.Cursor;

import com.sydero.affmlight.data.TimeExpenseItemRecord;
import com.sydero.affmlight.framework.AppDatabase;
import com.sydero.affmlight.framework.Model;
import com.sydero.affmlight.work.Syncable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AFGOTimeExpenseItem extends TimeExpenseItemRecord implements Syncable{

    public AFGOTimeExpenseItem() {
    }

    public AFGOTimeExpenseItem(long id) {
        super(id);
    }

    public AFGOTimeExpenseItem(Cursor cursor) {
        super(cursor);
    }

    public AFGOTimeExpenseItem(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    public boolean isNew() {
        return false;
    }

    @Override
    public void setServerConflict(boolean serverConflict) {
        // Throws on any call, whatever the argument.
        throw new UnsupportedOperationException();
    }

    public Boolean isServerConflict() {
        return false;
    }

    @Override
    public boolean isUpdated() {
        return false;
    }

    /**
     * Clears the given list and fills it with every row of the table.
     */
    public static List<AFGOTimeExpenseItem> get(ArrayList<AFGOTimeExpenseItem> timeExpenseItems) {
        final String query = "SELECT " + Model.getColumnsSql(TimeExpenseItemRecord.COLUMNS) + " FROM AFGO_TimeExpenseItem";
        return getAll(AppDatabase.getInstance().query(query), timeExpenseItems);
    }

    /**
     * The Context is not used; the result matches the one-argument overload.
     */
    public static List<AFGOTimeExpenseItem> fromJSonOrderedList(Context context, JSONArray jsonArray) throws JSONException {
        final List<AFGOTimeExpenseItem> list = new ArrayList<>();

        for (int i=0; i< jsonArray.length();i++) {
            list.add(new AFGOTimeExpenseItem(jsonArray.getJSONObject(i)));
        }

        return list;
    }

    public static List<AFGOTimeExpenseItem> fromJSonOrderedList(JSONArray jsonArray) throws JSONException {
        final List<AFGOTimeExpenseItem> list = new ArrayList<>();

        for (int i=0; i< jsonArray.length();i++) {
            list.add(new AFGOTimeExpenseItem(jsonArray.getJSONObject(i)));
        }

        return list;
    }

    private static List<AFGOTimeExpenseItem> getAll(Cursor cursor, ArrayList<AFGOTimeExpenseItem> timeExpenseItems) {
        timeExpenseItems.clear();

        if (cursor.moveToFirst()) {
            do {
                timeExpenseItems.add(new AFGOTimeExpenseItem(cursor));
            } while (cursor.moveToNext());
        }

        // The cursor is closed once read, so it cannot be used after this returns.
        cursor.close();

        return timeExpenseItems;
    }

    /**
     * Filter and binds go unchanged to Model.getAll for this class.
     */
    public static List<AFGOTimeExpenseItem> getAll(String filter, Object... binds) {
        return Model.getAll(AFGOTimeExpenseItem.class, filter, binds);
    }
}
