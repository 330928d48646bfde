/*
 * Draws insulin entries as one trend line of dots and supplies the legend, Y labels, unit and
 * result panel for the statistics screen. Each dot's drawable depends on the insulin type.
 * initialize builds the TrendLine and adds it to the inherited mTrendLines list, and registerChart
 * hooks the chart to the insulin data provider. The legend and result layouts are filled per event
 * from the InsulinData the event carries. The fraction digit count comes from InsulinUtils in both
 * setYLabels and fillResultLayout, so the axis and the result show the same precision.
 */
package com.melrato.vitadock.ui.widgets.gluco;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.datautils.InsulinUtils;
import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.helpers.InsulinHelper;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.InsulinData;
import com.melrato.vitadock.ui.widgets.charts.Chart;
import com.melrato.vitadock.ui.widgets.charts.DataProviderManager;
import com.melrato.vitadock.ui.widgets.charts.StatsLeadingZerosValueUnit;
import com.melrato.vitadock.ui.widgets.charts.TrendLine;
import com.melrato.vitadock.utils.Utils;
import com.melrato.vitadock.utils.UtilsUI;

//------------------------------------------------------------------------------
public class GlucoInsulinChart extends Chart {
	/**
	 * The single trend line of this chart, created in initialize and also held in mTrendLines.
	 */
	private TrendLine mTrendLine;
	//--------------------------------------------------------------------------
	public GlucoInsulinChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	//--------------------------------------------------------------------------
	public GlucoInsulinChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	//--------------------------------------------------------------------------
	public GlucoInsulinChart(Context context) {
		super(context);
	}
	//--------------------------------------------------------------------------
	@Override
	protected void initialize(AttributeSet attrs, int defStyle) {
		super.initialize(attrs, defStyle);
		
		// The four drawables are given in this order, and index 3, dot_red_filled, is the entry
		// getDotResId maps the -1 type to.
		mTrendLine = new TrendLine(this, true, new int[] {	R.drawable.dot_white,
				R.drawable.dot_green_filled, R.drawable.dot_white_filled, R.drawable.dot_red_filled }) { 
			
			@Override
			protected boolean isDataAvailable(EventData eventData) {
				// Every insulin event counts as having data, so none is skipped on the line.
				return true;
			}
			
			@Override
			protected double getDataValue(EventData eventData) {
				InsulinData id = (InsulinData) eventData.getMeasurment();
				// The rounded value is plotted, while fillResultLayout shows the unrounded
				// getValue.
				return id.getRoundedValue();
			}
			
			@Override
			protected int getDotResId(EventData eventData) {
				InsulinData id = (InsulinData) eventData.getMeasurment();
				// The insulin type itself is returned as the dot choice, and only -1 is remapped;
				// other types pass through unchanged.
				int typeOfInsuline = id.getTypeOfInsuline();
				switch(typeOfInsuline) {
					case -1:
						// A type of -1 becomes 3, the position of dot_red_filled in the array
						// given to TrendLine above.
						typeOfInsuline = 3; // red
						break;
				}
				return typeOfInsuline;
			}
		};
		// Puts the line into the inherited list that the base chart works from.
		mTrendLines.add(mTrendLine);
	}
	//--------------------------------------------------------------------------
	@Override
	public void registerChart() throws DataBaseException {
		// Subscribes this chart to the provider for CommonConstants.TYPE_INSULIN, and a
		// DataBaseException from that lookup propagates to the caller.
		DataProviderManager.getInstance().getDataProvider(CommonConstants.TYPE_INSULIN).registerChart(this);
	}
	//--------------------------------------------------------------------------
	@Override
	public int getDescStringId() {
		return R.string.stats_screen_hor_insulin_desc;
	}
	//--------------------------------------------------------------------------
	@Override
	public int getLegendLayoutId() {
		return R.layout.graph_insulin_legend;
	}
	//--------------------------------------------------------------------------
	@Override
	public int getVerticalLegendLayoutId() {
		return R.layout.graph_insulin_legend_vertical;
	}
	//--------------------------------------------------------------------------
	@Override
	public void updateLegendLayout(EventData eventData) {
		// The three label and icon views are looked up in mLegendView, so the legend layout must
		// already be inflated and hold these ids.
		TextView[] labels = new TextView[] {
				(TextView) mLegendView.findViewById(R.id.fot_label1),
				(TextView) mLegendView.findViewById(R.id.fot_label2),
				(TextView) mLegendView.findViewById(R.id.fot_label3),
		};
		ImageView[] icons = new ImageView[] {
				(ImageView) mLegendView.findViewById(R.id.fot_icon1),
				(ImageView) mLegendView.findViewById(R.id.fot_icon2),
				(ImageView) mLegendView.findViewById(R.id.fot_icon3),
		};
		
		InsulinData id = (InsulinData) eventData.getMeasurment();
		// formsOfTherapy must hold at least three entries, since indexes 0 to 2 are read.
		String[] formsOfTherapy = id.getFormsOfTherapy();
		// The pre-decrement condition runs i as 2, 1, 0. For example, with forms A, empty and
		// null, only the first label shows text (A), and the other two label and icon pairs are
		// hidden.
		for (int i = 3; --i >= 0;) {
			String formName = formsOfTherapy[i];
			// A null or empty name hides both the label and its icon, so the legend lists only the
			// forms that are set.
			if ((formName == null) || (formName.length() == 0)) {
				labels[i].setVisibility(View.GONE);
				icons[i].setVisibility(View.GONE);
			}
			else {
				labels[i].setText(formName);
				labels[i].setVisibility(View.VISIBLE);
				icons[i].setVisibility(View.VISIBLE);
			}
		}
	}
	//--------------------------------------------------------------------------
	@Override
	protected void setYLabels() {
		int fractionDigits = InsulinUtils.getFractionDigits();
		addStandardYLabels(fractionDigits);
	}
	//--------------------------------------------------------------------------
	@Override
	public boolean isDataAvailable(EventData eventData) {
		return true;
	}
	//--------------------------------------------------------------------------
	@Override
	protected String getUnitString() {
		return getResources().getString(InsulinHelper.getUnitTextID());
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
		
		int fractionDigits = InsulinUtils.getFractionDigits();
		InsulinData id = (InsulinData) eventData.getMeasurment();
		// Digits come from InsulinUtils as in setYLabels, and the boolean tells the widget whether
		// any fraction digits are used, so it is false when the count is 0.
		resultText.setText(3, fractionDigits > 0, Utils.getFormattedValue(id.getValue(), fractionDigits),
				UtilsUI.getString(getContext(), InsulinHelper.getUnitTextID()));
		// Insulin values are always shown in white, with no target-range coloring as in the
		// glucose result.
		resultText.setValueColor(Color.WHITE);
	}
	//--------------------------------------------------------------------------
	@Override
	public int getRightPanelResId() {
		return R.drawable.stats_icon_insulin;
	}
	//--------------------------------------------------------------------------
	@Override
	public int getRightPanelActiveResId() {
		return R.drawable.stats_icon_insulin_active;
	}
	//--------------------------------------------------------------------------
}
//------------------------------------------------------------------------------
