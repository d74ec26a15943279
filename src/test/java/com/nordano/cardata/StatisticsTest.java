/*
 * Signs in through AppRun, opens the statistics and vehicle status screens from the home screen,
 * and checks what they show against figures computed from CarDataServer.data and Tracks at
 * CarDataServer.now(). The status tests page through a RecyclerView ten rows at a time by
 * scrolling it to its end. They read every row by binding a fresh view holder for each position,
 * so rows outside the screen count too. Some tests swap one server route for a fixed reply with
 * answering, which puts the previous handler back even when the steps fail.
 */
package com.nordano.cardata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stub.server.CarDataServer;
import stub.server.Data;
import stub.server.Tracks;

/** Statistics charts (报表) and the vehicle status list, from the home screen. */
public class StatisticsTest extends AppRun {

	@Test
	public void statisticsShowCountsAndSevenDaysOfCharts() {
		Activity home = signIn("zhangwei", "123456");
		click(home, R.id.main_btnbiao);
		ViewMenuActivity stats = (ViewMenuActivity) next(home);
		LinearLayout lay1 = (LinearLayout) stats.findViewById(R.id.lay1);
		// The label 车辆： has three characters, so a length above 3 means a number has been filled
		// in after it.
		waitFor("counts and charts", () -> lay1.getChildCount() > 0 && text(stats, R.id.viewmenu_headview_carCount).length() > 3);
		layout(stats);

		Data.User user = CarDataServer.data.userByLogin("zhangwei");
		List<Data.Vehicle> vehicles = CarDataServer.data.vehiclesOf(user);
		int offline = 0;
		for (Data.Vehicle v : vehicles) {
			// A vehicle whose Tracks.status is 3 at the server's current time is counted toward
			// the 离线 header.
			offline += Tracks.status(v, CarDataServer.now()) == 3 ? 1 : 0;
		}
		assertEquals("车辆：" + vehicles.size(), text(stats, R.id.viewmenu_headview_carCount));
		assertEquals("离线：" + offline, text(stats, R.id.viewmenu_headview_offLineCount));

		// one point a day for the last seven days, today last, drawn without failing
		for (int id : new int[] {R.id.lay1, R.id.lay2, R.id.lay3, R.id.lay4}) {
			ViewGroup lay = (ViewGroup) stats.findViewById(id);
			assertEquals(1, lay.getChildCount());
			draw(lay.getChildAt(0));
		}
		ShiView mileage = (ShiView) lay1.getChildAt(0);
		long today = Tracks.dayStart(CarDataServer.now());
		assertEquals(7, mileage.dayTime.length);
		assertEquals(CarDataServer.date(today), mileage.dayTime[6]);
		// Point i lies 6 − i days before today; for example, i = 0 is six days back. Adding half a
		// day points into the middle of that day before dayStart is taken. The chart value is the
		// day's km scaled by integer division; for example, 123.456 km gives Math.round(123456.0)
		// / 10000 = 12.
		for (int i = 0; i < 6; i++) {
			long day = Tracks.dayStart(today - (6 - i) * Tracks.DAY + Tracks.DAY / 2);
			assertEquals(CarDataServer.date(day), mileage.dayTime[i]);
			assertEquals(Math.round(figures(vehicles, day)[0] * 1000) / 10000, mileage.temp[i]);
		}

		// choosing another day redraws the bar chart with that day's drag racing, idling and speeding
		Spinner spinner = (Spinner) stats.findViewById(R.id.spinner);
		// Index 3 is the middle of seven entries, which is three days before today whichever end
		// the list starts from. This matches day3 below.
		assertEquals(7, spinner.getCount());
		ViewGroup lay4 = (ViewGroup) stats.findViewById(R.id.lay4);
		View before = lay4.getChildAt(0);
		spinner.setSelection(3);
		layout(stats);
		idle();
		assertEquals(1, lay4.getChildCount());
		// assertNotSame shows that the chart view was replaced by a new one, not redrawn in place.
		assertNotSame(before, lay4.getChildAt(0));
		assertTrue(lay4.getChildAt(0) instanceof HomeColumnar);
		double[] day3 = figures(vehicles, Tracks.dayStart(today - 3 * Tracks.DAY + Tracks.DAY / 2));
		// The entries in stats.list come in the order drag racing, idling, speeding. Each score is
		// the day's sum truncated to int and then divided by 10; for example, 57 events give 5.
		assertEquals("飙车", stats.list.get(0).date);
		assertEquals((int) day3[1] / 10, stats.list.get(0).score);
		assertEquals((int) day3[2] / 10, stats.list.get(1).score);
		assertEquals((int) day3[3] / 10, stats.list.get(2).score);
		draw(lay4.getChildAt(0));
	}

