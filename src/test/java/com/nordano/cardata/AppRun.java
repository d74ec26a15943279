package com.nordano.cardata;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.ldf.calendar.component.CalendarViewAdapter;
import com.ldf.calendar.view.MonthPager;
import com.nordano.bean.SendCarEntity;
import com.nordano.common.NetThread;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import stub.server.CarDataServer;
import stub.server.Data;
import stub.server.Tracks;

/** Test helper: runs the app as its host does, from the launcher, against the server stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {
	static {
		System.setProperty("cardata.url", CarDataServer.start(0));
	}

	/** The launcher activity of the manifest, started as Android starts it. */
	public static Activity launch() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertNotNull("no launcher activity", intent);
		return start(intent);
	}

	public static Activity start(Intent intent) {
		try {
			Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(c, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The next screen that from started, leaving out the permission requests that the host shows as activities. */
	public static Intent pending(Activity from) {
		Intent intent;
		while ((intent = shadowOf(from).peekNextStartedActivity()) != null && intent.getComponent() == null) {
			shadowOf(from).getNextStartedActivity();
		}
		return intent;
	}

	/** The screen that from started next, started in turn. */
	public static Activity next(Activity from) {
		assertNotNull("nothing started from " + from, pending(from));
		return start(shadowOf(from).getNextStartedActivity());
	}

	/** Lets the main looper run until the condition holds (replies come from network threads). */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out waiting for " + what);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	public static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull("no view " + id, v);
		v.performClick();
		idle();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Signs in from the launcher and returns the home screen. */
	public static Activity signIn(String account, String password) {
		Activity login = launch();
		while (shadowOf(login).getNextStartedActivity() != null) {
			// screens that earlier steps started are no longer the user's concern
		}
		type(login, R.id.login_phone, account);
		type(login, R.id.login_password, password);
		click(login, R.id.login_button);
		waitFor("home screen", () -> pending(login) != null);
		return next(login);
	}

	// ---- the user's steps ----

	/** Signs in and opens the scheduling hub from the home screen. */
	public static Activity hub(String user) {
		return open(signIn(user, "123456"), R.id.main_btncar);
	}

	/** Taps the button and returns the screen it opens. */
	public static Activity open(Activity from, int button) {
		click(from, button);
		return next(from);
	}

	/** Taps the queue's row of the application and returns the detail it opens. */
	public static Activity openRow(Activity queue, ListView list, String id) {
		int at = position(list, o -> o instanceof SendCarEntity && ((SendCarEntity) o).getVA_ID().equals(id));
		list.getAdapter().getView(at, null, list).findViewById(R.id.applyOfCar_listview_item_contentLayout).performClick();
		return next(queue);
	}

	/** Leaves a detail by its back button and hands its result to the queue, which reloads. */
	public static void back(Activity queue, Activity detail, int button) {
		click(detail, button);
		assertTrue(detail.isFinishing());
		shadowOf(queue).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), null);
	}

	/** Chooses the spinner entry that shows the text, once the entries have come. */
	public static void pick(Spinner spinner, String text) {
		waitFor("the choices of " + text, () -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > 1);
		for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
			if (text.equals(((Map<?, ?>) spinner.getAdapter().getItem(i)).get("key"))) {
				spinner.setSelection(i);
				idle();
				return;
			}
		}
		throw new AssertionError("no choice " + text);
	}

	/** Picks the spinner row showing text (the rows as they are now). */
	public static void select(Activity a, int id, String text) {
		Spinner s = a.findViewById(id);
		for (int i = 0; i < s.getCount(); i++) {
			if (text.equals(((Map<?, ?>) s.getItemAtPosition(i)).get("key"))) s.setSelection(i);
		}
		idle();
	}

	// ---- reading lists ----

	/** Taps the footer (加载更多) once; whether new rows came. */
	public static boolean loadMore(ListView list) {
		int n = list.getAdapter().getCount();
		TextView footer = (TextView) ((ViewGroup) list.getAdapter().getView(n - 1, null, list)).getChildAt(0);
		if (footer.getVisibility() != View.VISIBLE) return false;
		footer.performClick();
		waitFor("the next page", () -> !footer.getText().toString().equals("正在加载..."));
		return list.getAdapter().getCount() > n;
	}

	/** The adapter position of the row, loading more pages until it shows. */
	public static int position(ListView list, Predicate<Object> row) {
		do {
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				if (row.test(list.getAdapter().getItem(i))) return i;
			}
		} while (loadMore(list));
		throw new AssertionError("the row is not in the list");
	}

	/** The rows of this type the list holds (the header and footer left out). */
	public static <T> List<T> rows(ListView list, Class<T> type) {
		List<T> l = new ArrayList<>();
		Adapter a = list.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			if (type.isInstance(a.getItem(i))) l.add(type.cast(a.getItem(i)));
		}
		return l;
	}

	/** The ids of the application rows the list shows. */
	public static Set<String> shownIds(ListView list) {
		Set<String> s = new TreeSet<>();
		for (SendCarEntity e : rows(list, SendCarEntity.class)) s.add(e.getVA_ID());
		return s;
	}

	/** The view of a row, counted after the list's header views. */
	public static View rowView(ListView lv, int row) {
		return lv.getAdapter().getView(lv.getHeaderViewsCount() + row, null, lv);
	}

	/** A text of the detail's header, once its list has come. */
	public static String header(Activity detail, int listId, int id) {
		ListView list = detail.findViewById(listId);
		waitFor("the header", () -> list.getAdapter() != null);
		return headerText(list, id);
	}

	/** A text of the list's header row ("" before the list has come). */
	public static String headerText(ListView list, int id) {
		return list.getAdapter() == null ? "" : text(list.getAdapter().getView(0, null, list), id);
	}

	/** The text of the view's TextView with this id. */
	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	// ---- the department picker ----

	/** The names the picker's tree shows, top to bottom. */
	public static List<String> labels(Activity picker) {
		ListView tree = picker.findViewById(R.id.id_tree);
		List<String> l = new ArrayList<>();
		for (int i = 0; i < tree.getAdapter().getCount(); i++) {
			l.add(text(tree.getAdapter().getView(i, null, tree), R.id.id_treenode_label));
		}
		return l;
	}

	/** The picker's row of the department with this name. */
	public static View departmentRow(Activity picker, String name) {
		List<String> names = labels(picker);
		assertTrue(name + " in " + names, names.contains(name));
		ListView tree = picker.findViewById(R.id.id_tree);
		return tree.getAdapter().getView(names.indexOf(name), null, tree);
	}

	// ---- pop-ups: the plate drop-down and the calendar ----

	/** The shown pop-up window holding this view. */
	public static View popup(int id) {
		List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
		for (int i = roots.size() - 1; i >= 0; i--) {
			if (roots.get(i).findViewById(id) != null) return roots.get(i);
		}
		return null;
	}

	/** The plates the drop-down list offers (none while it is not shown). */
	public static List<String> plates() {
		List<String> l = new ArrayList<>();
		View p = popup(R.id.list);
		Adapter a = p == null ? null : ((ListView) p.findViewById(R.id.list)).getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) l.add((String) a.getItem(i));
		return l;
	}

	/** Picks a plate from the drop-down list the typed letters brought up. */
	public static void choose(String plate) {
		waitFor(plate + " in the drop-down", () -> plates().contains(plate));
		ListView list = popup(R.id.list).findViewById(R.id.list);
		list.getAdapter().getView(plates().indexOf(plate), null, list).findViewById(R.id.xx).performClick();
		idle();
	}

	/** Opens the calendar from a time field and picks a day, hour and minute in it. */
	public static void pickTime(Activity a, int field, LocalDateTime t) {
		touch(a, field);
		View cal = popup(R.id.comfirmBtn);
		MonthPager pager = cal.findViewById(R.id.calendar_view);
		LocalDate today = LocalDate.now();
		pager.setCurrentItem(pager.getCurrentItem() + (t.getYear() - today.getYear()) * 12 + t.getMonthValue() - today.getMonthValue());
		idle();
		ViewGroup page = ((CalendarViewAdapter) pager.getAdapter()).getPagers().get(pager.getCurrentItem() % 3);
		int cell = t.toLocalDate().withDayOfMonth(1).getDayOfWeek().getValue() % 7 + t.getDayOfMonth() - 1;
		((ViewGroup) page.getChildAt(cell / 7)).getChildAt(cell % 7).performClick();
		cal.findViewById(R.id.detailminute).performClick();
		wheel(cal, R.id.wheelView_hour, t.getHour());
		wheel(cal, R.id.wheelView_minute, t.getMinute());
		cal.findViewById(R.id.comfirmBtn).performClick();
		idle();
	}

	/** Taps an item of a wheel (two blank rows above the items, each item showing its index). */
	public static void wheel(View cal, int id, int item) {
		((ViewGroup) ((ViewGroup) cal.findViewById(id)).getChildAt(0)).getChildAt(2 + item).performClick();
	}

	/** A finger lifted from the view (the time fields open their calendar on it). */
	public static void touch(Activity a, int id) {
		a.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		idle();
	}

	// ---- screens and the stand-in's positions ----

	/** Measures and lays out the screen at the display's size, as shown. */
	public static void layout(Activity a) {
		layout(a.getWindow().getDecorView());
	}

	/** Measures and lays out the view at the display's size. */
	public static void layout(View d) {
		int w = d.getResources().getDisplayMetrics().widthPixels, h = d.getResources().getDisplayMetrics().heightPixels;
		d.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		d.layout(0, 0, w, h);
	}

	/** How many rows (views holding the id) the list shows once the layout it asked for is done. */
	public static int rowsShown(ListView list, int id) {
		layout(list.getRootView());
		int n = 0;
		for (int i = 0; i < list.getChildCount(); i++) n += list.getChildAt(i).findViewById(id) != null ? 1 : 0;
		return n;
	}

	/** A finger pulls the list down from its first row, far enough, and lets go. */
	public static void pull(ListView lv) {
		int[] ys = {10, 100, 200, 1200};
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, ys[0], 0));
		for (int i = 1; i < ys.length; i++) {
			lv.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, MotionEvent.ACTION_MOVE, 10, ys[i], 0));
		}
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 1200, 0));
		idle();
	}

	/** Whether no request is under way and no answer waits for the main looper (the threads are
	 *  looked at first: a request's thread hands its answer to the looper before it ends). */
	public static boolean quiet() {
		return Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof NetThread.carDataThread)
				&& shadowOf(Looper.getMainLooper()).isIdle();
	}

	/** Where the server puts v at time t. */
	public static LatLng at(Data.Vehicle v, long t) {
		return pos(Tracks.fixAt(v, t));
	}

	/** A fix's place, rounded to the six decimals the app gets. */
	public static LatLng pos(Tracks.Fix f) {
		return new LatLng(Math.round(f.lat * 1e6) / 1e6, Math.round(f.lon * 1e6) / 1e6);
	}
}
