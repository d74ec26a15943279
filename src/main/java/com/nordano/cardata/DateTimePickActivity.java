/*
 * Lets the user pick a date and a 24-hour time for either the start (key 3) or the end (key 4) of
 * a car-use period, as chosen by the launching intent, and returns the choice to the caller as
 * text. initView sets both pickers to the current moment and keeps dateString and timeString in
 * step with picker changes. onClick joins these into the "datetime" result extra. The picked
 * fields are also written to the static fields of DataAndTime, shared with other screens, where -1
 * is treated as not yet set and from records which side was saved last. Before saving, most
 * branches compare a new start against the stored end, or a new end against the stored start, and
 * reject it with a toast.
 */
package com.nordano.cardata;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import com.nordano.common.BaseActivity;
import com.nordano.common.DataAndTime;

import java.util.Calendar;

/**
 * Handles clicks on the back layout and the confirm button itself; fields hold the picker views
 * and the two text parts joined on confirm.
 */
public class DateTimePickActivity extends BaseActivity implements View.OnClickListener{
	
	private final String TAG = "DateTimePickActivity";
	
	/**
	 * Tapping this layout closes the screen without setting a result.
	 */
	private LinearLayout button_back;

	private Context context;
	
	private DatePicker mDatePicker;
	private TimePicker mTimePicker;	
	
	/**
	 * Built only on confirm: dateString, a space, then timeString.
	 */
	private String dateAndTimeString;
	
	/**
	 * Text parts of the result: the date as year-month-day with a one-based, unpadded month and
	 * day, and the time as hour:minute.
	 */
	private String dateString, timeString;
	
	private Button button;
	
	// 3 picks the start time, 4 picks the end time
	private int key = 0;
	
	/**
	 * Inflates the layout and hands off to initView; context is kept for the toasts shown in
	 * onClick.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_datetimepick);
		context = DateTimePickActivity.this;
		initView();
	}
	
	/**
	 * Reads the mode, binds views and sets both pickers to now, then writes the initial strings so
	 * that a confirm with no picker changes still returns the current date and time.
	 */
	private void initView(){
		// A missing extra gives 0, in which case the listeners never update the strings and
		// confirm does nothing.
		key = getIntent().getIntExtra("key", 0);
		button_back = (LinearLayout)findViewById(R.id.datetimepick_leftLayout);
		button = (Button)findViewById(R.id.datetimepick_button1);
		mDatePicker = (DatePicker)findViewById(R.id.datetimepick_datePicker1);
		mTimePicker = (TimePicker)findViewById(R.id.datetimepick_timePicker1);

		// Current time in the device's default zone; MONTH is zero-based, as DatePicker.init
		// expects.
		final Calendar c = Calendar.getInstance();
		int year=c.get(Calendar.YEAR);
		int month=c.get(Calendar.MONTH);
		int day=c.get(Calendar.DAY_OF_MONTH);
		int hour=c.get(Calendar.HOUR_OF_DAY);
		int minute=c.get(Calendar.MINUTE);
	    
	    mDatePicker.init(year, month, day, new DatePicker.OnDateChangedListener(){

			@Override
			public void onDateChanged(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {
				// Both modes format the date the same way; with any other key the string keeps its
				// initial value.
				if (key == 3) {
					// monthOfYear is zero-based, so month 0, day 5 becomes year-1-5; neither part
					// is zero-padded.
					dateString = year +"-" + (monthOfYear+1) + "-" + dayOfMonth;
					Log.e(TAG, "日期" + dateString);
				}else if (key == 4) {
					dateString = year +"-" + (monthOfYear+1) + "-" + dayOfMonth;
					Log.e(TAG, "日期" + dateString);
				}
			}
	    	
	    });
	    // Same format as the listener, read back from the picker just initialised.
	    dateString = mDatePicker.getYear() + "-" + (mDatePicker.getMonth()+1) + "-" + mDatePicker.getDayOfMonth();
	    
	    // In 24-hour mode the picker shows hours 0 to 23.
	    mTimePicker.setIs24HourView(true);
	    mTimePicker.setCurrentHour(hour);
	    mTimePicker.setCurrentMinute(minute);
	    // The hour and minute are set before this listener is attached, so those starting values
	    // are formatted by the code after it, not here.
	    mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener(){

			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay,
					int minute) {
				if (key == 3) {
					// Pads each part below 10 with a leading zero: hour 7, minute 5 gives 07:05,
					// and hour 14, minute 5 gives 14:05.
					if (minute < 10 && hourOfDay < 10) {
						String min  = "0" + minute;
						String hous = "0" + hourOfDay;
						timeString = (hous + ":" + min);
					}else if (minute < 10) {
						String min  = "0" + minute;
						timeString = (hourOfDay + ":" + min);
					}else if (hourOfDay < 10) {
						String hous = "0" + hourOfDay;
						timeString = (hous + ":" + minute);
					}else {
						timeString = (hourOfDay + ":" + minute);
					}
					Log.e(TAG, "时间" + timeString);
				}else if (key == 4) {
					if (minute < 10 && hourOfDay < 10) {
						String min  = "0" + minute;
						String hous = "0" + hourOfDay;
						timeString = (hous + ":" + min);
					}else if (minute < 10) {
						String min  = "0" + minute;
						timeString = (hourOfDay + ":" + min);
					}else if (hourOfDay < 10) {
						String hous = "0" + hourOfDay;
						timeString = (hous + ":" + minute);
					}else {
						timeString = (hourOfDay + ":" + minute);
					}
					Log.e(TAG, "时间" + timeString);
				}
			}
	    	
	    });
	    // The initial value pads only the minute: at 7:05 this gives 7:05, whereas the listener
	    // would give 07:05.
	    if (mTimePicker.getCurrentMinute() < 10) {
	    	 timeString = mTimePicker.getCurrentHour() + ":0" +mTimePicker.getCurrentMinute();
		}else {
	    	 timeString = mTimePicker.getCurrentHour() + ":" +mTimePicker.getCurrentMinute();
		}

