/*
 * Reads request types from the local R_RequestType table, either one row by id or every row
 * ordered by Name, building each object from a cursor row through the RRequestType base
 * constructors. getAll runs the query and hands the cursor to a private helper that fills a new
 * list and closes the cursor. getSymbol turns the stored hexadecimal code into a one-character
 * string, and isLogbook tests the Value column.
 */
package com.sydero.affmlight.model;

import android.database.Cursor;

import com.sydero.affmlight.data.RRequestType;
import com.sydero.affmlight.framework.AppDatabase;
import com.sydero.affmlight.framework.Model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RequestType extends RRequestType {

    public RequestType(long ID) {
        super(ID);
    }

    public RequestType(JSONObject jsonObject) {
        super(jsonObject);
    }

    public RequestType(Cursor cursor) {
        super(cursor);
    }

    public static RequestType get(long ID) {
        String columns   = Model.getColumnsSql(RRequestType.COLUMNS);
        String query     = "SELECT " + columns + " FROM R_RequestType WHERE R_RequestType_ID = ?";
        Cursor cursor    = AppDatabase.getInstance().query(query, ID);

        // When no row matches the id, the method returns null rather than an empty object.
        if (cursor.moveToFirst()) {
            return new RequestType(cursor);
        }

        return null;
    }

    public static List<RequestType> getAll() {
        String columns   = Model.getColumnsSql(RRequestType.COLUMNS);
        String query     = "SELECT " + columns + " FROM R_RequestType ORDER BY Name";
        Cursor cursor    = AppDatabase.getInstance().query(query);
        List<RequestType> requestTypes = new ArrayList<>();

        return getAll(cursor, requestTypes);
    }

    /**
     * The list is cleared first, so it holds only this query's rows; an empty result gives an
     * empty list, and the cursor is closed in both cases.
     */
    private static List<RequestType> getAll(Cursor cursor, List<RequestType> requestTypes) {
        requestTypes.clear();

        if (cursor.moveToFirst()) {
            do {
                requestTypes.add(new RequestType(cursor));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return requestTypes;
    }

    public String getSymbol() {
        // The stored code is read as base 16, so "41" becomes 65 and then "A". A null or non-hex
        // value throws NumberFormatException, and a code point above 0xFFFF yields a two-char
        // surrogate pair.
        int unicode = Integer.parseInt(getFontAwesomeUnicode(), 16);
        return new String (Character.toChars(unicode));
    }

    public boolean isLogbook() {
        // Comparing from the literal side means a null Value gives false instead of throwing.
        return "L".equals(getValue());
    }
}
