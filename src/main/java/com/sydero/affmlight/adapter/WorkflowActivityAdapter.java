/*
 * Binds WF_Activity workflow items into a RecyclerView list built on DiffListAdapter, which
 * supplies items through getItem. Each row shows the summary and node, plus an approval block
 * coloured and labelled from the item's three-state accept flag. Row taps and long presses both go
 * back through the same OnItemClickListener with the row's current adapter position.
 */
package com.sydero.affmlight.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sydero.affmlight.R;
import com.sydero.affmlight.model.WF_Activity;
import com.sydero.affmlight.view.view.VerticalTextView;

public class WorkflowActivityAdapter extends DiffListAdapter<WF_Activity, WorkflowActivityAdapter.WorkflowViewHolder> {

    private final LayoutInflater inflater;
    private OnItemClickListener listener;
    private Context context;

    /**
     * The listener is handed to the base class and also kept here, because onCreateViewHolder
     * passes it into each holder.
     */
    public WorkflowActivityAdapter(Context context, Class<WF_Activity> cls, DiffListAdapter.OnItemClickListener listener) {
        super(cls, listener);
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.listener = listener;
    }

    /**
     * Static holder, so it reaches the listener only through the reference given to its
     * constructor.
     */
    public static class WorkflowViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        TextView titleText, subtitleText;
        VerticalTextView approvedText;
        private OnItemClickListener listener;
        View approvedBlock;

        public WorkflowViewHolder(View view, OnItemClickListener listener) {
            super(view);
            titleText = view.findViewById(R.id.primary_text);
            subtitleText = view.findViewById(R.id.secondary_text);
            approvedBlock = view.findViewById(R.id.approved_block_view);
            approvedText = view.findViewById(R.id.approved_text);
            this.listener = listener;
            // The holder registers itself for both click and long click on the whole row view
            // once, at creation, so rebinding never needs to reattach listeners.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            listener.onItemClick(getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View view) {
            // A long press triggers the same callback as a tap; returning true consumes it so a
            // tap does not fire afterwards as well.
            listener.onItemClick(getAdapterPosition());
            return true;
        }
    }

    @Override
    public void onBindViewHolder(WorkflowViewHolder holder, int position) {

        WF_Activity item = getItem(position);
        String primaryText = item.getSummary();
        holder.titleText.setText(primaryText);
        holder.subtitleText.setText(item.getNode());

        // isAccept has three states: true shows green "approved", false shows red "disapproved",
        // and null clears the block background and label.
        if (item.isAccept()!=null) {
            if (item.isAccept()) {
                holder.approvedBlock.setBackgroundResource(R.color.afpGreen);
                holder.approvedText.setText(context.getString(R.string.approved));
            } else {
                holder.approvedBlock.setBackgroundResource(R.color.afpRed);
                holder.approvedText.setText(context.getString(R.string.disapproved));
            }
        }else{
            holder.approvedBlock.setBackground(null);
            holder.approvedText.setText("");
        }
    }

    @Override
    public WorkflowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Every view type uses the same item layout; the viewType argument is ignored.
        View itemView = inflater.inflate(R.layout.item_workflow, parent, false);
        return new WorkflowViewHolder(itemView, listener);
    }

}
