/*
 * Checks Utils' number formatting and parsing in a decimal-comma locale, the digit filter
 * DigitsKeyL18nListener, and the day, week and month bounds and calendar-day differences. The
 * tests change the JVM's default Locale and TimeZone; the fields keep the values from before each
 * test and restore puts them back afterwards, so later tests see the usual defaults. The time
 * helper reads the default zone, so it gives meaningful results only after the zone is set.
 */
package com.melrato.vitadock.utils;

import android.text.SpannableStringBuilder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	/**
	 * Taken when the test instance is built, before a test changes the default.
	 */
	private final Locale mLocale = Locale.getDefault();
	private final TimeZone mZone = TimeZone.getDefault();

	@After
	public void restore() {
		Locale.setDefault(mLocale);
		TimeZone.setDefault(mZone);
	}

	/** In a decimal-comma locale a value is shown with a comma, read back from it, and the comma can be typed. */
	@Test
	public void decimalCommaValuesAreFormattedParsedAndTyped() throws Exception {
		Locale.setDefault(Locale.GERMANY);

		// 5.56 at one decimal rounds to "5,6"; 1199.5 at none rounds to "1200", with no grouping
		// separator.
		assertEquals("5,6", Utils.getFormattedValue(5.56, 1));
		assertEquals("1200", Utils.getFormattedValue(1199.5, 0));
		assertEquals(6.1, Utils.parseFormattedValue(Utils.getFormattedValue(6.1, 1)), 1e-9);
		try {
			// An empty field throws ParseException rather than giving zero.
			Utils.parseFormattedValue("");
			fail("an empty field is no value");
		} catch (ParseException expected) {
		}
		DigitsKeyL18nListener keys = new DigitsKeyL18nListener();
		// A null result keeps the typed "6,1" unchanged; in this locale the point of "6.1" is
		// dropped, leaving "61".
		assertNull(keys.filter("6,1", 0, 3, new SpannableStringBuilder(), 0, 0));
		assertEquals("61", keys.filter("6.1", 0, 3, new SpannableStringBuilder(), 0, 0).toString());
	}

	/**
	 * Day bounds around midnight (on the 23-hour day of a daylight-saving change), the first day of the week
	 * by locale, month bounds at a leap February and at the year end, and the calendar days the 14-day purge
	 * of deleted profiles counts.
	 */
	@Test
	public void dayWeekAndMonthBounds() {
		// In this zone the Sunday of the spring change has only 23 hours.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
		Locale.setDefault(Locale.GERMANY);
		long saturdayLast = time(2024, Calendar.MARCH, 30, 23, 59, 59, 999);
		long sunday = time(2024, Calendar.MARCH, 31, 0, 0, 0, 0);

		assertEquals(time(2024, Calendar.MARCH, 30, 0, 0, 0, 0), Utils.getTimeFloor(saturdayLast));
		// The ceiling of the Saturday's last millisecond is the Sunday's midnight.
		assertEquals(sunday, Utils.getTimeCeil(saturdayLast));
		assertEquals(sunday, Utils.getTimeFloor(sunday));
		// The Sunday's ceiling is the next midnight, 23 hours later, not 24.
		assertEquals(time(2024, Calendar.APRIL, 1, 0, 0, 0, 0), Utils.getTimeCeil(sunday));

		// In Germany the week starts on the Monday before; in the US it starts on that Sunday.
		assertEquals(time(2024, Calendar.MARCH, 25, 0, 0, 0, 0), Utils.getFirstDayOfWeek(sunday));
		Locale.setDefault(Locale.US);
		assertEquals(sunday, Utils.getFirstDayOfWeek(sunday));

		assertEquals(time(2024, Calendar.FEBRUARY, 1, 0, 0, 0, 0), Utils.getTimestampOfFirstDayOfMonth(Calendar.FEBRUARY, 2024));
		// The month after a leap February starts 29 days later; the month after December falls in
		// the next year.
		assertEquals(time(2024, Calendar.MARCH, 1, 0, 0, 0, 0), Utils.getTimestampNextMonthFirstDay(Calendar.FEBRUARY, 2024));
		assertEquals(time(2024, Calendar.JANUARY, 1, 0, 0, 0, 0), Utils.getTimestampNextMonthFirstDay(Calendar.DECEMBER, 2023));

		// Two milliseconds across midnight are already one calendar day.
		assertEquals(1, Utils.calendarDiffDays(saturdayLast, sunday + 1));
		long deleted = time(2024, Calendar.MARCH, 20, 23, 59, 0, 0);
		assertEquals(13, Utils.calendarDiffDays(deleted, time(2024, Calendar.APRIL, 2, 23, 59, 0, 0)));
		// The purge counts calendar days: just after midnight gives 14, though less than 14 × 24 h
		// have passed across the 23-hour day.
		assertEquals(14, Utils.calendarDiffDays(deleted, time(2024, Calendar.APRIL, 3, 0, 1, 0, 0)));
	}

	private static long time(int aYear, int aMonth, int aDay, int aHour, int aMinute, int aSecond, int aMillis) {
		Calendar c = Calendar.getInstance();
		// Clearing first leaves no fields from the current time behind; the result uses the
		// default zone in force at the call.
		c.clear();
		c.set(aYear, aMonth, aDay, aHour, aMinute, aSecond);
		c.set(Calendar.MILLISECOND, aMillis);
		return c.getTimeInMillis();
	}
}
