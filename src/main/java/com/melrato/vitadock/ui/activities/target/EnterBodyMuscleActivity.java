/*
 * Collects an optional muscle percentage on the shared rounded dialpad, as one of the screens in
 * the target measurement chain. Each override feeds the dialpad base class a text, the digit
 * layout or the allowed range taken from the muscle limits. The base class calls
 * onCorrectValueEntered for accepted values, and that method saves the number in the intent and
 * continues to the next screen.
 */
package com.melrato.vitadock.ui.activities.target;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.TargetUtils;
import com.melrato.vitadock.helpers.TargetHelper;
import com.melrato.vitadock.ui.activities.common.RoundedDialpadActivity;
import com.melrato.vitadock.utils.Utils;

public class EnterBodyMuscleActivity extends RoundedDialpadActivity {

    @Override
    protected boolean isSkippable() {
        return true;
    }

    @Override
    protected int getHeaderTextID() {
        return R.string.enter_target_title;
    }

    @Override
    protected int getLabelTextID() {
        return R.string.enter_body_muscle_value;
    }

    @Override
    protected int getDialpadDigits() {
        // Up to three integer places may be typed.
        return 3;
    }

    @Override
    protected int getFractionDigits() {
        return TargetUtils.getMuscleWeightPercentageValueFractionDigits();
    }

    @Override
    protected String getIncorrectValueText() {
        // Both limits are pulled inward to the displayed precision, the minimum rounded up and the
        // maximum rounded down, so the message never shows a bound outside the accepted range. For
        // example, a maximum of 60.04 with one fraction digit shows as 60.0.
        int fractionDigits = TargetUtils.getMuscleWeightPercentageValueFractionDigits();
        String incorrectValueText = getResources().getString(R.string.target_muscle_weight_incorrect_value);
        double minValue = Utils.ceilEx(TargetUtils.getMinAllowedMuscleWeightPercentageValue(), fractionDigits);
        double maxValue = Utils.floorEx(TargetUtils.getMaxAllowedMuscleWeightPercentageValue(), fractionDigits);
        String minValueString = Utils.getFormattedValue(minValue, fractionDigits);
        String maxValueString = Utils.getFormattedValue(maxValue, fractionDigits);
        return String.format(incorrectValueText, minValueString, maxValueString);
    }

    @Override
    protected int getUnitTextID() {
        return TargetHelper.getMuscleWeightUnitTextID();
    }

    @Override
    protected double getMinAllowedValue() {
        return TargetUtils.getMinAllowedMuscleWeightPercentageValue();
    }

    @Override
    protected double getMaxAllowedValue() {
        return TargetUtils.getMaxAllowedMuscleWeightPercentageValue();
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
    protected boolean isIncorrectValueReported() {
        return true;
    }

    @Override
    protected void onCorrectValueEntered(double value) {
        // Saved under "bodyMuscle" in this activity's intent, then the chain continues.
        getIntent().putExtra("bodyMuscle", value);
        goToNextScreen();
    }
}
