/*
 * Robolectric tests of weight entry. The profile and target settings are prepared, the dialpad
 * screens are walked with AppRun, and the finished screen and the newest type 3 event are checked.
 * setProfile writes age, height and sex into the logged profile, and the expected BMI and kcal
 * follow from those. Each screen is left through onOkButton, and after an idle the next activity
 * is taken.
 */
package com.melrato.vitadock.ui.activities.target;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.melrato.vitadock.AppRun;
import com.melrato.vitadock.R;
import com.melrato.vitadock.db.MainDBManager;
import com.melrato.vitadock.managers.ProfileManager;
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.models.ProfileData;
import com.melrato.vitadock.models.SettingsTarget;
import com.melrato.vitadock.models.TargetData;
import com.melrato.vitadock.ui.activities.common.MainMenuActivity;
import com.melrato.vitadock.ui.activities.common.RoundedDialpadActivity;
import com.melrato.vitadock.ui.widgets.RoundedDialpad;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TargetEntryTest {

	/** Stores birth date (years ago), height and sex in the logged profile, as the personal settings do. */
	static void setProfile(int aAge, double aHeightCm, int aSex) throws Exception {
		ProfileData p = ProfileManager.getInstance().getCurrentLoggedProfile();
		Calendar c = Calendar.getInstance();
		// Going back aAge years from today makes the age exactly aAge.
		c.add(Calendar.YEAR, -aAge);
		p.setBirthDate(c.getTimeInMillis());
		p.setHeightInCm(aHeightCm);
		p.setSex(aSex);
		ProfileManager.getInstance().addOrUpdate(p);
	}

	/** Stones, body composition asked (input mode 1); BMI and kcal from the profile; stored as type 3. */
	@Test
	public void weightAndBodyValuesByHandAreStored() throws Exception {
		MainMenuActivity menu = (MainMenuActivity) AppRun.start();
		setProfile(40, 180, 0);
		SettingsTarget st = SettingsManager.getInstance().getTargetSettings();
		// Both settings are saved before the report starts, so the entry screens read them when
		// they open.
		st.setUnit(2);
		st.setInputMode(1);
		SettingsManager.getInstance().saveTargetSettings(st);
		menu.newWeightReport(null);
		AppRun.idle(1000);
		Activity a = AppRun.next();
		assertTrue(a instanceof EnterWeightActivity);
		// 12 st 10.6 lb = 178.6 lb = 81.0 kg
		String[] keys = { "1210,6", "20,5", "", "70", "55" };
		// Each OK moves one screen on: body fat, muscle (left empty), bone mass, body water, then
		// the finished screen.
		Class<?>[] screens = { EnterBodyFatActivity.class, EnterBodyMuscleActivity.class, EnterBoneMassActivity.class,
				EnterBodyWaterActivity.class, TargetMeasurementFinishedActivity.class };
		for (int i = 0; i < keys.length; i++) {
			AppRun.dial(a, keys[i]);
			((RoundedDialpadActivity) a).onOkButton(null);
			AppRun.idle(1000);
			a = AppRun.next();
			assertEquals(screens[i], a.getClass());
		}
		// The kcal figure comes from the 40-year-old, 180 cm profile and the 81.0 kg weight; the
		// empty muscle value shows as "-".
		assertEquals("1807", ((TextView) a.findViewById(R.id.target_details_kcal)).getText().toString());
		assertEquals("-", ((TextView) a.findViewById(R.id.target_details_muscle_weight)).getText().toString());
		((TargetMeasurementFinishedActivity) a).onContinueButton(null);
		TargetData td = (TargetData) MainDBManager.getInstance().getNewestEvent(new int[] { 3 }).getMeasurment();
		// Read back in unit 2, the weight is 178.6 lb; BMI is 81.0 / 1.80² = 25.0, checked to
		// within 0.05.
		assertEquals(178.6, td.getWeightInUnits(2), 1e-9);
		assertEquals(25.0, td.getBmi(), 0.05);
		assertEquals(20.5, td.getBodyFatPercentage(), 1e-9);
		// A skipped body value is stored as -1.
		assertEquals(-1, td.getMuscleWeightPercentage(), 1e-9);
		// The bone value is read back in unit 2 exactly as dialled.
		assertEquals(70, td.getBonesWeightInUnits(2), 1e-9);
		assertEquals(55, td.getBodyWaterPercentage(), 1e-9);
	}

	/** A weight below the kg range is refused with the range in the message, and the dialpad is cleared. */
	@Test
	public void weightOutOfRangeIsRefused() throws Exception {
		MainMenuActivity menu = (MainMenuActivity) AppRun.start();
		menu.newWeightReport(null);
		AppRun.idle(1000);
		RoundedDialpadActivity a = (RoundedDialpadActivity) AppRun.next();
		// 0 kg is below the 0.1 kg lower bound.
		AppRun.dial(a, "0");
		a.onOkButton(null);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Please enter a weight between 0.1 kg and 453.5 kg.",
				((TextView) d.findViewById(android.R.id.message)).getText().toString());
		AppRun.press(DialogInterface.BUTTON_NEUTRAL);
		assertNull(AppRun.nextIntent());
		assertFalse(a.isFinishing());
		// After the dialog, the dialpad holds -1, no next screen has started, and the activity
		// stays open.
		assertEquals(-1, ((RoundedDialpad) a.findViewById(R.id.rounded_dialpad)).getValue(), 0);
	}

	/** Without a height the BMI is not computed (its bubble explains why), while a woman's kcal still is. */
	@Test
	public void noHeightGivesKcalButNoBmi() throws Exception {
		MainMenuActivity menu = (MainMenuActivity) AppRun.start();
		// Height 0 leaves no height to compute a BMI from; sex 1 is the woman in the method
		// comment.
		setProfile(20, 0, 1);
		menu.newWeightReport(null);
		AppRun.idle(1000);
		Activity a = AppRun.next();
		AppRun.dial(a, "60");
		((RoundedDialpadActivity) a).onOkButton(null);
		AppRun.idle(1000);
		a = AppRun.next();
		// 60 kg for a 20-year-old woman gives 1416 kcal even without a height.
		assertEquals("1416", ((TextView) a.findViewById(R.id.target_details_kcal)).getText().toString());
		a.findViewById(R.id.bmi_bubble).performClick();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.target_no_bmi), ((TextView) d.findViewById(android.R.id.message)).getText().toString());
		((TargetMeasurementFinishedActivity) a).onContinueButton(null);
		TargetData td = (TargetData) MainDBManager.getInstance().getNewestEvent(new int[] { 3 }).getMeasurment();
		assertFalse(td.isBmiSet());
		assertEquals(1416, td.getKcal(), 1e-9);
	}
}
