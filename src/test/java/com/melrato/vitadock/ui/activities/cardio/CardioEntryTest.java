/*
 * Walks the manual blood pressure entry from the main menu through the systole, diastole and pulse
 * screens to the summary. Each test then reads back what was stored under type 4. The tests check
 * that the thresholds saved in the cardio settings are copied into the reading and that the date
 * chosen on the date screen is kept. They also check the accepted ranges: systole 2 to 300,
 * diastole 1 up to one below systole, and pulse 40 to 200 or left empty.
 */
package com.melrato.vitadock.ui.activities.cardio;

import android.app.Activity;
import android.content.Intent;

import com.melrato.vitadock.AppRun;
import com.melrato.vitadock.R;
import com.melrato.vitadock.db.MainDBManager;
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.models.CardioData;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.SettingsCardio;
import com.melrato.vitadock.ui.activities.common.DateTimeMeasurmentActivity;
import com.melrato.vitadock.ui.activities.common.MainMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Blood pressure by hand, from the main menu to the stored reading. */
@RunWith(RobolectricTestRunner.class)
public class CardioEntryTest {

	/**
	 * Opens the cardio start screen from the menu and clicks its nm_button; it returns the systole
	 * entry screen that this starts.
	 */
	public static Activity openSystole(Activity aMenu) {
		((MainMenuActivity) aMenu).newCardioReport(null);
		AppRun.idle(1000);
		Activity start = AppRun.next();
		AppRun.click(start, R.id.nm_button);
		return AppRun.next();
	}

	/**
	 * Returns the reading of the newest type 4 event up to the current time.
	 */
	static CardioData latest() throws Exception {
		EventData event = MainDBManager.getInstance().getToCurrentTimeFromOrderedByNewest(new int[]{4});
		return (CardioData) event.getMeasurment();
	}

	@Test
	public void manualEntryStoresReadingWithSettingsThresholds() throws Exception {
		Activity menu = AppRun.start();
		// Thresholds different from the other tests' values, so the stored reading shows that they
		// were copied from these settings.
		SettingsManager.getInstance().saveCardioSettings(new SettingsCardio(true, 100, 130, 65, 85, 55, 95, 1));
		Activity sys = openSystole(menu);
		assertTrue(sys instanceof EnterSysActivity);
		Activity dia = AppRun.enter(sys, "120");
		assertTrue(dia instanceof EnterDiaActivity);
		Activity pulse = AppRun.enter(dia, "80");
		assertTrue(pulse instanceof EnterPulseActivity);
		CardioMeasurementFinishedActivity fin = (CardioMeasurementFinishedActivity) AppRun.enter(pulse, "72");
		assertEquals("120", AppRun.text(fin, R.id.sys_value));
		// The summary pads values to three digits: 80 shows as 080, and 72 as 072.
		assertEquals("080", AppRun.text(fin, R.id.dia_value));
		assertEquals("072", AppRun.text(fin, R.id.pulse_value));

		// the time set on the date screen
		long yesterday = System.currentTimeMillis() - 86400000L;
		fin.onDateTimeChange(null);
		Shadows.shadowOf(fin).receiveResult(AppRun.nextIntent(), Activity.RESULT_OK,
				new Intent().putExtra(DateTimeMeasurmentActivity.MEASURMENT_DATE_INTENT_KEY, yesterday));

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
		// Each refused call pairs a rejected input with a text expected in the refusal: 301 is
		// rejected, then 300 is accepted.
		AppRun.refused(sys, "301", "300");
		Activity dia = AppRun.enter(sys, "300");
		// With systole at 300, a diastole of 300 is refused as not lower, and 299 passes.
		AppRun.refused(dia, "300", "lower");
		Activity pulse = AppRun.enter(dia, "299");
		AppRun.refused(pulse, "201", "200");
		// an empty pulse skips it
		Activity fin = AppRun.enter(pulse, "");
		assertEquals("- - -", AppRun.text(fin, R.id.pulse_value));
		((CardioMeasurementFinishedActivity) fin).onContinueButton(null);
		CardioData cd = latest();
		assertArrayEquals(new double[]{300, 299}, new double[]{cd.getSysValue(), cd.getDiaValue()}, 0);
		// The skipped pulse is stored as unset, not as a value.
		assertFalse(cd.isPulseValueSet());
	}

	@Test
	public void lowerLimits() throws Exception {
		Activity sys = openSystole(AppRun.start());
		// The lowest accepted values are 2, 1 and 40; the value one below each is refused first.
		AppRun.refused(sys, "1", "2");
		Activity dia = AppRun.enter(sys, "2");
		AppRun.refused(dia, "0", "1");
		Activity pulse = AppRun.enter(dia, "1");
		AppRun.refused(pulse, "39", "40");
		((CardioMeasurementFinishedActivity) AppRun.enter(pulse, "40")).onContinueButton(null);
		CardioData cd = latest();
		assertArrayEquals(new double[]{2, 1, 40}, new double[]{cd.getSysValue(), cd.getDiaValue(), cd.getPulseValue()}, 0);
	}
}
