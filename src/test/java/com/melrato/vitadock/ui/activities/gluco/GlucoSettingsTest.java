/*
 * Robolectric tests of the gluco settings screen. Values are set through its buttons and pickers,
 * submitted, confirmed in a dialog and read back from MainDBManager. The first test reopens the
 * settings, insulin and carbohydrate screens to show that the stored values drive them. The second
 * goes through the refused inputs before making a valid save.
 */
package com.melrato.vitadock.ui.activities.gluco;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.melrato.vitadock.AppRun;
import com.melrato.vitadock.R;
import com.melrato.vitadock.db.MainDBManager;
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.models.CarboData;
import com.melrato.vitadock.models.SettingsGluco;
import com.melrato.vitadock.ui.activities.common.MainMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.melrato.vitadock.ui.activities.gluco.GlucoEntryTest.events;
import static com.melrato.vitadock.ui.activities.gluco.GlucoEntryTest.shownMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The gluco settings screen. */
@RunWith(RobolectricTestRunner.class)
public class GlucoSettingsTest {

	@Test
	public void savedSettingsComeBackAndDriveTheEntryScreens() throws Exception {
		MainMenuActivity menu = (MainMenuActivity) AppRun.start();
		menu.showGlucoSettings(null);
		AppRun.idle(1000);
		Activity settings = AppRun.next();
		// Switching to mmol/L changes the target pickers: the four entries, with the third left
		// null, give 4.0 and 8.5.
		AppRun.click(settings, R.id.gluco_mmol_toggle);
		AppRun.click(settings, R.id.min_value_button);
		AppRun.pick("0", "4", null, "0");
		AppRun.click(settings, R.id.max_value_button);
		AppRun.pick("0", "8", null, "5");
		// Choosing carbohydrate units stores food unit 1; the picker then sets 10 grams per unit.
		AppRun.click(settings, R.id.unit_carbs_button);
		AppRun.click(settings, R.id.carbs_text_edit);
		AppRun.pick("1", "0", null, "0");
		((TextView) settings.findViewById(R.id.fot_text_edit1)).setText("Pump");
		((TextView) settings.findViewById(R.id.fot_text_edit2)).setText("Pen");
		((TextView) settings.findViewById(R.id.fot_text_edit3)).setText("");
		((GlucoSettingsActivity) settings).submit(null);
		AppRun.press(AlertDialog.BUTTON_POSITIVE); // confirms the changes
		assertTrue(settings.isFinishing());

		SettingsGluco stored = MainDBManager.getInstance().getSettingsGluco();
		assertEquals(1, stored.getUnit());
		assertEquals(4.0, stored.getMinTargetValue(), 1e-9);
		assertEquals(8.5, stored.getMaxTargetValue(), 1e-9);
		assertEquals(1, stored.getFoodUnit());
		assertEquals(10, stored.getGramsInCarb(), 1e-9);
		// The emptied third name is stored as an empty string, which leaves the trailing space.
		assertEquals("Pump Pen ", stored.getFormOfTherapy(0) + " " + stored.getFormOfTherapy(1) + " " + stored.getFormOfTherapy(2));

		settings = AppRun.open(GlucoSettingsActivity.class, new Intent());
		assertTrue(((CompoundButton) settings.findViewById(R.id.gluco_mmol_toggle)).isChecked());
		// Reopened in mmol/L, the targets show one decimal, and the grams per unit show as 10.0.
		assertEquals("4.0", AppRun.text(settings, R.id.min_value_button));
		assertEquals("8.5", AppRun.text(settings, R.id.max_value_button));
		assertEquals("10.0", AppRun.text(settings, R.id.carbs_text_edit));

		Activity insulin = AppRun.open(EnterInsulinActivity.class, new Intent());
		assertEquals("Pump", AppRun.text(insulin, R.id.insulin_button1));
		assertEquals("Pen", AppRun.text(insulin, R.id.insulin_button2));
		assertEquals(View.GONE, insulin.findViewById(R.id.insulin_button3).getVisibility()); // no name, no button
		Activity carbo = AppRun.open(EnterCarboActivity.class, new Intent());
		// 3 units at 10 g each are stored as 30 g.
		AppRun.dial(carbo, "3");
		AppRun.click(carbo, R.id.ok_button);
		assertEquals(30, ((CarboData) events(2).get(0).getMeasurment()).getValueInUnit(0), 1e-9);
	}

	@Test
	public void refusesTargetsOutsideTheRangeOrCrossedAndZeroGramsPerUnit() throws Exception {
		AppRun.start();
		Activity settings = AppRun.open(GlucoSettingsActivity.class, new Intent());
		String targetsRefused = "The target values must lie between 20 and 600 mg/dL, and the lower value must be below the upper one.";
		// Each pair is refused: 19 is below the range, equal targets fail because the lower one
		// must be strictly below, and 601 is above the range. split("") gives the picker one digit
		// per column.
		String[][] refused = {{"019", "160"}, {"160", "160"}, {"020", "601"}};
		for (String[] targets : refused) {
			AppRun.click(settings, R.id.min_value_button);
			AppRun.pick(targets[0].split(""));
			AppRun.click(settings, R.id.max_value_button);
			AppRun.pick(targets[1].split(""));
			((GlucoSettingsActivity) settings).submit(null);
			assertEquals(targetsRefused, shownMessage());
			AppRun.press(AlertDialog.BUTTON_NEUTRAL);
		}
		// The last loop pass left the lower target at 20; raising the upper one to 600 makes both
		// valid, so next only the zero grams per unit is refused.
		AppRun.click(settings, R.id.max_value_button);
		AppRun.pick("6", "0", "0");
		AppRun.click(settings, R.id.unit_carbs_button);
		AppRun.click(settings, R.id.carbs_text_edit);
		AppRun.pick("0", "0", null, "0");
		((GlucoSettingsActivity) settings).submit(null);
		assertEquals(settings.getString(R.string.gluco_settings_incorrect_carb_value), shownMessage());
		AppRun.press(AlertDialog.BUTTON_NEUTRAL);
		// The refused submit saved nothing, so the settings are still marked as not set.
		assertFalse(SettingsManager.getInstance().getGlucoSettings().wasSettingsSet());

		AppRun.click(settings, R.id.carbs_text_edit);
		AppRun.pick("1", "2", null, "0");
		((GlucoSettingsActivity) settings).submit(null);
		AppRun.press(AlertDialog.BUTTON_POSITIVE);
		SettingsGluco stored = MainDBManager.getInstance().getSettingsGluco();
		// Both ends of the range, 20 and 600, are accepted as targets.
		assertEquals(20, stored.getMinTargetValue(), 1e-9);
		assertEquals(600, stored.getMaxTargetValue(), 1e-9);
		assertEquals(12, stored.getGramsInCarb(), 1e-9);
	}
}
