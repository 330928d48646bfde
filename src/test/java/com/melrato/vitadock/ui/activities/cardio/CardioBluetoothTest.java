/*
 * Drives blood pressure measurement over Bluetooth against a simulated monitor. The main menu
 * opens the cardio start screen, its Bluetooth button opens the device picker, and tapping the
 * monitor connects. The live screen then opens through a new intent delivered to the main menu.
 * The first test transfers a series and a history, then checks the shown mean, the time
 * acknowledged to the monitor and the events stored on Continue. The second checks the alerts for
 * an error record and for a link broken off mid-transfer. openPicker must run before pickMonitor,
 * which uses the menu and picker it stores.
 */
package com.melrato.vitadock.ui.activities.cardio;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melrato.vitadock.AppRun;
import com.melrato.vitadock.R;
import com.melrato.vitadock.db.MainDBManager;
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.models.CardioData;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.SettingsCardio;
import com.melrato.vitadock.stubs.BloodPressureMonitor;
import com.melrato.vitadock.stubs.BloodPressureMonitor.Reading;
import com.melrato.vitadock.stubs.BluetoothStandIn;
import com.melrato.vitadock.ui.activities.common.MainMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Blood pressure from the Bluetooth monitor, its stand-in bonded in Robolectric's adapter. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BluetoothStandIn.Socket.class)
public class CardioBluetoothTest {

	/**
	 * Set by openPicker; pickMonitor delivers intents to this menu, and the retry clicks this
	 * picker.
	 */
	private MainMenuActivity mMenu;
	private BluetoothCardioMeasurementActivity mPicker;

	@Test
	public void meanOfSeriesAndNewHistoryStoredOnContinue() throws Exception {
		BloodPressureMonitor monitor = new BloodPressureMonitor("BP A6 BT", "00:09:1F:8A:33:21");
		openPicker();
		// A reading stored up front at the time of one history record, so that record must not be
		// stored a second time.
		Calendar kept = at(2024, 5, 30, 8, 15);
		MainDBManager.getInstance().addEvent(new EventData(kept.getTimeInMillis(), 4,
				new CardioData(118, 76, 64, 0, 0, 90, 139, 60, 89, 60, 90)));
		CardioLiveMeasurementActivity live = pickMonitor();
		// Rounded down to the whole second, so an acknowledged time without milliseconds still
		// falls at or after it.
		long before = System.currentTimeMillis() / 1000 * 1000;
		Calendar now = Calendar.getInstance();
		monitor.transfer(true, new Reading[] {
						new Reading(121, 79, 70, now, true, false),
						new Reading(124, 81, 72, now, true, true),
						new Reading(126, 82, 71, now, true, false)},
				new Reading(126, 82, 71, now, true, false), // the series repeated in the history
				new Reading(118, 76, 64, kept, false, false),
				new Reading(131, 85, 88, at(2024, 6, 1, 19, 40), false, true),
				new Reading(125, 80, 69, at(2024, 11, 2, 7, 5), true, false));
		View buttons = live.findViewById(R.id.bt_measure_buttons);
		AppRun.await(() -> buttons.getVisibility() == View.VISIBLE && monitor.getAcknowledged() != null);
		// The screen shows the series mean rounded: (121 + 124 + 126) / 3 = 123.67 shows as 124,
		// and (79 + 81 + 82) / 3 = 80.67 shows as 81.
		assertEquals("124/81", AppRun.text(live, R.id.cardio_bubble_sys_result) + "/" + AppRun.text(live, R.id.cardio_bubble_dia_result));
		long acknowledged = monitor.getAcknowledged().getTimeInMillis();
		assertTrue("the phone's time in the acknowledgement", acknowledged >= before && acknowledged <= System.currentTimeMillis());
		((ViewGroup) buttons).getChildAt(0).performClick(); // Continue
		List<EventData> events = MainDBManager.getInstance().getDataFromRange(new int[] {4}, 0, now.getTimeInMillis(), true, false);
		// Four events: the reading stored beforehand, two new history records and the series mean.
		// The record that repeats the series and the one matching the stored reading add nothing.
		// By the expected text, a Reading's first flag shows as MAM and its second as arrhythmic.
		assertEquals(4, events.size());
		assertEquals("131 arrhythmic normal, 125 regular MAM, 123 arrhythmic MAM",
				describe(events.get(1)) + ", " + describe(events.get(2)) + ", " + describe(events.get(3)));
		// The casts truncate the stored mean: 80.67 reads as 80 and the pulse (70 + 72 + 71) / 3
		// as 71, just as the systolic 123.67 reads as 123 above.
		CardioData current = (CardioData) events.get(3).getMeasurment();
		assertEquals("80/71", (int) current.getDiaValue() + "/" + (int) current.getPulseValue());
	}

