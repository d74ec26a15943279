package com.nordano.cardata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TimePicker;

import com.nordano.common.DataAndTime;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stub.server.CarDataServer;
import stub.server.Data;

public class BindingTest extends AppRun {

	@Test
	public void bindADevicePicksDeviceAndPlateThenConfirms() {
		Activity binding = bindingScreen("admin", R.id.bindCarText);
		assertEquals("设备信息", text(binding, R.id.cars_titlename));
		String imei = pick(binding, R.id.imieLayout, "");
		assertEquals(imei, text(binding, R.id.imieText));
		assertEquals(colour(binding, R.color.theme_maincolor), colour(binding.findViewById(R.id.bindingnextBtn)));

		click(binding, R.id.bindingnextBtn);
		Activity license = next(binding);
		assertEquals("绑定车辆", text(license, R.id.cars_titlename));
		String plate = pick(license, R.id.palteLayout, "");
		assertEquals(plate, text(license, R.id.paleText));
		assertEquals(imei, pick(license, R.id.imieLicenLayout, imei));
		assertEquals(imei, text(license, R.id.imieText));

		click(license, R.id.bindlicenextBtn);
		Activity confirm = next(license);
		assertEquals(BindComfirmActivity.class, confirm.getClass());
		assertEquals("绑定信息", text(confirm, R.id.cars_titlename));
	}

	/** The device chosen on the binding screen shows on the plate screen, which is ready once a plate
	 *  and the mileage are given, with no second device pick. */
	@Test
	public void theChosenDeviceIsCarriedToThePlateScreen() {
		Activity binding = bindingScreen("admin", R.id.bindCarText);
		String imei = pick(binding, R.id.imieLayout, "");
		click(binding, R.id.bindingnextBtn);
		Activity license = next(binding);
		assertEquals(imei, text(license, R.id.imieText));
		pick(license, R.id.palteLayout, "");
		type(license, R.id.lichengText, "12000");
		assertEquals(colour(license, R.color.theme_maincolor), colour(license.findViewById(R.id.bindlicenextBtn)));
	}

	@Test
	public void unbindADeviceAsksForAMessage() {
		Activity binding = bindingScreen("liuqiang", R.id.unBindCarText);
		pick(binding, R.id.imieLayout, "");
		click(binding, R.id.bindingnextBtn);
		Activity confirm = next(binding);
		assertEquals("解绑信息", text(confirm, R.id.cars_titlename));
		assertEquals("IMIE", text(confirm, R.id.depaTv));
		assertEquals(View.GONE, confirm.findViewById(R.id.imieRale).getVisibility());
		assertEquals(View.GONE, confirm.findViewById(R.id.mileageLayout).getVisibility());
		assertEquals(View.VISIBLE, confirm.findViewById(R.id.msgtext).getVisibility());

		View button = confirm.findViewById(R.id.bindlicenextBtn);
		type(confirm, R.id.msgtext, "设备故障");
		assertEquals(colour(confirm, R.color.theme_maincolor), colour(button));
		type(confirm, R.id.msgtext, "");
		assertEquals(colour(confirm, R.color.select_bg_meng), colour(button));
	}

	/** The pick list holds the unbound devices (or the plates without a device) of the user's own
	 *  company only, and narrows to what is typed, case ignored. */
	@Test
	public void pickListIsTheCompanysUnboundAndFollowsTheSearch() {
		Activity binding = bindingScreen("zhaomin", R.id.bindCarText);
		click(binding, R.id.imieLayout);
		Activity search = next(binding);
		ListView list = search.findViewById(R.id.bindsearch_listview);
		Data.User zhaomin = CarDataServer.data.userByLogin("zhaomin");
		List<String> devices = new ArrayList<>();
		for (Data.Device d : CarDataServer.data.devices) {
			if (d.RC_ID.equals(zhaomin.RC_ID) && CarDataServer.data.vehicleByImei(d.IMEI) == null) devices.add(d.IMEI);
		}
		waitFor("the devices", () -> list.getAdapter().getCount() == devices.size());
		assertEquals(devices, shown(list));
		type(search, R.id.bindsearch_edit, "no such");
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, search.findViewById(R.id.bindsearch_empty).getVisibility());
		click(search, R.id.bindsearch_leftLayout);
		assertTrue(search.isFinishing());
		assertNull(shadowOf(search).getResultIntent());

