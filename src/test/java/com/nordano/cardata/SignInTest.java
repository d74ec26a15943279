/*
 * Drives the sign-in, home, profile and password screens through AppRun's helpers against the data
 * held by CarDataServer. Each test checks what the user sees: toast text, field contents and which
 * activity is started next. Several steps depend on state that outlives one screen: the static
 * Configs.cookie, the "loginInfo" shared preferences and the users in CarDataServer.data. For that
 * reason, the password test sets lina's password back to 123456 when it ends. Server replies
 * arrive off the main thread, so their results are awaited with waitFor instead of being asserted
 * right after a click.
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
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.CheckBox;

import com.nordano.common.Configs;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

import stub.server.CarDataServer;
import stub.server.Data;
import stub.server.Tracks;

public class SignInTest extends AppRun {

	@Test
	public void signInShowsHomeAndRememberedFields() {
		// Ticking checkBox1 before signing in is what the second launch checks: the account, the
		// password and the tick all come back filled in.
		Activity login = launch();
		((CheckBox) login.findViewById(R.id.checkBox1)).setChecked(true);
		type(login, R.id.login_phone, "admin");
		type(login, R.id.login_password, "123456");
		click(login, R.id.login_button);
		// pending returns the Intent of the next activity started from the given screen, or null,
		// so this waits until sign-in has asked for a new screen; Configs.cookie must be set by
		// then.
		waitFor("home screen", () -> pending(login) != null);
		assertNotNull("the session cookie is kept", Configs.cookie);
		Activity home = next(login);
		assertEquals(MainActivity.class, home.getClass());
		// The login screen finishes itself once it has handed over to MainActivity.
		assertTrue(login.isFinishing());

		Activity again = launch();
		assertEquals("admin", text(again, R.id.login_phone));
		assertEquals("123456", text(again, R.id.login_password));
		assertTrue(((CheckBox) again.findViewById(R.id.checkBox1)).isChecked());

		// with 记住密码 then unticked, the password is kept nowhere on the phone, not even the one remembered
		((CheckBox) again.findViewById(R.id.checkBox1)).setChecked(false);
		// Signing in again with the box unticked must also drop the earlier saved password; the
		// check scans every stored value in "loginInfo", not one key, so a copy under any key
		// fails it.
		click(again, R.id.login_button);
		waitFor("home screen", () -> pending(again) != null);
		Map<String, ?> kept = again.getSharedPreferences("loginInfo", Context.MODE_PRIVATE).getAll();
		assertFalse(kept.toString(), kept.containsValue("123456"));
	}

	@Test
	public void wrongPasswordAndEmptyFieldsAreRefused() {
		Activity login = launch();
		// Empty fields are checked in order, the account before the password, and each refusal is
		// a toast that is already there right after the click.
		click(login, R.id.login_button);
		assertEquals("请输入登录账号", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_phone, "admin");
		click(login, R.id.login_button);
		assertEquals("请输入登录密码", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_password, "wrong1");
		click(login, R.id.login_button);
		// The wrong password is refused by the server, so its toast is awaited; pending being null
		// shows that no screen was started.
		waitFor("the server's refusal", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(pending(login));
	}

	@Test
	public void updateCheckOffersAndDownloadsTheNewVersion() throws Exception {
		// Write permission and a mounted external storage are granted first; with them, launching
		// alone brings up the update offer, without any click.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		launch();
		waitFor("update dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		// Accepting the offer shows a ProgressDialog; the test then waits for an install Intent
		// typed as an Android package archive, whose data path must point to a non-empty file.
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		waitFor("the installer", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertTrue("downloaded " + apk, apk.length() > 0);
	}

	@Test
	public void homeCountsComeFromTheSignedInUsersVehicles() {
		Activity home = signIn("admin", "123456");
		// Expected counts come from CarDataServer's data at its current time: the vehicle count is
		// all of admin's vehicles, and the offline count is those for which Tracks.status returns
		// 3. For example, 5 vehicles with 2 in status 3 give 车辆：5 and 离线：2.
		waitFor("counts", () -> text(home, R.id.gridview_headview_carCount).startsWith("车辆："));
		Data data = CarDataServer.data;
		Data.User admin = data.userByLogin("admin");
		long now = CarDataServer.now();
		int offline = 0;
		for (Data.Vehicle v : data.vehiclesOf(admin)) {
			offline += Tracks.status(v, now) == 3 ? 1 : 0;
		}
		assertEquals("车辆：" + data.vehiclesOf(admin).size(), text(home, R.id.gridview_headview_carCount));
		assertEquals("离线：" + offline, text(home, R.id.gridview_headview_offLineCount));

		// the cookie restored by PersistentCookieStore after the static session state is gone
		Configs.cookie = null;
		// MainActivity is started directly, without passing through the login screen, and must
		// still show the same vehicle count.
		Activity restarted = start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		waitFor("counts after restore", () -> text(restarted, R.id.gridview_headview_carCount)
				.equals("车辆：" + data.vehiclesOf(admin).size()));
	}

	@Test
	public void hubButtonsOpenTheirScreens() {
		Activity home = signIn("admin", "123456");
		// buttons and screens are parallel arrays, so the button at index i must start the class
		// at index i, and both must be edited together.
		int[] buttons = {R.id.main_btnbiao, R.id.main_btnpositon, R.id.main_btn_car_status, R.id.main_btncar,
				R.id.main_btncheck, R.id.main_btnxx, R.id.mian_leftLayout};
		Class<?>[] screens = {ViewMenuActivity.class, PositionOfCarActivity.class, StatusOfCarActivity.class,
				CarScheduActivity.class, DailycheckActivity.class, BindCarActivity.class, PersonInfoActivity.class};
		for (int i = 0; i < buttons.length; i++) {
			click(home, buttons[i]);
			assertEquals(screens[i].getName(), pending(home).getComponent().getClassName());
			// Taking the recorded Intent off the queue makes the next pending() see only the next
			// button's start.
			shadowOf(home).getNextStartedActivity();
		}
		// zhaomin lacks the right needed for main_btncar, so the click shows a toast and starts
		// nothing.
		Activity plain = signIn("zhaomin", "123456");
		click(plain, R.id.main_btncar);
		assertEquals("该用户无此权限。", ShadowToast.getTextOfLatestToast());
		assertNull(pending(plain));
	}

	@Test
	public void profileShowsTheUserAndExitGoesToLogin() {
		Activity home = signIn("zhangwei", "123456");
		click(home, R.id.mian_leftLayout);
		Activity profile = next(home);
		// endsWith lets any label text come before each shown value.
		assertTrue(text(profile, R.id.personinfo_user).endsWith("zhangwei"));
		assertTrue(text(profile, R.id.personinfo_name).endsWith("张伟"));
		assertTrue(text(profile, R.id.personinfo_department).endsWith("运营一组"));
		click(profile, R.id.personinfo_exit);
		assertEquals(LoginActivity.class, next(profile).getClass());
	}

	@Test
	public void changePasswordChecksThenChangesItOnTheServer() {
		Activity home = signIn("lina", "123456");
		click(home, R.id.mian_leftLayout);
		Activity profile = next(home);
		click(profile, R.id.personinfo_changepwd);
		Activity change = next(profile);
		// Each row holds the old, new and confirm passwords followed by the expected toast. Each
		// toast is asserted right after the click, with no waiting, so these refusals happen
		// before any server request completes.
		String[][] refused = {
				{"", "", "", "请输入旧密码！"},
				{"123456", "", "", "请输入新密码！"},
				{"123456", "654321", "", "请输入确认新密码！"},
				{"123456", "654321", "654322", "两次输入的新密码不一致，请确认！"},
				{"123456", "123456", "123456", "新密码不能和旧密码相同，请修改！"},
				{"123456", "12345", "12345", "新密码长度不能小于6位！"}};
		for (String[] c : refused) {
			type(change, R.id.changepwd_oldpwd, c[0]);
			type(change, R.id.changepwd_newpwd, c[1]);
			type(change, R.id.changepwd_newpwd2, c[2]);
			click(change, R.id.changepwd_button1);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		// The wrong old password 111111 passes every client check but is refused by the server,
		// and lina's stored password stays 123456.
		type(change, R.id.changepwd_oldpwd, "111111");
		type(change, R.id.changepwd_newpwd, "654321");
		type(change, R.id.changepwd_newpwd2, "654321");
		click(change, R.id.changepwd_button1);
		waitFor("the server's refusal", () -> "密码修改失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("123456", CarDataServer.data.userByLogin("lina").password);
		// Only the old and confirm fields are retyped; the new-password field still holds 654321
		// from the attempt before.
		type(change, R.id.changepwd_oldpwd, "123456");
		type(change, R.id.changepwd_newpwd2, "654321");
		click(change, R.id.changepwd_button1);
		waitFor("changed", change::isFinishing);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

		// After the change, the old password is refused and the new one signs in to MainActivity.
		Activity old = launch();
		type(old, R.id.login_phone, "lina");
		type(old, R.id.login_password, "123456");
		click(old, R.id.login_button);
		waitFor("refusal", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(MainActivity.class, signIn("lina", "654321").getClass());
		// CarDataServer.data is shared beyond this test, so lina's password is put back to its
		// starting value.
		CarDataServer.data.userByLogin("lina").password = "123456";
	}

	@Test
	public void backLeavesTheApp() {
		Activity home = signIn("admin", "123456");
		// The first back press only shows a toast and keeps the screen open; a second press
		// finishes it.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再次点击退出", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(home.isFinishing());

		// Back on a login screen opened over a signed-in home finishes both, so the app is left
		// instead of returning to the home screen.
		Activity other = signIn("admin", "123456");
		Activity login = launch();
		login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(other.isFinishing());
		assertTrue(login.isFinishing());
	}
}
