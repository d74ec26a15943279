/*
 * Robolectric tests that drive the approval screens as the admin user through AppRun's helpers,
 * against CarDataServer's data. Each test works out its expected rows or states from
 * CarDataServer.data and compares them with what the screens show. Approvals and rejections change
 * that data in place, so the tests read the same Application objects afterwards. The private
 * helpers at the end open the list, walk the department picker, open a detail and unwrap list
 * adapters from XListView's header/footer wrapper.
 */
package com.nordano.cardata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.nordano.bean.ApplyEntity;
import com.nordano.bean.MyApplyEntity;
import com.nordano.common.Configs;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import stub.server.CarDataServer;
import stub.server.Data;

/** Issue 7: the approval list, the department picker, the approver's detail, approve and reject. */
public class ApprovalTest extends AppRun {

	@Test
	public void approvalListShowsThePendingApplicationsOfTheCompany() {
		Activity list = approvalList();
		List<ApplyEntity> rows = rows(list);
		int pending = 0;
		for (Data.Application a : CarDataServer.data.applications) {
			// Counts the pending applications (SCHEDULE 1) under RC_ID "1". Math.min(9, …) caps
			// the expectation at the nine rows the first load shows.
			pending += a.SCHEDULE == 1 && a.RC_ID.equals("1") ? 1 : 0;
		}
		assertEquals(Math.min(9, pending), rows.size());
		for (ApplyEntity e : rows) {
			assertEquals("待审批", e.getSCHEDULE_NAME());
			assertEquals(1, app(e.getVA_ID()).SCHEDULE);
		}
		// row() goes through the unwrapped adapter, so index 0 is the first application, not the
		// header.
		View first = row(list, R.id.applyOfCar_xListView1, 0);
		Data.Application a = app(rows.get(0).getVA_ID());
		// The applicant field is the label, two tabs, then the creator's name from the server's
		// users.
		assertEquals("申请人\t\t" + CarDataServer.data.userName(a.VA_CREATER),
				((TextView) first.findViewById(R.id.applyOfCar_listview_item_applicant)).getText().toString());
		assertEquals("待审批", ((TextView) first.findViewById(R.id.applyOfCar_listview_item_statue)).getText().toString());
	}

	@Test
	public void departmentPickerDrillsDownAndReturnsTheChoice() {
		Activity list = approvalList();
		click(list, R.id.applyOfCar_btnselect);
		click(list, R.id.applyOfCar_departmentTextView);
		// The request intent is peeked before next() takes it, because receiveResult needs it to
		// route the reply.
		Intent sent = pending(list);
		Activity picker = next(list);
		waitFor("the company", () -> visible(picker, R.id.departmentContentLayout));
		// The top level holds a single company node; drilling replaces the rows with its children.
		assertEquals(List.of("北京诺达运输有限公司"), labels(picker));
		drill(picker, "北京诺达运输有限公司");
		assertEquals(List.of("行政部", "运营部", "销售部", "车队"), labels(picker));
		drill(picker, "运营部");
		assertEquals(List.of("运营一组", "运营二组"), labels(picker));
		pickRow(picker, "运营一组");
		assertTrue(picker.isFinishing());
		Intent result = shadowOf(picker).getResultIntent();
		// The extras are checked by value; the same path yields an application with CD_ID "103" in
		// the approve test.
		assertEquals("1", result.getStringExtra("tag1"));
		assertEquals("103", result.getStringExtra("tag"));
		shadowOf(list).receiveResult(sent, shadowOf(picker).getResultCode(), result);
		assertEquals("运营一组", text(list, R.id.applyOfCar_departmentTextView));

		// a department without departments below it: the no-data view
		Activity again = start(new Intent(picker, DepartmentchoiceActivity.class));
		waitFor("the company", () -> visible(again, R.id.departmentContentLayout));
		drill(again, "北京诺达运输有限公司");
		drill(again, "车队");
		waitFor("no data", () -> visible(again, R.id.departmentNodata));
	}

	@Test
	public void detailShowsTheApplicationAndItsRecords() {
		Activity list = approvalList();
		ApplyEntity e = rows(list).get(0);
		Data.Application a = app(e.getVA_ID());
		Activity detail = openDetail(list, 0);
		assertEquals(CarDataServer.data.userName(a.VA_CREATER), text(detail, R.id.myapplyofcardetail_who));
		// An empty department id is shown as 无.
		assertEquals(a.CD_ID.isEmpty() ? "无" : CarDataServer.data.deptName(a.CD_ID), text(detail, R.id.myapplyofcardetail_department));
		assertEquals(CarDataServer.data.dictText("登记车型", a.V_MODEL), text(detail, R.id.myapplyofcardetail_carType));
		assertEquals(CarDataServer.data.dictText("用车事由", a.VA_REASON), text(detail, R.id.myapplyofcardetail_reason));
		assertEquals(a.VA_USETIMEBEGIN + "\t到\t" + a.VA_USETIMEEND, text(detail, R.id.myapplyofcardetail_time));
		assertEquals(a.VA_USECAPTION, text(detail, R.id.myapplyofcardetail_useVehcDesc));
		assertEquals("无", text(detail, R.id.myapplyofcardetail_licenseplate));
		// Before any action, the only record is the one made when the application was created.
		assertEquals(List.of("申请用车"), operations(detail));
		assertTrue(visible(detail, R.id.applyofcardetail_buttonLayout));
	}

