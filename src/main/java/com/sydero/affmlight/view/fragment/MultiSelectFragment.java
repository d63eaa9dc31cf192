/*
 * Keeps a list fragment's adapter filled from getItems() and runs a contextual action mode for
 * picking several rows. The adapter is built once, then cleared and refilled on create, resume and
 * refresh. startSelection opens the action mode on first use and toggles a row. Each toggle
 * retitles the mode with the selected count, or ends the mode when the count reaches zero. The
 * delete action hands the selected items to onSelectionChanged before finishing the mode, and
 * finishing clears the adapter's selection and drops the mode reference.
 */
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

public abstract class MultiSelectFragment<T extends Model, VH extends RecyclerView.ViewHolder> extends NavigationFragment implements DiffListAdapter.OnItemClickListener {
    /**
     * Non-null only while the contextual bar is shown; onItemClick and startSelection test it to
     * tell whether a selection is in progress.
     */
    private androidx.appcompat.view.ActionMode actionMode;
    private SelectionActionCallback actionModeCallback;
    protected DiffListAdapter<T, VH> adapter;
    protected ArrayList<T> selectedItems = new ArrayList<>();
    private boolean selectionEnabled = true;

    /**
     * createAdapter runs at most once per instance, whether reached from onCreate or from
     * getAdapterOrCreate.
     */
    private void ensureAdapter() {
        if (adapter == null) {
            adapter = createAdapter();
        }
    }

    protected abstract DiffListAdapter<T, VH> createAdapter();

    /**
     * Clears before submitting so the list is rebuilt from getItems() rather than merged with
     * earlier contents.
     */
    private void refreshAdapter() {
        adapter.clearItems();
        adapter.submitList(getItems());
    }

    private void toggleSelection(int position) {
        adapter.toggleSelection(position);
        int count = adapter.getSelectedCount();
        // Zero selected ends the mode, and onDestroyActionMode then clears the selection and nulls
        // actionMode. With 3 rows selected, the bar title becomes "3" instead.
        if (count == 0) {
            actionMode.finish();
        } else {
            actionMode.setTitle(String.valueOf(count));
            // Invalidating re-runs onPrepareActionMode, which returns false and leaves the menu
            // unchanged.
            actionMode.invalidate();
        }
    }

    private void deleteSelected() {
        // Each selected position is resolved to its item. Nothing is removed from the adapter
        // here, and the default onSelectionChanged does nothing.
        int[] positions = adapter.getSelectedPositions();
        ArrayList<T> selections = new ArrayList<>(positions.length);
        for (int position : positions) {
            selections.add(adapter.getItem(position));
        }
        onSelectionChanged(selections);
    }

    @Override
    public void onItemClick(int position) {
        // Reads as !selectionEnabled || (count <= 0 && actionMode == null). A plain click only
        // toggles a row while a selection is already active, and never when selection is disabled.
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter must exist before refreshAdapter fills it; ensureAdapter reuses one made
        // earlier by getAdapterOrCreate.
        ensureAdapter();
        refreshAdapter();
        actionModeCallback = new SelectionActionCallback();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshAdapter();
        // After the refill the whole list is redrawn, so items changed while paused show up.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        refreshAdapter();
        adapter.notifyDataSetChanged();
    }

    /**
     * Receives the items chosen when the delete action is tapped; the base version does nothing.
     */
    protected void onSelectionChanged(ArrayList<T> selections) {

    }

    /**
     * Reloads the items into the adapter, for example after an upload changed them.
     */
    public void refresh() {
        refreshAdapter();
    }

    /**
     * May be called before onCreate, in which case it creates the adapter early.
     */
    public SelectableAdapter getAdapterOrCreate() {
        if (adapter == null) {
            ensureAdapter();
        }
        return adapter;
    }

    public void startSelection(int position) {
        if (actionMode == null) {
            // Opening the mode calls onCreateActionMode, which inflates the delete menu. A later
            // call reuses the open mode and only toggles.
            actionMode = getMainActivity().startSupportActionMode(actionModeCallback);
        }
        toggleSelection(position);
    }

    private final class SelectionActionCallback implements androidx.appcompat.view.ActionMode.Callback {
        @Override
        public boolean onPrepareActionMode(androidx.appcompat.view.ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(final androidx.appcompat.view.ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_delete:
                    // Runs while the selected positions are still held, since onDestroyActionMode() clears them.
                    deleteSelected();
                    mode.finish();
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public boolean onCreateActionMode(androidx.appcompat.view.ActionMode  mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_delete, menu);
            return true;
        }

        @Override
        public void onDestroyActionMode(androidx.appcompat.view.ActionMode mode) {
            // Runs however the mode ends (delete, back, or the last row deselected), so the
            // selection does not outlive the bar.
            adapter.clearSelection();
            actionMode = null;
        }
    }
}
