/*
 * Adapts the food-time chart to target events and formats the selected event's weight in the
 * result panel. The layout chosen by getResultLayoutId and the views looked up in fillResultLayout
 * both depend on the settings unit. The unit must therefore not change between the two calls, or
 * the lookup would search for ids of the other layout. In unit 2 the weight is split into stones
 * and pounds; otherwise one value with the unit's label is shown, coloured by weight status with
 * white as the fallback.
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
import com.melrato.vitadock.models.TargetData;
import com.melrato.vitadock.ui.widgets.charts.FoodTimeChart;
import com.melrato.vitadock.ui.widgets.charts.StatsLeadingZerosValueUnit;
import com.melrato.vitadock.utils.Utils;
import com.melrato.vitadock.utils.UtilsUI;

/**
 * Target food time chart
 *
 */
public class TargetFoodTimeChart extends FoodTimeChart {


	public TargetFoodTimeChart(Context context) {
		super(context);
	}

	public TargetFoodTimeChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TargetFoodTimeChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected int getDataType() {
		return CommonConstants.TYPE_TARGET;
	}

	@Override
	public int getResultLayoutId() {
		// Unit 2 needs the two-field stones layout; every other unit uses the single-value layout.
		return (SettingsManager.getInstance().getTargetSettings().getUnit() == 2 ? R.layout.stats_result_stones : R.layout.stats_result_default);
	}

	@Override
	public void fillResultLayout(EventData eventData, View view) {
		final int unit = SettingsManager.getInstance().getTargetSettings().getUnit();
		final int fractionDigits = TargetUtils.getWeightFractionDigits(unit);
		final TargetData td = (TargetData)eventData.getMeasurment();
		final double value = td.getWeightInUnits(unit);
		final int color = TargetHelper.getTargetWeightColorAccordinglyToSettingsUnit(td, Color.WHITE);

		if(unit == 2) {
			final StatsLeadingZerosValueUnit resultStText = (StatsLeadingZerosValueUnit)view.findViewById(R.id.stats_result_st_value);
			final StatsLeadingZerosValueUnit resultLbsText = (StatsLeadingZerosValueUnit)view.findViewById(R.id.stats_result_lbs_value);

			// A value of 5.25 × LB_IN_STONE yields 5 stones, shown with one fraction digit, and
			// 0.25 × LB_IN_STONE pounds, shown with the unit-1 digits and label.
			final double st = Math.floor(value / TargetUtils.LB_IN_STONE);
			final double lb = value - (TargetUtils.LB_IN_STONE * st);

			resultStText.setText(3, true, Utils.getFormattedValue(st, 1), UtilsUI.getString(getContext(), TargetHelper.getWeightUnitTextID(2)));
			resultLbsText.setText(3, true, Utils.getFormattedValue(lb, TargetUtils.getWeightFractionDigits(1)), UtilsUI.getString(getContext(), TargetHelper.getWeightUnitTextID(1)));
			resultStText.setValueColor(color);
			resultLbsText.setValueColor(color);
		}
		else {
			final StatsLeadingZerosValueUnit resultText = (StatsLeadingZerosValueUnit)view.findViewById(R.id.stats_result_default_value_unit_id);
			resultText.setText(4, fractionDigits > 0, Utils.getFormattedValue(value, fractionDigits), UtilsUI.getString(getContext(), TargetHelper.getWeightUnitTextID(unit)));
			resultText.setValueColor(color);
		}
	}
}
