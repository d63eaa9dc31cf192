/*
 * Shows the lines of one time sheet in a RecyclerView and keeps its own selection set rather than
 * using SelectableAdapter. getItemViewType returns a layout resource id chosen by the line's unit
 * of measure, and onCreateViewHolder inflates that id directly. onBindViewHolder resets and then
 * fills the request summary, an icon glyph and tint from the request, a sync icon, the document
 * number, partner name and quantity, and marks selected rows as activated. Clicks and long presses
 * report the holder's current adapter position. Each selection toggle also records the position in
 * a second, "changed" set.
 */
package com.sydero.affmlight.adapter;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.sydero.affmlight.R;
import com.sydero.affmlight.data.AFTSRequestRecord;
import com.sydero.affmlight.model.TimeSheet;
import com.sydero.affmlight.model.TimeSheetLine;
import com.sydero.affmlight.view.view.TextViewAwesome;

import java.util.ArrayList;
import java.util.List;

public class TimeSheetLineAdapter extends RecyclerView.Adapter<TimeSheetLineAdapter.TimeSheetLineViewHolder> {

    private static final String TAG = TimeSheetLine.class.getSimpleName();
    private List<TimeSheetLine> lines;
    private TimeSheetLineListener listener;
    private SparseBooleanArray selectedItems;
    /**
     * Gains and loses the same keys as selectedItems on each toggle, but only clearChangedItems
     * empties it; clearSelection leaves it as it is.
     */
    private SparseBooleanArray changedItems;
    /**
     * Created lazily on the first bind from that line's AFTS_TimeSheet_ID, then reused for every
     * row's document number.
     */
    private TimeSheet timeSheet;


    public TimeSheetLineAdapter(List<TimeSheetLine> lines, int projectId, TimeSheetLineListener listener) {
        // The list is kept by reference, and removeItemAt changes it directly.
        this.lines = lines;
        this.listener = listener;

        changedItems = new SparseBooleanArray();
        selectedItems = new SparseBooleanArray();
    }


    /**
     * Both lambdas take the holder and read its adapter position at click time, so rows shifted by
     * inserts or removals report where they are now.
     */
    private void bindListeners(final TimeSheetLineViewHolder holder) {
        holder.rowLayout.setOnClickListener(view -> {
            onItemClick(holder, view);
        });

        holder.rowLayout.setOnLongClickListener(view -> {
            return onItemLongClick(holder, view);
        });
    }


    private void onItemClick(final TimeSheetLineViewHolder holder, View view) {
        TimeSheetLine line = lines.get(holder.getAdapterPosition());
        listener.onItemClick(holder.getAdapterPosition(), line);
    }

    /**
     * Returning true consumes the long press once the haptic feedback has been sent.
     */
    private boolean onItemLongClick(final TimeSheetLineViewHolder holder, View view) {
        listener.onItemLongPress(holder.getAdapterPosition());
        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        return true;
    }

    /**
     * "HR" lines show the line's time string; every other unit shows qtySpent truncated to an int,
     * e.g. 2.9 becomes "2". equals is called on getUOM(), so the unit must be non-null.
     */
    private void bindQuantity(TimeSheetLineViewHolder holder, TimeSheetLine line) {

        String value;
        if (line.getUOM().equals("HR")){
            value = line.getTimeString();
            holder.quantityText.setText(value);
        }
        else {
            value= ""+(int) line.getQtySpent().doubleValue();
            holder.quantityText.setText(value);
        }
    }

