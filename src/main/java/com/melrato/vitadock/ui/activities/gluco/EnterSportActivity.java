/*
 * Collects a sport value on the rounded dialpad and stores it as a sport event stamped with the
 * current time. The overrides set up the base dialpad: three digits, with fraction digits, allowed
 * range and unit label taken from SportUtils and SportHelper. Incorrect-value reporting, skipping
 * and the cancel warning are switched off. When onCorrectValueEntered receives a value, it wraps
 * it in SportData, adds it through MainDBManager and then leaves through onBackPressed.
 */
package com.melrato.vitadock.ui.activities.gluco;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.datautils.SportUtils;
import com.melrato.vitadock.db.MainDBManager;
import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.helpers.SportHelper;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.SportData;
import com.melrato.vitadock.ui.activities.common.RoundedDialpadActivity;
import com.melrato.vitadock.utils.Alert;

import java.util.Date;

public class EnterSportActivity extends RoundedDialpadActivity {

	@Override
	protected boolean isIncorrectValueReported() {
		return false;
	}

	@Override
	protected int getDialpadDigits() {
		return 3;
	}

	@Override
	protected int getFractionDigits() {
		return SportUtils.getFractionDigits();
	}

	@Override
	protected int getHeaderTextID() {
		return R.string.enter_sport_title;
	}

	@Override
	protected int getLabelTextID() {
		return R.string.enter_value;
	}

	@Override
	protected String getIncorrectValueText() {
		// Null pairs with isIncorrectValueReported returning false, so no incorrect-value text is
		// set up.
		return null;
	}

	@Override
	protected String getCancelWarningText() {
		// The text is supplied even though isCancelWarning returns false; it reuses the cancel
		// string from the gluco finished screen.
		return getResources().getString(
				R.string.gluco_measurement_finished_cancel);
	}

	@Override
	protected double getMaxAllowedValue() {
		return SportUtils.getMaxAllowedValue();
	}

	@Override
	protected double getMinAllowedValue() {
		return SportUtils.getMinAllowedValue();
	}

	@Override
	protected int getUnitTextID() {
		return SportHelper.getUnitTextID();
	}

	@Override
	protected void onCorrectValueEntered(double value) {
		try {
			SportData sd = new SportData(value);
			EventData ed = new EventData(new Date().getTime(),
					CommonConstants.TYPE_SPORT, sd);
			MainDBManager.getInstance().addEvent(ed);
			// The screen is left only after the insert succeeds; if a DataBaseException is thrown,
			// the alert appears and the activity stays open.
			onBackPressed();

		} catch (DataBaseException e) {
			Alert.showExceptionAlert(this, e);
		}
	}

	@Override
	protected boolean isSkippable() {
		return false;
	}

	@Override
	protected boolean isCancelWarning() {
		return false;
	}

}
