/*
 * Lays out Request items as a chat of alternating speech bubbles, each showing the update time,
 * the updater's name and the summary. The theme is resolved once in the constructor: the stored
 * theme preference, defaulting to AppUtils.getNightModeFlag(), is parsed as an index into Themes,
 * and that theme's style resource is kept in themeResId. getView then reads the
 * speechBubbleIncoming or speechBubbleOutgoing attribute from that style for each row and sets the
 * matching padding, fillers and gravity.
 */
package com.sydero.affmlight.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydero.affmlight.R;
import com.sydero.affmlight.data.RRequest;
import com.sydero.affmlight.model.Request;
import com.sydero.affmlight.model.Themes;
import com.sydero.affmlight.util.AppUtils;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RequestAdapter extends ArrayAdapter<Request> {
	private final List<Request> requests;
	private final int themeResId;
	/**
	 * Pixel sizes for 32 dp and 8 dp, computed once with the context's density.
	 */
	private int largeMargin, smallMargin;


	public RequestAdapter(Context context, List<Request> requests)
	{
		super(context, R.layout.item_request_update, requests);
		this.requests = requests;

		final List<Request> filteredRequests = new ArrayList<>(requests);

		String defaultTheme = AppUtils.getNightModeFlag();
		SharedPreferences settings =
				PreferenceManager.getDefaultSharedPreferences(getContext());
		final String theme =
				settings.getString(getContext().getString(R.string.pref_key_theme), defaultTheme);
		// The stored value must be a decimal string and a valid Themes index. "1" picks
		// Themes.values()[1], a non-number throws NumberFormatException, and an index past the
		// last theme throws ArrayIndexOutOfBoundsException.
		int theme_position = Integer.parseInt(Objects.requireNonNull(theme));
		themeResId = (Themes.values()[theme_position]).themeResourceId;

		largeMargin = AppUtils.dpToPixels(context, 32);
		smallMargin = AppUtils.dpToPixels(context, 8);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			final LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_request_update, parent, false);
		}
		// Each Request is used as an RRequest and read through getUpdated, getUpdatedByName and
		// getSummary.
		final RRequest request = this.requests.get(position);
		final TextView createdTV = convertView.findViewById(R.id.created);
		final TextView createdByTV = convertView.findViewById(R.id.createdBy);
		final TextView resultTV = convertView.findViewById(R.id.result);
		createdTV.setText(SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT,
				SimpleDateFormat.SHORT).format(new Timestamp(request.getUpdated())));
		createdByTV.setText(request.getUpdatedByName());
		resultTV.setText(request.getSummary());


		int backgroundId;
		// Parity picks the bubble: positions 0, 2 and 4 are outgoing, and 1, 3 and 5 are incoming.
		if (position % 2 == 1) {
			// Incoming
			TypedArray a = getContext().getTheme().obtainStyledAttributes
					(themeResId, new int[] { R.attr.speechBubbleIncoming });
			backgroundId = a.getResourceId(0, 0);
			Drawable drawable = getContext().getResources().getDrawable(backgroundId);
			convertView.findViewById(R.id.ll_bubble).setBackground(drawable);
			// On API 22 and below the padding is set by hand, with the wide side on the right for
			// incoming bubbles and on the left for outgoing ones.
			if (Build.VERSION.SDK_INT <= 22) {
				convertView.findViewById(R.id.ll_bubble).setPadding(smallMargin, smallMargin, largeMargin, smallMargin);
			}
			// Both fillers are set in each branch because a reused row may come from the other
			// parity.
			convertView.findViewById(R.id.filler_left).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.filler_right).setVisibility(View.GONE);
			// The root of item_request_update must be a LinearLayout for this cast.
			LinearLayout ll = (LinearLayout) convertView;
			ll.setGravity(Gravity.END);
		} else {
			// outgoing
			TypedArray a = getContext().getTheme().obtainStyledAttributes
					(themeResId, new int[] { R.attr.speechBubbleOutgoing });
			backgroundId = a.getResourceId(0, 0);
			Drawable drawable = getContext().getResources().getDrawable(backgroundId);
			convertView.findViewById(R.id.ll_bubble).setBackground(drawable);
			if (Build.VERSION.SDK_INT <= 22) {
				convertView.findViewById(R.id.ll_bubble).setPadding(largeMargin, smallMargin, smallMargin, smallMargin);
			}
			convertView.findViewById(R.id.filler_left).setVisibility(View.GONE);
			convertView.findViewById(R.id.filler_right).setVisibility(View.VISIBLE);
			LinearLayout ll = (LinearLayout) convertView;
			ll.setGravity(Gravity.START);
		}

		return convertView;
	}


}
