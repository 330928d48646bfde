/*
 * Robolectric tests of the main menu, each started through AppRun. Events are written to
 * MainDBManager and the general settings are saved before the start, so the menu reads them while
 * it builds its bubbles. One test walks the view tree of the screens grid, clicks every
 * BubbleButton it finds in that order and records which screen each click starts. Another sends
 * pairs of back key events with set gaps of time between them to check the two-press exit.
 */
package com.melrato.vitadock.ui.activities.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.melrato.vitadock.AppRun;
import com.melrato.vitadock.R;
import com.melrato.vitadock.db.MainDBManager;
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.models.CardioData;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.GlucoData;
import com.melrato.vitadock.models.SettingsGeneral;
import com.melrato.vitadock.models.ThermoData;
import com.melrato.vitadock.ui.activities.gluco.EnterGlucoActivity;
import com.melrato.vitadock.ui.widgets.BubbleButton;
import com.melrato.vitadock.utils.ActivitiesQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {

	private static final long HOUR = 3600 * 1000L;

	/** The bubbles show the newest value up to now of each module; a module switched off is hidden. */
	@Test
	public void bubblesShowNewestValuesAndDisabledModuleIsHidden() throws Exception {
		long now = System.currentTimeMillis();
		MainDBManager db = MainDBManager.getInstance();
		// Three glucose readings: two in the past and one a day ahead. The bubble must show 123,
		// the newer past value, and not the older 100 or the future 300.
		db.addEvent(new EventData(now - 2 * HOUR, 0, new GlucoData(100, 0, 70, 140)));
		db.addEvent(new EventData(now - HOUR, 0, new GlucoData(123, 0, 70, 140)));
		db.addEvent(new EventData(now + 24 * HOUR, 0, new GlucoData(300, 0, 70, 140)));
		db.addEvent(new EventData(now - HOUR, 5, new ThermoData(37.2, 0, 36, 37.5)));
		// Cardio is type 4, the same number whose module is switched off below, so its bubble must
		// be hidden even though it has data.
		db.addEvent(new EventData(now - HOUR, 4, new CardioData(131, 85, 70, 0, 0, 90, 139, 60, 89, 60, 90)));
		SettingsGeneral settings = SettingsManager.getInstance().getGeneralSettings();
		settings.setModuleActive(4, false);
		SettingsManager.getInstance().saveGeneralSettings(settings);

		Activity menu = AppRun.start();
		// Focus is given by hand because Robolectric gives the window none, and the bubble texts
		// are read only after it.
		menu.getWindow().getDecorView().dispatchWindowFocusChanged(true);

		assertTrue(AppRun.texts(menu.findViewById(R.id.glucose_bubble)).contains("123"));
		assertTrue(AppRun.texts(menu.findViewById(R.id.thermo_bubble)).contains("37.2"));
		// No weight event was added, so the weight bubble shows its empty placeholder.
		assertTrue(AppRun.texts(menu.findViewById(R.id.weight_bubble)).contains("---"));
		assertEquals(View.VISIBLE, menu.findViewById(R.id.main_glucose).getVisibility());
		// A switched-off module keeps its bubble and button INVISIBLE, so they still hold their
		// space, while its container is GONE.
		assertEquals(View.INVISIBLE, menu.findViewById(R.id.main_cardio).getVisibility());
		assertEquals(View.INVISIBLE, menu.findViewById(R.id.btnCardio).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.cardio_container).getVisibility());
	}

	/**
	 * Each button of the grid opens its screen; a new gluco measurement asks for the never saved gluco
	 * settings first and queues the entry screen after them.
	 */
	@Test
	public void buttonsOpenTheirScreens() {
		StringBuilder opened = new StringBuilder();
		Activity menu = AppRun.start();
		// Buttons come in the depth-first order of collect, which fixes the order of the names in
		// the expected string.
		for (View button : buttons(menu)) {
			button.performClick();
			AppRun.idle(800);
			// getLatestDialog can still return an older dialog, so isShowing decides whether this
			// click raised the first-use gluco setup.
			AlertDialog setup = (AlertDialog) ShadowDialog.getLatestDialog();
			Intent i;
			if (setup != null && setup.isShowing()) {
				// The neutral button goes on to the gluco settings, flagged as the initial setup,
				// with EnterGlucoActivity queued to follow them.
				setup.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
				AppRun.idle(10);
				i = AppRun.nextIntent();
				assertTrue(i.getBooleanExtra("initial_setup", false));
				ActivitiesQueue queue = i.getParcelableExtra(ActivitiesQueue.INTENT_PARAM_NAME);
				assertEquals(EnterGlucoActivity.class, queue.getNextActivity());
				opened.append("setup:");
			} else {
				i = AppRun.nextIntent();
			}
			// The regex strips everything up to the last dot, so
			// ".ui.activities.gluco.EnterInsulinActivity" becomes "EnterInsulinActivity".
			opened.append(i.getComponent().getShortClassName().replaceAll(".*\\.", "")).append(' ');
			// back from that screen
			ReflectionHelpers.callInstanceMethod(menu, "onPause");
			ReflectionHelpers.callInstanceMethod(menu, "onResume");
			AppRun.idle(800);
		}
		// Each name is followed by a space, including the last one. Only the gluco measurement
		// button carries the "setup:" prefix, because the gluco settings were never saved.
		assertEquals("GeneralSettingsActivity PersonalSettingsActivity SyncRegisterAppActivity GlucoSettingsActivity "
				+ "TargetSettingsActivity CardioSettingsActivity ThermoSettingsActivity ReportActivity ImportActivity "
				+ "AboutActivity MockupActivity setup:GlucoSettingsActivity EnterInsulinActivity EnterCarboActivity "
				+ "EnterSportActivity GlucoDiaryActivity GlucoStatsScreenActivity BloodSugarResultActivity "
				+ "EnterWeightActivity TargetDiaryActivity TargetStatsScreenActivity TrackerDiaryActivity "
				+ "NewCardioMeasurementActivity CardioDiaryActivity CardioStatsScreenActivity EnterTemperatureActivity "
				+ "ThermoDiaryActivity ThermoStatsScreenActivity ", opened.toString());
	}

	/** The overview the menu starts in shows each bubble's icon in place of its values. */
	@Test
	public void overviewShowsBubbleIcons() {
		Activity menu = AppRun.start();
		assertTrue(menu.findViewById(R.id.glucose_bubble).findViewById(R.id.result_bubble_icon).isShown());
	}

	/** Back once shows a hint; twice within 2 s leaves, twice 2 s apart does not. */
	@Test
	public void backTwiceWithinTwoSecondsLeaves() {
		Activity menu = AppRun.start();
		back(menu);
		assertEquals(menu.getString(R.string.main_exit_application_toast), ShadowToast.getTextOfLatestToast());
		// More than 2 s have passed since the first press, so this press only starts a new pair
		// and the menu stays open.
		AppRun.idle(2100);
		back(menu);
		assertFalse(menu.isFinishing());
		// This gap is under 2 s, so the next press is the second of a pair and the menu finishes.
		AppRun.idle(1900);
		back(menu);
		assertTrue(menu.isFinishing());
	}

	/**
	 * A full press is dispatched as key down followed by key up, and then a little time is let
	 * pass so the result is handled.
	 */
	private static void back(Activity aActivity) {
		aActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		aActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AppRun.idle(10);
	}

	private static List<View> buttons(Activity aMenu) {
		List<View> list = new ArrayList<View>();
		collect(aMenu.findViewById(R.id.screens_grid), list);
		return list;
	}

	/**
	 * Pre-order recursion: a BubbleButton that is also a ViewGroup still has its children
	 * searched.
	 */
	private static void collect(View aView, List<View> aList) {
		if (aView instanceof BubbleButton) {
			aList.add(aView);
		}
		if (aView instanceof ViewGroup) {
			for (int k = 0; k < ((ViewGroup) aView).getChildCount(); k++) {
				collect(((ViewGroup) aView).getChildAt(k), aList);
			}
		}
	}
}
