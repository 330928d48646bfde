/*
 * Optional entry of bone mass in the target chain, built on the weight dialpad so its digit layout
 * and units follow the weight unit setting. Only the label, range, messages and result key differ
 * from the weight screen. The allowed range is looked up for the current unit on each call, and an
 * accepted value is stored in the intent before the next screen opens.
 */
package com.melrato.vitadock.ui.activities.target;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.TargetUtils;
import com.melrato.vitadock.helpers.TargetHelper;
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.models.SettingsTarget;
import com.melrato.vitadock.utils.Utils;

public class EnterBoneMassActivity extends EnterWeightStub {

    @Override
    protected boolean isSkippable() {
        return true;
    }

    @Override
    protected int getLabelTextID() {
        return R.string.enter_bone_mass_value;
    }

    @Override
    protected String getIncorrectValueText() {
        // The unit is read from the target settings on each call, so the digits, limits and unit
        // text in the message all match the setting in force.
        int settingsUnit = SettingsManager.getInstance().getTargetSettings().getUnit();
        int fractionDigits = TargetUtils.getBonesWeightFractionDigits(settingsUnit);
        String incorrectValueText = getResources().getString(R.string.target_bone_mass_incorrect_value);
        // Minimum rounded up and maximum rounded down at the unit's precision, then each is
        // printed with its unit after a space.
        double minValue = Utils.ceilEx(TargetUtils.getMinAllowedBonesWeightValue(settingsUnit), fractionDigits);
        double maxValue = Utils.floorEx(TargetUtils.getMaxAllowedBonesWeightValue(settingsUnit), fractionDigits);
        String minValueString = TargetHelper.getFormattedValueWithUnitSeperatedBySpace(getResources(), minValue, settingsUnit);
        String maxValueString = TargetHelper.getFormattedValueWithUnitSeperatedBySpace(getResources(), maxValue, settingsUnit);
        return String.format(incorrectValueText, minValueString, maxValueString);
    }

    @Override
    protected boolean isCancelWarning() {
        return true;
    }

    @Override
    protected String getCancelWarningText() {
        return getResources().getString(R.string.target_measurement_finished_cancel);
    }

    @Override
    protected double getMinAllowedValue() {
        // Limits are fetched for the current unit setting, the same unit the dialpad layout uses.
        SettingsTarget settingsTarget = SettingsManager.getInstance().getTargetSettings();
        return TargetUtils.getMinAllowedBonesWeightValue(settingsTarget.getUnit());
    }

    @Override
    protected double getMaxAllowedValue() {
        SettingsTarget settingsTarget = SettingsManager.getInstance().getTargetSettings();
        return TargetUtils.getMaxAllowedBonesWeightValue(settingsTarget.getUnit());
    }

    @Override
    protected boolean isIncorrectValueReported() {
        return true;
    }

    @Override
    protected void onCorrectValueEntered(double value) {
        // Stored under "boneMass" in this activity's intent.
        getIntent().putExtra("boneMass", value);
        goToNextScreen();
    }
}
