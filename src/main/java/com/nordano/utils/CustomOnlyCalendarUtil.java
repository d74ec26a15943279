/*
 * Shows a bottom popup with a paging month calendar and reports the chosen day through a
 * PickerCallBack when the confirm button is tapped. Creating the object builds and shows the popup
 * at once. The popup's ViewInterface receives the inflated layout, looks up the child views,
 * builds the adapter and pager, and seeds currentDate and the header text. Day taps and page
 * swipes both go through refreshClickDate, which replaces currentDate and rewrites the header. The
 * confirm handler reads currentDate only at click time, so it reports the date last shown.
 */
package com.nordano.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ldf.calendar.Utils;
import com.ldf.calendar.component.CalendarAttr;
import com.ldf.calendar.component.CalendarViewAdapter;
import com.ldf.calendar.interf.OnSelectDateListener;
import com.ldf.calendar.model.CalendarDate;
import com.ldf.calendar.view.Calendar;
import com.ldf.calendar.view.MonthPager;
import com.nordano.cardata.R;
import com.nordano.interfaces.PickerCallBack;
import com.nordano.widget.CommonPopupWindow;
import com.nordano.widget.CustomDayView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CustomOnlyCalendarUtil {
    MonthPager monthPager;
    private LinearLayout mCalendarLayout;
    private CalendarViewAdapter calendarAdapter;
    private OnSelectDateListener onSelectDateListener;
    private int mCurrentPage = MonthPager.CURRENT_DAY_INDEX;
    private ArrayList<Calendar> currentCalendars = new ArrayList<>();
    private CalendarDate currentDate;
    private Context mContext;
    private PickerCallBack mPickerCallBack;
    private TextView mConfirmBtn;
    private TextView mShowDateTv;
    private CommonPopupWindow mCalendarPopupWindow;
    private List<String> mFirstDate;
    private List<String> mSecondDate;
    private String mSaveHour;
    private String mSaveMinute;

    /**
     * The popup is shown from inside the constructor, but the confirm handler reads
     * mPickerCallBack only when clicked, so calling setPickerCallBack right after construction
     * still takes effect.
     */
    public CustomOnlyCalendarUtil(Context mContext, View view) {
        this.mContext = mContext;
        showCalendarPopup(view);
    }

    public void setPickerCallBack(PickerCallBack callBack) {
        mPickerCallBack = callBack;
    }

    /**
     * The popup is full width and wraps its height, is anchored to the bottom of the given view's
     * window, dims the background to level 0.5, and closes on an outside touch.
     */
    private void showCalendarPopup(View view) {
        mCalendarPopupWindow = new CommonPopupWindow.Builder(mContext)
                .setView(R.layout.popup_onlycalendar)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setBackGroundLevel(0.5f)
                .setOutsideTouchable(true)
                .setViewOnclickListener(mViewInterface)
                .create();
        mCalendarPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Every view reference and all calendar setup are created here from the inflated popup layout,
     * so these fields stay null until this callback runs.
     */
    private CommonPopupWindow.ViewInterface mViewInterface = new CommonPopupWindow.ViewInterface() {
        @Override
        public void getChildView(View view, int layoutResId) {
            mConfirmBtn = (TextView) view.findViewById(R.id.comfirmBtn);
            mShowDateTv = (TextView) view.findViewById(R.id.showDateTv);
            monthPager = (MonthPager) view.findViewById(R.id.calendar_view);
            mCalendarLayout = (LinearLayout) view.findViewById(R.id.calendarLayout);
            // Fixes the pager height at 270 dp, converted to pixels for this context.
            monthPager.setViewheight(Utils.dpi2px(mContext, 270));
            // initCalendarView needs monthPager found above, and initCurrentDate needs
            // mShowDateTv, so the lookups must come first.
            initCalendarView();
            initCurrentDate();
            initTimeDate();
            mConfirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPickerCallBack != null) {
                        String realMonth ;
                        // Month and day are zero-padded to two digits, e.g. year 2018, month 3,
                        // day 7 gives "2018-03-07 " with a trailing space; the show-text argument
                        // is passed as an empty string.
                        if (currentDate.getMonth() < 10){
                            realMonth = "0" + currentDate.getMonth();
                        }else{
                            realMonth = String.valueOf(currentDate.getMonth());
                        }
                        String realDay ;
                        if (currentDate.getDay() < 10){
                            realDay = "0" + currentDate.getDay();
                        }else{
                            realDay = String.valueOf(currentDate.getDay());
                        }

                        String saveTime = currentDate.getYear() + "-" +  realMonth + "-" + realDay+ " ";
                        mPickerCallBack.onSelectTime("",saveTime);
                    }
                    // The popup is dismissed even when no callback is set, in which case the
                    // selection is simply dropped.
                    mCalendarPopupWindow.dismiss();
                }
            });
        }
    };
    /**
     * currentDate starts as a no-argument CalendarDate, so confirming without touching the
     * calendar reports that date. The header uses the same padding with year, month and day suffix
     * characters, e.g. "2018年03月07日".
     */
    private void initCurrentDate() {
        currentDate = new CalendarDate();
        String realMonth ;
        if (currentDate.getMonth() < 10){
            realMonth = "0" + currentDate.getMonth();
        }else{
            realMonth = String.valueOf(currentDate.getMonth());
        }
        String realDay ;
        if (currentDate.getDay() < 10){
            realDay = "0" + currentDate.getDay();
        }else{
            realDay = String.valueOf(currentDate.getDay());
        }
        String dateStr = currentDate.getYear()+"年"+realMonth+"月"+realDay+"日";
        mShowDateTv.setText(dateStr);
    }

    /**
     * Hour and minute are zero-padded into mSaveHour and mSaveMinute, e.g. 9:05 gives "09" and
     * "05". mFirstDate holds "0" to "23" and mSecondDate holds "0" to "59", both unpadded.
     */
    private void initTimeDate() {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.setTime(new Date());
        int hours = calendar.get(java.util.Calendar.HOUR_OF_DAY);
        int minute = calendar.get(java.util.Calendar.MINUTE);
        mSaveHour =  hours < 10? "0" + hours : String.valueOf(hours);
        mSaveMinute =  minute < 10? "0" + minute : String.valueOf(minute);
        String finalSaveTime = hours + ":" + minute;
        mFirstDate = new ArrayList<String>();
        for(int i=0;i<24;i++){
            mFirstDate.add(""+i);
        }
        mSecondDate = new ArrayList<String>();
        for(int i=0;i<60;i++){
            mSecondDate.add(""+i);
        }
    }

    private void initCalendarView() {
        // The adapter receives onSelectDateListener when it is constructed, so the listener has to
        // exist before the adapter is built.
        initListener();
        CustomDayView dayView = new CustomDayView(mContext,R.layout.custom_day);
        calendarAdapter = new CalendarViewAdapter(mContext, onSelectDateListener, CalendarAttr.CalendayType.MONTH, dayView);
        initMonthPager();
    }

    /**
     * Keys use unpadded "year-month-day" text, such as "2017-6-10"; the map is handed to the
     * adapter as it is.
     */
    private void initMarkData() {
        HashMap<String, String> markData = new HashMap<>();
        markData.put("2017-8-9", "1");
        markData.put("2017-7-9", "0");
        markData.put("2017-6-9", "1");
        markData.put("2017-6-10", "0");
        calendarAdapter.setMarkData(markData);
    }

    private void initListener() {
        onSelectDateListener = new OnSelectDateListener() {
            @Override
            public void onSelectDate(CalendarDate date) {
                refreshClickDate(date);
            }

            // Passes the offset straight to the pager, so tapping a day that belongs to a
            // neighbouring month pages the calendar there.
            @Override
            public void onSelectOtherMonth(int offset) {
                //偏移量 -1表示刷新成前一个月数据 ， 1表示刷新后一个月数据
                monthPager.selectOtherMonth(offset);
            }
        };
    }

    /**
     * Uses the same two-digit padding and header format as initCurrentDate.
     */
    private void refreshClickDate(CalendarDate date) {
        // A tapped day (or a swiped page's seed date) replaces currentDate, so confirm reports the
        // date shown.
        currentDate = date;
        String realMonth ;
        if (currentDate.getMonth() < 10){
            realMonth = "0" + currentDate.getMonth();
        }else{
            realMonth = String.valueOf(currentDate.getMonth());
        }
        String realDay ;
        if (currentDate.getDay() < 10){
            realDay = "0" + currentDate.getDay();
        }else{
            realDay = String.valueOf(currentDate.getDay());
        }
        String dateStr = date.getYear()+"年"+realMonth+"月"+realDay+"日";
        mShowDateTv.setText(dateStr);
    }

    /**
     * 初始化monthPager，MonthPager继承至ViewPager
     */
    private void initMonthPager() {
        // The adapter has to be set before setCurrentItem, or the pager has no page at
        // CURRENT_DAY_INDEX to select.
        monthPager.setAdapter(calendarAdapter);
        monthPager.setCurrentItem(MonthPager.CURRENT_DAY_INDEX);
        monthPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Alpha is sqrt(1 - |position|): the centred page is fully opaque, a page halfway
                // off screen gets about 0.71, and a page fully off screen gets 0.
                page.setAlpha((float) Math.sqrt(1-Math.abs(position)));
            }
        });
        monthPager.addOnPageChangeListener(new MonthPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // mCurrentPage keeps the selected pager position.
                mCurrentPage = position;
                currentCalendars = calendarAdapter.getPagers();
                // The pager position is reduced modulo the adapter's reused Calendar pages, e.g.
                // with 3 pages, position 1000 maps to page 1.
                if (currentCalendars.get(position % currentCalendars.size()) instanceof Calendar) {
                    CalendarDate date = currentCalendars.get(position % currentCalendars.size()).getSeedDate();
                    // After a swipe, currentDate becomes the seed date of the page now shown and
                    // the date text shows it, so confirm works without tapping a day.
                    refreshClickDate(date);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