	@Test
	public void approveMovesItToApprovedInTheApplicantsList() {
		Activity list = approvalList();
		chooseDepartment(list, "北京诺达运输有限公司", "运营部", "运营一组");
		List<ApplyEntity> rows = rows(list);
		Data.Application a = app(rows.get(0).getVA_ID());
		assertEquals("103", a.CD_ID);
		// The applicant must be a different account, so the later sign-in really switches users.
		assertFalse("made by another user", a.VA_CREATER.equals("1"));

		Activity detail = openDetail(list, 0);
		click(detail, R.id.applyofcardetail_pass);
		// Replies come from network threads, so each visible effect is awaited rather than
		// asserted at once.
		waitFor("passed", () -> "审批通过".equals(ShadowToast.getTextOfLatestToast()));
		waitFor("the buttons go", () -> !visible(detail, R.id.applyofcardetail_buttonLayout));
		waitFor("the record", () -> operations(detail).size() == 2);
		// Approval sets SCHEDULE to 2 on the same object app() returned.
		assertEquals(2, a.SCHEDULE);
		assertEquals("审批通过", operations(detail).get(1));
		assertEquals("王建国", ((TextView) row(detail, R.id.applyofcardetail_listView1, 1)
				.findViewById(R.id.applyofcardetail_listview_item_who)).getText().toString());

		click(detail, R.id.applyofcardetail_leftLayout);
		// The back button finishes the detail. Its result is handed to the list by hand, and the
		// list then reloads.
		shadowOf(list).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), null);
		waitFor("the list again", () -> !visible(list, R.id.applyOfCar_loadingRelativeLayout));
		for (ApplyEntity e : rows(list)) {
			assertFalse("left the pending list", e.getVA_ID().equals(a.VA_ID));
		}

		// Signs in again as the applicant, using the login name from the server's users and the
		// shared password.
		Activity home = signIn(CarDataServer.data.user(a.VA_CREATER).loginName, "123456");
		click(home, R.id.main_btncar);
		Activity hub = next(home);
		click(hub, R.id.carschedu_menu5);
		Activity mine = next(hub);
		waitFor("my applications", () -> !visible(mine, R.id.myapplyOfCar_loadingRelativeLayout));
		List<MyApplyEntity> my = items(mine, R.id.myapplyOfCar_xListView1);
		int i = 0;
		while (!my.get(i).getVA_ID().equals(a.VA_ID)) i++;
		assertEquals("已审批", ((TextView) row(mine, R.id.myapplyOfCar_xListView1, i)
				.findViewById(R.id.myapplyOfCar_listview_item_statue)).getText().toString());
	}

	@Test
	public void rejectWithAReasonRecordsIt() {
		Activity list = approvalList();
		chooseDepartment(list, "北京诺达运输有限公司", "运营部", "运营一组");
		Data.Application a = app(rows(list).get(0).getVA_ID());
		Activity detail = openDetail(list, 0);
		click(detail, R.id.applyofcardetail_cancle);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.dialog_view_editText1)).setText("车辆紧张");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		waitFor("rejected", () -> "驳回成功".equals(ShadowToast.getTextOfLatestToast()));
		waitFor("the record", () -> operations(detail).size() == 2 && !visible(detail, R.id.applyofcardetail_buttonLayout));
		assertEquals("驳回", operations(detail).get(1));
		// A rejection leaves SCHEDULE at 8, and its last record carries the typed reason.
		assertEquals(8, a.SCHEDULE);
		assertEquals("车辆紧张", a.ops.get(a.ops.size() - 1).VAS_OPERATCAPTION);
	}

	@Test
	public void filtersNarrowTheListAndNoDataResetsThem() {
		Activity list = approvalList();
		int all = rows(list).size();
		chooseDepartment(list, "北京诺达运输有限公司", "运营部");
		// The department ids this test counts as inside the chosen department.
		Set<String> below = CarDataServer.data.deptTree("102");
		int expected = 0;
		for (Data.Application a : CarDataServer.data.applications) {
			expected += a.SCHEDULE == 1 && a.RC_ID.equals("1") && below.contains(a.CD_ID) ? 1 : 0;
		}
		assertEquals(Math.min(9, expected), rows(list).size());

		// model 越野车 and status 已审批 as well
		click(list, R.id.applyOfCar_btnselect);
		((Spinner) list.findViewById(R.id.applyOfCar_carModel)).setSelection(3);
		((Spinner) list.findViewById(R.id.applyOfCar_carStatue)).setSelection(2);
		// Idling lets the spinners' selection callbacks run before the search button reads them.
		// Positions 3 and 2 are checked through the texts 越野车 and 已审批 and the data values "3" and
		// 2.
		idle();
		click(list, R.id.applyOfCar_btnSearch);
		waitFor("the filtered list", () -> !visible(list, R.id.applyOfCar_loadingRelativeLayout));
		int approved = 0;
		for (Data.Application a : CarDataServer.data.applications) {
			approved += a.SCHEDULE == 2 && a.V_MODEL.equals("3") && below.contains(a.CD_ID) ? 1 : 0;
		}
		assertEquals(Math.min(9, approved), rows(list).size());
		for (ApplyEntity e : rows(list)) {
			assertEquals("已审批", e.getSCHEDULE_NAME());
			assertEquals("越野车", e.getV_MODEL());
		}

		chooseDepartment(list, "北京诺达运输有限公司", "行政部");
		// Tapping the no-data view reloads the list without filters and clears the department
		// field.
		assertTrue("nothing in 行政部", visible(list, R.id.applyOfCar_noDataRelativeLayout));
		click(list, R.id.applyOfCar_noDataRelativeLayout);
		waitFor("the whole list", () -> visible(list, R.id.applyOfCar_xListView1));
		assertEquals(all, rows(list).size());
		assertEquals("", text(list, R.id.applyOfCar_departmentTextView));
	}

	@Test
	public void approvingAnApplicationNoLongerPendingIsRefused() {
		Activity list = approvalList();
		Data.Application a = app(rows(list).get(0).getVA_ID());
		// Both details are opened on the same row, so the second still shows the buttons after the
		// first approves.
		Activity first = openDetail(list, 0);
		Activity second = openDetail(list, 0);
		click(first, R.id.applyofcardetail_pass);
		waitFor("passed", () -> a.SCHEDULE == 2);

		click(second, R.id.applyofcardetail_pass);
		waitFor("refused", () -> "该申请当前为已审批，不能审批".equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal, the pass button must be usable again rather than stuck disabled.
		assertTrue("the button works again", second.findViewById(R.id.applyofcardetail_pass).isClickable());
		click(second, R.id.applyofcardetail_cancle);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		waitFor("refused", () -> "该申请当前为已审批，不能驳回".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, a.SCHEDULE);
		// Two records, creation plus the one approval, show that neither refused action wrote
		// anything.
		assertEquals(2, a.ops.size());
	}

	@Test
	public void anEmptyRefreshTellsTheListItsRowsAreGone() {
		Activity list = approvalList();
		chooseDepartment(list, "北京诺达运输有限公司", "车队");
		List<ApplyEntity> shown = rows(list);
		assertFalse(shown.isEmpty());
		// meanwhile another approver passes them
		for (ApplyEntity e : shown) {
			// State 2 is written straight into the data, so the list still shows rows that are no
			// longer pending.
			CarDataServer.data.addOp(app(e.getVA_ID()), 2, CarDataServer.data.userByLogin("admin"), "", CarDataServer.now());
		}
		ListView lv = list.findViewById(R.id.applyOfCar_xListView1);
		// The moves of 90, 100 and 1000 px grow the header by 50, 55 and 555 px, well past its
		// full height, so the release starts a refresh.
		pull(lv);
		waitFor("the refresh", () -> ShadowToast.showedToast("数据刷新失败，请重试！"));
		// rowsShown lays out the list and counts the children that carry a row layout; 0 proves
		// the old rows were dropped, not just that a toast appeared.
		assertEquals("rows shown", 0, rowsShown(lv, R.id.applyOfCar_listview_item_contentLayout));
	}

	@Test
	public void aDetailThatCannotBeReadShowsItsNoDataViewAndIsNotAskedForAgain() {
		Activity list = approvalList();
		Configs.cookie = null; // the session has ended: the stand-in answers 请先登录 to each call
		row(list, R.id.applyOfCar_xListView1, 0).findViewById(R.id.applyOfCar_listview_item_contentLayout).performClick();
		Activity detail = next(list);
		// quiet() is true only when no carDataThread is alive and the main looper is idle, so
		// passing also shows the detail made no further requests.
		waitFor("the no-data view, and no more requests", () -> quiet()
				&& visible(detail, R.id.applyofcardetail_noDataRelativeLayout) && !visible(detail, R.id.applyofcardetail_loadingRelativeLayout));
	}

	// ---- the way there ----

	/** Signs in as admin (车辆调度审批) and opens the approval list from the scheduling hub. */
	private static Activity approvalList() {
		// hub signs in with the shared password; menu2 opens the approval list.
		Activity list = open(hub("admin"), R.id.carschedu_menu2);
		waitFor("the approval list", () -> !visible(list, R.id.applyOfCar_loadingRelativeLayout));
		return list;
	}

	/** Filters the list by the department reached through the picker by these names, and searches. */
	private static void chooseDepartment(Activity list, String... path) {
		click(list, R.id.applyOfCar_btnselect);
		click(list, R.id.applyOfCar_departmentTextView);
		Intent sent = pending(list);
		Activity picker = next(list);
		waitFor("the picker", () -> visible(picker, R.id.departmentContentLayout));
		// Every name but the last is expanded and the last is picked: a three-name path drills
		// twice, and a single name drills none.
		for (int i = 0; i < path.length - 1; i++) {
			drill(picker, path[i]);
		}
		pickRow(picker, path[path.length - 1]);
		// The picker's code and intent go back to the list before the search, as the filter must
		// already hold the department.
		shadowOf(list).receiveResult(sent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		click(list, R.id.applyOfCar_btnSearch);
		waitFor("the filtered list", () -> !visible(list, R.id.applyOfCar_loadingRelativeLayout));
	}

	private static void drill(Activity picker, String name) {
		// Tapping the label expands the node; pickRow taps the row's xx view, which chooses it
		// instead.
		departmentRow(picker, name).findViewById(R.id.id_treenode_label).performClick();
		idle();
		waitFor("below " + name, () -> !visible(picker, R.id.departmentLoading));
	}

	private static void pickRow(Activity picker, String name) {
		departmentRow(picker, name).findViewById(R.id.xx).performClick();
		idle();
	}

	/** Opens row i of the list in the approver's detail and waits for the detail and its records. */
	private static Activity openDetail(Activity list, int i) {
		// The index counts application rows only, because row() uses the unwrapped adapter.
		row(list, R.id.applyOfCar_xListView1, i).findViewById(R.id.applyOfCar_listview_item_contentLayout).performClick();
		Activity detail = next(list);
		waitFor("the detail", () -> !visible(detail, R.id.applyofcardetail_loadingRelativeLayout)
				&& adapter(detail, R.id.applyofcardetail_listView1) != null);
		return detail;
	}

	/** The operation names the detail lists. */
	private static List<String> operations(Activity detail) {
		List<String> ops = new ArrayList<>();
		Adapter a = adapter(detail, R.id.applyofcardetail_listView1);
		for (int i = 0; a != null && i < a.getCount(); i++) {
			// Each record's view is built fresh from the adapter to read its operation text.
			ops.add(((TextView) row(detail, R.id.applyofcardetail_listView1, i)
					.findViewById(R.id.applyofcardetail_listview_item_operate)).getText().toString());
		}
		return ops;
	}

	// ---- reading lists ----

	/** The list's own adapter (inside the header and footer wrapper), or null. */
	private static Adapter adapter(Activity a, int id) {
		Adapter ad = ((ListView) a.findViewById(id)).getAdapter();
		// XListView's header and footer make ListView wrap the adapter. Unwrapping gives positions
		// over the data rows only, and null while no adapter is set.
		return ad instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) ad).getWrappedAdapter() : ad;
	}

	private static View row(Activity a, int id, int i) {
		return adapter(a, id).getView(i, null, (ListView) a.findViewById(id));
	}

	/** The rows the approval list shows. */
	private static List<ApplyEntity> rows(Activity list) {
		// A list hidden behind the no-data or loading view fails here instead of returning old
		// rows.
		assertTrue("the list is shown", visible(list, R.id.applyOfCar_xListView1));
		return items(list, R.id.applyOfCar_xListView1);
	}

	@SuppressWarnings("unchecked")
	private static <T> List<T> items(Activity a, int id) {
		Adapter ad = adapter(a, id);
		assertNotNull("rows shown", ad);
		List<T> l = new ArrayList<>();
		for (int i = 0; i < ad.getCount(); i++) l.add((T) ad.getItem(i));
		return l;
	}

	private static boolean visible(Activity a, int id) {
		// Only the view's own visibility is checked, not that of its parents.
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static Data.Application app(String id) {
		// Returns the live object from the server's data, so later changes to SCHEDULE and ops are
		// seen through it.
		return CarDataServer.data.application(id);
	}
}
