/*
 * Robolectric tests of the glucose, insulin, carbohydrate and sport entry screens. Each test
 * drives the dialpads through AppRun and then reads back what MainDBManager stored.
 * GlucoSettingsTest also imports shownMessage and events, so any change to them affects both
 * classes. Settings written through saveSettings decide the unit, the dialpad range and how
 * carbohydrates are converted. The event types used are 0 for glucose, 1 for insulin, 2 for
 * carbohydrates and 6 for sport.
 */
package com.melrato.vitadock.ui.activities.gluco;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.melrato.vitadock.AppRun;
import com.melrato.vitadock.R;
import com.melrato.vitadock.db.MainDBManager;
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.models.CarboData;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.GlucoData;
import com.melrato.vitadock.models.InsulinData;
import com.melrato.vitadock.models.SettingsGluco;
import com.melrato.vitadock.models.SportData;
import com.melrato.vitadock.ui.activities.common.MainMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Glucose, insulin, carbohydrate and sport entry on the dialpad screens. */
@RunWith(RobolectricTestRunner.class)
public class GlucoEntryTest {

	/** The message of the dialog on top, or null when none shows. */
	static String shownMessage() {
		// Only the latest dialog is checked; once it is dismissed, isShowing is false and null is
		// returned, so a test can assert that no warning appeared.
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? ((TextView) dialog.findViewById(android.R.id.message)).getText().toString() : null;
	}

	static List<EventData> events(int... aTypes) throws Exception {
		// Fetches every event of the given types over the whole long range of times; the insulin
		// test expects null, not an empty list, when none is stored.
		return MainDBManager.getInstance().getDataFromRange(aTypes, Long.MIN_VALUE, Long.MAX_VALUE, true, false);
	}

	static void saveSettings(int aUnit, int aFoodUnit, double aMin, double aMax) throws Exception {
		// Edits a clone of the current gluco settings and saves it. Unit 0 gives mg/dL messages
		// and unit 1 mmol/L; food unit 1 counts carbohydrate units.
		SettingsGluco settings = (SettingsGluco) SettingsManager.getInstance().getGlucoSettings().clone();
		settings.setGlucoUnit(aUnit);
		settings.setFoodUnit(aFoodUnit);
		settings.setMinTargetValue(aMin);
		settings.setMaxTargetValue(aMax);
		settings.setSettings();
		SettingsManager.getInstance().saveGlocoSettings(settings);
	}

	@Test
	public void glucoseWithInsulinAndCarbsIsStoredWithTheTargets() throws Exception {
		MainMenuActivity menu = (MainMenuActivity) AppRun.start();
		menu.newReport(null);
		AppRun.press(AlertDialog.BUTTON_NEUTRAL); // settings are required first
		Activity settings = AppRun.next();
		// The targets are picked digit by digit: 0, 7, 0 gives 70 and 1, 6, 0 gives 160, which are
		// later read back from the stored glucose event.
		AppRun.click(settings, R.id.min_value_button);
		AppRun.pick("0", "7", "0");
		AppRun.click(settings, R.id.max_value_button);
		AppRun.pick("1", "6", "0");
		((GlucoSettingsActivity) settings).submit(null);
		Activity entry = AppRun.next();
		assertTrue(entry instanceof EnterGlucoActivity);
		// 250 is above the upper warning cut-off, so the finished screen opens with the
		// hyperglycemia message.
		AppRun.dial(entry, "250");
		AppRun.click(entry, R.id.ok_button);
		Activity finished = AppRun.next();
		assertTrue(shownMessage().contains("hyperglycemia"));
		AppRun.press(AlertDialog.BUTTON_NEUTRAL);

		AppRun.click(finished, R.id.insulin_result_button);
		Activity insulin = AppRun.next();
		// The second insulin button is stored as insulin type 1; the third gives type 2 in
		// insulinIsStoredWithTheChosenFormOfTherapy.
		AppRun.click(insulin, R.id.insulin_button2);
		AppRun.dial(insulin, "4.5");
		AppRun.click(insulin, R.id.carbo_result_button);
		Activity carbo = AppRun.next();
		AppRun.dial(carbo, "30");
		AppRun.click(carbo, R.id.gluco_result_button);
		finished = AppRun.next();
		((GlucoMeasurementFinishedActivity) finished).onContinueButton(null);

		// After onContinueButton, the glucose, insulin and carbohydrate values are found as three
		// events, one each of types 0, 1 and 2.
		List<EventData> stored = events(0, 1, 2);
		assertEquals(3, stored.size());
		GlucoData gluco = (GlucoData) events(0).get(0).getMeasurment();
		// Unit 0 reads the value in mg/dL; the targets 70 and 160 from the settings screen are
		// stored with the reading.
		assertEquals(250, gluco.getValueInUnits(0), 0);
		assertEquals(70, gluco.getMinTargetValue(0), 0);
		assertEquals(160, gluco.getMaxTargetValue(0), 0);
		InsulinData dose = (InsulinData) events(1).get(0).getMeasurment();
		assertEquals(4.5, dose.getValue(), 1e-9);
		assertEquals(1, dose.getTypeOfInsuline());
		assertEquals(30, ((CarboData) events(2).get(0).getMeasurment()).getValueInUnit(0), 1e-9);
		assertTrue(finished.isFinishing());
	}

