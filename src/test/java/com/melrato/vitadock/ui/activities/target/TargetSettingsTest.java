/*
 * Robolectric tests of the target settings screen. Unit and mode buttons are clicked, the aimed
 * weight is entered through the WeightPicker dialog, and the saved settings are read from
 * MainDBManager after the confirm dialog. The picker's columns depend on the chosen unit, as the
 * pound and stone tests show.
 */
package com.melrato.vitadock.ui.activities.target;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.TextView;

import com.melrato.vitadock.AppRun;
import com.melrato.vitadock.R;
import com.melrato.vitadock.db.MainDBManager;
import com.melrato.vitadock.models.SettingsTarget;
import com.melrato.vitadock.ui.activities.common.MainMenuActivity;
import com.melrato.vitadock.ui.activities.common.WeightPicker;
import com.melrato.vitadock.ui.widgets.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TargetSettingsTest {

	/** Unit lb, aimed weight 154 lb through the weight picker, body values asked, athlete. */
	@Test
	public void settingsAreSavedFromTheScreen() throws Exception {
		MainMenuActivity menu = (MainMenuActivity) AppRun.start();
		menu.showTargetSettings(null);
		AppRun.idle(1000);
		Activity a = AppRun.next();
		assertTrue(a instanceof TargetSettingsActivity);
		// lb_button leads to unit 1 and normal_button to input mode 1, as asserted at the end.
		AppRun.click(a, R.id.lb_button);
		AppRun.click(a, R.id.normal_button);
		AppRun.click(a, R.id.athlete_button);
		AppRun.click(a, R.id.weight_edit);
		WeightPicker picker = (WeightPicker) ShadowDialog.getLatestDialog();
		// Columns two to four take the digits 1, 5 and 4 of 154; the fifth column shows the unit.
		AppRun.type(picker.findViewById(R.id.second_picker), "1");
		AppRun.type(picker.findViewById(R.id.third_picker), "5");
		AppRun.type(picker.findViewById(R.id.fourth_picker), "4");
		assertEquals("lb", ((NumberPicker) picker.findViewById(R.id.fifth_picker)).getDisplayedValues()[0]);
		AppRun.press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("154 lb", ((TextView) a.findViewById(R.id.weight_edit)).getText().toString());
		((TargetSettingsActivity) a).submit(null);
		AppRun.press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
		SettingsTarget st = MainDBManager.getInstance().getSettingsTarget();
		assertEquals(1, st.getUnit());
		assertEquals(1, st.getInputMode());
		assertTrue(st.getIsAthleteMode());
		// The aimed value is kept in kg: 154 / 2.20462262185 ≈ 69.85 kg, read back with unit 0.
		assertEquals(154 / 2.20462262185, st.getAimedValue(0), 1e-9);
	}

	/** In stones the picker joins whole stones (two digits) and pounds (base 14) into pounds. */
	@Test
	public void stonesAimJoinsStonesAndPounds() throws Exception {
		MainMenuActivity menu = (MainMenuActivity) AppRun.start();
		menu.showTargetSettings(null);
		AppRun.idle(1000);
		TargetSettingsActivity a = (TargetSettingsActivity) AppRun.next();
		AppRun.click(a, R.id.stones_button);
		AppRun.click(a, R.id.weight_edit);
		WeightPicker picker = (WeightPicker) ShadowDialog.getLatestDialog();
		// In stones, the third column shows "st", and columns one and two take the stone digits.
		assertEquals("st", ((NumberPicker) picker.findViewById(R.id.third_picker)).getDisplayedValues()[0]);
		AppRun.type(picker.findViewById(R.id.first_picker), "1");
		AppRun.type(picker.findViewById(R.id.second_picker), "1");
		AppRun.type(picker.findViewById(R.id.fourth_picker), "11");
		AppRun.press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("11 st 11 lb", ((TextView) a.findViewById(R.id.weight_edit)).getText().toString());
		a.submit(null);
		AppRun.press(DialogInterface.BUTTON_POSITIVE);
		SettingsTarget st = MainDBManager.getInstance().getSettingsTarget();
		assertEquals(2, st.getUnit());
		// 11 st 11 lb = 11 × 14 + 11 = 165 lb, read back with unit 2.
		assertEquals(165, st.getAimedValue(2), 1e-9);
	}
}
