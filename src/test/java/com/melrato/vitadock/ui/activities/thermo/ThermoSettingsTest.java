/*
 * Drives ThermoSettingsActivity from the main menu: switching unit, choosing an own target range
 * through the digit wheels, and submitting. A valid submit is confirmed in a dialog and saved
 * through MainDBManager. A value outside the allowed range opens a dialog that names the range,
 * and nothing is saved.
 */
package com.melrato.vitadock.ui.activities.thermo;

import android.app.AlertDialog;

import com.melrato.vitadock.AppRun;
import com.melrato.vitadock.R;
import com.melrato.vitadock.db.MainDBManager;
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.models.SettingsThermo;
import com.melrato.vitadock.ui.activities.common.MainMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Thermo settings, unit °C or °F, WHO or own target range. */
@RunWith(RobolectricTestRunner.class)
public class ThermoSettingsTest {

	/**
	 * Opens the settings from a freshly started menu; the idle lets the started activity be taken
	 * with AppRun.next.
	 */
	static ThermoSettingsActivity open() {
		((MainMenuActivity) AppRun.start()).showThermoSettings(null);
		AppRun.idle(1000);
		return (ThermoSettingsActivity) AppRun.next();
	}

	@Test
	public void fahrenheitWithOwnMinimumIsSaved() throws Exception {
		ThermoSettingsActivity settings = open();
		// The default minimum is 35.9 °C.
		assertEquals("35.9", AppRun.text(settings, R.id.thermo_min_value_edit));
		AppRun.click(settings, R.id.fahrenheit_button);
		// Switching to °F converts the range and shows it rounded to whole degrees: 35.9 × 1.8 +
		// 32 = 96.62 shows as "97", and 37.8 gives 100.04, shown as "100".
		assertEquals("97", AppRun.text(settings, R.id.thermo_min_value_edit));
		assertEquals("100", AppRun.text(settings, R.id.thermo_max_value_edit));
		AppRun.click(settings, R.id.custom_button);
		AppRun.click(settings, R.id.thermo_min_value_edit);
		// The wheels take 0, 9 and 8, and the field shows "98" without the leading zero.
		AppRun.pick("0", "9", "8");
		assertEquals("98", AppRun.text(settings, R.id.thermo_min_value_edit));

		settings.submit(null);
		// Submit first asks for confirmation; only the positive button saves and closes.
		AppRun.press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(settings.isFinishing());
		SettingsThermo saved = MainDBManager.getInstance().getSettingsThermo();
		assertEquals(1, saved.getUnit());
		// Type 1 marks an own range, 0 the default range.
		assertEquals(1, saved.getDefinedValuesType());
		assertEquals(98, saved.getMinTargetTemperature(), 1e-9);
		// The maximum keeps the unrounded 100.04, so the "100" shown was only display rounding.
		assertEquals(100.04, SettingsManager.getInstance().getThermoSettings().getMaxTargetTemperature(), 1e-9);
	}

	@Test
	public void ownMinimumOutsideTheAllowedRangeIsRefused() throws Exception {
		ThermoSettingsActivity settings = open();
		AppRun.click(settings, R.id.custom_button);
		AppRun.click(settings, R.id.thermo_min_value_edit);
		// The wheels take 3, 3, null for the third wheel, and 9; the field then reads 33.9.
		AppRun.pick("3", "3", null, "9");
		assertEquals("33.9", AppRun.text(settings, R.id.thermo_min_value_edit));
		settings.submit(null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String message = Shadows.shadowOf(dialog).getMessage().toString();
		// The refusal names the allowed °C range, 34.0 to 42.2.
		assertTrue(message, message.contains("34.0") && message.contains("42.2"));
		AppRun.press(AlertDialog.BUTTON_NEUTRAL);
		assertFalse(settings.isFinishing());
		// The neutral button only closes the dialog: the screen stays open and the saved type is
		// still 0.
		assertEquals(0, MainDBManager.getInstance().getSettingsThermo().getDefinedValuesType());
	}
}
