/*
 * Looks up the stored checksum row for a path, or builds an unsaved record for it when the path
 * has none. Both lookups run the same parameterized query and always close the cursor before
 * returning. `updateChecksum` then stamps the new value and the current time, and persists the
 * record by inserting or updating it.
 */
package com.sydero.affmlight.model;

import android.content.Context;
import android.database.Cursor;

import com.sydero.affmlight.data.ChecksumRecord;
import com.sydero.affmlight.framework.AppDatabase;
import com.sydero.affmlight.framework.Model;

public class Checksum extends ChecksumRecord
{
	/**
	 * The context is only passed to constructors that ignore it, so this gives the same result as
	 * `getChecksum(path)`.
	 */
	public static Checksum get (Context context, String path)
	{
		Checksum result;
		String sql = "SELECT " + Model.getColumnsSql(COLUMNS) + " FROM Checksum "
			+ " WHERE Path = ?";
		Cursor cursor = AppDatabase.getInstance().query(sql, path);
		if (cursor.moveToFirst())
			result = new Checksum(context, cursor);
		else
			result = new Checksum(context, path);
		cursor.close();
		return result;
	}

	public static Checksum getChecksum (String path)
	{
		Checksum result;
		String sql = "SELECT " + Model.getColumnsSql(COLUMNS) + " FROM Checksum "
			+ " WHERE Path = ?";
		Cursor cursor = AppDatabase.getInstance().query(sql, path);
		if (cursor.moveToFirst())
			result = new Checksum(cursor);
		else
			result = new Checksum(path);
		cursor.close();
		return result;
	}

	public Checksum(Context context, Cursor cursor) {
		super(cursor);
	}

	public Checksum(Cursor cursor) {
		super(cursor);
	}

	public Checksum(Context context, String path) {
		this(path);
	}

	/**
	 * A fresh record has the literal checksum text and zero for both updated and max age, so an
	 * unseen path always looks updated at epoch second 0.
	 */
	public Checksum(String path) {
		setPath(path);
		setChecksum("checksum");
		setUpdated(0L);
		setMaxAge(0L);
	}

	@Override
	public String toString ()
	{
		return getChecksum();
	}

	public void updateChecksum(String checksum, long maxAge) {
		setChecksum(checksum);
		// Stored in whole seconds, not milliseconds; for example, 1,700,000,123,456 ms becomes
		// 1,700,000,123.
		setUpdated(System.currentTimeMillis() / 1000L);
		setMaxAge(maxAge);
		// A null local id means the row was never stored, as with records built by the path
		// constructor, so it is inserted; otherwise the existing row is updated.
		if (getLocal_ID() == null)
			insert();
		else
			update();
	}
}
