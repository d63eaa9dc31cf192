/*
 * Base for RecyclerView adapters whose items are kept in a SortedList ordered by the items' own
 * compareTo. The callback turns every SortedList change into the matching notifyItem call, so
 * subclasses only create and bind holders and read rows through getItem.
 */
package com.sydero.affmlight.adapter;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;

import com.sydero.affmlight.framework.Model;

import java.util.Collection;

public abstract class DiffListAdapter<T extends Model, VH extends
		RecyclerView.ViewHolder> extends SelectableAdapter<VH> {

	public interface OnItemClickListener {
		void onItemClick(int position);
	}

	/**
	 * Package-visible so subclasses in this package can reach the list directly.
	 */
	final SortedList<T> differ;

	DiffListAdapter(Class<T> clazz, OnItemClickListener listener) {
		differ = new SortedList<T>(clazz, new SortedItemCallback());
	}

	private final class SortedItemCallback extends SortedList.Callback<T> {
		@Override
		public boolean areContentsTheSame(T item1, T item2) {
			return item1.equals(item2);
		}

		@Override
		public boolean areItemsTheSame(T oldItem, T newItem) {
			// Uses the same equals test as for contents, so an equal item passed to submitList is
			// treated as already present and is not added twice.
			return oldItem.equals(newItem);
		}

		@Override
		public int compare(T o1, T o2) {
			return o1.compareTo(o2);
		}

		@Override
		public void onRemoved(int position, int count) {
			notifyItemRangeRemoved(position, count);
		}

		@Override
		public void onMoved(int fromPosition, int toPosition) {
			notifyItemMoved(fromPosition, toPosition);
		}

		@Override
		public void onInserted(int position, int count) {
			notifyItemRangeInserted(position, count);
		}

		@Override
		public void onChanged(int position, int count) {
			notifyItemRangeChanged(position, count);
		}
	}

	public void submitList(Collection<T> items) {
		// Merges into the current items rather than replacing them; call clearItems first to show
		// only the new collection.
		differ.addAll(items);
	}

	public void clearItems() {
		differ.clear();
	}

	public T getItem(int position) {
		return differ.get(position);
	}

	@Override
	public int getItemCount() {
		return differ.size();
	}
}
