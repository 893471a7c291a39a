/*
 * Walks the app from the launcher to an event's detail inside one Robolectric test, printing and
 * saving each screen. Each step follows the intent the previous activity started: open builds that
 * activity, waits, drains the main looper and calls show. show lists the visible texts and draws
 * the decor view into a numbered PNG, so the files sort in the order they were taken.
 */
package com.pellatix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import backend.Backend;

/**
 * Starts the app under Robolectric, its host here: the launcher, the login, a sign-in with the
 * backend replacement's user, the event list, the search preferences and an event's detail. Each
 * screen is printed (activity and visible texts) and saved as a PNG under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	/**
	 * Counts the shots so far; show increments it before naming each file, so the first file
	 * starts with 01.
	 */
	private int shots;

	@Test
	public void start() throws Exception {
		// Started before anything else, since the sign-in and the event list load from it.
		Backend.start();
		Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
		// Splash finishes right after starting the login, so the login is built from the intent
		// Splash left behind.
		Activity login = open(splash);

		login.findViewById(R.id.btnVisibleSession).performClick();
		((EditText) login.findViewById(R.id.txtEmail)).setText("ana.quispe@correo.pe");
		((EditText) login.findViewById(R.id.txtPassword)).setText("clave123");
		show(login);
		// The sign-in starts background work; the sleep gives it time to post its results before
		// the main looper is drained.
		login.findViewById(R.id.btnSingin).performClick();
		Thread.sleep(500);
		idle();
		Activity main = open(login);

		ListView list = (ListView) main.findViewById(R.id.list);
		// The row click starts the detail, but that detail is opened last, after the search page
		// has been shot.
		list.performItemClick(list.getChildAt(0), 0, 0);
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1, false);
		idle();
		show(main);
		// Last screen: the event detail started by the row click.
		open(main);
	}

	/**
	 * Builds and sets up the activity that from started and that has not been taken yet; if from
	 * started none, next is null and this throws a NullPointerException.
	 */
	private Activity open(Activity from) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		Activity activity = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		Thread.sleep(500);
		idle();
		show(activity);
		return activity;
	}

	private void show(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		// Prints the simple class name, then each collected text on its own indented line.
		System.out.println("== " + activity.getClass().getSimpleName() + texts);
		// Sized to the decor view as laid out by setup; a zero width or height would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		// Example: the first two shots are 01-Authentication.png and 02-Authentication.png, before
		// and after the fields are filled.
		String name = String.format("%02d-%s.png", ++shots, activity.getClass().getSimpleName());
		try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * Depth-first, parent before children; a view that is not shown is skipped together with its
	 * whole subtree.
	 */
	private static void collect(View view, StringBuilder texts) {
		if (!view.isShown()) {
			return;
		}
		// EditText is a TextView, so typed field values are listed too; empty texts are left out.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append("\n  ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/**
	 * Runs the tasks already due on the main looper, where the activities' results and posted work
	 * land.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
