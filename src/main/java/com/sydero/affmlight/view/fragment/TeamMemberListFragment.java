/*
 * Lists MyTeamMember records from MyTeamMember.get through a cached adapter that wraps the shared
 * items list. Pulling to refresh runs SyncMyTeamMembershipsWorker and then reloads the list.
 * Tapping a row opens AllocationLevelActivity for that member.
 */
package com.sydero.affmlight.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.sydero.affmlight.adapter.ProjectMemberAdapter;
import com.sydero.affmlight.afgo.work.SyncMyTeamMembershipsWorker;
import com.sydero.affmlight.model.MyTeamMember;
import com.sydero.affmlight.model.NavigationDrawerItem;
import com.sydero.affmlight.view.activity.AllocationLevelActivity;

import java.util.ArrayList;

public class TeamMemberListFragment extends ItemListFragment<MyTeamMember> {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Loading comes before the super call because the parent's onCreateView chooses between
        // the list and the empty view from items.
        setItems(MyTeamMember.get(new ArrayList<>()));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onRefresh() {
        // The reload replaces the contents of items in place, so the cached adapter sees the new
        // rows when the parent notifies it.
        syncAndReload(SyncMyTeamMembershipsWorker.class, () -> setItems(MyTeamMember.get(new ArrayList<>())));
    }

    @Override
    public ArrayAdapter<MyTeamMember> createAdapter() {
        // The adapter is cached, so repeated onResume calls reuse one instance backed by the shared
        // items list.
        if (adapter == null) {
            adapter = new ProjectMemberAdapter(getActivity(), getItems());
        }
        return adapter;
    }

    @Override
    void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), AllocationLevelActivity.class);
        // The adapter was built over getItems(), so position indexes that list, and the member's
        // id is passed under the afgo_team_member_id extra.
        intent.putExtra("afgo_team_member_id", adapter.getItem(position).getAFGO_TeamMember_ID());
        startActivity(intent);
    }

    @Override
    public NavigationDrawerItem getDrawerItem() {
        return NavigationDrawerItem.TEAM_MEMBER;
    }
}
