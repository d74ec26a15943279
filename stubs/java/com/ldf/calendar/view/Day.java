/* Stand-in for the SuperCalendar library's day model (com.ldf.calendar, not served by any registry):
 * the date one cell of a month page shows, its state there, and its mark from setMarkData (or null). */
package com.ldf.calendar.view;

import com.ldf.calendar.component.State;
import com.ldf.calendar.model.CalendarDate;

public class Day {
    private final CalendarDate date;
    private final State state;
    private final String mark;

    public Day(CalendarDate date, State state, String mark) {
        this.date = date;
        this.state = state;
        this.mark = mark;
    }

    public CalendarDate getDate() {
        return date;
    }

    public State getState() {
        return state;
    }

    public String getMark() {
        return mark;
    }
}
