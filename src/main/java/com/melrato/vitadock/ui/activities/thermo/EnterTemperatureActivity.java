/*
 * Sets up the shared rounded dialpad screen for typing in a temperature by hand. Every hook reads
 * the thermometer unit from the settings singleton at the time it is called, so the fraction
 * digits, the allowed range, the error text and the unit label all follow the unit currently set.
 * An accepted value is handed to ThermoMeasurementFinishedActivity, and this screen then closes.
 */
package com.melrato.vitadock.ui.activities.thermo;

import android.content.Intent;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.ThermoUtils;
import com.melrato.vitadock.helpers.ThermoHelper;
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.models.SettingsThermo;
import com.melrato.vitadock.ui.activities.common.RoundedDialpadActivity;
import com.melrato.vitadock.utils.Utils;

public class EnterTemperatureActivity extends RoundedDialpadActivity
{

		@Override
		protected int getHeaderTextID()
		{
				return R.string.enter_thermo_title;
		}

		@Override
		protected int getLabelTextID()
		{
				return R.string.enter_value;
		}

		@Override
		protected int getDialpadDigits()
		{
				// This stays at 3 whatever the unit is, while the number of fraction digits
				// changes with the unit.
				return 3;
		}

		@Override
		protected int getFractionDigits()
		{
				SettingsThermo settings = SettingsManager.getInstance().getThermoSettings();

				return ThermoUtils.getFractionDigits(settings.getUnit());
		}

		@Override
		protected boolean isIncorrectValueReported()
		{
				return true;
		}

		@Override
		protected String getIncorrectValueText()
		{
				// The unit is read again on each call, so the message always matches the current
				// settings and not the unit that was set when the screen opened.
				int unit = SettingsManager.getInstance().getThermoSettings().getUnit();
				final int fractionDigits = ThermoUtils.getFractionDigits(unit);

				String message = getResources().getString(R.string.thermo_temperature_incorrect_data);
				String minValue;
				String maxValue;

				// The minimum goes through ceilEx and the maximum through floorEx, both at the
				// unit's fraction digits, before they are formatted, so the bounds shown carry the
				// same precision as the input.
				minValue = Utils.getFormattedValue(Utils.ceilEx(ThermoUtils.getMinAllowedTemperature(unit), fractionDigits), fractionDigits);
				maxValue = Utils.getFormattedValue(Utils.floorEx(ThermoUtils.getMaxAllowedTemperature(unit), fractionDigits), fractionDigits);
				// The format string takes three arguments in this order: the minimum, the maximum
				// and the unit label.
				return String.format(message, minValue, maxValue, getResources().getString(ThermoHelper.getUnitTextID(unit)));
		}

		@Override
		protected boolean isSkippable()
		{
				return false;
		}

		@Override
		protected String getCancelWarningText()
		{
				return getResources().getString(R.string.thermo_measurement_finished_cancel);
		}

		@Override
		protected boolean isCancelWarning()
		{
				return false;
		}

		@Override
		protected double getMaxAllowedValue()
		{
				SettingsThermo settings = SettingsManager.getInstance().getThermoSettings();

				return ThermoUtils.getMaxAllowedTemperature(settings.getUnit());
		}

		@Override
		protected double getMinAllowedValue()
		{
				SettingsThermo settings = SettingsManager.getInstance().getThermoSettings();

				return ThermoUtils.getMinAllowedTemperature(settings.getUnit());
		}

		@Override
		protected int getUnitTextID()
		{

				SettingsThermo settings = SettingsManager.getInstance().getThermoSettings();

				return ThermoHelper.getUnitTextID(settings.getUnit());
		}

		@Override
		protected void onCorrectValueEntered(double value)
		{
				// The key "measurement_value" must match the one
				// ThermoMeasurementFinishedActivity.init reads. The value stays in the current
				// unit, and that screen builds its ThermoData with that same unit.
				Intent intent = new Intent(this, ThermoMeasurementFinishedActivity.class);

				intent.putExtra("measurement_value", value);
				startActivity(intent);

				overridePendingTransition(R.anim.fade_and_zoom_in, R.anim.fade_and_zoom_out);

				// Finishing after the start removes the dialpad from the back stack, so leaving
				// the result screen does not come back here.
				finish();

		}

}
