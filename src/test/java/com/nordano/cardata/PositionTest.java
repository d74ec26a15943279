/*
 * Robolectric tests that drive the position screens through their views and check each marker,
 * bubble, popup, list row and replay against the vehicles and tracks held in CarDataServer's
 * shared data. Every test signs in, opens the position menu, grants coarse location and reaches a
 * screen, then waits for the screen's asynchronous answers. Because a moving vehicle's fix depends
 * on the clock, the tests read CarDataServer.now() before and after an answer and accept a match
 * at any sampled time between the two. Marker icons are compared pixel by pixel with bitmaps built
 * by the same CommonUtil call the app uses.
 */
package com.nordano.cardata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapNaviParams;
import com.nordano.utils.CommonUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import stub.server.CarDataServer;
import stub.server.Data;
import stub.server.PositionApi;
import stub.server.Tracks;

/** Issue 10: the position menu, vehicles on the map, live tracking and navigation, position at a time, trips
 *  and their replay. Positions move with the clock, so a moving vehicle is checked against the server's data
 *  at the times just before and after its answer. Marker icons are compared as pictures. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PositionTest extends AppRun {
	/**
	 * Labels indexed by the status code from Tracks.status; index 0 stays empty so codes 1 to 3
	 * index directly, and the popup's state text is compared against them.
	 */
	static final String[] STATE = {"", "运行", "停止", "离线"};
	/**
	 * One shared data object, read by every test for vehicles, departments and their tracks.
	 */
	static final Data data = CarDataServer.data;

	@Test
	public void eachMenuEntryAsksForLocationFirst() {
		Activity menu = positionMenu();
		click(menu, R.id.positionofcar_menu1);
		// Without the permission, the tap starts a request intent that has no component rather
		// than one of the position screens.
		Intent ask = shadowOf(menu).peekNextStartedActivity();
		assertNull("the permission request, not a screen", ask.getComponent());
		// Robolectric hands the answer back as an activity result carrying the permission names
		// and results extras, which is how a requestPermissions answer arrives; here the
		// permission is denied.
		shadowOf(menu).receiveResult(ask, Activity.RESULT_OK, new Intent()
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION})
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_DENIED}));
		idle();
		assertNull("refused: nothing opens", pending(menu));

		// Once granted, each entry opens its screen directly; the entries and screens arrays are
		// parallel, so index i pairs an entry with its screen.
		grantLocation();
		int[] entries = {R.id.positionofcar_menu1, R.id.positionofcar_menu2, R.id.positionofcar_menu3, R.id.positionofcar_menu4};
		Class<?>[] screens = {VehiclelocationActivity.class, HistoryrouteActivity.class, HistoricalpositionActivity.class,
				RealtimelocationActivity.class};
		for (int i = 0; i < entries.length; i++) {
			click(menu, entries[i]);
			assertEquals(screens[i].getName(), pending(menu).getComponent().getClassName());
			// Taking the intent off the queue lets the next loop's pending check see only the
			// intent that the next click starts.
			shadowOf(menu).getNextStartedActivity();
		}
	}

	@Test
	public void aDepartmentsVehiclesShowWithTheIconOfTheirState() {
		Activity screen = open(R.id.positionofcar_menu1);
		click(screen, R.id.bt_department_choice);
		Intent sent = pending(screen);
		Activity picker = next(screen);
		waitFor("the company", () -> picker.findViewById(R.id.departmentContentLayout).getVisibility() == View.VISIBLE);
		departmentRow(picker, "北京诺达运输有限公司").findViewById(R.id.id_treenode_label).performClick();
		waitFor("its departments", () -> labels(picker).contains("车队"));
		departmentRow(picker, "车队").findViewById(R.id.xx).performClick();
		// Read before the picker's result reaches the screen, so any position request the screen
		// makes comes after this time.
		long t0 = CarDataServer.now();
		// Robolectric does not deliver the picker's result by itself, so the test passes its
		// result code and intent back by hand.
		shadowOf(screen).receiveResult(sent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("车队", text(screen, R.id.bt_department_choice));

		List<Data.Vehicle> expected = new ArrayList<>();
		for (Data.Vehicle v : data.vehicles) {
			// Expected markers are the vehicles inside the department tree of "106" that have a
			// fix at t0, kept in the order data.vehicles lists them.
			if (data.deptTree("106").contains(v.CD_ID) && Tracks.fixAt(v, t0) != null) expected.add(v);
		}
		AMap map = map(screen);
		waitFor("the markers", () -> map.getMapScreenMarkers().size() == expected.size());
		long t1 = CarDataServer.now();
		// Marker i is checked against vehicle i, so the screen has to add markers in the same
		// order as the data.
		for (int i = 0; i < expected.size(); i++) {
			Data.Vehicle v = expected.get(i);
			Marker m = map.getMapScreenMarkers().get(i);
			boolean found = false;
			// A vehicle may move or change state while the request is in flight, so position and
			// icon must both match at one sampled time, not at separate times.
			for (long t : samples(t0, t1)) {
				found |= at(v, t).equals(m.getPosition()) && shows(m, screen, stateIcon(Tracks.status(v, t)));
			}
			assertTrue(v.V_PLATES + " where and as the server had it", found);
		}
		// vehicles parked at a route's end stand apart, so each marker's bubble names its own vehicle
		for (int i = 0; i < expected.size(); i++) {
			Marker m = map.getMapScreenMarkers().get(i);
			// The first tap opens the bubble; the second tap below closes it again, so the next
			// marker's bubble is read on its own.
			map.getOnMarkerClickListener().onMarkerClick(m);
			waitFor("its bubble", () -> m.getInfoWindowView() != null);
			String bubble = ((TextView) m.getInfoWindowView()).getText().toString();
			assertTrue(bubble, bubble.startsWith("车牌：" + expected.get(i).V_PLATES + "\n"));
			map.getOnMarkerClickListener().onMarkerClick(m);
		}
	}

	@Test
	public void aPickedPlateShowsAloneAndItsBubbleTellsItsState() {
		Activity screen = open(R.id.positionofcar_menu1);
		// AD1 is the typed part of the plate; choose then takes the full plate from the drop-down.
		Data.Vehicle v = data.vehicle("27"); // its device went silent two days ago
		type(screen, R.id.search, "AD1");
		choose(v.V_PLATES);
		AMap map = map(screen);
		waitFor("its marker", () -> map.getMapScreenMarkers().size() == 1);
		Marker m = map.getMapScreenMarkers().get(0);
		// The vehicle sends no more fixes, so the fix at now equals its last one and the marker
		// stays put during the test.
		Tracks.Fix f = Tracks.fixAt(v, CarDataServer.now());
		assertEquals(pos(f), m.getPosition());
		assertTrue(shows(m, screen, R.drawable.offline_car));

		long t0 = CarDataServer.now();
		map.getOnMarkerClickListener().onMarkerClick(m);
		waitFor("its bubble", () -> m.getInfoWindowView() != null);
		long t1 = CarDataServer.now();
		List<String> bubbles = new ArrayList<>();
		// The state text depends on the time it is worked out, so one candidate bubble is built
		// for each sampled time and the shown bubble has to equal one of them.
		for (long t : samples(t0, t1)) {
			bubbles.add("车牌：" + v.V_PLATES + "\n部门：车队\n状态：离线 " + PositionApi.statusText(v, 3, f, t) + "\n时间："
					+ CarDataServer.fmt(f.t) + "  航向：" + f.dir + "\n位置：" + address(m));
		}
		assertTrue(bubbles.contains(((TextView) m.getInfoWindowView()).getText().toString()));
		map.getOnMarkerClickListener().onMarkerClick(m);
		assertNull("a second tap hides it", m.getInfoWindowView());
	}

	@Test
	public void liveTrackingShowsThePickedVehicleAndNavigatesToIt() {
		// A last known GPS location, set on the shadow LocationManager, becomes the start point of
		// the navigation request checked at the end.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.95);
		here.setLongitude(116.3);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		RealtimelocationActivity live = (RealtimelocationActivity) open(R.id.positionofcar_menu4);
		// Clearing isGetData in finally ends the screen's repeated polling even when an assertion
		// fails first.
		try {
			Data.Vehicle v = data.vehicle("24"); // drives all day
			long t0 = CarDataServer.now();
			type(live, R.id.search, "AK1");
			choose(v.V_PLATES);
			AMap map = map(live);
			waitFor("its marker", () -> map.getMapScreenMarkers().size() == 1);
			Marker m = map.getMapScreenMarkers().get(0);
			map.getOnMarkerClickListener().onMarkerClick(m);
			View popup = popup(R.id.info_carplate);
			Tracks.Fix f = null;
			List<String> states = new ArrayList<>();
			// For each sampled time, f keeps the fix whose position and formatted time both match
			// the marker and popup; states collects each label the vehicle had in that span.
			for (long t : samples(t0, CarDataServer.now())) {
				Tracks.Fix x = Tracks.fixAt(v, t);
				if (pos(x).equals(m.getPosition()) && CarDataServer.fmt(x.t).equals(text(popup, R.id.info_carptime))) f = x;
				states.add(STATE[Tracks.status(v, t)]);
			}
			assertNotNull("where the server had it", f);
			assertEquals(pos(f), map.getCameraPosition().target);
			assertTrue(shows(m, live, CommonUtil.getCarResIdByDirectoryStr(f.dir)));
			// The marker's z-index must be exactly 9; the delta of 0 admits no rounding.
			assertEquals(9, m.getOptions().getZIndex(), 0);
			assertEquals(v.V_PLATES, text(popup, R.id.info_carplate));
			assertTrue(states.contains(text(popup, R.id.info_carstats)));
			assertEquals(f.dir, text(popup, R.id.info_cardirect));
			assertEquals(address(m), text(popup, R.id.info_position));

			// The popup's button starts navigation; AmapNaviPage.lastParams holds the parameters
			// of the last request, read right after.
			popup.findViewById(R.id.info_btn).performClick();
			AmapNaviParams route = AmapNaviPage.lastParams;
			// The start is the last known location set above and the end is the vehicle's marker.
			assertEquals(new LatLng(39.95, 116.3), route.getStart().getCoordinate());
			assertEquals(m.getPosition(), route.getEnd().getCoordinate());
		} finally {
			live.isGetData = false;
		}
	}

	@Test
	public void aVehicleWithoutAFixIsToldAndNoLongerPolled() {
		RealtimelocationActivity live = (RealtimelocationActivity) open(R.id.positionofcar_menu4);
		Data.Vehicle v = data.vehicle("29"); // no device
		type(live, R.id.search, "AK2");
		choose(v.V_PLATES);
		// A vehicle with no device gets a toast naming its plate in quotes, and the screen stops
		// polling it.
		waitFor("the toast", () -> ("未定位到车辆 \"" + v.V_PLATES + "\"").equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(live.isGetData);
		assertTrue(map(live).getMapScreenMarkers().isEmpty());
	}

	@Test
	public void aVehicleHandedInIsPolledAtOnce() {
		signIn("admin", "123456");
		// This vehicle is offline, so its position at now matches its marker whatever the delay.
		Data.Vehicle v = data.vehicle("28"); // offline: it stands still
		// as the vehicle state detail hands it in
		RealtimelocationActivity live = (RealtimelocationActivity) start(new Intent(RuntimeEnvironment.getApplication(),
				RealtimelocationActivity.class).putExtra("vId", v.V_ID).putExtra("type", 1));
		try {
			AMap map = map(live);
			waitFor("its marker", () -> map.getMapScreenMarkers().size() == 1);
			Marker m = map.getMapScreenMarkers().get(0);
			assertEquals(at(v, CarDataServer.now()), m.getPosition());
			map.getOnMarkerClickListener().onMarkerClick(m);
			assertEquals(v.V_PLATES, text(popup(R.id.info_carplate), R.id.info_carplate));
			assertEquals("离线", text(popup(R.id.info_carplate), R.id.info_carstats));
		} finally {
			live.isGetData = false;
		}
	}

	@Test
	public void positionAtATimeShowsWhereTheVehicleWas() {
		Activity screen = open(R.id.positionofcar_menu3);
		Data.Vehicle v = data.vehicle("24");
		type(screen, R.id.search, "AK1");
		choose(v.V_PLATES);
		// Yesterday at 10:00, a day fully behind the clock, so the fix at that time no longer
		// changes.
		LocalDateTime when = LocalDate.now().minusDays(1).atTime(10, 0);
		pickTime(screen, R.id.ed_time, when);
		assertEquals(when.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")), text(screen, R.id.ed_time));
		click(screen, R.id.btn_query);
		AMap map = map(screen);
		waitFor("its marker", () -> map.getMapScreenMarkers().size() == 1);
		Marker m = map.getMapScreenMarkers().get(0);
		// The fix is looked up at the time as the field shows it, minutes only, which is the time
		// the query sends.
		Tracks.Fix f = Tracks.fixAt(v, CarDataServer.parse(text(screen, R.id.ed_time)));
		assertEquals(pos(f), m.getPosition());
		assertTrue(shows(m, screen, CommonUtil.getCarResIdByDirectoryStr(f.dir)));
		map.getOnMarkerClickListener().onMarkerClick(m);
		// This bubble also carries the speed in km/h and has no state row, unlike the live map's
		// bubble.
		assertEquals("车牌：" + v.V_PLATES + "\n时间：" + CarDataServer.fmt(f.t) + "\n车速：" + f.speed + "km/h  航向：" + f.dir
				+ "\n位置：" + address(m), ((TextView) m.getInfoWindowView()).getText().toString());
	}

	@Test
	public void aPositionWithoutAFixIsToldNotShown() {
		Activity screen = open(R.id.positionofcar_menu3);
		type(screen, R.id.search, "AK2");
		choose(data.vehicle("29").V_PLATES);
		pickTime(screen, R.id.ed_time, LocalDate.now().minusDays(1).atTime(10, 0));
		click(screen, R.id.btn_query);
		// A vehicle without a fix at the chosen time gets this toast and no marker is added.
		waitFor("the toast", () -> "GPS未定位".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(map(screen).getMapScreenMarkers().isEmpty());
	}

	@Test
	public void tripsOfARangeAreListedWithTheirFigures() {
		Data.Vehicle v = data.vehicle("24");
		LocalDate day = LocalDate.now().minusDays(1);
		Activity list = trips(v, day.atTime(0, 0), day.atTime(23, 59));
		// Both times are parsed from the same yyyy-MM-dd HH:mm texts the calendar put into the
		// fields, so the expected trips cover the same range as the query.
		List<Tracks.Trip> expected = Tracks.trips(v, CarDataServer.parse(day + " 00:00"), CarDataServer.parse(day + " 23:59"));
		assertFalse(expected.isEmpty());
		waitFor("the trips", () -> ((ListView) list.findViewById(R.id.lv_sms)).getAdapter() != null);
		assertEquals(expected.size(), ((ListView) list.findViewById(R.id.lv_sms)).getAdapter().getCount());
		for (int i = 0; i < expected.size(); i++) {
			Tracks.Trip t = expected.get(i);
			View row = row(list, R.id.lv_sms, i);
			// Duration in whole seconds; a trip of 3723 s gives 3723 / 3600 = 1 hour, 3723 / 60 %
			// 60 = 2 minutes and 3723 % 60 = 3 seconds, shown as 01:02:03.
			long s = (t.end - t.start) / 1000;
			assertEquals(CarDataServer.fmt(t.start), text(row, R.id.starttime));
			assertEquals(CarDataServer.fmt(t.end), text(row, R.id.endtime));
			assertEquals(String.format(Locale.ROOT, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60), text(row, R.id.traveltime));
			// Locale.ROOT keeps a point as the decimal sign whatever the device's locale.
			assertEquals(String.format(Locale.ROOT, "%.2fkm", t.km), text(row, R.id.distance));
			assertEquals(String.format(Locale.ROOT, "%.1fkm/h", t.avgSpeed()), text(row, R.id.average_speed));
			assertEquals(String.format(Locale.ROOT, "%.2fL", t.oil), text(row, R.id.consumption));
		}
	}

	@Test
	public void theTripQueryChecksItsFieldsAndAnEmptyRangeSaysSo() {
		Activity screen = open(R.id.positionofcar_menu2);
		click(screen, R.id.bt_query);
		assertEquals("请填写开始时间", ShadowToast.getTextOfLatestToast());
		touch(screen, R.id.endtime);
		assertEquals("请先选择开始时间", ShadowToast.getTextOfLatestToast());
		LocalDate day = LocalDate.now().minusDays(1);
		pickTime(screen, R.id.starttime, day.atTime(5, 0));
		pickTime(screen, R.id.endtime, day.atTime(4, 0));
		assertEquals("请选择大于开始时间", ShadowToast.getTextOfLatestToast());
		// An end earlier than the start is refused and the end field is cleared.
		assertEquals("", text(screen, R.id.endtime));
		click(screen, R.id.bt_query);
		assertEquals("请填写结束时间", ShadowToast.getTextOfLatestToast());
		pickTime(screen, R.id.endtime, day.atTime(5, 59)); // before the first trip of the day, at 06:00

		Data.Vehicle v = data.vehicle("24");
		// A fully typed plate is refused until it is taken from the drop-down, and no screen is
		// started.
		type(screen, R.id.plate_number, v.V_PLATES);
		click(screen, R.id.bt_query);
		assertEquals("typed, not picked", "请选择车牌号", ShadowToast.getTextOfLatestToast());
		assertNull(pending(screen));
		choose(v.V_PLATES);
		click(screen, R.id.bt_query);
		Activity list = next(screen);
		// Nothing falls in the range, so the list screen shows its empty view and hides the list.
		waitFor("the empty view", () -> list.findViewById(R.id.tx_null).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.findViewById(R.id.lv_sms).getVisibility());
	}

	@Test
	public void aTripIsReplayedAlongItsLine() {
		Data.Vehicle v = data.vehicle("24");
		LocalDate day = LocalDate.now().minusDays(1);
		Activity list = trips(v, day.atTime(0, 0), day.atTime(23, 59));
		Tracks.Trip trip = Tracks.trips(v, CarDataServer.parse(day + " 00:00"), CarDataServer.parse(day + " 23:59")).get(0);
		waitFor("the trips", () -> ((ListView) list.findViewById(R.id.lv_sms)).getAdapter() != null);
		// The row's xx view opens the replay of that trip.
		row(list, R.id.lv_sms, 0).findViewById(R.id.xx).performClick();
		Activity replay = next(list);
		SeekBar bar = replay.findViewById(R.id.process_bar);
		AMap map = map(replay);
		// The seek bar's maximum equals the trip's fix count once the track has loaded.
		waitFor("the trip's points", () -> bar.getMax() == trip.fixes.size());
		assertEquals(pos(trip.fixes.get(0)), map.getCameraPosition().target);

		click(replay, R.id.btn_replay);
		assertEquals("播放停止", text(replay, R.id.btn_replay));
		// 350 ms of main looper time lets the replay advance at least three points.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
		int p = bar.getProgress();
		assertTrue("moved " + p, p >= 3);
		List<Marker> markers = map.getMapScreenMarkers();
		// Marker 0 is the moving car at the last point played, p - 1, and marker 1 stays at the
		// trip's first fix.
		assertEquals(pos(trip.fixes.get(p - 1)), markers.get(0).getPosition());
		assertTrue(markers.get(0).getOptions().getIcon().getBitmap()
				.sameAs(BitmapDescriptorFactory.fromResource(R.drawable.carrun).getBitmap()));
		assertEquals(pos(trip.fixes.get(0)), markers.get(1).getPosition());
		Polyline line = map.getPolylines().get(0);
		// The line drawn so far holds exactly the p points played, ending at the car's point.
		assertEquals(p, line.getPoints().size());
		assertEquals(pos(trip.fixes.get(p - 1)), line.getPoints().get(p - 1));
		assertEquals(Color.rgb(9, 129, 240), line.getColor());

		click(replay, R.id.btn_replay);
		assertEquals("轨迹回放", text(replay, R.id.btn_replay));
		// After the stop, a further 500 ms must leave the progress where it was.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals("stopped", p, bar.getProgress());
	}

	@Test
	public void aPlateEditedAfterItsChoiceIsChosenAgainForTrips() {
		Activity screen = open(R.id.positionofcar_menu2);
		LocalDate day = LocalDate.now().minusDays(1);
		pickTime(screen, R.id.starttime, day.atTime(0, 0));
		pickTime(screen, R.id.endtime, day.atTime(23, 59));
		type(screen, R.id.plate_number, "AK1");
		choose(data.vehicle("24").V_PLATES);
		// Editing the text after a choice undoes that choice, so the query is refused instead of
		// asking for the trips of the earlier plate.
		type(screen, R.id.plate_number, data.vehicle("19").V_PLATES);
		click(screen, R.id.bt_query);
		assertEquals("请选择车牌号", ShadowToast.getTextOfLatestToast());
		assertNull("no trips of the plate chosen before", pending(screen));
	}

	@Test
	public void aPlateTypedAfterTheMarkerShowsLeavesTheMarkerItsVehicle() {
		Activity screen = open(R.id.positionofcar_menu1);
		Data.Vehicle v = data.vehicle("27");
		type(screen, R.id.search, "AD1");
		choose(v.V_PLATES);
		AMap map = map(screen);
		waitFor("its marker", () -> map.getMapScreenMarkers().size() == 1);
		// A new look-up fills the drop-down, but the marker's bubble must still name the vehicle
		// picked before.
		type(screen, R.id.search, "AQ1");
		waitFor("the drop-down of AQ1", () -> plates().contains(data.vehicle("1").V_PLATES));
		Marker m = map.getMapScreenMarkers().get(0);
		map.getOnMarkerClickListener().onMarkerClick(m);
		waitFor("its bubble", () -> m.getInfoWindowView() != null);
		String bubble = ((TextView) m.getInfoWindowView()).getText().toString();
		assertTrue(bubble, bubble.startsWith("车牌：" + v.V_PLATES + "\n"));
	}

	@Test
	public void aFailedLookUpLeavesNoRowsInTheDropDownOfEachScreen() {
		// Each screen is checked with its own plate field: the trip query uses plate_number, the
		// other three use search.
		failedLookUp(R.id.positionofcar_menu1, R.id.search);
		failedLookUp(R.id.positionofcar_menu2, R.id.plate_number);
		failedLookUp(R.id.positionofcar_menu3, R.id.search);
		failedLookUp(R.id.positionofcar_menu4, R.id.search);
	}

	// ---- the way there ----

	private static Activity positionMenu() {
		// Signs in as admin and opens the position menu from the home screen.
		return open(signIn("admin", "123456"), R.id.main_btnpositon);
	}

	private static void grantLocation() {
		// Granted on the application's shadow, so the app's permission checks pass without a
		// request.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	/** The screen behind a position menu entry, the location permission granted. */
	private static Activity open(int entry) {
		Activity menu = positionMenu();
		grantLocation();
		return open(menu, entry);
	}

	/** Types a plate part, then one with a space (its look-up fails, the request not being made); the
	 *  drop-down, drawn again, keeps none of the rows before. */
	private static void failedLookUp(int entry, int field) {
		Activity screen = open(entry);
		type(screen, field, "AK1");
		waitFor("the drop-down", () -> !plates().isEmpty());
		View drop = popup(R.id.list);
		ListView list = drop.findViewById(R.id.list);
		// The drop-down's ListView creates child rows only when laid out, so it is laid out before
		// its children are counted.
		layout(drop);
		assertTrue(list.getChildCount() > 0);
		type(screen, field, "AK1 8");
		waitFor("the failed look-up", () -> plates().isEmpty());
		layout(drop);
		// After the failed look-up the drop-down, laid out again, must keep no child row from the
		// previous look-up.
		assertEquals("rows left", 0, list.getChildCount());
	}

	/** The trip list of v between two times picked in the calendar, its plate picked from the list. */
	private static Activity trips(Data.Vehicle v, LocalDateTime from, LocalDateTime to) {
		Activity screen = open(R.id.positionofcar_menu2);
		pickTime(screen, R.id.starttime, from);
		pickTime(screen, R.id.endtime, to);
		// Three characters from the second on are typed to bring the plate into the drop-down, and
		// choose then picks the full plate.
		type(screen, R.id.plate_number, v.V_PLATES.substring(1, 4));
		choose(v.V_PLATES);
		click(screen, R.id.bt_query);
		return next(screen);
	}

	// ---- reading the screens ----

	private static AMap map(Activity a) {
		return ((MapView) a.findViewById(R.id.bmapView)).getMap();
	}

	private static View row(Activity a, int id, int i) {
		ListView list = a.findViewById(id);
		// A null convertView makes the adapter build a fresh row, so rows can be read even when
		// they are not on screen.
		return list.getAdapter().getView(i, null, list);
	}

	/** Whether the marker's icon is the picture of this drawable as the app draws it. */
	private static boolean shows(Marker m, Activity a, int drawable) {
		// The expected bitmap is built with the map view as parent, as the app builds marker
		// icons, and sameAs compares size, config and pixels.
		return m.getOptions().getIcon().getBitmap().sameAs(CommonUtil.buildMarkerBitmapDescriptor(a,
				(ViewGroup) a.findViewById(R.id.bmapView), drawable).getBitmap());
	}

	private static int stateIcon(int state) {
		// Code 1 gives the running icon, 2 the stopped icon, and any other code the offline icon.
		return state == 1 ? R.drawable.run_car : state == 2 ? R.drawable.stop_car : R.drawable.offline_car;
	}

	/** Times from t0 to t1, one in every 10 s step of the devices (so one within each fix's time). */
	private static List<Long> samples(long t0, long t1) {
		List<Long> l = new ArrayList<>();
		// With a 10 000 ms step, t0 = 0 and t1 = 25 000 give 0, 10 000, 20 000 and then 25 000; if
		// t0 equals t1 only t1 is added.
		for (long t = t0; t < t1; t += Tracks.STEP) l.add(t);
		l.add(t1);
		return l;
	}

	/** The address the geocoding stand-in gives for the marker's place. */
	private static String address(Marker m) {
		// Five decimals in Locale.US, the text the app shows as the address of the marker's place.
		return String.format(Locale.US, "lat %.5f, lon %.5f", m.getPosition().latitude, m.getPosition().longitude);
	}
}
