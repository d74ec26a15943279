/* Stand-in for the SuperCalendar library's month page, view.Calendar (com.ldf.calendar, not served by any
 * registry): a grid of 6 weeks x 7 days (Sunday first) around one month, one day renderer per cell.
 * Its seed date is day 1 of the month it shows. A tapped cell is reported to the adapter. */
package com.ldf.calendar.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.ldf.calendar.component.CalendarViewAdapter;
import com.ldf.calendar.component.State;
import com.ldf.calendar.interf.IDayRenderer;
import com.ldf.calendar.model.CalendarDate;

import java.util.Map;

public class Calendar extends LinearLayout {
    private final IDayRenderer[] cells = new IDayRenderer[42];
    private final Day[] days = new Day[42];
    private CalendarDate seedDate;
    private int position = -1;

    public Calendar(Context context, final CalendarViewAdapter adapter, IDayRenderer renderer) {
        super(context);
        setOrientation(VERTICAL);
        for (int row = 0; row < 6; row++) {
            LinearLayout week = new LinearLayout(context);
            week.setOrientation(HORIZONTAL);
            addView(week, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
            for (int col = 0; col < 7; col++) {
                final int i = row * 7 + col;
                cells[i] = renderer.copy();
                View cell = (View) cells[i];
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adapter.onDayTapped(days[i]);
                    }
                });
                week.addView(cell, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            }
        }
    }

    public CalendarDate getSeedDate() {
        return seedDate;
    }

    /** The pager position this page was last shown for. */
    public int getPosition() {
        return position;
    }

    /** Shows the month of seed (day 1) for the given pager position. */
    public void showMonth(int position, CalendarDate seed, CalendarDate selected, Map<String, String> marks) {
        this.position = position;
        this.seedDate = seed;
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(seed.getYear(), seed.getMonth() - 1, 1);
        c.add(java.util.Calendar.DAY_OF_MONTH, java.util.Calendar.SUNDAY - c.get(java.util.Calendar.DAY_OF_WEEK));
        for (int i = 0; i < 42; i++) {
            CalendarDate d = new CalendarDate(c.get(java.util.Calendar.YEAR),
                    c.get(java.util.Calendar.MONTH) + 1, c.get(java.util.Calendar.DAY_OF_MONTH));
            State state;
            if (d.getYear() == seed.getYear() && d.getMonth() == seed.getMonth()) {
                state = d.equals(selected) ? State.SELECT : State.CURRENT_MONTH;
            } else {
                state = i < 7 ? State.PAST_MONTH : State.NEXT_MONTH;
            }
            days[i] = new Day(d, state, marks.get(d.toString()));
            cells[i].setDay(days[i]);
            c.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
    }
}
