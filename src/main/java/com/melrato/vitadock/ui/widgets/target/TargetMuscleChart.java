/*
 * Plots the muscle-weight percentage of each target measurement as a single trend line. It gives
 * the superclass the value to plot for each event, whether an event has one, the precision of the
 * axis labels, the unit text and how to fill the detail view for a selected event. Every hook
 * casts the event's measurement to TargetData, so the chart relies on receiving only events of the
 * target type it reports through getDataType.
 */
package com.melrato.vitadock.ui.widgets.target;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.datautils.TargetUtils;
import com.melrato.vitadock.helpers.TargetHelper;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.TargetData;
import com.melrato.vitadock.ui.widgets.charts.SingleTrendChart;
import com.melrato.vitadock.ui.widgets.charts.StatsLeadingZerosValueUnit;
import com.melrato.vitadock.utils.Utils;
import com.melrato.vitadock.utils.UtilsUI;

public class TargetMuscleChart extends SingleTrendChart {

    public TargetMuscleChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TargetMuscleChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TargetMuscleChart(Context context) {
        super(context);
    }

    @Override
    public int getDescStringId() {
        return R.string.stats_screen_hor_body_muscle_desc;
    }

    @Override
    protected int getDataType() {
        return CommonConstants.TYPE_TARGET;
    }

    /**
     * Plots the rounded percentage, whereas fillResultLayout formats the raw percentage itself
     * with the configured fraction digits.
     */
    @Override
    public double getDataValue(EventData eventData) {
        TargetData td = (TargetData) eventData.getMeasurment();
        return td.getRoundedMuscleWeightPercentage();
    }

    @Override
    protected void setYLabels() {
        // Uses the same fraction digits as the result text, so the axis and the detail view show
        // the same precision.
        int fractionDigits = TargetUtils.getMuscleWeightPercentageValueFractionDigits();
        addStandardYLabels(fractionDigits);
    }

    /**
     * Events without a muscle percentage return false, so the superclass can leave them out of the
     * line.
     */
    @Override
    public boolean isDataAvailable(EventData eventData) {
        TargetData td = (TargetData) eventData.getMeasurment();
        return td.isMuscleWeightPercentageSet();
    }

    @Override
    protected String getUnitString() {
        return getResources().getString(TargetHelper.getMuscleWeightUnitTextID());
    }

    @Override
    public int getResultLayoutId() {
        return R.layout.stats_result_default;
    }

    @Override
    public void fillResultLayout(EventData eventData, View view) {
        // The view passed in has to contain this id, so it should be inflated from the layout
        // returned by getResultLayoutId.
        StatsLeadingZerosValueUnit resultText = (StatsLeadingZerosValueUnit) view.findViewById(R.id.stats_result_default_value_unit_id);
        int fractionDigits = TargetUtils.getMuscleWeightPercentageValueFractionDigits();
        TargetData td = (TargetData) eventData.getMeasurment();
        // The boolean argument is true only when fractionDigits is above zero, so it matches
        // whether the formatted value has a fractional part.
        resultText.setText(3, fractionDigits > 0, Utils.getFormattedValue(td.getMuscleWeightPercentage(), fractionDigits), UtilsUI.getString(getContext(), TargetHelper.getMuscleWeightUnitTextID()));
        resultText.setValueColor(Color.WHITE);
    }
    
    @Override
    public int getRightPanelResId() {
        return R.drawable.stats_icon_muscle;
    }

    @Override
    public int getRightPanelActiveResId() {
        return R.drawable.stats_icon_muscle_active;
    }
}
