/*
 * Lists the lines of one time/expense sheet and lets them be added, edited, viewed and deleted.
 * The back stack of the container drives the screen. While a fragment covers the list, the list is
 * hidden and the add items leave the menu. When the stack empties, loadLines reads the sheet again
 * and refreshes readOnly. readOnly then decides whether a tap opens the editor or the detail, and
 * it blocks the selection mode a long press starts. Deleting runs one task per selected line, and
 * each task reports to onDeleted, which reloads the list.
 */
package com.sydero.affmlight.afgo;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sydero.affmlight.R;
import com.sydero.affmlight.adapter.TimeExpenseLineAdapter;
import com.sydero.affmlight.model.TimeExpenseSheet;
import com.sydero.affmlight.model.TimeExpenseSheetLine;
import com.sydero.affmlight.task.TimeExpenseSheetLineDeleteTask;
import com.sydero.affmlight.view.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The lines of one time/expense sheet, given as the long extra "TIME_EXPENSE_SHEET_ID". The line
 * editor, the read-only line detail and the weekly spreadsheet open in the container over the
 * list; the list is read again when the last of them closes.
 */
public class TimeExpenseSheetLineActivity extends BaseActivity implements TimeExpenseLineAdapter.TimeExpenseLineListener,
        TimeExpenseSheetLineDeleteTask.DeleteLineCallback, ActionMode.Callback {

    /**
     * Stays -1 when the intent carries no sheet id.
     */
    private long sheetId;
    /**
     * Set only in loadLines; the first load happens in onCreate through onBackStackChanged.
     */
    private boolean readOnly;
    private final List<TimeExpenseSheetLine> lines = new ArrayList<>();
    private TimeExpenseLineAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Non-null only while the selection mode is active; taps then toggle the selection instead of
     * opening a line.
     */
    private ActionMode actionMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_afgo_time_expense_sheet_line);
        setSupportActionBar(findViewById(R.id.toolbar));

        sheetId = getIntent().getLongExtra("TIME_EXPENSE_SHEET_ID", -1);
        recyclerView = findViewById(R.id.recycler_view);
        adapter = new TimeExpenseLineAdapter(this, lines, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        getSupportFragmentManager().addOnBackStackChangedListener(this::onBackStackChanged);
        // Called once by hand because the listener fires only on changes; this does the first load
        // and makes the list visible.
        onBackStackChanged();
    }

    private void loadLines() {
        // A new sheet object is built from the id on every load, and readOnly follows its
        // updatable flag.
        TimeExpenseSheet sheet = new TimeExpenseSheet(sheetId);
        readOnly = !sheet.isIsUpdatable();
        lines.clear();
        lines.addAll(sheet.getLines());
        adapter.notifyDataSetChanged();
    }

    private void onBackStackChanged() {
        // Any entry on the stack means one of the fragments is shown over the list.
        boolean covered = getSupportFragmentManager().getBackStackEntryCount() > 0;
        recyclerView.setVisibility(covered ? View.GONE : View.VISIBLE);
        if (!covered) {
            loadLines();
        }
        // Rebuilds the menu so the add items follow both the stack depth and readOnly.
        invalidateOptionsMenu();
    }

    private void show(Fragment fragment) {
        // Each fragment replaces the one in the container and is pushed on the stack, so Back
        // returns to the previous screen and finally to the list.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Lines are added, singly or a week at a time, from the list of a sheet that can change.
        if (!readOnly && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            // Ids 10 and 11 are matched in onOptionsItemSelected; 12 is used by the selection
            // menu.
            menu.add(Menu.NONE, 10, 10, R.string.add_time_expense_line)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            menu.add(Menu.NONE, 11, 11, R.string.time_expense_week)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 10) {
            show(TimeExpenseLineFragment.newInstanceForSheet(sheetId));
        } else if (item.getItemId() == 11) {
            show(TimeExpenseSpreadSheetFragment.newInstance(sheetId));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onLineClick(TimeExpenseSheetLine line, int index) {
        if (actionMode != null) {
            adapter.toggleSelection(index);
        } else if (readOnly) {
            // A read-only sheet opens the detail fragment; otherwise the editor opens for the line
            // within this sheet.
            show(TimeExpenseLineDetailFragment.newInstance(line.getId(), sheetId));
        } else {
            show(TimeExpenseLineFragment.newInstanceForSheetLine(line.getId(), sheetId));
        }
    }

    @Override
    public void onLineLongClick(int index) {
        // No selection on a read-only sheet, so lines cannot be deleted there.
        if (readOnly) {
            return;
        }
        if (actionMode == null) {
            // The first long press starts the mode; later ones only toggle the selection.
            actionMode = startSupportActionMode(this);
        }
        adapter.toggleSelection(index);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        menu.add(Menu.NONE, 12, 12, R.string.delete_time_expense_line)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returns false because the menu never changes after onCreateActionMode builds it.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Each line is deleted on the server and then locally; onDeleted reads the list again.
        for (int position : adapter.getSelectedPositions()) {
            // The positions are read here, before mode.finish runs onDestroyActionMode, which
            // clears the selection.
            new TimeExpenseSheetLineDeleteTask(this).execute(getApplicationContext(), lines.get(position));
        }
        // Ends the mode; onDestroyActionMode then resets actionMode to null so taps open lines
        // again.
        mode.finish();
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        adapter.clearSelection();
        actionMode = null;
    }

    @Override
    public void onDeleted(Boolean isDeleted, Long externalId) {
        // A failed delete shows a toast. The list reloads either way, once for each task that
        // reports back.
        if (!isDeleted) {
            Toast.makeText(this, R.string.error_deleting_time_expense_line, Toast.LENGTH_LONG).show();
        }
        loadLines();
    }
}
