/*
 * Checks that every activity declared in the manifest can be built and brought up under
 * Robolectric after a user has signed in through AppRun's signIn. An insertion-ordered map is
 * filled with each activity class and the Intent to open it. The extras, the static OrderData.V_ID
 * value, a cached JPEG and the serialized entities supply what calling screens would pass. The
 * map's keys must equal the manifest's activity names, so an activity without an entry fails the
 * test. Each screen is then set up in turn while replies drain into the main looper, and all
 * failures are reported in one assertion.
 */
package com.nordano.cardata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.nordano.bean.ApplyEntity;
import com.nordano.bean.CarEntity;
import com.nordano.bean.MyApplyEntity;
import com.nordano.bean.OrderData;
import com.nordano.bean.SendCarEntity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/** Every activity of the manifest opens, after sign-in, with the extras its callers give it. */
public class ScreensTest extends AppRun {
	@Test
	public void everyScreenOpens() throws Exception {
		// The user has allowed what the app asks for (else the permission request is the next "screen").
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION);
		// Signing in first means every screen below opens with a logged-in user; signIn returns
		// the screen it ends on, which must be MainActivity.
		Activity home = signIn("admin", "123456");
		assertTrue(home instanceof MainActivity);
		// The home screen's header pager must exist, be a ViewPager and have at least one page
		// before the other screens are tried.
		View pager = home.findViewById(R.id.gridview_headview_viewpager);
		assertTrue("MainActivity holds a ViewPager", pager instanceof ViewPager);
		assertTrue("the ViewPager has its pages", ((ViewPager) pager).getAdapter().getCount() > 0);
		assertFalse(home.getString(R.string.system_note).isEmpty());
		// DailycheckActivity hands the chosen vehicle over in OrderData.V_ID.
		OrderData.V_ID = "1";

