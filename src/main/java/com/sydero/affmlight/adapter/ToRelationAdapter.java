/*
 * Shows ToRelation items in item_list_small rows, with the symbol in the icon view and the name in
 * description_et. Items are held only by ArrayAdapter and read through getItem, so its add, remove
 * and clear change what is drawn.
 */
package com.sydero.affmlight.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sydero.affmlight.R;
import com.sydero.affmlight.model.ToRelation;

import java.util.List;

public class ToRelationAdapter extends ArrayAdapter<ToRelation> {

	public ToRelationAdapter(Context context, List<ToRelation> toRelations) {
		super(context, R.layout.item_list_small, toRelations);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			final LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_list_small, parent, false);
		}
		final TextView symbolView = convertView.findViewById(R.id.icon);
		// The entry at this position must be non-null, as its symbol and name are read directly.
		final ToRelation relation = getItem(position);
		symbolView.setText(relation.getSymbol());
		((TextView)convertView.findViewById(R.id.description_et)).setText(relation.getName());
		return convertView;
	}
}
