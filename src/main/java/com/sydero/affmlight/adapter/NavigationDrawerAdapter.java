/*
 * Supplies drawer rows by inflating or reusing the row layout and writing each
 * NavigationDrawerItem's translation into one TextView. The item list lives in the ArrayAdapter
 * base, which getItem reads. getView only forwards to createViewFromResource with the stored
 * inflater and layout.
 */
package com.sydero.affmlight.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sydero.affmlight.model.NavigationDrawerItem;
import com.sydero.affmlight.util.Logger;

import java.util.List;

/**
 * An adapter to populate the navigation drawer listview.
 * 
 * <p>{@link #getView(int, View, ViewGroup)} inflates a new row if there is no row in the
 * ListView that can be reused, otherwise the existing row is recycled.
 * 
 * <p>The adapter inflates the given layout for a row and fetches a reference to the {@link
 * android.widget.TextView} defined by id {@link #textViewResId}. Based on the position of the row
 * it sets the text for the textview from the translation of the item at that position.
 * 
 */
public class NavigationDrawerAdapter extends ArrayAdapter<NavigationDrawerItem> {

	private final LayoutInflater inflater;
	private final int layoutResId;
	private final int textViewResId;

	public NavigationDrawerAdapter(Context context, int resource, int textViewResId,
			List<NavigationDrawerItem> values) {

		// The same ids and list go to ArrayAdapter, which then owns the values that
		// getItem(position) reads.
		super(context, resource, textViewResId, values);

		// Created once from the constructor's context and reused for every row.
		this.inflater = LayoutInflater.from(context);
		this.layoutResId = resource;
		this.textViewResId = textViewResId;
	}

	/**
	 * Sets up a new View and returns this.
	 *
	 * @param inflater {@link LayoutInflater}
	 * @param position The current position in the list
	 * @param convertView The child view to reuse for the specific position, or null if none can
	 *                    be reused
	 * @param parent The viewgroup which ultimately encapsulates this, for use with LayoutInflater
	 * @param resource Resource identifier of a view layout that defines the views for this list
	 *                 item
	 * @return Returns the child view for the list item, either convertView or a newly inflated one
	 */
	private View createViewFromResource(LayoutInflater inflater, int position,
			View convertView, ViewGroup parent, int resource) {
		final View view;
		final TextView text;

		if (convertView == null) {
			view = inflater.inflate(resource, parent, false);
		} else {
			view = convertView;
		}

		// findViewById is generic, so the cast to TextView happens at the assignment below. A
		// non-TextView id throws ClassCastException there, which is logged and rethrown as
		// IllegalStateException with the original exception as cause.
		try {
			// A zero id means there is no text view, and the row comes back unchanged.
			if (textViewResId != 0) {
				text = view.findViewById(textViewResId);
				NavigationDrawerItem item = getItem(position);
				// A null item or translation leaves the text as it was, which on a reused row is
				// the text of an earlier item.
				if (null != item && null != item.translation) {
					text.setText(item.translation);
				}
			}
		}
		catch (ClassCastException e) {
			Logger.error("NavigationDrawerAdapter", "You must supply a resource ID for a TextView");
			throw new IllegalStateException("NavigationDrawerAdapter requires the resource ID" +
					" to be a TextView", e);
		}

		return view;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return createViewFromResource(inflater, position, convertView, parent, layoutResId);
	}
}
