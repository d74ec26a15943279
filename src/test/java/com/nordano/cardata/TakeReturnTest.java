/*
 * Works the take-car and return queues and their detail screens, and compares the application ids
 * shown with those ids computes from CarDataServer.data, limited to admin's scope. The flow tests
 * act through the detail screens and their dialogs, then check the effect in the queue after a
 * reload, on the vehicle-state screen (vehicleState) and in the applicant's own list
 * (applicantSees). Other tests change the server's data directly with move, or clear
 * Configs.cookie, and check how the screens cope. Queues are read in full by calling loadMore
 * until it returns false.
 */
package com.nordano.cardata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nordano.bean.CarEntity;
import com.nordano.bean.MyApplyEntity;
import com.nordano.bean.SendCarEntity;
import com.nordano.common.Configs;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;

import stub.server.CarDataServer;
import stub.server.Data;

/** Taking and returning a car: the take-car and return queues, 领车, 取消领车 and 还车. */
public class TakeReturnTest extends AppRun {

	@Test
	public void takeCarQueueListsTheDispatchedPagedAndFiltered() {
		Activity queue = open(hub("admin"), R.id.carschedu_menu6);
		ListView list = queue.findViewById(R.id.takecar_xListView1);
		waitFor("the queue", () -> !rows(list, SendCarEntity.class).isEmpty());
		// The first page shows at most nine rows. For example, 14 dispatched applications show 9
		// at first, and loadMore brings the other 5.
		Set<String> dispatched = ids(a -> a.SCHEDULE == 3);
		assertEquals(Math.min(9, dispatched.size()), rows(list, SendCarEntity.class).size());
		while (loadMore(list)) { }
		assertEquals(dispatched, shownIds(list));

		// filter: the model of the first row, and the department picked in the picker
		SendCarEntity first = rows(list, SendCarEntity.class).stream().filter(e -> !e.getCD_ID().isEmpty()).findFirst().get();
		Data.Application a = CarDataServer.data.application(first.getVA_ID());
		click(queue, R.id.takecar_btnselect);
		pick(queue.findViewById(R.id.takecar_carModel), first.getV_MODEL());
		click(queue, R.id.takecar_departmentTextView);
		// The intent the queue started must target the department picker. The test hands a result
		// back to it directly instead of working that screen.
		Intent picker = pending(queue);
		assertEquals(DepartmentchoiceActivity.class.getName(), picker.getComponent().getClassName());
		// tag1 carries the company id (RC_ID), tag the department id (CD_ID), and name the text to
		// display.
		Intent picked = new Intent().putExtra("tag1", a.RC_ID).putExtra("tag", a.CD_ID).putExtra("name", first.getCD_ID());
		shadowOf(queue).receiveResult(picker, Activity.RESULT_OK, picked);
		assertEquals(first.getCD_ID(), text(queue, R.id.takecar_departmentTextView));
		click(queue, R.id.takecar_btnSearch);
		waitLoaded(queue, R.id.takecar_loadingRelativeLayout);
		Set<String> deptTree = CarDataServer.data.deptTree(a.CD_ID);
		// Expected applications are those in SCHEDULE 3 with the chosen model whose CD_ID is in
		// deptTree of the picked department.
		Set<String> expected = ids(x -> x.SCHEDULE == 3 && x.V_MODEL.equals(a.V_MODEL) && deptTree.contains(x.CD_ID));
		assertEquals(expected, shownIds(list));
	}

	@Test
	public void takeCarSearchListsOnlyDispatchedApplications() {
		Activity queue = open(hub("admin"), R.id.carschedu_menu6);
		ListView list = queue.findViewById(R.id.takecar_xListView1);
		waitFor("the queue", () -> !rows(list, SendCarEntity.class).isEmpty());
		click(queue, R.id.takecar_btnselect);
		// Picking the placeholder 选择状态 sets no status. The search must still list only SCHEDULE 3
		// applications, each labelled 已派车.
		pick(queue.findViewById(R.id.takecar_carStatue), "选择状态");
		click(queue, R.id.takecar_btnSearch);
		waitLoaded(queue, R.id.takecar_loadingRelativeLayout);
		while (loadMore(list)) { }
		assertEquals(ids(a -> a.SCHEDULE == 3), shownIds(list));
		for (SendCarEntity e : rows(list, SendCarEntity.class)) assertEquals("已派车", e.getSCHEDULE_NAME());
	}

