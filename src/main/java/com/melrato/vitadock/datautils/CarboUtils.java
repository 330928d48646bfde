/*
 * Converts carbohydrate amounts between grams and carb units and supplies the input limits for
 * carbohydrate fields. Grams are the common base for both conversions. The grams-per-carb factor
 * is read from the current glucose settings on each call, not taken from DEFAULT_GRAMS_IN_CARB.
 */
package com.melrato.vitadock.datautils;

import com.melrato.vitadock.managers.SettingsManager;

import junit.framework.Assert;

public class CarboUtils {

	public static final int CARBO_VALUE_MAX_DIGITS_COUNT = 3;
	public static final double MIN_CARBO_VAL_IN_GRAM = 0;
	public static final double CARBO_VALUE_UNKOWN = -1;
	public static final double DEFAULT_GRAMS_IN_CARB = 12;
	public static final int CARBO_UNIT_G = 0;
	public static final int CARBO_UNIT_CARBS = 1;

	public static double convertValueInGramsToUnit(final double valInGrams, final int unit) {

		double valueInUnit;

		switch (unit) {
		case CARBO_UNIT_G:
			valueInUnit = valInGrams;
			break;
		case CARBO_UNIT_CARBS:
			double gramsInCarb = SettingsManager.getInstance().getGlucoSettings().getGramsInCarb();
			// Example: 36 g with 12 grams per carb gives 3 carbs. A factor of zero gives Infinity
			// or NaN under double arithmetic.
			valueInUnit = valInGrams / gramsInCarb;
			break;
		default:
			valueInUnit = 0;
			// An unknown unit fails the JUnit assertion, which throws AssertionFailedError, so the
			// 0 is not returned.
			Assert.assertTrue("Unit unknown", false);
		}
		return valueInUnit;
	}

	public static double convertValueFromUnitToGrams(double value, int unit) {
		double valueInGrams;

		switch (unit) {
		case CARBO_UNIT_G:
			valueInGrams = value;
			break;
		case CARBO_UNIT_CARBS:
			double gramsInCarb = SettingsManager.getInstance().getGlucoSettings().getGramsInCarb();
			valueInGrams = value * gramsInCarb;
			break;
		default:
			valueInGrams = 0;
			Assert.assertTrue("Unit unknown", false);
		}
		return valueInGrams;
	}

	public static double getMinAllowedValue() {
		return 0.05;
	}

	public static double getMaxAllowedValue() {
		return Double.MAX_VALUE;
	}

	public static int getFractionDigits() {
		return 1;
	}

	public static boolean isCarboSet(double carboValue, int unit) {
		// The minimum of 0 g converts to 0 in either unit. Any non-negative value therefore counts
		// as set, while CARBO_VALUE_UNKOWN of -1 does not.
		double minCarbo = convertValueInGramsToUnit(MIN_CARBO_VAL_IN_GRAM, unit);
		return carboValue >= minCarbo;
	}

}
