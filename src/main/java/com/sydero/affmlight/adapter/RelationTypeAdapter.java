/*
 * Adapts RelationType items for a spinner, using one createView for both the closed and drop-down
 * rows: from-symbol, to-symbol and name. Count and items come from filteredTypes, a working copy,
 * while relationTypes keeps the full set that getFilter narrows by a node-type code.
 * publishResults then refills filteredTypes and notifies the widget.
 */
package com.sydero.affmlight.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.sydero.affmlight.R;
import com.sydero.affmlight.data.AfcmRelationType;
import com.sydero.affmlight.model.RelationType;

import java.util.ArrayList;
import java.util.List;

public class RelationTypeAdapter extends ArrayAdapter<RelationType> {
	private final List<RelationType> relationTypes;
	/**
	 * Starts as a copy of all types, so everything is shown until a filter runs.
	 */
	private final List<RelationType> filteredTypes;

	public RelationTypeAdapter(Context context, List<RelationType> relationTypes)
	{
		super(context, R.layout.item_relation_type, relationTypes);
		this.relationTypes = relationTypes;
		this.filteredTypes = new ArrayList<>(relationTypes);
	}

	private View createView (int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			final LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_relation_type, parent, false);
		}
		// This is the overridden getItem, so the position indexes the filtered list.
		final RelationType type = getItem(position);
		((TextView)convertView.findViewById(R.id.icon_left)).setText(type.getSymbol());
		((TextView)convertView.findViewById(R.id.icon_right)).setText(type.getSymbolTo());
		((TextView)convertView.findViewById(R.id.description_et)).setText(type.getName());
		return convertView;
	}

	// The spinner shows the filtered types; relationTypes keeps them all for the next filtering.
	@Override
	public int getCount() {
		return filteredTypes.size();
	}

	@Override
	public RelationType getItem(int position) {
		return filteredTypes.get(position);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return createView(position, convertView, parent);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return createView(position, convertView, parent);
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				final FilterResults filteredResults = new FilterResults();
				// RelationType items are added to this list, so RelationType is assignable to
				// AfcmRelationType.
				final List<AfcmRelationType> afcmRelationTypes = new ArrayList<>();
				if (constraint == null || constraint.length() == 0) {
					// The full list itself is returned. publishResults copies it into
					// filteredTypes, which is a separate list, so clearing that one first loses
					// nothing.
					filteredResults.values = relationTypes;
					filteredResults.count = relationTypes.size();
				} else {
					for (RelationType relationType : relationTypes) {
						// "BP" keeps to-node types BP or BN, "CT" keeps only CT, and "NW" keeps NW
						// or BN. For example, types with to-nodes BP, BN and CT give two rows for
						// "BP" and one for "CT".
						switch (constraint.toString()) {
							case "BP":
								if (relationType.getAFCM_ToNodeType().equals("BP") ||
									relationType.getAFCM_ToNodeType().equals("BN")) {
									afcmRelationTypes.add(relationType);
								}
								break;
							case "CT":
								if (relationType.getAFCM_ToNodeType().equals("CT")) {
									afcmRelationTypes.add(relationType);
								}
								break;
							case "NW":
								if (relationType.getAFCM_ToNodeType().equals("NW") ||
									relationType.getAFCM_ToNodeType().equals("BN")) {
									afcmRelationTypes.add(relationType);
								}
								break;
							default:
								// Any other non-empty code throws, but only when relationTypes has
								// at least one entry, because the switch runs inside the loop.
								throw new RuntimeException("Illegal filtering constraint");
						}
					}
					filteredResults.values = afcmRelationTypes;
					filteredResults.count = afcmRelationTypes.size();
				}
				return filteredResults;
			}

			@Override
			@SuppressWarnings("unchecked")
			protected void publishResults(CharSequence constraint, FilterResults results) {
				filteredTypes.clear();
				// With no matches, filteredTypes stays empty and the widget is told its data is
				// invalid instead of changed.
				if (results.count == 0) {
					notifyDataSetInvalidated();
				} else {
					filteredTypes.addAll(((List<RelationType>) results.values));
					notifyDataSetChanged();
				}
			}
		};

	}
}
