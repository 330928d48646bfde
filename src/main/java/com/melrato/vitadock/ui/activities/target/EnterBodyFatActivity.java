/*
 * Dialpad screen for entering a body fat percentage as an optional step in a chain of target entry
 * screens. The dialpad base class asks these overrides for its texts, digit count, precision and
 * allowed range. An entry inside the range reaches onCorrectValueEntered, which stores the value
 * in the intent and moves to the next screen. Entries outside the range are reported with a
 * message naming the limits, and cancelling shows a warning.
 */
package com.melrato.vitadock.ui.activities.target;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.TargetUtils;
import com.melrato.vitadock.helpers.TargetHelper;
import com.melrato.vitadock.ui.activities.common.RoundedDialpadActivity;
import com.melrato.vitadock.utils.Utils;

public class EnterBodyFatActivity extends RoundedDialpadActivity {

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
        return R.string.enter_body_fat_value;
    }

    @Override
    protected int getDialpadDigits() {
        // Three integer places on the dialpad.
        return 3;
    }

    @Override
    protected int getFractionDigits() {
        return TargetUtils.getBodyFatPercentageValueFractionDigits();
    }

    @Override
    protected String getIncorrectValueText() {
        // The limits shown are the allowed minimum rounded up and the maximum rounded down at the
        // shown precision, so both printed numbers lie inside the range. For example, with one
        // fraction digit a minimum of 4.96 prints as 5.0.
        int fractionDigits = TargetUtils.getBodyFatPercentageValueFractionDigits();
        String incorrectValueText = getResources().getString(R.string.target_body_fat_incorrect_value);
        double minValue = Utils.ceilEx(TargetUtils.getMinAllowedBodyFatPercentageValue(), fractionDigits);
        double maxValue = Utils.floorEx(TargetUtils.getMaxAllowedBodyFatPercentageValue(), fractionDigits);
        String minValueString = Utils.getFormattedValue(minValue, fractionDigits);
        String maxValueString = Utils.getFormattedValue(maxValue, fractionDigits);
        return String.format(incorrectValueText, minValueString, maxValueString);
    }

    @Override
    protected int getUnitTextID() {
        return TargetHelper.getBodyFatUnitTextID();
    }

    @Override
    protected double getMinAllowedValue() {
        return TargetUtils.getMinAllowedBodyFatPercentageValue();
    }

    @Override
    protected double getMaxAllowedValue() {
        return TargetUtils.getMaxAllowedBodyFatPercentageValue();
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
        // The value is kept under "bodyFat" in this activity's intent before moving on.
        getIntent().putExtra("bodyFat", value);
        goToNextScreen();
    }
}
