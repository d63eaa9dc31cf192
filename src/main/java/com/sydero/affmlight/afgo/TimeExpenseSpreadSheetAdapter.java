/*
 * Shows one row for each WeeklyExpenseSheet: the commitment summary, the chosen expense item, a
 * description and five weekday hour cells. Edits leave the adapter only through ChangeListener.
 * Each view holder attaches watchers to its cells and its description, and the expense-item field
 * opens a popup menu whose choice is reported with the row and the item id. The adapter keeps
 * per-row error flags for a missing expense item. markMissingFields sets them, picking an item
 * clears the flag for its row, and setItems clears them all. Stable row ids come from the
 * commitment line id.
 */
package com.sydero.affmlight.afgo;

import android.text.Editable;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;

import com.sydero.affmlight.R;
import com.sydero.affmlight.afgo.sheet.WeeklyExpenseSheet;
import com.sydero.affmlight.afgo.sheet.Weekday;
import com.sydero.affmlight.data.TimeExpenseItemRecord;
import com.sydero.affmlight.model.AFGOTimeExpenseItem;
import com.sydero.affmlight.model.TimeExpenseSheetLine;

import java.util.List;

public class TimeExpenseSpreadSheetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * This is the list the caller passed in, and setItems changes it in place, so the caller's
     * list sees those changes.
     */
    private final List<WeeklyExpenseSheet> items;

    private final ChangeListener listener;

    /**
     * Flags are keyed by adapter position, and a position with no entry reads as false.
     */
    private final SparseBooleanArray errorRows;

    TimeExpenseSpreadSheetAdapter(List<WeeklyExpenseSheet> items, ChangeListener listener) {
        this.items = items;
        this.listener = listener;
        this.errorRows = new SparseBooleanArray();
    }

    /**
     * Replaces the contents of the list given to the constructor, in place, and clears the error
     * flags. Callers refresh the view themselves.
     */
    void setItems(List<WeeklyExpenseSheet> items){
        this.items.clear();
        this.items.addAll(items);
        errorRows.clear();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The fragment turns on stable ids, so each row needs its own commitment line id.
        return items.get(position).getCommitmentLine().getId();
    }

    @Override
    public int getItemViewType(int position) {
        // The layout resource id also serves as the view type, and onCreateViewHolder reads it
        // back to pick the holder and the layout to inflate.
        if(items.size() == 0)
            return android.R.layout.simple_list_item_1;
        return R.layout.row_afgo_time_expense_spread_sheet;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {

        if(viewHolder instanceof NoResultViewHolder){
            final NoResultViewHolder noResultViewHolder = (NoResultViewHolder) viewHolder;
            noResultViewHolder.message.setText(R.string.error_no_commitmentlines);
        }
        else if(viewHolder instanceof ContentViewHolder) {
            final ContentViewHolder contentHolder = (ContentViewHolder) viewHolder;
            final WeeklyExpenseSheet weeklyExpenseSheet = items.get(position);
            contentHolder.projectText.setText(weeklyExpenseSheet.getCommitmentLine().getSummary());
            // The lambda captures this bind's position and the sheet, and that row is the one
            // reported when a menu item is picked.
            contentHolder.expenseItemText.setOnClickListener(v -> onExpenseItemClicked(position, weeklyExpenseSheet, v));
            TimeExpenseItemRecord record = weeklyExpenseSheet.getSelectedItem();
            contentHolder.expenseItemText.setText(record != null ? record.getDescription() : null);
            // A null error clears the indicator, so a row whose flag was reset loses its error
            // text on the next bind.
            contentHolder.expenseItemText.setError(errorRows.get(position) ? contentHolder.expenseItemText.getContext().getString(R.string.error_field_required) : null);

            // Every weekday cell is written, empty for a day without hours. Weekday.ordinal() picks
            // the matching cell.
            for (Weekday weekday : Weekday.values()) {
                TimeExpenseSheetLine line = weeklyExpenseSheet.getLinesByDay().get(weekday);
                // Calling setText here also fires the cell's text watcher, so binding a row
                // reports the shown hours back through the listener, and an empty cell as 0.
                EditText editText = contentHolder.timeSpentEditTexts.get(weekday.ordinal());
                editText.setText(line != null && line.getQty() != null ? String.valueOf(line.getQty()) : "");
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // simple_list_item_1 yields a NoResultViewHolder. Any other type yields a
        // ContentViewHolder, which needs the listener to wire up its watchers.
        if(viewType == android.R.layout.simple_list_item_1){
            return new NoResultViewHolder(inflater.inflate(viewType, parent, false));
        }
        return new ContentViewHolder(inflater.inflate(viewType, parent, false), listener);
    }

    static class ContentViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.project_text)
        TextView projectText;

        @BindView(R.id.expense_item_text)
        EditText expenseItemText;

        @BindView(R.id.description_text)
        EditText descriptionText;

        @BindViews({R.id.time_spent_mo, R.id.time_spent_tue, R.id.time_spent_we, R.id.time_spent_th, R.id.time_spent_fr})
        List<EditText> timeSpentEditTexts;

        /**
         * Watchers are attached once for each holder, not on each bind. A recycled holder
         * therefore reports edits for the row it currently shows, because the row is read from
         * getLayoutPosition when the text changes.
         */
        ContentViewHolder(View view, ChangeListener listener){
            super(view);
            ButterKnife.bind(this, view);

            for (Weekday weekday : Weekday.values()) {
                EditText editText = timeSpentEditTexts.get(weekday.ordinal());
                editText.addTextChangedListener(new CellTextWatcher(this, listener, weekday));
            }

            descriptionText.addTextChangedListener(new RowTextWatcher(this, listener));
        }

        /**
         * For example, typing "8" into a cell of the third row reports row 2 with 8.0 hours, and
         * clearing that cell reports 0.0.
         */
        private void reportTimeSpent(ChangeListener listener, Weekday weekday, Editable s) {
            // Empty text, or a lone "." or "-" or "-." (as typing ".5" or "-.5" begins), reports 0.
            double timeSpent = s.toString().matches("-?\\.?") ? 0D : Double.parseDouble(s.toString());
            listener.onTimeSpentChanged(getLayoutPosition(), weekday, timeSpent);
        }

        private void reportDescription(ChangeListener listener, Editable s) {
            String desc = s.toString();
            listener.onDescriptionChanged(getLayoutPosition(), desc);
        }


        public void onTimeSpentEdited(ChangeListener listener, Weekday weekday, Editable s){
            reportTimeSpent(listener, weekday, s);
        }

        public void onDescriptionEdited(ChangeListener listener, Editable s) {
            reportDescription(listener, s);
        }

    }

    static class NoResultViewHolder extends RecyclerView.ViewHolder{

        @BindView(android.R.id.text1)
        TextView message;

        NoResultViewHolder(View view){
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Rows are adapter positions. The fragment implements this interface and forwards each call to
     * its view model.
     */
    interface ChangeListener{
        void onDescriptionChanged(int row, String description);
        void onTimeSpentChanged(int row, Weekday weekday, double hours);
        void onExpenseItemChanged(int row, long itemId);
    }

    private void onExpenseItemClicked(int row, WeeklyExpenseSheet expense, View anchor) {
        List<AFGOTimeExpenseItem> items = expense.getItems();
        showItemMenu(row, items, anchor);
    }

    /**
     * The chosen title is written straight into the field, and the row's error flag is cleared.
     * notifyItemChanged then rebinds the row, and the rebind sets the field from the sheet's
     * selected item again. The listener is told in every case, and returning true marks the menu
     * click as handled.
     */
    private boolean onMenuItemSelected(View anchor, int row, MenuItem item) {
        if(anchor instanceof TextView){
            TextView textView = (TextView) anchor;
            textView.setText(item.getTitle());
            errorRows.put(row, false);
            notifyItemChanged(row);
        }
        listener.onExpenseItemChanged(row, item.getItemId());
        return true;
    }

    /**
     * Redraws every row, not only the one just flagged.
     */
    private void markError(int index) {
        errorRows.put(index, true);
        notifyDataSetChanged();
    }

    /**
     * Each menu item's id is the expense item id narrowed to int, and onMenuItemSelected passes
     * that id on as the chosen item. Menu order follows list order.
     */
    private void showItemMenu(int row, List<AFGOTimeExpenseItem> items, View anchor){
        PopupMenu menu = new PopupMenu(anchor.getContext(), anchor, Gravity.END);
        Menu popupMenu = menu.getMenu();
        for(int index = 0; index < items.size(); index ++){
            AFGOTimeExpenseItem item = items.get(index);
            popupMenu.add(Menu.NONE, item.getId().intValue(), index, item.getDescription());
        }
        menu.setOnMenuItemClickListener(item -> onMenuItemSelected(anchor, row, item));
        menu.show();
    }

    /**
     * Rows match by commitment line equality, so each row sharing the given sheet's commitment
     * line is flagged, and each match triggers a full redraw.
     */
    void markMissingFields(WeeklyExpenseSheet weeklyExpense){
        for(int index = 0; index < items.size(); index ++){
            WeeklyExpenseSheet item = items.get(index);
            if(weeklyExpense.getCommitmentLine().equals(item.getCommitmentLine())){
                markError(index);
            }
        }
    }
}
