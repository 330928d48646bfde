/*
 * Holds the constants and range checks for blood pressure and pulse entries: hard input limits,
 * WHO reference limits, and status and arrhythmia codes. Each isXSet method treats a value as
 * entered once it reaches that field's allowed minimum, so the -1 markers NO_VALUE and NO_PULSE
 * read as unset.
 */
package com.melrato.vitadock.datautils;

import com.melrato.vitadock.models.CardioData;

public class CardioUtils {

	public final static int SINGLE_STATUS_TOO_LOW = 0;
	public final static int SINGLE_STATUS_NORMAL = 1;
	public final static int SINGLE_STATUS_TOO_HIGH = 2;
	
	public static final int PULSE_MAX_DIGITS_COUNT = 3;
	public static final int PRESURE_MAX_DIGITS_COUNT = 3;

	public static final int NO_MEASURMENT_TYPE = -1;
	public static final int NORMAL_MEASURMENT_TYPE = 0;
	public static final int THREE_MAM_MEASURMENT_TYPE = 1;

	public static final double NO_VALUE = -1;
	public static final double NO_PULSE = -1;

	public final static int IS_ARRHYTHMIC_NOT_DEFINED = -1;
	public final static int IS_ARRHYTHMIC_FALSE = 0;
	public final static int IS_ARRHYTHMIC_TRUE = 1;

	/**
	 * The allowed limits sit half a unit past whole numbers, so edge readings such as 2 and 300
	 * systolic fall inside while 1 and 301 fall outside.
	 */
	private static final double MIN_ALLOWED_SYS_VALUE = 1.5;
	public static final double WHO_MIN_SYS_VALUE = 90;
	private static final double MAX_ALLOWED_SYS_VALUE = 300.5;
	public static final double WHO_MAX_SYS_VALUE = 139;

	private static final double MIN_ALLOWED_DIA_VALUE = 0.5;
	public static final double WHO_MIN_DIA_VALUE = 60;
	private static final double MAX_ALLOWED_DIA_VALUE = 300.5;
	public static final double WHO_MAX_DIA_VALUE = 89;

	private static final double MIN_ALLOWED_PULSE = 39.5;
	public static final double WHO_MIN_PULSE_VALUE = 60;
	private static final double MAX_ALLOWED_PULSE = 200.5;
	public static final double WHO_MAX_PULSE_VALUE = 90;

	private static final double MAX_ALLOWED_BLOOD_PRESSURE_VALUE = 300.5;

	public static double getMaxBloodPressureValue() {
		return MAX_ALLOWED_BLOOD_PRESSURE_VALUE;
	}

	public static double getSysMinAllowedValue() {
		return MIN_ALLOWED_SYS_VALUE;
	}

	public static double getSysMaxAllowedValue() {
		return MAX_ALLOWED_SYS_VALUE;
	}

	public static boolean isSysValueSet(double SysValue) {
		return SysValue >= MIN_ALLOWED_SYS_VALUE;
	}

	public static double getDiaMinAllowedValue() {
		return MIN_ALLOWED_DIA_VALUE;
	}

	public static double getDiaMaxAllowedValue() {
		return MAX_ALLOWED_DIA_VALUE;
	}

	public static boolean isDiaValueSet(double DiaValue) {
		return DiaValue >= MIN_ALLOWED_DIA_VALUE;
	}

	public static double getPulseMinAllowedValue() {
		return MIN_ALLOWED_PULSE;
	}

	public static double getPulseMaxAllowedValue() {
		return MAX_ALLOWED_PULSE;
	}

	/**
	 * Pulse has its own minimum of 39.5, so a pulse of 39 counts as unset.
	 */
	public static boolean isPulseSet(double PulseValue) {
		return PulseValue >= MIN_ALLOWED_PULSE;
	}
	
	public static int getPulseFractionDigits() {
		return 0;
	}


	public static int getBloodPressureFractionDigits() {
		return 0;
	}

	public static int getSingleStatus(CardioData cd, double sysValue, double diaValue) {
		int result;
		// The bounds come from the CardioData object, and the high check runs first. Example: sys
		// 150 with dia 50, against limits 90–139 and 60–89, returns TOO_HIGH even though dia is
		// low.
		if (sysValue > cd.getMaxSysValue() || diaValue > cd.getMaxDiaValue()) {
			result = SINGLE_STATUS_TOO_HIGH;
		} else if (sysValue < cd.getMinSysValue() || diaValue < cd.getMinDiaValue()) {
			result = SINGLE_STATUS_TOO_LOW;
		} else {
			result = SINGLE_STATUS_NORMAL;
		}
		return result;
	}

	/**
	 * This returns only IS_ARRHYTHMIC_TRUE or IS_ARRHYTHMIC_FALSE; IS_ARRHYTHMIC_NOT_DEFINED is
	 * never produced here.
	 */
	public static int getArrhythmicValue(boolean isArrhythmic) {
		int result;
		if (isArrhythmic) {
			result = IS_ARRHYTHMIC_TRUE;
		} else {
			result = IS_ARRHYTHMIC_FALSE;
		}
		return result;
	}

}
