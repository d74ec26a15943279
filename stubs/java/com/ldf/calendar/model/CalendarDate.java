/* Stand-in for the SuperCalendar library's CalendarDate (com.ldf.calendar, not served by any registry):
 * a plain year / month (1-12) / day; new CalendarDate() is today. toString() is "y-m-d" without
 * zero padding, the key form of setMarkData. */
package com.ldf.calendar.model;

import java.util.Calendar;

public class CalendarDate {
    private final int year;
    private final int month;
    private final int day;

    public CalendarDate() {
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH) + 1;
        day = c.get(Calendar.DAY_OF_MONTH);
    }

    public CalendarDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    /** Day 1 of the month `offset` months away from this date's month. */
    public CalendarDate firstOfMonth(int offset) {
        int m = year * 12 + (month - 1) + offset;
        return new CalendarDate(Math.floorDiv(m, 12), Math.floorMod(m, 12) + 1, 1);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CalendarDate)) return false;
        CalendarDate d = (CalendarDate) o;
        return d.year == year && d.month == month && d.day == day;
    }

    @Override
    public int hashCode() {
        return (year * 13 + month) * 32 + day;
    }

    @Override
    public String toString() {
        return year + "-" + month + "-" + day;
    }
}
