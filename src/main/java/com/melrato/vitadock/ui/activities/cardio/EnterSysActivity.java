/*
 * Collects the systolic reading, the first of the manual blood-pressure screens. It checks the
 * value against fixed limits from CardioUtils and stores it as the "sysValue" extra, which
 * EnterDiaActivity later reads to cap the diastolic value. It shares its fraction digits and unit
 * with the diastolic screen.
 */
package com.melrato.vitadock.ui.activities.cardio;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.CardioUtils;
import com.melrato.vitadock.helpers.CardioHelper;
import com.melrato.vitadock.ui.activities.common.RoundedDialpadActivity;
import com.melrato.vitadock.utils.Utils;

public class EnterSysActivity extends RoundedDialpadActivity {
	
	@Override
	protected double getMinAllowedValue() {
		return CardioUtils.getSysMinAllowedValue();
	}

	@Override
	protected double getMaxAllowedValue() {
		return CardioUtils.getSysMaxAllowedValue();
	}

	@Override
	protected int getFractionDigits() {
		return CardioUtils.getBloodPressureFractionDigits();
	}
	
	@Override
	protected boolean isIncorrectValueReported() {
		return true;
	}

	@Override
	protected String getIncorrectValueText() {
		
		int fractionDigits = getFractionDigits();
		
		//an errorMessage string must be defined in the app string table
		//number and unit placement must be handled by the message string
		String message = getResources().getString(R.string.cardio_sys_incorrect_value);
		// Rounding matches the other cardio screens: ceilEx on the minimum and floorEx on the
		// maximum. Each is then formatted to the same number of fraction digits before filling the
		// message with min, max and unit.
		double minAllowedValue = Utils.ceilEx(getMinAllowedValue(), fractionDigits);
		double maxAllowedValue = Utils.floorEx(getMaxAllowedValue(), fractionDigits);
		String minAllowedValueStr = Utils.getFormattedValue(minAllowedValue, fractionDigits);
		String maxAllowedValueStr = Utils.getFormattedValue(maxAllowedValue, fractionDigits);
		
		String unit = getResources().getString(getUnitTextID());

		return String.format(message, minAllowedValueStr, maxAllowedValueStr, unit);
	}

	@Override
	protected int getUnitTextID() {
		return CardioHelper.getBloodPressureTextID();
	}

	@Override
	protected int getDialpadDigits() {
		return 3;
	}
	
	@Override
	protected boolean isCancelWarning() {
		// Returns false, unlike the diastolic and pulse screens, which return true; the warning
		// text is still supplied below.
		return false;
	}

	@Override
	protected String getCancelWarningText() {
		return getResources().getString(R.string.cardio_measurement_finished_cancel);
	}

	@Override
	protected void onCorrectValueEntered(double value) {
		getIntent().putExtra("sysValue", value);
		goToNextScreen();
	}

	@Override
	protected int getHeaderTextID() {
		return R.string.enter_systole_title;
	}

	@Override
	protected int getLabelTextID() {
		return R.string.enter_value;
	}
	
	@Override
	protected boolean isSkippable() {
		return false;
	}
}
