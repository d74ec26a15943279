/* Stand-in for the SuperCalendar library's IDayRenderer (com.ldf.calendar, not served by any registry):
 * what draws one day cell. The month page puts its own copy() in each of its 42 cells (the renderer must
 * be a View, normally a DayView subclass), hands it the day with setDay and asks it to refreshContent. */
package com.ldf.calendar.interf;

import com.ldf.calendar.view.Day;

public interface IDayRenderer {
    /** Takes the day this cell shows now and redraws. */
    void setDay(Day day);

    /** Redraws the cell from the day it was given. */
    void refreshContent();

    /** A new renderer of the same kind, for another cell. */
    IDayRenderer copy();
}
