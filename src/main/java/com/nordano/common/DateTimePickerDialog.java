/*
 * Shows a modal date-and-time dialog built from a DatePicker and a TimePicker, writes the chosen
 * value as "yyyy-MM-dd HH:mm" into a text view, and checks the pick against either the time the
 * dialog opened or a start/end pair kept in static fields. Each dialog method inflates the layout
 * and calls init, which seeds both pickers with the current time and attaches a date listener that
 * clamps the year. It then registers this object for time changes, builds and shows the
 * AlertDialog, and calls onDateChanged once so that dateTime and the title match the pickers.
 * After that, every picker change rewrites dateTime and the title. The positive button's handler
 * uses the type argument to decide whether to copy dateTime into the field, overwrite the field
 * with the opening time, or only show a toast. The picker, dialog and dateTime fields are instance
 * state that each dialog call overwrites.
 */
package com.nordano.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.TimePicker.OnTimeChangedListener;
import android.widget.Toast;

import com.nordano.cardata.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Registered only as the time picker's listener. The date pickers get anonymous listeners from
 * init, so onDateChanged here runs only when called directly or from onTimeChanged.
 */
public class DateTimePickerDialog implements OnDateChangedListener,
		OnTimeChangedListener {
	/**
	 * Each dialog method sets these fields from its own inflated layout, and the button handlers
	 * read them when clicked. If a second dialog is opened from the same instance, the first
	 * dialog's handlers read the new pickers instead, so keep one dialog open per instance.
	 */
	private DatePicker datePicker;
	private TimePicker timePicker;
	private AlertDialog alertDialog;
	/**
	 * The last value formatted from the pickers by onDateChanged or by init's date listener. The
	 * positive handlers copy it into the text field when they accept a pick.
	 */
	private String dateTime;
	/**
	 * Used only as the builder's title. onDateChanged replaces that title right after the dialog
	 * is shown.
	 */
	private String initDateTime;
	private Activity activity;
	/**
	 * Set from the type argument by dateTimePicKDialog and dateTimePicKDialogTextView, and read
	 * only inside init.
	 */
	int pickerType = 0;

	/**
	 * init and every date-listener call replace this with a fresh instance and then set the picked
	 * fields. Seconds and milliseconds keep the value from the time of the call, but the
	 * minute-level format drops them.
	 */
	Calendar calendar;

	public DateTimePickerDialog(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Holds the most recent toast. Each rejection creates a new one and shows it centred.
	 */
	Toast toast;
	/**
	 * 日期控件的初始化
	 * 
	 * @param datePicker
	 *            日期控件
	 * @param timePicker
	 *            时间控件
	 */
	public void init(DatePicker datePicker, TimePicker timePicker, int mode) {
		// The picker seed values and initDateTime both come from this one snapshot of the current
		// time.
		calendar = Calendar.getInstance();
		initDateTime = calendar.get(Calendar.YEAR) + "-"
				+ calendar.get(Calendar.MONTH) + "-"
				+ calendar.get(Calendar.DAY_OF_MONTH) + " "
				+ calendar.get(Calendar.HOUR_OF_DAY) + ":"
				+ calendar.get(Calendar.MINUTE);

		// Mode 0 clamps the year to 2000..2055, and any other mode clamps it to 2000..2025.
		if (mode == 0) {
			datePicker.init(calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH),
					new OnDateChangedListener() {
						int MAX = 2055;
						int MIN = 2000;

						@Override
						public void onDateChanged(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {

							// Rebuilds the calendar from the newly picked date plus the time
							// picker's current hour and minute, so the title always shows both
							// halves.
							calendar = Calendar.getInstance();

							if (pickerType == 4) {
								calendar.set(year, monthOfYear, dayOfMonth,
										timePicker.getCurrentHour(),
										timePicker.getCurrentMinute());
							} else {
								calendar.set(year, monthOfYear, dayOfMonth,
										timePicker.getCurrentHour(),
										timePicker.getCurrentMinute());
							}

							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm");
							dateTime = sdf.format(calendar.getTime());
							alertDialog.setTitle(dateTime);

							// An out-of-range year is pulled back to the nearest bound while month
							// and day are kept. For example, a pick in year 2060 becomes 2055.
							if (year > MAX) {

								view.updateDate(MAX, monthOfYear, dayOfMonth);
							} else if (year < MIN)
								view.updateDate(MIN, monthOfYear, dayOfMonth);

						}
					});
			// 24-hour mode makes getCurrentHour return 0..23, which matches HOUR_OF_DAY in the
			// confirm checks.
			timePicker.setIs24HourView(true);

			if (pickerType == 4) {
				timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
			} else {
				timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
			}

			timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		} else {
			datePicker.init(calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH),
					new OnDateChangedListener() {
						// In this mode the upper bound is 2025 rather than 2055.
						int MAX = 2025;
						int MIN = 2000;

						@Override
						public void onDateChanged(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {

							calendar = Calendar.getInstance();

							calendar.set(year, monthOfYear, dayOfMonth,
									timePicker.getCurrentHour(),
									timePicker.getCurrentMinute());
							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm");
							dateTime = sdf.format(calendar.getTime());
							alertDialog.setTitle(dateTime);

							if (year > MAX) {

								view.updateDate(MAX, monthOfYear, dayOfMonth);
							} else if (year < MIN) {
								view.updateDate(MIN, monthOfYear, dayOfMonth);
							}

						}
					});
			timePicker.setIs24HourView(true);

			timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
			timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		}

	}

	/**
	 * 弹出日期时间选择框方法
	 * 
	 * @param dateTimeTextEdite
	 *            为需要设置的日期时间文本编辑框
	 */

	public AlertDialog dateTimePicKDialog(final EditText dateTimeTextEdite,
			final int type) {
		// Stored for init's date listener before init runs.
		pickerType = type;
		// Snapshot of the opening time. Every confirm check compares the pickers against c rather
		// than the click time, so a dialog left open keeps its original reference point.
		final Calendar c = Calendar.getInstance();
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat hh = new SimpleDateFormat("HH");
		SimpleDateFormat mm = new SimpleDateFormat("mm");
		// The fallback text written on rejection or cancel is built from curDate as the date, the
		// hour and the zero-padded minute.
		Date curDate = new Date(System.currentTimeMillis());
		// Parsed to int, so a single-digit hour loses its leading zero: an opening time of 9:07
		// gives the date followed by " 9:07".
		final int hourValue;
		if (type == 4) {
			hourValue = Integer.parseInt(hh.format(curDate));
		} else {
			hourValue = Integer.parseInt(hh.format(curDate));

		}
		// Inflated with no parent. The dialog becomes its parent through setView.
		LinearLayout dateTimeLayout = (LinearLayout) activity
				.getLayoutInflater().inflate(R.layout.datetime, null);
		datePicker = (DatePicker) dateTimeLayout.findViewById(R.id.datepicker);
		timePicker = (TimePicker) dateTimeLayout.findViewById(R.id.timepicker);
		// Mode 0 is passed whatever the type, so this dialog always clamps years to 2000..2055.
		init(datePicker, timePicker, 0);
		timePicker.setIs24HourView(true);
		// The listener is attached after init, so the hour and minute that init sets do not reach
		// onDateChanged, which calls setTitle on alertDialog before it is assigned for this
		// dialog.
		timePicker.setOnTimeChangedListener(this);

		// show() is chained, so the dialog is already visible when the method returns it.
		alertDialog = new AlertDialog.Builder(activity)
				.setTitle(initDateTime)
				.setView(dateTimeLayout)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					// Any type other than 0, 1, 2 or 4 matches no branch, so confirming closes the
					// dialog and leaves the field unchanged.
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

						// Type 0 checks year, then month, then day, then hour against the opening
						// time. Only a strictly later hour is accepted, so any minute in the current
						// hour is rejected. A rejected pick is overwritten with the opening time and
						// a toast is shown.
						if (type == 0) {

							// && binds tighter than ||, so this accepts a later year, or the same
							// year with a later month.
							if (datePicker.getYear() > c.get(Calendar.YEAR)
									|| datePicker.getYear() == c.get(Calendar.YEAR)
									&& datePicker.getMonth() - c.get(Calendar.MONTH) > 0) {
								dateTimeTextEdite.setText(dateTime);
							} else if (datePicker.getYear() == c.get(Calendar.YEAR)
									&& datePicker.getMonth() - c.get(Calendar.MONTH) == 0) {
								if (datePicker.getDayOfMonth()
										- c.get(Calendar.DAY_OF_MONTH) > 0) {
									dateTimeTextEdite.setText(dateTime);
								} else if (datePicker.getDayOfMonth()
										- c.get(Calendar.DAY_OF_MONTH) == 0) {
									if (timePicker.getCurrentHour()
											- c.get(Calendar.HOUR_OF_DAY) > 0) {
										dateTimeTextEdite.setText(dateTime);
									} else {

										dateTimeTextEdite.setText(sdf
												.format(curDate)
												+ " "
												+ hourValue
												+ ":"
												+ mm.format(curDate));
										toast = Toast
												.makeText(
														activity,
														"请选择大于当前时间1小时的时间",
														Toast.LENGTH_SHORT);
										toast.setGravity(Gravity.CENTER, 0, 0);
										toast.show();

									}
								} else {

									dateTimeTextEdite.setText(sdf
											.format(curDate)
											+ " "
											+ hourValue
											+ ":"
											+ mm.format(curDate));
									toast = Toast.makeText(activity,
											"请选择大于当前时间1小时的时间",
											Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();

								}
							} else {

								dateTimeTextEdite.setText(sdf.format(curDate)
										+ " " + hourValue + ":"
										+ mm.format(curDate));// 当前时间也设置进去
								toast = Toast.makeText(activity,
										"请选择大于当前时间1小时的时间",
										Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();

							}

						} else if (type == 1) {

							// Type 1 accepts only picks strictly earlier than the opening time,
							// compared field by field down to the minute. If the dialog opened at
							// 14:30 today, a pick of 14:29 is written; a pick of 14:30 is replaced
							// with the opening time and a toast is shown.
							if (datePicker.getYear() > c.get(Calendar.YEAR)) {

								dateTimeTextEdite.setText(sdf.format(curDate)
										+ " " + hourValue + ":"
										+ mm.format(curDate));// 当前时间也设置进去
								toast = Toast.makeText(activity, "请选择小于当前时间的时间",
										Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();

							} else if (datePicker.getYear() < c
									.get(Calendar.YEAR)) {
								dateTimeTextEdite.setText(dateTime);
							} else if (datePicker.getMonth() < c
									.get(Calendar.MONTH)) {

								// From the month tests on, the years are equal, because both other
								// year cases were handled above.
								dateTimeTextEdite.setText(dateTime);
							} else if (datePicker.getMonth() == c
									.get(Calendar.MONTH)) {
								if (datePicker.getDayOfMonth() < c
										.get(Calendar.DAY_OF_MONTH)) {
									dateTimeTextEdite.setText(dateTime);
								} else if (datePicker.getDayOfMonth() == c
										.get(Calendar.DAY_OF_MONTH)) {
									if (timePicker.getCurrentHour() < c
											.get(Calendar.HOUR_OF_DAY)) {
										dateTimeTextEdite.setText(dateTime);
									} else if (timePicker.getCurrentHour() == c
											.get(Calendar.HOUR_OF_DAY)) {
										if (timePicker.getCurrentMinute() < c
												.get(Calendar.MINUTE)) {
											dateTimeTextEdite
													.setText(dateTime);
										} else {

											dateTimeTextEdite.setText(sdf
													.format(curDate)
													+ " "
													+ hourValue
													+ ":"
													+ mm.format(curDate));// 当前时间也设置进去
											toast = Toast.makeText(activity,
													"请选择小于当前时间的时间",
													Toast.LENGTH_SHORT);
											toast.setGravity(Gravity.CENTER, 0,
													0);
											toast.show();

										}
									} else {

										dateTimeTextEdite.setText(sdf
												.format(curDate)
												+ " "
												+ hourValue
												+ ":"
												+ mm.format(curDate));// 当前时间也设置进去
										toast = Toast.makeText(activity,
												"请选择小于当前时间的时间",
												Toast.LENGTH_SHORT);
										toast.setGravity(Gravity.CENTER, 0, 0);
										toast.show();

									}
								} else {

									dateTimeTextEdite.setText(sdf
											.format(curDate)
											+ " "
											+ hourValue
											+ ":"
											+ mm.format(curDate));// 当前时间也设置进去
									toast = Toast.makeText(activity,
											"请选择小于当前时间的时间",
											Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();

								}
							} else {

								dateTimeTextEdite.setText(sdf.format(curDate)
										+ " " + hourValue + ":"
										+ mm.format(curDate));// 当前时间也设置进去
								toast = Toast.makeText(activity,
										"请选择小于当前时间的时间",
										Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();

							}

						} else if (type == 2) {

							// Type 2 compares dates only, so any pick on or after the opening day
							// is accepted whatever its hour. A rejected pick only shows a toast
							// and leaves the field as it was.
							if (datePicker.getYear() < c.get(Calendar.YEAR)) {
								toast = Toast.makeText(activity, "请选择大于当前时间",
										Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							} else if (datePicker.getYear() == c.get(Calendar.YEAR)
									&& datePicker.getMonth() < c.get(Calendar.MONTH)) {

								toast = Toast.makeText(activity, "请选择大于当前时间",
										Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							} else if (datePicker.getYear() == c.get(Calendar.YEAR)
									&& datePicker.getMonth() == c.get(Calendar.MONTH)
									&& datePicker.getDayOfMonth() < c.get(Calendar.DAY_OF_MONTH)) {
								toast = Toast.makeText(activity, "请选择大于当前时间",
										Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							} else {
								dateTimeTextEdite.setText(dateTime);
							}

						} else if (type == 4) {

							// Works like type 0, except the hour test is >= 0, so on the opening
							// day any minute of the opening hour passes. If the dialog opened at
							// 14:30, a pick of 14:05 is accepted and 13:59 is rejected with the
							// opening time written back.
							if (datePicker.getYear() > c.get(Calendar.YEAR)
									|| datePicker.getYear() == c.get(Calendar.YEAR)
									&& datePicker.getMonth() - c.get(Calendar.MONTH) > 0) {
								dateTimeTextEdite.setText(dateTime);
							} else if (datePicker.getYear() == c.get(Calendar.YEAR)
									&& datePicker.getMonth() - c.get(Calendar.MONTH) == 0) {
								if (datePicker.getDayOfMonth()
										- c.get(Calendar.DAY_OF_MONTH) > 0) {
									dateTimeTextEdite.setText(dateTime);
								} else if (datePicker.getDayOfMonth()
										- c.get(Calendar.DAY_OF_MONTH) == 0) {
									if (timePicker.getCurrentHour()
											- c.get(Calendar.HOUR_OF_DAY) >= 0) {
										dateTimeTextEdite.setText(dateTime);
									} else {

										dateTimeTextEdite.setText(sdf
												.format(curDate)
												+ " "
												+ hourValue
												+ ":"
												+ mm.format(curDate));
										toast = Toast
												.makeText(
														activity,
														"请选择大于当前时间的用车时间",
														Toast.LENGTH_SHORT);
										toast.setGravity(Gravity.CENTER, 0, 0);
										toast.show();

									}
								} else {

									dateTimeTextEdite.setText(sdf
											.format(curDate)
											+ " "
											+ hourValue
											+ ":"
											+ mm.format(curDate));
									toast = Toast.makeText(activity,
											"请选择大于当前时间的用车时间",
											Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();

								}
							} else {

								dateTimeTextEdite.setText(sdf.format(curDate)
										+ " " + hourValue + ":"
										+ mm.format(curDate));
								toast = Toast.makeText(activity,
										"请选择大于当前时间的用车时间",
										Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();

							}
						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					// Cancel writes the opening time whatever the type.
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						if (type == 0) {

							dateTimeTextEdite.setText(sdf.format(curDate) + " "
									+ hourValue + ":" + mm.format(curDate));
						} else {

							dateTimeTextEdite.setText(sdf.format(curDate) + " "
									+ hourValue + ":" + mm.format(curDate));
						}
					}
				}).show();

		// Must run after alertDialog is assigned, since onDateChanged calls setTitle on it. It
		// replaces initDateTime with the pickers' values and fills dateTime. Confirming without
		// touching the pickers then writes that text.
		onDateChanged(null, 0, 0, 0);
		return alertDialog;
	}

	/**
	 * Builds the same dialog as dateTimePicKDialog for a TextView. On cancel, type 0 gets the
	 * opening time and every other type clears the view.
	 */
	public AlertDialog dateTimePicKDialogTextView(
			final TextView dateTimeTextEdite, final int type) {
		pickerType = type;
		final Calendar c = Calendar.getInstance();
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat hh = new SimpleDateFormat("HH");
		SimpleDateFormat mm = new SimpleDateFormat("mm");
		Date curDate = new Date(System.currentTimeMillis());
		final int hourValue;
		if (type == 4) {
			hourValue = Integer.parseInt(hh.format(curDate));
		} else {
			hourValue = Integer.parseInt(hh.format(curDate));

		}
		LinearLayout dateTimeLayout = (LinearLayout) activity
				.getLayoutInflater().inflate(R.layout.datetime, null);
		datePicker = (DatePicker) dateTimeLayout.findViewById(R.id.datepicker);
		timePicker = (TimePicker) dateTimeLayout.findViewById(R.id.timepicker);
		// Mode 0 again, so years are clamped to 2000..2055.
		init(datePicker, timePicker, 0);
		timePicker.setIs24HourView(true);
		timePicker.setOnTimeChangedListener(this);

		alertDialog = new AlertDialog.Builder(activity)
				.setTitle(initDateTime)
				.setView(dateTimeLayout)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						if (type == 0) {

							dateTimeTextEdite.setText(sdf.format(curDate) + " "
									+ hourValue + ":" + mm.format(curDate));
						} else {

							dateTimeTextEdite.setText("");
						}
					}
				}).show();

		// Brings dateTime and the title in line with the pickers. alertDialog is assigned by this
		// point, which onDateChanged needs.
		onDateChanged(null, 0, 0, 0);
		return alertDialog;
	}

	/**
	 * Static, so the last confirmed start (type 1) and end (type 2) are shared by every instance
	 * and outlive each dialog. A year of 0 is read as "not set yet".
	 */
	private static int start_year = 0;
	private static int start_month = 0;
	private static int start_day = 0;
	private static int start_hour = 0;
	private static int start_minute = 0;
	private static int end_year = 0;
	private static int end_month = 0;
	private static int end_day = 0;
	private static int end_hour = 0;
	private static int end_minute = 0;

	/**
	 * Keeps a start (type 1) and end (type 2) pair in the static fields. A start must not be after
	 * the opening time or after a stored end, an end must not be before the stored start, and only
	 * accepted picks update the pair. Unlike the other dialog methods, it leaves pickerType alone
	 * and passes type to init.
	 */
	public AlertDialog dateTimePicKDialog2(final EditText dateTimeTextEdite,
			final int type) {

		final Calendar c = Calendar.getInstance();
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat hh = new SimpleDateFormat("HH");
		SimpleDateFormat mm = new SimpleDateFormat("mm");
		Date curDate = new Date(System.currentTimeMillis());
		// Unpadded hour used in the fallback text for type 0 and for cancel.
		final int hour = Integer.parseInt(hh.format(curDate));
		LinearLayout dateTimeLayout = (LinearLayout) activity
				.getLayoutInflater().inflate(R.layout.datetime, null);
		datePicker = (DatePicker) dateTimeLayout.findViewById(R.id.datepicker);
		timePicker = (TimePicker) dateTimeLayout.findViewById(R.id.timepicker);
		// Passing type as the mode gives type 0 the 2000..2055 year range and every other type the
		// 2000..2025 range.
		init(datePicker, timePicker, type);
		timePicker.setIs24HourView(true);
		timePicker.setOnTimeChangedListener(this);

		alertDialog = new AlertDialog.Builder(activity)
				.setTitle(initDateTime)
				.setView(dateTimeLayout)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

						// Type 0 applies the same strictly-later-hour rule against the opening
						// time as type 0 in dateTimePicKDialog.
						if (type == 0) {

							if (datePicker.getYear() > c.get(Calendar.YEAR)
									|| datePicker.getYear() == c.get(Calendar.YEAR)
									&& datePicker.getMonth() - c.get(Calendar.MONTH) > 0) {
								dateTimeTextEdite.setText(dateTime);
							} else if (datePicker.getYear() == c.get(Calendar.YEAR)
									&& datePicker.getMonth() - c.get(Calendar.MONTH) == 0) {
								if (datePicker.getDayOfMonth()
										- c.get(Calendar.DAY_OF_MONTH) > 0) {
									dateTimeTextEdite.setText(dateTime);
								} else if (datePicker.getDayOfMonth()
										- c.get(Calendar.DAY_OF_MONTH) == 0) {
									if (timePicker.getCurrentHour()
											- c.get(Calendar.HOUR_OF_DAY) > 0) {
										dateTimeTextEdite.setText(dateTime);
									} else {
										dateTimeTextEdite.setText(sdf
												.format(curDate)
												+ " "
												+ hour
												+ ":"
												+ mm.format(curDate));
										toast = Toast
												.makeText(
														activity,
														"请选择大于当前时间1小时的时间",
														Toast.LENGTH_SHORT);
										toast.setGravity(Gravity.CENTER, 0, 0);
										toast.show();

									}
								} else {
									dateTimeTextEdite.setText(sdf
											.format(curDate)
											+ " "
											+ hour
											+ ":"
											+ mm.format(curDate));
									toast = Toast.makeText(activity,
											"请选择大于当前时间1小时的时间",
											Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();

								}
							} else {

								dateTimeTextEdite.setText(sdf.format(curDate)
										+ " " + hour + ":"
										+ mm.format(curDate));
								toast = Toast.makeText(activity,
										"请选择大于当前时间1小时的时间",
										Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();

							}

						} else if (type == 1) {

							// Type 1 rejects a pick later than the opening time with a toast
							// naming the first field that is later. Rejected picks leave both the
							// text and the stored start unchanged. A pick equal to the opening
							// minute matches none of these branches and goes on to the end check.
							if (datePicker.getYear() > c.get(Calendar.YEAR)) {
								toast = Toast.makeText(activity, "请选择小于当前时间的年份",
										Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
								// Inside a branch that already rejected the pick against the
								// opening time, the end-bound check only shows a second toast
								// over the first; an accepted pick is checked against the end
								// below.
								if (end_year == 0) {

								} else if (datePicker.getYear() > end_year) {
									toast = Toast.makeText(activity,
											"请选择小于结束时间的年份",
											Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								}

							}

							else if (datePicker.getYear() == c
									.get(Calendar.YEAR)
									&& datePicker.getMonth() > c
											.get(Calendar.MONTH)) {

								toast = Toast.makeText(activity, "请选择小于当前时间的月份",
										Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();

								if (end_year == 0) {

								} else if (datePicker.getMonth() > end_month) {
									toast = Toast.makeText(activity,
											"请选择小于结束时间的月份",
											Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								}
							} else if (datePicker.getYear() == c
									.get(Calendar.YEAR)
									&& datePicker.getMonth() == c
											.get(Calendar.MONTH)
									&& datePicker.getDayOfMonth() > c
											.get(Calendar.DAY_OF_MONTH)) {
								toast = Toast.makeText(activity, "请选择小于当前时间的天数",
										Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();

								if (end_year == 0) {

								} else if (datePicker.getDayOfMonth() > end_day) {
									toast = Toast.makeText(activity,
											"请选择小于结束时间的天数",
											Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								}
							}

							else if (datePicker.getYear() == c
									.get(Calendar.YEAR)
									&& datePicker.getMonth() == c
											.get(Calendar.MONTH)
									&& datePicker.getDayOfMonth() == c
											.get(Calendar.DAY_OF_MONTH)
									&& timePicker.getCurrentHour() > c
											.get(Calendar.HOUR_OF_DAY)) {
								toast = Toast.makeText(activity,
										"请选择小于当前时间的小时", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();

								if (end_year == 0) {

								} else if (timePicker.getCurrentHour() > end_hour) {
									toast = Toast.makeText(activity,
											"请选择小于结束时间的小时",
											Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								}
							}

							else if (datePicker.getYear() == c
									.get(Calendar.YEAR)
									&& datePicker.getMonth() == c
											.get(Calendar.MONTH)
									&& datePicker.getDayOfMonth() == c
											.get(Calendar.DAY_OF_MONTH)
									&& timePicker.getCurrentHour() == c
											.get(Calendar.HOUR_OF_DAY)
									&& timePicker.getCurrentMinute() > c
											.get(Calendar.MINUTE)) {
								toast = Toast.makeText(activity,
										"请选择小于当前时间的分钟", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();

								if (end_year == 0) {

								} else if (timePicker.getCurrentMinute() > end_minute) {
									toast = Toast.makeText(activity,
											"请选择小于结束时间的分钟",
											Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								}
							} else if (end_year != 0
									&& at(datePicker.getYear(), datePicker.getMonth(),
											datePicker.getDayOfMonth(), timePicker.getCurrentHour(),
											timePicker.getCurrentMinute()) > at(end_year, end_month,
											end_day, end_hour, end_minute)) {
								// A pick that passed the opening-time checks is compared with the
								// stored end as a whole, through at. An end_year of 0 means no end
								// is stored, and the check is skipped.
								toast = Toast.makeText(activity, "请选择小于结束时间的时间",
										Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							} else {
								// Not after the opening time and not after any stored end, so it
								// is recorded as the start that type 2 picks are checked against.
								start_year = datePicker.getYear();
								start_month = datePicker.getMonth();
								start_day = datePicker.getDayOfMonth();
								start_hour = timePicker.getCurrentHour();
								start_minute = timePicker.getCurrentMinute();

								dateTimeTextEdite.setText(dateTime);
							}

						} else if (type == 2) {

							// Type 2 compares field by field with the stored start, and a pick
							// equal to the start is accepted. Before any start is stored every
							// field is 0, and a picked year is always above 0, so every pick is
							// accepted.
							if (datePicker.getYear() < start_year) {
								toast = Toast.makeText(activity,
										"请选择大于开始时间的年份", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}

							else if (datePicker.getYear() == start_year
									&& datePicker.getMonth() < start_month) {

								toast = Toast.makeText(activity,
										"请选择大于开始时间的月份", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();

							} else if (datePicker.getYear() == start_year
									&& datePicker.getMonth() == start_month
									&& datePicker.getDayOfMonth() < start_day) {
								toast = Toast.makeText(activity,
										"请选择大于开始时间的天数", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							} else if (datePicker.getYear() == start_year
									&& datePicker.getMonth() == start_month
									&& datePicker.getDayOfMonth() == start_day
									&& timePicker.getCurrentHour() < start_hour) {
								toast = Toast.makeText(activity,
										"请选择大于开始时间的小时", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							} else if (datePicker.getYear() == start_year
									&& datePicker.getMonth() == start_month
									&& datePicker.getDayOfMonth() == start_day
									&& timePicker.getCurrentHour() == start_hour
									&& timePicker.getCurrentMinute() < start_minute) {
								toast = Toast.makeText(activity,
										"请选择大于开始时间的分钟", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							} else {
								// Only an accepted end pick is stored. Later type 1 picks must not
								// be after it.
								end_year = datePicker.getYear();
								end_month = datePicker.getMonth();
								end_day = datePicker.getDayOfMonth();
								end_hour = timePicker.getCurrentHour();
								end_minute = timePicker.getCurrentMinute();
								dateTimeTextEdite.setText(dateTime);
							}

						}

					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// Cancel writes the opening time for type 0 and clears the field
						// otherwise. The stored start and end stay as they were.
						if (type == 0) {

							dateTimeTextEdite.setText(sdf.format(curDate) + " "
									+ hour + ":" + mm.format(curDate));
						} else {

							dateTimeTextEdite.setText("");
						}
					}
				}).show();

		// Brings dateTime and the title in line with the pickers once the dialog exists.
		onDateChanged(null, 0, 0, 0);
		return alertDialog;
	}

	/** A picked time as one number that orders as the time does (month zero-based). */
	private static long at(int year, int month, int day, int hour, int minute) {
		// Each multiplication by 100 gives every field two decimal digits, which is enough because
		// month ≤ 11, day ≤ 31, hour ≤ 23 and minute ≤ 59. For example, at(1, 2, 3, 4, 5) =
		// 102030405. The 100L keeps the arithmetic in long, since a year of 2000 alone reaches
		// 2·10^11.
		return (((year * 100L + month) * 100 + day) * 100 + hour) * 100 + minute;
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		onDateChanged(null, 0, 0, 0);
	}

	/**
	 * Ignores its parameters and reads the picker fields instead, which is why callers pass null
	 * and zeros. It needs datePicker, timePicker and alertDialog to be set already, so it runs
	 * only after a dialog has been built.
	 */
	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// 获得日历实例
		calendar = Calendar.getInstance();

		calendar.set(datePicker.getYear(), datePicker.getMonth(),
				datePicker.getDayOfMonth(), timePicker.getCurrentHour(),
				timePicker.getCurrentMinute());

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		dateTime = sdf.format(calendar.getTime());
		alertDialog.setTitle(dateTime);
	}

}
