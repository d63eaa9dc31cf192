/*
 * Stores the sort types chosen for a request in RequestSortType, where a row is identified by
 * R_Request_ID together with SortType. get loads every row for one request into a list the caller
 * supplies, and delete removes a single row by matching both columns.
 */
package com.sydero.affmlight.model;

import android.database.Cursor;

import com.sydero.affmlight.data.RequestSortTypeRecord;
import com.sydero.affmlight.framework.AppDatabase;
import com.sydero.affmlight.framework.Model;

import java.util.List;

import org.json.JSONObject;

public class SortType extends RequestSortTypeRecord {

    @SuppressWarnings("unused")
    private static final String TAG = TimeSheetLine.class.getCanonicalName();

    /**
     * Only the two key columns are filled; no other field is set.
     */
    public SortType(long ID, String name) {
        setR_Request_ID(ID);
        setSortType(name);
    }

    public SortType(JSONObject jsonObject) {
        super(jsonObject);

        long ID;

        // A missing key yields the default -1, so the id is left as the base constructor set it;
        // an R_Request_ID of -1 in the JSON is treated the same way.
        if((ID = jsonObject.optLong("R_Request_ID", -1)) != -1) {
            setR_Request_ID(ID);
        }
    }

    public SortType(Cursor cursor) {
        super(cursor);
    }

    /**
     * Deletes this sort type alone: its id column, R_Request_ID, is shared by every sort type of
     * the request.
     */
    @Override
    public boolean delete() {
        String sql = "DELETE FROM " + getTableName() + " WHERE R_Request_ID = ? AND SortType = ?";
        return getDB().executeUpdate(sql, getR_Request_ID(), getSortType()) > 0;
    }

    /**
     * Returns the same list object that was passed in, now refilled with this request's rows.
     */
    public static List<SortType> get(List<SortType> sortTypes, Long r_Request_ID) {
        String columns = Model.getColumnsSql(RequestSortTypeRecord.COLUMNS);
        String query   = "SELECT " + columns + " FROM RequestSortType WHERE R_Request_ID = ?";
        Cursor cursor  = AppDatabase.getInstance().query(query, r_Request_ID);

        return getAll(cursor, sortTypes);
    }


    /**
     * The list is cleared before filling, so an empty result leaves it empty.
     */
    private static List<SortType> getAll(Cursor cursor, List<SortType> sortTypes) {
        sortTypes.clear();

        if (cursor.moveToFirst()) {
            do {
                sortTypes.add(new SortType(cursor));
            } while (cursor.moveToNext());

            cursor.close();
        }

        return sortTypes;
    }
}
