/*
 * Request records loaded from the R_Request table into a caller-supplied list, ordered by the
 * first record column. Requests sort most recent activity first, and each one resolves its request
 * type lazily and caches it.
 */
package com.sydero.affmlight.model;

import android.database.Cursor;

import com.sydero.affmlight.data.RRequest;
import com.sydero.affmlight.framework.AppDatabase;
import com.sydero.affmlight.framework.Model;

import java.util.List;

import org.json.JSONObject;

public class Request extends RRequest
{
	/**
	 * The caller's list is cleared and refilled, so earlier contents are lost, and the same list
	 * is returned.
	 */
	public static List<Request> get (List<Request> requests)
	{
		String sql = "SELECT " + Model.getColumnsSql(RRequest.COLUMNS)
			+ " FROM R_Request ORDER BY " + RRequest.COLUMNS[0];
		return getAll(AppDatabase.getInstance().query(sql), requests);
	}

	private static List<Request> getAll(Cursor cursor, List<Request> requests)
	{
		requests.clear();
		if (cursor.moveToFirst())
			do
				requests.add(new Request(cursor));
			while (cursor.moveToNext());
		cursor.close();
		return requests;
	}

	/**
	 * Public and filled by `getType`, so anything assigned here directly is returned as is.
	 */
	public RequestType requestType;

	public Request(long id) {
		super(id);
	}

	public Request(Cursor cursor) {
		super(cursor);
	}

	public Request(JSONObject json) {
		super(json);
	}

	/**
	 * Non-requests fall back to the base ordering. Between requests, the last action date is used,
	 * or the updated time when that date is null, and larger values sort first. For example, last
	 * action 200 against updated 300 puts the second request first.
	 */
	@Override
	public int compareTo (Model m)
	{
		if (!(m instanceof Request))
			return super.compareTo(m);
		Request r = (Request) m;
		Long updated, rUpdated;
		updated = getDateLastAction() != null ? getDateLastAction() : getUpdated();
		rUpdated = r.getDateLastAction() != null ? r.getDateLastAction() : r.getUpdated();
		return rUpdated.compareTo(updated);
	}

	public RequestType getType() {
		// Loaded once by type id, then cached in requestType.
		if (requestType == null)
			requestType = RequestType.get(getR_RequestType_ID().longValue());
		return requestType;
	}
}
