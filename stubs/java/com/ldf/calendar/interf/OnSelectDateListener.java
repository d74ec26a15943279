/* Stand-in for the SuperCalendar library's OnSelectDateListener (com.ldf.calendar, not served by any registry):
 * told the day tapped, and, when that day lies in the month before (-1) or after (1) the page, that the
 * calendar should turn to that month. */
package com.ldf.calendar.interf;

import com.ldf.calendar.model.CalendarDate;

public interface OnSelectDateListener {
    void onSelectDate(CalendarDate date);

    void onSelectOtherMonth(int offset);
}
