package com.melrato.vitadock;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melrato.vitadock.ui.activities.common.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Runs the app as Android joins it: Robolectric creates the Application from the manifest, the launcher is
 * started, and each Activity that the app starts is created from the Intent the app gave.
 */
public final class AppRun {

	private AppRun() {}

	/** Lets the main looper run for the given time of the app's clock. */
	public static void idle(long aMillis) {
		// Advances the looper's clock by aMillis and runs every task due by then.
		ShadowLooper.idleMainLooper(aMillis, TimeUnit.MILLISECONDS);
	}

	/** Lets the main looper run until the condition holds, for at most 15 s of real time. */
	public static void await(BooleanSupplier aCondition) {
		// Measured in wall time, because idle() moves the looper's clock. A condition that never
		// holds fails the assertion instead of hanging.
		long deadline = System.currentTimeMillis() + 15000;
		while (!aCondition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			idle(10);
		}
	}

	/** Starts the launcher, waits its 3 s and returns the Activity it hands over to. */
	public static Activity start() {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// 100 ms past the splash's 3 s, so its delayed hand-over has run.
		idle(3100);
		return next();
	}

	/** The next Intent the app started for an Activity, or null. */
	public static Intent nextIntent() {
		// Each call removes the Intent it returns, so checking for one also consumes it.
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
			// Needs an explicit Intent; an Intent without a component fails here.
			Class<T> cls = (Class<T>) Class.forName(aIntent.getComponent().getClassName());
			T activity = Robolectric.buildActivity(cls, aIntent).setup().get();
			// Lets tasks posted during create and resume run.
			idle(10);
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Creates and resumes an Activity with the given Intent extras, as a caller of the app would start it. */
	public static <T extends Activity> T open(Class<T> aClass, Intent aIntent) {
		// Setting the class gives the Intent its component and keeps its extras.
		aIntent.setClass(RuntimeEnvironment.getApplication(), aClass);
		return open(aIntent);
	}

	/** Clicks the view with the given id, as a tap would. */
	public static void click(Activity aActivity, int aViewId) {
		View v = aActivity.findViewById(aViewId);
		// The resource entry name lets a failure name the missing id.
		assertNotNull("no view " + aActivity.getResources().getResourceEntryName(aViewId), v);
		v.performClick();
		idle(10);
	}

	/** Taps aKeys (down and up, '.' for the comma) mid-key on the dial pad's ring "67890,12345", at 0.72 of its radius. */
	public static void dial(Activity aActivity, String aKeys) {
		// The ring is the second child of the dial pad; this depends on the layout's order.
		View ring = ((ViewGroup) aActivity.findViewById(R.id.rounded_dialpad)).getChildAt(1);
		double half = ring.getWidth() / 2.0;
		for (char c : aKeys.replace('.', ',').toCharArray()) {
			// Eleven keys of 2π/11 each, clockwise from the top. For example '6' (index 0) sits at
			// 0.5 × 32.7° ≈ 16.4°. A character not on the ring gives index -1, which is the same
			// angle as '5'.
			double angle = ("67890,12345".indexOf(c) + 0.5) * 2 * Math.PI / 11;
			float x = (float) (half + 0.72 * half * Math.sin(angle));
			// x uses the sine and y subtracts the cosine, because screen y grows downward.
			float y = (float) (ring.getHeight() / 2.0 - 0.72 * half * Math.cos(angle));
			// Down and up share one time, which makes a tap with no hold.
			long t = SystemClock.uptimeMillis();
			ring.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			ring.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		}
	}

	/** Dials aKeys, presses OK and returns the screen the app goes on to. */
	public static Activity enter(Activity aActivity, String aKeys) {
		dial(aActivity, aKeys);
		click(aActivity, R.id.ok_button);
		idle(1000);
		return next();
	}

	/** Dials aKeys, presses OK, checks the refusal message and dismisses it, which clears the dial pad. */
	public static void refused(Activity aActivity, String aKeys, String aMessagePart) {
		dial(aActivity, aKeys);
		click(aActivity, R.id.ok_button);
		// The refusal dialog is shown while the click runs, so it is the latest one.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		String message = Shadows.shadowOf(dialog).getMessage().toString();
		assertTrue(message, message.contains(aMessagePart));
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle(10);
		assertFalse(aActivity.isFinishing());
		// A refusal must start no other screen.
		assertEquals(null, nextIntent());
	}

	/** Types aText into the text field of a picker wheel and leaves the field, as on its keyboard. */
	public static void type(ViewGroup aWheel, String aText) {
		for (int i = 0; i < aWheel.getChildCount(); i++) {
			if (aWheel.getChildAt(i) instanceof EditText) {
				EditText field = (EditText) aWheel.getChildAt(i);
				// Focus is gained and then lost around setText, so a wheel that takes typed text
				// when its field loses focus takes it.
				field.requestFocus();
				field.setText(aText);
				field.clearFocus();
			}
		}
	}

	/** Types aDigits into the digit wheels of the value picker shown last (null leaves a wheel alone) and presses OK. */
	public static void pick(String... aDigits) {
		Dialog picker = ShadowDialog.getLatestDialog();
		int[] ids = {R.id.first_digit, R.id.second_digit, R.id.third_digit, R.id.fourth_digit};
		// Up to four entries, one per wheel in order. A fifth entry indexes past ids and throws.
		for (int i = 0; i < aDigits.length; i++) {
			if (aDigits[i] != null) {
				type((ViewGroup) picker.findViewById(ids[i]), aDigits[i]);
			}
		}
		press(AlertDialog.BUTTON_POSITIVE);
	}

	/** Presses a button of the dialog shown last. */
	public static void press(int aButton) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(aButton).performClick();
		idle(10);
	}

