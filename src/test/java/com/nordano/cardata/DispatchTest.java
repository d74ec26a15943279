/*
 * Drives the app's car-dispatch screens through Robolectric against the in-process CarDataServer
 * and checks the screens against that server's data. Each test signs in through `hub`, opens the
 * dispatch queue from menu item `carschedu_menu3` and goes on to a row's detail, the car choice or
 * the department picker. Several tests also change `CarDataServer.data` directly, so that two
 * screens or two dispatchers race for the same application or car. The "user's steps" helpers tap
 * the screens, the "reading" helpers turn list rows into plain values, and the last group works
 * out the expected answers from the server's state.
 */
package com.nordano.cardata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.nordano.bean.CarEntity;
import com.nordano.bean.DepartmentChoiceResult;
import com.nordano.bean.MyApplyEntity;
import com.nordano.bean.SendCarEntity;
import com.nordano.common.Configs;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;

import stub.server.CarDataServer;
import stub.server.Data;

/** Dispatching cars: the dispatch queue, 退单, choosing an idle car and 派车. */
public class DispatchTest extends AppRun {

	/**
	 * The first page is capped at nine rows, so with 14 approved applications it shows 9 and
	 * `loadMore` must bring the other 5 before the sets can be equal.
	 */
	@Test
	public void queueHoldsTheCompanysApprovedApplicationsPagedAndFiltered() {
		// liuqiang dispatches from 车队 for every department of his company
		Activity queue = open(hub("liuqiang"), R.id.carschedu_menu3);
		ListView list = queue.findViewById(R.id.sendcarmanage_xListView1);
		waitFor("the queue", () -> !rows(list, SendCarEntity.class).isEmpty());
		// `ids` keeps only company "1", so this is the whole set the queue should end up holding.
		Set<String> approved = ids(a -> a.SCHEDULE == 2);
		assertEquals(Math.min(9, approved.size()), rows(list, SendCarEntity.class).size());
		// Pages are loaded until `loadMore` returns false, so the comparison below covers the
		// whole queue and not only its first page.
		while (loadMore(list)) { }
		assertEquals(approved, shownIds(list));

		// the model and reason of a row, with the status left at its default 已审批
		SendCarEntity first = rows(list, SendCarEntity.class).get(0);
		// The status is read before anything is picked, so the assertion checks the screen's
		// default and not a choice made by the test.
		click(queue, R.id.sendcarmanage_btnselect);
		assertEquals("已审批", selected(queue.findViewById(R.id.sendcarmanage_carStatue)));
		// The filters use the first row's own model and reason, so at least that row has to match
		// and the result cannot be empty.
		pick(queue.findViewById(R.id.sendcarmanage_carModel), first.getV_MODEL());
		pick(queue.findViewById(R.id.sendcarmanage_reason), first.getVA_REASON());
		search(queue);
		// The expected set is built from the server record's `V_MODEL` and `VA_REASON` fields, not
		// from the text the row shows.
		Data.Application a = CarDataServer.data.application(first.getVA_ID());
		assertEquals(ids(x -> x.SCHEDULE == 2 && x.V_MODEL.equals(a.V_MODEL) && x.VA_REASON.equals(a.VA_REASON)), shownIds(list));

		// the department from the picker, in every status
		click(queue, R.id.sendcarmanage_btnselect);
		// Choosing each spinner's first entry clears that filter; with the status cleared too, the
		// expected set below has no `SCHEDULE` condition.
		pick(queue.findViewById(R.id.sendcarmanage_carModel), "选择车型");
		pick(queue.findViewById(R.id.sendcarmanage_reason), "选择用车事由");
		pick(queue.findViewById(R.id.sendcarmanage_carStatue), "选择状态");
		// Department "106" is expected to show as 车队 in the text field once the picker returns.
		pickDepartment(queue, R.id.sendcarmanage_departmentTextView, "106");
		assertEquals("车队", text(queue, R.id.sendcarmanage_departmentTextView));
		search(queue);
		// Only applications whose `CD_ID` is exactly "106" are expected; sub-departments are not
		// added here, unlike the car search.
		assertEquals(ids(x -> x.CD_ID.equals("106")), shownIds(list));
	}

