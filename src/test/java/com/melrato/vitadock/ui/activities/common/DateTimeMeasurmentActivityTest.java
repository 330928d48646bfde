/*
 * Checks the screen that sets the date and time of a measurement. The screen is reached from the
 * insulin entry and is also opened directly with a starting time under KEY in its Intent. The date
 * is set through the date picker's updateDate and the time by typing into the wheels of the time
 * picker, and then onSave returns the chosen time in milliseconds under KEY. The tests check three
 * things: the insulin event is stored at the chosen day and hour, a future date is held to the
 * opening time, and choosing PM on an earlier morning adds twelve hours.
 */
package com.melrato.vitadock.ui.activities.common;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.melrato.vitadock.AppRun;
import com.melrato.vitadock.R;
import com.melrato.vitadock.db.MainDBManager;
import com.melrato.vitadock.ui.widgets.DatePicker;
import com.melrato.vitadock.ui.widgets.RoundedDialpad;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The date and time of a measurement, never later than the moment the screen opened. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the AM/PM wheel shows its labels only with real graphics here
public class DateTimeMeasurmentActivityTest {

	private static final String KEY = DateTimeMeasurmentActivity.MEASURMENT_DATE_INTENT_KEY;

	/**
	 * Today moved by aDays whole days, keeping the current time of day; negative values go back.
	 */
	private static Calendar daysFromNow(int aDays) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, aDays);
		return day;
	}

	/**
	 * Only the year, month and day of aDay reach the picker; its time of day is ignored.
	 */
	private static void pickDate(DateTimeMeasurmentActivity aScreen, Calendar aDay) {
		((DatePicker) aScreen.findViewById(R.id.datePicker1)).updateDate(aDay.get(Calendar.YEAR),
				aDay.get(Calendar.MONTH), aDay.get(Calendar.DAY_OF_MONTH));
	}

	/** Types aText into the time wheel at aIndex (0 hour, 1 minute, 2 AM/PM) and leaves it, as on its keyboard. */
	private static void type(DateTimeMeasurmentActivity aScreen, int aIndex, String aText) {
		// Each wheel is a ViewGroup child of the time picker, and AppRun.type works on that group.
		AppRun.type((ViewGroup) ((ViewGroup) aScreen.findViewById(R.id.timePicker1)).getChildAt(aIndex), aText);
	}

	@Test
	public void insulinIsStoredAtTheChosenDateAndTime() throws Exception {
		MainMenuActivity menu = (MainMenuActivity) AppRun.start();
		menu.enterInsulin(null);
		AppRun.idle(1000);
		Activity insulin = AppRun.next();
		// The header's right button starts the picker, and its Intent is kept so the result can be
		// returned to the insulin screen.
		AppRun.click(insulin, R.id.header_child_right);
		Intent pickerIntent = AppRun.nextIntent();
		DateTimeMeasurmentActivity picker = AppRun.open(pickerIntent);

		Calendar twoDaysAgo = daysFromNow(-2);
		pickDate(picker, twoDaysAgo);
		// The hour wheel is set to 9; the check below reads Calendar.HOUR, the 12-hour field, so
		// the morning or the evening hour would pass.
		type(picker, 0, "9");
		picker.onSave(null);
		ShadowActivity result = Shadows.shadowOf(picker);
		// The chosen time reaches the insulin screen before the dose is entered, so the stored
		// event takes it.
		Shadows.shadowOf(insulin).receiveResult(pickerIntent, result.getResultCode(), result.getResultIntent());
		((RoundedDialpad) insulin.findViewById(R.id.rounded_dialpad)).setValue(4);
		AppRun.click(insulin, R.id.ok_button);

		Calendar stored = Calendar.getInstance();
		stored.setTimeInMillis(MainDBManager.getInstance().getNewestEvent(new int[] { 1 }).getDate());
		assertEquals(twoDaysAgo.get(Calendar.DAY_OF_YEAR), stored.get(Calendar.DAY_OF_YEAR));
		assertEquals(9, stored.get(Calendar.HOUR));
	}

	@Test
	public void aLaterDateIsPulledBackToTheOpeningTime() {
		AppRun.start();
		Calendar lateYesterday = daysFromNow(-1);
		// Starting at 23:59 and then picking tomorrow's date gives a time after the opening
		// moment, which the checks require the result not to pass.
		lateYesterday.set(Calendar.HOUR_OF_DAY, 23);
		lateYesterday.set(Calendar.MINUTE, 59);
		Intent intent = new Intent();
		intent.putExtra(KEY, lateYesterday.getTimeInMillis());
		DateTimeMeasurmentActivity picker = AppRun.open(DateTimeMeasurmentActivity.class, intent);
		// This is read right after the screen opens, so it is at or after the screen's own opening
		// time.
		long opened = System.currentTimeMillis();

		pickDate(picker, daysFromNow(1));
		picker.onSave(null);

		long chosen = Shadows.shadowOf(picker).getResultIntent().getLongExtra(KEY, 0);
		assertTrue(chosen <= opened);
		// 120000 ms is two minutes; the result must be no later than opened and at most two
		// minutes before it.
		assertTrue(chosen > opened - 120000);
	}

	@Test
	public void anEarlierDayOffersTheAfternoon() {
		AppRun.start();
		Calendar yesterdayMorning = daysFromNow(-1);
		// 9 in the morning, a day back: PM makes it 21, still before the opening time.
		yesterdayMorning.set(Calendar.HOUR_OF_DAY, 9);
		Intent intent = new Intent();
		intent.putExtra(KEY, yesterdayMorning.getTimeInMillis());
		DateTimeMeasurmentActivity picker = AppRun.open(DateTimeMeasurmentActivity.class, intent);

		type(picker, 2, "PM");
		picker.onSave(null);

		Calendar chosen = Calendar.getInstance();
		chosen.setTimeInMillis(Shadows.shadowOf(picker).getResultIntent().getLongExtra(KEY, 0));
		assertEquals(21, chosen.get(Calendar.HOUR_OF_DAY));
	}
}
