/*
 * Binds a list of requests to RecyclerView rows showing document number, partner name and short
 * summary. A tap on a row is sent to the listener with the row's current position and the request
 * bound to it.
 */
package com.sydero.affmlight.afts.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sydero.affmlight.R;
import com.sydero.affmlight.model.AFTSRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists requests, one row each, and reports a tapped row to the listener.
 */
public class RequestsAdapter extends RecyclerView.Adapter<RequestsAdapter.RequestViewHolder> {

    public interface OnRequestClickListener {
        void onRequestClick(int position, AFTSRequest request);
    }

    private final OnRequestClickListener listener;
    /**
     * Starts empty, so getItemCount returns 0 before the first setRequests.
     */
    private List<AFTSRequest> requests = new ArrayList<>();

    public RequestsAdapter(OnRequestClickListener listener) {
        this.listener = listener;
    }

    public void setRequests(List<AFTSRequest> requests) {
        // The list is kept by reference and no notify call is made here. The caller must notify
        // the adapter afterwards, or the rows will not refresh. The list must not be null, since
        // getItemCount calls size on it.
        this.requests = requests;
    }

    @Override
    public RequestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_request, parent, false);
        return new RequestViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RequestViewHolder holder, int position) {
        AFTSRequest request = requests.get(position);
        holder.docNoText.setText(request.getDocumentNo());
        holder.bpNameText.setText(request.getBPName());
        holder.summaryText.setText(request.getShortSummary());
        // The request is captured at bind time, but the position is read at tap time so it stays
        // current after moves. It can be RecyclerView.NO_POSITION (-1) while the row is being
        // removed.
        holder.itemView.setOnClickListener(view -> listener.onRequestClick(holder.getAdapterPosition(), request));
    }

    /**
     * The item id is the request id.
     */
    @Override
    public long getItemId(int position) {
        // RecyclerView uses this only when stable ids are enabled on the adapter.
        return requests.get(position).getId();
    }

    @Override
    public int getItemCount() {
        return requests.size();
    }

    /**
     * The three text views are looked up once per row view, so binding does not search the layout
     * again.
     */
    static class RequestViewHolder extends RecyclerView.ViewHolder {
        private final TextView docNoText;
        private final TextView bpNameText;
        private final TextView summaryText;

        RequestViewHolder(View itemView) {
            super(itemView);
            docNoText = itemView.findViewById(R.id.request_doc_no);
            bpNameText = itemView.findViewById(R.id.request_bp_name);
            summaryText = itemView.findViewById(R.id.request_summary);
        }
    }
}
