package com.sydero.affmlight.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.sydero.affmlight.afgo.work.SyncMyTeamMembershipsWorker;
import com.sydero.affmlight.model.NavigationDrawerItem;
import com.sydero.affmlight.model.TeamMember;
import com.sydero.affmlight.adapter.TeamMemberAdapter;
import com.sydero.affmlight.view.activity.ContactDetailActivity;

import java.util.List;
import java.util.Objects;

/**
 * Lists the team members of the allocation level named in the host intent, and opens a member's
 * contact details on click.
 */
public class TeamMemberFragment extends ItemListFragment<TeamMember> {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intent intent = Objects.requireNonNull(getActivity()).getIntent();

        // A missing AllocationLevel_ID extra gives 0, which is passed to the query unchanged.
        long allocationLevelID = intent.getLongExtra("AllocationLevel_ID", 0);
        List<TeamMember> list = TeamMember.getByAllocation_ID(allocationLevelID);
        setItems(list);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onRefresh() {
        long allocationLevelID = requireActivity().getIntent().getLongExtra("AllocationLevel_ID", 0);
        syncAndReload(SyncMyTeamMembershipsWorker.class, () -> setItems(TeamMember.getByAllocation_ID(allocationLevelID)));
    }

    @Override
    public NavigationDrawerItem getDrawerItem() {
        return NavigationDrawerItem.TEAM_MEMBER;
    }

    @Override
    public ArrayAdapter<TeamMember> createAdapter() {
        return new TeamMemberAdapter(getActivity(), getItems());
    }

    @Override
    void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes getItems(), which is the same list the adapter from createAdapter
        // shows.
        TeamMember item = getItems().get(position);
        Intent intent = new Intent(view.getContext(), ContactDetailActivity.class);
        intent.putExtra("AFGO_TeamMember_ID", item.getId());
        view.getContext().startActivity(intent);
    }
}
