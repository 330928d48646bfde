/*
 * Converts body temperatures between Celsius, the base unit, and Fahrenheit, chosen by an int
 * code, and derives the display bounds and precision for each unit. The allowed bounds are stored
 * in Celsius and converted to the requested unit before any comparison, so callers pass values
 * that are already in that unit. Any other unit code fails a junit assertion and throws.
 */
package com.melrato.vitadock.datautils;

import junit.framework.Assert;

public class ThermoUtils
{	
	public static final double THERMO_NO_VALUE = -1.0;
	
	public static final int THERMO_MAX_DIGITS_COUNT = 3;
	
	private static final double MIN_ALLOWED_TEMPERATURE = 33.95;
	private static final double MAX_ALLOWED_TEMPERATURE = 42.25;
	
	public static final double WHO_MIN_TEMPERATURE = 35.9;
	public static final double WHO_MAX_TEMPERATURE = 37.8;
	
	public static final int THERMO_UNIT_CELSIUS = 0;
	public static final int THERMO_UNIT_FAHREHEIT = 1;
	
	/**
	 * The -1.0 no-value marker is below the lower bound in either unit, so it reads as unset.
	 */
	public static boolean isTemperatureSet(double temperatureInUnit, int temperatureUnit)
	{
		return temperatureInUnit >= getMinAllowedTemperature(temperatureUnit);
	}
	
	public static double getMinAllowedTemperature(int temperatureUnit)
	{
		// 33.95 °C becomes 9 × 33.95 / 5 + 32 = 93.11 °F, and the upper bound of 42.25 °C becomes
		// 108.05 °F.
		return getTemperatureInUnit(MIN_ALLOWED_TEMPERATURE, temperatureUnit);
	}

	public static double getMaxAllowedTemperature(int temperatureUnit)
	{
		return getTemperatureInUnit(MAX_ALLOWED_TEMPERATURE, temperatureUnit);
	}
	
	/**
	 * Celsius shows one decimal place and Fahrenheit none.
	 */
	public static int getFractionDigits(int temperatureUnit)
	{
		int fractionDigits = 0;
		
		switch (temperatureUnit)
		{
		case THERMO_UNIT_CELSIUS:
			fractionDigits = 1;
			break;
		case THERMO_UNIT_FAHREHEIT:
			fractionDigits = 0;
			break;
		default:
			Assert.assertTrue("Unit unknown", false);
			break;
		}
		
		return fractionDigits;
	}
	
	public static double getTemperatureInUnit(double temperatureInCelsius, int temperatureUnit)
	{
		double temperatureInUnit = 0.0;
		
		switch (temperatureUnit)
		{
		case THERMO_UNIT_CELSIUS:
			temperatureInUnit = temperatureInCelsius;
			break;
		case THERMO_UNIT_FAHREHEIT:
			temperatureInUnit = 9.0 * temperatureInCelsius / 5.0 + 32.0;
			break;
		default:
			Assert.assertTrue("Unit unknown", false);
			break;
		}
		
		return temperatureInUnit;
	}
	
	public static double getCelsiusTemperatureFromUnit(double temperatureInUnit, int temperatureUnit)
	{
		double temperatureInCelsius = 0.0;
		
		switch (temperatureUnit)
		{
		case THERMO_UNIT_CELSIUS:
			temperatureInCelsius = temperatureInUnit;
			break;
		case THERMO_UNIT_FAHREHEIT:
			// This inverts the formula in getTemperatureInUnit, so a round trip gives back the
			// input up to floating-point error.
			temperatureInCelsius = (temperatureInUnit - 32.0) * 5.0 / 9.0;
			break;
		default:
			Assert.assertTrue("Unit unknown", false);
			break;
		}
		
		return temperatureInCelsius;
	}
}
