/*
 * Plots sport entries as a single trend on the statistics screen, with the trend drawing inherited
 * from SingleTrendChart. getDataType picks the sport data, and getDataValue turns each event into
 * a point. setYLabels, getUnitString and fillResultLayout format the axis and the result with the
 * digit count from SportUtils and the sport_unit string.
 */
package com.melrato.vitadock.ui.widgets.gluco;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.datautils.SportUtils;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.SportData;
import com.melrato.vitadock.ui.widgets.charts.SingleTrendChart;
import com.melrato.vitadock.ui.widgets.charts.StatsLeadingZerosValueUnit;
import com.melrato.vitadock.utils.Utils;
import com.melrato.vitadock.utils.UtilsUI;

//------------------------------------------------------------------------------
public class GlucoSportChart extends SingleTrendChart {
	//--------------------------------------------------------------------------
	public GlucoSportChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	//--------------------------------------------------------------------------
	public GlucoSportChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	//--------------------------------------------------------------------------
	public GlucoSportChart(Context context) {
		super(context);
	}
	//--------------------------------------------------------------------------
	@Override
	public int getDescStringId() {
		return R.string.stats_screen_hor_sport_desc;
	}
	//--------------------------------------------------------------------------
	@Override
	protected int getDataType() {
		// Tells the inherited chart to work with sport events.
		return CommonConstants.TYPE_SPORT;
	}
	//--------------------------------------------------------------------------
	@Override
	public double getDataValue(EventData eventData) {
		// The cast assumes each event given to this chart carries SportData, and the rounded value
		// is the one plotted.
		SportData sd = (SportData) eventData.getMeasurment();
		return sd.getRoundedValue();
	}
	//--------------------------------------------------------------------------
	@Override
	protected void setYLabels() {
		// The result panel uses the same digit count, so axis labels and result show equal
		// precision.
		int fractionDigits = SportUtils.getFractionDigits();
		addStandardYLabels(fractionDigits);
	}
	//--------------------------------------------------------------------------
	@Override
	public boolean isDataAvailable(EventData eventData) {
		// Every sport event is treated as having data, so none is left out.
		return true;
	}
	//--------------------------------------------------------------------------
	@Override
	protected String getUnitString() {
		// The axis unit and the result unit both use R.string.sport_unit.
		return getResources().getString(R.string.sport_unit);
	}
	//--------------------------------------------------------------------------
	@Override
	public int getResultLayoutId() {
		return R.layout.stats_result_default;
	}
	//--------------------------------------------------------------------------
	@Override
	public void fillResultLayout(EventData eventData, View view) {
		StatsLeadingZerosValueUnit resultText = (StatsLeadingZerosValueUnit)view.findViewById(R.id.stats_result_default_value_unit_id);
		
		int fractionDigits = SportUtils.getFractionDigits();
		SportData sd = (SportData) eventData.getMeasurment();
		// The result shows the unrounded getValue with the SportUtils digit count, and with 0
		// digits the boolean passed to setText is false.
		resultText.setText(3, fractionDigits > 0, Utils.getFormattedValue(sd.getValue(), fractionDigits),
				UtilsUI.getString(getContext(), R.string.sport_unit));
		// Sport values are shown in fixed white, without any target-range coloring.
		resultText.setValueColor(Color.WHITE);
	}
	//--------------------------------------------------------------------------
	@Override
	public int getRightPanelResId() {
		// The two right panel icons are the normal and active variants of the sport icon.
		return R.drawable.stats_icon_sport;
	}
	//--------------------------------------------------------------------------
	@Override
	public int getRightPanelActiveResId() {
		return R.drawable.stats_icon_sport_active;
	}
	//--------------------------------------------------------------------------
}
//------------------------------------------------------------------------------