	@Test
	public void errorRecordAndLostLinkShowAlert() throws Exception {
		BloodPressureMonitor monitor = new BloodPressureMonitor("BP A6 BT", "00:09:1F:8A:33:21");
		openPicker();
		CardioLiveMeasurementActivity live = pickMonitor();
		monitor.transfer(false, new Reading[] {Reading.error(BloodPressureMonitor.NO_PRESSURE, Calendar.getInstance())});
		// A null previous alert accepts the first alert that appears.
		AlertDialog alert = awaitAlert(null);
		assertEquals("No pressure in the cuff", Shadows.shadowOf(alert).getMessage());
		alert.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		AppRun.idle(10);
		assertTrue(live.isFinishing());
		// the user tries again and the link drops in the middle of the transfer
		AppRun.click(mPicker, R.id.nm_button);
		live = pickMonitor();
		monitor.transferBrokenOff(11, false, new Reading[] {new Reading(121, 79, 70, Calendar.getInstance(), false, false)});
		alert = awaitAlert(alert);
		assertEquals("Communication failed", Shadows.shadowOf(alert).getMessage());
		alert.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		AppRun.idle(10);
		assertTrue(live.isFinishing());
		// Neither failed transfer may store a reading; the range query is expected to give null
		// when nothing matches.
		assertNull(MainDBManager.getInstance().getDataFromRange(new int[] {4}, 0, System.currentTimeMillis(), true, false));
	}

	/** With cardio settings set: the main menu's new blood pressure measurement, its Bluetooth button. */
	private void openPicker() throws Exception {
		mMenu = (MainMenuActivity) AppRun.start();
		SettingsManager.getInstance().saveCardioSettings(new SettingsCardio(true, 90, 139, 60, 89, 60, 90, 0));
		mMenu.newCardioReport(null);
		// The one-element array lets the lambda passed to await hand out the intent it finds, as a
		// lambda can only capture effectively final locals.
		Intent[] next = new Intent[1];
		AppRun.await(() -> (next[0] = AppRun.nextIntent()) != null);
		AppRun.click(AppRun.open(next[0]), R.id.bt_button);
		mPicker = (BluetoothCardioMeasurementActivity) AppRun.next();
	}

	/** Taps the monitor in the device dialog; the app connects and asks the main menu to open its live screen. */
	private CardioLiveMeasurementActivity pickMonitor() {
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.btListView);
		// Waits until the list has an adapter, then builds and clicks its first row, so the
		// monitor must be the first device listed.
		AppRun.await(() -> list.getAdapter() != null);
		list.getAdapter().getView(0, null, list).performClick();
		Intent[] toMenu = new Intent[1];
		AppRun.await(() -> (toMenu[0] = AppRun.nextIntent()) != null);
		// The intent sent to the menu is delivered with callActivityOnNewIntent, because
		// Robolectric only records it; the menu then starts the live screen.
		ShadowInstrumentation.getInstrumentation().callActivityOnNewIntent(mMenu, toMenu[0]);
		return (CardioLiveMeasurementActivity) AppRun.next();
	}

	private static AlertDialog awaitAlert(AlertDialog aPrevious) {
		// Compared by identity with the previous alert, so an alert left over from an earlier step
		// is not taken again.
		AppRun.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog() != aPrevious);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String describe(EventData aEvent) {
		CardioData c = (CardioData) aEvent.getMeasurment();
		return (int) c.getSysValue() + (c.isArrhythmic() ? " arrhythmic" : " regular") + (c.getMeasurmentType() == 1 ? " MAM" : " normal");
	}

	/**
	 * The month argument is one-based and shifted for Calendar. clear() zeroes the seconds and
	 * milliseconds, so equal arguments give equal times, and the matching of a history record
	 * against the stored reading relies on that.
	 */
	private static Calendar at(int aYear, int aMonth, int aDay, int aHour, int aMinute) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(aYear, aMonth - 1, aDay, aHour, aMinute);
		return c;
	}
}
