/*
 * Converts tracker distances from kilometres into miles when miles are chosen, rates an achieved
 * distance against an aim, maps a sleep value to a quality grade and icon, and formats distances
 * and unit labels. Distances are stored in km. getStatus converts both the aim and the tolerance
 * into the tracker unit before comparing, so the achieved value must already be in that unit. Both
 * sleep grading and the icon lookup go through computeSleepQuality.
 */
package com.melrato.vitadock.datautils;

import android.content.Context;

import com.melrato.vitadock.R;

import junit.framework.Assert;

public class TrackerUtils
{
	public static final double MIN_LENGTH_VALUE = 0.0;	
	public static final int NO_VALUE = 0;
	
	/**
	 * Kilometres per mile: dividing km by this gives miles.
	 */
	public static final double KM_TOMI_RATIO = 1.609344;
	
	public static final int TRACKER_UNIT_KM = 0;
	public static final int TRACKER_UNIT_MI = 1;
	public static final int TRACKER_UNIT_UNKNOWN = -1;
	
	public static final int WEIGHT_STATUS_TOO_LOW = 0;
	public static final int WEIGHT_STATUS_NORMAL = 1;
	public static final int WEIGHT_STATUS_TOO_HIGH = 2;
	public static final int WEIGHT_STATUS_INDETERMINED = -1;
	
	private static final double MAX_ACCEPTABLE_AIMED_VALUE_DEVIATION_KM = 2.0;
	
	public static final int SLEEP_QUALITY_BAD = 0;
	public static final int SLEEP_QUALITY_LIGHT = 1;
	public static final int SLEEP_QUALITY_GOOD = 2;
	public static final int SLEEP_QUALITY_GREAT = 3;
	
	public static final int NO_SLEEP_QUALITY = -1;	
	
    private static final double MIN_KCAL = 0.0;
	
	public static double convertLengthFromKmToUnit(double distanceVrekInKm, int trackerUnit)
	{
		double distanceVrekInTrackerUnit = 0.0;
		
		switch (trackerUnit)
		{
		case TRACKER_UNIT_KM:
		// An unknown unit is treated as km, so unlike the other unit conversions it does not fail
		// the assertion.
		case TRACKER_UNIT_UNKNOWN:
			distanceVrekInTrackerUnit = distanceVrekInKm;
			break;
		case TRACKER_UNIT_MI:
			distanceVrekInTrackerUnit = distanceVrekInKm / KM_TOMI_RATIO;
			break;
		default:
			Assert.assertTrue("Unit unknown", false);
			break;
		}
		
		return distanceVrekInTrackerUnit;
	}
	
	public static boolean isLengthSet(double lengthInUnit, int trackerUnit)
	{
		// Any non-negative length counts as set, including 0.0.
		return lengthInUnit >= MIN_LENGTH_VALUE;
	}
	
	/**
	 * Compares an achieved distance in the tracker unit with the aimed distance in km, both taken
	 * to the tracker unit, within a 2 km band. The WEIGHT_STATUS codes are reused as the result.
	 * Example in km: aim 10, achieved 7.5 gives TOO_LOW; 12 gives NORMAL.
	 */
	public static int getStatus(int trackerUnit, double distanceVrekInKm, double distanceInUnit)
	{
		double distanceVrekInUnit = convertLengthFromKmToUnit(distanceVrekInKm, trackerUnit);
		// In miles the 2 km band is 2 / 1.609344 ≈ 1.243 mi. With a 10 km aim (≈ 6.214 mi), NORMAL
		// covers about 4.971 to 7.457 mi, both ends included.
		double deviationInUnit = convertLengthFromKmToUnit(MAX_ACCEPTABLE_AIMED_VALUE_DEVIATION_KM, trackerUnit);
		// A negative aim gives INDETERMINED before any comparison is made.
		if (!isLengthSet(distanceVrekInKm, trackerUnit))
		{
			return WEIGHT_STATUS_INDETERMINED;
		}
		else if (distanceInUnit < distanceVrekInUnit - deviationInUnit)
		{
			return WEIGHT_STATUS_TOO_LOW;
		}
		else if (distanceInUnit > distanceVrekInUnit + deviationInUnit)
		{
			return WEIGHT_STATUS_TOO_HIGH;
		}
		else
		{
			return WEIGHT_STATUS_NORMAL;
		}
	}
	
	public static boolean isKcalSet(double kcalValue)
	{
		return kcalValue >= MIN_KCAL;
	}
	
	public static int computeSleepQuality(int sleepValue)
	{
		// Lower values grade better: 1 or less is GREAT, 2 to 3 is GOOD, 4 to 10 is LIGHT, and 11
		// or more is BAD.
		if (sleepValue <= 1)
		{
			return SLEEP_QUALITY_GREAT;
		}
		else if (sleepValue <= 3)
		{
			return SLEEP_QUALITY_GOOD;
		}
		else if (sleepValue <= 10)
		{
			return SLEEP_QUALITY_LIGHT;
		}
		else
		{
			return SLEEP_QUALITY_BAD;
		}
	}
	
	public static int getSleepQualityIconId(int sleepQuality)
	{
		int iconId;
		switch (computeSleepQuality(sleepQuality))
		{
		case TrackerUtils.SLEEP_QUALITY_LIGHT:
			iconId = R.drawable.icon_face_white;
			break;
		case TrackerUtils.SLEEP_QUALITY_GOOD:
			iconId = R.drawable.icon_medium_smile_white;
			break;
		case TrackerUtils.SLEEP_QUALITY_GREAT:
			iconId = R.drawable.icon_smile_white;
			break;
		case TrackerUtils.SLEEP_QUALITY_BAD:
		// BAD and any code not matched above share the sad icon.
		default:
			iconId = R.drawable.icon_sad_white;
			break;
		}
		return iconId;
	}
	
	public static String distanceToString(double distance)
	{
		// Uses two decimal places and the default locale's decimal separator, so 3.14159 becomes
		// "3.14".
		return String.format("%.2f", distance);
	}
	
	public static String getUnitString(Context context, int unit)
	{
		String unit_string;
		switch (unit)
		{
			case TRACKER_UNIT_MI:
				unit_string = context.getString(R.string.tracker_mi_unit).toUpperCase();
				break;
			case TRACKER_UNIT_KM:
			// Every code other than miles, including unknown, gets the upper-cased km label.
			default:
				unit_string = context.getString(R.string.tracker_km_unit).toUpperCase();
		}
		return unit_string;
	}
	
}
