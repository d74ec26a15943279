/*
 * Opens the vehicle use-state list from the scheduling hub as a given user, and compares its rows,
 * each joined as plate|model|department|state text, with rows built by expected and row. Because
 * state is derived from data.applications, expected rows follow the server's data at the moment
 * they are built. Helpers search a plate, open a row's detail, open the filter panel, and swap one
 * server route for a fixed reply with answering, which restores the previous handler afterwards.
 * Detail screens are reached by searching one plate and opening row 0.
 */
package com.nordano.cardata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;

import stub.server.CarDataServer;
import stub.server.Data;
import stub.server.Tracks;

/** Issue 11: the vehicles' use state from the scheduling hub (list, search, filter), one vehicle's
 *  state, and its live position from the detail's map button. A vehicle's state is that of the
 *  application holding it (已派车 or 已领车), else 空闲; expected rows are read from the stand-in's
 *  data at that moment. */
public class UseStateTest extends AppRun {
	private static final Data data = CarDataServer.data;

	@Test
	public void theListShowsEveryVehicleOfTheCompanyWithItsStatePageByPage() {
		Activity list = useState("admin");
		List<String> all = expected(v -> true);
		// The first page is 29 rows, so subList needs the company to have more than 29 vehicles.
		assertEquals(all.subList(0, 29), rows(list));
		// the footer loads rows [29, 58)
		ListView lv = list.findViewById(R.id.statueofcar_xListView1);
		// The footer is the adapter's last entry. Clicking its first child asks for the next page.
		ListAdapter ad = lv.getAdapter();
		((ViewGroup) ad.getView(ad.getCount() - 1, null, lv)).getChildAt(0).performClick();
		// Waiting for the full count requires all the vehicles to fit on two pages.
		waitFor("the next page", () -> rows(list).size() == all.size());
		assertEquals(all, rows(list));
	}

	@Test
	public void aPartOfThePlateNarrowsTheList() {
		Activity list = useState("admin");
		type(list, R.id.statueofcar_search, "AQ1");
		List<String> matches = expected(v -> v.V_PLATES.contains("AQ1"));
		waitFor("the matches", () -> rows(list).equals(matches));
	}

	@Test
	public void theFilterNarrowsByModelAndDepartment() {
		Activity list = useState("admin");
		openFilter(list);
		// select picks the spinner entry by its text. The expected rows below pair 轿车 with V_MODEL
		// "1".
		select(list, R.id.statueofcar_carModel, "轿车");
		click(list, R.id.statueofcar_departmentTextView);
		// The intent is captured before next takes the picker, so that the picker's result can be
		// delivered back to it.
		Intent asked = pending(list);
		Activity picker = next(list);
		waitFor("the company", () -> picker.findViewById(R.id.departmentContentLayout).getVisibility() == View.VISIBLE);
		// Clicking the company row's label opens it; its departments are listed only after that.
		departmentRow(picker, "北京诺达运输有限公司").findViewById(R.id.id_treenode_label).performClick();
		waitFor("its departments", () -> labels(picker).contains("运营部"));
		departmentRow(picker, "运营部").findViewById(R.id.xx).performClick();
		// The picker's own result code and intent are handed back to the list as though the picker
		// had finished.
		shadowOf(list).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("运营部", text(list, R.id.statueofcar_departmentTextView));
		click(list, R.id.statueofcar_btnSearch);
		// 运营部 and the groups under it
		List<String> sedans = expected(v -> v.V_MODEL.equals("1") && Set.of("102", "103", "104").contains(v.CD_ID));
		// shown keeps the comparison from passing while the content layout is hidden during the
		// reload.
		waitFor("the filtered list", () -> shown(list) && rows(list).equals(sedans));
	}

	@Test
	public void anIdleVehiclesDetailShowsNoUse() {
		Data.Vehicle v = vehicle(x -> state(x).equals("空闲"));
		Activity detail = detail(useState("admin"), v);
		assertEquals(v.V_PLATES, text(detail, R.id.statueofcarDetail_licenseplatetextView));
		assertEquals(data.dictText("登记车型", v.V_MODEL), text(detail, R.id.statueofcarDetail_carTypetextView));
		assertEquals("空闲", text(detail, R.id.statueofcarDetail_statuetextView));
		for (int row : new int[]{R.id.statueofcarDetail_departmentLayout, R.id.statueofcarDetail_whotLayout,
				R.id.statueofcarDetail_reasonLayout, R.id.statueofcarDetail_useTimeLayout}) {
			assertEquals(View.GONE, detail.findViewById(row).getVisibility());
		}
	}

