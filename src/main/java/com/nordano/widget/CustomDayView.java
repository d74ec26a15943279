/*
 * Renders one calendar cell for the calendar library. The constructor looks up the two child views
 * once. refreshContent reads the bound day's date and state, writes the day number and picks the
 * background and text colour. copy() gives the library a fresh cell that uses the same layout.
 */
package com.nordano.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.ldf.calendar.component.State;
import com.ldf.calendar.interf.IDayRenderer;
import com.ldf.calendar.model.CalendarDate;
import com.ldf.calendar.view.DayView;
import com.nordano.cardata.R;

/**
 * 日历中的一天: the day number, a round background when selected, today in blue and the days of
 * the months before and after in grey. The layout needs a TextView "date" and a View
 * "selected_background".
 */
public class CustomDayView extends DayView {

    /**
     * Set once when the cell is built and compared with equals against each date shown.
     */
    private final CalendarDate today = new CalendarDate();
    private TextView dateTv;
    private View selectedBackground;

    public CustomDayView(Context context, int layoutResource) {
        super(context, layoutResource);
        dateTv = (TextView) findViewById(R.id.date);
        selectedBackground = findViewById(R.id.selected_background);
    }

    @Override
    public void refreshContent() {
        CalendarDate date = day.getDate();
        State state = day.getState();
        dateTv.setText(String.valueOf(date.getDay()));
        // Selection is checked first, so a selected day shows white on the background even if it
        // is today or in another month.
        if (state == State.SELECT) {
            selectedBackground.setVisibility(VISIBLE);
            dateTv.setTextColor(Color.WHITE);
        } else {
            selectedBackground.setVisibility(INVISIBLE);
            // The other-month check comes before the today check, so today's date shown as padding
            // in a neighbouring month stays grey.
            if (state == State.PAST_MONTH || state == State.NEXT_MONTH) {
                dateTv.setTextColor(Color.parseColor("#CCCCCC"));
            } else if (date.equals(today)) {
                dateTv.setTextColor(Color.parseColor("#1E88E5"));
            } else {
                dateTv.setTextColor(Color.parseColor("#333333"));
            }
        }
    }

    @Override
    public IDayRenderer copy() {
        // Each copy inflates its own layout and finds its own child views, so cells never share
        // views.
        return new CustomDayView(context, layoutResource);
    }
}
