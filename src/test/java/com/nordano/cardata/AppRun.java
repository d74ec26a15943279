package com.nordano.cardata;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stub.server.CarDataServer;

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
		type(login, R.id.login_phone, account);
		type(login, R.id.login_password, password);
		click(login, R.id.login_button);
		waitFor("home screen", () -> pending(login) != null);
		return next(login);
	}
}