		click(binding, R.id.bindingnextBtn);
		Activity license = next(binding);
		click(license, R.id.palteLayout);
		Activity plates = next(license);
		ListView plateList = plates.findViewById(R.id.bindsearch_listview);
		List<String> free = new ArrayList<>();
		for (Data.Vehicle v : CarDataServer.data.vehiclesOf(zhaomin)) {
			if (v.IMEI.isEmpty()) free.add(v.V_PLATES);
		}
		waitFor("the plates", () -> plateList.getAdapter().getCount() == free.size());
		assertEquals(free, shown(plateList));
		type(plates, R.id.bindsearch_edit, free.get(0).substring(0, 2).toLowerCase() + free.get(0).substring(2).toLowerCase());
		assertEquals(List.of(free.get(0)), shown(plateList));
	}

	@Test
	public void pickStartThenEndDateTime() {
		clearDataAndTime();
		Activity start = picker(3, 2025, 2, 7, 9, 5);
		click(start, R.id.datetimepick_button1);
		assertEquals(30, shadowOf(start).getResultCode());
		assertEquals("2025-3-7 09:05", shadowOf(start).getResultIntent().getStringExtra("datetime"));
		assertEquals(3, DataAndTime.from);
		assertEquals(2, DataAndTime.smonth);
		assertEquals(9, DataAndTime.shour);

		Activity end = picker(4, 2025, 2, 7, 18, 30);
		click(end, R.id.datetimepick_button1);
		assertEquals(40, shadowOf(end).getResultCode());
		assertEquals("2025-3-7 18:30", shadowOf(end).getResultIntent().getStringExtra("datetime"));
		assertEquals(4, DataAndTime.from);
		assertEquals(18, DataAndTime.ehour);
		assertEquals(30, DataAndTime.eminute);
	}

	/** An end before the stored start is refused, and so is a start after the stored end; nothing is
	 *  stored or returned then. */
	@Test
	public void endBeforeStartIsRefused() {
		clearDataAndTime();
		click(picker(3, 2025, 5, 10, 14, 0), R.id.datetimepick_button1);

		Activity end = picker(4, 2025, 5, 10, 13, 59);
		click(end, R.id.datetimepick_button1);
		assertEquals("结束用车时间必须大于开始用车时间", ShadowToast.getTextOfLatestToast());
		assertFalse(end.isFinishing());
		assertEquals(-1, DataAndTime.ehour);
		assertNull(shadowOf(end).getResultIntent());

		click(picker(4, 2025, 5, 11, 8, 0), R.id.datetimepick_button1);
		Activity start = picker(3, 2025, 5, 11, 8, 1);
		click(start, R.id.datetimepick_button1);
		assertEquals("开始用车时间必须小于结束用车时间", ShadowToast.getTextOfLatestToast());
		assertFalse(start.isFinishing());
		assertEquals(10, DataAndTime.sday);
	}

	/** Signs in, opens 设备绑定 from the home screen and one of its two buttons. */
	private static Activity bindingScreen(String account, int button) {
		Activity bindCar = open(signIn(account, "123456"), R.id.main_btnxx);
		return open(bindCar, button);
	}

	/** Opens the pick screen from the caller's row, types the search text, picks the first row shown
	 *  and hands the result back to the caller; returns the value picked. */
	private static String pick(Activity caller, int row, String search) {
		click(caller, row);
		Intent asked = pending(caller);
		Activity picker = next(caller);
		ListView list = picker.findViewById(R.id.bindsearch_listview);
		waitFor("the pick list", () -> list.getAdapter().getCount() > 0);
		type(picker, R.id.bindsearch_edit, search);
		String value = (String) list.getAdapter().getItem(0);
		list.performItemClick(null, 0, 0);
		assertTrue(picker.isFinishing());
		shadowOf(caller).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		return value;
	}

	private static List<String> shown(ListView list) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) l.add((String) list.getAdapter().getItem(i));
		return l;
	}

	private static int colour(View v) {
		return ((ColorDrawable) v.getBackground()).getColor();
	}

	private static int colour(Activity a, int id) {
		return a.getResources().getColor(id);
	}

	/** DateTimePickActivity started as the issue says: an Intent with "key" 3 (start) or 4 (end);
	 *  then the pickers set to the given time (month zero-based). */
	private static Activity picker(int key, int year, int month, int day, int hour, int minute) {
		Activity a = start(new Intent(RuntimeEnvironment.getApplication(), DateTimePickActivity.class).putExtra("key", key));
		((DatePicker) a.findViewById(R.id.datetimepick_datePicker1)).updateDate(year, month, day);
		TimePicker time = a.findViewById(R.id.datetimepick_timePicker1);
		time.setHour((hour + 1) % 24); // a change even when the clock shows that hour, so the listener runs
		time.setHour(hour);
		time.setMinute(minute);
		return a;
	}

	/** DataAndTime is static: each date test starts from nothing picked. */
	private static void clearDataAndTime() {
		DataAndTime.syear = DataAndTime.smonth = DataAndTime.sday = DataAndTime.shour = DataAndTime.sminute = -1;
		DataAndTime.eyear = DataAndTime.emonth = DataAndTime.eday = DataAndTime.ehour = DataAndTime.eminute = -1;
		DataAndTime.from = -1;
	}
}
