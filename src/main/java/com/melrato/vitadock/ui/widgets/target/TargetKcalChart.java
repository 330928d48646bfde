/*
 * Plots the kcal value of target events as a single trend and formats the selected event's kcal in
 * the result panel. Only events whose kcal is set are charted. The axis labels use the kcal
 * fraction digits and the kcal unit text, and the result value is always drawn in white.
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

/**
 * Target kcal chart
 *
 */
public class TargetKcalChart extends SingleTrendChart {

	public TargetKcalChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TargetKcalChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TargetKcalChart(Context context) {
		super(context);
	}

	@Override
	public int getDescStringId() {
		return R.string.stats_screen_hor_body_fat_kcal_desc;
	}

	@Override
	protected int getDataType() {
		return CommonConstants.TYPE_TARGET;
	}

	@Override
	public double getDataValue(final EventData eventData) {
		final TargetData td = (TargetData)eventData.getMeasurment();
		return td.getKcal();
	}

	@Override
	protected void setYLabels() {
		final int fractionDigits = TargetUtils.getKcalFractionDigits();
		addStandardYLabels(fractionDigits);
	}

	@Override
	public boolean isDataAvailable(final EventData eventData) {
		final TargetData td = (TargetData)eventData.getMeasurment();
		// Events without a kcal value are skipped by the base chart.
		return td.isKcalSet();
	}

	@Override
	protected String getUnitString() {
		return getResources().getString(TargetHelper.getKcalUnitTextID());
	}

	@Override
	public int getResultLayoutId() {
		return R.layout.stats_result_default;
	}

	@Override
	public void fillResultLayout(EventData eventData, View view) {
		final StatsLeadingZerosValueUnit resultText = (StatsLeadingZerosValueUnit)view.findViewById(R.id.stats_result_default_value_unit_id);
		final int fractionDigits = TargetUtils.getKcalFractionDigits();
		final TargetData td = (TargetData)eventData.getMeasurment();
		final double kCal = td.getKcal();
		// The same kcal unit text id labels both the axis unit and this result.
		resultText.setText(4, fractionDigits > 0, Utils.getFormattedValue(kCal, fractionDigits), UtilsUI.getString(getContext(), TargetHelper.getKcalUnitTextID()));
		resultText.setValueColor(Color.WHITE);
	}

	@Override
	public boolean isRightPanelIconAvailable() {
		// No icon is offered for the right panel, and both panel id methods below return the kcal
		// unit string resource rather than a drawable.
		return false;
	}

	@Override
	public int getRightPanelResId() {
		return R.string.target_kcal_unit;
	}

	@Override
	public int getRightPanelActiveResId() {
		return R.string.target_kcal_unit;
	}

}
