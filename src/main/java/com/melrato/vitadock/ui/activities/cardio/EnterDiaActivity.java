/*
 * Collects the diastolic reading on a dialpad screen and checks it both against fixed limits from
 * CardioUtils and against the systolic value from an earlier step, read from the "sysValue" intent
 * extra. The accepted value is stored as the "diaValue" extra on this activity's intent before
 * goToNextScreen() advances the flow, so the systolic screen must run first for the upper cap to
 * apply.
 */
package com.melrato.vitadock.ui.activities.cardio;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.CardioUtils;
import com.melrato.vitadock.helpers.CardioHelper;
import com.melrato.vitadock.ui.activities.common.RoundedDialpadActivity;
import com.melrato.vitadock.utils.Utils;

public class EnterDiaActivity extends RoundedDialpadActivity {
	
	@Override
	protected double getMinAllowedValue() {
		return CardioUtils.getDiaMinAllowedValue();
	}

	@Override
	protected double getMaxAllowedValue() {
		// Caps the maximum just under the systolic value so that equality is rejected: with
		// sysValue 120 the cap is 119.999, so 120 fails while 119 passes. Without the extra, the
		// default Double.MAX_VALUE minus 0.001 is still Double.MAX_VALUE, which leaves the
		// CardioUtils maximum in force.
		double sysValue = getIntent().getExtras().getDouble("sysValue", Double.MAX_VALUE);
		return Math.min(CardioUtils.getDiaMaxAllowedValue(), sysValue - 0.001);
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
		String message = null;
		
		double enteredValue = mDialpad.getValue();
		
		// The range message quotes only the fixed limits. A value inside them but not below
		// systole falls to the else branch, and a value passing both checks yields null.
		if (enteredValue < CardioUtils.getDiaMinAllowedValue() || enteredValue > CardioUtils.getDiaMaxAllowedValue()) {
			
			int fractionDigits = getFractionDigits();
			
			//errorMessage is loaded from strings string
			message = getResources().getString(R.string.cardio_dia_incorrect_value);
			double minAllowedValue = Utils.ceilEx(CardioUtils.getDiaMinAllowedValue(), fractionDigits);
			double maxAllowedValue = Utils.floorEx(CardioUtils.getDiaMaxAllowedValue(), fractionDigits);
			String minAllowedValueStr = Utils.getFormattedValue(minAllowedValue, fractionDigits);
			String maxAllowedValueStr = Utils.getFormattedValue(maxAllowedValue, fractionDigits);
			
			String unit = getResources().getString(getUnitTextID());
			
			message = String.format(message, minAllowedValueStr, maxAllowedValueStr, unit);
			
		} else {
			
			double sysValue = getIntent().getExtras().getDouble("sysValue", Double.MAX_VALUE);
			if (enteredValue >= sysValue) {
			
				//diastole value same or higher than systole
				message = getResources().getString(R.string.cardio_dia_higher_than_sys_message);
			}
		}
		
		return message;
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
	protected void onCorrectValueEntered(double value) {
		//pass result back to intent
		getIntent().putExtra("diaValue", value);
		goToNextScreen();
	}

	@Override
	protected int getHeaderTextID() {
		return R.string.enter_diastole_title;
	}
	
	@Override
	protected boolean isCancelWarning() {
		return true;
	}

	@Override
	protected String getCancelWarningText() {
		return getResources().getString(R.string.cardio_measurement_finished_cancel);
	}

	@Override
	protected int getLabelTextID() {
		return R.string.enter_value;
	}
	
	@Override
	protected boolean isSkippable(){
		return false;
	}
}