	@Test
	public void returnQueueListsTheReceivedPagedAndFiltered() {
		Activity queue = open(hub("admin"), R.id.carschedu_menu4);
		ListView list = queue.findViewById(R.id.givebackcar_xListView1);
		waitFor("the queue", () -> !rows(list, SendCarEntity.class).isEmpty());
		Set<String> received = ids(a -> a.SCHEDULE == 4);
		assertEquals(Math.min(9, received.size()), rows(list, SendCarEntity.class).size());
		while (loadMore(list)) { }
		assertEquals(received, shownIds(list));
		for (SendCarEntity e : rows(list, SendCarEntity.class)) assertEquals("已领车", e.getSCHEDULE_NAME());

		// Filters by the reason text of the first row. The expected set turns each VA_REASON code
		// into text through the 用车事由 dictionary so that it can compare by text.
		String reason = rows(list, SendCarEntity.class).get(0).getVA_REASON();
		click(queue, R.id.givebackcar_btnselect);
		pick(queue.findViewById(R.id.givebackcar_reason), reason);
		click(queue, R.id.givebackcar_btnSearch);
		waitLoaded(queue, R.id.givebackcar_loadingRelativeLayout);
		while (loadMore(list)) { }
		assertEquals(ids(a -> a.SCHEDULE == 4 && CarDataServer.data.dictText("用车事由", a.VA_REASON).equals(reason)),
				shownIds(list));
	}

	@Test
	public void receiveThenReturnShowsInTheQueuesTheApplicantsListAndTheVehicle() {
		Activity hub = hub("admin");
		Activity take = open(hub, R.id.carschedu_menu6);
		ListView takeList = take.findViewById(R.id.takecar_xListView1);
		waitFor("the queue", () -> !rows(takeList, SendCarEntity.class).isEmpty());
		// applicantsRow picks a row whose applicant can open their own list, which applicantSees
		// needs at the end.
		SendCarEntity row = applicantsRow(takeList);
		String id = row.getVA_ID(), plate = row.getV_PLATES();

		Activity detail = openRow(take, takeList, id);
		waitFor("the detail", () -> detail.findViewById(R.id.takecardetail_takeCarButton).getVisibility() == View.VISIBLE);
		assertEquals(plate, header(detail, R.id.takecardetail_listView1, R.id.myapplyofcardetail_licenseplate));
		click(detail, R.id.takecardetail_takeCarButton);
		// The take-car dialog's positive button takes the car and its neutral button cancels the
		// take; these tests use both.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("车牌号：" + plate, ((TextView) dialog.findViewById(R.id.dialog_getcar_chepaihao)).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// All three must hold together: the toast, a last operation record by the operator dated
		// today, and the take button gone.
		waitFor("received", () -> "领车成功".equals(ShadowToast.getTextOfLatestToast())
				&& lastRecord(detail, R.id.takecardetail_listView1).startsWith("领车 王建国 " + today())
				&& detail.findViewById(R.id.takecardetail_takeCarButton).getVisibility() == View.GONE);
		back(take, detail, R.id.takecardetail_leftLayout);
		waitLoaded(take, R.id.takecar_loadingRelativeLayout);
		while (loadMore(takeList)) { }
		// After going back, the queue reloads. Once every page is loaded, the received application
		// must be gone from it.
		assertTrue(!shownIds(takeList).contains(id));
		assertEquals("已领车", vehicleState(hub, plate));

		Activity giveBack = open(hub, R.id.carschedu_menu4);
		ListView backList = giveBack.findViewById(R.id.givebackcar_xListView1);
		waitFor("the return queue", () -> !rows(backList, SendCarEntity.class).isEmpty());
		Activity returning = openRow(giveBack, backList, id);
		waitFor("the return detail", () -> returning.findViewById(R.id.givebackcardetail_giveback).getVisibility() == View.VISIBLE);
		click(returning, R.id.givebackcardetail_giveback);
		// The same three checks as for taking the car: the toast, today's 还车 record, and the
		// return button gone.
		waitFor("returned", () -> "还车成功".equals(ShadowToast.getTextOfLatestToast())
				&& lastRecord(returning, R.id.givebackcardetail_listView1).startsWith("还车 王建国 " + today())
				&& returning.findViewById(R.id.givebackcardetail_giveback).getVisibility() == View.GONE);
		back(giveBack, returning, R.id.givebackcardetail_leftLayout);
		waitLoaded(giveBack, R.id.givebackcar_loadingRelativeLayout);
		while (loadMore(backList)) { }
		assertTrue(!shownIds(backList).contains(id));
		assertEquals("空闲", vehicleState(hub, plate));
		// After the return, the applicant's own list shows 已还车.
		assertEquals("已还车", applicantSees(id));
	}