	@Test
	public void statusListShowsPagesAndTheMatchingVehicles() {
		StatusOfCarActivity status = openStatus();
		List<Data.Vehicle> all = withDevice(CarDataServer.data.userByLogin("admin"), "");
		// The first page is the first ten vehicles that have a device, in the server's order.
		assertEquals(plates(all.subList(0, 10)), plates(status));
		RecyclerView list = recycler(status);
		layout(status);
		View first = list.getChildAt(0);
		Data.Vehicle v = all.get(0);
		assertEquals("车牌号：" + v.V_PLATES, ((TextView) first.findViewById(R.id.tv_platoNo)).getText().toString());
		assertEquals("IMEI：" + v.IMEI, ((TextView) first.findViewById(R.id.tv_imei)).getText().toString());
		Tracks.Fix fix = Tracks.fixAt(v, CarDataServer.now());
		assertEquals("位置：" + Tracks.address(fix.lat, fix.lon), ((TextView) first.findViewById(R.id.tv_location)).getText().toString());

		// The pull adds the second page of ten, which is why the wait below is for 20 items.
		pullUp(status);
		waitFor("second page", () -> list.getAdapter().getItemCount() == 20);
		assertEquals(plates(all.subList(0, 20)), plates(status));

		type(status, R.id.search, "AQ1");
		// A three-character text such as AQ1 searches while being typed, unlike the two-character
		// F1 in a later test, which needs the query button. Fewer than 20 items is the sign that
		// the filtered reply has replaced the rows.
		waitFor("matches", () -> list.getAdapter().getItemCount() < 20);
		assertEquals(plates(withDevice(CarDataServer.data.userByLogin("admin"), "AQ1")), plates(status));
	}

	@Test
	public void pullUpStopsAtTheLastPage() {
		StatusOfCarActivity status = openStatus();
		List<Data.Vehicle> all = withDevice(CarDataServer.data.userByLogin("admin"), "");
		// Each pull adds ten rows, and the min caps the last page. For example, with 25 vehicles
		// the loop runs for pages 1 and 2, expecting 20 and then 25 rows. It stops once page × 10
		// passes the total.
		for (int page = 1; page * 10 <= all.size(); page++) {
			int rows = Math.min(all.size(), (page + 1) * 10);
			pullUp(status);
			waitFor("page " + page, () -> recycler(status).getAdapter().getItemCount() == rows);
		}
		// This pull asks for the page past the end. Its empty reply must hide the footer and leave
		// the rows as they are.
		pullUp(status);
		waitFor("the empty page after the last", () -> footer(status).getVisibility() == View.GONE);
		assertEquals(plates(all), plates(status));
	}

	@Test
	public void pullUpAfterASearchKeepsItsFilter() {
		StatusOfCarActivity status = openStatus();
		List<String> matches = plates(withDevice(CarDataServer.data.userByLogin("admin"), "AQ1"));
		type(status, R.id.search, "AQ1");
		waitFor("matches", () -> plates(status).equals(matches));
		// The page asked for after the matches must carry the same filter. An unfiltered page
		// would add rows and break the equality below.
		pullUp(status);
		waitFor("the page after the matches", () -> footer(status).getVisibility() == View.GONE);
		assertEquals(matches, plates(status));
	}

