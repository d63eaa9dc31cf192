/*
 * Gives typed access to a GeoLocation row. Unlike the index-based records, every accessor names
 * its column as a string literal, so the names in COLUMNS and in the accessors must be kept in
 * step by hand. Coordinates and altitude go through getDouble, Accuracy through getFloat, and
 * SyncID and Time through getLong, with set used for every write. The overrides supply the table
 * name, the column array and SyncID as the key.
 */
package com.sydero.affmlight.data;

import android.database.Cursor;

import com.sydero.affmlight.framework.AppDatabase;
import com.sydero.affmlight.framework.Model;

import java.math.BigInteger;

import org.json.JSONObject;

/**
 * Abstract column layer over the GeoLocation table; each accessor keys its value by a literal
 * column name that must match an entry in COLUMNS.
 */
public abstract class GeoLocationRecord extends Model {

    /**
     * Read by getTableName. removeAll does not use this constant.
     */
    public static final String TABLE_NAME = "GeoLocation";
    /**
     * The name's bytes are read as one big-endian number and intValue keeps only the low 32 bits,
     * so only the last four bytes count, here those of "tion".
     */
    public static final int NOTIFICATION_ID = new BigInteger(
            TABLE_NAME.getBytes()).intValue();

    /**
     * Order matters: the first entry becomes the id column, so SyncID must stay first.
     */
    public static final String[] COLUMNS = new String[]{ "SyncID",
            "Latitude",
            "Longitude",
            "Altitude",
            "Accuracy",
            "Time" };

    /**
     * The int from executeUpdate is passed back unchanged.
     */
    public static int removeAll() {
        // Removes every row; the table name is repeated as a literal, so renaming TABLE_NAME means
        // changing this string too.
        return AppDatabase.getInstance().executeUpdate("DELETE FROM GeoLocation");
    }

    /**
     * Construct a new {@link GeoLocationRecord} with no given id
     */
    public GeoLocationRecord() {
        // Each constructor forwards its argument to the matching Model constructor with no extra
        // work.
        super();
    }

    public GeoLocationRecord(long id) {
        super(id);
    }

    public GeoLocationRecord(JSONObject json) {
        super(json);
    }

    public GeoLocationRecord(Cursor cursor) {
        super(cursor);
    }

    /*
     * Property column SyncID
     */

    /**
     * @return a {@link Long} corresponding to the SyncID column value
     */
    public Long getSyncID() {
        // Reads by the literal "SyncID", so a renamed column needs this string, the setter string
        // and the COLUMNS entry changed together.
        return getLong("SyncID");
    }

    /**
     * Sets the SyncID column value
     */
    public void setSyncID(Long SyncID) {
        set("SyncID", SyncID);
    }

    /*
     * Property column Latitude
     */

    /**
     * @return a {@link Double} corresponding to the Latitude column value
     */
    public Double getLatitude() {
        // Latitude, Longitude and Altitude all go through getDouble.
        return getDouble("Latitude");
    }

    /**
     * Sets the Latitude column value
     */
    public void setLatitude(Double Latitude) {
        set("Latitude", Latitude);
    }

    /*
     * Property column Longitude
     */

    /**
     * @return a {@link Double} corresponding to the Longitude column value
     */
    public Double getLongitude() {
        return getDouble("Longitude");
    }

    /**
     * Sets the Longitude column value
     */
    public void setLongitude(Double Longitude) {
        set("Longitude", Longitude);
    }

    /*
     * Property column Altitude
     */

    /**
     * @return a {@link Double} corresponding to the Altitude column value
     */
    public Double getAltitude() {
        return getDouble("Altitude");
    }

    /**
     * Sets the Altitude column value
     */
    public void setAltitude(Double Altitude) {
        set("Altitude", Altitude);
    }

    /*
     * Property column Accuracy
     */

    /**
     * @return a {@link Float} corresponding to the Accuracy column value
     */
    public Float getAccuracy() {
        // Accuracy is the only Float column, read through getFloat rather than getDouble.
        return getFloat("Accuracy");
    }

    /**
     * Sets the Accuracy column value
     */
    public void setAccuracy(Float Accuracy) {
        set("Accuracy", Accuracy);
    }

    /*
     * Property column Time
     */

    /**
     * @return a {@link Long} corresponding to the Time column value
     */
    public Long getTime() {
        // Time is a Long like SyncID.
        return getLong("Time");
    }

    /**
     * Sets the Time column value
     */
    public void setTime(Long Time) {
        set("Time", Time);
    }

    /**
     * Reports index 0 as the key. Reordering COLUMNS does not disturb the literal-keyed accessors,
     * but it does change the key.
     */
    @Override
    public String getIdColumn() {
        return COLUMNS[0];
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Returns the shared static array itself, so a caller that writes into it changes the columns
     * for every instance.
     */
    @Override
    public String[] getColumns() {
        // Model receives this array as the list of columns for the table.
        return COLUMNS;
    }

}