    /**
     * Clears only the selection, not changedItems, and redraws every row so none stays activated.
     */
    public void clearSelection() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Linear scan in which the first line with the id wins; -1 means none matched.
     */
    public int findPositionById(long id) {
        for (int i = 0; i < lines.size(); i++) {
            TimeSheetLine line = lines.get(i);
            if (line.getId() == id) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Positions come out in ascending order, following SparseBooleanArray's key order.
     */
    public List<Integer> getSelectedPositions() {
        List<Integer> positions = new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            int position = selectedItems.keyAt(i);
            positions.add(position);
        }

        return positions;
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    class TimeSheetLineViewHolder extends RecyclerView.ViewHolder {
        TextView partnerText, requestText, quantityText, docNoText;
        TextViewAwesome iconText;
        ConstraintLayout rowLayout;
        RelativeLayout iconContainer;
        ImageView statusIcon;

        TimeSheetLineViewHolder(View itemView) {
            super(itemView);

            TextView descText = itemView.findViewById(R.id.description_et);
            partnerText = itemView.findViewById(R.id.partner);
            requestText = itemView.findViewById(R.id.request);
            quantityText = itemView.findViewById(R.id.quantity);
            rowLayout = itemView.findViewById(R.id.row);
            docNoText = itemView.findViewById(R.id.request_detail_doc_no);
            ImageView imageView = itemView.findViewById(R.id.logo);
            TextView textBox = itemView.findViewById(R.id.date);
            LinearLayout linearLayout = itemView.findViewById(R.id.summary_container);
            iconText = itemView.findViewById(R.id.icon_timesheet);
            statusIcon = itemView.findViewById(R.id.status_icon);
            iconContainer = itemView.findViewById(R.id.ic_container);
        }
    }


    @Override
    public void onBindViewHolder(final TimeSheetLineViewHolder holder, int position) {
        TimeSheetLine line = lines.get(holder.getAdapterPosition());

        // Only the first bound line decides the sheet, so every line is taken to belong to the
        // same time sheet.
        if (timeSheet == null) {
            timeSheet = new TimeSheet(line.getAFTS_TimeSheet_ID());
        }

        AFTSRequestRecord request = line.getRequest();
        // A recycled row is cleared first, so a line without a request or icon code shows none of
        // the previous line's summary, icon or tint.
        holder.requestText.setText(null);
        holder.iconText.setText(null);
        holder.iconContainer.getBackground().clearColorFilter();
        if (request != null) {
            holder.requestText.setText(request.getSummary());

            if (request.getIconCode() != null) {
                try {
                    // The icon code is read as a hexadecimal code point, e.g. "f007" parses to
                    // 61447 and becomes that one character; points above 0xFFFF give a surrogate
                    // pair. A non-hex code is logged and the glyph stays empty.
                    char[] character = Character.toChars(Integer.parseInt(request.getIconCode(), 16));
                    holder.iconText.setText(new String(character));
                } catch (NumberFormatException e) {
                    Log.e(TAG, "onBindViewHolder: cannot parse integer: " + request.getIconCode(), e);
                }

                try {
                    // The tint is applied only when the request has an icon code. An unparsable,
                    // empty or missing color is logged and the background keeps its own color.
                    holder.iconContainer.getBackground().setColorFilter(Color.parseColor(request.getIconColor()), PorterDuff.Mode.SRC_ATOP);
                } catch (IllegalArgumentException | NullPointerException | IndexOutOfBoundsException e) {
                    Log.e(TAG, "onBindViewHolder: cannot parse color: " + request.getIconColor(), e);
                }

            }


        }

        Resources res = holder.statusIcon.getResources();
        int syncIcon;

        // A conflict wins; otherwise a line not updated locally counts as synced, and an updated
        // one gets the local-changes icon.
        if (line.isServerConflict()) {
            syncIcon = R.drawable.ic_sync_problem_theme_negative_24dp;
        } else if (!line.isIsUpdated()) {
            syncIcon = R.drawable.ic_sync_theme_positive_24dp;
        } else {
            syncIcon = R.drawable.ic_sync_disabled_theme_on_accent_surface_24dp;
        }

        Drawable drawable = res.getDrawable(syncIcon);
        holder.statusIcon.setImageDrawable(drawable);

        // Every row shows the same document number, taken from the lazily created sheet.
        holder.docNoText.setText(timeSheet.getDocumentNo());
        holder.partnerText.setText(line.getbpName());
        bindQuantity(holder, line);

        // Selection keys are positions, so activation follows the position rather than the line's
        // id.
        holder.itemView.setActivated(selectedItems.get(position, false));

        bindListeners(holder);
    }

    @Override
    public TimeSheetLineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // the view type is the layout resource id
        View v;
        v = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);

        return new TimeSheetLineViewHolder(v);
    }

    @Override
    public long getItemId(int position) {
        TimeSheetLine line = lines.get(position);
        return line.getId();
    }

    /**
     * Only changes the list; no notify call is made here.
     */
    public void removeItemAt(int position) {
        lines.remove(position);
    }

    public void clearChangedItems() {
        changedItems.clear();
    }

    /**
     * Both sets get the same key added or deleted, and then only that row is redrawn.
     */
    public void toggleSelection(int position) {
        if (selectedItems.get(position, false)) {
            selectedItems.delete(position);
            changedItems.delete(position);
        } else {
            selectedItems.put(position, true);
            changedItems.put(position, true);
        }

        notifyItemChanged(position);
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return lines.size();
    }


    @Override
    public int getItemViewType(int position) {

        TimeSheetLine line = lines.get(position);
        int viewType;

        // "EA" lines use the product row layout and every other unit the standard line layout. The
        // returned id is exactly what onCreateViewHolder inflates.
        if (line.getUOM().equals("EA")) {
            viewType = R.layout.row_afts_time_sheet_line_product;
        } else
            viewType = R.layout.row_afts_time_sheet_line;

        return viewType;
    }

    /**
     * onItemClick gets the current position and its line; onItemLongPress gets only the position.
     */
    public interface TimeSheetLineListener {
        void onItemClick(int position, TimeSheetLine line);

        void onItemLongPress(int position);
    }
}
