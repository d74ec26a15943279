package com.nordano.utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 七天日期列表, used by the day/hour/minute pickers. Both lists start at the given day and stay
 * index-aligned.
 */
public class DateUtils {

    /**
     * The 7 days from date on, as "yyyy-MM-dd".
     */
    public static List<String> get7date(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        List<String> list = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        for (int i = 0; i < 7; i++) {
            list.add(format.format(calendar.getTime()));
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return list;
    }

    /**
     * Labels for the same 7 days: "今天", "明天", then the weekday, e.g. "星期五".
     */
    public static List<String> get7weekHaveTomorrow(Date date) {
        List<String> list = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        for (int i = 0; i < 7; i++) {
            if (i == 0) {
                list.add("今天");
            } else if (i == 1) {
                list.add("明天");
            } else {
                list.add(CalendarUtil.getWeekOfDate(calendar.getTime()));
            }
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return list;
    }
}
