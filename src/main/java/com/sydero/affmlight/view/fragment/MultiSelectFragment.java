package com.sydero.affmlight.view.fragment;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.recyclerview.widget.RecyclerView;

import com.sydero.affmlight.R;
import com.sydero.affmlight.framework.Model;
import com.sydero.affmlight.adapter.DiffListAdapter;
import com.sydero.affmlight.adapter.SelectableAdapter;

import java.util.ArrayList;
import java.util.Collection;

/**
 * List fragment whose items can be selected for deletion. Subclasses supply the adapter and items,
 * and act on the selection in onSelectionChanged.
 */
public abstract class MultiSelectFragment<T extends Model, VH extends RecyclerView.d0> extends NavigationFragment implements DiffListAdapter.OnItemClickListener {
    private b.a.o.b_2 actionMode;
    private SelectionActionCallback actionModeCallback;
    protected DiffListAdapter<T, VH> adapter;
    protected ArrayList<T> selectedItems = new ArrayList<>();
    private boolean selectionEnabled = true;

    /**
     * createAdapter runs at most once per instance, whether reached from F0 or from
     * getAdapterOrCreate.
     */
    private void ensureAdapter() {
        if (adapter == null) {
            adapter = createAdapter();
        }
    }

    protected abstract DiffListAdapter<T, VH> createAdapter();

    private void refreshAdapter() {
        adapter.clearItems();
        adapter.submitList(getItems());
    }

    private void toggleSelection(int position) {
        adapter.toggleSelection(position);
        int count = adapter.getSelectedCount();
        if (count == 0) {
            actionMode.c();
        } else {
            actionMode.r(String.valueOf(count));
            actionMode.k();
        }
    }

    /**
     * Only gathers the selected items. Removing them is left to onSelectionChanged, which does
     * nothing here.
     */
    private void deleteSelected() {
        int[] positions = adapter.getSelectedPositions();
        ArrayList<T> selections = new ArrayList<>(positions.length);
        for (int position : positions) {
            selections.add(adapter.getItem(position));
        }
        onSelectionChanged(selections);
    }

    @Override
    public void onItemClick(int position) {
        // A click toggles only when selection is enabled and a selection is already under way,
        // meaning an item is selected or actionMode is open. A first selection has to go through
        // startSelection.
        if ((!selectionEnabled) || adapter.getSelectedCount() <= 0 && actionMode == null) {
            return;
        }
        startSelection(position);
    }

    protected abstract Collection<T> getItems();

    protected void setSelectionEnabled(boolean enabled) {
        selectionEnabled = enabled;
    }

    @Override
    public void F0(Bundle savedInstanceState) {
        super.F0(savedInstanceState);
        ensureAdapter();
        refreshAdapter();
        actionModeCallback = new SelectionActionCallback();
    }

    @Override
    public void a1() {
        super.a1();
        refreshAdapter();
        adapter.l();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        refreshAdapter();
        adapter.l();
    }

    protected void onSelectionChanged(ArrayList<T> selections) {

    }

    /**
     * May be called before F0, in which case it creates the adapter early.
     */
    public SelectableAdapter getAdapterOrCreate() {
        if (adapter == null) {
            ensureAdapter();
        }
        return adapter;
    }

    public void startSelection(int position) {
        if (actionMode == null) {
            actionMode = getMainActivity().startSupportActionMode(actionModeCallback);
        }
        toggleSelection(position);
    }

    private final class SelectionActionCallback implements b.a.o.b_2.a_2 {
        @Override
        public boolean a(b.a.o.b_2 mode, Menu menu) {
            return false;
        }

        @Override
        public boolean c(final b.a.o.b_2 mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_delete:
                    // Runs while the selected positions are still held, since b() clears them.
                    deleteSelected();
                    mode.c();
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public boolean d(b.a.o.b_2  mode, Menu menu) {
            mode.f().inflate(R.menu.menu_delete, menu);
            return true;
        }

        @Override
        public void b(b.a.o.b_2 mode) {
            // Resetting actionMode to null lets startSelection open a new mode. It also makes
            // plain clicks ignored again while nothing is selected.
            adapter.clearSelection();
            actionMode = null;
        }
    }
}