	@Test
	public void theMapButtonTracksThatVehicle() {
		long now = CarDataServer.now();
		// liuqiang (车队) manages the use of every vehicle of his company: one of 销售部 too
		Data.Vehicle v = vehicle(x -> x.CD_ID.equals("105") && Tracks.fixAt(x, now) != null);
		Activity detail = detail(useState("liuqiang"), v);
		// The detail's right-hand button opens the live location screen.
		click(detail, R.id.statueofcarDetail_rightLayout);
		RealtimelocationActivity live = (RealtimelocationActivity) next(detail);
		try {
			AMap map = ((MapView) live.findViewById(R.id.bmapView)).getMap();
			// The marker may come from a position read at any moment during the wait. The expected
			// position is therefore taken at both t0 and t1, and either one is accepted.
			long t0 = CarDataServer.now();
			waitFor("its marker", () -> map.getMapScreenMarkers().size() == 1);
			long t1 = CarDataServer.now();
			Marker m = map.getMapScreenMarkers().get(0);
			assertTrue(List.of(at(v, t0), at(v, t1)).contains(m.getPosition()));
			// Calls the marker listener directly, as a tap would, then reads the popup window that
			// the app opened.
			map.getOnMarkerClickListener().onMarkerClick(m);
			View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
			assertEquals(v.V_PLATES, ((TextView) popup.findViewById(R.id.info_carplate)).getText().toString());
		} finally {
			// isGetData is cleared in finally, so its value does not outlive the test even when an
			// assertion fails.
			live.isGetData = false;
		}
	}

	// ---- the rules and error paths ----

