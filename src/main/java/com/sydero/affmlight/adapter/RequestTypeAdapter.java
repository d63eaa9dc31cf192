/*
 * Adapts RequestType items for a spinner, drawing the closed view and each drop-down row with the
 * same createView: the symbol in the icon view and the name beside it. The adapter starts empty
 * and is filled later through ArrayAdapter's own add or addAll, whose list getItem reads.
 */
package com.sydero.affmlight.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sydero.affmlight.R;
import com.sydero.affmlight.model.RequestType;

import java.util.ArrayList;

public class RequestTypeAdapter extends ArrayAdapter<RequestType> {
	public RequestTypeAdapter(Context context)
	{
		// A fresh list owned by the adapter, so its contents change only through the adapter's own
		// methods.
		super(context, R.layout.item_request_type, new ArrayList<RequestType>());
	}

	private View createView (int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			final LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_request_type, parent, false);
		}
		// Reads ArrayAdapter's list; the entry must be non-null, as its symbol and name are read
		// directly.
		final RequestType type = getItem(position);
		((TextView)convertView.findViewById(R.id.icon)).setText(type.getSymbol());
		((TextView)convertView.findViewById(R.id.description_et)).setText(type.getName());
		return convertView;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return createView(position, convertView, parent);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return createView(position, convertView, parent);
	}


}
