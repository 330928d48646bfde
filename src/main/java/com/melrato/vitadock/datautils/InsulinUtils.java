/*
 * Holds the input limits for insulin doses: 0.05 to 99.95, shown with one decimal.
 * isInsulineValueSet counts a dose as entered once it reaches the minimum, so 0 and
 * INSULINE_VALUE_UNKOWN of -1 both read as unset.
 */
package com.melrato.vitadock.datautils;

public class InsulinUtils {

	public static final int INSULIN_MAX_DIGITS_COUNT = 3;
	private static final double MIN_ALLOWED_INSULINE_VALUE = 0.05;
	private static final double MAX_ALLOWED_INSULINE_VALUE = 99.95;

	
	public static final double INSULINE_VALUE_UNKOWN = -1;
	
	public static final int INSULINE_TYPE_UNKOWN = -1;
	
	public static final int FORMS_OF_THERAPY_AMOUNT = 3;

	public static boolean isInsulineValueSet(double insulinValue) {
		return insulinValue >= getMinAllowedValue();
	}
	public static double getMinAllowedValue() {
		return MIN_ALLOWED_INSULINE_VALUE;
	}

	public static double getMaxAllowedValue() {
		return MAX_ALLOWED_INSULINE_VALUE;
	}

	private static final int INSULINE_FRACTION_DIGITS = 1;
	public static int getFractionDigits() {
		return INSULINE_FRACTION_DIGITS;
	}

}
