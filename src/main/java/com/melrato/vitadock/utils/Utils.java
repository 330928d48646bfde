package com.melrato.vitadock.utils;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Number formatting and rounding, date formatting and calendar arithmetic shared by the whole app.
 * Numbers use the default locale's symbols without grouping; dates use the default time zone.
 */
public final class Utils {

	private static final String LOG_TAG = "AWA";

	/**
	 * 86,400,000 ms. A calendar day across a daylight-saving change is an hour shorter or longer
	 * than this.
	 */
	private static final long ONE_DAY = 24 * 60 * 60 * 1000L;

	private Utils() {
	}

	public static void logAwa(String aMessage) {
		Log.i(LOG_TAG, aMessage);
	}

	/**
	 * Turns the drawing cache off for aView and every view below it.
	 */
	public static void disableDrawingCacheRecursevily(View aView) {
		aView.setDrawingCacheEnabled(false);
		if (aView instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) aView;
			for (int i = 0; i < group.getChildCount(); i++) {
				disableDrawingCacheRecursevily(group.getChildAt(i));
			}
		}
	}

	// --- numbers ---

	/**
	 * aValue with exactly aFractionDigits fraction digits (half up) in the default locale, without
	 * grouping, e.g. "5.0" or "5,0" for one digit.
	 */
	public static String getFormattedValue(double aValue, int aFractionDigits) {
		// A new format each call picks up the current default locale.
		return createFormat(aFractionDigits, DecimalFormatSymbols.getInstance()).format(aValue);
	}

	/**
	 * Locale-independent form with exactly aFractionDigits fraction digits and the given decimal
	 * separator, e.g. "72.500000" for the server.
	 */
	public static String getFormattedValue(double aValue, int aFractionDigits, char aDecimalSeparator) {
		// ROOT symbols give ASCII digits and minus sign whatever the device locale; for example,
		// 72.5 with 6 digits and '.' gives "72.500000".
		DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.ROOT);
		symbols.setDecimalSeparator(aDecimalSeparator);
		return createFormat(aFractionDigits, symbols).format(aValue);
	}

	/**
	 * Reads a number written as getFormattedValue writes it; text after the number is ignored.
	 */
	public static double parseFormattedValue(String aText) throws ParseException {
		// Parsing stops at the first character it cannot read. Text that does not start with a
		// number throws ParseException.
		return createFormat(0, DecimalFormatSymbols.getInstance()).parse(aText).doubleValue();
	}

	public static String getFormattedDoubleNumberSeparator() {
		return String.valueOf(DecimalFormatSymbols.getInstance().getDecimalSeparator());
	}

	private static DecimalFormat createFormat(int aFractionDigits, DecimalFormatSymbols aSymbols) {
		DecimalFormat format = new DecimalFormat("0", aSymbols);
		format.setMinimumFractionDigits(aFractionDigits);
		format.setMaximumFractionDigits(aFractionDigits);
		// HALF_UP in place of DecimalFormat's default HALF_EVEN: 2.25 with one digit gives "2.3",
		// not "2.2".
		format.setRoundingMode(RoundingMode.HALF_UP);
		return format;
	}

	/**
	 * Rounds half up to aFractionDigits decimal places.
	 */
	public static double roundEx(double aValue, int aFractionDigits) {
		return scale(aValue, aFractionDigits, RoundingMode.HALF_UP);
	}

	/**
	 * Largest value with aFractionDigits decimal places not above aValue.
	 */
	public static double floorEx(double aValue, int aFractionDigits) {
		// FLOOR goes toward negative infinity: -2.35 with one digit gives -2.4.
		return scale(aValue, aFractionDigits, RoundingMode.FLOOR);
	}

	/**
	 * Smallest value with aFractionDigits decimal places not below aValue.
	 */
	public static double ceilEx(double aValue, int aFractionDigits) {
		return scale(aValue, aFractionDigits, RoundingMode.CEILING);
	}

	/**
	 * Works on the decimal form of the double, so 2.3 floors to 2.3 and not to 2.2.
	 */
	private static double scale(double aValue, int aFractionDigits, RoundingMode aMode) {
		return BigDecimal.valueOf(aValue).setScale(aFractionDigits, aMode).doubleValue();
	}

	// --- date and time formatting ---

	/**
	 * Date in the user's short date format.
	 */
	public static String formatDate(long aTime, Context aCtx) {
		return formatDate(new Date(aTime), aCtx);
	}

	public static String formatDate(Date aDate, Context aCtx) {
		return android.text.format.DateFormat.getDateFormat(aCtx).format(aDate);
	}

	/**
	 * Time of day in the user's 12/24-hour setting.
	 */
	public static String formatTime(long aTime, Context aCtx) {
		return android.text.format.DateFormat.getTimeFormat(aCtx).format(new Date(aTime));
	}

	public static String formatDateTime(long aTime, Context aCtx) {
		return formatDate(aTime, aCtx) + " " + formatTime(aTime, aCtx);
	}

	/**
	 * "start - end" for the period from aIncludedStart to aIncludedEnd, with the time of day when
	 * aWithTime is set (the freely scrolled chart window) and as dates only otherwise.
	 */
	public static String getPeriodString(long aIncludedStart, long aIncludedEnd, boolean aWithTime, Context aCtx) {
		if (aWithTime) {
			return formatDateTime(aIncludedStart, aCtx) + " - " + formatDateTime(aIncludedEnd, aCtx);
		}
		return formatDate(aIncludedStart, aCtx) + " - " + formatDate(aIncludedEnd, aCtx);
	}

	/**
	 * Dates of the getTimeRange(aTime, aDays) window in the locale's short date format.
	 */
	public static String getPeriodString(long aTime, int aDays) {
		long[] range = getTimeRange(aTime, aDays);
		java.text.DateFormat format = java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT);
		// Uses the locale's short date format, not the user's date setting that formatDate(long,
		// Context) follows.
		return format.format(new Date(range[0])) + " - " + format.format(new Date(range[1]));
	}

	/**
	 * "A" gives "B", "Z" gives "AA", "AZ" gives "BA".
	 */
	public static String getNextUpperCaseAlphaVal(String aValue) {
		char[] chars = aValue.toCharArray();
		for (int i = chars.length - 1; i >= 0; i--) {
			if (chars[i] < 'Z') {
				chars[i]++;
				return new String(chars);
			}
			chars[i] = 'A';
		}
		// Every character carried, so a letter is prepended: "ZZ" gives "AAA", and "" gives "A".
		return "A" + new String(chars);
	}

	// --- calendar ---

	/**
	 * A new lenient calendar for the default locale and time zone, set to now.
	 */
	public static Calendar getCalendar() {
		// A new instance per call, so callers may change it freely.
		return Calendar.getInstance();
	}

	public static long addCalendarFieldValueToTime(long aTime, int aCalendarField, int aAmount) {
		Calendar cal = getCalendar();
		cal.setTimeInMillis(aTime);
		// Calendar.add keeps the wall-clock time when a day field crosses a daylight-saving
		// change.
		cal.add(aCalendarField, aAmount);
		return cal.getTimeInMillis();
	}

	/**
	 * Midnight starting the day of aTime.
	 */
	public static long getTimeFloor(long aTime) {
		return setHourMinutesAndResetMilis(aTime, 0, 0);
	}

	/**
	 * Midnight starting the next day, the exclusive end of the day of aTime.
	 */
	public static long getTimeCeil(long aTime) {
		// Adding a calendar day instead of ONE_DAY lands on midnight even on 23- and 25-hour days.
		return addCalendarFieldValueToTime(getTimeFloor(aTime), Calendar.DAY_OF_MONTH, 1);
	}

	public static long getDateAtMidnight(long aTime) {
		return getTimeFloor(aTime);
	}

	/**
	 * Moves aTime back to the locale's first day of its week, keeping the time of day.
	 */
	public static long getFirstDayOfWeek(long aTime) {
		Calendar cal = getCalendar();
		cal.setTimeInMillis(aTime);
		// Adding 7 keeps the value non-negative before the %. With Monday (2) as the first day, a
		// Sunday (1) goes back (1 - 2 + 7) % 7 = 6 days.
		int daysBack = (cal.get(Calendar.DAY_OF_WEEK) - cal.getFirstDayOfWeek() + 7) % 7;
		cal.add(Calendar.DAY_OF_MONTH, -daysBack);
		return cal.getTimeInMillis();
	}

	/**
	 * aHour:aMinute:00.000 on the day of aTime; an hour of 24 or more falls on a following day.
	 */
	public static long setHourMinutesAndResetMilis(long aTime, int aHour, int aMinute) {
		Calendar cal = getCalendar();
		cal.setTimeInMillis(aTime);
		cal.set(Calendar.HOUR_OF_DAY, aHour);
		cal.set(Calendar.MINUTE, aMinute);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

	/**
	 * Midnight of day 1 of aMonth (0-based, as Calendar.MONTH) in aYear.
	 */
	public static long getTimestampOfFirstDayOfMonth(int aMonth, int aYear) {
		Calendar cal = getCalendar();
		// Clearing zeroes the hour, minute, second and millisecond that would otherwise come from
		// now.
		cal.clear();
		// The lenient calendar rolls month 12 into January of aYear + 1;
		// getTimestampNextMonthFirstDay depends on this for December.
		cal.set(aYear, aMonth, 1);
		return cal.getTimeInMillis();
	}

	/**
	 * Midnight of day 1 of the month after aMonth (0-based), the exclusive end of aMonth.
	 */
	public static long getTimestampNextMonthFirstDay(int aMonth, int aYear) {
		return getTimestampOfFirstDayOfMonth(aMonth + 1, aYear);
	}

	/**
	 * Cuts both ends of the range back to aNow, so nothing after the present is included.
	 */
	public static long[] correctTimestampRangeToPresentTime(long aNow, long aStart, long aEnd) {
		// When both ends lie after aNow, the range collapses to aNow..aNow.
		return new long[] {Math.min(aStart, aNow), Math.min(aEnd, aNow)};
	}

	/**
	 * {included start, included end} of the aDays whole days ending with the day of aTime: from
	 * midnight aDays - 1 days before that day to the last millisecond of that day.
	 */
	public static long[] getTimeRange(long aTime, int aDays) {
		long excludedEnd = getTimeCeil(aTime);
		// For 3 days ending with day D: from midnight of D - 2 to 1 ms before midnight of D + 1.
		// An aDays of 0 makes the end fall before the start.
		return new long[] {addCalendarFieldValueToTime(excludedEnd, Calendar.DAY_OF_MONTH, -aDays), excludedEnd - 1};
	}

	/**
	 * Calendar days from the day of aFrom to the day of aTo in the default time zone, e.g. 1 from
	 * 23:59 to 00:01 the next day; negative when aTo is on an earlier day.
	 */
	public static int calendarDiffDays(long aFrom, long aTo) {
		// Rounding absorbs the 23- and 25-hour days of daylight-saving changes.
		return (int) Math.round((getTimeFloor(aTo) - getTimeFloor(aFrom)) / (double) ONE_DAY);
	}
}
