/*
 * Toggles module switches on the general settings screen, saves with the header's right button and
 * a confirmation, and then reads the saved SettingsGeneral from the database. The first test then
 * pauses and resumes the main menu so it applies those settings: the cardio button and the dock
 * bar become invisible while thermo stays visible. The second test switches modules off until the
 * last one refuses, shows a warning and stays checked.
 */
package com.melrato.vitadock.ui.activities.common;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;

import com.melrato.vitadock.AppRun;
import com.melrato.vitadock.R;
import com.melrato.vitadock.db.MainDBManager;
import com.melrato.vitadock.models.SettingsGeneral;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GeneralSettingsActivityTest {

	@Test
	public void mainMenuFollowsTheSavedModulesAndDock() throws Exception {
		MainMenuActivity menu = (MainMenuActivity) AppRun.start();
		menu.showGeneralSettings(null);
		AppRun.idle(1000);
		GeneralSettingsActivity gs = (GeneralSettingsActivity) AppRun.next();
		AppRun.click(gs, R.id.cardiodock_button);
		AppRun.click(gs, R.id.navigation_dock_button);
		AppRun.click(gs, R.id.header_child_right);
		AppRun.confirm();
		// Finishing after the confirmation shows that the save was accepted and the screen closed.
		assertTrue(gs.isFinishing());

		SettingsGeneral saved = MainDBManager.getInstance().getSettingsGeneral();
		assertFalse(saved.isModuleActive(4));
		assertFalse(saved.isNavigationDockEnabled());
		// A pause and resume cycle makes the menu apply the saved settings without being
		// recreated.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(menu);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(menu);
		AppRun.idle(1000);
		assertEquals(View.INVISIBLE, menu.findViewById(R.id.btnCardio).getVisibility());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.btnThermo).getVisibility());
		assertEquals(View.INVISIBLE, menu.findViewById(R.id.dock_bar).getVisibility());
	}

	@Test
	public void oneModuleStaysOn() throws Exception {
		AppRun.start();
		GeneralSettingsActivity gs = AppRun.open(GeneralSettingsActivity.class, new Intent());
		AppRun.click(gs, R.id.glucodock_button);
		AppRun.click(gs, R.id.targetscale_button);
		AppRun.click(gs, R.id.thermodock_button);
		AppRun.click(gs, R.id.cardiodock_button);
		// Cardio is the last module left on, so the switch refuses, shows the warning and stays
		// checked.
		assertEquals(gs.getString(R.string.general_settings_one_active_warning),
				Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		assertTrue(((CompoundButton) gs.findViewById(R.id.cardiodock_button)).isChecked());
		// The first confirm closes the warning; the second accepts the save.
		AppRun.confirm();
		AppRun.click(gs, R.id.header_child_right);
		AppRun.confirm();

		SettingsGeneral saved = MainDBManager.getInstance().getSettingsGeneral();
		// All six indices, 0 to 5, are joined in one string so a failure shows each of them; only
		// 4, the module the first test turns off with the cardio switch, stays on.
		assertEquals("false false false false true false", saved.isModuleActive(0) + " " + saved.isModuleActive(1) + " "
				+ saved.isModuleActive(2) + " " + saved.isModuleActive(3) + " " + saved.isModuleActive(4) + " "
				+ saved.isModuleActive(5));
	}
}
