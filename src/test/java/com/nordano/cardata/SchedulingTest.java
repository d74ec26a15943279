/*
 * Robolectric tests of the car scheduling hub, the application form, the user's list of
 * applications and one application's detail, each driven through the views and checked against the
 * applications and operations in CarDataServer's shared data. Steps that belong to other roles,
 * such as approving or sending a car, are applied directly to the data with addOp, so the screens
 * then have to react to a state they did not set. SCHEDULE values follow those steps: 1 after
 * applying, 2 once passed, 3 once a vehicle is sent, 4 after receiving, 5 after returning, 6 after
 * a receiving is cancelled and 7 after a cancel. Helpers fill the form through its dictionary
 * lists and calendar popup, and read list rows through adapters.
 */
package com.nordano.cardata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ldf.calendar.component.CalendarViewAdapter;
import com.ldf.calendar.view.MonthPager;
import com.nordano.bean.MyApplyEntity;
import com.nordano.common.Configs;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stub.server.CarDataServer;
import stub.server.Data;

/** Issue 6: the scheduling hub, applying for a car, my applications and one of my applications. */
public class SchedulingTest extends AppRun {

	/**
	 * Shared data, read for users, dictionaries, vehicles and the applications the form stores.
	 */
	private static final Data data = CarDataServer.data;
	/**
	 * ROWS, LABELS, MENUS and SCREENS are parallel: index i gives a hub row, its label, the menu
	 * name in a user's function list and the screen the row opens.
	 */
	private static final int[] ROWS = {R.id.carschedu_menu1, R.id.carschedu_menu2, R.id.carschedu_menu3,
			R.id.carschedu_menu4, R.id.carschedu_menu5, R.id.carschedu_menu6};
	private static final int[] LABELS = {R.id.carschedu_textView1, R.id.carschedu_textView2, R.id.carschedu_textView3,
			R.id.carschedu_textView4, R.id.carschedu_textView5, R.id.carschedu_textView6};
	private static final String[] MENUS = {"车辆调度管理", "车辆调度审批", "派车管理", "还车确认", "我的用车申请", "领车确认"};
	private static final Class<?>[] SCREENS = {StatueOfCarActivity.class, ApplyOfCarActivity.class,
			SendCarManageActivity.class, GiveBackCarActivity.class, MyApplyOfCarActivity.class, TakeCarActivity.class};
	/** The day the tests book: the 10th of next month (the calendar is turned one month on). */
	private static final String DAY = LocalDate.now().plusMonths(1).withDayOfMonth(10).toString();

	@Test
	public void hubShowsTheRowsOfTheUsersMenusAndEachOpensItsScreen() {
		for (String user : new String[]{"admin", "zhangwei", "liuqiang"}) {
			Activity hub = hub(signIn(user, "123456"));
			List<String> menus = data.userByLogin(user).funList;
			// A row is shown exactly when the user's function list holds its menu name, and only
			// shown rows are clicked.
			for (int i = 0; i < ROWS.length; i++) {
				boolean has = menus.contains(MENUS[i]);
				assertEquals(user + " " + MENUS[i], has, hub.findViewById(ROWS[i]).getVisibility() == View.VISIBLE);
				if (has) {
					assertEquals(MENUS[i], text(hub, LABELS[i]));
					click(hub, ROWS[i]);
					assertEquals(SCREENS[i].getName(), pending(hub).getComponent().getClassName());
					// Taking the intent off the queue keeps the next row's pending check free of
					// this one's intent.
					shadowOf(hub).getNextStartedActivity();
				}
			}
		}
	}

	@Test
	public void applyingNeedsADriverBoundToTheUser() {
		Activity hub = hub(signIn("lina", "123456"));
		click(hub, R.id.carschedu_titleUsecar);
		// A user with no driver bound gets this toast and the form never opens.
		waitFor("the app's message", () -> "当前用户没有关联驾驶员信息,请联系管理员完善用户信息或者驾驶员信息！"
				.equals(ShadowToast.getTextOfLatestToast()));
		assertNull(pending(hub));
	}