		// LinkedHashMap keeps insertion order, so screens open and failures are listed in the
		// order entries are put here; putting the same class twice keeps only the last Intent.
		Map<Class<? extends Activity>, Intent> screens = new LinkedHashMap<>();
		// These activities are opened with a bare explicit Intent and no extras.
		for (Class<? extends Activity> c : Arrays.asList(LoginActivity.class, MainActivity.class,
				ViewMenuActivity.class, PositionOfCarActivity.class, StatusOfCarActivity.class, CarScheduActivity.class,
				DailycheckActivity.class, BindCarActivity.class, PersonInfoActivity.class, ChangePwdActivity.class,
				StatueOfCarActivity.class, ApplyOfCarActivity.class, SendCarManageActivity.class,
				GiveBackCarActivity.class, MyApplyOfCarActivity.class, TakeCarActivity.class, ApplyForCarActivity.class,
				DepartmentchoiceActivity.class, VehiclelocationActivity.class, HistoryrouteActivity.class,
				HistoricalpositionActivity.class, CheckrecordActivity.class, DateTimePickActivity.class)) {
			screens.put(c, intent(c));
		}
		// From here each activity gets extras under the exact key names used here, such as "vId"
		// and "type"; a key renamed in an activity needs the same change here.
		screens.put(RealtimelocationActivity.class, intent(RealtimelocationActivity.class).putExtra("vId", "1").putExtra("type", 1));
		screens.put(CarMenuActivity.class, intent(CarMenuActivity.class).putExtra("key", 1));
		screens.put(BindingActivity.class, intent(BindingActivity.class).putExtra("status", 1));
		screens.put(BindSearchActivity.class, intent(BindSearchActivity.class).putExtra("status", 0));
		screens.put(BindComfirmActivity.class, intent(BindComfirmActivity.class).putExtra("status", 0));
		screens.put(BindLicenseActivity.class, intent(BindLicenseActivity.class).putExtra("imie", "861234050000001"));
		screens.put(CheckregistrationActivity.class, intent(CheckregistrationActivity.class));
		screens.put(CheckregistrationtimeActivity.class, intent(CheckregistrationtimeActivity.class)
				.putStringArrayListExtra("PROJECT", new ArrayList<>(Arrays.asList("1", "2", "3"))));
		screens.put(CheckrecorddetailsActivity.class, intent(CheckrecorddetailsActivity.class)
				.putExtra("DC_PROJECT", "1,1,1,1,1,1").putExtra("DC_ID", "1"));
		// The track window runs from midnight yesterday to 23:59 today, both as default-time-zone
		// strings; if today is day D, starttime is D-1 00:00:00 and endtime is D 23:59:00.
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		Date yesterday = new Date(System.currentTimeMillis() - 86400000L);
		screens.put(TracklistActivity.class, intent(TracklistActivity.class).putExtra("mIdList", "1")
				.putExtra("starttime", day.format(yesterday) + " 00:00:00").putExtra("endtime", day.format(new Date()) + " 23:59:00")
				.putExtra("plate_number", "京AQ1037"));
		// vtId joins "1", yesterday as eight digits in yyyyMMdd form and a final "1", separated by
		// hyphens.
		screens.put(TrajectoryActivity.class, intent(TrajectoryActivity.class).putExtra("vId", "1")
				.putExtra("vtId", "1-" + new SimpleDateFormat("yyyyMMdd").format(yesterday) + "-1"));
		// An 8 by 8 ARGB bitmap compressed to JPEG at quality 90 gives the image screens a real
		// file in the cache directory; try-with-resources closes the stream before any screen
		// opens it.
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "check.jpg");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		List<String> pictures = new ArrayList<>(Arrays.asList(picture.getPath()));
		// The cast makes putExtra store the list as a Serializable extra; wrapping Arrays.asList
		// in a new ArrayList gives a type that is Serializable.
		screens.put(LocalImageActivity.class, intent(LocalImageActivity.class).putExtra("chooseImgList", (Serializable) pictures));
		screens.put(ImageLookActivity.class, intent(ImageLookActivity.class).putExtra("key_list", (Serializable) pictures)
				.putExtra("chooseImgList", (Serializable) pictures).putExtra("chooseImgPosition", 0));
		// Entities as the list screens pass them, for applications of the stand-in's data in the matching state.
		ApplyEntity apply = new ApplyEntity();
		apply.setVA_ID("3");
		apply.setSCHEDULE(1);
		screens.put(ApplyOfCarDetailActivity.class, intent(ApplyOfCarDetailActivity.class).putExtra("entity", apply));
		MyApplyEntity mine = new MyApplyEntity();
		mine.setVA_ID("27");
		mine.setV_ID("6");
		screens.put(MyApplyOfCarDetailActivity.class, intent(MyApplyOfCarDetailActivity.class).putExtra("entity", mine));
		// sendCar sets VA_ID, SCHEDULE and V_ID; the two send-car screens share VA_ID 15 at
		// schedule 2 with an empty V_ID, while take-car and give-back use schedules 3 and 4 with
		// vehicle ids set.
		screens.put(SendCarManageDetailActivity.class, intent(SendCarManageDetailActivity.class).putExtra("entity", sendCar("15", 2, "")));
		screens.put(SendCarActivity.class, intent(SendCarActivity.class).putExtra("entity", sendCar("15", 2, "")));
		screens.put(TakeCarDetailActivity.class, intent(TakeCarDetailActivity.class).putExtra("entity", sendCar("27", 3, "6")));
		screens.put(GiveBackCarDetailActivity.class, intent(GiveBackCarDetailActivity.class).putExtra("entity", sendCar("33", 4, "12")));
		CarEntity car = new CarEntity();
		car.setV_ID("1");
		screens.put(StatueOfCarDetailActivity.class, intent(StatueOfCarDetailActivity.class).putExtra("entity", car));

		// The table covers the manifest.
		TreeSet<String> declared = new TreeSet<>(), listed = new TreeSet<>();
		// GET_ACTIVITIES makes the package info list the manifest's activities by fully qualified
		// name, and these are compared as sorted sets with the map's class names. Adding or
		// removing an activity in the manifest without doing the same in the map fails here,
		// before any screen is opened.
		for (ActivityInfo a : RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
				RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
			declared.add(a.name);
		}
		for (Class<?> c : screens.keySet()) {
			listed.add(c.getName());
		}
		assertEquals(declared, listed);

		List<String> failed = new ArrayList<>();
		for (Map.Entry<Class<? extends Activity>, Intent> e : screens.entrySet()) {
			try {
				// setup() drives the activity through create, start, post-create, resume and
				// visible; any Throwable from that or from the idle loop is caught and recorded,
				// so the remaining screens still run.
				Activity a = Robolectric.buildActivity(e.getKey(), e.getValue()).setup().get();
				// Fifteen rounds of a 20 ms sleep followed by AppRun's idle() give about 300 ms
				// for work posted from other threads to reach the main looper and run.
				for (int i = 0; i < 15; i++) { // replies come from network threads
					Thread.sleep(20);
					idle();
				}
				// A screen that calls finish() while opening counts as failed even when nothing
				// was thrown.
				if (a.isFinishing()) {
					failed.add(e.getKey().getSimpleName() + ": finished");
				}
			} catch (Throwable t) {
				t.printStackTrace();
				failed.add(e.getKey().getSimpleName() + ": " + t);
			}
		}
		// Failures are joined one per line into the message, so a single run names every broken
		// screen.
		assertTrue(String.join("\n", failed), failed.isEmpty());
	}

	/**
	 * Builds an explicit Intent for class c on the Robolectric application; callers chain their
	 * extras onto the returned Intent.
	 */
	private static Intent intent(Class<? extends Activity> c) {
		return new Intent(RuntimeEnvironment.getApplication(), c);
	}

	/**
	 * Builds the SendCarEntity passed to the send, take and give-back screens, setting only VA_ID,
	 * SCHEDULE and V_ID.
	 */
	private static SendCarEntity sendCar(String id, int schedule, String vId) {
		SendCarEntity e = new SendCarEntity();
		e.setVA_ID(id);
		e.setSCHEDULE(schedule);
		e.setV_ID(vId);
		return e;
	}
}
