package com.melrato.vitadock.ui.activities.cardio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrato.vitadock.AppRun;
import com.melrato.vitadock.R;
import com.melrato.vitadock.db.MainDBManager;
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.models.CardioData;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.SettingsCardio;
import com.melrato.vitadock.ui.activities.common.MainMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J18: blood pressure by hand, from the main menu to the stored reading. */
@RunWith(RobolectricTestRunner.class)
public class CardioEntryTest {

	/** Taps the keys of aKeys on the round dial pad of the Activity, at the middle of each key's sector. */
	public static void type(Activity aActivity, String aKeys) {
		View grid = ((ViewGroup) aActivity.findViewById(R.id.rounded_dialpad)).getChildAt(1);
		String keys = "67890,12345";
		for (char c : aKeys.toCharArray()) {
			double angle = (keys.indexOf(c) + 0.5) * 2 * Math.PI / keys.length();
			double r = 0.72 * grid.getWidth() / 2;
			float x = (float) (grid.getWidth() / 2 + r * Math.sin(angle));
			float y = (float) (grid.getHeight() / 2 - r * Math.cos(angle));
			long t = SystemClock.uptimeMillis();
			grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		}
	}

	/** Types aKeys, presses OK and returns the screen the app goes on to. */
	public static Activity enter(Activity aActivity, String aKeys) {
		type(aActivity, aKeys);
		AppRun.click(aActivity, R.id.ok_button);
		AppRun.idle(1000);
		return AppRun.next();
	}

	/** Types aKeys, presses OK, checks the refusal message and dismisses it, which clears the dial pad. */
	public static void refused(Activity aActivity, String aKeys, String aMessagePart) {
		type(aActivity, aKeys);
		AppRun.click(aActivity, R.id.ok_button);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		String message = Shadows.shadowOf(dialog).getMessage().toString();
		assertTrue(message, message.contains(aMessagePart));
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		AppRun.idle(10);
		assertFalse(aActivity.isFinishing());
		assertEquals(null, AppRun.nextIntent());
	}

	public static Activity openSystole(Activity aMenu) {
		((MainMenuActivity) aMenu).newCardioReport(null);
		AppRun.idle(1000);
		Activity start = AppRun.next();
		AppRun.click(start, R.id.nm_button);
		return AppRun.next();
	}

	static String text(Activity aActivity, int aId) {
		return ((TextView) aActivity.findViewById(aId)).getText().toString();
	}

	static CardioData latest() throws Exception {
		EventData event = MainDBManager.getInstance().getToCurrentTimeFromOrderedByNewest(new int[]{4});
		return (CardioData) event.getMeasurment();
	}

	@Test
	public void manualEntryStoresReadingWithSettingsThresholds() throws Exception {
		Activity menu = AppRun.start();
		SettingsManager.getInstance().saveCardioSettings(new SettingsCardio(true, 100, 130, 65, 85, 55, 95, 1));
		Activity sys = openSystole(menu);
		assertTrue(sys instanceof EnterSysActivity);
		Activity dia = enter(sys, "120");
		assertTrue(dia instanceof EnterDiaActivity);
		Activity pulse = enter(dia, "80");
		assertTrue(pulse instanceof EnterPulseActivity);
		CardioMeasurementFinishedActivity fin = (CardioMeasurementFinishedActivity) enter(pulse, "72");
		assertEquals("120", text(fin, R.id.sys_value));
		assertEquals("080", text(fin, R.id.dia_value));
		assertEquals("072", text(fin, R.id.pulse_value));

		// the time set on the date screen
		long yesterday = System.currentTimeMillis() - 86400000L;
		fin.onDateTimeChange(null);
		Shadows.shadowOf(fin).receiveResult(AppRun.nextIntent(), Activity.RESULT_OK,
				new Intent().putExtra("MEASURMENT_DATE_INTENT_KEY", yesterday));

		fin.onContinueButton(null);
		assertTrue(fin.isFinishing());
		EventData event = MainDBManager.getInstance().getToCurrentTimeFromOrderedByNewest(new int[]{4});
		assertEquals(yesterday, event.getDate());
		CardioData cd = (CardioData) event.getMeasurment();
		assertArrayEquals(new double[]{120, 80, 72, 100, 130, 65, 85, 55, 95}, new double[]{cd.getSysValue(), cd.getDiaValue(),
				cd.getPulseValue(), cd.getMinSysValue(), cd.getMaxSysValue(), cd.getMinDiaValue(), cd.getMaxDiaValue(),
				cd.getMinPulseValue(), cd.getMaxPulseValue()}, 0);
	}

	@Test
	public void upperLimitsAndDiastoleBelowSystole() throws Exception {
		Activity sys = openSystole(AppRun.start());
		refused(sys, "301", "300");
		Activity dia = enter(sys, "300");
		refused(dia, "300", "lower");
		Activity pulse = enter(dia, "299");
		refused(pulse, "201", "200");
		// an empty pulse skips it
		Activity fin = enter(pulse, "");
		assertEquals("- - -", text(fin, R.id.pulse_value));
		((CardioMeasurementFinishedActivity) fin).onContinueButton(null);
		CardioData cd = latest();
		assertArrayEquals(new double[]{300, 299}, new double[]{cd.getSysValue(), cd.getDiaValue()}, 0);
		assertFalse(cd.isPulseValueSet());
	}

	@Test
	public void lowerLimits() throws Exception {
		Activity sys = openSystole(AppRun.start());
		refused(sys, "1", "2");
		Activity dia = enter(sys, "2");
		refused(dia, "0", "1");
		Activity pulse = enter(dia, "1");
		refused(pulse, "39", "40");
		((CardioMeasurementFinishedActivity) enter(pulse, "40")).onContinueButton(null);
		CardioData cd = latest();
		assertArrayEquals(new double[]{2, 1, 40}, new double[]{cd.getSysValue(), cd.getDiaValue(), cd.getPulseValue()}, 0);
	}
}
