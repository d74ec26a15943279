/*
 * Works like the day/hour/minute wheel picker in CustomPickerTrackUtils, with a different day
 * column and initial selection. The day column shows the labels from
 * DateUtils.get7weekHaveTomorrow, and saveTime takes the get7date entry at the same index, so the
 * two lists have to line up index by index. The first day entry limits hours to the current hour
 * onward, and its first hour limits minutes to the current minute onward. The constructor builds
 * and shows the picker immediately.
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

public class CustomPickerUtils{
    private Activity mActivity;
    private ArrayList<String> daysList;

    private PickerCallBack mPickerCallBack;
    private ArrayList<String> sevenDays;
    private LinkagePicker mLinkagePicker;

    public void setPickerCallBack(PickerCallBack callBack) {
        mPickerCallBack = callBack;
    }

    public CustomPickerUtils(Activity activity) {
        mActivity = activity;
        initDate();
    }
    private void initDate() {
        Calendar instance = Calendar.getInstance();
        instance.setTime(new Date());
        daysList = (ArrayList<String>) DateUtils.get7date(new Date());
        // sevenDays holds the labels shown in the day column, and daysList holds the date strings
        // written into saveTime at the matching index.
        sevenDays = (ArrayList<String>) DateUtils.get7weekHaveTomorrow(new Date());

        LinkagePicker.DataProvider provider = new LinkagePicker.DataProvider(){
            @Override
            public boolean isOnlyTwo() {
                return false;
            }

            @NonNull
            @Override
            public List<String> provideFirstData() {
                return sevenDays;
            }

            @NonNull
            @Override
            public List<String> provideSecondData(int firstIndex) {
                List<String> seconds = new ArrayList<>();
                // For example, at 14:20 the first day lists "14点" to "23点", so hour index 0 on
                // that day means the current hour.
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

                // On the first day's first hour, minutes begin at the current minute; every other
                // hour lists "0分" to "59分".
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
        mLinkagePicker.setCycleDisable(true);
        mLinkagePicker.setUseWeight(true);
        // Initial selection is the first day label at its first hour and minute, which on that day
        // are the current hour and minute.
        mLinkagePicker.setSelectedIndex(0,0,0);
        mLinkagePicker.setContentPadding(10,0);
        mLinkagePicker.setOnStringPickListener(new LinkagePicker.OnStringPickListener() {
            @Override
            public void onPicked(String first, String second, String third) {

                // The index is looked up in the shown labels and then used to read the matching
                // date from daysList.
                int dayIndex = sevenDays.indexOf(first);

                String hours;//选中的小时
                 // The hour is the text before "点", padded to two digits, e.g. "9点" gives "09".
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

                // showTime keeps the label as shown, while saveTime swaps in the date string. For
                // example, label L at index 2 with "9点" and "5分" gives "L 09:05" and daysList[2] +
                // " 09:05:00".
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
