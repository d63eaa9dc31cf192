/*
 * Shows each TeamMember in an item_member row: the user's name as title, the member type as
 * description, and the user's profile picture in an AttachmentLayout.
 */
package com.sydero.affmlight.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sydero.affmlight.R;
import com.sydero.affmlight.model.TeamMember;
import com.sydero.affmlight.view.view.AttachmentLayout;

import java.util.List;

public class TeamMemberAdapter extends ArrayAdapter<TeamMember> {
	/**
	 * Shared with ArrayAdapter, so its count and this lookup see the same list.
	 */
	private final List<TeamMember> teamMembers;

	public TeamMemberAdapter(Context context, List<TeamMember> teamMembers)
	{
		super(context, R.layout.item_member, teamMembers);
		this.teamMembers = teamMembers;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			final LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_member, parent, false);
		}
		// getUser() must be non-null; it is read for both the name and the picture.
		final TeamMember teamMember = this.teamMembers.get(position);
		((TextView) convertView.findViewById(R.id.title)).setText(teamMember.getUser().getName());
		((TextView) convertView.findViewById(R.id.description_et)).setText(teamMember.getTeamMemberType());
		final AttachmentLayout iconView = convertView.findViewById(R.id.profilePicture);
		// Set on every bind, whatever the row showed before.
		iconView.setAttachment(teamMember.getUser().getProfilePicture());
		return convertView;
	}
}