	@Test
	public void dialpadTakesOnlyValuesInsideTheRangeOfTheUnit() throws Exception {
		AppRun.start();
		saveSettings(0, 0, 70, 160);
		Activity entry = AppRun.open(EnterGlucoActivity.class, new Intent());
		// 601 is one above and 19 one below the mg/dL range of 20 to 600. Each is refused with the
		// range message, and no next screen starts.
		for (String refused : new String[]{"601", "19"}) {
			AppRun.dial(entry, refused);
			AppRun.click(entry, R.id.ok_button);
			assertEquals("Please enter a value between 20 and 600 mg/dL.", shownMessage());
			AppRun.press(AlertDialog.BUTTON_NEUTRAL);
			assertNull(AppRun.nextIntent());
		}
		// The bound 20 itself is accepted and passed on as the measurement_value extra.
		AppRun.dial(entry, "20");
		AppRun.click(entry, R.id.ok_button);
		assertEquals(20, AppRun.nextIntent().getDoubleExtra("measurement_value", 0), 0);

		// In mmol/L the range is 1.1 to 33.3. 1.0 is refused; 33.3 is accepted and passed on as
		// 33.3, unconverted.
		saveSettings(1, 0, 4, 9);
		entry = AppRun.open(EnterGlucoActivity.class, new Intent());
		AppRun.dial(entry, "1.0");
		AppRun.click(entry, R.id.ok_button);
		assertEquals("Please enter a value between 1.1 and 33.3 mmol/L.", shownMessage());
		AppRun.press(AlertDialog.BUTTON_NEUTRAL);
		AppRun.dial(entry, "33.3");
		AppRun.click(entry, R.id.ok_button);
		assertEquals(33.3, AppRun.nextIntent().getDoubleExtra("measurement_value", 0), 1e-9);
	}

	@Test
	public void finishedScreenWarnsBelow59_5AndAbove240_5() throws Exception {
		AppRun.start();
		saveSettings(0, 0, 70, 160);
		// The cut-offs lie between 59 and 60 and between 240 and 241: 59 and 241 warn, while 60
		// and 240 open no dialog.
		for (double value : new double[]{59, 60, 240, 241}) {
			AppRun.open(GlucoMeasurementFinishedActivity.class, new Intent().putExtra("measurement_value", value));
			String message = shownMessage();
			if (value == 59) {
				assertEquals("Your value is below 60 mg/dL (3.4 mmol/L). This may be a sign of hypoglycemia. Please follow the advice of your doctor.", message);
			} else if (value == 241) {
				assertEquals("Your value is above 240 mg/dL (13.3 mmol/L). This may be a sign of hyperglycemia. Please follow the advice of your doctor.", message);
			} else {
				assertNull(message);
			}
			// Dismissing a warning is required: otherwise the next screen's shownMessage would
			// still find this dialog showing.
			if (message != null) {
				AppRun.press(AlertDialog.BUTTON_NEUTRAL);
			}
		}
	}

	@Test
	public void insulinIsStoredWithTheChosenFormOfTherapy() throws Exception {
		MainMenuActivity menu = (MainMenuActivity) AppRun.start();
		menu.enterInsulin(null);
		AppRun.idle(1000); // the dock hides first
		Activity insulin = AppRun.next();
		// The third button selects forms[2] as the form of therapy.
		AppRun.click(insulin, R.id.insulin_button3);
		AppRun.dial(insulin, "0");
		AppRun.click(insulin, R.id.ok_button); // below 0.05 U: cleared without a word
		assertNull(events(1));
		AppRun.dial(insulin, "12.5");
		AppRun.click(insulin, R.id.ok_button);

		InsulinData dose = (InsulinData) events(1).get(0).getMeasurment();
		assertEquals(12.5, dose.getValue(), 1e-9);
		assertEquals(2, dose.getTypeOfInsuline());
		String[] forms = SettingsManager.getInstance().getGlucoSettings().getFormsOfTherapy();
		// The stored form of therapy is the third name from the settings, and the dictionary lists
		// all names in settings order.
		assertEquals(forms[2], dose.getChosenFormOfTherapy());
		assertEquals(Arrays.asList(forms), MainDBManager.getInstance().getAllInsulineFormsFromDictionary());
		assertTrue(insulin.isFinishing());
	}

	@Test
	public void carbohydratesInCarbUnitsAreStoredInGrams() throws Exception {
		MainMenuActivity menu = (MainMenuActivity) AppRun.start();
		saveSettings(0, 1, 70, 160); // food unit: carbohydrate units of 12 g
		menu.enterCarbo(null);
		AppRun.idle(1000);
		Activity carbo = AppRun.next();
		// 2.5 units at 12 g each are stored as 30 g, which is read back in unit 0.
		AppRun.dial(carbo, "2.5");
		AppRun.click(carbo, R.id.ok_button);

		CarboData carbs = (CarboData) events(2).get(0).getMeasurment();
		assertEquals(30, carbs.getValueInUnit(0), 1e-9);
		assertTrue(carbo.isFinishing());
	}

	@Test
	public void sportMinutesAreStored() throws Exception {
		AppRun.start();
		// The string resource passed under the key "OK buttom label" becomes the OK button's text.
		Activity sport = AppRun.open(EnterSportActivity.class, new Intent().putExtra("OK buttom label", R.string.common_Save));
		assertEquals(sport.getString(R.string.common_Save), ((TextView) sport.findViewById(R.id.ok_button)).getText().toString());
		AppRun.dial(sport, "45");
		AppRun.click(sport, R.id.ok_button);

		// Sport is stored as event type 6, with the dialled 45 as its value.
		assertEquals(45, ((SportData) events(6).get(0).getMeasurment()).getValue(), 0);
		assertTrue(sport.isFinishing());
	}
}
