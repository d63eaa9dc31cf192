/*
 * Wraps a relation record and maps its type code to a display symbol; two relations are equal when
 * both name and type match.
 */
package com.sydero.affmlight.model;

import android.database.Cursor;

import com.sydero.affmlight.data.ToRelationRecord;

import org.json.JSONObject;

public class ToRelation extends ToRelationRecord {

    public ToRelation(long parameterToRelationID) {
        super(parameterToRelationID);
    }

    public ToRelation(Cursor inCursor) {
        super(inCursor);
    }

    public ToRelation(JSONObject inJSonObject) {
        super(inJSonObject);
    }

    public static String getSymbol(String type) {
        // BN and BC join two base symbols with a slash, and unknown codes return null. A null code
        // throws NullPointerException from the switch.
        switch (type) {
            case "BP":
                return "\uF0F7";
            case "NW":
                return "\uf0c0";
            case "CT":
                return "\uF007";
            case "BN":
                return getSymbol("BP") + "/" + getSymbol("NW");
            case "BC":
                return getSymbol("BP") + "/" + getSymbol("CT");
            default:
                return null;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ToRelation)) return false;
        ToRelationRecord toRecord = (ToRelation) obj;
        return toRecord.getName().equals(getName()) && toRecord.getType().equals(getType());
    }

    public String getSymbol() {
        return getSymbol(getType());
    }

    @Override
    public int hashCode() {
        // Hashes the name only, which stays consistent with equals because equal relations share a
        // name.
        return getName().hashCode();
    }

    @Override
    public String toString() {
        return getName();
    }
}
