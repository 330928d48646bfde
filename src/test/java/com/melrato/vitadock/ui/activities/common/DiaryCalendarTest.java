/*
 * Fills the thermo diary with four temperatures, on days 5, 12, 12 and 20 of last month, and then
 * opens the diary's calendar. A test taps a day there and hands the calendar's result back to the
 * diary. chooseDay also records which day cells carry the marked color, so the test can check that
 * each day with events is highlighted once. Choosing day 12 must show its 10:00 event as page 2 of
 * 4. Choosing day 15, which has no events, must leave the shown entry unchanged.
 */
package com.melrato.vitadock.ui.activities.common;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrato.vitadock.AppRun;
import com.melrato.vitadock.R;
import com.melrato.vitadock.db.MainDBManager;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.ThermoData;
import com.melrato.vitadock.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Jump to a day of a diary through the calendar. */
@RunWith(RobolectricTestRunner.class)
public class DiaryCalendarTest {

	/**
	 * The text color of a day cell with events; colors are compared exactly, alpha included.
	 */
	private static final int MARKED_DAY_COLOR = 0xFF33B5E5;

	/**
	 * Minutes, seconds and milliseconds are cleared, so lastMonth(d, 0) is midnight of that day,
	 * the value compared with the cells' Long tags.
	 */
	private static long lastMonth(int aDay, int aHour) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.MONTH, -1);
		day.set(Calendar.DAY_OF_MONTH, aDay);
		day.set(Calendar.HOUR_OF_DAY, aHour);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		return day.getTimeInMillis();
	}

	/** Opens the thermo diary from the main menu, with temperatures measured on days 5, 12 (twice) and 20 of last month. */
	private static DiaryActivity openDiary() throws Exception {
		MainMenuActivity menu = (MainMenuActivity) AppRun.start();
		// Type 5 with ThermoData makes these thermo events; the two on day 12 give four entries in
		// all.
		for (long date : new long[] { lastMonth(5, 8), lastMonth(12, 10), lastMonth(12, 18), lastMonth(20, 10) }) {
			MainDBManager.getInstance().addEvent(new EventData(date, 5, new ThermoData(36.6, 0, 36, 37.5)));
		}
		menu.showThermoDiary(null);
		AppRun.idle(1000);
		return (DiaryActivity) AppRun.next();
	}

	/** Taps the given day in the calendar the diary opens, and hands the result back. */
	private static List<String> chooseDay(DiaryActivity aDiary, int aDay) {
		AppRun.click(aDiary, R.id.diary_calendar_btn_id);
		Intent intent = AppRun.nextIntent();
		CalendarActivity calendar = AppRun.open(intent);
		// Cells are gathered in view-tree order, which sets the order of the marked list checked
		// by the test.
		List<TextView> cells = new ArrayList<TextView>();
		collectDays(calendar.findViewById(R.id.calendar_view_id), cells);
		List<String> marked = new ArrayList<String>();
		for (TextView cell : cells) {
			if (cell.getCurrentTextColor() == MARKED_DAY_COLOR) {
				marked.add(cell.getText().toString());
			}
			// The Long tag unboxes, so == compares values; the cell tagged with midnight of aDay
			// is the one tapped.
			if ((Long) cell.getTag() == lastMonth(aDay, 0)) {
				cell.performClick();
			}
		}
		// ok confirms the choice; its result code and Intent then reach the diary through the
		// Intent that started the calendar.
		calendar.ok(null);
		ShadowActivity result = Shadows.shadowOf(calendar);
		Shadows.shadowOf(aDiary).receiveResult(intent, result.getResultCode(), result.getResultIntent());
		AppRun.idle(1000);
		return marked;
	}

	private static void collectDays(View aView, List<TextView> aDays) {
		// A tagged TextView is kept and not searched further; any other group is walked child by
		// child.
		if (aView instanceof TextView && aView.getTag() instanceof Long) {
			aDays.add((TextView) aView);
		} else if (aView instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) aView).getChildCount(); i++) {
				collectDays(((ViewGroup) aView).getChildAt(i), aDays);
			}
		}
	}

	private static String shownDateTime(DiaryActivity aDiary) {
		return ((TextView) aDiary.findViewById(R.id.diary_result_date)).getText() + " "
				+ ((TextView) aDiary.findViewById(R.id.diary_result_daytime)).getText();
	}

	/**
	 * Formats the same way for the diary's context, so the result matches shownDateTime when the
	 * expected event is on screen.
	 */
	private static String dateTime(DiaryActivity aDiary, long aDate) {
		return Utils.formatDate(aDate, aDiary) + " " + Utils.formatTime(aDate, aDiary);
	}

	@Test
	public void theChosenDayIsShownInTheDiary() throws Exception {
		DiaryActivity diary = openDiary();

		List<String> marked = chooseDay(diary, 12);

		assertEquals(Arrays.asList("5", "12", "20"), marked);
		assertEquals(dateTime(diary, lastMonth(12, 10)), shownDateTime(diary));
		// Four stored events give the denominator 4, and the 10:00 event of day 12 sits on page 2.
		assertEquals("2/4", ((TextView) diary.findViewById(R.id.diary_page_indicator)).getText().toString());
		diary.close(null);
	}

	@Test
	public void aDayWithoutEventsLeavesTheDiaryWhereItWas() throws Exception {
		DiaryActivity diary = openDiary();
		String shown = shownDateTime(diary);

		// Day 15 has no event, so the text shown before and after must match.
		chooseDay(diary, 15);

		assertEquals(shown, shownDateTime(diary));
		diary.close(null);
	}
}
