/*
 * Shows a three-column linked wheel picker of day, hour and minute, and reports the pick through
 * PickerCallBack as a display string and a save string. The day column is the list from
 * DateUtils.get7date, and the initial selection is its last entry. For the first day entry, the
 * provider starts the hours at the current hour. For that day's first hour it starts the minutes
 * at the current minute. Every other combination lists the full 0–23 hours and 0–59 minutes. The
 * constructor builds and shows the picker, so the callback is set afterwards and is read only when
 * a pick arrives.
 */
package com.nordano.utils;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.qqtheme.framework.picker.LinkagePicker;

import com.nordano.interfaces.PickerCallBack;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CustomPickerTrackUtils{
    private Activity mActivity;
    private ArrayList<String> daysList;
    private ArrayList<String> sevenDays;
    private LinkagePicker mLinkagePicker;

    private PickerCallBack mPickerCallBack;

    public void setPickerCallBack(PickerCallBack callBack) {
        mPickerCallBack = callBack;
    }

    public CustomPickerTrackUtils(Activity activity) {
        mActivity = activity;
        initDate();
    }
    private void initDate() {
        Calendar instance = Calendar.getInstance();
        instance.setTime(new Date());
        // The cast requires get7date to return an ArrayList. The same list is both the day column
        // and the source of the date in saveTime.
        daysList = (ArrayList<String>) DateUtils.get7date(new Date());

        LinkagePicker.DataProvider provider = new LinkagePicker.DataProvider(){
            @Override
            public boolean isOnlyTwo() {
                return false;
            }

            @NonNull
            @Override
            public List<String> provideFirstData() {
                return daysList;
            }

            @NonNull
            @Override
            public List<String> provideSecondData(int firstIndex) {
                List<String> seconds = new ArrayList<>();
                // For example, at 14:20 the first day lists "14点" to "23点", so hour index 0 there
                // is the current hour, which provideThirdData relies on.
                if (firstIndex == 0){//判断为今天，则进行实时更新
                    int currentHour = CalendarUtil.getCurrentHour();
                    for(int i = currentHour;i < 24;i++){
                        seconds.add( i + "点");
                    }
                }else {
                    for(int i=0;i<24;i++){
                        seconds.add( i + "点");
                    }
                }

                return seconds;
            }

            @Nullable
            @Override
            public List<String> provideThirdData(int firstIndex, int secondIndex) {
                List<String> thirds = new ArrayList<>();

                // For today's first hour entry (the current hour) minutes start at the current
                // minute, e.g. 35 gives "35分".."59分".
                if (firstIndex == 0 && secondIndex == 0){
                    int currentMinute = CalendarUtil.getCurrentMinute();
                    for (int i = currentMinute; i < 60; i++) {
                        thirds.add(i + "分");
                    }
                }else {
                    for (int i = 0; i < 60; i++) {
                        thirds.add(i + "分");
                    }
                }

                return thirds;
            }
        };

        mLinkagePicker = new LinkagePicker<>(mActivity,provider);
        // With cycling off, the wheels stop at each end instead of wrapping around.
        mLinkagePicker.setCycleDisable(true);
        mLinkagePicker.setUseWeight(true);
        // The initial selection is the last day entry with the first hour and first minute.
        mLinkagePicker.setSelectedIndex(daysList.size()-1,0,0);
        mLinkagePicker.setContentPadding(10,0);
        mLinkagePicker.setOnStringPickListener(new LinkagePicker.OnStringPickListener() {
            @Override
            public void onPicked(String first, String second, String third) {

                // The day column is daysList itself, so indexOf finds the entry that was picked.
                int dayIndex = daysList.indexOf(first);

                String hours;//选中的小时
                 // The hour is the text before "点", zero-padded to two digits, e.g. "7点" gives
                 // "07".
                 if (Integer.parseInt(second.split("点")[0]) < 10){
                     hours = "0" + second.split("点")[0];
                 }else{
                     hours = second.split("点")[0];
                 }

                String minutes;//选中的分钟
                // An empty third value is saved as minute "00".
                if (TextUtils.isEmpty(third)){
                    minutes = "00";
                }else{
                    if (Integer.parseInt(third.split("分")[0]) < 10){
                        minutes = "0" +third.split("分")[0];
                    }else{
                        minutes = third.split("分")[0];
                    }
                }

                // For a day entry D with "7点" and "5分", showTime is "D 07:05" and saveTime is "D
                // 07:05:00".
                String showTime = first  + " "+hours+":"+minutes;
                String saveTime = daysList.get(dayIndex) + " " +hours+":"+minutes+":00";
                if (mPickerCallBack != null) {
                    mPickerCallBack.onSelectTime(showTime,saveTime);
                }
            }
        });
        mLinkagePicker.show();
    }
}
