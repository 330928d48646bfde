/*
 * Adapts the activity chart to target events by choosing the result layout from the unit in the
 * target settings and filling it with the selected event's weight. The value is colored by
 * TargetHelper. In stones mode the weight is split into whole stones and remaining pounds across
 * two value views. Other units use one value view with that unit's text.
 */
package com.melrato.vitadock.ui.widgets.target;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.datautils.TargetUtils;
import com.melrato.vitadock.helpers.TargetHelper;
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.TargetData;
import com.melrato.vitadock.ui.widgets.charts.ActivityChart;
import com.melrato.vitadock.ui.widgets.charts.StatsLeadingZerosValueUnit;
import com.melrato.vitadock.utils.Utils;
import com.melrato.vitadock.utils.UtilsUI;

public class TargetActivityChart extends ActivityChart {

    public TargetActivityChart(Context context) {
        super(context);
    }

    public TargetActivityChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TargetActivityChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getDataType() {
        return CommonConstants.TYPE_TARGET;
    }

    @Override
    public int getResultLayoutId(){
        int unit = SettingsManager.getInstance().getTargetSettings().getUnit();

        // fillResultLayout reads the same setting to choose its views, so the two stay in step
        // only if the unit does not change between the calls.
        return (unit == 2) ? R.layout.stats_result_stones : R.layout.stats_result_default;
    }

    @Override
    public void fillResultLayout(EventData eventData, View layout) {
        int unit = SettingsManager.getInstance().getTargetSettings().getUnit();
        int fractionDigits = TargetUtils.getWeightFractionDigits(unit);

        TargetData td =  (TargetData) eventData.getMeasurment();
        double value = td.getWeightInUnits(unit);

        int color = TargetHelper.getTargetWeightColorAccordinglyToSettingsUnit(td, -1);

        if (unit == 2){
            StatsLeadingZerosValueUnit resultStText = (StatsLeadingZerosValueUnit) layout.findViewById(R.id.stats_result_st_value);
            StatsLeadingZerosValueUnit resultLbsText = (StatsLeadingZerosValueUnit) layout.findViewById(R.id.stats_result_lbs_value);

            // 1 stone = 14 lb
            double st = Math.floor( value / 14.0 );
            double lb = value -  14.0 * st;

            // Whole stones are formatted with one fraction digit, while the pounds part uses the
            // fraction digits of unit 1.
            resultStText.setText(3, true, Utils.getFormattedValue(st, 1), UtilsUI.getString( getContext(), TargetHelper.getWeightUnitTextID(2)));
            resultLbsText.setText(3, true, Utils.getFormattedValue(lb, TargetUtils.getWeightFractionDigits(1)), UtilsUI.getString( getContext(), TargetHelper.getWeightUnitTextID(1)));
            resultStText.setValueColor(color);
            resultLbsText.setValueColor(color);
        } else {
            StatsLeadingZerosValueUnit resultText = (StatsLeadingZerosValueUnit) layout.findViewById(R.id.stats_result_default_value_unit_id);

            // One fraction digit count both formats the value and sets the boolean argument, which
            // is false only for zero digits.
            resultText.setText(4, fractionDigits > 0, Utils.getFormattedValue(value, fractionDigits), UtilsUI.getString(getContext(), TargetHelper.getWeightUnitTextID(unit)));
            resultText.setValueColor(color);
        }
    }
}
