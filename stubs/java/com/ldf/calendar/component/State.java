/* Stand-in for the SuperCalendar library's day state (com.ldf.calendar, not served by any registry):
 * a day of the page's own month, the selected day, or a day of the month before or after that fills the grid. */
package com.ldf.calendar.component;

public enum State {
    CURRENT_MONTH, SELECT, PAST_MONTH, NEXT_MONTH
}