	@Test
	public void applyingStoresAPendingApplicationOfTheUser() {
		Data.Application a = apply(signIn("zhangwei", "123456"), 2, 3, "09:30", "17:05", "去机场接客户");
		assertEquals(data.userByLogin("zhangwei").U_ID, a.VA_CREATER);
		assertEquals(1, a.SCHEDULE);
		assertEquals("103", a.CD_ID);
		// List rows are one ahead of the dictionary: model row 2 stores item 1 and reason row 3
		// stores item 2.
		assertEquals(data.dicts.get("登记车型").get(1).itemValue, a.V_MODEL);
		assertEquals(data.dicts.get("用车事由").get(2).itemValue, a.VA_REASON);
		// Times are stored with seconds added, DAY then HH:mm:00.
		assertEquals(DAY + " 09:30:00", a.VA_USETIMEBEGIN);
		assertEquals(DAY + " 17:05:00", a.VA_USETIMEEND);
		assertEquals("去机场接客户", a.VA_USECAPTION);
		assertEquals("申请用车", a.ops.get(0).VAS_OPERTYPE);
		assertEquals("张伟", a.ops.get(0).VAS_OPERATOR);
	}

	@Test
	public void theFormRefusesMissingFieldsAndAnEndBeforeTheStartAndSendsNothing() {
		// The count before lets the test check that no application was stored.
		int before = mine("zhangwei").size();
		Activity form = form(signIn("zhangwei", "123456"));
		click(form, R.id.applyforcar_commitButton);
		assertEquals("请选择用车车型", ShadowToast.getTextOfLatestToast());
		click(form, R.id.applyForCar_endTimeLayout);
		assertEquals("请先选择开始时间", ShadowToast.getTextOfLatestToast());
		// Each field filled in turn moves the refusal on to the next missing field.
		choose(form, R.id.applyForCar_carModerLayout, 1);
		click(form, R.id.applyforcar_commitButton);
		assertEquals("请选择用车事由", ShadowToast.getTextOfLatestToast());
		choose(form, R.id.applyForCar_carReasonLayout, 1);
		click(form, R.id.applyforcar_commitButton);
		assertEquals("请选择用车开始时间", ShadowToast.getTextOfLatestToast());
		pickTime(form, R.id.applyForCar_startTimeLayout, "10:00");
		click(form, R.id.applyforcar_commitButton);
		assertEquals("请选择用车结束时间", ShadowToast.getTextOfLatestToast());
		pickTime(form, R.id.applyForCar_endTimeLayout, "08:00");
		// An end earlier than the start is refused at once and its field cleared, so the following
		// submit again asks for an end.
		assertEquals("请选择大于开始时间", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(form, R.id.applyForCar_endTime));
		click(form, R.id.applyforcar_commitButton);
		assertEquals("请选择用车结束时间", ShadowToast.getTextOfLatestToast());
		idle();
		// After the looper runs, the form is still open and nothing new was stored.
		assertFalse(form.isFinishing());
		assertEquals(before, mine("zhangwei").size());
	}

