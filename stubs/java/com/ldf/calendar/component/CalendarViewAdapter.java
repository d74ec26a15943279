/* Stand-in for the SuperCalendar library's CalendarViewAdapter (com.ldf.calendar, not served by any registry):
 * the MonthPager's adapter. Position MonthPager.CURRENT_DAY_INDEX is this month, each position further is
 * one month on; three Calendar pages are reused, page position % 3 showing that position. It keeps the
 * selected day (today at first) and the marks, and reports taps to the OnSelectDateListener. */
package com.ldf.calendar.component;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.ldf.calendar.interf.IDayRenderer;
import com.ldf.calendar.interf.OnSelectDateListener;
import com.ldf.calendar.model.CalendarDate;
import com.ldf.calendar.view.Calendar;
import com.ldf.calendar.view.Day;
import com.ldf.calendar.view.MonthPager;

import java.util.ArrayList;
import java.util.HashMap;

public class CalendarViewAdapter extends PagerAdapter {
    private final ArrayList<Calendar> pagers = new ArrayList<>();
    private final OnSelectDateListener onSelectDateListener;
    private final CalendarDate today = new CalendarDate();
    private CalendarDate selected = today;
    private HashMap<String, String> markData = new HashMap<>();

    public CalendarViewAdapter(Context context, OnSelectDateListener onSelectDateListener,
                               CalendarAttr.CalendayType calendarType, IDayRenderer dayRenderer) {
        this.onSelectDateListener = onSelectDateListener;
        for (int i = 0; i < 3; i++) {
            pagers.add(new Calendar(context, this, dayRenderer));
        }
        // The pages around the first position are ready before the pager lays them out.
        for (int p = MonthPager.CURRENT_DAY_INDEX - 1; p <= MonthPager.CURRENT_DAY_INDEX + 1; p++) {
            show(p);
        }
    }

    public ArrayList<Calendar> getPagers() {
        return pagers;
    }

    public void setMarkData(HashMap<String, String> markData) {
        this.markData = markData;
        refresh();
    }

    /** Called by a page when one of its days is tapped. */
    public void onDayTapped(Day day) {
        selected = day.getDate();
        refresh();
        if (onSelectDateListener == null) return;
        if (day.getState() == State.PAST_MONTH) {
            onSelectDateListener.onSelectOtherMonth(-1);
        } else if (day.getState() == State.NEXT_MONTH) {
            onSelectDateListener.onSelectOtherMonth(1);
        }
        onSelectDateListener.onSelectDate(day.getDate());
    }

    private Calendar show(int position) {
        Calendar page = pagers.get(position % pagers.size());
        page.showMonth(position, today.firstOfMonth(position - MonthPager.CURRENT_DAY_INDEX), selected, markData);
        return page;
    }

    private void refresh() {
        for (Calendar page : pagers) {
            show(page.getPosition());
        }
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Calendar page = show(position);
        if (page.getParent() == null) {
            container.addView(page);
        }
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Calendar page = (Calendar) object;
        // A reused page may already show another position; then it stays.
        if (page.getPosition() == position) {
            container.removeView(page);
        }
    }
}