	@Test
	public void cancelEndsTheApplicationAndFreesTheCar() {
		Activity hub = hub("admin");
		Activity take = open(hub, R.id.carschedu_menu6);
		ListView list = take.findViewById(R.id.takecar_xListView1);
		waitFor("the queue", () -> !rows(list, SendCarEntity.class).isEmpty());
		SendCarEntity row = applicantsRow(list);
		Activity detail = openRow(take, list, row.getVA_ID());
		waitFor("the detail", () -> detail.findViewById(R.id.takecardetail_takeCarButton).getVisibility() == View.VISIBLE);
		click(detail, R.id.takecardetail_takeCarButton);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		waitFor("cancelled", () -> "已取消领车".equals(ShadowToast.getTextOfLatestToast())
				&& lastRecord(detail, R.id.takecardetail_listView1).startsWith("取消领车 王建国 " + today())
				&& detail.findViewById(R.id.takecardetail_takeCarButton).getVisibility() == View.GONE);
		assertEquals("空闲", vehicleState(hub, row.getV_PLATES()));
		assertEquals("结束", applicantSees(row.getVA_ID()));
	}

	@Test
	public void receivingOrReturningFromTheWrongStateIsRefused() {
		Activity hub = hub("admin");
		Activity take = open(hub, R.id.carschedu_menu6);
		ListView takeList = take.findViewById(R.id.takecar_xListView1);
		waitFor("the queue", () -> !rows(takeList, SendCarEntity.class).isEmpty());
		String taken = rows(takeList, SendCarEntity.class).get(0).getVA_ID();
		// Two detail screens are opened for one application. After the first takes the car, the
		// second still shows its take button, and the server must refuse both its take and its
		// cancel because of the application's current state.
		Activity first = openRow(take, takeList, taken), stale = openRow(take, takeList, taken);
		waitFor("both details", () -> first.findViewById(R.id.takecardetail_takeCarButton).getVisibility() == View.VISIBLE
				&& stale.findViewById(R.id.takecardetail_takeCarButton).getVisibility() == View.VISIBLE);
		click(first, R.id.takecardetail_takeCarButton);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("received", () -> "领车成功".equals(ShadowToast.getTextOfLatestToast()));
		click(stale, R.id.takecardetail_takeCarButton);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("refused", () -> "该申请当前为已领车，不能领车".equals(ShadowToast.getTextOfLatestToast()));
		click(stale, R.id.takecardetail_takeCarButton);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		waitFor("refused", () -> "该申请当前为已领车，不能取消领车".equals(ShadowToast.getTextOfLatestToast()));
		// The refused calls leave the application in state 4, the state set by the first take.
		assertEquals(4, CarDataServer.data.application(taken).SCHEDULE);

		Activity giveBack = open(hub, R.id.carschedu_menu4);
		ListView backList = giveBack.findViewById(R.id.givebackcar_xListView1);
		waitFor("the return queue", () -> !rows(backList, SendCarEntity.class).isEmpty());
		// The same check for returning: the second return is refused, and the state stays at 5.
		Activity one = openRow(giveBack, backList, taken), other = openRow(giveBack, backList, taken);
		waitFor("both details", () -> one.findViewById(R.id.givebackcardetail_giveback).getVisibility() == View.VISIBLE
				&& other.findViewById(R.id.givebackcardetail_giveback).getVisibility() == View.VISIBLE);
		click(one, R.id.givebackcardetail_giveback);
		waitFor("returned", () -> "还车成功".equals(ShadowToast.getTextOfLatestToast()));
		click(other, R.id.givebackcardetail_giveback);
		waitFor("refused", () -> "该申请当前为已还车，不能还车".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(5, CarDataServer.data.application(taken).SCHEDULE);
	}

	@Test
	public void emptyRefreshesTellTheQueuesTheirRowsAreGone() {
		Activity hub = hub("admin");
		// 车队's dispatched applications, which meanwhile are received
		Activity take = open(hub, R.id.carschedu_menu6);
		ListView takeList = take.findViewById(R.id.takecar_xListView1);
		// Narrows the queue to department 106, so that move, which touches only 106's
		// applications, empties exactly what is shown.
		inFleet(take, R.id.takecar_btnselect, R.id.takecar_departmentTextView, R.id.takecar_btnSearch, R.id.takecar_loadingRelativeLayout);
		Set<String> dispatched = ids(a -> a.SCHEDULE == 3 && a.CD_ID.equals("106"));
		assertFalse(dispatched.isEmpty());
		assertEquals(dispatched, shownIds(takeList));
		// Moves the shown applications on to state 4 on the server. The pulled refresh then finds
		// none, reports it with the 数据刷新失败 toast, and must clear the rows.
		move(3, 4);
		pull(takeList);
		waitFor("the refresh", () -> ShadowToast.showedToast("数据刷新失败，请重试！"));
		assertEquals("rows shown", 0, rowsShown(takeList, R.id.applyOfCar_listview_item_contentLayout));

		// then returned
		Activity giveBack = open(hub, R.id.carschedu_menu4);
		ListView backList = giveBack.findViewById(R.id.givebackcar_xListView1);
		inFleet(giveBack, R.id.givebackcar_btnselect, R.id.givebackcar_departmentTextView, R.id.givebackcar_btnSearch, R.id.givebackcar_loadingRelativeLayout);
		assertEquals(ids(a -> a.SCHEDULE == 4 && a.CD_ID.equals("106")), shownIds(backList));
		move(4, 5);
		// The toast count is taken first because the same text may already be the latest toast
		// from the first half. Waiting for a new toast avoids passing on the old one.
		int toasts = ShadowToast.shownToastCount();
		pull(backList);
		waitFor("the refresh", () -> ShadowToast.shownToastCount() > toasts);
		assertEquals("数据刷新失败，请重试！", ShadowToast.getTextOfLatestToast());
		assertEquals("rows shown", 0, rowsShown(backList, R.id.applyOfCar_listview_item_contentLayout));
	}

	@Test
	public void detailsThatCannotBeReadShowTheirNoDataViewsAndAreNotAskedForAgain() {
		Activity hub = hub("admin");
		Activity take = open(hub, R.id.carschedu_menu6), giveBack = open(hub, R.id.carschedu_menu4);
		ListView takeList = take.findViewById(R.id.takecar_xListView1), backList = giveBack.findViewById(R.id.givebackcar_xListView1);
		waitFor("the queues", () -> !rows(takeList, SendCarEntity.class).isEmpty() && !rows(backList, SendCarEntity.class).isEmpty());
		Configs.cookie = null; // the session has ended: the stand-in answers 请先登录 to each call
		Activity taking = openRow(take, takeList, rows(takeList, SendCarEntity.class).get(0).getVA_ID());
		Activity returning = openRow(giveBack, backList, rows(backList, SendCarEntity.class).get(0).getVA_ID());
		waitFor("the no-data views, and no more requests", () -> quiet()
				&& taking.findViewById(R.id.takecardetail_noDataRelativeLayout).getVisibility() == View.VISIBLE
				&& taking.findViewById(R.id.takecardetail_loadingRelativeLayout).getVisibility() == View.GONE
				&& returning.findViewById(R.id.givebackcardetail_noDataRelativeLayout).getVisibility() == View.VISIBLE
				&& returning.findViewById(R.id.givebackcardetail_loadingRelativeLayout).getVisibility() == View.GONE);
	}

	// ---- the user's steps ----

	private static void waitLoaded(Activity a, int loading) {
		// The loading view becoming GONE is the sign that the list request has finished.
		waitFor("the list", () -> a.findViewById(loading).getVisibility() == View.GONE);
	}

	/** The V_STATUS the vehicle-state screen shows for the plate, searched by a part of it. */
	private static String vehicleState(Activity hub, String plate) {
		// A new vehicle-state screen is opened from the hub on each call, so it reads the server's
		// current state.
		Activity states = open(hub, R.id.carschedu_menu1);
		ListView list = states.findViewById(R.id.statueofcar_xListView1);
		waitFor("the vehicles", () -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		// Types the plate without its first character.
		type(states, R.id.statueofcar_search, plate.substring(1));
		Predicate<Object> car = o -> o instanceof CarEntity && ((CarEntity) o).getV_PLATES().equals(plate);
		// A count of 3 with the car at position 1 means a single vehicle row with one other entry
		// on each side of it. getView renders that row so its state column can be read.
		waitFor("the vehicle " + plate, () -> list.getAdapter().getCount() == 3 && car.test(list.getAdapter().getItem(1)));
		return ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.statueofcar_listview_item_textView4))
				.getText().toString();
	}

