/*
 * Builds and immediately shows a bottom popup for choosing a date and a time. A month calendar
 * pager and two hour/minute wheels sit behind two tabs that toggle between them. Construction
 * shows the popup, and the view callback finds the views, then runs initCalendarView,
 * initCurrentDate and initTimeDate in that order. Taps and page swipes update currentDate, and the
 * wheels update the saved hour and minute. On confirm these are combined into "yyyy-MM-dd HH:mm",
 * passed to the PickerCallBack and the popup is dismissed, so set the callback right after
 * constructing.
 */
package com.nordano.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.qqtheme.framework.widget.WheelView;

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

public class CustomCalendarUtil {
    private CommonPopupWindow mCalendarPopupWindow;
    private Context mContext;
    private OnSelectDateListener onSelectDateListener;
    private CalendarViewAdapter calendarAdapter;

    /**
     * Selected pager position, starting at the page the library marks as the current day.
     */
    private int mCurrentPage = MonthPager.CURRENT_DAY_INDEX;
    /**
     * Replaced on each page change with the adapter's page views.
     */
    private ArrayList<Calendar> currentCalendars = new ArrayList<>();


    private TextView mConfirmBtn;
    private LinearLayout mCalendarLayout;
    MonthPager monthPager;
    private TextView mDetailDay;
    private TextView mDetailMinute;
    private LinearLayout mTimeLayout;

    private WheelView mHourWheelView;
    private WheelView mMinuteWheelView;


    /**
     * Hour labels "0" to "23", unpadded; the wheel listeners add the padding.
     */
    private List<String> mFirstDate;
    /**
     * Minute labels "0" to "59", unpadded.
     */
    private List<String>mSecondDate;

    /**
     * Stays null until setPickerCallBack is called; confirm then only dismisses.
     */
    private PickerCallBack mPickerCallBack;
    /**
     * The day that confirm reports; it starts from a new CalendarDate and follows taps and swipes.
     */
    private CalendarDate currentDate;

    /**
     * Two-digit hour and minute text such as "07" and "05", kept in step with the wheels.
     */
    private String mSaveHour;
    private String mSaveMinute;


    /**
     * The popup is shown before the constructor returns, using view as the anchor whose window
     * hosts it.
     */
    public CustomCalendarUtil( Context context , View view ){
        this.mContext = context;
        showCalendarPopup(view);
    }

    public void setPickerCallBack(PickerCallBack pickerCallBack){
        this.mPickerCallBack = pickerCallBack;
    }