	/**
	 * A send-back with a typed reason must reach the server record and the detail's history, hide
	 * the detail's buttons and take the row out of the queue.
	 */
	@Test
	public void sendingBackRecordsTheReasonAndLeavesTheQueue() {
		Activity queue = open(hub("admin"), R.id.carschedu_menu3);
		ListView list = queue.findViewById(R.id.sendcarmanage_xListView1);
		waitFor("the queue", () -> !rows(list, SendCarEntity.class).isEmpty());
		SendCarEntity row = rows(list, SendCarEntity.class).get(0);
		Data.Application a = CarDataServer.data.application(row.getVA_ID());
		// Row 0 is opened, and its server record `a` is kept so later assertions see the changes
		// the app makes to it.
		Activity detail = openRow(queue, list, row.getVA_ID());
		// The action bar is only waited for as visible here; after a send-back it is expected to
		// be GONE, which is how the later wait tells the two states apart.
		waitFor("the detail", () -> detail.findViewById(R.id.sendcarmanagedetail_buttonLayout).getVisibility() == View.VISIBLE);
		assertEquals(row.getVA_CREATER(), header(detail, R.id.sendcarmanagedetail_listView1, R.id.myapplyofcardetail_who));
		assertEquals(a.VA_USECAPTION, header(detail, R.id.sendcarmanagedetail_listView1, R.id.myapplyofcardetail_useVehcDesc));
		// `records` skips the list's first item, so its size matches `a.ops` one for one, and the
		// newest operation comes last.
		waitFor("the records", () -> records(detail).size() == a.ops.size());
		assertEquals("审批通过", records(detail).get(a.ops.size() - 1));

		// The cancel button opens a dialog whose text field holds the send-back reason.
		click(detail, R.id.sendcarmanagedetail_cancle);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.dialog_view_editText1)).setText("车辆已全部派出");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The lambda reads `a.ops.size()` again on each poll, so it compares against the list
		// after the send-back has added its operation.
		waitFor("sent back", () -> "退单成功".equals(ShadowToast.getTextOfLatestToast())
				&& records(detail).size() == a.ops.size() && records(detail).get(a.ops.size() - 1).equals("退单")
				&& detail.findViewById(R.id.sendcarmanagedetail_buttonLayout).getVisibility() == View.GONE);
		// The send-back leaves `SCHEDULE` at 8 on the server, with the typed text as the caption
		// and the admin user's name as the operator.
		assertEquals(8, a.SCHEDULE);
		assertEquals("车辆已全部派出", a.ops.get(a.ops.size() - 1).VAS_OPERATCAPTION);
		assertEquals("王建国", a.ops.get(a.ops.size() - 1).VAS_OPERATOR);

		// Going back makes the queue reload, and pages are loaded only after its loading view is
		// GONE.
		back(queue, detail, R.id.sendcarmanagedetail_leftLayout);
		waitFor("the queue again", () -> queue.findViewById(R.id.sendcarmanage_loadingRelativeLayout).getVisibility() == View.GONE);
		while (loadMore(list)) { }
		assertFalse(shownIds(list).contains(a.VA_ID));
	}

	/**
	 * With no filter the car list is every idle company-1 car; after a model and department search
	 * it narrows to that model within the department's subtree.
	 */
	@Test
	public void idleCarsAreTheUnheldVehiclesFilteredByModelAndDepartment() {
		Activity cars = carsFor(open(hub("admin"), R.id.carschedu_menu3), 0);
		ListView list = cars.findViewById(R.id.sendcar_xListView1);
		assertEquals(idle(v -> true), plates(list));
		// Each spinner lists the screen's placeholder first and then the dictionary texts, in the
		// dictionary's order.
		assertEquals(dict("登记车型", "选择车型"), keys(cars.findViewById(R.id.sendcar_carModel)));
		assertEquals(dict("用车事由", "选择用车事由"), keys(cars.findViewById(R.id.sendcar_reason)));

		// the model and the department of the first car
		Data.Vehicle v = vehicle(rows(list, CarEntity.class).get(0));
		click(cars, R.id.sendcar_btnselect);
		// The row's `VM_ID` is used as the model spinner's key, the same text the dictionary gives
		// for the model.
		pick(cars.findViewById(R.id.sendcar_carModel), rows(list, CarEntity.class).get(0).getVM_ID());
		pickDepartment(cars, R.id.sendcar_departmentTextView, v.CD_ID);
		click(cars, R.id.sendcar_btnSearch);
		waitFor("the cars", () -> cars.findViewById(R.id.sendcar_loadingRelativeLayout).getVisibility() == View.GONE);
		// `deptTree` gives the department together with the departments below it, so cars from
		// sub-departments are expected too.
		Set<String> tree = CarDataServer.data.deptTree(v.CD_ID);
		assertEquals(idle(x -> x.V_MODEL.equals(v.V_MODEL) && tree.contains(x.CD_ID)), plates(list));
		// Without this check, two empty sets would also count as equal.
		assertTrue(plates(list).contains(v.V_PLATES));
	}

	/**
	 * Dispatching a car must move the application to `SCHEDULE` 3 with that car's id, and the
	 * applicant's own list and detail must then show it.
	 */
	@Test
	public void distributingGivesTheCarAndTheApplicantSeesIt() {
		Activity queue = open(hub("admin"), R.id.carschedu_menu3);
		ListView list = queue.findViewById(R.id.sendcarmanage_xListView1);
		waitFor("the queue", () -> !rows(list, SendCarEntity.class).isEmpty());
		// The loop keeps the last row whose creator has the 我的用车申请 function, so the applicant can
		// open that screen later; if no row qualifies, `row` stays null and the test fails.
		SendCarEntity row = null;
		for (SendCarEntity e : rows(list, SendCarEntity.class)) {
			if (CarDataServer.data.user(CarDataServer.data.application(e.getVA_ID()).VA_CREATER).funList.contains("我的用车申请")) row = e;
		}
		Activity detail = openRow(queue, list, row.getVA_ID());
		waitFor("the detail", () -> detail.findViewById(R.id.sendcarmanagedetail_buttonLayout).getVisibility() == View.VISIBLE);
		click(detail, R.id.sendcarmanagedetail_sendcar);
		Activity cars = next(detail);
		ListView carList = cars.findViewById(R.id.sendcar_xListView1);
		waitFor("the cars", () -> !rows(carList, CarEntity.class).isEmpty());
		CarEntity car = rows(carList, CarEntity.class).get(0);

		// `send` returns the confirmation dialog, which must show the chosen plate and the
		// applicant before it is accepted.
		AlertDialog dialog = send(cars, carList, car);
		assertEquals(car.getV_PLATES(), ((TextView) dialog.findViewById(R.id.dialog_sendcarview_chepai)).getText().toString());
		assertEquals(row.getVA_CREATER(), ((TextView) dialog.findViewById(R.id.dialog_sendcarview_who)).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Success shows 派车成功 and finishes the car screen, which then starts `CarScheduActivity`.
		waitFor("sent", () -> "派车成功".equals(ShadowToast.getTextOfLatestToast()) && cars.isFinishing());
		assertEquals(CarScheduActivity.class.getName(), pending(cars).getComponent().getClassName());
		shadowOf(cars).getNextStartedActivity(); // taken, or the sign-in below could take it for its home screen
		Data.Application a = CarDataServer.data.application(row.getVA_ID());
		// The server record now holds the car's `V_ID` and has moved from 2 to 3.
		assertEquals(3, a.SCHEDULE);
		assertEquals(car.getV_ID(), a.V_ID);

		back(queue, detail, R.id.sendcarmanagedetail_leftLayout);
		waitFor("the queue again", () -> queue.findViewById(R.id.sendcarmanage_loadingRelativeLayout).getVisibility() == View.GONE);
		while (loadMore(list)) { }
		assertFalse(shownIds(list).contains(a.VA_ID));

		// the applicant's own list and detail
		Activity mine = open(hub(CarDataServer.data.user(a.VA_CREATER).loginName), R.id.carschedu_menu5);
		ListView myList = mine.findViewById(R.id.myapplyOfCar_xListView1);
		waitFor("my applications", () -> myList.getAdapter() != null && myList.getAdapter().getCount() > 2);
		// The row is found by `VA_ID`, not by its position, because the applicant may have other
		// applications.
		int at = position(myList, o -> o instanceof MyApplyEntity && ((MyApplyEntity) o).getVA_ID().equals(a.VA_ID));
		View myRow = myList.getAdapter().getView(at, null, myList);
		assertEquals("已派车", ((TextView) myRow.findViewById(R.id.myapplyOfCar_listview_item_statue)).getText().toString());
		myRow.findViewById(R.id.myapplyOfCar_listview_item_contentLayout).performClick();
		Activity myDetail = next(mine);
		ListView header = myDetail.findViewById(R.id.myapplyofcardetail_listView1);
		// The header loads on its own, so the plate is polled for; the model field shows the car's
		// `VM_ID`.
		waitFor("the plate", () -> car.getV_PLATES().equals(headerText(header, R.id.myapplyofcardetail_licenseplate)));
		assertEquals(car.getVM_ID(), headerText(header, R.id.myapplyofcardetail_car));
	}

	/**
	 * Two car screens open on the same idle list; after one dispatches a car, the other's stale
	 * offer of that car must be refused.
	 */
	@Test
	public void aCarAlreadyGivenIsNotOfferedAndAStaleOfferIsRefused() {
		Activity queue = open(hub("admin"), R.id.carschedu_menu3);
		// Both screens are opened before any dispatch, so the second one's list still contains the
		// car that the first will send.
		Activity first = carsFor(queue, 0);
		Activity second = carsFor(queue, 1);
		ListView firstList = first.findViewById(R.id.sendcar_xListView1);
		ListView secondList = second.findViewById(R.id.sendcar_xListView1);
		CarEntity car = rows(firstList, CarEntity.class).get(0);
		send(first, firstList, car).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("sent", () -> "派车成功".equals(ShadowToast.getTextOfLatestToast()));

		// the second screen still offers it: the stand-in refuses
		send(second, secondList, car).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The refusal toast is the plate followed by 已派出，请选择空闲车辆.
		waitFor("refused", () -> (car.getV_PLATES() + "已派出，请选择空闲车辆").equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal the second screen stays open and its application stays at `SCHEDULE`
		// 2; the application id comes from the screen's "entity" extra.
		assertFalse(second.isFinishing());
		String other = ((SendCarEntity) second.getIntent().getSerializableExtra("entity")).getVA_ID();
		assertEquals(2, CarDataServer.data.application(other).SCHEDULE);

		// a new choice does not offer it
		Activity again = carsFor(queue, 1);
		assertFalse(plates(again.findViewById(R.id.sendcar_xListView1)).contains(car.getV_PLATES()));
	}

	/**
	 * An application sent back while its car choice is open must not receive a car.
	 */
	@Test
	public void distributingAnApplicationSentBackIsRefused() {
		Activity queue = open(hub("admin"), R.id.carschedu_menu3);
		ListView list = queue.findViewById(R.id.sendcarmanage_xListView1);
		waitFor("the queue", () -> !rows(list, SendCarEntity.class).isEmpty());
		String id = rows(list, SendCarEntity.class).get(0).getVA_ID();
		Activity detail = openRow(queue, list, id);
		waitFor("the detail", () -> detail.findViewById(R.id.sendcarmanagedetail_buttonLayout).getVisibility() == View.VISIBLE);
		// The car choice is opened on top of the detail, and the detail activity is still there to
		// send the application back.
		click(detail, R.id.sendcarmanagedetail_sendcar);
		Activity cars = next(detail);
		ListView carList = cars.findViewById(R.id.sendcar_xListView1);
		waitFor("the cars", () -> !rows(carList, CarEntity.class).isEmpty());

		// meanwhile the detail under it sends the application back
		click(detail, R.id.sendcarmanagedetail_cancle);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("sent back", () -> "退单成功".equals(ShadowToast.getTextOfLatestToast()));

		CarEntity car = rows(carList, CarEntity.class).get(0);
		send(cars, carList, car).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The app shows the server's refusal and keeps the car screen open.
		waitFor("refused", () -> "该申请当前为已驳回，不能派车".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(cars.isFinishing());
		Data.Application a = CarDataServer.data.application(id);
		// The record keeps the send-back's 8, and the car it was offered stays in the idle set.
		assertEquals(8, a.SCHEDULE);
		assertEquals("", a.V_ID);
		assertTrue(idle(v -> true).contains(car.getV_PLATES()));
	}

	/**
	 * When a refresh returns no cars, the list must drop its old rows instead of still showing
	 * cars that have been taken.
	 */
	@Test
	public void anEmptyRefreshOfTheCarsTellsTheListItsRowsAreGone() {
		Activity cars = carsFor(open(hub("admin"), R.id.carschedu_menu3), 0);
		// The application being dispatched is excluded below, so that the screen's own application
		// is not changed.
		String sending = ((SendCarEntity) cars.getIntent().getSerializableExtra("entity")).getVA_ID();
		ListView list = cars.findViewById(R.id.sendcar_xListView1);
		// the model and department of the car that leave the fewest idle cars
		Data.Vehicle v = null;
		// The loop picks the car whose model and department leave the fewest idle cars: with
		// groups of 5 and 2 it takes the 2, so there are few enough cars for other approved
		// applications to take them all.
		for (CarEntity c : rows(list, CarEntity.class)) {
			if (v == null || alike(vehicle(c)).size() < alike(v).size()) v = vehicle(c);
		}
		Data.Vehicle car = v;
		click(cars, R.id.sendcar_btnselect);
		// The model spinner is picked by the dictionary text for the vehicle's `V_MODEL`.
		pick(cars.findViewById(R.id.sendcar_carModel), CarDataServer.data.dictText("登记车型", car.V_MODEL));
		pickDepartment(cars, R.id.sendcar_departmentTextView, car.CD_ID);
		click(cars, R.id.sendcar_btnSearch);
		waitFor("the cars", () -> cars.findViewById(R.id.sendcar_loadingRelativeLayout).getVisibility() == View.GONE);
		assertEquals(alike(car), plates(list));

		// meanwhile another dispatcher sends them for other approved applications
		for (CarEntity c : rows(list, CarEntity.class)) {
			for (Data.Application a : CarDataServer.data.applications) {
				if (a.SCHEDULE == 2 && a.RC_ID.equals("1") && !a.VA_ID.equals(sending)) {
					a.V_ID = c.getV_ID();
					CarDataServer.data.addOp(a, 3, CarDataServer.data.userByLogin("admin"), "", CarDataServer.now());
					break;
				}
			}
		}
		// The pull refresh must report 数据刷新失败，请重试！ and show no rows with a plate.
		pull(list);
		waitFor("the refresh", () -> ShadowToast.showedToast("数据刷新失败，请重试！"));
		assertEquals("rows shown", 0, rowsShown(list, R.id.sendcar_listview_item_licenseplate));
	}

	/**
	 * After a search by status and a visit to a detail, a pull refresh of the queue is expected to
	 * show 已审批 rows again, not the 已派车 search.
	 */
	@Test
	public void aDetailLeftAfterASearchLeavesTheQueueUnfilteredForItsRefresh() {
		Activity queue = open(hub("admin"), R.id.carschedu_menu3);
		ListView list = queue.findViewById(R.id.sendcarmanage_xListView1);
		waitFor("the queue", () -> !rows(list, SendCarEntity.class).isEmpty());
		click(queue, R.id.sendcarmanage_btnselect);
		// The 已派车 search has to return at least one row, which row 0 and the assertion below
		// depend on.
		pick(queue.findViewById(R.id.sendcarmanage_carStatue), "已派车");
		search(queue);
		SendCarEntity sent = rows(list, SendCarEntity.class).get(0);
		assertEquals("已派车", sent.getSCHEDULE_NAME());

		back(queue, openRow(queue, list, sent.getVA_ID()), R.id.sendcarmanagedetail_leftLayout);
		waitFor("the queue again", () -> queue.findViewById(R.id.sendcarmanage_loadingRelativeLayout).getVisibility() == View.GONE);
		// The adapter is kept so the wait can see the refresh: it finishes when the list has a
		// different adapter.
		Object before = list.getAdapter();
		pull(list);
		waitFor("the refreshed queue", () -> list.getAdapter() != before);
		// Every row after the refresh is 已审批, so the 已派车 filter was not applied to the refresh.
		for (SendCarEntity e : rows(list, SendCarEntity.class)) assertEquals("已审批", e.getSCHEDULE_NAME());
	}

	/**
	 * With the session gone, the detail must show its no-data view and stop loading, and `quiet()`
	 * must hold, which the test name calls no more requests.
	 */
	@Test
	public void aDetailThatCannotBeReadShowsItsNoDataViewAndIsNotAskedForAgain() {
		Activity queue = open(hub("admin"), R.id.carschedu_menu3);
		ListView list = queue.findViewById(R.id.sendcarmanage_xListView1);
		waitFor("the queue", () -> !rows(list, SendCarEntity.class).isEmpty());
		Configs.cookie = null; // the session has ended: the stand-in answers 请先登录 to each call
		Activity detail = openRow(queue, list, rows(list, SendCarEntity.class).get(0).getVA_ID());
		waitFor("the no-data view, and no more requests", () -> quiet()
				&& detail.findViewById(R.id.sendcarmanagedetail_noDataRelativeLayout).getVisibility() == View.VISIBLE
				&& detail.findViewById(R.id.sendcarmanagedetail_loadingRelativeLayout).getVisibility() == View.GONE);
	}

	// ---- the user's steps ----

	/** Opens the queue's n-th row, taps 调度 and returns the car choice once its cars show. */
	private static Activity carsFor(Activity queue, int n) {
		// The wait asks for more than `n` rows, so `get(n)` below exists.
		ListView list = queue.findViewById(R.id.sendcarmanage_xListView1);
		waitFor("the queue", () -> rows(list, SendCarEntity.class).size() > n);
		Activity detail = openRow(queue, list, rows(list, SendCarEntity.class).get(n).getVA_ID());
		waitFor("the detail", () -> detail.findViewById(R.id.sendcarmanagedetail_buttonLayout).getVisibility() == View.VISIBLE);
		click(detail, R.id.sendcarmanagedetail_sendcar);
		Activity cars = next(detail);
		waitFor("the cars", () -> !rows(cars.findViewById(R.id.sendcar_xListView1), CarEntity.class).isEmpty());
		return cars;
	}

	/** Taps 派车 on the car's row and returns the confirmation. */
	private static AlertDialog send(Activity cars, ListView list, CarEntity car) {
		// The row view is built from the adapter and its send button is clicked directly, so the
		// row does not have to be on screen.
		int at = position(list, o -> o instanceof CarEntity && ((CarEntity) o).getV_ID().equals(car.getV_ID()));
		list.getAdapter().getView(at, null, list).findViewById(R.id.sendcar_listview_item_buttonsend).performClick();
		idle();
		// `getLatestDialog` returns the dialog shown most recently, so it is read after `idle()`.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void search(Activity queue) {
		// The search waits for the loading view to hide and then loads every page, so callers see
		// the whole result.
		click(queue, R.id.sendcarmanage_btnSearch);
		waitFor("the result", () -> queue.findViewById(R.id.sendcarmanage_loadingRelativeLayout).getVisibility() == View.GONE);
		while (loadMore(queue.findViewById(R.id.sendcarmanage_xListView1))) { }
	}

	private static String selected(Spinner spinner) {
		// Spinner items are maps, and the text shown is under "key"; more than one item means the
		// entries have arrived behind the placeholder.
		waitFor("the choices", () -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > 1);
		return (String) ((Map<?, ?>) spinner.getSelectedItem()).get("key");
	}

	/** Opens the department picker from the caller, taps the names down the tree to the department
	 *  and 选择 on it, and hands the picker's result back to the caller. */
	private static void pickDepartment(Activity caller, int field, String cdId) {
		// `path` starts with the company name and then has the departments from the root down to
		// the target, since each parent is inserted at index 1: for 车队 under department X it is
		// company, X, 车队.
		Data d = CarDataServer.data;
		List<String> path = new ArrayList<>();
		path.add(d.companyName(d.dept(cdId).RC_ID));
		for (Data.Dept x = d.dept(cdId); x != null; x = d.dept(x.PARENT_ID)) path.add(1, x.CD_NAME);
		click(caller, field);
		Activity picker = next(caller);
		ListView tree = picker.findViewById(R.id.id_tree);
		String target = d.deptName(cdId);
		// On each pass the visible row deepest in `path` is tapped: its label opens the next
		// level, and the target's `xx` view selects it; rows whose names are not in `path` give -1
		// and are never picked.
		while (true) {
			waitFor("the departments", () -> picker.findViewById(R.id.departmentContentLayout).getVisibility() == View.VISIBLE);
			int at = -1, deepest = -1;
			for (int i = 0; i < tree.getAdapter().getCount(); i++) {
				int depth = path.indexOf(((DepartmentChoiceResult.AaDataBean) tree.getAdapter().getItem(i)).getName());
				if (depth > deepest) { deepest = depth; at = i; }
			}
			// If no row's name is in `path`, `at` stays -1 and building the row view fails; two
			// rows with the same name resolve to the first one in the list.
			View row = tree.getAdapter().getView(at, null, tree);
			if (path.get(deepest).equals(target)) {
				row.findViewById(R.id.xx).performClick();
				break;
			}
			row.findViewById(R.id.id_treenode_label).performClick();
		}
		assertTrue(picker.isFinishing());
		// Robolectric does not deliver the finished picker's result by itself, so it is handed to
		// the caller here.
		shadowOf(caller).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	// ---- reading the screens ----

	/** The plates the car rows show ("车牌：..."). */
	private static Set<String> plates(ListView list) {
		// A sorted set is used, so the list's order does not matter and repeated plates count
		// once.
		Set<String> s = new TreeSet<>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			// Only `CarEntity` items are read, so list items of other types are skipped.
			if (list.getAdapter().getItem(i) instanceof CarEntity) {
				View row = list.getAdapter().getView(i, null, list);
				// The row shows 车牌： before the plate, and it is removed so the values match
				// `V_PLATES`.
				s.add(((TextView) row.findViewById(R.id.sendcar_listview_item_licenseplate)).getText().toString().replace("车牌：", ""));
			}
		}
		return s;
	}

	private static List<String> keys(Spinner spinner) {
		waitFor("the choices", () -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > 1);
		List<String> l = new ArrayList<>();
		// Every entry is read, including the screen's placeholder at index 0, which `dict` expects
		// too.
		for (int i = 0; i < spinner.getAdapter().getCount(); i++) l.add((String) ((Map<?, ?>) spinner.getAdapter().getItem(i)).get("key"));
		return l;
	}

	/** The detail's operation records, oldest first. */
	private static List<String> records(Activity detail) {
		ListView list = detail.findViewById(R.id.sendcarmanagedetail_listView1);
		List<String> l = new ArrayList<>();
		// Index 0 is the header that `header` reads from this same list, so records start at 1.
		for (int i = 1; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			l.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.applyofcardetail_listview_item_operate)).getText().toString());
		}
		return l;
	}

	// ---- the stand-in's state ----

	/** The ids of company 1's applications that match. */
	private static Set<String> ids(Predicate<Data.Application> p) {
		Set<String> s = new TreeSet<>();
		for (Data.Application a : CarDataServer.data.applications) {
			// Only company "1" is counted, the same company the queue and car screens show.
			if (a.RC_ID.equals("1") && p.test(a)) s.add(a.VA_ID);
		}
		return s;
	}

	/** The plates of company 1's vehicles that no application holds (已派车, 已领车) and that match. */
	private static Set<String> idle(Predicate<Data.Vehicle> p) {
		Set<String> s = new TreeSet<>();
		for (Data.Vehicle v : CarDataServer.data.vehicles) {
			boolean held = false;
			for (Data.Application a : CarDataServer.data.applications) {
				// A vehicle counts as held if any application in state 3 or 4 points at it; `|=`
				// keeps checking after the first match, so order does not matter.
				held |= (a.SCHEDULE == 3 || a.SCHEDULE == 4) && a.V_ID.equals(v.V_ID);
			}
			// The predicate applies only to unheld company-1 vehicles, and the plates come back
			// sorted.
			if (v.RC_ID.equals("1") && !held && p.test(v)) s.add(v.V_PLATES);
		}
		return s;
	}

	/** The plates of the idle cars of v's model in v's department and those below it. */
	private static Set<String> alike(Data.Vehicle v) {
		Set<String> tree = CarDataServer.data.deptTree(v.CD_ID);
		// Model and subtree are the same conditions the car search applies after a model and
		// department pick.
		return idle(x -> x.V_MODEL.equals(v.V_MODEL) && tree.contains(x.CD_ID));
	}

	private static Data.Vehicle vehicle(CarEntity car) {
		// The server's vehicle is looked up by the row's `V_ID`, which gives its `CD_ID` and
		// `V_MODEL`.
		return CarDataServer.data.vehicle(car.getV_ID());
	}

	/** A spinner's entries as the dictionary gives them, after the screen's own first entry. */
	private static List<String> dict(String type, String head) {
		// The placeholder comes first, then each dictionary item's text in the order the
		// dictionary lists them.
		List<String> l = new ArrayList<>();
		l.add(head);
		for (Data.DictItem i : CarDataServer.data.dicts.get(type)) l.add(i.itemText);
		return l;
	}
}
