/*
 * Launches the app through AppRun, prints the text of its first screen, and saves the whole window
 * as a 480 by 800 PNG under target. The server address it prints is read from the cardata.url
 * system property. The print is a flat list, with one line for each visible text view.
 */
package com.nordano.cardata;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start (README): the server stand-in on this machine, then the app from its launcher under Robolectric.
 * Prints what the screen shows and saves a picture of it to target/screen.png.
 * Run: mvn -B -q test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppRun {
	@Test
	public void start() throws Exception {
		Activity a = launch();
		System.out.println("Server stand-in: " + System.getProperty("cardata.url"));
		System.out.println("Screen: " + a.getClass().getSimpleName());
		print(a.getWindow().getDecorView(), "  ");
		View root = a.getWindow().getDecorView();
		// Lays out the decor view at exactly 480 by 800 before drawing, so that the views fill the
		// bitmap created next at the same size.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: target/screen.png");
	}

	/**
	 * Walks the view tree depth first and prints only visible TextViews, which include buttons and
	 * check boxes as subclasses, with the entry name of their id. A hidden view is skipped
	 * together with all of its children. The indent is passed down unchanged, so every line gets
	 * the same indent.
	 */
	private static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			String id = v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId());
			TextView t = (TextView) v;
			// An empty text falls back to the hint, so an empty field prints as "(hint: ...)". A
			// field with no hint prints "(hint: null)".
			String shown = t.getText().length() > 0 ? t.getText().toString() : "(hint: " + t.getHint() + ")";
			System.out.println(indent + v.getClass().getSimpleName() + " " + id + ": " + shown
					+ (v instanceof CheckBox ? (((CheckBox) v).isChecked() ? " [x]" : " [ ]") : ""));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), indent);
			}
		}
	}
}
