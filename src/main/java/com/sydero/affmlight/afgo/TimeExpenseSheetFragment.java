/*
 * Shows the time/expense sheets in a list. onCreateView builds the list over the sheets field and
 * gets a TimeExpenseViewModel over the expense repository of the service locator. onResume
 * observes the view model's sheets, and each successful result replaces the list content in place.
 * A tap passes the sheet's document id to TimeExpenseSheetLineActivity as a long extra.
 */
package com.sydero.affmlight.afgo;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sydero.affmlight.R;
import com.sydero.affmlight.adapter.TimeExpenseSheetAdapter;
import com.sydero.affmlight.attachment.Resource;
import com.sydero.affmlight.attachment.Status;
import com.sydero.affmlight.model.NavigationDrawerItem;
import com.sydero.affmlight.model.TimeExpenseSheet;
import com.sydero.affmlight.view.fragment.NavigationFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawer entry for time/expense sheets. Lists the synced sheets, newest first; a tap opens the
 * sheet's lines.
 */
public class TimeExpenseSheetFragment extends NavigationFragment implements TimeExpenseSheetAdapter.TimeExpenseSheetClickListener {

    /**
     * The adapter holds this same list, so it is cleared and refilled in place rather than
     * replaced.
     */
    private final List<TimeExpenseSheet> sheets = new ArrayList<>();
    private TimeExpenseSheetAdapter adapter;
    private TimeExpenseViewModel viewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_afgo_time_expense_sheet, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        adapter = new TimeExpenseSheetAdapter(sheets, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // Must be set here, because onResume reads viewModel right away.
        viewModel = new ViewModelProvider(this, new TimeExpenseViewModel.Factory(getServiceLocator().getExpenseRepository()))
                .get(TimeExpenseViewModel.class);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again on every resume, so sheets synced in the meantime show up.
        viewModel.getSheets().observe(getViewLifecycleOwner(), this::onSheetsLoaded);
    }

    private void onSheetsLoaded(Resource<List<TimeExpenseSheet>> resource) {
        // Any status other than SUCCESS leaves the shown list unchanged.
        if (resource.status == Status.SUCCESS) {
            sheets.clear();
            sheets.addAll(resource.data);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(int position, long docId) {
        Intent intent = new Intent(getActivity(), TimeExpenseSheetLineActivity.class);
        // The key must match the one TimeExpenseSheetLineActivity reads in onCreate.
        intent.putExtra("TIME_EXPENSE_SHEET_ID", docId);
        startActivity(intent);
    }

    @Override
    public NavigationDrawerItem getDrawerItem() {
        return NavigationDrawerItem.TIME_EXPENSE;
    }
}
