/*
 * Shows time and expense sheet lines in a RecyclerView, using a separate layout for lines dated
 * today. getItemViewType compares each line's date with the current date and stores that date in
 * the shared today field. onBindViewHolder calls it again for the same position before building
 * the "today" label, so the field always holds the bound row's date. Binding looks up the
 * commitment line and commitment to build the program caption, picks a sync-status icon, and wires
 * row taps back to the TimeExpenseLineListener.
 */
package com.sydero.affmlight.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sydero.affmlight.R;
import com.sydero.affmlight.framework.Model;
import com.sydero.affmlight.model.AFGOCommitment;
import com.sydero.affmlight.model.AFGOCommitmentLine;
import com.sydero.affmlight.model.TimeExpenseSheetLine;
import com.sydero.affmlight.util.AppUtils;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class TimeExpenseLineAdapter extends SelectableAdapter<TimeExpenseLineAdapter.TimeExpenseViewHolder> {
    private List<TimeExpenseSheetLine> lines;
    private TimeExpenseLineListener listener;
    /**
     * Starts true so the first getItemViewType call prints the device locale once, then flips to
     * false for the rest of this adapter's life.
     */
    private boolean localeChecked=true;
    /**
     * Overwritten on every getItemViewType call with that row's date, so it is only meaningful
     * right after such a call for the position being bound.
     */
    private Calendar today;
    private Context context;

    class TimeExpenseViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {

        TextView titleText, programNameText, hourText, dateText;
        LinearLayout rowLayout;
        ImageView statusIcon;

        TimeExpenseViewHolder(View view)
        {
            super(view);
            this.titleText = view.findViewById(R.id.expense_title);
            this.programNameText = view.findViewById(R.id.program_name);
            this.hourText = view.findViewById(R.id.hour);
            this.dateText = view.findViewById(R.id.date_expense);
            this.rowLayout = view.findViewById(R.id.row);
            this.statusIcon = view.findViewById(R.id.status_icon);
        }

        /**
         * Runs on every bind because holders are recycled; it replaces the previous row's
         * listeners and captures the position as of this bind.
         */
        private void bindRowListeners(TimeExpenseViewHolder holder, int position) {
            holder.rowLayout.setOnClickListener(view -> onRowClick(position, view));
            holder.rowLayout.setOnLongClickListener(view -> onRowLongClick(position, view));
        }

        private void onRowClick(int position, View view) {
            // Looks the line up by the position captured at bind time, so the listener receives
            // both the model object and its index.
            listener.onLineClick(lines.get(position), position);
        }

        /**
         * Returning true consumes the long press, so no ordinary click fires after it.
         */
        private boolean onRowLongClick(int position, View view) {
            listener.onLineLongClick(position);
            view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

            return true;
        }

        @Override
        public boolean onLongClick(View view) {

            // Uses the holder's current adapter position rather than a captured one.
            listener.onLineLongClick(getAdapterPosition());
            view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            return true;
        }
    }

    public TimeExpenseLineAdapter(Context context, List<TimeExpenseSheetLine> lines, TimeExpenseLineListener listener)
    {
        this.lines = lines;
        this.context=context;
        this.listener = listener;
    }

    /**
     * Linear scan that returns the first index whose id matches, or -1 when no line has that id or
     * the list is empty.
     */
    public int indexOfLineId(long id) {

        for (int i = 0; i < lines.size(); i++)
            if (lines.get(i).getId() == id)
                return i;

        return -1;
    }

    @Override
    public void onBindViewHolder(TimeExpenseViewHolder holder, int position) {

        TimeExpenseSheetLine item = lines.get(position);

        //Get Program Name
        AFGOCommitmentLine commitmentLine = Model.get(AFGOCommitmentLine.class, "WHERE AFGO_CommitmentLine_ID=?", null, item.getAFGO_CommitmentLineSuggest_ID());
        // The caption reads "<program> - <commitment summary>", with "Program" used when the
        // commitment row is missing; when the commitment line itself is not found the text is
        // blanked, which also clears text left over from a recycled row.
        if (commitmentLine != null) {
            AFGOCommitment commitment = Model.get(AFGOCommitment.class, "WHERE AFGO_Commitment_ID=?", null, commitmentLine.getAFGO_Commitment_ID());
            String programName = (commitment != null ? commitment.getProgramName() : "Program");
            String text_programName = programName + " - " + commitmentLine.getCommitmentSummary();
            holder.programNameText.setText(text_programName);
        } else {
            holder.programNameText.setText("");
        }

        // Long date style in the default locale, used for every row not dated today.
        DateFormat format = DateFormat.getDateInstance(DateFormat.LONG);

        // A null description becomes an empty string so recycled rows don't keep stale titles.
        holder.titleText.setText(item.getDescription() == null ? "" : item.getDescription());
        // Quantity in decimal hours is shown as HH:MM, so 1.5 becomes "01:30"; no quantity shows nothing.
        holder.hourText.setText(item.getQty() != null ? AppUtils.formatDecimalHours(item.getQty()) : "");

        // This call also resets today to this row's date, which the today branch below formats.
        if(getItemViewType(position)==-1) { //Today

            // The pattern begins with " , " so the result is the localized "today" word, then a
            // comma, the day, the full month name and the year.
            SimpleDateFormat formatter = new SimpleDateFormat(" , dd MMMM yyyy", Locale.getDefault());  //Add today's date =)

            String todayDate = context.getString(R.string.today)+formatter.format(today.getTime());
            holder.dateText.setText(todayDate);
        }else{
            holder.dateText.setText(format.format(new Timestamp(item.getDateExpense())));
        }

        Drawable statusDrawble;
        // A server conflict wins over everything; otherwise a line not yet updated shows the
        // positive sync icon and an updated line shows the disabled one.
        if (item.isServerConflict())
            statusDrawble = holder.statusIcon.getResources().getDrawable(R.drawable.ic_sync_problem_theme_negative_24dp);
        else if (!item.isIsUpdated())
            statusDrawble = holder.statusIcon.getResources().getDrawable(R.drawable.ic_sync_theme_positive_24dp);
        else
            statusDrawble = holder.statusIcon.getResources().getDrawable(R.drawable.ic_sync_disabled_theme_on_accent_surface_24dp);

        holder.statusIcon.setImageDrawable(statusDrawble);
        // Activated state mirrors isSelected for this position so the row layout can draw its
        // selection highlight.
        holder.itemView.setActivated(isSelected(position));

        holder.bindRowListeners(holder, position);
    }


    @Override
    public TimeExpenseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v;
        // View type -1 comes from getItemViewType for lines dated today and gets the today layout;
        // every other value gets the plain row layout.
        switch (viewType) {
            case -1:
                //Today
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_afgo_time_expense_line_today, parent, false);
                break;
            default:

                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_afgo_time_expense_line, parent, false);
                break;
        }

        return new TimeExpenseViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return lines.size();
    }


    @Override
    public int getItemViewType(int position) {


        // A language-only locale drops country and variant. It is only printed, once per adapter
        // instance; the process-wide default stays as it is.
        if(localeChecked) {
            // A language-only locale drops country and variant. It is only printed, once per
            // adapter instance; the process-wide default stays as it is.
            Locale ukLocale = new Locale(Locale.getDefault().getLanguage());
            System.out.println("Local from this device :" + ukLocale);
            localeChecked=false;
        }

        TimeExpenseSheetLine row = lines.get(position);
        // Both dates go through the same day-month-year pattern, so time of day is ignored: a line
        // at 23:59 and a current time of 08:00 on the same day give equal strings and return -1.
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        today = GregorianCalendar.getInstance();
        today.setTimeInMillis(row.getDateExpense());

        String tanggalSekarang = formatter.format(GregorianCalendar.getInstance(Locale.getDefault()).getTime());
        String tanggalInputan = formatter.format(today.getTime());
        if (tanggalSekarang.equals(tanggalInputan)) {

            return -1;
        } else {
            return 1;
        }

    }

    /**
     * Long click reports only the index; a plain click passes the line object too, so callers
     * needn't look it up again.
     */
    public interface TimeExpenseLineListener {
        void onLineLongClick(int index);
        void onLineClick(TimeExpenseSheetLine line, int index);
    }
}