    /**
     * Receives the inflated popup view; every view field below is assigned only here, so they stay
     * null before it runs.
     */
    private CommonPopupWindow.ViewInterface mViewInterface = new CommonPopupWindow.ViewInterface() {
        @Override
        public void getChildView(View view, int layoutResId) {
            mConfirmBtn = (TextView) view.findViewById(R.id.comfirmBtn);

            monthPager = (MonthPager) view.findViewById(R.id.calendar_view);
            mCalendarLayout = (LinearLayout) view.findViewById(R.id.calendarLayout);
            // Fixes the calendar height at 270dp, converted to pixels for this device.
            monthPager.setViewheight(Utils.dpi2px(mContext, 270));

            mDetailDay = (TextView)view.findViewById(R.id.detailDay);
            mDetailMinute = (TextView)view.findViewById(R.id.detailminute);

            mTimeLayout = (LinearLayout)view.findViewById(R.id.timeLayout);

            mHourWheelView = (WheelView)view.findViewById(R.id.wheelView_hour);
            mHourWheelView.setOffset(2);
            mHourWheelView.setTextSize(16);

            mMinuteWheelView = (WheelView)view.findViewById(R.id.wheelView_minute);
            mMinuteWheelView.setOffset(2);
            mMinuteWheelView.setTextSize(16);

            // Order matters. initCalendarView needs monthPager, and initCurrentDate and
            // initTimeDate write into mDetailDay, mDetailMinute and the wheels, so all the lookups
            // above must come first.
            initCalendarView();
            initCurrentDate();

            initTimeDate();


            // The day tab shows the calendar and hides the wheels, and the time tab below does the
            // reverse. Each also swaps the pressed and normal backgrounds and the white and blue
            // text on both tabs.
            mDetailDay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCalendarLayout.setVisibility(View.VISIBLE);
                    mTimeLayout.setVisibility(View.GONE);

                    mDetailDay.setBackgroundResource(R.drawable.shape_calendar_press);
                    mDetailDay.setTextColor(mContext.getResources().getColor(R.color.white));

                    mDetailMinute.setBackgroundResource(R.drawable.shape_calendar_normal_right);
                    mDetailMinute.setTextColor(mContext.getResources().getColor(R.color.blue));

                }
            });

            mDetailMinute.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCalendarLayout.setVisibility(View.GONE);
                    mTimeLayout.setVisibility(View.VISIBLE);

                    mDetailDay.setBackgroundResource(R.drawable.shape_calendar_normal);
                    mDetailDay.setTextColor(mContext.getResources().getColor(R.color.blue));

                    mDetailMinute.setBackgroundResource(R.drawable.shape_calendar_press_right);
                    mDetailMinute.setTextColor(mContext.getResources().getColor(R.color.white));
                }
            });

            mConfirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Month and day are zero-padded, so month 3 and day 7 become "03" and "07".
                    // The callback then receives year-month-day, a space, then hour:minute.
                    if (mPickerCallBack != null){
                        String month;
                        if(currentDate.getMonth()<10){
                            month = "0"+currentDate.getMonth();
                        }else {
                            month = String.valueOf(currentDate.getMonth());
                        }
                        String day;
                        if (currentDate.getDay()<10){
                            day = "0"+currentDate.getDay();
                        }else {
                            day = String.valueOf(currentDate.getDay());
                        }
                        String title = currentDate.getYear()+"-"+month+"-"+day+" ";

                        String time = mSaveHour + ":" + mSaveMinute;
                        // The title argument is always empty; the whole date-time goes in the
                        // second argument.
                        mPickerCallBack.onSelectTime("",title+time);

                    }
                    // Dismisses whether or not a callback is set.
                    mCalendarPopupWindow.dismiss();
                }
            });
        }
    };

    /**
     * 时间弹窗
     */
    private void showCalendarPopup(View view){
        // Full width, content height, background dimmed to half, and closes on an outside touch.
        // mViewInterface fills in the inflated layout.
        mCalendarPopupWindow = new CommonPopupWindow.Builder(mContext)
                .setView(R.layout.popup_calendar)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT)
                .setBackGroundLevel(0.5f)
                .setOutsideTouchable(true)
                .setViewOnclickListener(mViewInterface)
                .create();
        // Anchored to the bottom of the window that contains view.
        mCalendarPopupWindow.showAtLocation(view, Gravity.BOTTOM,0,0);
    }

    private void initCurrentDate(){
        // The label uses the 年/月/日 form, while confirm sends dash-separated digits.
        currentDate = new CalendarDate();
        String month;
        if(currentDate.getMonth()<10){
            month = "0"+currentDate.getMonth();
        }else {
            month = String.valueOf(currentDate.getMonth());
        }
        String day;
        if (currentDate.getDay()<10){
            day = "0"+currentDate.getDay();
        }else {
            day = String.valueOf(currentDate.getDay());
        }
        String title = currentDate.getYear() + "年" + month + "月" + day + "日";
        mDetailDay.setText(title);
    }


    private void initTimeDate(){
        // Hour (0-23) and minute come from the device clock in the default time zone.
        java.util.Calendar mCalendar = java.util.Calendar.getInstance();
        mCalendar.setTime(new Date());
        int currentHour = mCalendar.get(java.util.Calendar.HOUR_OF_DAY);
        int currentMinute = mCalendar.get(java.util.Calendar.MINUTE);
        int hourindex = 0;
        int minuteindex = 0 ;

        // For example, 9:05 gives "09" and "05".
        mSaveHour = currentHour<10?"0"+String.valueOf(currentHour):String.valueOf(currentHour);
        mSaveMinute = currentMinute<10?"0"+String.valueOf(currentMinute):String.valueOf(currentMinute);

        String currentTime = mSaveHour + ":" + mSaveMinute;
        mDetailMinute.setText(currentTime);

        mFirstDate = new ArrayList<>();

        // Label i sits at index i, so hourindex ends equal to currentHour.
        for (int i = 0;i<24;i++){
            if (i == currentHour){
                hourindex = i;
            }
            mFirstDate.add(""+i);
        }

        mSecondDate = new ArrayList<>();
        for (int i = 0;i<60;i++){
            if (i == currentMinute){
                minuteindex = i;
            }
            mSecondDate.add(""+i);
        }



        // Both wheels open on the current time.
        mHourWheelView.setItems(mFirstDate,hourindex);
        mMinuteWheelView.setItems(mSecondDate,minuteindex);

        mHourWheelView.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
            @Override
            public void onSelected(int index) {
                // Parses the label only to decide the padding, so index 7 gives "07". The time tab
                // label is then rebuilt with the saved minute.
                mSaveHour = Integer.parseInt(mFirstDate.get(index)) < 10 ? "0"+mFirstDate.get(index):mFirstDate.get(index);
                mDetailMinute.setText(mSaveHour + ":" + mSaveMinute);
            }
        });

        mMinuteWheelView.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
            @Override
            public void onSelected(int index) {
                // Same padding as the hour wheel, combined with the saved hour.
                mSaveMinute = Integer.parseInt(mSecondDate.get(index)) < 10 ? "0"+mSecondDate.get(index):mSecondDate.get(index);
                mDetailMinute.setText(mSaveHour + ":" + mSaveMinute);
            }
        });
    }

    /**
     * initListener must run first because the adapter receives onSelectDateListener when it is
     * constructed. Called later, the adapter would hold null.
     */
    private void initCalendarView() {
        initListener();
        CustomDayView customDayView = new CustomDayView(mContext, R.layout.custom_day);
        calendarAdapter = new CalendarViewAdapter(
                mContext,
                onSelectDateListener,
                CalendarAttr.CalendayType.MONTH,
                customDayView);
        initMonthPager();
    }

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

            @Override
            public void onSelectOtherMonth(int offset) {
                //偏移量 -1表示刷新前一个月 ，1表示刷新后一个月
                monthPager.selectOtherMonth(offset);
            }
        };
    }

    /**
     * A tapped date (or a swiped page's seed date) becomes currentDate, which confirm formats.
     */
    private void refreshClickDate(CalendarDate date) {
        // Replaces currentDate and refreshes only the day label; the saved hour and minute are
        // untouched.
        currentDate = date;
        String month;
        if(currentDate.getMonth()<10){
            month = "0"+currentDate.getMonth();
        }else {
            month = String.valueOf(currentDate.getMonth());
        }
        String day;
        if (currentDate.getDay()<10){
            day = "0"+currentDate.getDay();
        }else {
            day = String.valueOf(currentDate.getDay());
        }
        String title = date.getYear() + "年" + month + "月" +day + "日";
        mDetailDay.setText(title);
    }

    private void initMonthPager() {
        monthPager.setAdapter(calendarAdapter);
        // Starts on the page the library designates as the current day.
        monthPager.setCurrentItem(MonthPager.CURRENT_DAY_INDEX);
        monthPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Fades pages as they slide using alpha = sqrt(1 - |position|). A centred page (0)
                // is fully opaque, and one half off-screen (0.5) shows at about 0.71.
                page.setAlpha((float) Math.sqrt(1 - Math.abs(position)));
            }
        });
        monthPager.addOnPageChangeListener(new MonthPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                mCurrentPage = position;
                currentCalendars = calendarAdapter.getPagers();
                // The adapter keeps a small set of page views reused in a cycle, so position
                // modulo their count picks this page's view. For example, with 3 views position
                // 1000 maps to view 1. The instanceof check also rejects a null entry.
                if (currentCalendars.get(position % currentCalendars.size()) instanceof Calendar) {
                    CalendarDate date = currentCalendars.get(position % currentCalendars.size()).getSeedDate();
                    // Swiping to a month also replaces currentDate with that page's seed date,
                    // which the label then shows and confirm uses.
                    refreshClickDate(date);

                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }
}
