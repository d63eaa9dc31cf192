/*
 * Lists time sheets in a RecyclerView and marks the ones dated today, yesterday or tomorrow. The
 * constructor formats those three days once with a full-date pattern and loads the day labels and
 * sync drawables. getItemViewType compares each sheet's formatted document date with those strings
 * and picks 4 for non-updatable sheets, -1, 2 or 3 for the marked days, and 1 otherwise;
 * onCreateViewHolder maps these to three row layouts. onBindViewHolder fills the sync icon,
 * quantity, document number, status and a date line prefixed with the matching day label, and sets
 * the activated state from the selection in SelectableAdapter. Clicks and long presses go to the
 * TimeSheetActionListener with the holder's current position.
 */
package com.sydero.affmlight.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.sydero.affmlight.R;
import com.sydero.affmlight.model.TimeSheet;
import com.sydero.affmlight.util.AppUtils;
import com.sydero.affmlight.view.view.VerticalTextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class TimeSheetAdapter extends SelectableAdapter<TimeSheetAdapter.TimeSheetViewHolder> {

    private static final String TAG = TimeSheetAdapter.class.getSimpleName();

    private Context context;
    private List<TimeSheet> sheets;
    private TimeSheetActionListener listener;

    /**
     * Long-style date in the default locale, shown after the day name on rows without a day label.
     */
    private final DateFormat dateFormat;
    private final DateFormat fullDateFormat;
    private final LayoutInflater inflater;
    /**
     * Full day name, e.g. the whole weekday word in the default locale.
     */
    private final SimpleDateFormat dayNameFormat;

    private Calendar currentCalendar;
    /**
     * Days are compared as formatted strings, so two instants on the same calendar day in the
     * default time zone match whatever their time of day.
     */
    private String todayDateText;
    /**
     * Set only in the constructor; getDefaultPosition refreshes the today text alone, so yesterday
     * and tomorrow keep the construction day's values.
     */
    private String yesterdayDateText;
    private String tomorrowDateText;

    private String tomorrowLabel;
    private String todayLabel;
    private String yesterdayLabel;
    /**
     * Loaded once and shared by every row; binding only picks which one to show.
     */
    private Drawable syncedDrawable;
    private Drawable conflictDrawable;
    private Drawable updatedDrawable;


    public TimeSheetAdapter(Context context, List<TimeSheet> sheets, TimeSheetActionListener listener) {
        super();
        this.context = context;
        this.sheets = sheets;
        this.listener = listener;

        dayNameFormat = new SimpleDateFormat("EEEE", Locale.getDefault());
        // The pattern begins with a space so it can be appended straight after a day label, giving
        // the label, a space, then weekday, day, month name and year.
        fullDateFormat = new SimpleDateFormat(" EEEE, dd MMMM yyyy", Locale.getDefault());

        currentCalendar = GregorianCalendar.getInstance(Locale.getDefault());

        todayDateText = fullDateFormat.format(currentCalendar.getTime());

        // One calendar is walked -1 then +2 days to get yesterday and tomorrow. The final +2
        // leaves it two days past today. Nothing in this class reads it before getDefaultPosition
        // replaces it.
        currentCalendar.add(Calendar.DATE, -1);
        yesterdayDateText = fullDateFormat.format(currentCalendar.getTime());

        currentCalendar.add(Calendar.DATE, 2);
        tomorrowDateText = fullDateFormat.format(currentCalendar.getTime());

        currentCalendar.add(Calendar.DATE, 2);

        inflater = LayoutInflater.from(this.context);

        // Default-locale long date, used as the second half of the plain date line.
        dateFormat = DateFormat.getDateInstance(DateFormat.LONG);

        loadResources();
    }




    /**
     * The listeners read the holder's current position, since an insert shifts rows without
     * binding them again.
     */
    private void bindListeners(TimeSheetViewHolder holder, final int position) {
        holder.rowView.setOnClickListener(view -> {
            onItemClick(holder.getAdapterPosition(), view);
        });

        holder.rowView.setOnLongClickListener(view -> {
            return onItemLongClick(holder.getAdapterPosition(), view);
        });
    }

    /**
     * Labels and drawables are read once from the constructor's context, and every bind reuses
     * them.
     */
    private void loadResources() {
        Resources resources = context.getResources();
        tomorrowLabel = resources.getString(R.string.tomorrow);
        todayLabel = resources.getString(R.string.today);
        yesterdayLabel = resources.getString(R.string.yesterday);

        syncedDrawable = resources.getDrawable(R.drawable.ic_sync_theme_positive_24dp);
        conflictDrawable = resources.getDrawable(R.drawable.ic_sync_problem_theme_negative_24dp);
        updatedDrawable = resources.getDrawable(R.drawable.ic_sync_disabled_theme_on_accent_surface_24dp);
    }

    private void onItemClick(int position, View view) {
        TimeSheet sheet = sheets.get(position);
        long id = sheet.getId();
        listener.onItemSelected(id, position);
    }

    /**
     * Returning false marks the long click as not consumed.
     */
    private boolean onItemLongClick(int position, View view) {
        listener.onItemLongPress(position);
        return false;
    }

    /**
     * Linear scan in which the first sheet with the id wins; -1 means none matched.
     */
    public int getPositionOfId(long id) {
        for (int i = 0; i < sheets.size(); i++) {
            TimeSheet sheet = sheets.get(i);
            if (sheet.getId() == id) {
                return i;
            }
        }

        return -1;
    }


    /**
     * Refreshes today's text first, so a list kept past midnight finds the new day.
     * getItemViewType reads the same field, so rows bound afterwards use the new today. Returns
     * the first sheet whose date formats to today's text, or -1.
     */
    public int getDefaultPosition() {
        currentCalendar = GregorianCalendar.getInstance(Locale.getDefault());
        todayDateText = fullDateFormat.format(currentCalendar.getTime());

        Calendar calendar = GregorianCalendar.getInstance();
        for (int i = 0; i < sheets.size(); i++) {
            TimeSheet sheet = sheets.get(i);
            calendar.setTimeInMillis(sheet.getDateDoc());
            String dateText = fullDateFormat.format(calendar.getTime());

            if (dateText.equals(todayDateText)) {
                return i;
            }
        }

        return -1;
    }

    class TimeSheetViewHolder extends RecyclerView.ViewHolder {
        private TextView textBox, timeTranslationText, dateText, docNrText;
        private FrameLayout backgroundView;
        private VerticalTextView dayColorView;
        /**
         * Read from the freshly inflated layout before any bind changes it, so binding can put the
         * layout's own color back.
         */
        private final int dayTextColor;
        private View rowView;
        private ImageView statusSyncIcon;

        TimeSheetViewHolder(View itemView) {
            super(itemView);
            backgroundView = itemView.findViewById(R.id.bg_vertical_view);
            rowView = itemView.findViewById(R.id.row);
            textBox = itemView.findViewById(R.id.text_box);
            timeTranslationText = itemView.findViewById(R.id.time_translation);
            dateText = itemView.findViewById(R.id.textview_date);
            docNrText = itemView.findViewById(R.id.text_docnr);
            dayColorView = itemView.findViewById(R.id.day_color);
            dayTextColor = dayColorView.getCurrentTextColor();
            statusSyncIcon = itemView.findViewById(R.id.status_sync_icon);
        }
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final TimeSheetViewHolder holder, int position) {
        TimeSheet sheet = sheets.get(position);

        // Recomputed here only to pick the day label for the date line below.
        int viewType = getItemViewType(position);

        // A conflict takes precedence over local updates, and a sheet with neither shows the
        // synced icon.
        if (sheet.isServerConflict()) {
            holder.statusSyncIcon.setImageDrawable(conflictDrawable);
        } else if (sheet.isUpdated()) {
            holder.statusSyncIcon.setImageDrawable(updatedDrawable);
        } else {
            holder.statusSyncIcon.setImageDrawable(syncedDrawable);
        }

        holder.timeTranslationText.setText(sheet.getTimeString());
        holder.textBox.setText(sheet.getQuantityString());

        holder.docNrText.setText(sheet.getDocumentNo());

        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTimeInMillis(sheet.getDateDoc());
        // Day name plus long date; today, yesterday and tomorrow rows overwrite this below. For
        // example, a non-updatable sheet dated today has type 4 and keeps this plain text.
        String dayDateText = dayNameFormat.format(calendar.getTime()) + " " + dateFormat.format(calendar.getTime());

        holder.dateText.setText(dayDateText);
        holder.dayColorView.setText(sheet.getDocStatusName());

        if (sheet.getDocStatusColor() != null) {
            try {
                int bgColor = Color.parseColor(sheet.getDocStatusColor());
                holder.backgroundView.setBackgroundColor(bgColor);

                // Only bright backgrounds set a text color. Otherwise the layout's text color is
                // put back, which a recycled row may have lost.
                if (AppUtils.isBrighterThan(bgColor, 123)) {
                    int textColor = ContextCompat.getColor(holder.dayColorView.getContext(), android.R.color.secondary_text_light);
                    holder.dayColorView.setTextColor(textColor);
                } else {
                    holder.dayColorView.setTextColor(holder.dayTextColor);
                }
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "onBindViewHolder: cannot parse timesheet status color: " + sheet.getDocStatusColor(), e);
            }

        }

        // the full date format already starts with a space
        if (viewType == -1)
            holder.dateText.setText(todayLabel+fullDateFormat.format(calendar.getTime()));
        else if (viewType == 2)
            holder.dateText.setText(yesterdayLabel+fullDateFormat.format(calendar.getTime()));
        else if (viewType == 3)
            holder.dateText.setText(tomorrowLabel+fullDateFormat.format(calendar.getTime()));


        // The selection is read by position from SelectableAdapter.
        holder.rowView.setActivated(isSelected(position));

        bindListeners(holder, position);
    }

    // Create new views (invoked by the layout manager)
    @Override
    public TimeSheetViewHolder onCreateViewHolder(ViewGroup parent,
                                                  int viewType) {
        // create a new view

        TimeSheetViewHolder vh;

        // 4 marks non-updatable sheets; -1, 2 and 3 (today, yesterday, tomorrow) share one layout;
        // everything else gets the plain row.
        if (viewType == 4) {
            View v;
            v = inflater.inflate(R.layout.row_time_sheet_done, parent, false);
            vh = new TimeSheetViewHolder(v);
        } else if (viewType == 2 || viewType == -1 || viewType == 3) {
            View v;
            v = inflater.inflate(R.layout.row_time_sheet_today, parent, false);
            vh = new TimeSheetViewHolder(v);
        } else {
            View v;
            v = inflater.inflate(R.layout.row_time_sheet, parent, false);
            vh = new TimeSheetViewHolder(v);
        }

        return vh;
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return sheets.size();
    }


    @Override
    public int getItemViewType(int position) {

        TimeSheet sheet = sheets.get(position);
        // The document date is a millisecond value, which DateFormat.format(Object) accepts as a
        // Number.
        String dateText = fullDateFormat.format(sheet.getDateDoc());

        int viewType = 1;

        // Non-updatable comes before any date check, so such a sheet never gets a day label or the
        // today layout.
        if (!sheet.isUpdatable())
            viewType = 4;
        else {
            if (dateText.equals(todayDateText))
                viewType = -1;
            else if (dateText.equals(yesterdayDateText))
                viewType = 2;
            else if (dateText.equals(tomorrowDateText))
                viewType = 3;
        }

        return viewType;
    }

    /**
     * onItemSelected gets the sheet id and its position; onItemLongPress gets only the position.
     */
    public interface TimeSheetActionListener {

        void onItemSelected(long id, int position);

        void onItemLongPress(int position);
    }
}
