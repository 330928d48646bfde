/*
 * Fixed bounds for a sport value: it counts as set from 0.5, so the -1.0 unknown marker reads as
 * unset, and it shows no fraction digits.
 */
package com.melrato.vitadock.datautils;

public class SportUtils
{
	public static final double SPORT_VALUE_UNKOWN = -1.0;
	
	public static final int SPORT_MAX_DIGITS_COUNT = 3;
	
	public static final double MIN_SPORT_VALUE = 0.5;
	public static final double MAX_SPORT_VALUE = 999.5;
	
	public static double getMinAllowedValue()
	{
		return MIN_SPORT_VALUE;
	}

	public static double getMaxAllowedValue()
	{
		return MAX_SPORT_VALUE;
	}
	
	public static boolean isSportValueSet(double value)
	{
		return value >= getMinAllowedValue();
	}
	
	public static int getFractionDigits()
	{
		return 0;
	}
}
