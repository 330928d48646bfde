/*
 * Converts glucose values between mg/dL and mmol/L and supplies the allowed and abnormal ranges in
 * either unit. The unit code is used directly as a row index into both range tables, row 0 for
 * mg/dL and row 1 for mmol/L, so the unit constants must stay 0 and 1. mg/dL is the base unit, and
 * mmol/L is mg/dL divided by 18.
 */
package com.melrato.vitadock.datautils;

import junit.framework.Assert;

public class GlucoUtils {
	
	public static final int GLUCO_MAX_DIGITS_COUNT = 3;
	public static final double NO_VALUE = -1;
	public static final int GLUCO_UNIT_MG_PER_DL = 0;
	public static final int GLUCO_UNIT_MMOL_PER_L = 1;
	/**
	 * The mmol row is the mg/dL row divided by 18, about 1.08 to 33.36, so a value gets the same
	 * verdict in either unit.
	 */
	private static final double[][] UNITS_ALLOWED_RANGE = new double[][] {
			// [@]mgdl range
			{
					19.5, 600.5
			},
			// [@]mmol range
			{
					19.5 / 18, 600.5 / 18

			}

	};

	public static final double HYPOGLYCEMIA_LOWER_LIMIT_MGPERDL = 59.5;
	public static final double HYPERGLYCEMIA_UPPER_LIMIT_MGPERDL = 240.5;
	/**
	 * These are the mg/dL limits already converted to mmol/L, for example 59.5 / 18 ≈ 3.31.
	 */
	public static final double HYPOGLYCEMIA_LOWER_LIMIT_MMOLPERL = 59.5 / 18;
	public static final double HYPERGLYCEMIA_UPPER_LIMIT_MMOLPERL = 240.5 / 18;

	private static final double[][] ABNORMAL_VALUES_RANGE = new double[][] {
		// [@]mgdl range
		{
				HYPOGLYCEMIA_LOWER_LIMIT_MGPERDL,
				HYPERGLYCEMIA_UPPER_LIMIT_MGPERDL
		},
		// [@]mmol range
		{
			HYPOGLYCEMIA_LOWER_LIMIT_MMOLPERL,
			HYPERGLYCEMIA_UPPER_LIMIT_MMOLPERL

		}

	};
	
	
	// CONSTANTS
	private static final double MMOL_TO_MGDL_RATIO = 18;

	public static final int GLUCO_DEFAULT_DL_VALUE = 140;
	public static final int GLUCO_DEFAULT_MG_VALUE = 80;

	
	
	public static boolean isGlucoValueSet(double glucoValue, int unit) {
		// An unknown unit throws ArrayIndexOutOfBoundsException here instead of failing the
		// assertion the converters use.
		return glucoValue >= getMinAllowedValue(unit);
	}
	
	public static double getMinAllowedValue(int unit) {
		return UNITS_ALLOWED_RANGE[unit][0];
	}

	public static double getMaxAllowedValue(int unit) {
		return UNITS_ALLOWED_RANGE[unit][1];
	}
	
	public static double getHypoglycemiaRangeValue(int unit) {
		return ABNORMAL_VALUES_RANGE[unit][0];
	}
	
	public static double getHyperglycemiaRangeValue(int unit) {
		return ABNORMAL_VALUES_RANGE[unit][1];
	}

	public static int getFractionDigits(int unit) {
		int fractionDigits;
		switch (unit) {
		case GLUCO_UNIT_MG_PER_DL:
			// mmol/L values are 18 times smaller, so they need one decimal place to keep a useful
			// resolution.
			fractionDigits = 0;
			break;
		case GLUCO_UNIT_MMOL_PER_L:
			fractionDigits = 1;
			break;
		default:
			Assert.assertTrue("Unit unknown", false);
			fractionDigits = 0;
		}
		return fractionDigits;
	}

	public static double getValueInUnit(/*@mgdl*/ double valueInMgDL, int unit) {
		
		double valueInUnit;
		switch (unit) {
		case GLUCO_UNIT_MG_PER_DL:
			valueInUnit = valueInMgDL;
			break;
		case GLUCO_UNIT_MMOL_PER_L:
			// Example: 180 mg/dL becomes 10 mmol/L. getMGDLValueFromUnit multiplies by the same
			// ratio, so 10 maps back to 180.
			valueInUnit = valueInMgDL / MMOL_TO_MGDL_RATIO;
			break;
		default:
			Assert.assertTrue("Unit unknown", false);
			valueInUnit = 0;
		}
		return valueInUnit;
	}

	public static double getMGDLValueFromUnit(/*@unit*/double valueInUnit, int unit) {
		
		double valueInMgDL;
		switch (unit) {
		case GLUCO_UNIT_MG_PER_DL:
			valueInMgDL = valueInUnit;
			break;
		case GLUCO_UNIT_MMOL_PER_L:
			valueInMgDL = valueInUnit * MMOL_TO_MGDL_RATIO ;
			break;
		default:
			Assert.assertTrue("Unit unknown", false);
			valueInMgDL = 0;
		}
		return valueInMgDL;
	}
	
	
}