	@Test
	public void shortTextSearchesOnlyByTheIconAndNoMatchEmptiesTheList() {
		StatusOfCarActivity status = openStatus();
		type(status, R.id.search, "F1");
		click(status, R.id.btn_query);
		List<String> matches = plates(withDevice(CarDataServer.data.userByLogin("admin"), "F1"));
		waitFor("matches", () -> plates(status).equals(matches));
		type(status, R.id.search, "XYZ9");
		// XYZ9 has four characters, so it searches as typed. The test expects no plate to contain
		// it, which leaves zero rows.
		waitFor("no rows", () -> recycler(status).getAdapter().getItemCount() == 0);
	}

	// ---- replies that fail ----

	@Test
	public void countsWithoutAllTheirFiguresAreNotAskedForAgain() {
		Activity home = signIn("zhangwei", "123456");
		// The counts reply carries only Count, without the other figures. The charts must still
		// arrive, and the car count label keeps only its 车辆： prefix.
		answering("api/risk/Home/GetCountVehcList", CarDataServer.map("Count", 3), () -> {
			ViewMenuActivity stats = (ViewMenuActivity) open(home, R.id.main_btnbiao);
			Spinner spinner = (Spinner) stats.findViewById(R.id.spinner);
			waitFor("the charts", () -> spinner.getCount() >= 7);
			// the counts are dropped, not asked for again with the charts
			settle();
			assertEquals(7, spinner.getCount());
			assertEquals(1, ((ViewGroup) stats.findViewById(R.id.lay1)).getChildCount());
			assertEquals(1, ((ViewGroup) stats.findViewById(R.id.lay4)).getChildCount());
			assertEquals("车辆：", text(stats, R.id.viewmenu_headview_carCount));
		});
	}