	@Test
	public void aHeldVehicleShowsItsApplicationsStateInTheStatusFilterAndItsUseInTheDetail() {
		Data.Application a = null;
		for (Data.Application x : data.applications) {
			// The a == null check keeps the first matching application rather than the last.
			if (a == null && x.SCHEDULE == 4 && !x.CD_ID.isEmpty()) a = x;
		}
		assertNotNull("an application holding a car", a);
		Data.Vehicle v = data.vehicle(a.V_ID);
		Activity list = useState("admin");
		openFilter(list);
		select(list, R.id.statueofcar_carStatue, "已领车");
		click(list, R.id.statueofcar_btnSearch);
		List<String> inUse = expected(x -> state(x).equals("已领车"));
		waitFor("the vehicles taken", () -> shown(list) && rows(list).equals(inUse));

		// The index of v's row in the filtered list selects the row to open.
		Activity detail = openRow(list, inUse.indexOf(row(v)));
		waitFor("the detail", () -> detail.findViewById(R.id.statueofcarDetail_contentLinearLayout).getVisibility() == View.VISIBLE);
		assertEquals(v.V_PLATES, text(detail, R.id.statueofcarDetail_licenseplatetextView));
		assertEquals("已领车", text(detail, R.id.statueofcarDetail_statuetextView));
		assertEquals(data.deptName(a.CD_ID), text(detail, R.id.statueofcarDetail_departmenttextView));
		assertEquals(data.userName(a.VA_CREATER), text(detail, R.id.statueofcarDetail_whotextView));
		assertEquals(data.dictText("用车事由", a.VA_REASON), text(detail, R.id.statueofcarDetail_reasontextView));
		// The use time is shown as the begin time, a tab, 到, a tab, then the end time.
		assertEquals(a.VA_USETIMEBEGIN + "\t到\t" + a.VA_USETIMEEND, text(detail, R.id.statueofcarDetail_useTimetextView));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.statueofcarDetail_useTimeLayout).getVisibility());
	}

	@Test
	public void aSearchOrFilterThatMatchesNothingKeepsOrResetsTheList() {
		Activity list = useState("admin");
		List<String> all = expected(v -> true);
		type(list, R.id.statueofcar_search, "AQ1");
		List<String> matches = expected(v -> v.V_PLATES.contains("AQ1"));
		waitFor("the matches", () -> rows(list).equals(matches));
		// A search with no match keeps the previous rows and only shows the 没有数据 toast. Clearing
		// the text then brings back the unfiltered first page.
		type(list, R.id.statueofcar_search, "AQ1ZZ");
		waitFor("the toast", () -> "没有数据，请重试！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(matches, rows(list));
		type(list, R.id.statueofcar_search, "");
		waitFor("the whole first page", () -> rows(list).equals(all.subList(0, 29)));

		// no vehicle is held by a pending application
		openFilter(list);
		select(list, R.id.statueofcar_carStatue, "待审批");
		click(list, R.id.statueofcar_btnSearch);
		waitFor("the empty view", () -> list.findViewById(R.id.statueofcar_noDataRelativeLayout).getVisibility() == View.VISIBLE);
		// Tapping the empty view resets the status spinner to its first entry and reloads the
		// whole list.
		click(list, R.id.statueofcar_noDataRelativeLayout);
		assertEquals(0, ((Spinner) list.findViewById(R.id.statueofcar_carStatue)).getSelectedItemPosition());
		waitFor("the whole list again", () -> shown(list) && rows(list).equals(all.subList(0, 29)));
	}

	@Test
	public void theMapButtonNeedsTheNetwork() {
		Activity detail = detail(useState("admin"), vehicle(x -> true));
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		// With no active network the button only shows a toast, so pending is null because no
		// screen was started.
		click(detail, R.id.statueofcarDetail_rightLayout);
		assertEquals("网络已断开，请先连接网络。", ShadowToast.getTextOfLatestToast());
		assertNull(pending(detail));
	}

	@Test
	public void aKeywordSearchShowsItsRowsWhereTheEmptyViewWas() {
		Activity list = useState("admin");
		openFilter(list);
		select(list, R.id.statueofcar_carStatue, "待审批");
		click(list, R.id.statueofcar_btnSearch);
		waitFor("the empty view", () -> list.findViewById(R.id.statueofcar_noDataRelativeLayout).getVisibility() == View.VISIBLE);
		// A keyword search after an empty filtered result must hide the empty view and show the
		// list again.
		type(list, R.id.statueofcar_search, "AQ1");
		List<String> matches = expected(v -> v.V_PLATES.contains("AQ1"));
		waitFor("the matches", () -> rows(list).equals(matches) && shown(list));
		assertEquals(View.GONE, list.findViewById(R.id.statueofcar_noDataRelativeLayout).getVisibility());
		assertEquals(View.VISIBLE, list.findViewById(R.id.statueofcar_xListView1).getVisibility());
	}

	@Test
	public void aFilterShowsItsRowsAfterAnEmptyFirstLoad() {
		Activity hub = hub("admin");
		// The first load gets iTotalRecords 0 and an empty aaData, so the screen opens on its
		// empty view. The route is back to normal before the filter runs.
		Activity list = answering("api/business/VehcApply/GetVehcUseState", CarDataServer.map("iTotalRecords", 0, "aaData", List.of()), () -> {
			Activity l = open(hub, R.id.carschedu_menu1);
			waitFor("the empty view", () -> l.findViewById(R.id.statueofcar_noDataRelativeLayout).getVisibility() == View.VISIBLE);
			return l;
		});
		openFilter(list);
		select(list, R.id.statueofcar_carModel, "轿车");
		click(list, R.id.statueofcar_btnSearch);
		List<String> sedans = expected(v -> v.V_MODEL.equals("1"));
		// Only the first page is compared, at most 29 rows; for example, 12 sedans compare all 12.
		waitFor("the filtered list", () -> shown(list) && rows(list).equals(sedans.subList(0, Math.min(29, sedans.size()))));
		assertEquals(View.VISIBLE, list.findViewById(R.id.statueofcar_xListView1).getVisibility());
	}

	@Test
	public void aRefreshThatFindsNothingEmptiesTheListItShows() {
		Activity list = useState("admin");
		ListView lv = list.findViewById(R.id.statueofcar_xListView1);
		answering("api/business/VehcApply/GetVehcUseState", CarDataServer.map("iTotalRecords", 0, "aaData", List.of()), () -> {
			pull(lv);
			waitFor("the toast", () -> "没有数据，请重试！".equals(ShadowToast.getTextOfLatestToast()));
			// The Supplier must return an Activity, and this caller has none to return.
			return null;
		});
		layout(list);
		// the list knows the rows are gone: it counts what its adapter holds
		assertEquals(lv.getAdapter().getCount(), lv.getCount());
		assertEquals(List.of(), rows(list));
	}

	@Test
	public void aDetailWhoseReplyFailsOffersItsRetry() {
		Activity list = useState("admin");
		Data.Vehicle v = vehicle(x -> true);
		type(list, R.id.statueofcar_search, v.V_PLATES.substring(1));
		waitFor("its row", () -> rows(list).equals(List.of(row(v))));
		// Only the detail's first request gets NO_SESSION. answering restores the normal reply
		// before the retry click, so the retry loads the real detail.
		Activity detail = answering("api/business/VehcApply/GetVehcUseStateInfo", CarDataServer.NO_SESSION, () -> {
			Activity d = openRow(list, 0);
			waitFor("the retry view", () -> d.findViewById(R.id.statueofcarDetail_noDataRelativeLayout).getVisibility() == View.VISIBLE);
			return d;
		});
		assertEquals(View.GONE, detail.findViewById(R.id.statueofcarDetail_loadingRelativeLayout).getVisibility());
		click(detail, R.id.statueofcarDetail_noDataRelativeLayout);
		waitFor("the detail", () -> detail.findViewById(R.id.statueofcarDetail_contentLinearLayout).getVisibility() == View.VISIBLE);
		assertEquals(v.V_PLATES, text(detail, R.id.statueofcarDetail_licenseplatetextView));
	}

	// ---- the user's steps ----

	/** The user's home -> the scheduling hub -> 车辆调度管理, its first page shown. */
	private static Activity useState(String user) {
		Activity list = open(hub(user), R.id.carschedu_menu1);
		waitFor("the vehicles", () -> shown(list) && !rows(list).isEmpty());
		return list;
	}

	private static void openFilter(Activity list) {
		click(list, R.id.statueofcar_btnselect);
		assertEquals(View.VISIBLE, list.findViewById(R.id.statueofcar_selectRelativeLayout).getVisibility());
		// A count above one shows that each spinner has been filled with dictionary entries beyond
		// its first entry.
		waitFor("the dictionaries", () -> ((Spinner) list.findViewById(R.id.statueofcar_carModel)).getCount() > 1
				&& ((Spinner) list.findViewById(R.id.statueofcar_carStatue)).getCount() > 1);
	}

	/** Searches v's plate (without the province character) and opens its row's detail. */
	private static Activity detail(Activity list, Data.Vehicle v) {
		type(list, R.id.statueofcar_search, v.V_PLATES.substring(1));
		waitFor("its row", () -> rows(list).equals(List.of(row(v))));
		// After the search, the vehicle's row is at index 0.
		Activity detail = openRow(list, 0);
		waitFor("the detail", () -> detail.findViewById(R.id.statueofcarDetail_contentLinearLayout).getVisibility() == View.VISIBLE);
		return detail;
	}

	/** Runs the steps while the stand-in answers path with body, then serves it as before. */
	private static Activity answering(String path, Object body, Supplier<Activity> steps) {
		CarDataServer.Handler served = CarDataServer.route(path, r -> body);
		try {
			return steps.get();
		} finally {
			CarDataServer.route(path, served);
		}
	}

	private static Activity openRow(Activity list, int row) {
		// Clicks the item layout of the row at this index, then returns the screen that the click
		// started.
		rowView((ListView) list.findViewById(R.id.statueofcar_xListView1), row).findViewById(R.id.statueofcar_listview_itemLayout).performClick();
		return next(list);
	}

	// ---- reading the screens and the stand-in ----

	private static boolean shown(Activity list) {
		return list.findViewById(R.id.statueofcar_contentLayout).getVisibility() == View.VISIBLE;
	}

	/** The rows as shown: plate, model, department and state. */
	private static List<String> rows(Activity list) {
		ListView lv = list.findViewById(R.id.statueofcar_xListView1);
		List<String> l = new ArrayList<>();
		// Header and footer entries are subtracted from the adapter count. A null adapter gives an
		// empty list.
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount(); i++) {
			View r = rowView(lv, i);
			l.add(text(r, R.id.statueofcar_listview_item_textView1) + "|" + text(r, R.id.statueofcar_listview_item_textView2)
					+ "|" + text(r, R.id.statueofcar_listview_item_textView3) + "|" + text(r, R.id.statueofcar_listview_item_textView4));
		}
		return l;
	}

	/** The row of a vehicle as the list should show it. */
	private static String row(Data.Vehicle v) {
		// Uses the same labels the row shows (车牌：, 车型：, 部门：), with the model and department codes
		// turned into text.
		return "车牌：" + v.V_PLATES + "|车型：" + data.dictText("登记车型", v.V_MODEL) + "|部门：" + data.deptName(v.CD_ID) + "|" + state(v);
	}

	/** The state of the application holding v now (已派车, 已领车), else 空闲. */
	private static String state(Data.Vehicle v) {
		for (Data.Application a : data.applications) {
			// If more than one application in state 3 or 4 names this vehicle, the first in
			// data.applications decides.
			if (a.V_ID.equals(v.V_ID) && (a.SCHEDULE == 3 || a.SCHEDULE == 4)) return a.SCHEDULE == 3 ? "已派车" : "已领车";
		}
		return "空闲";
	}

	/** admin's company's vehicles that pass, in the stand-in's order, as rows. */
	private static List<String> expected(Predicate<Data.Vehicle> which) {
		List<String> l = new ArrayList<>();
		for (Data.Vehicle v : data.vehicles) {
			// Only vehicles with RC_ID "1" count, and they keep the order of data.vehicles.
			if (v.RC_ID.equals("1") && which.test(v)) l.add(row(v));
		}
		return l;
	}

	private static Data.Vehicle vehicle(Predicate<Data.Vehicle> which) {
		// Throws instead of returning null, so a predicate that matches nothing fails the test at
		// once.
		for (Data.Vehicle v : data.vehicles) {
			if (v.RC_ID.equals("1") && which.test(v)) return v;
		}
		throw new AssertionError("no such vehicle");
	}
}
