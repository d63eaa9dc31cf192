/*
 * Relation types read from the AFCM_RelationType table, sorted by name, or built from JSON. Each
 * type exposes display symbols for its from and to node types through `ToRelation`.
 */
package com.sydero.affmlight.model;

import android.content.Context;
import android.database.Cursor;

import com.sydero.affmlight.data.AfcmRelationType;
import com.sydero.affmlight.framework.AppDatabase;
import com.sydero.affmlight.framework.Model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RelationType extends AfcmRelationType
{
	public static List<RelationType> getAll (Context context)
	{
		// A new list is passed in, so the clear in the helper only matters for callers that reuse
		// a list.
		List<RelationType> types = new ArrayList<RelationType>();
		String sql = "SELECT " + Model.getColumnsSql(COLUMNS) + " FROM AFCM_RelationType ORDER BY Name";
		return getAll(context, AppDatabase.getInstance().query(sql), types);
	}

	/**
	 * Empties the given list and refills it from every cursor row. An empty result leaves it
	 * empty, and the cursor is always closed.
	 */
	private static List<RelationType> getAll(Context context, Cursor cursor, List<RelationType> types)
	{
		types.clear();
		if (cursor.moveToFirst())
			do
				types.add(new RelationType(context, cursor));
			while (cursor.moveToNext());
		cursor.close();
		return types;
	}

	public RelationType (Context context, Cursor cursor) {
		super(cursor);
	}

	public RelationType(Context context, JSONObject json) {
		super(json);
	}

	public String getSymbol ()
	{
		// The from side's symbol, while `getSymbolTo` below gives the to side's symbol from the
		// same lookup.
		return ToRelation.getSymbol(getAFCM_FromNodeType());
	}

	public String getSymbolTo ()
	{
		return ToRelation.getSymbol(getAFCM_ToNodeType());
	}
}
