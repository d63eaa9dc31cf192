/*
 * Adapts a list of attachments to a grid of cells, each the same size. getView reuses a recycled
 * cell when the grid passes one, and sizes and pads only the cells it creates. It then binds the
 * attachment at that position to the cell. The list is kept as given, not copied.
 */
package com.sydero.affmlight.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import androidx.fragment.app.Fragment;

import com.sydero.affmlight.model.AttachmentExternal;
import com.sydero.affmlight.view.view.AttachmentLayout;

import java.util.List;

/**
 * Grid cells of the given pixel size, each an AttachmentLayout that downloads, shows and opens its
 * attachment.
 */
public class AttachmentGridAdapter extends BaseAdapter {

	private final Fragment fragment;
	private final List<AttachmentExternal> attachments;
	private final int itemWidth;
	private final int itemHeight;
	private final int padding;

	public AttachmentGridAdapter(Fragment fragment, List<AttachmentExternal> attachments, int itemWidth, int itemHeight, int padding) {
		this.fragment = fragment;
		this.attachments = attachments;
		this.itemWidth = itemWidth;
		this.itemHeight = itemHeight;
		this.padding = padding;
	}

	@Override
	public int getCount() {
		return attachments.size();
	}

	@Override
	public AttachmentExternal getItem(int position) {
		return attachments.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is the attachment's own id, not its position.
		return attachments.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast relies on every recycled view coming from this adapter, and getView only ever
		// returns AttachmentLayout cells.
		AttachmentLayout attachmentView = (AttachmentLayout) convertView;
		if (attachmentView == null) {
			// requireContext throws when the fragment is not attached.
			attachmentView = new AttachmentLayout(fragment.requireContext(), null);
			attachmentView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemHeight));
			attachmentView.setPadding(padding, padding, padding, padding);
		}
		attachmentView.setAttachment(getItem(position));
		return attachmentView;
	}
}
