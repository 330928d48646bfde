/*
 * Static helpers for the gluco day and week overview screens: layout constants, hour range
 * boundaries, builders for table cells and text views, date shifting through
 * Utils.addCalendarFieldValueToTime, and SimpleDateFormat formatting in the default locale. The
 * glucose cell builders read the unit from the SettingsManager singleton on every call. They
 * convert the measurement to that unit and color the cell background by comparing the value with
 * the measurement's own min and max targets in the same unit. The class keeps no per-instance
 * state, but HOURS_RANGES_INT and TYPES are non-final static arrays shared by every caller.
 */
package com.melrato.vitadock.ui.activities.common.overview;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.widget.TableLayout;

import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.datautils.GlucoUtils;
import com.melrato.vitadock.helpers.GlucoDataHelper;
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.GlucoData;
import com.melrato.vitadock.models.SettingsGluco;
import com.melrato.vitadock.structures.HoursRangesPerDayConfig;
import com.melrato.vitadock.ui.widgets.TableWidget;
import com.melrato.vitadock.ui.widgets.VDTextView;
import com.melrato.vitadock.utils.Utils;
import com.melrato.vitadock.utils.UtilsUI;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class GlucoOverviewHelper
{

	public static final int DAY_OVERVIEW_ROWS_COUNT = 4;
	public static final int DAY_OVERVIEW_TABLE_HEADER_ROWS = 2;
	public static final int DAY_OVERVIEW_TABLE_HEADER_COLS_COUNT = 1;

	static final String START_DAY_OF_WEEK = "startDayOfWeek";
	static final String START_TIME_OF_DAY = "startTimeOfDay";

	public static final int WEEK_OVERVIEW_TABLE_HEADER_ROWS_COUNT = 2;
	public static final int WEEK_OVERVIEW_TABLE_HEADER_COLS_COUNT = 1;
	public static final int WEEK_OVERVIEW_TABLE_SPORT_FIELD_COLS = 1;
	/**
	 * One hour in milliseconds: 1000*60*60 = 3,600,000, computed in int arithmetic, which fits
	 * well below Integer.MAX_VALUE before widening to long.
	 */
	static final long H = 1000*60*60; // 1 hour

	static final int FONT_SIZE = 16;
	static final int FONT_COLOR = Color.WHITE;
	public static final int WEEK_DAY_COUNT = 7;

	static final int UNDEFINED_WIDTH = -1;
	static final int WEEK_START_DATE = 0;
	static final int WEEK_OVERVIEW_HEADER_FIRST_COLUMN = 0;

	static final String DAY_INDEX = "index";
	static final String S_SH = "%s:%02dh";
	static final String RANGE_PATTERN = "%s - %s";

	/**
	 * Ascending hour boundaries handed to HoursRangesPerDayConfig; neither the array nor the
	 * reference is final, so any code in the package can reassign or overwrite them for all later
	 * overviews.
	 */
	static int[] HOURS_RANGES_INT = { 6, 12, 15, 18, 22, 30 };
	static HoursRangesPerDayConfig HOUR_RANGES = new HoursRangesPerDayConfig( HOURS_RANGES_INT );
	/**
	 * Four event types in gluco, insulin, carbo, sport order, the same count as
	 * DAY_OVERVIEW_ROWS_COUNT.
	 */
	static int[] TYPES = { CommonConstants.TYPE_GLUCO, CommonConstants.TYPE_INSULIN, CommonConstants.TYPE_CARBO, CommonConstants.TYPE_SPORT };

	static final String HH_MM = "HH.mm";
	/**
	 * The embedded newline puts the short weekday name on a second line under the month.day date.
	 */
	static final String MM_DD_EEE = "MM.dd.\nEEE";
	static final String MM_DD = "MM.dd";
	static final String MM_DD_YYYY = "MM.dd.yyyy";
	private static final int SIX_DAYS = 6;

	/**
	 * Only sets a minimum width on the corner cell (0,0) and writes no text, so the cell stays
	 * blank but still takes the given width.
	 */
	public static void leaveFirstCellEmpty( TableWidget tableWidget , int width )
	{
		tableWidget.getCell( 0, 0 ).setMinimumWidth( width );
	}

	/**
	 * The cell text is start and end joined by " - " through RANGE_PATTERN, centered with the
	 * shared font size and white text.
	 */
	static VDTextView getHeaderHourRangeTv( Context context, String start, String end, int width )
	{
		VDTextView tv = new VDTextView( context );
		String text = String.format( RANGE_PATTERN, start, end );
		UtilsUI.formatTextView( tv, text, FONT_SIZE, FONT_COLOR, width, Gravity.CENTER );
		return tv;
	}

	/**
	 * Formats the value with Utils.getFormattedValue using the fraction digits for the current
	 * unit. Both the displayed value and the target bounds used for the background color are in
	 * that same settings unit. The cast fails with ClassCastException if the event's measurement
	 * is not GlucoData.
	 */
	static VDTextView prepareAfterMealTv( Context context, EventData event, int width )
	{
		VDTextView tv = new VDTextView( context );
		GlucoData data = (GlucoData) event.getMeasurment();
		SettingsGluco mSettingsGluco = SettingsManager.getInstance().getGlucoSettings();
		int unit = mSettingsGluco.getUnit();
		double value= data.getValueInUnits( unit );
		String text = Utils.getFormattedValue( (double) data.getValueInUnits( unit ), GlucoUtils.getFractionDigits(unit) );
		UtilsUI.formatTextView( tv, text, FONT_SIZE, FONT_COLOR, width, Gravity.CENTER );
		int backgroundColor = UtilsUI.getFontColorByValue( value,
			data.getMinTargetValue( unit ),
			data.getMaxTargetValue( unit ) );
		tv.setBackgroundColor( backgroundColor );
		return tv;
	}

	/**
	 * Differs from prepareAfterMealTv only in the text, which is the first element of the array
	 * returned by GlucoDataHelper.getGlucoValueInUnit; the color from getFontColorByValue is
	 * applied as background, not as font color.
	 */
	public static VDTextView prepareGlucoTv( Context context, EventData event, int width )
	{
		VDTextView tv = new VDTextView( context );
		GlucoData data = (GlucoData) event.getMeasurment();
		SettingsGluco mSettingsGluco = SettingsManager.getInstance().getGlucoSettings();
		int unit = mSettingsGluco.getUnit();
		double value = data.getValueInUnits( unit );
		String text = GlucoDataHelper.getGlucoValueInUnit( context, unit, value )[0];
		UtilsUI.formatTextView( tv, text, FONT_SIZE, FONT_COLOR, width, Gravity.CENTER );
		int fontColor = UtilsUI.getFontColorByValue( value,
			data.getMinTargetValue( unit ),
			data.getMaxTargetValue( unit ) );
		tv.setBackgroundColor( fontColor );
		return tv;
	}

	/**
	 * Shifts the time back by one WEEK_OF_MONTH unit; addWeek below is the same call with +1.
	 */
	public static long subtractWeek( long currentStartDayOfWeek )
	{
		return Utils.addCalendarFieldValueToTime( currentStartDayOfWeek, Calendar.WEEK_OF_MONTH, -1);
	}

	public static long addWeek( long currentStartDayOfWeek )
	{
		return Utils.addCalendarFieldValueToTime( currentStartDayOfWeek, Calendar.WEEK_OF_MONTH, 1);
	}

	/**
	 * Moves by one DAY_OF_MONTH unit; any timestamp works, not only a week start.
	 */
	public static long getTimePrevDay(long currentStartDayOfWeek)
	{
		return Utils.addCalendarFieldValueToTime(currentStartDayOfWeek, Calendar.DAY_OF_MONTH, -1);
	}

	public static long getTimeNextDay(long currentStartDayOfWeek)
	{
		return Utils.addCalendarFieldValueToTime(currentStartDayOfWeek, Calendar.DAY_OF_MONTH, 1);
	}

	/**
	 * Logs every event of every map entry at info level under DEBUG_LOG_TAG, in the map's own
	 * iteration order.
	 */
	public static void showEventsFromMap(Map<Long,List<EventData>> eventsMap, long startTimestamp, long endTimestamp)
	{
		Set<Map.Entry<Long,List<EventData>>> entrySet = eventsMap.entrySet();
		for (Map.Entry<Long, List<EventData>> entry : entrySet)
		{
			List<EventData> events = entry.getValue();
			for (EventData event : events )
			{
				Log.i(CommonConstants.DEBUG_LOG_TAG,event.toString());
			}
		}
	}

	/**
	 * A new SimpleDateFormat is built on each call; the long is auto-boxed and formatted as epoch
	 * milliseconds.
	 */
	public static String getFormatedDateMM_DD( long time)
	{
		SimpleDateFormat sdf = new SimpleDateFormat(
			MM_DD, Locale.getDefault() );
		return sdf.format( time );
	}

	/**
	 * Adds six days, so a week's first day maps to its seventh: day 1 + 6 = day 7.
	 */
	public static long addSixDay(long lastDayOfWeekAtMidnight )
	{
		return Utils.addCalendarFieldValueToTime( lastDayOfWeekAtMidnight,
			Calendar.DAY_OF_MONTH,SIX_DAYS);
	}

	public static String getFormatedDateMM_DD_YYYY(long lastDayOfWeekAtMidnight)
	{
		SimpleDateFormat sdf = new SimpleDateFormat(
			MM_DD_YYYY, Locale.getDefault() );
		String end = sdf.format( lastDayOfWeekAtMidnight );
		return end;
	}

	/**
	 * A negative dayCount moves the time backward by that many days.
	 */
	public static long addDays(long time,int dayCount)
	{
		return Utils.addCalendarFieldValueToTime( time,
			Calendar.DAY_OF_MONTH, dayCount);
	}

	public static String getFormatedDateMM_DD_EEE(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat(
			MM_DD_EEE, Locale.getDefault() );
		return sdf.format( time );
	}

	/**
	 * HH.mm gives a 24-hour clock with a dot separator, e.g. 09.05 or 21.30.
	 */
	static String getFormatedDateHH_MM(long lastDayOfWeekAtMidnight)
	{
		SimpleDateFormat sdf = new SimpleDateFormat(
			HH_MM, Locale.getDefault() );
		String end = sdf.format( lastDayOfWeekAtMidnight );
		return end;
	}

	/**
	 * Returns an empty table that fills its parent in both directions with top gravity; callers
	 * add the rows.
	 */
	public static TableWidget createMeasurmentTableGlucoDayOverview( Context context )
	{
		TableWidget measurmentsTable = new TableWidget( context );
		measurmentsTable.setGravity( Gravity.TOP );
		TableLayout.LayoutParams params = new TableLayout.LayoutParams( TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT);
		measurmentsTable.setLayoutParams(params);
		return measurmentsTable;
	}
}
