/*
 * Plots the bone mass of target events as a single trend, in the unit from the target settings. A
 * reference trend line comes from BoneMassDataProvider, and Y labels are formatted by
 * WeightLabelFormatter. Each method that needs the unit reads it from SettingsManager at call
 * time, so a unit change takes effect on the next call. For unit 2 the axis uses the stones string
 * and the result panel splits the value into whole stones and remaining pounds. Other units use
 * one value view with the unit text.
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
import com.melrato.vitadock.models.SettingsTarget;
import com.melrato.vitadock.models.TargetData;
import com.melrato.vitadock.ui.widgets.charts.ILabelFormatter;
import com.melrato.vitadock.ui.widgets.charts.SingleTrendChart;
import com.melrato.vitadock.ui.widgets.charts.StatsLeadingZerosValueUnit;
import com.melrato.vitadock.ui.widgets.charts.TrendLine;
import com.melrato.vitadock.utils.Utils;
import com.melrato.vitadock.utils.UtilsUI;

public class TargetBonesChart extends SingleTrendChart {

    /**
     * Passed to BoneMassDataProvider as the reference curve's color.
     */
    private static final int BONE_MASS_CURVE_COLOR = -16223745;

    private ILabelFormatter mLabelFormatter = new WeightLabelFormatter(getResources());

    public TargetBonesChart(Context context) {
        super(context);
    }

    public TargetBonesChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TargetBonesChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initialize(AttributeSet attrs, int defStyle) {
        // Added before super.initialize, so the line is already in mTrendLines while the base
        // class sets itself up.
        TrendLine boneMassProperCurve = new BoneMassDataProvider(this, true, -1, BONE_MASS_CURVE_COLOR );
        mTrendLines.add(boneMassProperCurve);

        super.initialize(attrs, defStyle);
    }


    @Override
    public int getDescStringId()
    {
        return R.string.stats_screen_hor_bone_mass_desc;
    }

    @Override
    protected int getDataType()
    {
        return CommonConstants.TYPE_TARGET;
    }

    @Override
    public double getDataValue(EventData eventData)
    {
        TargetData td = (TargetData)eventData.getMeasurment();
        int unit = SettingsManager.getInstance().getTargetSettings().getUnit();

        // The rounded value is what gets plotted, while fillResultLayout formats the unrounded
        // value.
        return td.getRoundedBonesWeightInUnits(unit);
    }

    @Override
    protected void setYLabels()
    {
        int unit = SettingsManager.getInstance().getTargetSettings().getUnit();
        int fractionDigits = TargetUtils.getBonesWeightFractionDigits(unit);

        // Labels use the bone weight fraction digits for the current unit.
        addStandardYLabels(mLabelFormatter, fractionDigits);
    }

    @Override
    public boolean isDataAvailable(EventData eventData)
    {
        TargetData td =  (TargetData) eventData.getMeasurment();

        // Events without a bone weight are left out of the chart.
        return td.isBonesWeightSet();
    }

    @Override
    protected String getUnitString()
    {
        SettingsTarget settings = SettingsManager.getInstance().getTargetSettings();
        int unit = settings.getUnit();

        return (unit == 2) ? getResources().getString(R.string.target_settings_stones) : getResources().getString(TargetHelper.getBonesWeightUnitTextID(unit));
    }

    @Override
    public int getResultLayoutId(){
        int unit = SettingsManager.getInstance().getTargetSettings().getUnit();

        return (unit == 2) ? R.layout.stats_result_stones : R.layout.stats_result_default;
    }

    @Override
    public void fillResultLayout(EventData eventData, View layout) {
        int unit = SettingsManager.getInstance().getTargetSettings().getUnit();
        // These digits come from the weight settings, not from the bones digits used for the Y
        // labels; only the non-stones branch uses them.
        int fractionDigits = TargetUtils.getWeightFractionDigits(unit);

        if (unit == 2){
            StatsLeadingZerosValueUnit resultStText = (StatsLeadingZerosValueUnit) layout.findViewById(R.id.stats_result_st_value);
            StatsLeadingZerosValueUnit resultLbsText = (StatsLeadingZerosValueUnit) layout.findViewById(R.id.stats_result_lbs_value);

            TargetData td =  (TargetData) eventData.getMeasurment();
            double value = td.getBonesWeightInUnits(unit);

            // 1 stone = 14 lb
            double st = Math.floor( value / 14.0 );
            double lb = value -  14.0 * st;

            resultStText.setText(3, true, Utils.getFormattedValue(st, 1), UtilsUI.getString( getContext(), TargetHelper.getWeightUnitTextID(2)));
            resultLbsText.setText(3, true, Utils.getFormattedValue(lb, TargetUtils.getWeightFractionDigits(1)), UtilsUI.getString( getContext(), TargetHelper.getWeightUnitTextID(1)));

            // Both branches use the fixed value color -1, unlike the weight chart, which takes its
            // color from TargetHelper.
            resultStText.setValueColor(-1);
            resultLbsText.setValueColor(-1);
        } else {
            StatsLeadingZerosValueUnit resultText = (StatsLeadingZerosValueUnit) layout.findViewById(R.id.stats_result_default_value_unit_id);

            TargetData td =  (TargetData) eventData.getMeasurment();
            resultText.setText(4, fractionDigits > 0, Utils.getFormattedValue(td.getBonesWeightInUnits(unit), fractionDigits), UtilsUI.getString(getContext(), TargetHelper.getWeightUnitTextID(unit)));
            resultText.setValueColor(-1);
        }
    }

    @Override
    public int getRightPanelResId() {
        return R.drawable.stats_icon_bonemass;
    }

    @Override
    public int getRightPanelActiveResId() {
        return R.drawable.stats_icon_bonemass_active;
    }
}
