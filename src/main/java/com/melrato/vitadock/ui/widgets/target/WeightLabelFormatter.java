/*
 * Formats Y-axis weight labels in the unit currently set in the target settings, reading that
 * setting on each call. For unit 2 the value is taken as total pounds and written as whole stones,
 * with the remaining pounds on a second line. Other units give the bare number with that unit's
 * fraction digits and no unit text.
 */
package com.melrato.vitadock.ui.widgets.target;

import android.content.res.Resources;

import com.melrato.vitadock.datautils.TargetUtils;
import com.melrato.vitadock.helpers.TargetHelper;
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.models.SettingsTarget;
import com.melrato.vitadock.ui.widgets.charts.ILabelFormatter;
import com.melrato.vitadock.utils.Utils;

public class WeightLabelFormatter implements ILabelFormatter {

    /**
     * Used only to look up the stone and pound unit strings.
     */
    private Resources mResources;

    public WeightLabelFormatter(Resources resources) {
        mResources = resources;
    }

    @Override
    public String formatLabel(double value) {
        SettingsTarget settings = SettingsManager.getInstance().getTargetSettings();
        int fractionDigits = TargetUtils.getWeightFractionDigits(settings.getUnit());
        String s;
        if (settings.getUnit() == 2) {
            // Two-line label: whole stones, then the remaining pounds
            double st = Math.floor(value / 14.0);
            // For example, 150 gives 10 stones and 10 remaining pounds, with the stones formatted
            // to zero digits and the pounds to unit 1's digits.
            double lb = value - (st * 14.0);
            String toRet = Utils.getFormattedValue(st, 0) + " " + mResources.getString(TargetHelper.getWeightUnitTextID(2));
            s = toRet + "\n" + Utils.getFormattedValue(lb, TargetUtils.getWeightFractionDigits(1)) + " " + mResources.getString(TargetHelper.getWeightUnitTextID(1));
        } else {
            s = Utils.getFormattedValue(value, fractionDigits);
        }
        return s;
    }
}
