/* Stand-in for the SuperCalendar library's CalendarAttr (com.ldf.calendar, not served by any registry):
 * the calendar type; the app only uses month pages. */
package com.ldf.calendar.component;

public class CalendarAttr {
    public enum CalendayType {
        MONTH
    }
}
