/*
 * Drives the daily-check screens under Robolectric and compares what they show and send with the
 * stub server's data in CarDataServer.data and the uploads kept in CheckApi.PICTURES. Each test
 * signs in, walks from the vehicle list through rowIcon and form to the check items, the form, the
 * album, the preview or the records, and hands each finished screen's result back to its caller
 * with answer or receiveResult. Gallery is a content provider that stands in for the device's
 * media store under the "media" authority, and gallery() fills it with JPEG files that it writes
 * to external storage. CarDataServer.data, CheckApi.PICTURES and Gallery's database are static and
 * so shared across tests. The tests that swap the check items or the default time zone put them
 * back in finally.
 */
package com.nordano.cardata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.nordano.bean.Dailycheck;
import com.nordano.bean.DailyChecks;
import com.nordano.common.Configs;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;

import stub.server.CarDataServer;
import stub.server.CheckApi;
import stub.server.Data;
import uk.co.senab.photoview.PhotoView;

/** Daily checks: the vehicle list, registering a check with photos, the album, the records and one record. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class DailyCheckTest extends AppRun {

	/**
	 * Runs before every test. Robolectric.setupContentProvider creates Gallery and calls its
	 * onCreate, which drops and recreates the images table, so each test starts with an empty
	 * gallery even though the database object is reused.
	 */
	@Before
	public void device() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.CAMERA);
		// Mounted for all tests; albumWithoutStorageIgnoresItsButtons switches it to MEDIA_REMOVED
		// only after the form is open.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// MediaStore's authority is "media", so queries and inserts on
		// MediaStore.Images.Media.EXTERNAL_CONTENT_URI go to Gallery.
		Robolectric.setupContentProvider(Gallery.class, "media");
	}

	/**
	 * The test expects pages of nine rows. With 12 vehicles for admin it waits for 9 rows, then 12
	 * after loading more, then 9 again after the pull.
	 */
	@Test
	public void vehicleListPagesRefreshesAndShowsOnlyAPickedPlate() {
		Activity daily = dailyCheck();
		ListView list = daily.findViewById(R.id.listview);
		int all = CarDataServer.data.vehiclesOf(CarDataServer.data.userByLogin("admin")).size();
		waitFor("the vehicles", () -> rows(list, Dailycheck.class).size() == Math.min(9, all));
		loadMore(list);
		waitFor("the next page", () -> rows(list, Dailycheck.class).size() == Math.min(18, all));
		pull(list);
		waitFor("the first page again", () -> rows(list, Dailycheck.class).size() == Math.min(9, all));

		// Taking row index 3 needs at least four vehicles on the first page.
		Data.Vehicle v = CarDataServer.data.vehicle(rows(list, Dailycheck.class).get(3).V_ID);
		showOnly(daily, list, v.V_PLATES);
		// Adapter position 0 holds the pull header (see
		// offlineRefreshAndLoadMoreStopTheirIndicators), so the one vehicle left is at position 1.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals(v.V_PLATES, text(row, R.id.car_plate));
		assertEquals(CarDataServer.data.deptName(v.CD_ID), text(row, R.id.department));
		assertEquals(String.valueOf(v.V_MILEAGE), text(row, R.id.car_mileage));
		// The range from 2000 to 9999 takes every check of the vehicle, newest first, so element 0
		// is the latest one. A vehicle with no checks must show an empty name and time.
		List<String> checked = checks(v.V_ID, LocalDate.of(2000, 1, 1), LocalDate.of(9999, 12, 31));
		Data.Check last = checked.isEmpty() ? null : CarDataServer.data.check(checked.get(0));
		assertEquals(last == null ? "" : CarDataServer.data.userName(last.DC_CREATER), text(row, R.id.check_name));
		assertEquals(last == null ? "" : last.DC_CREATETIME, text(row, R.id.check_time));
		// Clearing the search must bring back the full first page, not the filtered one.
		type(daily, R.id.search, "");
		waitFor("all vehicles again", () -> rows(list, Dailycheck.class).size() == Math.min(9, all));
	}

	@Test
	public void aCheckWithTwoAbnormalItemsAndTwoPhotosIsStoredAndShownInTheRecords() {
		List<String> photos = gallery(3);
		Activity daily = dailyCheck();
		ListView list = daily.findViewById(R.id.listview);
		String car = firstVehicle(list);
		// Marks item places 1 and 3 abnormal. The form stores the remaining items as the normal
		// ones.
		Activity form = form(daily, list, car, 1, 3);
		type(form, R.id.note, "灯光和机油异常");
		// Grid places 1 and 2 are the two newest photos, because place 0 is the camera tile.
		choosePhotos(form, 1, 2);
		assertEquals(2, photoCells(form));

		click(form, R.id.next);
		waitFor("registered", form::isFinishing);
		assertEquals("登记成功", ShadowToast.getTextOfLatestToast());
		Data.Check c = last(car);
		List<Data.CheckItem> items = CarDataServer.data.checkItems;
		assertEquals("灯光和机油异常", c.DC_REMARKS);
		assertEquals(LocalDate.now().toString(), c.DC_CHECKDATE);
		// The project string lists the normal items in item order, joined by commas. Naming items
		// 0, 2, 4 and 5 only matches when there are exactly six check items.
		assertEquals(String.join(",", items.get(0).DCP_PROJECT, items.get(2).DCP_PROJECT, items.get(4).DCP_PROJECT,
				items.get(5).DCP_PROJECT), c.DC_CHECKPROJECT);
		String[] codes = c.DC_PICTUREPATH.split(";");
		// Two photos give two different upload codes, separated by ';'.
		assertEquals(2, new HashSet<>(Arrays.asList(codes)).size());
		// Each code must be a key of CheckApi.PICTURES, because a missing code makes get return
		// null and the indexing throw.
		for (String code : codes) assertEquals((byte) 0xd8, CheckApi.PICTURES.get(code)[1]);

		Activity back = next(form);
		assertEquals(DailycheckActivity.class, back.getClass());
		ListView again = back.findViewById(R.id.listview);
		firstVehicle(again);
		// The registered vehicle is the first one, and position 0 is the header, so its row is at
		// position 1.
		View row = again.getAdapter().getView(1, null, again);
		assertEquals(c.DC_CREATETIME, text(row, R.id.check_time));
		assertEquals(CarDataServer.data.userName(c.DC_CREATER), text(row, R.id.check_name));
		Activity records = rowIcon(back, again, car, R.id.check_report);
		Activity details = openRecord(records, c.DC_ID);
		List<Boolean> marked = new ArrayList<>();
		// Only the items at places 1 and 3 show as abnormal, matching the marks made in form.
		for (int i = 0; i < items.size(); i++) marked.add(i == 1 || i == 3);
		assertEquals(marked, abnormal(details));
		// below the items: the remark and one thumbnail per photo, loaded from the server (not the placeholder)
		ListView itemList = details.findViewById(R.id.listview);
		// The footer only exists as a child once the list is laid out. Taking the last child as
		// the footer assumes every item row fits on the 640dp screen.
		layout(details);
		View foot = itemList.getChildAt(itemList.getChildCount() - 1);
		assertEquals("备注： 灯光和机油异常", text(foot, R.id.footView_remark));
		RecyclerView thumbs = foot.findViewById(R.id.footView_recyclerView);
		assertEquals(2, thumbs.getAdapter().getItemCount());
		for (int i = 0; i < 2; i++) {
			ImageView thumb = cell(thumbs, i).findViewById(R.id.item_image);
			// Each thumbnail counts as loaded only when its drawable becomes a GlideDrawable,
			// which a placeholder is not.
			waitFor("thumbnail " + i, () -> thumb.getDrawable() instanceof GlideDrawable);
		}
	}

	@Test
	public void albumListsTheGalleryPreviewsAndReturnsTheChoiceToTheForm() {
		List<String> photos = gallery(3);
		Activity daily = dailyCheck();
		ListView list = daily.findViewById(R.id.listview);
		Activity form = form(daily, list, firstVehicle(list));
		Intent request = openAlbum(form);
		Activity album = start(request);
		assertEquals("相册", text(album, R.id.local_titleName));
		RecyclerView grid = albumGrid(album);
		// One cell per photo plus the camera tile at place 0, which has no badge.
		assertEquals(1 + photos.size(), grid.getAdapter().getItemCount());
		assertEquals(View.GONE, cell(grid, 0).findViewById(R.id.item_ischoose).getVisibility());
		assertEquals("完成", text(album, R.id.localImg_ok_TV));
		// Grid places 1 and 3 are photos.get(0) and photos.get(2), because the album lists newest
		// first.
		cell(grid, 1).findViewById(R.id.item_ischoose).performClick();
		cell(grid, 3).findViewById(R.id.item_ischoose).performClick();
		idle();
		assertEquals("完成(2)", text(album, R.id.localImg_ok_TV));
		// The badge shows the order of the pick, so the second photo ticked reads "2".
		assertEquals("2", text(cell(grid, 3), R.id.item_ischoose));

		// a photo tapped opens the preview on it, among all photos; it is unticked there and back goes back
		cell(grid, 3).findViewById(R.id.photo).performClick();
		idle();
		// The preview gets every photo and the index in that list. Grid place 3 minus the camera
		// tile gives index 2, shown as "3/3".
		Intent look = pending(album);
		assertEquals(photos, look.getSerializableExtra("key_list"));
		assertEquals(2, look.getIntExtra("chooseImgPosition", -1));
		assertEquals(Arrays.asList(photos.get(0), photos.get(2)), look.getSerializableExtra("chooseImgList"));
		Activity preview = next(album);
		assertEquals("3/3", text(preview, R.id.imagelook_titleName));
		assertEquals("已选择", text(preview, R.id.imagelook_choose_TV));
		// Unticking in the preview must carry back to the album, which drops from two chosen
		// photos to one.
		click(preview, R.id.imagelook_choose_TV);
		assertEquals("选择", text(preview, R.id.imagelook_choose_TV));
		click(preview, R.id.imagelook_leftLayout);
		answer(album, look, preview);
		assertEquals("完成(1)", text(album, R.id.localImg_ok_TV));

		// the preview of the choice shows the photo full size; 完成 there returns the choice to the form
		click(album, R.id.localImg_prelook_TV);
		// Previewing the choice only lists the one chosen photo, hence "1/1".
		look = pending(album);
		preview = next(album);
		assertEquals("1/1", text(preview, R.id.imagelook_titleName));
		PhotoView page = preview.findViewById(R.id.preLookItem_photoView);
		layout(preview);
		waitFor("the photo", () -> page.getDrawable() instanceof GlideBitmapDrawable);
		Bitmap shown = ((GlideBitmapDrawable) page.getDrawable()).getBitmap();
		// The source JPEG is 64 by 48, and 64 × 3 = 48 × 4 = 192, so the shown bitmap must keep
		// the 4:3 shape at whatever size it is loaded.
		assertEquals(shown.getWidth() * 3, shown.getHeight() * 4);
		// The chosen photo is photos.get(0), that is IMG_2 with colour(2) = rgb(40, 100, 200). Its
		// centre pixel must have a red value of 40 within 8, since JPEG compression shifts colours
		// a little.
		assertEquals(Color.red(colour(photos.size() - 1)), Color.red(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)), 8);
		click(preview, R.id.imagelook_ok_TV);
		// The results go back in two steps: preview to album, then album to form.
		answer(album, look, preview);
		answer(form, request, album);
		assertEquals(1, photoCells(form));
		// Opening the album again shows which choice the form now holds. openAlbum consumes that
		// started intent, so nothing is left pending.
		assertEquals(Arrays.asList(photos.get(0)), openAlbum(form).getSerializableExtra("chooseImgList"));

		// Cell 0 is the one photo, and its delete button empties the choice.
		cell(form.findViewById(R.id.jiancha_recyclerView), 0).findViewById(R.id.chooseIma_delBtn).performClick();
		assertEquals(0, photoCells(form));
	}

	@Test
	public void cameraTileAddsTheTakenPhotoToTheChoice() {
		List<String> photos = gallery(1);
		Activity daily = dailyCheck();
		ListView list = daily.findViewById(R.id.listview);
		Activity form = form(daily, list, firstVehicle(list));
		Intent request = openAlbum(form);
		Activity album = start(request);
		RecyclerView grid = albumGrid(album);
		// Ticks the only gallery photo before taking another one, so the result must hold both.
		cell(grid, 1).findViewById(R.id.item_ischoose).performClick();
		cell(grid, 0).findViewById(R.id.photo).performClick();
		idle();
		// getNextStartedActivity removes each intent it returns, so the loop skips any other
		// started screens until the capture request appears.
		Intent camera = shadowOf(album).getNextStartedActivity();
		while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.getAction())) camera = shadowOf(album).getNextStartedActivity();
		File taken = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// The album asks the camera to write into Configs.FILE_PATH.
		assertEquals(new File(Configs.FILE_PATH), taken.getParentFile());
		// The test writes the file that a camera would have written at the requested path.
		jpeg(taken, Color.RED);
		// RESULT_OK comes with no data, so the album has to use the path it passed in
		// EXTRA_OUTPUT.
		shadowOf(album).receiveResult(camera, Activity.RESULT_OK, null);
		answer(form, request, album);
		assertEquals(2, photoCells(form));
		// The gallery pick comes first and the taken photo is appended after it.
		assertEquals(Arrays.asList(photos.get(0), taken.getPath()), openAlbum(form).getSerializableExtra("chooseImgList"));
	}

	@Test
	public void albumTakesAtMostNinePhotos() {
		gallery(10);
		Activity daily = dailyCheck();
		ListView list = daily.findViewById(R.id.listview);
		Activity form = form(daily, list, firstVehicle(list));
		Intent request = openAlbum(form);
		Activity album = start(request);
		RecyclerView grid = albumGrid(album);
		// Ticks places 1 to 10. The tenth tick is refused, so place 10 keeps an empty badge and
		// the count stays at nine.
		for (int p = 1; p <= 10; p++) cell(grid, p).findViewById(R.id.item_ischoose).performClick();
		idle();
		assertEquals("最多只能选择9张照片", ShadowToast.getTextOfLatestToast());
		assertEquals("完成(9)", text(album, R.id.localImg_ok_TV));
		assertEquals("", text(cell(grid, 10), R.id.item_ischoose));

		ShadowToast.reset();
		// With nine chosen, the camera tile is refused and starts no screen.
		cell(grid, 0).findViewById(R.id.photo).performClick();
		idle();
		assertEquals("最多只能选择9张照片", ShadowToast.getTextOfLatestToast());
		assertNull(pending(album));

		ShadowToast.reset();
		// Grid place 10 is not chosen, so choosing it in the preview must also be refused while
		// the preview still shows the nine.
		cell(grid, 10).findViewById(R.id.photo).performClick();
		idle();
		Activity preview = next(album);
		click(preview, R.id.imagelook_choose_TV);
		assertEquals("最多只能选择9张照片", ShadowToast.getTextOfLatestToast());
		assertEquals("完成(9)", text(preview, R.id.imagelook_ok_TV));

		click(album, R.id.localImg_ok_LL);
		answer(form, request, album);
		assertEquals(9, photoCells(form));
	}

	@Test
	public void aCheckWithoutPhotosOrNormalItemsIsRegisteredOnThePickedDate() {
		Activity daily = dailyCheck();
		ListView list = daily.findViewById(R.id.listview);
		String car = firstVehicle(list);
		// All six item places are marked abnormal, so no normal item remains and the project
		// string is empty.
		Activity form = form(daily, list, car, 0, 1, 2, 3, 4, 5);
		LocalDate day = LocalDate.now().minusDays(3);
		pickTime(form, R.id.time, day.atTime(9, 30));
		assertEquals(day + " 09:30", text(form, R.id.time));
		// The count of stored uploads before and after shows that a check without photos uploads
		// nothing.
		int uploads = CheckApi.PICTURES.size();
		click(form, R.id.next);
		waitFor("registered", form::isFinishing);
		Data.Check c = last(car);
		assertEquals(day.toString(), c.DC_CHECKDATE);
		assertEquals("", c.DC_CHECKPROJECT);
		assertEquals("", c.DC_PICTUREPATH);
		assertEquals(uploads, CheckApi.PICTURES.size());
	}

	@Test
	public void recordsListTheVehiclesChecksInThePickedRange() {
		Activity daily = dailyCheck();
		ListView list = daily.findViewById(R.id.listview);
		String car = firstVehicle(list);
		Activity records = rowIcon(daily, list, car, R.id.check_report);
		LocalDate today = LocalDate.now();
		// The records screen opens on the first of the current month at midnight and lists that
		// month's checks up to today.
		assertEquals(today.withDayOfMonth(1) + " 00:00", text(records, R.id.start_time));
		ListView rows = records.findViewById(R.id.listview);
		// checks() builds the expected ids from the stub data, newest first. recordIds stays null
		// until the screen's first answer, so equals keeps waiting until then.
		waitFor("this month's checks", () -> checks(car, today.withDayOfMonth(1), today).equals(recordIds(rows)));

		LocalDate from = today.minusDays(30);
		// Moves the start back 30 days. The new range only applies after the query button is
		// pressed.
		pickTime(records, R.id.start_time, from.atStartOfDay());
		click(records, R.id.bt_query);
		List<String> expected = checks(car, from, today);
		waitFor("the last 30 days' checks", () -> expected.equals(recordIds(rows)));
		Data.Check newest = CarDataServer.data.check(expected.get(0));
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals(CarDataServer.data.userName(newest.DC_CREATER), text(row, R.id.name));
		assertEquals(newest.DC_CHECKDATE, text(row, R.id.time));

		// The end time is saved first so the test can show that the refused pick leaves it
		// unchanged.
		String end = text(records, R.id.end_time);
		pickTime(records, R.id.end_time, from.minusDays(1).atStartOfDay());
		assertEquals("请选择大于开始时间", ShadowToast.getTextOfLatestToast());
		assertEquals(end, text(records, R.id.end_time));
	}

	@Test
	public void recordShowsEachItemNormalOrAbnormal() {
		// Picks the first stored check that has some but not all items normal, so the record shows
		// both kinds of row.
		Data.Check seed = CarDataServer.data.checks.stream().filter(c -> !c.DC_CHECKPROJECT.isEmpty()
				&& c.DC_CHECKPROJECT.split(",").length < CarDataServer.data.checkItems.size()).findFirst().get();
		List<String> normal = Arrays.asList(seed.DC_CHECKPROJECT.split(","));
		Activity daily = dailyCheck();
		ListView list = daily.findViewById(R.id.listview);
		firstVehicle(list);
		showOnly(daily, list, CarDataServer.data.vehicle(seed.V_ID).V_PLATES);
		Activity records = rowIcon(daily, list, seed.V_ID, R.id.check_report);
		// Waits for the screen's first list before changing the range.
		waitFor("this month's checks", () -> ((ListView) records.findViewById(R.id.listview)).getAdapter() != null);
		// Starting the range on the seed's own date puts the seed inside the queried range.
		pickTime(records, R.id.start_time, LocalDate.parse(seed.DC_CHECKDATE).atStartOfDay());
		click(records, R.id.bt_query);
		Activity details = openRecord(records, seed.DC_ID);
		List<Boolean> expected = new ArrayList<>();
		// An item is expected abnormal exactly when its name is missing from the seed's normal
		// list.
		for (Data.CheckItem i : CarDataServer.data.checkItems) expected.add(!normal.contains(i.DCP_PROJECT));
		assertTrue(expected.contains(true));
		assertEquals(expected, abnormal(details));
		ListView items = details.findViewById(R.id.listview);
		assertEquals("no photos, no footer", 0, items.getFooterViewsCount());
		assertEquals(CarDataServer.data.checkItems.get(0).D_TEXT, text(items.getAdapter().getView(0, null, items), R.id.type));
	}

	@Test
	public void offlineRefreshAndLoadMoreStopTheirIndicators() {
		Activity daily = dailyCheck();
		ListView list = daily.findViewById(R.id.listview);
		firstVehicle(list);
		// A null active network makes the app see itself as offline.
		shadowOf((ConnectivityManager) daily.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		pull(list);
		// Position 0 is the pull header, and its first child's first child holds the hint text.
		TextView hint = (TextView) ((ViewGroup) ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0)).getChildAt(0);
		assertEquals("正在刷新...", hint.getText().toString());
		// The header must close even though the refresh fails, and the toast asks for a network.
		waitFor("the header to close", () -> hint.getText().toString().equals("下拉刷新"));
		assertEquals("请先连接网络！", ShadowToast.getTextOfLatestToast());
		// Loading more must also fail while offline, and loadMore reports that failure as false.
		assertFalse(loadMore(list));
	}

	@Test
	@Config(qualifiers = "w360dp-h400dp")
	public void choicesOfRowsOffScreenAreKeptAndSent() {
		Activity daily = dailyCheck();
		ListView list = daily.findViewById(R.id.listview);
		Activity items = rowIcon(daily, list, firstVehicle(list), R.id.check_in);
		ListView itemList = items.findViewById(R.id.listview);
		waitFor("the check items", () -> itemList.getAdapter() != null);
		List<Data.CheckItem> all = CarDataServer.data.checkItems;
		layout(items);
		assertTrue(itemList.getChildCount() < all.size());
		mark(itemList, 0, R.id.radio_abnormal);
		// scrolled down bit by bit: the rows coming into view take the views of rows gone by, and
		// show their own choice (normal), not the first row's
		for (int i = 0; i < 200 && itemList.getLastVisiblePosition() < all.size() - 1; i++) {
			itemList.scrollListBy(10);
			for (int c = 0; c < itemList.getChildCount(); c++) {
				if (itemList.getFirstVisiblePosition() + c == 0) continue;
				assertTrue(((RadioButton) itemList.getChildAt(c).findViewById(R.id.radio_normal)).isChecked());
			}
		}
		// mark works through the row on screen, so the last item can only be ticked once scrolling
		// has brought it into view.
		mark(itemList, all.size() - 1, R.id.radio_abnormal);
		for (int i = 0; i < 200 && itemList.getFirstVisiblePosition() > 0; i++) itemList.scrollListBy(-10);
		// After scrolling back, child 0 is position 0 again and must still show the abnormal
		// choice made before scrolling.
		assertTrue(((RadioButton) itemList.getChildAt(0).findViewById(R.id.radio_abnormal)).isChecked());
		click(items, R.id.next);
		List<String> normal = new ArrayList<>();
		// Items 0 and the last one are abnormal, so PROJECT must hold the rest in order. With six
		// items that is indices 1 to 4.
		for (int i = 1; i < all.size() - 1; i++) normal.add(all.get(i).DCP_PROJECT);
		assertEquals(normal, pending(items).getStringArrayListExtra("PROJECT"));
	}

	@Test
	public void aRecordOfOneAbnormalItemShowsItAbnormal() {
		List<Data.CheckItem> all = CarDataServer.data.checkItems;
		// Cuts the static item list down to one item, so the check's normal list ends up empty.
		// The finally block restores the list for the other tests.
		CarDataServer.data.checkItems = new ArrayList<>(all.subList(0, 1));
		try {
			Activity daily = dailyCheck();
			ListView list = daily.findViewById(R.id.listview);
			String car = firstVehicle(list);
			Activity form = form(daily, list, car, 0);
			click(form, R.id.next);
			waitFor("registered", form::isFinishing);
			Activity records = rowIcon(daily, list, car, R.id.check_report);
			assertEquals(Arrays.asList(true), abnormal(openRecord(records, last(car).DC_ID)));
		} finally {
			CarDataServer.data.checkItems = all;
		}
	}

	@Test
	public void recordsStartOnTheFirstOfTheMonthWestOfUtc() {
		TimeZone zone = TimeZone.getDefault();
		// New York lies west of UTC, so its local date and the UTC date can differ. The start must
		// still be the first of the month by the local calendar. The finally block restores the
		// default zone.
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try {
			Activity daily = dailyCheck();
			ListView list = daily.findViewById(R.id.listview);
			Activity records = rowIcon(daily, list, firstVehicle(list), R.id.check_report);
			assertEquals(LocalDate.now().withDayOfMonth(1) + " 00:00", text(records, R.id.start_time));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void albumPhotosScrolledIntoViewShowTheirBadge() {
		gallery(40);
		Activity daily = dailyCheck();
		ListView list = daily.findViewById(R.id.listview);
		Activity album = start(openAlbum(form(daily, list, firstVehicle(list))));
		RecyclerView grid = albumGrid(album);
		layout(album);
		int last = grid.getAdapter().getItemCount() - 1;
		// Scrolls 20 pixels at a time for at most 400 steps, until the last cell is bound. Each
		// photo cell that scrolls in (position above 0) must show its badge.
		for (int i = 0; i < 400 && grid.findViewHolderForAdapterPosition(last) == null; i++) {
			grid.scrollBy(0, 20);
			for (int c = 0; c < grid.getChildCount(); c++) {
				View shown = grid.getChildAt(c);
				if (grid.getChildAdapterPosition(shown) > 0) {
					assertEquals(View.VISIBLE, shown.findViewById(R.id.item_ischoose).getVisibility());
				}
			}
		}
		// By the end the camera tile has scrolled out, which proves the grid was longer than the
		// screen.
		assertTrue(grid.findViewHolderForAdapterPosition(0) == null);
	}

	@Test
	public void albumWithoutStorageIgnoresItsButtons() {
		Activity daily = dailyCheck();
		ListView list = daily.findViewById(R.id.listview);
		Activity form = form(daily, list, firstVehicle(list));
		// Storage is removed only after the form is open, so only the album sees it as missing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Activity album = start(openAlbum(form));
		assertEquals("暂无外部存储", ShadowToast.getTextOfLatestToast());
		layout(album);
		// tap sends real touch events instead of performClick, so the buttons are reached through
		// touch handling.
		tap(album, R.id.localImg_ok_LL);
		tap(album, R.id.localImg_prelook_TV);
		assertFalse(album.isFinishing());
		assertNull(pending(album));
	}

	@Test
	public void aPhotoTakenWhileTheAlbumWasRecreatedJoinsTheChoice() {
		List<String> photos = gallery(1);
		Activity daily = dailyCheck();
		ListView list = daily.findViewById(R.id.listview);
		Activity form = form(daily, list, firstVehicle(list));
		Intent request = openAlbum(form);
		// Built with a controller so the album can be recreated between asking the camera and
		// getting its answer.
		ActivityController<LocalImageActivity> album = Robolectric.buildActivity(LocalImageActivity.class, request).setup();
		RecyclerView grid = albumGrid(album.get());
		cell(grid, 1).findViewById(R.id.item_ischoose).performClick();
		cell(grid, 0).findViewById(R.id.photo).performClick();
		idle();
		Intent camera = shadowOf(album.get()).getNextStartedActivity();
		while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.getAction())) camera = shadowOf(album.get()).getNextStartedActivity();
		File taken = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// Recreation swaps in a new activity instance. album.get() afterwards returns that new
		// instance, and it must still know the requested photo path.
		album.recreate();
		jpeg(taken, Color.RED);
		shadowOf(album.get()).receiveResult(camera, Activity.RESULT_OK, null);
		answer(form, request, album.get());
		assertEquals(Arrays.asList(photos.get(0), taken.getPath()), openAlbum(form).getSerializableExtra("chooseImgList"));
	}

	// ---- the device's gallery (the host's part) ----

	/** The device's media store: the images the host put on the device, queried as the media provider is. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static, so every Gallery instance uses one in-memory database created once with
		 * SQLiteDatabase.create(null).
		 */
		private static SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			if (db == null) db = SQLiteDatabase.create(null);
			// Dropping the table clears the previous test's photos, because the database object
			// outlives the provider.
			db.execSQL("DROP TABLE IF EXISTS images");
			// The columns carry MediaStore's names: DATA is "_data", MIME_TYPE is "mime_type" and
			// DATE_MODIFIED is "date_modified".
			db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, mime_type TEXT, date_modified INTEGER)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The URI is ignored. Projection, selection and sort order go straight to SQLite, so
			// the caller's ordering applies.
			return db.query("images", projection, selection, args, null, null, order);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// db.insert gives the new row id, or -1 if the insert fails, and it is appended to the
			// URI as a media row id.
			return ContentUris.withAppendedId(uri, db.insert("images", null, values));
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** n small JPEG photos put on the device and into its media store; newest first, as the album lists them. */
	private static List<String> gallery(int n) {
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		dir.mkdirs();
		List<String> paths = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			// The file names follow the loop index: IMG_0, IMG_1 and so on.
			File f = new File(dir, "IMG_" + i + ".jpg");
			jpeg(f, colour(i));
			ContentValues v = new ContentValues();
			v.put(MediaStore.Images.Media.DATA, f.getPath());
			v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			// A larger index counts as more recently modified, so IMG_(n−1) is the newest.
			v.put(MediaStore.Images.Media.DATE_MODIFIED, i);
			RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
			// Adding at the front reverses the order: for n = 3 the list is IMG_2, IMG_1, IMG_0.
			paths.add(0, f.getPath());
		}
		return paths;
	}

	private static int colour(int i) {
		// The photos differ only in red, 20 × i, which lets a test tell them apart. For example, i
		// = 2 gives a red value of 40.
		return Color.rgb(20 * i, 100, 200);
	}

	private static void jpeg(File f, int color) {
		// The 64 by 48 size gives the 4:3 shape that the preview test checks.
		Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (OutputStream out = new FileOutputStream(f)) {
			// Quality 90 is lossy, which is why colour checks allow a small difference.
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			// Turns a write failure into a test failure.
			throw new AssertionError(e);
		}
	}

	// ---- driving the screens ----

	private static Activity dailyCheck() {
		return open(signIn("admin", "123456"), R.id.main_btncheck);
	}

	/** Waits for the vehicles and gives the first one's id. */
	private static String firstVehicle(ListView list) {
		waitFor("the vehicles", () -> rows(list, Dailycheck.class).size() > 0);
		return rows(list, Dailycheck.class).get(0).V_ID;
	}

	/** From the vehicle's 登记 icon: the check items, those at these places marked 异常, then 下一步: the form. */
	private static Activity form(Activity daily, ListView list, String vId, int... abnormal) {
		Activity items = rowIcon(daily, list, vId, R.id.check_in);
		ListView itemList = items.findViewById(R.id.listview);
		waitFor("the check items", () -> itemList.getAdapter() != null);
		layout(items);
		assertEquals(CarDataServer.data.checkItems.size(), itemList.getChildCount());
		// The child index equals the item place only because every row is on screen, as the
		// assertion above checks.
		for (int i : abnormal) ((RadioButton) itemList.getChildAt(i).findViewById(R.id.radio_abnormal)).performClick();
		click(items, R.id.next);
		return next(items);
	}

	/** Taps an icon of the vehicle's row and starts the screen it opens. */
	private static Activity rowIcon(Activity daily, ListView list, String vId, int icon) {
		List<Dailycheck> rows = rows(list, Dailycheck.class);
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).V_ID.equals(vId)) {
				// Position i + 1 skips the header at position 0. A fresh view from getView is
				// used, so the row does not need to be on screen.
				list.getAdapter().getView(i + 1, null, list).findViewById(icon).performClick();
				return next(daily);
			}
		}
		throw new AssertionError("no row for vehicle " + vId);
	}

	/** Ticks the radio button of the check item at this place (its row on screen). */
	private static void mark(ListView itemList, int position, int button) {
		// The child index is the place minus the first visible position, so the row must be on
		// screen or getChildAt returns null.
		View row = itemList.getChildAt(position - itemList.getFirstVisiblePosition());
		((RadioButton) row.findViewById(button)).performClick();
		idle();
	}

	/** A finger put on the view and lifted, as the screen gets a tap. */
	private static void tap(Activity a, int id) {
		View v = a.findViewById(id);
		// Down at time 0 and up at 10 ms, both at point (1, 1) inside the view.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
	}

	/** Types three letters of the plate, picks it from the drop-down and waits for the list of that vehicle alone. */
	private static void showOnly(Activity daily, ListView list, String plate) {
		// Characters 1 to 3 of the plate; the first character is skipped.
		type(daily, R.id.search, plate.substring(1, 4));
		choose(plate);
		waitFor("only " + plate, () -> rows(list, Dailycheck.class).size() == 1 && rows(list, Dailycheck.class).get(0).V_PLATES.equals(plate));
	}

	/** Opens the album from the form's add tile, ticks the photos at these grid places, taps 完成 and hands the
	 *  album's answer back to the form. */
	private static void choosePhotos(Activity form, int... places) {
		Intent request = openAlbum(form);
		Activity album = start(request);
		RecyclerView grid = albumGrid(album);
		// Place 0 is the camera tile, so photo places start at 1.
		for (int p : places) cell(grid, p).findViewById(R.id.item_ischoose).performClick();
		idle();
		click(album, R.id.localImg_ok_LL);
		answer(form, request, album);
	}

	private static Intent openAlbum(Activity form) {
		RecyclerView grid = form.findViewById(R.id.jiancha_recyclerView);
		// The last cell of the form's grid is the add tile.
		cell(grid, grid.getAdapter().getItemCount() - 1).findViewById(R.id.chooseIma_imageView).performClick();
		idle();
		Intent request = pending(form);
		assertEquals(LocalImageActivity.class.getName(), request.getComponent().getClassName());
		// Removes the album request from the started-activity queue, since tests start the album
		// themselves from the returned intent.
		shadowOf(form).getNextStartedActivity();
		return request;
	}

	private static RecyclerView albumGrid(Activity album) {
		RecyclerView grid = album.findViewById(R.id.localImg_recyclerView);
		waitFor("the gallery", () -> grid.getAdapter() != null);
		return grid;
	}

	/** Hands the result of a finished screen back to the screen that asked for it. */
	private static void answer(Activity to, Intent request, Activity from) {
		assertTrue(from.isFinishing());
		// Passes the finished screen's result code and intent back to onActivityResult of the
		// screen that asked.
		shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		idle();
	}

	/** The cell at this place of a grid, laid out as shown. */
	private static View cell(RecyclerView grid, int position) {
		// The layout must be up to date first. findViewHolderForAdapterPosition returns null for a
		// cell that is not bound, such as one scrolled out.
		layout(grid.getRootView());
		return grid.findViewHolderForAdapterPosition(position).itemView;
	}

	/** The photos the form's grid shows (cells with a delete button; the add tile has none). */
	private static int photoCells(Activity form) {
		RecyclerView grid = form.findViewById(R.id.jiancha_recyclerView);
		int n = 0;
		for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
			// Only photo cells show a delete button, so the add tile adds nothing to the count.
			n += cell(grid, i).findViewById(R.id.chooseIma_delBtn).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		return n;
	}

	/** Opens the record of this check from the records screen. */
	private static Activity openRecord(Activity records, String dcId) {
		ListView list = records.findViewById(R.id.listview);
		waitFor("the record " + dcId, () -> recordPosition(list, dcId) >= 0);
		int p = recordPosition(list, dcId);
		// Clicks with a fresh view at place p, so the record need not be on screen.
		list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
		return next(records);
	}

	private static int recordPosition(ListView list, String dcId) {
		Adapter a = list.getAdapter();
		// Returns -1 when there is no adapter yet or the check is not listed, which keeps waitFor
		// polling.
		for (int i = 0; a != null && i < a.getCount(); i++) {
			if (((DailyChecks) a.getItem(i)).DC_ID.equals(dcId)) return i;
		}
		return -1;
	}

	/** Per item row of a record (the footer aside): whether it is marked abnormal. */
	private static List<Boolean> abnormal(Activity details) {
		ListView list = details.findViewById(R.id.listview);
		waitFor("the items", () -> list.getAdapter() != null);
		List<Boolean> l = new ArrayList<>();
		// Footer rows are left out, so only item rows are read.
		for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			View icon = list.getAdapter().getView(i, null, list).findViewById(R.id.image);
			// A row counts as abnormal when its icon was created from icon_cha.
			l.add(shadowOf(icon.getBackground()).getCreatedFromResId() == R.drawable.icon_cha);
		}
		return l;
	}

	/** The check last stored for the vehicle. */
	private static Data.Check last(String vId) {
		Data.Check found = null;
		// Later entries replace earlier ones, so the result is the last stored check of the
		// vehicle, or null if it has none.
		for (Data.Check c : CarDataServer.data.checks) if (c.V_ID.equals(vId)) found = c;
		return found;
	}

	/** The ids of the vehicle's checks dated from..to, newest first. */
	private static List<String> checks(String vId, LocalDate from, LocalDate to) {
		List<Data.Check> l = new ArrayList<>();
		for (Data.Check c : CarDataServer.data.checks) {
			// The dates are "yyyy-MM-dd" text, like LocalDate.toString(), so comparing the strings
			// orders them by date. Both ends of the range are included.
			if (c.V_ID.equals(vId) && c.DC_CHECKDATE.compareTo(from.toString()) >= 0 && c.DC_CHECKDATE.compareTo(to.toString()) <= 0) l.add(c);
		}
		// Sorts by date, then creation time, then numeric id, so id "10" comes after "9", and the
		// reversal puts the newest first.
		l.sort(Comparator.comparing((Data.Check c) -> c.DC_CHECKDATE).thenComparing(c -> c.DC_CREATETIME)
				.thenComparing(c -> Integer.parseInt(c.DC_ID)).reversed());
		List<String> ids = new ArrayList<>();
		for (Data.Check c : l) ids.add(c.DC_ID);
		return ids;
	}

	/** The check ids the records screen lists (null before its first answer). */
	private static List<String> recordIds(ListView list) {
		Adapter a = list.getAdapter();
		if (a == null) return null;
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < a.getCount(); i++) ids.add(((DailyChecks) a.getItem(i)).DC_ID);
		return ids;
	}
}
