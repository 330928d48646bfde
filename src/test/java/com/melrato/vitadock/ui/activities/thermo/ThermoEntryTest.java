/*
 * Drives a manual temperature entry through Robolectric, from the main menu through
 * EnterTemperatureActivity and ThermoMeasurementFinishedActivity to the event stored under type 5.
 * Each test opens the entry screen with openEntry and reads the stored reading back with latest.
 * The Fahrenheit test saves the thermo settings before it opens the entry screen, so the entry and
 * its limits use that unit.
 */
package com.melrato.vitadock.ui.activities.thermo;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.melrato.vitadock.AppRun;
import com.melrato.vitadock.R;
import com.melrato.vitadock.db.MainDBManager;
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.SettingsThermo;
import com.melrato.vitadock.models.ThermoData;
import com.melrato.vitadock.ui.activities.common.MainMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Temperature by hand, from the main menu to the stored reading. */
@RunWith(RobolectricTestRunner.class)
public class ThermoEntryTest {

	/**
	 * The menu must be a MainMenuActivity; the looper is idled after newThermoReport so that
	 * AppRun.next can return the activity it started.
	 */
	static Activity openEntry(Activity aMenu) {
		((MainMenuActivity) aMenu).newThermoReport(null);
		AppRun.idle(1000);
		return AppRun.next();
	}

	/**
	 * Returns the newest type 5 event up to now; the cast holds only if that event carries
	 * ThermoData.
	 */
	static ThermoData latest() throws Exception {
		return (ThermoData) MainDBManager.getInstance().getToCurrentTimeFromOrderedByNewest(new int[]{5}).getMeasurment();
	}

	@Test
	public void manualEntryStoresTemperature() throws Exception {
		Activity entry = openEntry(AppRun.start());
		assertTrue(entry instanceof EnterTemperatureActivity);
		// The value is typed with a comma, "38,2", and the result bubble shows it with a point.
		ThermoMeasurementFinishedActivity fin = (ThermoMeasurementFinishedActivity) AppRun.enter(entry, "38,2");
		assertEquals("38.2", ((TextView) fin.findViewById(R.id.new_measurement_bubble)
				.findViewById(R.id.result_bubble_result)).getText().toString());

		// a comment from the comment screen
		fin.onCommentButton(null);
		Intent comment = AppRun.nextIntent();
		// The comment screen's result is delivered by hand, with the extras it returns: mood 2,
		// activity 1 and the text.
		Shadows.shadowOf(fin).receiveResult(comment, Activity.RESULT_OK,
				new Intent().putExtra("gluco_mood", 2).putExtra("gluco_activity", 1).putExtra("gluco_comment", "after the walk"));

		// Continue stores the event with its comment and closes the screen.
		fin.onContinueButton(null);
		assertTrue(fin.isFinishing());
		EventData event = MainDBManager.getInstance().getToCurrentTimeFromOrderedByNewest(new int[]{5});
		assertEquals("after the walk", event.getComment().getText());
		assertEquals(2, event.getComment().getMood());
		ThermoData td = (ThermoData) event.getMeasurment();
		// Index 0 reads the value in °C; the target range 35.9 to 37.8 is the one the stored
		// reading carries.
		assertEquals(38.2, td.getValueInUnits(0), 1e-9);
		assertEquals(35.9, td.getMinTargetTemperature(0), 1e-9);
		assertEquals(37.8, td.getMaxTargetTemperature(0), 1e-9);
	}

	@Test
	public void celsiusLimits() throws Exception {
		Activity entry = openEntry(AppRun.start());
		// 33.9 lies below the lowest °C value and 42.3 above the highest; the second argument is
		// the bound expected with each refusal.
		AppRun.refused(entry, "33,9", "34.0");
		AppRun.refused(entry, "42,3", "42.2");
		((ThermoMeasurementFinishedActivity) AppRun.enter(entry, "34")).onContinueButton(null);
		// 34 itself is accepted, so the lower bound is inclusive.
		assertEquals(34, latest().getValueInUnits(0), 1e-9);
	}

	@Test
	public void fahrenheitEntryIsStoredInCelsius() throws Exception {
		Activity menu = AppRun.start();
		// Unit 1 is °F; the settings are saved after start and before the entry screen opens.
		SettingsManager.getInstance().saveThermoSettings(new SettingsThermo(true, 1, 35.9, 37.8, 0));
		Activity entry = openEntry(menu);
		// In °F the accepted range is 94 to 108, so 93 and 109 are refused.
		AppRun.refused(entry, "93", "94");
		AppRun.refused(entry, "109", "108");
		((ThermoMeasurementFinishedActivity) AppRun.enter(entry, "108")).onContinueButton(null);
		ThermoData td = latest();
		// The reading is stored in °C: (108 − 32) × 5 / 9 = 42.222, hence the looser tolerance.
		assertEquals(42.222, td.getValueInUnits(0), 1e-3);
		// Read in unit 1 the value converts back to exactly 108.
		assertEquals(108, td.getValueInUnits(1), 1e-9);
	}
}
