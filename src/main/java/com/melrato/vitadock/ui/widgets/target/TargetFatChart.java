/*
 * Plots the body fat percentage of target events as a single trend, with two reference curves
 * behind it built from the logged profile's sex and birth date. initialize adds a lower and an
 * upper curve as step lines whose steps sit at month offsets from the birth date. The other
 * methods tell the base chart which events to use, which value to plot and how to label the axis
 * and the result panel.
 */
package com.melrato.vitadock.ui.widgets.target;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.datautils.TargetUtils;
import com.melrato.vitadock.managers.ProfileManager;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.ProfileData;
import com.melrato.vitadock.models.TargetData;
import com.melrato.vitadock.ui.widgets.charts.Curve;
import com.melrato.vitadock.ui.widgets.charts.SingleTrendChart;
import com.melrato.vitadock.ui.widgets.charts.StatsLeadingZerosValueUnit;
import com.melrato.vitadock.utils.Utils;
import com.melrato.vitadock.utils.UtilsUI;

import java.util.Calendar;
import java.util.Map;

/**
 * Target body fat chart
 *
 */
public class TargetFatChart extends SingleTrendChart {

	public TargetFatChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TargetFatChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TargetFatChart(Context context) {
		super(context);
	}

	@Override
	protected void initialize(AttributeSet attrs, int defStyle) {
		super.initialize(attrs, defStyle);

		// In edit mode (the layout preview) profile access is skipped, so the view can render
		// without app data.
		if(!isInEditMode()) {
			// Add curves here:
			// Add first the min curve:

			final ProfileData profileData = ProfileManager.getInstance().getCurrentLoggedProfile();
			// Without both birth date and sex no reference curves are added, and only the data
			// trend is drawn.
			if(profileData.wasBirthDateSet() && profileData.wasSexSet()) {
				// Create curves:
				final Curve minCurve = new Curve(this, 0xFF3399FF);
				final Curve maxCurve = new Curve(this, 0xFFFF00CC);

				// Both curves are registered as trend lines before points are added; minCurve
				// takes the lower percentages and maxCurve the upper ones.
				mTrendLines.add(minCurve);
				mTrendLines.add(maxCurve);

				if(profileData.wasBirthDateSet() && profileData.wasSexSet()) {
					long birthDate = profileData.getBirthDate();
					Calendar calendar = Utils.getCalendar();

					calendar.setTimeInMillis(birthDate);

					// Each map key is a month offset from birth and each value holds lower and
					// upper percentages; an entry draws a flat segment from the previous offset to
					// its own. With keys 240 and 480, the first segment spans from Long.MIN_VALUE
					// to birth + 240 months and the second from there to birth + 480 months, which
					// holds only if entries arrive in ascending key order.
					long prevTime = Long.MIN_VALUE;   // Make first point start at -infinity
					for(Map.Entry<Integer, double[]> entry : TargetUtils.getBodyFatPercentageValues(profileData.getSex()).entrySet()) {
						// Advance to be on the marker:
						calendar.add(Calendar.MONTH, entry.getKey().intValue());
						final long currentTime = calendar.getTimeInMillis();

						// Entries whose lower value is unset add no points but still advance
						// prevTime, leaving a gap in both curves.
						if(TargetUtils.isBodyFatPercentageSet(entry.getValue()[0])) {
							// Add the values:
							minCurve.addPoint(prevTime, entry.getValue()[0]);
							minCurve.addPoint(currentTime, entry.getValue()[0]);
							maxCurve.addPoint(prevTime, entry.getValue()[1]);
							maxCurve.addPoint(currentTime, entry.getValue()[1]);
						}

						// Remember previous time for next point:
						prevTime = currentTime;

						// Advance back to the birth date:
						calendar.add(Calendar.MONTH, -entry.getKey().intValue());
					}
				}
			}
		}
	}

	@Override
	public int getDescStringId() {
		return R.string.stats_screen_hor_body_fat_perc_desc;
	}

	@Override
	protected int getDataType() {
		return CommonConstants.TYPE_TARGET;
	}

	@Override
	public double getDataValue(final EventData eventData) {
		final TargetData td = (TargetData)eventData.getMeasurment();
		// The rounded value is plotted, while fillResultLayout formats the raw percentage with the
		// fraction digits.
		return td.getRoundedBodyFatPercentage();
	}

	@Override
	protected void setYLabels() {
		final int fractionDigits = TargetUtils.getBodyFatPercentageValueFractionDigits();
		addStandardYLabels(fractionDigits);
	}

	@Override
	public boolean isDataAvailable(final EventData eventData) {
		final TargetData td = (TargetData)eventData.getMeasurment();
		// Events without a body fat value are left out of the chart.
		return td.isBodyFatPercentageSet();
	}

	@Override
	protected String getUnitString() {
		return getResources().getString(R.string.common_percent);
	}

	@Override
	public int getResultLayoutId() {
		return R.layout.stats_result_default;
	}

	@Override
	public void fillResultLayout(EventData eventData, View view) {
		final StatsLeadingZerosValueUnit resultText = (StatsLeadingZerosValueUnit)view.findViewById(R.id.stats_result_default_value_unit_id);
		final int fractionDigits = TargetUtils.getBodyFatPercentageValueFractionDigits();
		final TargetData td = (TargetData)eventData.getMeasurment();
		resultText.setText(3, fractionDigits > 0, Utils.getFormattedValue(td.getBodyFatPercentage(), fractionDigits), UtilsUI.getString(getContext(), R.string.common_percent));
		resultText.setValueColor(Color.WHITE);
	}

	@Override
	public int getRightPanelResId() {
		return R.drawable.stats_icon_bodyfat;
	}

	@Override
	public int getRightPanelActiveResId() {
		return R.drawable.stats_icon_bodyfat_active;
	}

}
