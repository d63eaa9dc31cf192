/*
 * Team membership records that come either from a server JSON array or from the local MyTeamMember
 * table joined to AllocationLevel. Each member carries its allocation level, which is parsed from
 * JSON or loaded lazily by id. That level feeds both the reported update time and the insert. As a
 * `Syncable`, a member is never new and never in conflict, and only its stored updated flag
 * varies.
 */
package com.sydero.affmlight.model;

import android.database.Cursor;

import com.sydero.affmlight.data.MyTeamMemberRecord;
import com.sydero.affmlight.framework.AppDatabase;
import com.sydero.affmlight.work.Syncable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTeamMember extends MyTeamMemberRecord implements Syncable
{
	/**
	 * Parsing stops with a `JSONException` at the first bad element. The list is sorted by the
	 * natural ordering the record type defines.
	 */
	public static List<MyTeamMember> fromJsonToOrderedList(final JSONArray jArray) throws JSONException
	{
		final List<MyTeamMember> list = new ArrayList<>();
		for (int i = 0; i < jArray.length(); i++)
		{
			final JSONObject json = jArray.getJSONObject(i);
			final MyTeamMember memb = new MyTeamMember(json);
			list.add(memb);
		}
		Collections.sort(list);
		return list;
	}

	/**
	 * Clears and refills the caller's list and returns that same list. The inner join leaves out
	 * members whose allocation level row is missing, and results are ordered by level name.
	 */
	public static List<MyTeamMember> get(List<MyTeamMember> roles)
	{
		StringBuilder sql = new StringBuilder("SELECT");
		//TODO use SQL Join clause to get Model.getColumnsSql
		for (String col : COLUMNS) {
			sql.append(" t.").append(col).append(",");
		}
		// `a.Name` is appended after all the member columns, so the cursor's record columns keep
		// their positions.
		sql.append(" a.Name")
				.append(" FROM MyTeamMember t")
				.append(" INNER JOIN AllocationLevel a")
				.append(" ON a.AllocationLevel_ID = t.AllocationLevel_ID")
				.append(" ORDER BY a.Name");
		return getAll(AppDatabase.getInstance().query(sql.toString()), roles);
	}

	private static List<MyTeamMember> getAll(Cursor cursor, List<MyTeamMember> roles) {
		roles.clear();
		if (cursor.moveToFirst())
			do
				roles.add(new MyTeamMember(cursor));
			while (cursor.moveToNext());
		cursor.close();
		return roles;

	}

	/**
	 * Set by the JSON constructor, or filled on first call to `getAllocationLevel` from the stored
	 * id.
	 */
	private AllocationLevel allocationLevel;

	public MyTeamMember(Cursor cursor) {
		super(cursor);
	}

	public MyTeamMember (long id)
	{
		super(id);
	}

	public MyTeamMember(final JSONObject json) throws JSONException
	{
		super(json);
		// JSON without an "AllocationLevel" object throws here. The member's foreign key is then
		// taken from the parsed level, so the two always agree.
		this.allocationLevel = new AllocationLevel(json.getJSONObject("AllocationLevel"));
		setAllocationLevel_ID(allocationLevel.getId());
		setIsUpdated(false);
	}

	public AllocationLevel getAllocationLevel() {
		if (allocationLevel == null) allocationLevel = new AllocationLevel(getAllocationLevel_ID().longValue());
		return allocationLevel;
	}

	@Override
	public Long getUpdated()
	{
		Long allocationUpdate = getAllocationLevel().getUpdated();
		// Returns the later of the two timestamps. For example, a level updated at 200 and a
		// member at 150 gives 200, so a change to the level makes the member look changed too.
		if (allocationUpdate.compareTo(super.getUpdated()) > 0)
			return allocationUpdate;
		return super.getUpdated();
	}

	@Override
	public boolean insert() {
		// The level is inserted first, and the member is inserted only if that succeeds, due to
		// short-circuit `&&`. This relies on `allocationLevel` having been set, as the JSON
		// constructor does.
		return allocationLevel.insert() && super.insert();
	}

	@Override
	public boolean isNew() {
		return false;
	}

	public Boolean isServerConflict() {
		return false;
	}

	@Override
	public boolean isUpdated() {
		return isIsUpdated();
	}

	@Override
	public void setServerConflict(boolean serverConflict) {
		// Team memberships have no conflict state to record, so any attempt to set one throws.
		throw new UnsupportedOperationException();
	}

}
