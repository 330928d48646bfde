/*
 * Configures the rounded dialpad for entering a blood glucose value by hand. Fraction digits,
 * limits and the unit label are read from the current glucose unit setting on every call, so they
 * follow a unit change. Out-of-range input is reported with a message that lists the bounds. An
 * accepted value is handed on to GlucoMeasurementFinishedActivity instead of being stored here.
 */
package com.melrato.vitadock.ui.activities.gluco;

import android.content.Intent;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.GlucoUtils;
import com.melrato.vitadock.helpers.GlucoDataHelper;
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.models.SettingsGluco;
import com.melrato.vitadock.ui.activities.common.RoundedDialpadActivity;
import com.melrato.vitadock.utils.Utils;

public class EnterGlucoActivity extends RoundedDialpadActivity {

    @Override
    protected int getDialpadDigits() {
        return 3;
    }

    @Override
    protected int getFractionDigits() {
        SettingsGluco glucoSettings = SettingsManager.getInstance().getGlucoSettings();

        return GlucoUtils.getFractionDigits(glucoSettings.getUnit());
    }


    @Override
    protected String getIncorrectValueText() {
        SettingsGluco glucoSettings = SettingsManager.getInstance().getGlucoSettings();
        int unit = glucoSettings.getUnit();
        int fractionDigits = GlucoUtils.getFractionDigits(unit);

        String str = getResources().getString(R.string.manual_measurement_incorrect_value);
        // The minimum goes through ceilEx and the maximum through floorEx at the unit's fraction
        // digits before formatting, and the message string receives min, max and unit label in
        // that order.
        String min = Utils.getFormattedValue(Utils.ceilEx(GlucoUtils.getMinAllowedValue(unit), fractionDigits), fractionDigits);
        String max = Utils.getFormattedValue(Utils.floorEx(GlucoUtils.getMaxAllowedValue(unit), fractionDigits), fractionDigits);
        String unitStr = getResources().getString(GlucoDataHelper.getGlucoUnitTextID(unit));
        return String.format(str, min, max, unitStr);
    }

    @Override
    protected String getCancelWarningText() {
        return getResources().getString(R.string.gluco_measurement_finished_cancel);
    }

    @Override
    protected double getMaxAllowedValue() {
        SettingsGluco glucoSettings = SettingsManager.getInstance().getGlucoSettings();

        return GlucoUtils.getMaxAllowedValue(glucoSettings.getUnit());
    }

    @Override
    protected double getMinAllowedValue() {
        SettingsGluco glucoSettings = SettingsManager.getInstance().getGlucoSettings();

        return GlucoUtils.getMinAllowedValue(glucoSettings.getUnit());
    }

    @Override
    protected int getUnitTextID() {
        SettingsGluco glucoSettings = SettingsManager.getInstance().getGlucoSettings();

        return GlucoDataHelper.getGlucoUnitTextID(glucoSettings.getUnit());
    }

    @Override
    protected boolean isIncorrectValueReported() {
        // Unlike the carbo and insulin screens, out-of-range values are reported here, with the
        // text from getIncorrectValueText.
        return true;
    }

    @Override
    protected void onCorrectValueEntered(double value) {
        goToGlucoMeasurmentFinishedActivity(value);
    }

    private void goToGlucoMeasurmentFinishedActivity(double value) {
        // Next step
        Intent intent = new Intent(this, GlucoMeasurementFinishedActivity.class);
        // The value travels as a double extra under the key measurement_value.
        intent.putExtra("measurement_value", value);

        startActivity(intent);
        overridePendingTransition(R.anim.fade_and_zoom_in, R.anim.fade_and_zoom_out);

        // finish runs after startActivity, so this screen leaves the back stack and pressing back
        // on the next screen does not return to the dialpad.
        finish();
    }

    @Override
    protected int getHeaderTextID() {
        return R.string.enter_blood_sugar_title;
    }

    @Override
    protected int getLabelTextID() {
        return R.string.enter_value;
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
