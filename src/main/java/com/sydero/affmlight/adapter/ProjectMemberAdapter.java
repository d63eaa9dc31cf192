/*
 * Shows each MyTeamMember in an item_project row, with its allocation level's name as primary text
 * and its member type as secondary text, reusing convertView when one is given.
 */
package com.sydero.affmlight.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sydero.affmlight.R;
import com.sydero.affmlight.model.MyTeamMember;

import java.util.List;

public class ProjectMemberAdapter extends ArrayAdapter<MyTeamMember> {
	/**
	 * The same list object is given to ArrayAdapter, so the base's count and this lookup stay in
	 * step.
	 */
	private final List<MyTeamMember> myTeamMembers;

	public ProjectMemberAdapter(Context context, List<MyTeamMember> myTeamMembers)
	{
		super(context, R.layout.item_project, myTeamMembers);
		this.myTeamMembers = myTeamMembers;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			final LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_project, parent, false);
		}
		// getAllocationLevel() must return non-null, or setting the primary text throws.
		final MyTeamMember myTeamMember = this.myTeamMembers.get(position);
		((TextView) convertView.findViewById(R.id.primary_text)).setText(
			myTeamMember.getAllocationLevel().getName());
		((TextView) convertView.findViewById(R.id.secondary_text)).setText(
			myTeamMember.getTeamMemberType());
		return convertView;
	}
}
