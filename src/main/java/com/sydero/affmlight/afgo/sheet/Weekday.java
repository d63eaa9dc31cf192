/*
 * Names the five working days, each holding its Calendar DAY_OF_WEEK value for matching dates to
 * days.
 */
package com.sydero.affmlight.afgo.sheet;

import java.util.Calendar;

public enum Weekday {

    MONDAY(Calendar.MONDAY),
    TUESDAY(Calendar.TUESDAY),
    WEDNESDAY(Calendar.WEDNESDAY),
    THURSDAY(Calendar.THURSDAY),
    FRIDAY(Calendar.FRIDAY);

    final int calendarDay;

    Weekday(int calendarDay) {
        this.calendarDay = calendarDay;
    }

}
