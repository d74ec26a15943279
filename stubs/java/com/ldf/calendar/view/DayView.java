/* Stand-in for the SuperCalendar library's DayView (com.ldf.calendar, not served by any registry):
 * the base of a day cell. It inflates the given layout into itself and keeps the day it shows in
 * `day`; a subclass implements refreshContent() (draw `day`) and copy() (a new cell of its kind). */
package com.ldf.calendar.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.ldf.calendar.interf.IDayRenderer;

public abstract class DayView extends RelativeLayout implements IDayRenderer {
    protected Day day;
    protected Context context;
    protected int layoutResource;

    public DayView(Context context, int layoutResource) {
        super(context);
        this.context = context;
        this.layoutResource = layoutResource;
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    @Override
    public void setDay(Day day) {
        this.day = day;
        refreshContent();
    }
}
