/*
 * Builds a weekly editing view over a TimeExpenseSheet's lines. The constructor indexes the lines
 * by weekday and derives the current item and description from them. Later edits keep the lines
 * list and the weekday map in step, and the setters push the description or item into every line.
 * New lines take the sheet's id, the current item, description and commitment line, and a date
 * computed inside the sheet's from–to range.
 */
package com.sydero.affmlight.afgo.sheet;

import com.sydero.affmlight.framework.Model;
import com.sydero.affmlight.model.AFGOCommitmentLine;
import com.sydero.affmlight.model.AFGOTimeExpenseItem;
import com.sydero.affmlight.model.TimeExpenseSheet;
import com.sydero.affmlight.model.TimeExpenseSheetLine;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeeklyExpenseSheetImpl implements WeeklyExpenseSheet {

    private final TimeExpenseSheet sheet;
    private final AFGOCommitmentLine commitmentLine;
    private final List<TimeExpenseSheetLine> lines;
    private final Map<Weekday, TimeExpenseSheetLine> linesByDay;
    private final List<AFGOTimeExpenseItem> items;
    private long itemId;
    private String description;

    public WeeklyExpenseSheetImpl(TimeExpenseSheet sheet, AFGOCommitmentLine commitmentLine,
                                  List<TimeExpenseSheetLine> lines, List<AFGOTimeExpenseItem> items) {
        this.sheet = sheet;
        this.commitmentLine = commitmentLine;
        this.lines = lines;
        this.linesByDay = buildLinesByDay();
        this.items = items;
        // The item id comes from the first line with a non-null, non-zero item id.
        if (!lines.isEmpty()) {
            for (TimeExpenseSheetLine line : lines) {
                if (line.getAFGO_TimeExpenseItem_ID() != null &&
                        line.getAFGO_TimeExpenseItem_ID() != 0) {
                    itemId = line.getAFGO_TimeExpenseItem_ID();
                    break;
                }
            }

            // No break here, so the last line with a non-empty description wins.
            for (TimeExpenseSheetLine line : lines) {
                if (line.getDescription() != null && !line.getDescription().isEmpty()) {
                    description = line.getDescription();
                }
            }
        }

        // With no usable line item, the first offered item is used, or zero when items is empty.
        if (itemId == 0) {
            itemId = items.isEmpty() ? 0 :
                    items.get(0).getId();
        }
    }

    /**
     * Matches by day of week in the default time zone and returns the first line found, so a
     * second line on the same weekday is left out of linesByDay.
     */
    private TimeExpenseSheetLine findLineForDay(Weekday day) {
        for (TimeExpenseSheetLine line : lines) {
            long date = line.getDateExpense();
            Calendar cal = GregorianCalendar.getInstance();
            cal.setTimeInMillis(date);
            int lineDay = cal.get(Calendar.DAY_OF_WEEK);
            if (day.calendarDay == lineDay) {
                return line;
            }
        }
        return null;
    }

    /**
     * Moves dateFrom, keeping its time of day, to the given weekday within the same calendar week
     * as the default locale defines it. Example: dateFrom on a Wednesday and day MONDAY yields the
     * Monday before, which is earlier than dateFrom, so -1 is returned.
     */
    private long computeDateForDay(Weekday day, long dateFrom, long dateTo) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateFrom);
        calendar.set(Calendar.DAY_OF_WEEK, day.calendarDay);
        long calDate = calendar.getTimeInMillis();
        if (calDate < dateFrom || calDate > dateTo) {
            return -1;
        }

        return calDate;
    }

    private Map<Weekday, TimeExpenseSheetLine> buildLinesByDay() {
        Map<Weekday, TimeExpenseSheetLine> linesByDay = new HashMap<>();
        for (Weekday day : Weekday.values()) {
            TimeExpenseSheetLine line = findLineForDay(day);
            if (line != null) {
                linesByDay.put(day, line);
            }
        }
        return linesByDay;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
        for (TimeExpenseSheetLine line : lines) {
            line.setDescription(description);
        }
    }

    @Override
    public long getItemId() {
        return this.itemId;
    }

    @Override
    public Map<Weekday, TimeExpenseSheetLine> getLinesByDay() {
        return linesByDay;
    }

    @Override
    public AFGOTimeExpenseItem getSelectedItem() {
        if (getItemId() != 0)
            for (AFGOTimeExpenseItem item : items) {
                if (item.getId().equals(getItemId())) {
                    return item;
                }
            }

        return null;
    }

    @Override
    public boolean addOrUpdateLine(Weekday day, double qty) {
        // An existing line for the day only has its quantity changed; its item, description and
        // date stay as they are.
        TimeExpenseSheetLine line = linesByDay.get(day);
        if (line == null) {
            line = TimeExpenseSheetLine.newInstance(Model.getRandomLong(), sheet.getId());
            line.setAFGO_TimeExpenseItem_ID(itemId);
            line.setDescription(this.description);
            line.setAFGO_CommitmentLineSuggest_ID(commitmentLine.getId());
            long date = computeDateForDay(day, sheet.getDateFrom(), sheet.getDateTo());
            // day does not belong to this weekly sheet.
            if (date == -1) {
                // The new line is dropped unadded, so neither lines nor linesByDay change.
                return false;
            }
            line.setDateExpense(date);
            lines.add(line);
            linesByDay.put(day, line);
        }


        line.setQty(qty);
        return true;
    }

    @Override
    public boolean removeLine(Weekday day) {
        // Removes from both collections; returns whether lines contained the line mapped to the
        // day.
        TimeExpenseSheetLine line = linesByDay.remove(day);
        return lines.remove(line);
    }

    @Override
    public List<TimeExpenseSheetLine> getLines() {
        return lines;
    }

    @Override
    public void setItemId(long itemId) {
        this.itemId = itemId;
        for (TimeExpenseSheetLine line : lines) {
            line.setAFGO_TimeExpenseItem_ID(itemId);
        }
    }

    @Override
    public AFGOCommitmentLine getCommitmentLine() {
        return commitmentLine;
    }

    @Override
    public List<AFGOTimeExpenseItem> getItems() {
        return items;
    }
}