	@Test
	public void aRefusedPageEndsTheLoadingAndTheNextPullLoadsIt() {
		StatusOfCarActivity status = openStatus();
		// The next page request is answered with CarDataServer.NO_SESSION, which the app reports
		// with the 请先登录 toast.
		answering("api/risk/car-location-list", CarDataServer.NO_SESSION, () -> {
			pullUp(status);
			waitFor("the refusal", () -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		});
		assertEquals(View.GONE, footer(status).getVisibility());
		// Scrolling back up moves the list away from its end, so that the next pullUp reaches the
		// end again and shows the footer it asserts.
		recycler(status).scrollBy(0, -200);
		pullUp(status);
		List<String> twenty = plates(withDevice(CarDataServer.data.userByLogin("admin"), "").subList(0, 20));
		waitFor("second page", () -> plates(status).equals(twenty));
	}

	@Test
	public void quickSearchesShowTheRowsOfOneSearchOnly() {
		StatusOfCarActivity status = openStatus();
		// The counter is a one-element array so that the anonymous observer can increment it.
		int[] changes = {0};
		recycler(status).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			@Override
			public void onChanged() {
				changes[0]++;
			}
		});
		type(status, R.id.search, "AQ1");
		type(status, R.id.search, "AQ14");
		// both replies handled: the first replaces the rows (two changes), the second adds or replaces
		waitFor("both replies", () -> changes[0] >= 3);
		List<String> shown = plates(status);
		Data.User admin = CarDataServer.data.userByLogin("admin");
		// Either reply may be handled last. The rows must equal exactly one search's matches,
		// never a mix of the two.
		assertTrue(shown.toString(), shown.equals(plates(withDevice(admin, "AQ14"))) || shown.equals(plates(withDevice(admin, "AQ1"))));
	}

	private static StatusOfCarActivity openStatus() {
		StatusOfCarActivity status = (StatusOfCarActivity) open(signIn("admin", "123456"), R.id.main_btn_car_status);
		// Ten items is the first page; this screen is always opened as admin.
		waitFor("first page", () -> recycler(status).getAdapter().getItemCount() == 10);
		return status;
	}

	/** Runs the steps while the stand-in answers path with body, then serves it as before. */
	private static void answering(String path, Object body, Runnable steps) {
		CarDataServer.Handler served = CarDataServer.route(path, r -> body);
		try {
			steps.run();
		} finally {
			// The handler is restored in finally, so the fixed reply does not stay in place after
			// a failed assertion.
			CarDataServer.route(path, served);
		}
	}

	/** Lets replies still to come arrive for a second. */
	private static void settle() {
		// Fifty rounds of idling and sleeping 20 ms each give replies about 1000 ms to arrive and
		// be handled on the main looper.
		for (int i = 0; i < 50; i++) {
			idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		idle();
	}

	/** The user's vehicles that have a device and whose plate holds part, in the server's order. */
	private static List<Data.Vehicle> withDevice(Data.User user, String part) {
		List<Data.Vehicle> l = new ArrayList<>();
		for (Data.Vehicle v : CarDataServer.data.vehiclesOf(user)) {
			// A vehicle with an empty IMEI has no device and is left out. An empty part matches
			// every plate, because contains("") is true.
			if (!v.IMEI.isEmpty() && v.V_PLATES.contains(part)) l.add(v);
		}
		return l;
	}

	private static List<String> plates(List<Data.Vehicle> vehicles) {
		List<String> l = new ArrayList<>();
		// Each plate gets the same row label the screen shows, so these lists compare directly
		// with plates(Activity).
		for (Data.Vehicle v : vehicles) l.add("车牌号：" + v.V_PLATES);
		return l;
	}

	/** The plate line of every row the list holds, bound one by one. */
	private static List<String> plates(Activity a) {
		RecyclerView.Adapter adapter = recycler(a).getAdapter();
		List<String> l = new ArrayList<>();
		for (int i = 0; i < adapter.getItemCount(); i++) {
			// A new holder for each position binds rows that are off screen as well, so the result
			// covers every item the adapter holds.
			RecyclerView.ViewHolder h = adapter.createViewHolder(recycler(a), 0);
			adapter.bindViewHolder(h, i);
			l.add(((TextView) h.itemView.findViewById(R.id.tv_platoNo)).getText().toString());
		}
		return l;
	}

	/** The user swipes the list up to its end. */
	private static void pullUp(Activity a) {
		layout(a);
		// A 100000 px scroll goes past any list end. The footer must then be visible, which shows
		// that a load-more request has started.
		recycler(a).scrollBy(0, 100000);
		assertEquals("load-more asked for", View.VISIBLE, footer(a).getVisibility());
		idle();
	}

	private static RecyclerView recycler(Activity a) {
		// The first child of recycler_view is the container that holds the RecyclerView; footer
		// reads its second child.
		ViewGroup swipe = (ViewGroup) ((ViewGroup) a.findViewById(R.id.recycler_view)).getChildAt(0);
		for (int i = 0; ; i++) {
			if (swipe.getChildAt(i) instanceof RecyclerView) return (RecyclerView) swipe.getChildAt(i);
		}
	}

	private static View footer(Activity a) {
		return ((ViewGroup) a.findViewById(R.id.recycler_view)).getChildAt(1);
	}

	private static void draw(View v) {
		// A 1500 by 400 canvas is enough to run the chart's drawing code, and an exception thrown
		// there fails the test.
		v.draw(new Canvas(Bitmap.createBitmap(1500, 400, Bitmap.Config.ARGB_8888)));
	}

	/** km, drag racing, idling and speeding summed over the trips of the vehicles that began on the day. */
	private static double[] figures(List<Data.Vehicle> vehicles, long day) {
		double[] f = new double[4];
		for (Data.Vehicle v : vehicles) {
			// Trips are taken from the start of the day up to the start of the next day.
			for (Tracks.Trip t : Tracks.trips(v, day, day + Tracks.DAY)) {
				f[0] += t.km;
				f[1] += t.dragRacing;
				f[2] += t.idling;
				f[3] += t.speeding;
			}
		}
		return f;
	}
}
