/*
 * Holds profile constants and converts heights between centimetres, the stored unit, and a display
 * unit chosen by an int code. The minimum and maximum height checks convert the fixed centimetre
 * bounds into the requested unit, so callers compare values that are already in that unit. An
 * unknown unit code fails a junit assertion inside the conversions, which throws instead of
 * returning a value.
 */
package com.melrato.vitadock.datautils;

import junit.framework.Assert;

public class ProfileUtils
{	
	public static final double UNKOWN_HEIGHT_VALUE = 0.0;
	
	public static final double MIN_HEIGHT_IN_CM = 59.5;
	public static final double MAX_HEIGHT_IN_CM = 220.0;
	
	/**
	 * Multiplying centimetres by this gives inches, and dividing inches by it gives centimetres.
	 */
	private static final double CM_TO_INCHES_RATIO = 0.393700787;
	
	public static final int HEIGHT_UNIT_CM = 0;
	public static final int HEIGHT_UNIT_INCHES = 1;
	public static final int UNKOWN_HEIGHT_UNIT = -1;
	
	public static final long UNKOWN_BIRTH = Long.MIN_VALUE;
	public static final int UNKOWN_ACTIVE = -1;
	
	public static final long UNKOWN_ID = -1;
	public static final long UNKOWN_DATE = Long.MIN_VALUE;
	
	public static final int UNKOWN_GOAL_STEPS = 4000;
	
	public static final int MALE = 0;
	public static final int FEMALE = 1;
	public static final int UNKOWN_SEX = -1;
	
	public static final int VIFIT_OFF = 0;
	public static final int VIFIT_ON = 1;
	public static final int UNKOWN_VIFIT_ON_OFF = -1;
	
	public static final int INCHES_PER_FOOT = 12;
	
	/**
	 * A height counts as set only when it reaches the lower bound in the same unit, so 0.0 reads
	 * as unset; in inches that bound is 59.5 × 0.3937 ≈ 23.43.
	 */
	public static boolean isHeightSet(double heightValue, int heightUnit)
	{
		return heightValue >= getMinAllowedHeightValue(heightUnit);
	}
	
	public static double getMinAllowedHeightValue(int heightUnit)
	{
		return getHeightValueInUnit(MIN_HEIGHT_IN_CM, heightUnit);
	}

	public static double getMaxAllowedHeightValue(int heightUnit)
	{
		// In inches the upper bound is 220 × 0.3937 ≈ 86.61.
		return getHeightValueInUnit(MAX_HEIGHT_IN_CM, heightUnit);
	}
	
	public static double getHeightValueInUnit(double heightInCM, int heightUnit)
	{
		double heightInUnit = 0.0;
		
		switch (heightUnit)
		{
		case HEIGHT_UNIT_CM:
			heightInUnit = heightInCM;
			break;
		case HEIGHT_UNIT_INCHES:
			heightInUnit = heightInCM * CM_TO_INCHES_RATIO;
			break;
		default:
			// The assertion always fails here and throws AssertionFailedError, so an unknown code
			// never reaches the return.
			Assert.assertTrue("Unit unknown", false);
			break;
		}
		
		return heightInUnit;
	}
	
	public static double getCmHeightValueFromUnit(double heightInUnit, int heightUnit)
	{
		double heightInCM = 0.0;
		
		switch (heightUnit)
		{
		case HEIGHT_UNIT_CM:
			heightInCM = heightInUnit;
			break;
		case HEIGHT_UNIT_INCHES:
			// This is the inverse of getHeightValueInUnit, so a round trip gives back the input up
			// to floating-point error.
			heightInCM = heightInUnit / CM_TO_INCHES_RATIO;
			break;
		default:
			Assert.assertTrue("Unit unknown", false);
			break;
		}
		
		return heightInCM;
	}
	
	public static String generateProfileDataBaseName(){
		// The name depends only on the current time in milliseconds and has the form
		// "profile_<millis>.db".
		long time = System.currentTimeMillis();
		String file_name = "profile_" + time + ".db";
		return file_name;
	}
}
