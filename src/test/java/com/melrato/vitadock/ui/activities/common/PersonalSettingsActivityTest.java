/*
 * Drives the personal settings screen through its text fields, the date and height picker dialogs
 * and the password confirm dialog, then checks what ProfileManager stored and what the screen
 * shows when it is opened again. Other tests check that a missing surname, a name already used by
 * another profile and a wrongly re-entered password are all refused, and that the height picker
 * keeps its range. The private helpers find a view in either an activity or a dialog, so the same
 * typing and reading code serves both.
 */
package com.melrato.vitadock.ui.activities.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.melrato.vitadock.AppRun;
import com.melrato.vitadock.R;
import com.melrato.vitadock.managers.ProfileManager;
import com.melrato.vitadock.models.ProfileData;
import com.melrato.vitadock.ui.widgets.DatePickerDialog;
import com.melrato.vitadock.ui.widgets.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PersonalSettingsActivityTest {

	@Test
	public void personalDataIsSavedAndShownOnReopening() {
		// The screen is reached from the main menu so its Intent carries the profile_id extra that
		// is used later to load the saved profile.
		MainMenuActivity menu = (MainMenuActivity) AppRun.start();
		menu.showPersonalSettings(null);
		// Idling lets the menu's delayed start of the settings screen run before the Intent is
		// taken.
		AppRun.idle(1000);
		Intent intent = AppRun.nextIntent();
		PersonalSettingsActivity ps = AppRun.open(intent);
		type(ps, R.id.name_text_edit, "Anna");
		type(ps, R.id.surname_text_edit, "Berg");
		AppRun.click(ps, R.id.date_edit);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar months are zero based, and the check below reads Calendar.MONTH raw, so month 2
		// appears as "2" there too.
		date.updateDate(1975, 2, 9);
		AppRun.press(DialogInterface.BUTTON_POSITIVE);
		AppRun.click(ps, R.id.height_edit);
		Dialog height = ShadowDialog.getLatestDialog();
		// The 180.0 cm asserted below is what these taps give from the picker's starting values:
		// first digit up once, second digit up twice.
		tap(height, R.id.first_digit, 0, 1);
		tap(height, R.id.second_digit, 0, 2);
		AppRun.press(DialogInterface.BUTTON_POSITIVE);
		AppRun.click(ps, R.id.gender_female_button);
		// The unit is switched to feet after the height is set; 180 cm is 70.87 in, which the
		// reopened screen shows as "5 ft 11 in".
		AppRun.click(ps, R.id.height_ft_button);
		type(ps, R.id.goal_steps_text_edit, "6000");
		type(ps, R.id.password_edit_id, "pw1");
		// Saving with a password typed first opens the dialog that asks for the password again.
		AppRun.click(ps, R.id.header_child_right);
		Dialog pass = ShadowDialog.getLatestDialog();
		type(pass, R.id.personal_settings_password_dialog_edit_id, "pw1");
		pass.findViewById(R.id.personal_settings_password_dialog_ok_btn_id).performClick();
		// After the password matches, an alert follows, and its positive button ends the screen.
		AppRun.press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(ps.isFinishing());

		ProfileData pd = ProfileManager.getInstance().getProfile(intent.getLongExtra("profile_id", -1));
		Calendar birth = Calendar.getInstance();
		birth.setTimeInMillis(pd.getBirthDate());
		assertEquals("Anna Berg 1975-2-9 sex 1 180.0 cm unit 1 6000 steps", pd.getName() + " " + pd.getSurname() + " "
				+ birth.get(Calendar.YEAR) + "-" + birth.get(Calendar.MONTH) + "-" + birth.get(Calendar.DAY_OF_MONTH)
				+ " sex " + pd.getSex() + " " + pd.getHeightInCm() + " cm unit " + pd.getHeightUnit() + " "
				+ pd.getmGoalSteps() + " steps");
		// SHA-256 of "pw1"
		assertEquals("c599e4d6ca38a7defb0a77ab2b49cdb9ab198e6fc8fdc9b656cf83c4b9302fb1", pd.getPassword());

		PersonalSettingsActivity again = AppRun.open(intent);
		assertEquals("Anna", text(again, R.id.name_text_edit));
		assertEquals("Berg", text(again, R.id.surname_text_edit));
		// The date is compared with the first screen's text rather than with a literal, because
		// its format depends on the locale.
		assertEquals(text(ps, R.id.date_edit), text(again, R.id.date_edit));
		assertEquals("5 ft 11 in", text(again, R.id.height_edit));
		assertTrue(((CompoundButton) again.findViewById(R.id.gender_female_button)).isChecked());
		assertEquals("6000", text(again, R.id.goal_steps_text_edit));
	}

	@Test
	public void blankOrUsedNameIsRefused() throws Exception {
		// Another profile already named Anna Berg is stored so that the same name is taken.
		ProfileData other = new ProfileData();
		other.setName("Anna");
		other.setSurname("Berg");
		ProfileManager.getInstance().addOrUpdate(other);
		PersonalSettingsActivity ps = openForGuest();

		type(ps, R.id.name_text_edit, "Carl");
		AppRun.click(ps, R.id.header_child_right);
		// Only the name is filled and the surname stays empty, which brings the name and surname
		// message.
		assertEquals(ps.getString(R.string.personal_settings_name_surname_values), message());

		// the name is saved trimmed, so it is compared trimmed
		type(ps, R.id.name_text_edit, "Anna ");
		type(ps, R.id.surname_text_edit, "Berg");
		AppRun.click(ps, R.id.header_child_right);
		assertEquals(ps.getString(R.string.personal_settings_profile_already_exist), message());
		// The guest profile's name is still empty, so nothing was saved by either refused attempt.
		assertEquals("", ProfileManager.getInstance().getCurrentLoggedProfile().getName());
	}

	@Test
	public void changedPasswordIsNotSavedWhenReenteredWrong() {
		PersonalSettingsActivity ps = openForGuest();
		type(ps, R.id.name_text_edit, "Anna");
		type(ps, R.id.surname_text_edit, "Berg");
		type(ps, R.id.password_edit_id, "pw1");
		AppRun.click(ps, R.id.header_child_right);
		Dialog pass = ShadowDialog.getLatestDialog();
		type(pass, R.id.personal_settings_password_dialog_edit_id, "pw2");
		pass.findViewById(R.id.personal_settings_password_dialog_ok_btn_id).performClick();
		// Idling lets any delayed reaction to the wrong entry run before the dialog is checked.
		AppRun.idle(2000);
		assertTrue(pass.isShowing());
		assertEquals(ps.getString(R.string.personal_settings_password_dialog_wrong_pass_text),
				text(pass, R.id.personal_settings_password_dialog_text_id));
		// The stored password stays empty because the re-entry "pw2" did not match "pw1".
		assertEquals("", ProfileManager.getInstance().getCurrentLoggedProfile().getPassword());
	}

	@Test
	public void heightPickerKeepsTheRangeAndTakesInches() throws Exception {
		ProfileData guest = ProfileManager.getInstance().getCurrentLoggedProfile();
		// The profile is stored as 180 cm in unit 1 before opening, so the field opens in feet and
		// inches.
		guest.setHeightInCm(180);
		guest.setHeightUnit(1);
		ProfileManager.getInstance().addOrUpdate(guest);
		PersonalSettingsActivity ps = openForGuest();
		assertEquals("5 ft 11 in", text(ps, R.id.height_edit));
		AppRun.click(ps, R.id.height_edit);
		Dialog height = ShadowDialog.getLatestDialog();
		NumberPicker feet = tap(height, R.id.first_digit, 0, 2);
		NumberPicker inches = tap(height, R.id.in_digit, 0, 0);
		// 7 ft 11 in is above 220 cm, so the picker falls back to 7 ft 2 in
		assertEquals("7 ft 2 in", feet.getCurrent() + " ft " + inches.getCurrent() + " in");
		// One tap on the inches minus button takes 2 in down to 1 in, giving 7 ft 1 in.
		tap(height, R.id.in_digit, 2, 1);
		AppRun.press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("7 ft 1 in", text(ps, R.id.height_edit));
	}

	/**
	 * Opens the screen for the currently logged profile, which in these tests is the guest.
	 */
	private static PersonalSettingsActivity openForGuest() {
		Intent intent = new Intent().putExtra("profile_id", ProfileManager.getInstance().getCurrentLoggedProfileUid());
		return AppRun.open(PersonalSettingsActivity.class, intent);
	}

	/** Taps the picker's + (child 0) or - (child 2) button. */
	private static NumberPicker tap(Dialog aDialog, int aPickerId, int aButton, int aTimes) {
		// The picker's child 0 is its plus button and child 2 its minus button, as tap's callers
		// pass them.
		NumberPicker p = (NumberPicker) aDialog.findViewById(aPickerId);
		for (int i = 0; i < aTimes; i++) {
			p.getChildAt(aButton).performClick();
		}
		return p;
	}

	private static String message() {
		// The latest dialog must be an AlertDialog; any other dialog makes the cast throw.
		return Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	private static void type(Object aWindow, int aId, String aText) {
		// aWindow must be a Dialog or an Activity; any other object makes the cast throw.
		TextView v = aWindow instanceof Dialog ? (TextView) ((Dialog) aWindow).findViewById(aId)
				: (TextView) ((android.app.Activity) aWindow).findViewById(aId);
		v.setText(aText);
	}

	private static String text(Object aWindow, int aId) {
		TextView v = aWindow instanceof Dialog ? (TextView) ((Dialog) aWindow).findViewById(aId)
				: (TextView) ((android.app.Activity) aWindow).findViewById(aId);
		return v.getText().toString();
	}
}
