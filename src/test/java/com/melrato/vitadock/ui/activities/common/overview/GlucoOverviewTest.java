/*
 * Fills one day with glucose, insulin, carbohydrate and sport events, then checks how the week
 * overview sorts them into meal-time columns and how the day overview opened from a week row shows
 * them. Times are counted from today's midnight, so each event falls in a fixed time slot whatever
 * the current time is.
 */
package com.melrato.vitadock.ui.activities.common.overview;

import android.app.Activity;
import android.content.Intent;

import com.melrato.vitadock.AppRun;
import com.melrato.vitadock.R;
import com.melrato.vitadock.db.MainDBManager;
import com.melrato.vitadock.models.CarboData;
import com.melrato.vitadock.models.CommentData;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.GlucoData;
import com.melrato.vitadock.models.InsulinData;
import com.melrato.vitadock.models.MeasurmentData;
import com.melrato.vitadock.models.SportData;
import com.melrato.vitadock.ui.widgets.TableWidget;
import com.melrato.vitadock.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;

/** The week and day overviews, which nothing in the app opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class GlucoOverviewTest {

	/**
	 * One hour in milliseconds.
	 */
	private static final long HOUR = 3600000L;

	private static void add(long aTime, int aType, MeasurmentData aData) throws Exception {
		EventData event = new EventData(aTime, aType, aData);
		// Readings above 150 get a comment marking them as after the meal, so 180 is listed as
		// after-meal and 95 as before.
		if (aData instanceof GlucoData && ((GlucoData) aData).getValueInUnits(0) > 150) {
			event.setComment(new CommentData(2, null, 1, 0)); // after the meal
		}
		MainDBManager.getInstance().addEvent(event);
	}

	@Test
	public void weekAndDayShowTheReadingsOfEachMealSlot() throws Exception {
		AppRun.start();
		long today = Utils.getDateAtMidnight(System.currentTimeMillis());
		add(today + 7 * HOUR, 0, new GlucoData(95, 0, 70, 160));
		add(today + 7 * HOUR + 60000, 1, new InsulinData(0, 6, new String[]{"Rapid", "Long", "Mixed"}));
		add(today + 7 * HOUR + 120000, 2, new CarboData(48, 0));
		add(today + 8 * HOUR, 0, new GlucoData(180, 0, 70, 160));
		add(today + 13 * HOUR, 0, new GlucoData(60, 0, 70, 160));
		add(today + 13 * HOUR, 6, new SportData(45));
		Calendar calendar = Calendar.getInstance();
		// The row of today counts from the first day of the week; with Sunday first, a Wednesday
		// gives (4 - 1 + 7) % 7 = 3.
		int day = (calendar.get(Calendar.DAY_OF_WEEK) - calendar.getFirstDayOfWeek() + 7) % 7;

		Activity week = AppRun.open(GlucoWeekOverviewActivity.class, new Intent());
		TableWidget table = week.findViewById(R.id.overview_week_table_id);
		assertEquals("95 6.0 180 48.0 g ", AppRun.texts(table.getCell(2 + day, 1))); // 6-12 h: before meal, insulin, after meal; food
		assertEquals("60 0.0 g ", AppRun.texts(table.getCell(2 + day, 2))); // 12-15 h
		assertEquals("0:45h ", AppRun.texts(table.getCell(2 + day, 6))); // sport of the day

		// Tapping today's row in the week table opens the day overview.
		table.getChildAt(2 + day).performClick();
		Activity dayView = AppRun.next();
		TableWidget dayTable = dayView.findViewById(R.id.overview_day_table_id);
		// Both morning readings, 95 and 180, share one cell in the day table.
		assertEquals("95 180 ", AppRun.texts(dayTable.getCell(2, 1)));
		assertEquals("48.0 6.0 ", AppRun.texts(dayTable.getCell(3, 1)) + AppRun.texts(dayTable.getCell(4, 1)));
		assertEquals("60 45 ", AppRun.texts(dayTable.getCell(2, 2)) + AppRun.texts(dayTable.getCell(5, 2)));
	}
}
