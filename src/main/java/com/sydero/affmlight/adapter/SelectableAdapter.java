/*
 * Keeps a per-position selection set for RecyclerView adapters. A SparseBooleanArray holds only
 * the selected positions, each as a true entry. Toggling adds or deletes a key and redraws that
 * one row, while clearing empties the set and redraws every row. The count and the position array
 * both come straight from the array's keys.
 */
package com.sydero.affmlight.adapter;

import android.util.SparseBooleanArray;

import androidx.recyclerview.widget.RecyclerView;

public abstract class SelectableAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private SparseBooleanArray selectedItems;

    SelectableAdapter() {
        selectedItems = new SparseBooleanArray();
    }

    public boolean isSelected(int position) {
        return selectedItems.get(position, false);
    }

    public void toggleSelection(int position) {
        // Unselected positions are deleted rather than stored as false, so size() always equals
        // the number of selected rows.
        if (selectedItems.get(position, false)) {
            selectedItems.delete(position);

        } else {
            selectedItems.put(position, true);

        }

        notifyItemChanged(position);
    }

    public void clearSelection() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    /**
     * Keys come back in ascending order, as SparseBooleanArray keeps them sorted.
     */
    public int[] getSelectedPositions() {
        int[] positions = new int[selectedItems.size()];
        for (int i = 0; i < selectedItems.size(); i++) {
            int position = selectedItems.keyAt(i);
            positions[i] = position;
        }

        return positions;
    }

}
