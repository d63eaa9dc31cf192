/*
 * Renders ChatItem messages into item_chat rows for a ListView: username, comment text, a per-item
 * bubble background and an optional creation time. A row whose username matches the session's
 * current user is right-aligned with its name hidden, and every other row is left-aligned with the
 * name shown. Because convertView is reused, each branch sets both visibility and gravity, and the
 * date view is hidden rather than left alone when there is no time.
 */
package com.sydero.affmlight.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydero.affmlight.R;
import com.sydero.affmlight.framework.SydeRoAppUser;
import com.sydero.affmlight.framework.SessionManager;
import com.sydero.affmlight.model.ChatItem;
import com.sydero.affmlight.view.activity.BaseActivity;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class ChatAdapter extends ArrayAdapter<ChatItem> {

	private final BaseActivity activity;
	private final List<ChatItem> items;

	public ChatAdapter(Context context, List<ChatItem> items)
	{
		super(context, R.layout.item_chat, items);
		// The context must be a BaseActivity; any other Context throws ClassCastException here.
		this.activity = (BaseActivity) context;
		this.items = items;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			final LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_chat, parent, false);
		}
		final ChatItem chatItem = items.get(position);

		final TextView usernameTV = convertView.findViewById(R.id.username);
		final TextView mDateTime = convertView.findViewById(R.id.date_time);
		final String username = chatItem.getUsername();
		// Looked up for every row; with no current user (null), every message takes the
		// someone-else branch.
		final SydeRoAppUser currentUser = SessionManager.getCurrentUser(activity);

		usernameTV.setText(username);

		// The item's username must be non-null, since equals is called on it.
		if (currentUser != null && username.equals(currentUser.getUserName())) {
			// The message is from the user, align right and hide username
			usernameTV.setVisibility(View.GONE);
			LinearLayout ll_parent = convertView.findViewById(R.id.ll_parent);
			ll_parent.setGravity(Gravity.END);
		} else {
			// The message is from someone else, align left (a recycled row may be right-aligned)
			// and show username
			usernameTV.setVisibility(View.VISIBLE);
			((LinearLayout) convertView.findViewById(R.id.ll_parent)).setGravity(Gravity.START);
		}
		convertView.findViewById(R.id.ll_bubble).setBackgroundResource(
			chatItem.getBackgroundResourceId(activity));
		((TextView)convertView.findViewById(R.id.comment)).setText(chatItem.getComment());

		final DateFormat df =
			SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT);
		// Epoch milliseconds, shown in the locale's SHORT date and time style; null hides the view
		// so a recycled row does not keep the previous message's time.
		final Long created = chatItem.getCreated();
		if (created != null) {
			mDateTime.setText(df.format(new Timestamp(created)));
			mDateTime.setVisibility(View.VISIBLE);
		} else {
			mDateTime.setVisibility(View.GONE);
		}

		return convertView;
	}

}