	@Test
	public void myApplicationsAreListedNewestFirstFilteredAndCancelled() {
		Activity home = signIn("zhangwei", "123456");
		Data.Application a = apply(home, 4, 1, "08:00", "12:00", "");
		Activity list = myApplications(home);
		ListView lv = list.findViewById(R.id.myapplyOfCar_xListView1);
		List<String> expected = ids(mine("zhangwei"));
		// The first page holds the nine newest applications of the user, in the order mine sorts
		// them.
		assertEquals(expected.subList(0, 9), ids(shown(lv)));
		assertEquals(a.VA_ID, shown(lv).get(0).getVA_ID());
		assertEquals("待审批", rowText(lv, 0, R.id.myapplyOfCar_listview_item_statue));
		assertEquals("取消申请", rowText(lv, 0, R.id.myapplyOfCar_listview_item_button));

		// the next page: rows [9, 18)
		ListAdapter ad = lv.getAdapter();
		((ViewGroup) ad.getView(ad.getCount() - 1, null, lv)).getChildAt(0).performClick();
		// The footer row's first child loads the next page, which appends nine more, 18 rows in
		// all.
		waitFor("the next page", () -> shown(lv).size() == 18);
		assertEquals(expected.subList(0, 18), ids(shown(lv)));

		// filter by the new application's model and by 待审批
		click(list, R.id.myapplyOfCar_btnselect);
		waitFor("the dictionaries", () -> ((Spinner) list.findViewById(R.id.myapplyOfCar_carModel)).getCount() > 1
				&& ((Spinner) list.findViewById(R.id.myapplyOfCar_carStatue)).getCount() > 1);
		select(list, R.id.myapplyOfCar_carModel, data.dictText("登记车型", a.V_MODEL));
		select(list, R.id.myapplyOfCar_carStatue, "待审批");
		click(list, R.id.myapplyOfCar_btnSearch);
		List<String> filtered = new ArrayList<>();
		for (Data.Application x : mine("zhangwei")) {
			// Expected after the search: the user's applications with SCHEDULE 1 and the same
			// model, of which the first page shows at most nine.
			if (x.SCHEDULE == 1 && x.V_MODEL.equals(a.V_MODEL)) filtered.add(x.VA_ID);
		}
		waitFor("the filtered list", () -> lv.getVisibility() == View.VISIBLE && ids(shown(lv)).equals(
				filtered.subList(0, Math.min(9, filtered.size()))));

		// cancel it from its row
		rowView(lv, 0).findViewById(R.id.myapplyOfCar_listview_item_button).performClick();
		// The row's button asks for confirmation in a dialog before anything is sent.
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("是否要取消申请用车？", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the cancel", () -> "取消申请成功".equals(ShadowToast.getTextOfLatestToast()));
		// The list reloads after the cancel, and the status column of the first row then reads the
		// cancel label.
		waitFor("the reloaded list", () -> "取消申请".equals(rowText(lv, 0, R.id.myapplyOfCar_listview_item_statue)));
		assertEquals(a.VA_ID, shown(lv).get(0).getVA_ID());
		assertEquals(7, a.SCHEDULE);
		assertEquals("取消申请", last(a).VAS_OPERTYPE);
		assertEquals("张伟", last(a).VAS_OPERATOR);
	}

	@Test
	public void oneOfMyApplicationsShowsItsDetailAndRecordsAndIsCancelled() {
		Activity home = signIn("zhangwei", "123456");
		Data.Application a = apply(home, 1, 2, "07:00", "09:00", "送文件");
		Activity detail = detail(home, a);
		// Adapter item 0 is the head of the detail with the applicant's fields; the rows after it
		// are the operation records.
		View head = ((ListView) detail.findViewById(R.id.myapplyofcardetail_listView1)).getAdapter().getView(0, null, null);
		assertEquals("张伟", ((TextView) head.findViewById(R.id.myapplyofcardetail_who)).getText().toString());
		assertEquals("运营一组", ((TextView) head.findViewById(R.id.myapplyofcardetail_department)).getText().toString());
		assertEquals(data.dictText("登记车型", a.V_MODEL), ((TextView) head.findViewById(R.id.myapplyofcardetail_carType)).getText().toString());
		// The application has no vehicle yet, so its plate field shows this placeholder.
		assertEquals("无", ((TextView) head.findViewById(R.id.myapplyofcardetail_licenseplate)).getText().toString());
		assertEquals(DAY + " 07:00:00\t到\t" + DAY + " 09:00:00", ((TextView) head.findViewById(R.id.myapplyofcardetail_time)).getText().toString());
		assertEquals("送文件", ((TextView) head.findViewById(R.id.myapplyofcardetail_useVehcDesc)).getText().toString());
		assertEquals(List.of("申请用车"), records(detail));

		act(detail, "取消申请", "取消申请成功");
		// After a cancel the action button is hidden and a second record follows the first.
		waitFor("the action gone", () -> detail.findViewById(R.id.myapplyofcardetail_giveback).getVisibility() == View.GONE);
		waitFor("the records", () -> records(detail).equals(List.of("申请用车", "取消申请")));
		assertEquals(7, a.SCHEDULE);
	}

	@Test
	public void aDispatchedCarIsReceivedThenReturnedOrItsReceivingCancelled() {
		Activity home = signIn("zhangwei", "123456");
		Data.Application a = dispatch(apply(home, 1, 1, "08:00", "18:00", ""));
		Activity detail = detail(home, a);
		assertEquals("领车", text(detail, R.id.myapplyofcardetail_giveback));
		click(detail, R.id.myapplyofcardetail_giveback);
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		// Before receiving, the dialog shows the applied model beside the model of the vehicle
		// sent.
		assertEquals("申请车型" + data.dictText("登记车型", a.V_MODEL) + "派车车型"
				+ data.dictText("登记车型", data.vehicle(a.V_ID).V_MODEL) + "是否要领车？", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("received", () -> "领车成功".equals(ShadowToast.getTextOfLatestToast()));
		waitFor("the return offered", () -> "还车".equals(text(detail, R.id.myapplyofcardetail_giveback)));
		assertEquals(4, a.SCHEDULE);
		// After receiving, the same button turns into the return action and stays clickable.
		assertTrue("tappable again", detail.findViewById(R.id.myapplyofcardetail_giveback).isClickable());
		act(detail, "还车", "还车成功");
		waitFor("the action gone", () -> detail.findViewById(R.id.myapplyofcardetail_giveback).getVisibility() == View.GONE);
		assertEquals(5, a.SCHEDULE);
		assertEquals("张伟", last(a).VAS_OPERATOR);

		Data.Application b = dispatch(apply(home, 1, 1, "08:00", "18:00", ""));
		Activity other = detail(home, b);
		click(other, R.id.myapplyofcardetail_giveback);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		waitFor("cancelled", () -> "已取消领车".equals(ShadowToast.getTextOfLatestToast()));
		// The last record of the second application must be the cancelled receiving.
		waitFor("the records", () -> records(other).get(records(other).size() - 1).equals("取消领车"));
		assertEquals(6, b.SCHEDULE);
	}

	@Test
	public void anActionFromAStateThatHasChangedIsRefusedByTheServer() {
		Activity home = signIn("zhangwei", "123456");
		Data.Application a = apply(home, 1, 1, "08:00", "18:00", "");
		Activity detail = detail(home, a);
		assertEquals("取消申请", text(detail, R.id.myapplyofcardetail_giveback));
		// meanwhile the approver passes it
		data.addOp(a, 2, data.userByLogin("admin"), "", CarDataServer.now());
		// The server checks the current state and refuses the cancel with its message; the state
		// stays 2 and the button stays usable.
		act(detail, "取消申请", "该申请当前为已审批，不能取消申请");
		assertEquals(2, a.SCHEDULE);
		assertTrue(detail.findViewById(R.id.myapplyofcardetail_giveback).isClickable());
	}

	// ---- the user's steps ----

	private static Activity hub(Activity home) {
		// The scheduling hub, opened from the home screen's car button.
		return open(home, R.id.main_btncar);
	}

	private static Activity form(Activity home) {
		Activity hub = hub(home);
		click(hub, R.id.carschedu_titleUsecar);
		// The form opens only after an asynchronous answer, so the test waits for the intent
		// before taking the next activity.
		waitFor("the form", () -> pending(hub) != null);
		return next(hub);
	}

	/** Fills and sends the form (model and reason rows of their lists, DAY at the times) and
	 *  returns the application the stand-in stored. */
	private static Data.Application apply(Activity home, int model, int reason, String start, String end, String why) {
		// Ids held before the submit let the new application be found afterwards as the first one
		// not seen.
		Set<String> had = new HashSet<>(ids(mine(null)));
		Activity form = form(home);
		choose(form, R.id.applyForCar_carModerLayout, model);
		choose(form, R.id.applyForCar_carReasonLayout, reason);
		pickTime(form, R.id.applyForCar_startTimeLayout, start);
		pickTime(form, R.id.applyForCar_endTimeLayout, end);
		// The end field shows DAY and the time, which proves the calendar picked the 10th of next
		// month.
		assertEquals(DAY + " " + end, text(form, R.id.applyForCar_endTime));
		type(form, R.id.applyforcar_whyEdit, why);
		click(form, R.id.applyforcar_commitButton);
		// The form closes itself after a successful submit; the success toast is then read.
		waitFor("the form closed", form::isFinishing);
		assertEquals("申请用车成功，请等待审批", ShadowToast.getTextOfLatestToast());
		for (Data.Application a : data.applications) {
			if (!had.contains(a.VA_ID)) return a;
		}
		// Reached only if the submit stored nothing new.
		throw new AssertionError("nothing stored");
	}

	/** Opens the dictionary list of a row and takes its row at position. */
	private static void choose(Activity form, int row, int position) {
		click(form, row);
		Intent asked = pending(form);
		Activity menu = next(form);
		ListView lv = menu.findViewById(R.id.carmenu_listView1);
		waitFor("the dictionary", () -> lv.getAdapter() != null);
		// The item click is given the row position as both position and id.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
		assertTrue(menu.isFinishing());
		// The dictionary screen's result is passed back to the form by hand, as Robolectric does
		// not deliver it.
		shadowOf(form).receiveResult(asked, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
		assertEquals(lv.getAdapter().getItem(position), text(form,
				row == R.id.applyForCar_carModerLayout ? R.id.applyForCar_carModer : R.id.applyForCar_carreason));
	}

	/** In the popup: turns the calendar one month on, taps the 10th, takes the hour and minute on
	 *  the wheels and confirms. */
	private static void pickTime(Activity form, int row, String hhmm) {
		click(form, row);
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		MonthPager pager = pop.findViewById(R.id.calendar_view);
		pager.setCurrentItem(pager.getCurrentItem() + 1);
		// The pager recycles three pages, so the current item modulo 3 selects the page shown.
		ViewGroup page = ((CalendarViewAdapter) pager.getAdapter()).getPagers().get(pager.getCurrentItem() % 3);
		int ones = 0;
		// The grid has 6 rows of 7 cells, 42 in all; cells before the first "1" belong to the
		// previous month.
		for (int i = 0; i < 42; i++) {
			View cell = ((ViewGroup) page.getChildAt(i / 7)).getChildAt(i % 7);
			String d = ((TextView) cell.findViewById(R.id.date)).getText().toString();
			ones += d.equals("1") ? 1 : 0;
			// Counting the "1"s keeps only the 10th of the month shown; a 10th of the following
			// month can appear in the grid's last row, after a second "1".
			if (ones == 1 && d.equals("10")) cell.performClick();
		}
		// The header shows year, two-digit month and the 10th, taken from DAY's yyyy and MM.
		assertEquals(DAY.substring(0, 4) + "年" + DAY.substring(5, 7) + "月10日",
				((TextView) pop.findViewById(R.id.detailDay)).getText().toString());
		// Tapping the minute field opens the hour and minute wheels.
		pop.findViewById(R.id.detailminute).performClick();
		// hhmm has the HH:mm form, so characters 0 to 2 are the hour and those from 3 on the
		// minute.
		wheel(pop, R.id.wheelView_hour, Integer.parseInt(hhmm.substring(0, 2)));
		wheel(pop, R.id.wheelView_minute, Integer.parseInt(hhmm.substring(3)));
		assertEquals(hhmm, ((TextView) pop.findViewById(R.id.detailminute)).getText().toString());
		pop.findViewById(R.id.comfirmBtn).performClick();
		idle();
	}

	private static Activity myApplications(Activity home) {
		Activity list = open(hub(home), R.id.carschedu_menu5);
		ListView lv = list.findViewById(R.id.myapplyOfCar_xListView1);
		// The list has loaded once it is visible and holds at least one application row.
		waitFor("my applications", () -> lv.getVisibility() == View.VISIBLE && !shown(lv).isEmpty());
		return list;
	}

	/** Opens the application from my applications (it is the newest, the first row). */
	private static Activity detail(Activity home, Data.Application a) {
		Activity list = myApplications(home);
		ListView lv = list.findViewById(R.id.myapplyOfCar_xListView1);
		// The application is expected to be the newest, the first row; the click below opens that
		// row.
		assertEquals(a.VA_ID, shown(lv).get(0).getVA_ID());
		rowView(lv, 0).findViewById(R.id.myapplyOfCar_listview_item_contentLayout).performClick();
		Activity detail = next(list);
		// The action button becomes visible once the detail has loaded.
		waitFor("the detail", () -> detail.findViewById(R.id.myapplyofcardetail_giveback).getVisibility() == View.VISIBLE);
		return detail;
	}

	/** Taps the detail's action button showing label, and waits for the toast. */
	private static void act(Activity detail, String label, String toast) {
		assertEquals(label, text(detail, R.id.myapplyofcardetail_giveback));
		click(detail, R.id.myapplyofcardetail_giveback);
		// showedToast matches any toast shown, not only the latest.
		waitFor(toast, () -> ShadowToast.showedToast(toast));
	}

	// ---- reading the screens and the stand-in ----

	private static List<MyApplyEntity> shown(ListView lv) {
		List<MyApplyEntity> rows = new ArrayList<>();
		ListAdapter ad = lv.getAdapter();
		// Header and footer rows are skipped, and a list with no adapter yet gives an empty list.
		for (int i = lv.getHeaderViewsCount(); ad != null && i < ad.getCount() - lv.getFooterViewsCount(); i++) {
			rows.add((MyApplyEntity) ad.getItem(i));
		}
		return rows;
	}

	private static String rowText(ListView lv, int row, int id) {
		return text(rowView(lv, row), id);
	}

	private static List<String> records(Activity detail) {
		ListView lv = detail.findViewById(R.id.myapplyofcardetail_listView1);
		List<String> ops = new ArrayList<>();
		// Every row after the headers is an operation record; the loop does not subtract footers.
		for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount(); i++) {
			ops.add(((TextView) lv.getAdapter().getView(i, null, lv)
					.findViewById(R.id.applyofcardetail_listview_item_operate)).getText().toString());
		}
		return ops;
	}

	/** The user's applications (every one for null), newest first as the stand-in lists them. */
	private static List<Data.Application> mine(String user) {
		List<Data.Application> l = new ArrayList<>();
		for (Data.Application a : data.applications) {
			// With null every application is kept; otherwise only those created by the user with
			// that login.
			if (user == null || a.VA_CREATER.equals(data.userByLogin(user).U_ID)) l.add(a);
		}
		// Sorted by creation time, then by numeric id, then reversed, so the newest come first and
		// of two at the same time the higher id does; parsing makes id 10 follow id 9, not id 1.
		l.sort(Comparator.comparing((Data.Application a) -> a.VA_CREATETIME)
				.thenComparing(a -> Integer.parseInt(a.VA_ID)).reversed());
		return l;
	}

	private static List<String> ids(List<?> rows) {
		List<String> l = new ArrayList<>();
		// Takes list entities and data applications alike, so rows shown and rows expected compare
		// as ids.
		for (Object r : rows) l.add(r instanceof MyApplyEntity ? ((MyApplyEntity) r).getVA_ID() : ((Data.Application) r).VA_ID);
		return l;
	}

	private static Data.Op last(Data.Application a) {
		return a.ops.get(a.ops.size() - 1);
	}

	/** The approver's and dispatcher's steps (screens of other jobs), done on the stand-in: passed,
	 *  then sent with a vehicle of the company that no application holds. */
	private static Data.Application dispatch(Data.Application a) {
		Data.User admin = data.userByLogin("admin");
		// First passed as admin, state 2.
		data.addOp(a, 2, admin, "", CarDataServer.now());
		for (Data.Vehicle v : data.vehicles) {
			boolean held = false;
			for (Data.Application x : data.applications) {
				// A vehicle is held while any application that has it is in state 3 or 4.
				held |= (x.SCHEDULE == 3 || x.SCHEDULE == 4) && x.V_ID.equals(v.V_ID);
			}
			// The first vehicle not held with the application's RC_ID is sent, state 3.
			if (!held && v.RC_ID.equals(a.RC_ID)) {
				a.V_ID = v.V_ID;
				data.addOp(a, 3, admin, "", CarDataServer.now());
				return a;
			}
		}
		// Reached only when every vehicle with that RC_ID is held.
		throw new AssertionError("no idle vehicle");
	}

	/** Issue 22: a day tapped, then the calendar turned a month on: the time field gets the date the
	 *  popup shows. */
	@Test
	public void theCalendarGivesTheDateItShows() {
		Activity form = form(signIn("zhangwei", "123456"));
		click(form, R.id.applyForCar_startTimeLayout);
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		MonthPager pager = pop.findViewById(R.id.calendar_view);
		ViewGroup page = ((CalendarViewAdapter) pager.getAdapter()).getPagers().get(pager.getCurrentItem() % 3);
		// getValue gives 1 for Monday to 7 for Sunday, so % 7 puts Sunday at column 0; adding 9
		// moves nine cells on from the 1st, to the 10th when the 1st is in the first row. A 1st on
		// a Wednesday gives 3 + 9 = 12, row 1 and column 5.
		int cell = LocalDate.now().withDayOfMonth(1).getDayOfWeek().getValue() % 7 + 9;
		((ViewGroup) page.getChildAt(cell / 7)).getChildAt(cell % 7).performClick();
		// The month is turned after the day is tapped; the confirmed date must be the one the
		// header then shows.
		pager.setCurrentItem(pager.getCurrentItem() + 1);
		idle();
		String day = ((TextView) pop.findViewById(R.id.detailDay)).getText().toString();
		String time = ((TextView) pop.findViewById(R.id.detailminute)).getText().toString();
		pop.findViewById(R.id.comfirmBtn).performClick();
		idle();
		// The header's year, month and day marks are turned into dashes and the day mark dropped,
		// then the time follows after a space.
		assertEquals(day.replace('年', '-').replace('月', '-').replace("日", "") + " " + time, text(form, R.id.applyForCar_startTime));
	}

	// ---- answers with no rows, and a detail that cannot be read ----

	@Test
	public void myListEmptiedByASearchOrARefreshIsToldItsRowsAreGone() {
		Activity home = signIn("zhangwei", "123456");
		Data.Application a = apply(home, 5, 1, "08:00", "09:00", "");
		Activity list = myApplications(home);
		ListView lv = list.findViewById(R.id.myapplyOfCar_xListView1);
		// a search that finds nothing, then 取消 in the filter panel shows the list again
		String none = null;
		// Finds a model with which the user has no application in state 8; with several, the last
		// in dictionary order is kept.
		for (Data.DictItem m : data.dicts.get("登记车型")) {
			boolean has = false;
			for (Data.Application x : mine("zhangwei")) has |= x.SCHEDULE == 8 && x.V_MODEL.equals(m.itemValue);
			if (!has) none = m.itemText;
		}
		// Searching for that model and the rejected status can return no row, so the no-data view
		// shows.
		filter(list, none, "已驳回");
		waitFor("nothing found", () -> list.findViewById(R.id.myapplyOfCar_noDataRelativeLayout).getVisibility() == View.VISIBLE);
		click(list, R.id.myapplyOfCar_btnselect);
		// Cancelling the filter panel shows the list again, and no row left from earlier may be
		// drawn.
		click(list, R.id.myapplyOfCar_btnCancel);
		assertEquals("rows shown", 0, rowsShown(lv, R.id.myapplyOfCar_listview_item_contentLayout));

		// the pending 货车 applications, which meanwhile the approver passes: the refresh finds none
		filter(list, data.dictText("登记车型", a.V_MODEL), "待审批");
		waitFor("the new application", () -> lv.getVisibility() == View.VISIBLE && ids(shown(lv)).contains(a.VA_ID));
		// Every pending application shown is passed, so the refresh below finds none.
		for (MyApplyEntity e : shown(lv)) data.addOp(data.application(e.getVA_ID()), 2, data.userByLogin("admin"), "", CarDataServer.now());
		pull(lv);
		// The refresh that finds nothing reports a failure toast and must leave no rows drawn.
		waitFor("the refresh", () -> ShadowToast.showedToast("数据刷新失败，请重试！"));
		assertEquals("rows shown", 0, rowsShown(lv, R.id.myapplyOfCar_listview_item_contentLayout));
	}

	@Test
	public void aDetailThatCannotBeReadShowsItsNoDataViewAndIsNotAskedForAgain() {
		Activity list = myApplications(signIn("zhangwei", "123456"));
		// With no cookie, every request of the detail is refused.
		Configs.cookie = null; // the session has ended: the stand-in answers 请先登录 to each call
		rowView(list.findViewById(R.id.myapplyOfCar_xListView1), 0).findViewById(R.id.myapplyOfCar_listview_item_contentLayout).performClick();
		Activity detail = next(list);
		// quiet is checked with the views, so the detail must show its no-data view, hide its
		// loading view and make no further request.
		waitFor("the no-data view, and no more requests", () -> quiet()
				&& detail.findViewById(R.id.myapplyofcardetail_noDataRelativeLayout).getVisibility() == View.VISIBLE
				&& detail.findViewById(R.id.myapplyofcardetail_loadingRelativeLayout).getVisibility() == View.GONE);
	}

	/** Searches my applications for a model and a status (their texts). */
	private static void filter(Activity list, String model, String status) {
		// The spinners fill from the dictionaries asynchronously, so each must have more than one
		// entry before a text is selected.
		click(list, R.id.myapplyOfCar_btnselect);
		waitFor("the dictionaries", () -> ((Spinner) list.findViewById(R.id.myapplyOfCar_carModel)).getCount() > 1
				&& ((Spinner) list.findViewById(R.id.myapplyOfCar_carStatue)).getCount() > 1);
		select(list, R.id.myapplyOfCar_carModel, model);
		select(list, R.id.myapplyOfCar_carStatue, status);
		click(list, R.id.myapplyOfCar_btnSearch);
	}
}
