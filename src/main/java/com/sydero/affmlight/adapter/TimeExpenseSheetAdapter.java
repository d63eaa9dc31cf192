/*
 * Lists time/expense sheets in a RecyclerView and extends SelectableAdapter. getItemViewType
 * compares today's week-of-year with the weeks of each sheet's start and end dates and returns -1
 * on a match, and onCreateViewHolder inflates the "today" row for -1 and the plain row otherwise.
 * onBindViewHolder fills the document number, product count, hours, dated day names, a status
 * label tinted from the sheet's status color and a sync icon derived from the sheet's lines. The
 * week labels are written later, inside the Translator callback. A row click reports the bound
 * position and the sheet id to the click listener.
 */
package com.sydero.affmlight.adapter;

import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.sydero.affmlight.R;
import com.sydero.affmlight.model.TimeExpenseSheet;
import com.sydero.affmlight.model.TimeExpenseSheetLine;
import com.sydero.affmlight.model.Translator;
import com.sydero.affmlight.task.CompletionListener;
import com.sydero.affmlight.util.AppUtils;
import com.sydero.affmlight.view.view.VerticalTextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeExpenseSheetAdapter extends SelectableAdapter<TimeExpenseSheetAdapter.TimeExpenseSheetViewHolder> {

    private static final String TAG = TimeExpenseSheetAdapter.class.getSimpleName();

    /**
     * Held as given, with no copy made here; view types, binding and clicks all index into it by
     * position.
     */
    private List<TimeExpenseSheet> sheets;
    private TimeExpenseSheetClickListener listener;
    /**
     * True until the first getItemViewType call, which clears it so the locale printout happens
     * once per adapter.
     */
    private boolean localeApplied = true;

    // Provide a suitable constructor (depends on the kind of dataset)
    public TimeExpenseSheetAdapter(List<TimeExpenseSheet> myDataset, TimeExpenseSheetClickListener listener) {
        sheets = myDataset;
        this.listener = listener;
    }

    /**
     * Returns the week-of-year as a decimal string for the requests "today", "from" and "to"; any
     * other request leaves it null. The calendar follows the default locale's week rules, so the
     * week a given day falls in can differ between devices. The sheet is looked up for every
     * request, so the position must be valid even for "today".
     */
    private String getWeekNumber(int position, String request) {

        String weeknumber = null;
        TimeExpenseSheet sheet = sheets.get(position);

        switch (request) {
            case "today":
                // week of the current date
                Date todayDate = Calendar.getInstance().getTime();
                Calendar c = Calendar.getInstance();
                c.setTime(todayDate);
                weeknumber = "" + c.get(Calendar.WEEK_OF_YEAR);
                break;

            case "from":
                // week of the start date
                Date from = new Date();
                // The sheet's dates are millisecond timestamps, set directly on the Date.
                from.setTime(sheet.getDateFrom());
                c = Calendar.getInstance();
                c.setTime(from);
                weeknumber = "" + c.get(Calendar.WEEK_OF_YEAR);
                break;

            case "to":
                // week of the end date
                Date to = new Date();
                to.setTime(sheet.getDateTo());
                c = Calendar.getInstance();
                c.setTime(to);
                weeknumber = "" + c.get(Calendar.WEEK_OF_YEAR);
                break;


        }

        return weeknumber;

    }

    // 1 = server conflict, 2 = local changes not synced, 3 = in sync
    private int getSyncState(List<TimeExpenseSheetLine> lines) {

        boolean syncIssueExists = false;
        boolean mobileChanges = false;

        // Lines are scanned in order, and the first conflict ends the scan and wins. For example,
        // lines [updated, conflict] return 1. An empty list returns 3.
        for (TimeExpenseSheetLine line : lines) {
            if (line.isServerConflict()) {
                syncIssueExists = true;
                break;
            }

            if (line.isIsUpdated())
                mobileChanges = true;
        }

        if (syncIssueExists) {
            return 1;
        } else if (mobileChanges) {
            return 2;
        } else
            return 3;
    }

    /**
     * Only logs: the exception if there is one, and the response's "error" string if present. A
     * JSONException while reading that string is caught and logged too, so nothing reaches the
     * caller.
     */
    private void handleError(Exception e, JSONObject jsonObject) {
        try {
            if (e != null) {
                Log.e(TAG, "handleError: ", e);
            }

            if (jsonObject != null && jsonObject.has("error")) {
                String error = jsonObject.getString("error");
                Log.e(TAG, "handleError: " + error);
            }

        } catch (JSONException jsonException) {
            Log.e(TAG, "handleError: ", jsonException);
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public TimeExpenseSheetViewHolder onCreateViewHolder(ViewGroup parent,
                                       int viewType) {
        // create a new view
        View v;
        // -1 comes from getItemViewType when the sheet's start or end week equals today's week;
        // every other value gets the plain row layout.
        if (viewType == -1) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_afgo_time_expense_sheet_today, parent, false);

        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_afgo_time_expense_sheet, parent, false);
        }
        return new TimeExpenseSheetViewHolder(v);
    }


    /**
     * Caches each row's views once per inflated row. The same holder serves both row layouts, and
     * binding uses these fields without null checks.
     */
    class TimeExpenseSheetViewHolder extends RecyclerView.ViewHolder {

        TextView docNumberText, productCountText,
                hourText, dateStartText, dateToText, week1Text, week2Text;

        VerticalTextView dayColorView;
        ConstraintLayout rowLayout ;
        FrameLayout backgroundView;
        ImageView statusSyncIcon;

        TimeExpenseSheetViewHolder(View itemView) {
            super(itemView);

            docNumberText = itemView.findViewById(R.id.doc_number);
            productCountText = itemView.findViewById(R.id.product_count);
            hourText = itemView.findViewById(R.id.hour);
            dateStartText = itemView.findViewById(R.id.date_start);
            dateToText = itemView.findViewById(R.id.date_to);
            week1Text=itemView.findViewById(R.id.week01);
            week2Text=itemView.findViewById(R.id.week02);
            LinearLayout linearLayout = itemView.findViewById(R.id.summary_container);
            rowLayout = itemView.findViewById(R.id.row);
            dayColorView = itemView.findViewById(R.id.day_color);
            backgroundView = itemView.findViewById(R.id.bg_vertical_view);
            statusSyncIcon = itemView.findViewById(R.id.status_sync_icon);


        }

        /**
         * Setting a listener replaces the earlier one, so a rebound row reports only the position
         * from its latest bind.
         */
        private void setupClickListener(final TimeExpenseSheetViewHolder holder, final int position) {
            holder.rowLayout.setOnClickListener((view) -> onRowClick(position, view));
        }

        /**
         * Looks the sheet up by that bound position and passes its id on with the position.
         */
        private void onRowClick(int position, View view) {
            TimeExpenseSheet sheet = sheets.get(position);
            long id = sheet.getId();
            listener.onItemClick(position, id);

        }
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final TimeExpenseSheetViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element

        TimeExpenseSheet sheet = sheets.get(position);

        // day name followed by the medium date
        String startDateString; // start date
        String endDateString; // end date
        SimpleDateFormat df;

        // "E" is the short day name in the default locale. It is prefixed to the medium-style
        // date, so each string reads day name, a space, then the date.
        df = new SimpleDateFormat("E", Locale.getDefault());
        // The dates are millisecond values, and DateFormat.format(Object) accepts a Number as
        // epoch milliseconds.
        startDateString = df.format(sheet.getDateFrom());
        endDateString = df.format(sheet.getDateTo());

        startDateString = startDateString + " " + DateFormat.getDateInstance(DateFormat.MEDIUM).format(sheet.getDateFrom());
        endDateString = endDateString + " " + DateFormat.getDateInstance(DateFormat.MEDIUM).format(sheet.getDateTo());

        holder.docNumberText.setText(String.valueOf(sheet.getDocumentNo()));
        holder.productCountText.setText(String.valueOf(sheet.getProductCount()));
        holder.hourText.setText(AppUtils.formatDecimalHours(sheet.getTimeSpent()));
        holder.dateStartText.setText(startDateString);
        holder.dateToText.setText(endDateString);

        holder.dayColorView.setText(sheet.getStatusName());
        if (sheet.getStatusColor() != null) {
            try {
                // Color.parseColor throws IllegalArgumentException on a format it does not know;
                // the catch below logs it and skips the tinting.
                int bgColor = Color.parseColor(sheet.getStatusColor());
                holder.backgroundView.setBackgroundColor(bgColor);

                int textColor;
                // Bright backgrounds (above 123 by AppUtils.isBrighterThan) get the light-theme
                // secondary text color, and darker ones get the dark-theme color.
                if (AppUtils.isBrighterThan(bgColor, 123))
                    textColor = ContextCompat.getColor(holder.backgroundView.getContext(), android.R.color.secondary_text_light);
                else
                    textColor = ContextCompat.getColor(holder.backgroundView.getContext(), android.R.color.secondary_text_dark);

                holder.dayColorView.setTextColor(textColor);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "onBindViewHolder: cannot parse status color: " + sheet.getStatusColor(), e);
            }

        }


        // One-element arrays let the anonymous listener below write values that are captured from
        // this method.
        final String[] week1Label = {""};
        final String[] week2Label = {""};

        // Week labels are filled in only when the translation callback completes. At that point
        // the week numbers are read through holder.getAdapterPosition(), not through the position captured by this
        // bind.
        CompletionListener<Map<String, String>, JSONObject> weekNumberTranslationListener = new CompletionListener<Map<String, String>, JSONObject>() {
            @Override
            public void onComplete(Map<String, String> translations) {

                week1Label[0] = getWeekNumber(holder.getAdapterPosition(), "from");
                week2Label[0] = getWeekNumber(holder.getAdapterPosition(), "to");

                holder.week1Text.setText("week " + week1Label[0]);
                // When both dates are in the same week, only the first label is set and the second
                // is cleared.
                if (!week1Label[0].equals(week2Label[0])) {
                    holder.week2Text.setText("week " + week2Label[0]);
                } else {
                    holder.week2Text.setText("");
                }
            }

            @Override
            public void onFailure(Exception e, JSONObject errorResponse) {
                handleError(e, errorResponse);
            }
        };

        // The translations map passed to onComplete is never read, so the request only decides
        // when the week labels are written. A failure just logs, leaving the labels with whatever
        // text they held.
        Translator.getInstance().getTranslation(weekNumberTranslationListener);

        // Each of the three values getSyncState can return maps to one drawable, so every bound
        // row gets a sync icon.
        int syncState = getSyncState(sheet.getLines());
        if (syncState == 1) {
            holder.statusSyncIcon.setImageDrawable(holder.hourText.getResources().getDrawable(R.drawable.ic_sync_problem_theme_negative_24dp));
        } else if (syncState == 2) {
            holder.statusSyncIcon.setImageDrawable(holder.hourText.getResources().getDrawable(R.drawable.ic_sync_disabled_theme_on_accent_surface_24dp));
        } else if (syncState == 3) {
            holder.statusSyncIcon.setImageDrawable(holder.hourText.getResources().getDrawable(R.drawable.ic_sync_theme_positive_24dp));
        }

        // Rebinding replaces the listener, so the click uses this bind's position.
        holder.setupClickListener(holder, position);

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return sheets.size();
    }


    @Override
    public int getItemViewType(int position) {

        // 1 selects the plain row layout and -1 the "today" layout.
        int viewType = 1;
        // Runs once per adapter instance, on the first getItemViewType call. It prints a
        // language-only locale; the process-wide default locale stays as it is.
        if (localeApplied) {
            Locale locale = new Locale(Locale.getDefault().getLanguage());
            System.out.println("Local from this device :" + locale);
            localeApplied = false;
        }


        String weeknumberToday = getWeekNumber(position, "today");
        String weeknumberFrom = getWeekNumber(position, "from");
        String weeknumberTo = getWeekNumber(position, "to");


        // Only the start and end weeks are compared, and without the year. For example, with today
        // in week 12, a sheet running from week 11 to 12 gets -1, while one spanning weeks 10 to
        // 14 stays 1.
        if (weeknumberFrom.equals(weeknumberToday) || weeknumberTo.equals(weeknumberToday))
            viewType = -1;

        return viewType;
    }

    /**
     * Receives the bound position and the sheet's id when a row is clicked.
     */
    public interface TimeExpenseSheetClickListener {
        void onItemClick(int position, long docId);
    }
}
