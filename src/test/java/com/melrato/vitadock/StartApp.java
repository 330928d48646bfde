package com.melrato.vitadock;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.melrato.vitadock.stubs.BloodPressureMonitor;
import com.melrato.vitadock.stubs.BluetoothStandIn;
import com.melrato.vitadock.stubs.TargetScale;
import com.melrato.vitadock.ui.activities.common.MainMenuActivity;
import com.melrato.vitadock.ui.activities.common.SplashActivity;
import com.melrato.vitadock.ui.widgets.BubbleButton;
import com.melrato.vitadock.ui.widgets.DockIcon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

/**
 * Starts the app as Android does (the Application from the manifest, the launcher SplashActivity, its 3 s
 * wait), with the stand-ins of the Bluetooth monitor and scale bonded, and writes a picture of each screen it reaches into target/screens/: the splash, the main menu, each
 * module screen of its grid (through the dock), and the screen each main-menu button opens through its own
 * handler. Not a test of its own (no "Test" in the name); run it with
 * {@code mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi", shadows = BluetoothStandIn.Socket.class)
public class StartApp {

	/**
	 * Numbers the shots in the order taken, e.g. 00-splash, 01-main-welcome. This keeps file names
	 * sorted in that order.
	 */
	private int mCount;

	@Test
	public void start() {
		// the Bluetooth devices' stand-ins, bonded as a paired monitor and scale would be
		new BloodPressureMonitor("BP monitor", "00:09:1F:8A:33:21");
		new TargetScale("00:0B:57:12:34:56", new TargetScale.Reading(72.5));
		// Opened directly rather than through AppRun.start(), so the splash can be shot before its
		// wait ends.
		Activity splash = AppRun.open(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
		shot(splash, "splash");
		AppRun.idle(3100);
		Activity menu = AppRun.next();
		assertTrue(menu instanceof MainMenuActivity);
		// Shots at 1.5 s and at 4.5 s after the menu opens.
		AppRun.idle(1500);
		shot(menu, "main-welcome");
		AppRun.idle(3000);
		shot(menu, "main");

		ViewGroup dock = (ViewGroup) menu.findViewById(R.id.dock_icon_container);
		for (int i = 0; i < dock.getChildCount(); i++) {
			View icon = ((ViewGroup) dock.getChildAt(i)).getChildAt(0);
			// Skips hidden icons and the zoom-out icon. Each dock cell's first child must be a
			// DockIcon, or the cast fails.
			if (icon.getVisibility() == View.VISIBLE && ((DockIcon) icon).getType() != DockIcon.TYPE_ZOOM_OUT) {
				icon.performClick();
				AppRun.idle(2500);
				shot(menu, "main-" + ((DockIcon) icon).getType());
			}
		}

		List<View> buttons = new ArrayList<View>();
		// Collected before any click, so the list stays fixed while screens open.
		collectButtons(menu.findViewById(R.id.screens_grid), buttons);
		for (View button : buttons) {
			button.performClick();
			AppRun.idle(800);
			Dialog setup = ShadowDialog.getLatestDialog();
			// getLatestDialog keeps returning a dialog after it is dismissed, so isShowing guards
			// against pressing a stale one.
			if (setup != null && setup.isShowing()) {
				// the settings a new measurement needs first
				((AlertDialog) setup).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
				AppRun.idle(10);
			}
			// Null when the button opened no Activity.
			Intent i = AppRun.nextIntent();
			if (i != null) {
				Activity screen = AppRun.open(i);
				AppRun.idle(1000);
				shot(screen, screen.getClass().getSimpleName());
			}
			// back to the main menu
			ReflectionHelpers.callInstanceMethod(menu, "onPause");
			ReflectionHelpers.callInstanceMethod(menu, "onResume");
			AppRun.idle(800);
		}
	}

	private void shot(Activity aActivity, String aName) {
		// Two digits keep names in sorted order for up to 100 shots.
		AppRun.shot(aActivity, String.format("%02d-%s", mCount++, aName));
	}

	/** Collects the buttons of the grid's screens. */
	private static void collectButtons(View aView, List<View> aButtons) {
		if (aView instanceof BubbleButton) {
			aButtons.add(aView);
		}
		if (aView instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) aView;
			for (int k = 0; k < g.getChildCount(); k++) {
				collectButtons(g.getChildAt(k), aButtons);
			}
		}
	}
}
