/*
 * Checks the cardio settings screen, where the thresholds follow the WHO values or the user's own
 * values, which are set by tapping a field and picking digits. The first test saves an own
 * systolic maximum, and the other values keep their earlier numbers. In the second test, an
 * invalid own minimum blocks saving. Switching back to WHO then restores the field and saves type
 * 0.
 */
package com.melrato.vitadock.ui.activities.cardio;

import android.app.AlertDialog;

import com.melrato.vitadock.AppRun;
import com.melrato.vitadock.R;
import com.melrato.vitadock.db.MainDBManager;
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.models.SettingsCardio;
import com.melrato.vitadock.ui.activities.common.MainMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Cardio settings, WHO or own thresholds through the value picker. */
@RunWith(RobolectricTestRunner.class)
public class CardioSettingsTest {

	/**
	 * Starts the app and opens cardio settings from the main menu; idling first lets the started
	 * screen be created before it is returned.
	 */
	static CardioSettingsActivity open() {
		((MainMenuActivity) AppRun.start()).showCardioSettings(null);
		AppRun.idle(1000);
		return (CardioSettingsActivity) AppRun.next();
	}

	@Test
	public void ownSystolicMaximumIsSaved() throws Exception {
		CardioSettingsActivity settings = open();
		// The value fields stay disabled until the own-values button is chosen.
		assertFalse(settings.findViewById(R.id.systole_max_value_edit).isEnabled());
		AppRun.click(settings, R.id.custom_button);
		AppRun.click(settings, R.id.systole_max_value_edit);
		// Three digit picks give 150 for the systolic maximum.
		AppRun.pick("1", "5", "0");
		assertEquals("150", AppRun.text(settings, R.id.systole_max_value_edit));

		settings.submit(null);
		AppRun.press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(settings.isFinishing());
		SettingsCardio saved = MainDBManager.getInstance().getSettingsCardio();
		// Type 1 marks own thresholds; the untouched minimum systole and maximum pulse keep 90.
		assertEquals(1, saved.getDefinedValuesType());
		assertEquals(150, saved.getMaxSysValue(), 0);
		assertEquals(90, saved.getMinSysValue(), 0);
		assertEquals(90, SettingsManager.getInstance().getCardioSettings().getMaxPulseValue(), 0);
	}

	@Test
	public void invalidOwnValuesAreRefusedAndWhoIgnoresThem() throws Exception {
		CardioSettingsActivity settings = open();
		AppRun.click(settings, R.id.custom_button);
		// a minimum not below the maximum
		AppRun.click(settings, R.id.diastole_min_value_edit);
		// The digits 0, 8 and 9 give a diastolic minimum of 89.
		AppRun.pick("0", "8", "9");
		settings.submit(null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(Shadows.shadowOf(dialog).getMessage().toString().contains("300"));
		AppRun.press(AlertDialog.BUTTON_NEUTRAL);
		assertFalse(settings.isFinishing());
		// The refused submit leaves the stored type at 0, so nothing was saved.
		assertEquals(0, MainDBManager.getInstance().getSettingsCardio().getDefinedValuesType());

		// back to WHO: the own values stay in the fields' settings but the WHO ones count
		AppRun.click(settings, R.id.who_button);
		// WHO puts 60 back into the field in place of the picked 89.
		assertEquals("60", AppRun.text(settings, R.id.diastole_min_value_edit));
		settings.submit(null);
		AppRun.press(AlertDialog.BUTTON_POSITIVE);
		SettingsCardio saved = MainDBManager.getInstance().getSettingsCardio();
		assertEquals(0, saved.getDefinedValuesType());
		assertEquals(60, saved.getMinDiaValue(), 0);
	}
}