	/** Presses the only button, OK, of the dialog shown last, which the app places as positive or neutral. */
	public static void confirm() {
		// AlertDialog hides a button that was given no text, so an invisible positive button means
		// OK is on the neutral one.
		View ok = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
		press(ok.getVisibility() == View.VISIBLE ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEUTRAL);
	}

	/** The text of the TextView with the given id in the Activity. */
	public static String text(Activity aActivity, int aId) {
		return ((TextView) aActivity.findViewById(aId)).getText().toString();
	}

	/** The text of the TextView with the given id below the view. */
	public static String text(View aParent, int aId) {
		return ((TextView) aParent.findViewById(aId)).getText().toString();
	}

	/** All texts under the view in layout order, each followed by a space; a hidden group's are left out. */
	public static String texts(View aView) {
		if (aView instanceof TextView) {
			// Tested before ViewGroup because buttons and edit fields are TextViews too. Only a
			// group's visibility is checked, so a hidden TextView's text is still included.
			return ((TextView) aView).getText() + " ";
		}
		StringBuilder b = new StringBuilder();
		if (aView instanceof ViewGroup && aView.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) aView).getChildCount(); i++) {
				b.append(texts(((ViewGroup) aView).getChildAt(i)));
			}
		}
		return b.toString();
	}

	/** Draws the Activity's window, as a frame does: axes, lines, dots and labels of charts included. */
	public static void draw(Activity aActivity) {
		View v = aActivity.getWindow().getDecorView();
		// Needs a laid-out window: a width or height of 0 makes createBitmap throw.
		v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/**
	 * Writes what the Activity's window shows into target/screens/<name>.png. Views draw their animations at
	 * the window's drawing time, which only a frame sets, so it is set to now first.
	 */
	public static void shot(Activity aActivity, String aName) {
		View v = aActivity.getWindow().getDecorView();
		// Null while the window is not attached; the drawing time is then left as it is.
		Object info = ReflectionHelpers.getField(v, "mAttachInfo");
		if (info != null) {
			ReflectionHelpers.setField(info, "mDrawingTime", SystemClock.uptimeMillis());
		}
		// Measured and laid out at the full display size, so even a window that was never laid out
		// gets a size. At w360dp-h640dp-mdpi this is 360 × 640 px.
		int w = v.getResources().getDisplayMetrics().widthPixels;
		int h = v.getResources().getDisplayMetrics().heightPixels;
		v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, w, h);
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		// Relative to the working directory of the test run.
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, aName + ".png"))) {
			// PNG is lossless, so the quality 100 has no effect.
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
