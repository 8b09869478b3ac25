package com.altebex.samshopersung;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Drives the app as a user would: from the launcher, through the screens that it starts. */
abstract class ShopTestSupport {

	Application app;
	PausedExecutorService background;

	@Before
	public void setUpApp() {
		app = RuntimeEnvironment.getApplication();
		background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
	}

	void setting(String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, value).commit();
	}

	String setting(String key) {
		return PreferenceManager.getDefaultSharedPreferences(app).getString(key, null);
	}

	/** The basket's quantity, total with VAT and total without VAT as the settings hold them. */
	void totals(String quantity, String withVat, String withoutVat) {
		assertEquals(quantity, setting(SettingsActivity.DOKMNO));
		assertEquals(withVat, setting(SettingsActivity.DOKHOD));
		assertEquals(withoutVat, setting(SettingsActivity.DOKBEZ));
	}

	/** Runs the pending background work and what it posts to the screen, until all is done. */
	void settle() {
		for (int round = 0; round < 5; round++) {
			background.runAll();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	MainScreenActivity launcher() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainScreenActivity.class.getName(), launch.getComponent().getClassName());
		return Robolectric.buildActivity(MainScreenActivity.class, launch).setup().get();
	}

	/** Opens the screen that the app started last; it must be of the expected class. */
	<T extends Activity> T opened(Class<T> expected) {
		T activity = Robolectric.buildActivity(expected, started(expected)).setup().get();
		settle();
		return activity;
	}

	/** The intent of the screen that the app started last; it must be of the expected class. */
	Intent started(Class<? extends Activity> expected) {
		Intent next = shadowOf(app).getNextStartedActivity();
		assertNotNull("no screen was started", next);
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Demo data through the launcher's menu; leaves the goods list open. */
	DemoinvActivity loadDemo() {
		shadowOf(launcher()).clickMenuItem(R.id.demoitems);
		opened(InvsetActivity.class);
		return opened(DemoinvActivity.class);
	}

	/** Opens the form that puts goods row i (8 products, then 3 services) into the
	 * basket, the way the goods list does. */
	UlozTovSDActivity addForm(int row) {
		DemoinvActivity list = loadDemo();
		shadowOf(list.getListView()).performItemClick(row);
		if (row < 8) {
			click(opened(ObrazokTovSDActivity.class), R.id.btnSave);
		}
		return opened(UlozTovSDActivity.class);
	}

	File shopFile(String name) {
		return new File(Environment.getExternalStorageDirectory(), "altebex/androideshop/" + name);
	}

	String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	void write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types into a field and leaves it, as a user does, so that its focus listener runs. */
	void type(Activity activity, int id, String value, int nextId) {
		View field = activity.findViewById(id);
		field.requestFocus();
		((TextView) field).setText(value);
		activity.findViewById(nextId).requestFocus();
	}

	/** A finger drawn across the screen by dx, dy pixels in 50 ms. */
	void swipe(Activity activity, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		float x = 500, y = 800;
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++) {
			activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 5, y + dy * i / 5, 0));
		}
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
