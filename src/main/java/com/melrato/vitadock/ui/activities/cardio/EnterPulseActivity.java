/*
 * Collects the pulse on a dialpad screen, checks it only against fixed limits from CardioUtils,
 * and stores it as the "pulse" intent extra before moving on. Unlike the blood-pressure screens it
 * reports isSkippable() as true, and like the diastolic screen it asks for a cancel warning.
 */
package com.melrato.vitadock.ui.activities.cardio;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.CardioUtils;
import com.melrato.vitadock.helpers.CardioHelper;
import com.melrato.vitadock.ui.activities.common.RoundedDialpadActivity;
import com.melrato.vitadock.utils.Utils;

public class EnterPulseActivity extends RoundedDialpadActivity {
	
	@Override
	protected double getMinAllowedValue() {
		return CardioUtils.getPulseMinAllowedValue();
	}

	@Override
	protected double getMaxAllowedValue() {
		return CardioUtils.getPulseMaxAllowedValue();
	}

	@Override
	protected int getFractionDigits() {
		return CardioUtils.getPulseFractionDigits();
	}
	
	@Override
	protected boolean isIncorrectValueReported() {
		return true;
	}

	@Override
	protected String getIncorrectValueText() {

		int fractionDigits = getFractionDigits();
		
		// message is loaded from strings
		String message = getResources().getString(R.string.cardio_pulse_incorrect_value);
		// The bounds shown to the user go through ceilEx for the minimum and floorEx for the
		// maximum at getFractionDigits() places. They are then formatted and passed with the unit
		// as the three format arguments, in min, max, unit order.
		double minAllowedValue = Utils.ceilEx(getMinAllowedValue(), fractionDigits);
		double maxAllowedValue = Utils.floorEx(getMaxAllowedValue(), fractionDigits);
		String minAllowedValueStr = Utils.getFormattedValue(minAllowedValue, fractionDigits);
		String maxAllowedValueStr = Utils.getFormattedValue(maxAllowedValue, fractionDigits);

		String unit = getResources().getString(getUnitTextID());

		return String.format(message, minAllowedValueStr, maxAllowedValueStr, unit);
	}

	@Override
	protected int getUnitTextID() {
		return CardioHelper.getPulseUnitTextId();
	}

	@Override
	protected int getDialpadDigits() {
		return 3;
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
	protected void onCorrectValueEntered(double value) {
		//pass result back to intent
		getIntent().putExtra("pulse", value);
		goToNextScreen();
	}

	@Override
	protected int getHeaderTextID() {
		return R.string.enter_pulse_title;
	}

	@Override
	protected int getLabelTextID() {
		return R.string.enter_value;
	}
	
	@Override
	protected boolean isSkippable(){
		// The "pulse" extra is written only in onCorrectValueEntered, so a skipped entry may leave
		// it absent for later screens.
		return true;
	}
}