	/** The state the applicant's own list (我的用车申请) shows for the application. */
	private static String applicantSees(String id) {
		// The applicant is the application's VA_CREATER, and that user's own hub is opened by
		// their login name.
		Data.User u = CarDataServer.data.user(CarDataServer.data.application(id).VA_CREATER);
		Activity mine = open(hub(u.loginName), R.id.carschedu_menu5);
		ListView list = mine.findViewById(R.id.myapplyOfCar_xListView1);
		waitFor("my applications", () -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		int at = position(list, o -> o instanceof MyApplyEntity && ((MyApplyEntity) o).getVA_ID().equals(id));
		return ((TextView) list.getAdapter().getView(at, null, list).findViewById(R.id.myapplyOfCar_listview_item_statue))
				.getText().toString();
	}

	/** Searches the queue for the department 车队 (106), chosen in the picker. */
	private static void inFleet(Activity queue, int select, int field, int search, int loading) {
		waitLoaded(queue, loading);
		click(queue, select);
		click(queue, field);
		// Answers the department picker directly, with company 1 and department 106.
		shadowOf(queue).receiveResult(pending(queue), Activity.RESULT_OK,
				new Intent().putExtra("tag1", "1").putExtra("tag", "106").putExtra("name", "车队"));
		click(queue, search);
		waitLoaded(queue, loading);
	}

	/** Meanwhile 车队's applications in one state move on to the next (stand-in side). */
	private static void move(int from, int to) {
		for (Data.Application a : CarDataServer.data.applications) {
			if (a.SCHEDULE == from && a.CD_ID.equals("106")) {
				// Each matching application gets an operation to state to, done by admin at the
				// server's current time.
				CarDataServer.data.addOp(a, to, CarDataServer.data.userByLogin("admin"), "", CarDataServer.now());
			}
		}
	}

	// ---- reading the screens ----

	/** A row whose applicant has 我的用车申请, so that the applicant's list can be read. */
	private static SendCarEntity applicantsRow(ListView list) {
		for (SendCarEntity e : rows(list, SendCarEntity.class)) {
			Data.User u = CarDataServer.data.user(CarDataServer.data.application(e.getVA_ID()).VA_CREATER);
			// funList holds the functions the user may open. An applicant without 我的用车申请 could not
			// open the list that applicantSees reads.
			if (u.funList.contains("我的用车申请")) return e;
		}
		throw new AssertionError("no row of an applicant with 我的用车申请");
	}

	/** The detail's last operation record: "operation operator time" ("" before the records come). */
	private static String lastRecord(Activity detail, int listId) {
		ListView list = detail.findViewById(listId);
		// With fewer than two entries the result is empty, which keeps the startsWith checks in
		// the waits false until the records arrive.
		if (list.getAdapter() == null || list.getAdapter().getCount() < 2) return "";
		View row = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		return ((TextView) row.findViewById(R.id.applyofcardetail_listview_item_operate)).getText() + " "
				+ ((TextView) row.findViewById(R.id.applyofcardetail_listview_item_who)).getText() + " "
				+ ((TextView) row.findViewById(R.id.applyofcardetail_listview_item_time)).getText();
	}

	private static String today() {
		// The first ten characters of CarDataServer.fmt(now); the record time is compared by its
		// start, so the time of day is ignored.
		return CarDataServer.fmt(CarDataServer.now()).substring(0, 10);
	}

	/** The ids of the applications in admin's scope that match. */
	private static Set<String> ids(Predicate<Data.Application> p) {
		Data d = CarDataServer.data;
		// A sorted set gives a stable order in failure messages, while equality with shownIds does
		// not depend on order.
		Set<String> s = new TreeSet<>();
		for (Data.Application a : d.applications) {
			// sees decides whether admin's scope covers the application's RC_ID and CD_ID, and
			// only then is the predicate tested.
			if (d.sees(d.userByLogin("admin"), a.RC_ID, a.CD_ID) && p.test(a)) s.add(a.VA_ID);
		}
		return s;
	}
}
