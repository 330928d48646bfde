package com.melrato.vitadock;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.View;

import com.melrato.vitadock.ui.activities.common.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertNotNull;

/**
 * Runs the app as Android joins it: Robolectric creates the Application from the manifest, the launcher is
 * started, and each Activity that the app starts is created from the Intent the app gave.
 */
public final class AppRun {

	private AppRun() {}

	/** Lets the main looper run for the given time of the app's clock. */
	public static void idle(long aMillis) {
		ShadowLooper.idleMainLooper(aMillis, TimeUnit.MILLISECONDS);
	}

	/** Starts the launcher, waits its 3 s and returns the Activity it hands over to. */
	public static Activity start() {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		idle(3100);
		return next();
	}

	/** The next Intent the app started for an Activity, or null. */
	public static Intent nextIntent() {
		return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Creates and resumes the Activity of the next Intent the app started. */
	public static Activity next() {
		Intent intent = nextIntent();
		assertNotNull("the app started no Activity", intent);
		return open(intent);
	}

	/** Creates and resumes the Activity that the Intent names. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent aIntent) {
		try {
			Class<T> cls = (Class<T>) Class.forName(aIntent.getComponent().getClassName());
			T activity = Robolectric.buildActivity(cls, aIntent).setup().get();
			idle(10);
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Creates and resumes an Activity with the given Intent extras, as a caller of the app would start it. */
	public static <T extends Activity> T open(Class<T> aClass, Intent aIntent) {
		aIntent.setClass(RuntimeEnvironment.getApplication(), aClass);
		return open(aIntent);
	}

	/** Clicks the view with the given id, as a tap would. */
	public static void click(Activity aActivity, int aViewId) {
		View v = aActivity.findViewById(aViewId);
		assertNotNull("no view " + aActivity.getResources().getResourceEntryName(aViewId), v);
		v.performClick();
		idle(10);
	}

	/**
	 * Writes what the Activity's window shows into target/screens/<name>.png. Views draw their animations at
	 * the window's drawing time, which only a frame sets, so it is set to now first.
	 */
	public static void shot(Activity aActivity, String aName) {
		View v = aActivity.getWindow().getDecorView();
		Object info = ReflectionHelpers.getField(v, "mAttachInfo");
		if (info != null) {
			ReflectionHelpers.setField(info, "mDrawingTime", SystemClock.uptimeMillis());
		}
		int w = v.getResources().getDisplayMetrics().widthPixels;
		int h = v.getResources().getDisplayMetrics().heightPixels;
		v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, w, h);
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, aName + ".png"))) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