		// Both views route to onClick, which tells them apart by id.
		button_back.setOnClickListener(this);
		button.setOnClickListener(this);
	}
	/**
	 * Confirm either saves the picked fields to DataAndTime, sets a result and closes, or shows a
	 * toast and leaves the screen open so the user can pick again.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.datetimepick_leftLayout:
			finish();
			break;
		case R.id.datetimepick_button1:
			// Built from the strings, not the pickers, so it holds the last values the listeners
			// or initView wrote.
			dateAndTimeString = dateString + " " + timeString;
			Intent intent = new Intent();
			intent.putExtra("datetime", dateAndTimeString);
			
			// Result code 30 marks a start choice and 40 an end choice; the same intent carries
			// the text either way.
			switch (key) {
			case 3:
				// No side saved yet: the start is stored without comparing it against the end
				// fields.
				if(DataAndTime.from == -1){
					DataAndTime.syear = mDatePicker.getYear();
					DataAndTime.smonth = mDatePicker.getMonth();
					DataAndTime.sday = mDatePicker.getDayOfMonth();
					DataAndTime.shour = mTimePicker.getCurrentHour();
					DataAndTime.sminute = mTimePicker.getCurrentMinute();

					DataAndTime.from = 3;
					setResult(30, intent);
	                finish();
				}else if(DataAndTime.from == 3){
					if(DataAndTime.eyear == -1 || DataAndTime.emonth == -1 || DataAndTime.eday == -1 
							|| DataAndTime.ehour == -1 || DataAndTime.eminute == -1){
						DataAndTime.syear = mDatePicker.getYear();
						DataAndTime.smonth = mDatePicker.getMonth();
						DataAndTime.sday = mDatePicker.getDayOfMonth();
						DataAndTime.shour = mTimePicker.getCurrentHour();
						DataAndTime.sminute = mTimePicker.getCurrentMinute();

						DataAndTime.from = 3;
						setResult(30, intent);
		                finish();
					}else if(mDatePicker.getYear() > DataAndTime.eyear){
						Toast.makeText(context, "开始用车时间必须小于结束用车时间", Toast.LENGTH_SHORT).show();
					}else if(mDatePicker.getYear() == DataAndTime.eyear && mDatePicker.getMonth() > DataAndTime.emonth){
						Toast.makeText(context, "开始用车时间必须小于结束用车时间", Toast.LENGTH_SHORT).show();
					}else if(mDatePicker.getYear() == DataAndTime.eyear && mDatePicker.getMonth() == DataAndTime.emonth 
							&& mDatePicker.getDayOfMonth() > DataAndTime.eday){
						Toast.makeText(context, "开始用车时间必须小于结束用车时间", Toast.LENGTH_SHORT).show();
					}else if((mDatePicker.getYear() == DataAndTime.eyear && mDatePicker.getMonth() == DataAndTime.emonth 
							&& mDatePicker.getDayOfMonth() == DataAndTime.eday) && mTimePicker.getCurrentHour() > DataAndTime.ehour){
						Toast.makeText(context, "开始用车时间必须小于结束用车时间", Toast.LENGTH_SHORT).show();
					}else if((mDatePicker.getYear() == DataAndTime.eyear && mDatePicker.getMonth() == DataAndTime.emonth 
							&& mDatePicker.getDayOfMonth() == DataAndTime.eday) && mTimePicker.getCurrentHour() == DataAndTime.ehour &&
							mTimePicker.getCurrentMinute() >= DataAndTime.eminute){
						Toast.makeText(context, "开始用车时间必须小于结束用车时间", Toast.LENGTH_SHORT).show();
					}else{
						// Start passed every check; the fields are stored with the zero-based
						// month and from set to 3.
						DataAndTime.syear = mDatePicker.getYear();
						DataAndTime.smonth = mDatePicker.getMonth();
						DataAndTime.sday = mDatePicker.getDayOfMonth();
						DataAndTime.shour = mTimePicker.getCurrentHour();
						DataAndTime.sminute = mTimePicker.getCurrentMinute();

						DataAndTime.from = 3;
						setResult(30, intent);
		                finish();
					}
				}else{
					// Any other from value, such as 4 after an end was saved, runs the same
					// end-is-set check and comparison as the branch above.
					if(DataAndTime.eyear == -1 || DataAndTime.emonth == -1 || DataAndTime.eday == -1 
							|| DataAndTime.ehour == -1 || DataAndTime.eminute == -1){
						DataAndTime.syear = mDatePicker.getYear();
						DataAndTime.smonth = mDatePicker.getMonth();
						DataAndTime.sday = mDatePicker.getDayOfMonth();
						DataAndTime.shour = mTimePicker.getCurrentHour();
						DataAndTime.sminute = mTimePicker.getCurrentMinute();

						DataAndTime.from = 3;
						setResult(30, intent);
		                finish();
					}else if(mDatePicker.getYear() > DataAndTime.eyear){
						Toast.makeText(context, "开始用车时间必须小于结束用车时间", Toast.LENGTH_SHORT).show();
					}else if(mDatePicker.getYear() == DataAndTime.eyear && mDatePicker.getMonth() > DataAndTime.emonth){
						Toast.makeText(context, "开始用车时间必须小于结束用车时间", Toast.LENGTH_SHORT).show();
					}else if(mDatePicker.getYear() == DataAndTime.eyear && mDatePicker.getMonth() == DataAndTime.emonth 
							&& mDatePicker.getDayOfMonth() > DataAndTime.eday){
						Toast.makeText(context, "开始用车时间必须小于结束用车时间", Toast.LENGTH_SHORT).show();
					}else if((mDatePicker.getYear() == DataAndTime.eyear && mDatePicker.getMonth() == DataAndTime.emonth 
							&& mDatePicker.getDayOfMonth() == DataAndTime.eday) && mTimePicker.getCurrentHour() > DataAndTime.ehour){
						Toast.makeText(context, "开始用车时间必须小于结束用车时间", Toast.LENGTH_SHORT).show();
					}else if((mDatePicker.getYear() == DataAndTime.eyear && mDatePicker.getMonth() == DataAndTime.emonth 
							&& mDatePicker.getDayOfMonth() == DataAndTime.eday) && mTimePicker.getCurrentHour() == DataAndTime.ehour &&
							mTimePicker.getCurrentMinute() >= DataAndTime.eminute){
						Toast.makeText(context, "开始用车时间必须小于结束用车时间", Toast.LENGTH_SHORT).show();
					}else{
						DataAndTime.syear = mDatePicker.getYear();
						DataAndTime.smonth = mDatePicker.getMonth();
						DataAndTime.sday = mDatePicker.getDayOfMonth();
						DataAndTime.shour = mTimePicker.getCurrentHour();
						DataAndTime.sminute = mTimePicker.getCurrentMinute();

						DataAndTime.from = 3;
						setResult(30, intent);
		                finish();
					}
				}
                break;
			// Counterpart of case 3 for the end, compared against the start fields with the
			// directions reversed.
			case 4:
				// Nothing saved yet: the end is stored with no comparison to the start fields.
				if(DataAndTime.from == -1){
					DataAndTime.eyear = mDatePicker.getYear();
					DataAndTime.emonth = mDatePicker.getMonth();
					DataAndTime.eday = mDatePicker.getDayOfMonth();
					DataAndTime.ehour = mTimePicker.getCurrentHour();
					DataAndTime.eminute = mTimePicker.getCurrentMinute();

					DataAndTime.from = 4;
	                setResult(40,intent);
	                finish();
				}else if(DataAndTime.from == 4){
					if(DataAndTime.eyear == -1 || DataAndTime.emonth == -1 || DataAndTime.eday == -1 
							|| DataAndTime.ehour == -1 || DataAndTime.eminute == -1){
						DataAndTime.eyear = mDatePicker.getYear();
						DataAndTime.emonth = mDatePicker.getMonth();
						DataAndTime.eday = mDatePicker.getDayOfMonth();
						DataAndTime.ehour = mTimePicker.getCurrentHour();
						DataAndTime.eminute = mTimePicker.getCurrentMinute();

						DataAndTime.from = 4;
		                setResult(40,intent);
		                finish();
					}else if(mDatePicker.getYear() < DataAndTime.syear){
						Toast.makeText(context, "结束用车时间必须大于开始用车时间", Toast.LENGTH_SHORT).show();
					}else if(mDatePicker.getYear() == DataAndTime.syear && mDatePicker.getMonth() < DataAndTime.smonth){
						Toast.makeText(context, "结束用车时间必须大于开始用车时间", Toast.LENGTH_SHORT).show();
					}else if(mDatePicker.getYear() == DataAndTime.syear && mDatePicker.getMonth() == DataAndTime.smonth 
							&& mDatePicker.getDayOfMonth() < DataAndTime.sday){
						Toast.makeText(context, "结束用车时间必须大于开始用车时间", Toast.LENGTH_SHORT).show();
					}else if((mDatePicker.getYear() == DataAndTime.syear && mDatePicker.getMonth() == DataAndTime.smonth 
							&& mDatePicker.getDayOfMonth() == DataAndTime.sday) && mTimePicker.getCurrentHour() < DataAndTime.shour){
						Toast.makeText(context, "结束用车时间必须大于开始用车时间", Toast.LENGTH_SHORT).show();
					}else if((mDatePicker.getYear() == DataAndTime.syear && mDatePicker.getMonth() == DataAndTime.smonth 
							&& mDatePicker.getDayOfMonth() == DataAndTime.sday) && mTimePicker.getCurrentHour() == DataAndTime.shour &&
							mTimePicker.getCurrentMinute() <= DataAndTime.sminute){
						Toast.makeText(context, "结束用车时间必须大于开始用车时间", Toast.LENGTH_SHORT).show();
					}else{
						DataAndTime.eyear = mDatePicker.getYear();
						DataAndTime.emonth = mDatePicker.getMonth();
						DataAndTime.eday = mDatePicker.getDayOfMonth();
						DataAndTime.ehour = mTimePicker.getCurrentHour();
						DataAndTime.eminute = mTimePicker.getCurrentMinute();

						DataAndTime.from = 4;
		                setResult(40,intent);
		                finish();
					}
				}else{
					// Any other from value, such as 3 after a start was saved: a start field still
					// at -1 means there is nothing to compare against, so the end is stored
					// directly.
					if(DataAndTime.syear == -1 || DataAndTime.smonth == -1 || DataAndTime.sday == -1 
							|| DataAndTime.shour == -1 || DataAndTime.sminute == -1){
						DataAndTime.eyear = mDatePicker.getYear();
						DataAndTime.emonth = mDatePicker.getMonth();
						DataAndTime.eday = mDatePicker.getDayOfMonth();
						DataAndTime.ehour = mTimePicker.getCurrentHour();
						DataAndTime.eminute = mTimePicker.getCurrentMinute();

						DataAndTime.from = 4;
		                setResult(40,intent);
		                finish();
					}else if(mDatePicker.getYear() < DataAndTime.syear){
						Toast.makeText(context, "结束用车时间必须大于开始用车时间", Toast.LENGTH_SHORT).show();
					}else if(mDatePicker.getYear() == DataAndTime.syear && mDatePicker.getMonth() < DataAndTime.smonth){
						Toast.makeText(context, "结束用车时间必须大于开始用车时间", Toast.LENGTH_SHORT).show();
					}else if(mDatePicker.getYear() == DataAndTime.syear && mDatePicker.getMonth() == DataAndTime.smonth 
							&& mDatePicker.getDayOfMonth() < DataAndTime.sday){
						Toast.makeText(context, "结束用车时间必须大于开始用车时间", Toast.LENGTH_SHORT).show();
					}else if((mDatePicker.getYear() == DataAndTime.syear && mDatePicker.getMonth() == DataAndTime.smonth 
							&& mDatePicker.getDayOfMonth() == DataAndTime.sday) && mTimePicker.getCurrentHour() < DataAndTime.shour){
						Toast.makeText(context, "结束用车时间必须大于开始用车时间", Toast.LENGTH_SHORT).show();
					}else if((mDatePicker.getYear() == DataAndTime.syear && mDatePicker.getMonth() == DataAndTime.smonth 
							&& mDatePicker.getDayOfMonth() == DataAndTime.sday) && mTimePicker.getCurrentHour() == DataAndTime.shour &&
							mTimePicker.getCurrentMinute() <= DataAndTime.sminute){
						Toast.makeText(context, "结束用车时间必须大于开始用车时间", Toast.LENGTH_SHORT).show();
					}else{
						// End accepted; from becomes 4, so a later end pick takes the from == 4
						// branch.
						DataAndTime.eyear = mDatePicker.getYear();
						DataAndTime.emonth = mDatePicker.getMonth();
						DataAndTime.eday = mDatePicker.getDayOfMonth();
						DataAndTime.ehour = mTimePicker.getCurrentHour();
						DataAndTime.eminute = mTimePicker.getCurrentMinute();

						DataAndTime.from = 4;
		                setResult(40,intent);
		                finish();
					}
				}
                break;
			// Any other key leaves the screen open with no result set.
			default:
				break;
			}
			break;
		default:
			break;

		}
	}

}
