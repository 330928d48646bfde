/*
 * Charts the weight of each target measurement in the unit chosen in the target settings, together
 * with a second curve for the aimed weight. The unit is read from SettingsManager on every call,
 * so values, labels, unit text and the detail view follow the current setting. The aimed curve,
 * however, is rebuilt only in setData, using the unit in force at that moment. When the unit is 2
 * (stones), the detail view and the shared WeightLabelFormatter split the value into whole stones
 * and the remaining pounds. Other units show a single number.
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
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.SettingsTarget;
import com.melrato.vitadock.models.TargetData;
import com.melrato.vitadock.ui.widgets.charts.Curve;
import com.melrato.vitadock.ui.widgets.charts.ILabelFormatter;
import com.melrato.vitadock.ui.widgets.charts.SingleTrendChart;
import com.melrato.vitadock.ui.widgets.charts.StatsLeadingZerosValueUnit;
import com.melrato.vitadock.utils.Utils;
import com.melrato.vitadock.utils.UtilsUI;

import java.util.List;

public class TargetWeightChart extends SingleTrendChart {

    private static final int TARGET_STONE_WEIGHT_MAX_DIGITS_FOR_UI = 3;
    /**
     * In the detail view stones are shown with this many fraction digits, while the Y-axis labels
     * show them with none.
     */
    private static final int STONES_FRACTION_DIGITS_FOR_UI = 1;

    private Curve mTargetCurve;
    /**
     * One formatter is shared by the standard Y labels and the aimed curve's labels, so both use
     * the same stone or plain format.
     */
    private ILabelFormatter mLabelFormatter = new WeightLabelFormatter(getResources());

    public TargetWeightChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TargetWeightChart(Context context) {
        super(context);
    }

    public TargetWeightChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initialize(AttributeSet attrs, int defStyle) {
        // The curve is created and added to mTrendLines before super.initialize runs, so it is
        // already in the list during the superclass setup.
        mTargetCurve = new Curve(this, Color.rgb(0xFF, 0x00, 0xCC));

        mTrendLines.add(mTargetCurve);

        super.initialize(attrs, defStyle);
    }

    @Override
    public void setData(List<EventData> data) {
        // The base data is set first, and then the aimed curve is built from the same event list.
        super.setData(data);

        SettingsTarget settings = SettingsManager.getInstance().getTargetSettings();
        final int unit = settings.getUnit();

        // The aimed value from settings is passed alongside the per-event aimed values; -1 is the
        // curve's "not set" flag, which the settings value only gives in kg, so an unset aim is
        // passed as -1 in every unit.
        double aimedValue = settings.getAimedValueInSettingsUnit();
        mTargetCurve.createExtremumCurve(data, TargetUtils.isWeightSet(aimedValue, unit) ? aimedValue : -1, -1, new Curve.IExtremumGetter() {
            // Returns each event's aimed value in the unit captured above, which matches
            // getDataValue only until the unit setting changes and setData runs again.
            public double getExtremumValue(EventData ed) {
                return ((TargetData) ed.getMeasurment()).getAimedValue(unit);
            }
        });
    }

    @Override
    public int getDescStringId() {
        return R.string.stats_screen_hor_weight_desc;
    }

    @Override
    protected int getDataType() {
        return CommonConstants.TYPE_TARGET;
    }

    @Override
    public double getDataValue(EventData eventData) {
        int unit = SettingsManager.getInstance().getTargetSettings().getUnit();
        TargetData td = (TargetData) eventData.getMeasurment();
        return td.getRoundedWeightInUnits(unit);
    }

    @Override
    protected void setYLabels() {
        int unit = SettingsManager.getInstance().getTargetSettings().getUnit();
        int fractionDigits = TargetUtils.getWeightFractionDigits(unit);
        // The standard labels use the unit's fraction digits, while the formatter reads the unit
        // again to choose between the stone format and the plain format.
        addStandardYLabels(mLabelFormatter, fractionDigits);
        // Add the target curve's own Y labels
        mTargetCurve.addYLabels(this, mLabelFormatter);
    }

    @Override
    public boolean isDataAvailable(EventData eventData) {
        // Every target event yields a weight point, so none is left out of the line.
        return true;
    }

    @Override
    protected String getUnitString() {
        SettingsTarget settings = SettingsManager.getInstance().getTargetSettings();
        int unit = settings.getUnit();
        // Stones get their own string resource here, while getWeightUnitTextID(2) supplies the
        // stone unit text used in the result view and the labels.
        return unit == 2 ? getResources().getString(R.string.target_settings_stones) : getResources().getString(TargetHelper.getWeightUnitTextID(unit));
    }

    @Override
    public int getResultLayoutId() {
        // Stones need a layout with two value fields, one for stones and one for pounds.
        return SettingsManager.getInstance().getTargetSettings().getUnit() == 2 ? R.layout.stats_result_stones : R.layout.stats_result_default;
    }

    @Override
    public void fillResultLayout(EventData eventData, View view) {
        int unit = SettingsManager.getInstance().getTargetSettings().getUnit();
        int fractionDigits = TargetUtils.getWeightFractionDigits(unit);
        TargetData td = (TargetData) eventData.getMeasurment();
        double value = td.getWeightInUnits(unit);
        // Both result fields take their color from TargetHelper for this measurement, with
        // Color.WHITE passed as the base color.
        int color = TargetHelper.getTargetWeightColorAccordinglyToSettingsUnit(td, Color.WHITE);
        if (unit == 2) {
            StatsLeadingZerosValueUnit resultStText = (StatsLeadingZerosValueUnit) view.findViewById(R.id.stats_result_st_value);
            StatsLeadingZerosValueUnit resultLbsText = (StatsLeadingZerosValueUnit) view.findViewById(R.id.stats_result_lbs_value);
            // Split the weight into whole stones and the remaining pounds (14 lb per stone)
            double st = Math.floor(value / 14.0);
            // The split treats the unit-2 value as a total in pounds. For example, 150 gives st =
            // floor(10.71) = 10 and lb = 150 - 140 = 10. The stones use
            // STONES_FRACTION_DIGITS_FOR_UI and the pounds use unit 1's fraction digits.
            double lb = value - (st * 14.0);
            resultStText.setText(3, true, Utils.getFormattedValue(st, STONES_FRACTION_DIGITS_FOR_UI), UtilsUI.getString(getContext(), TargetHelper.getWeightUnitTextID(2)));
            resultLbsText.setText(3, true, Utils.getFormattedValue(lb, TargetUtils.getWeightFractionDigits(1)), UtilsUI.getString(getContext(), TargetHelper.getWeightUnitTextID(1)));
            resultStText.setValueColor(color);
            resultLbsText.setValueColor(color);
        } else {
            StatsLeadingZerosValueUnit resultText = (StatsLeadingZerosValueUnit) view.findViewById(R.id.stats_result_default_value_unit_id);
            // Other units use the single default field, and the boolean argument is true only when
            // the unit has fraction digits.
            resultText.setText(4, fractionDigits > 0, Utils.getFormattedValue(value, fractionDigits), UtilsUI.getString(getContext(), TargetHelper.getWeightUnitTextID(unit)));
            resultText.setValueColor(color);
        }
    }

    @Override
    public int getRightPanelResId() {
        return R.drawable.stats_icon_weight;
    }

    @Override
    public int getRightPanelActiveResId() {
        return R.drawable.stats_icon_weight_active;
    }
}
