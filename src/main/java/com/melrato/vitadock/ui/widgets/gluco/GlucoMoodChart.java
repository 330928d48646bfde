/*
 * Shows glucose readings in the three-level mood chart, whose drawing is inherited. This subclass
 * only names the glucose data type and fills the result panel. The result panel formats the value
 * in the unit chosen in the glucose settings and colors it by the reading's target range.
 */
package com.melrato.vitadock.ui.widgets.gluco;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.datautils.GlucoUtils;
import com.melrato.vitadock.helpers.GlucoDataHelper;
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.GlucoData;
import com.melrato.vitadock.ui.widgets.charts.StatsLeadingZerosValueUnit;
import com.melrato.vitadock.ui.widgets.charts.ThreeLevelsMoodChart;
import com.melrato.vitadock.utils.Utils;
import com.melrato.vitadock.utils.UtilsUI;

//------------------------------------------------------------------------------
public class GlucoMoodChart extends ThreeLevelsMoodChart {
	
	//--------------------------------------------------------------------------
	public GlucoMoodChart(Context context) {
		super(context);
	}
	//--------------------------------------------------------------------------
	public GlucoMoodChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	//--------------------------------------------------------------------------
	public GlucoMoodChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	//--------------------------------------------------------------------------
	@Override
	protected int getDataType() {
		// Selects the glucose data that the inherited chart works with.
		return CommonConstants.TYPE_GLUCO;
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
		
		// The unit is read once and reused for the value, fraction digits, unit label and both
		// target bounds, so all of them refer to the same unit.
		int unit = SettingsManager.getInstance().getGlucoSettings().getUnit();
		int fractionDigits = GlucoUtils.getFractionDigits(unit);
		GlucoData gd = (GlucoData) eventData.getMeasurment();
		// Converting the reading first keeps both the shown number and the color check in the
		// chosen unit.
		double value = gd.getValueInUnits(unit);
		resultText.setText(3, fractionDigits > 0, Utils.getFormattedValue(value, fractionDigits),
				UtilsUI.getString(getContext(), GlucoDataHelper.getGlucoUnitTextID(unit)));
		// The color depends on where the value lies between the minimum and maximum target for
		// that unit, unlike the fixed white of the insulin and sport results.
		int color = UtilsUI.getFontColorByValue(value, gd.getMinTargetValue(unit),	gd.getMaxTargetValue(unit));
		resultText.setValueColor(color);
	}
	//--------------------------------------------------------------------------
	
}
//------------------------------------------------------------------------------
