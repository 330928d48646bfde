/*
 * First manual screen of the target measurement, taking the body weight on the weight dialpad.
 * Unlike the composition screens, it cannot be skipped and shows no cancel warning. When a weight
 * is accepted, onCorrectValueEntered stores it and appends more screens to the queue carried in
 * the intent. These are the four body composition screens when the input mode setting is 1, then
 * the finished screen in every case. The static builder also clears the target device engine
 * before assembling the queue, so calling it has that side effect.
 */
package com.melrato.vitadock.ui.activities.target;

import android.os.Bundle;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.datautils.TargetUtils;
import com.melrato.vitadock.helpers.TargetHelper;
import com.melrato.vitadock.managers.DeviceManager;
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.models.SettingsTarget;
import com.melrato.vitadock.utils.ActivitiesQueue;
import com.melrato.vitadock.utils.Utils;

public class EnterWeightActivity extends EnterWeightStub {

    /**
     * Builds the tail of the manual queue. The screen order is fat, muscle, bone mass, water, then
     * the finished screen; any other input mode gets only the finished screen.
     */
    public static ActivitiesQueue createManualMeasurementsActivityQueueExtensionIfNeeded() {
        DeviceManager.getInstance().clearEngine(CommonConstants.TYPE_TARGET);
        SettingsTarget settingsTarget = SettingsManager.getInstance().getTargetSettings();

        ActivitiesQueue activitiesQueue = new ActivitiesQueue();

        int inputMode = settingsTarget.getInputMode();
        // Input mode 1 also asks for the body composition values
        if (inputMode == 1) {
            activitiesQueue.addActivity(EnterBodyFatActivity.class);
            activitiesQueue.addActivity(EnterBodyMuscleActivity.class);
            activitiesQueue.addActivity(EnterBoneMassActivity.class);
            activitiesQueue.addActivity(EnterBodyWaterActivity.class);
        }
        activitiesQueue.addActivity(TargetMeasurementFinishedActivity.class);
        return activitiesQueue;
    }

    @Override
    protected String getIncorrectValueText() {
        // Weight limits and precision are taken for the unit now set. The minimum is rounded up
        // and the maximum rounded down, and both are printed with their unit text.
        int settingsUnit = SettingsManager.getInstance().getTargetSettings().getUnit();
        int fractionDigits = TargetUtils.getWeightFractionDigits(settingsUnit);
        String incorrectValueText = getResources().getString(R.string.target_weight_incorrect_value);
        double minValue = Utils.ceilEx(TargetUtils.getMinAllowedWeightValue(settingsUnit), fractionDigits);
        double maxValue = Utils.floorEx(TargetUtils.getMaxAllowedWeightValue(settingsUnit), fractionDigits);
        String minValueString = TargetHelper.getFormattedValueWithUnitSeperatedBySpace(getResources(), minValue, settingsUnit);
        String maxValueString = TargetHelper.getFormattedValueWithUnitSeperatedBySpace(getResources(), maxValue, settingsUnit);
        return String.format(incorrectValueText, minValueString, maxValueString);
    }


    @Override
    protected boolean isSkippable() {
        // Weight is required, so this screen offers no skip.
        return false;
    }


    @Override
    protected int getLabelTextID() {
        return R.string.enter_weight_value;
    }

    @Override
    protected boolean isCancelWarning() {
        // No warning on cancel here, although a warning text is still supplied below.
        return false;
    }


    @Override
    protected String getCancelWarningText() {
        return getResources().getString(R.string.target_measurement_finished_cancel);
    }

    @Override
    protected double getMinAllowedValue() {
        SettingsTarget settingsTarget = SettingsManager.getInstance().getTargetSettings();
        return TargetUtils.getMinAllowedWeightValue(settingsTarget.getUnit());
    }

    @Override
    protected double getMaxAllowedValue() {
        SettingsTarget settingsTarget = SettingsManager.getInstance().getTargetSettings();
        return TargetUtils.getMaxAllowedWeightValue(settingsTarget.getUnit());
    }

    @Override
    protected boolean isIncorrectValueReported() {
        return true;
    }

    @Override
    protected void onCorrectValueEntered(double value) {
        // The weight is written to the intent first, so it is already present in the extras read
        // next.
        getIntent().putExtra("weight", value);
        final Bundle extras = getIntent().getExtras();
        // Without extras or without a queue, the weight is still stored and the screen moves on,
        // but no composition or finished screens are appended.
        if (null != extras) {
            final ActivitiesQueue activityQueue = (ActivitiesQueue) extras.getParcelable(ActivitiesQueue.INTENT_PARAM_NAME);
            if (null != activityQueue) {
                // The new screens go after whatever the queue already holds.
                activityQueue.addActivityAll(createManualMeasurementsActivityQueueExtensionIfNeeded());
            }

        }

        goToNextScreen();
    }

}
