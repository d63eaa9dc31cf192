/*
 * Lays out RequestUpdate entries as alternating speech bubbles showing the creation time, the
 * creator's name and the result. On every getView the theme preference is read again, and its
 * index picks one of two fixed drawable pairs: lagoon for indexes 0 and 1, amber otherwise. A
 * changed preference therefore shows on the next bind without a new adapter. Odd positions get the
 * incoming bubble, right gravity and left filler; even positions get the outgoing bubble, left
 * gravity and right filler.
 */
package com.sydero.affmlight.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.sydero.affmlight.R;
import com.sydero.affmlight.data.RequestUpdateRecord;
import com.sydero.affmlight.model.RequestUpdate;
import com.sydero.affmlight.util.AppUtils;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Objects;

public class RequestUpdateAdapter extends ArrayAdapter<RequestUpdate> {
	private final List<RequestUpdate> requests;
	/**
	 * Pixel sizes for 32 dp and 8 dp, used only for the padding on API 22 and below.
	 */
	private int largeMargin, smallMargin;

	public RequestUpdateAdapter(Context context, List<RequestUpdate> requests)
	{
		super(context, R.layout.item_request_update, requests);
		this.requests = requests;

		largeMargin = AppUtils.dpToPixels(context, 32);
		smallMargin = AppUtils.dpToPixels(context, 8);
	}

	private boolean usesLagoonBubbles() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
		final String theme = settings.getString(getContext().getString(R.string.pref_key_theme), AppUtils.getNightModeFlag());
		// The stored value must parse as an int, or NumberFormatException is thrown. Any int is
		// accepted: "1" gives lagoon, while "2" or "7" gives amber.
		int themeIndex = Integer.parseInt(Objects.requireNonNull(theme));

		// The first two themes use the lagoon speech bubbles
		return themeIndex == 0 || themeIndex == 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			final LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_request_update, parent, false);
		}
		// Each RequestUpdate is used as a RequestUpdateRecord for getCreated, getCreatedByName and
		// getResult.
		final RequestUpdateRecord request = this.requests.get(position);
		final TextView createdTV = convertView.findViewById(R.id.created);
		final TextView createdByTV = convertView.findViewById(R.id.createdBy);
		final TextView resultTV = convertView.findViewById(R.id.result);
		createdTV.setText(SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT,
				SimpleDateFormat.SHORT).format(new Timestamp(request.getCreated())));
		createdByTV.setText(request.getCreatedByName());
		resultTV.setText(request.getResult());

		// Computed once per row, before the parity split, and used by both branches.
		final boolean lagoonBubbles = usesLagoonBubbles();

		if (position % 2 == 1) {
			// Incoming

			int backgroundId = lagoonBubbles ? R.drawable.speech_bubble_incomming_dark_lagoon :
				R.drawable.speech_bubble_incomming_dark_amber;
			convertView.findViewById(R.id.ll_bubble).setBackgroundResource(backgroundId);
			// Here the wide padding goes on the right for incoming bubbles; below it goes on the
			// left for outgoing ones.
			if (Build.VERSION.SDK_INT <= 22) {
				convertView.findViewById(R.id.ll_bubble).setPadding(smallMargin, smallMargin, largeMargin, smallMargin);
			}
			// Both fillers are set every time because a reused row may last have had the other
			// parity.
			convertView.findViewById(R.id.filler_left).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.filler_right).setVisibility(View.GONE);
			// The root of item_request_update must be a LinearLayout for this cast.
			LinearLayout ll = (LinearLayout) convertView;
			ll.setGravity(Gravity.END);
		} else {
			// outgoing
			int backgroundId = lagoonBubbles ? R.drawable.speech_bubble_outgoing_bright_lagoon :
				R.drawable.speech_bubble_outgoing_light_amber;
			convertView.findViewById(R.id.ll_bubble).setBackgroundResource(backgroundId);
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
