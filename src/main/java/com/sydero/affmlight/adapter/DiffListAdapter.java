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

	final SortedList<T> differ;

	DiffListAdapter(Class<T> clazz, OnItemClickListener listener) {
		differ = new SortedList<T>(clazz, new SortedItemCallback());
	}

	private final class SortedItemCallback extends SortedList.Callback<T> {
		@Override
		public boolean e(T item1, T item2) {
			return item1.equals(item2);
		}

		@Override
		public boolean f(T oldItem, T newItem) {
			return oldItem.equals(newItem);
		}

		@Override
		public int compare(T o1, T o2) {
			return o1.compareTo(o2);
		}

		@Override
		public void a(int position, int count) {
			t(position);
		}

		@Override
		public void b(int fromPosition, int toPosition) {
			p(fromPosition, toPosition);
		}

		@Override
		public void c(int position, int count) {
			o(position);
		}

		@Override
		public void h(int position, int count) {
			m(position);
		}
	}

	public void submitList(Collection<T> items) {
		differ.a(items);
	}

	public void clearItems() {
		differ.e();
	}

	public T getItem(int position) {
		return differ.i(position);
	}

	@Override
	public int getItemCount() {
		return differ.k();
	}
}
