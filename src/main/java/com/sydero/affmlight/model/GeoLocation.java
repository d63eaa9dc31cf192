/*
 * Reads stored device positions from the local GeoLocation table, builds new records from Android
 * `Location` fixes, and serializes a record to JSON. The public `getAll` builds the query and
 * hands the cursor to the private overload. That overload turns each row into a record and closes
 * the cursor. `getJSONObject` emits the six fields in one object and returns null if building it
 * fails.
 */
package com.sydero.affmlight.model;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;

import com.sydero.affmlight.data.GeoLocationRecord;
import com.sydero.affmlight.framework.AppDatabase;
import com.sydero.affmlight.framework.Model;
import com.sydero.affmlight.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GeoLocation extends GeoLocationRecord
{
	public static List<GeoLocation> getAll (Context context)
	{
		String sql = "SELECT " + Model.getColumnsSql(COLUMNS) + " FROM GeoLocation";
		return getAll(context, AppDatabase.getInstance().query(sql));
	}

	/**
	 * Yields an empty list when the cursor has no rows, and closes the cursor in either case.
	 */
	private static List<GeoLocation> getAll(Context context, Cursor cursor)
	{
		List<GeoLocation> locations = new ArrayList<GeoLocation>();
		if (cursor.moveToFirst())
			do
				locations.add(new GeoLocation(context, cursor));
			while (cursor.moveToNext());
		cursor.close();
		return locations;
	}

	public GeoLocation(Context context, Cursor cursor) {
		super(cursor);
	}

	/**
	 * Altitude and accuracy are copied only when the fix reports them, so otherwise those fields
	 * keep whatever default the record type gives them. Latitude, longitude and time are always
	 * copied.
	 */
	public GeoLocation (Context context, Location location)
	{
		setLatitude(location.getLatitude());
		setLongitude(location.getLongitude());
		if (location.hasAltitude())
			setAltitude(location.getAltitude());
		if (location.hasAccuracy())
			setAccuracy(location.getAccuracy());
		setTime(location.getTime());
	}

	public JSONObject getJSONObject ()
	{
		try {
			return new JSONObject()
				.put("latitude", getLatitude())
				.put("longitude", getLongitude())
				.put("altitude", getAltitude())
				.put("accuracy", getAccuracy())
				.put("time", getTime())
				.put("syncId", getSyncID());
		} catch (JSONException ex) {
			// After logging, callers receive null rather than an exception, so they must check the
			// result.
			Logger.error(GeoLocation.class.getCanonicalName(), ex.getMessage(), ex);
			return null;
		}
	}
}
