/*
 * Feeds a RecyclerView with AttachmentExternal items, each shown in an AttachmentLayout that must
 * exist under the id attachment inside the caller's layoutId template. onCreateViewHolder inflates
 * the template and onBindViewHolder hands the item to that layout and rebinds the tap handler. A
 * tap reports the holder's current position and the item at that position to the single listener.
 */
package com.sydero.affmlight.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sydero.affmlight.R;
import com.sydero.affmlight.model.AttachmentExternal;
import com.sydero.affmlight.view.view.AttachmentLayout;

import java.util.List;

public class AttachmentAdapter extends RecyclerView.Adapter<AttachmentAdapter.AttachmentViewHolder> {

	public interface OnAttachmentClickListener {
		void onAttachmentClick(int position, AttachmentExternal attachment);
	}

	private final Context context;

	/**
	 * Kept by reference, not copied, so the caller's later edits to this list show up here once
	 * the adapter is notified of them.
	 */
	private final List<AttachmentExternal> attachments;

	private final OnAttachmentClickListener listener;

	private final int layoutId;

	public AttachmentAdapter(Context context, List<AttachmentExternal> attachments, int layoutId,
			OnAttachmentClickListener listener) {
		this.context = context;
		this.attachments = attachments;
		this.layoutId = layoutId;
		this.listener = listener;
	}

	@NonNull
	@Override
	public AttachmentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// We inflate the template
		View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
		return new AttachmentViewHolder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull AttachmentViewHolder holder, int position) {
		holder.attachmentView.setAttachment(attachments.get(position));
		// Setting the listener on each bind replaces the previous one, so a holder keeps exactly
		// one handler however often it is recycled.
		holder.bindClickListener(holder);
	}

	@Override
	public int getItemCount() {
		return attachments.size();
	}

	class AttachmentViewHolder extends RecyclerView.ViewHolder
	{
		private AttachmentLayout attachmentView;

		AttachmentViewHolder(View view) {
			super(view);
			attachmentView = view.findViewById(R.id.attachment);
		}

		private void onAttachmentClicked(int position, View view) {
			// Reads the item from the shared list at the given position, so the listener gets what
			// the list holds at tap time, not at bind time.
			listener.onAttachmentClick(position, attachments.get(position));
		}

		private void bindClickListener(AttachmentViewHolder holder) {
			// The position is taken at the tap: rows inserted or removed above move this one.
			holder.attachmentView.setOnClickListener(view -> onAttachmentClicked(holder.getAdapterPosition(), view));
		}
	}
}
