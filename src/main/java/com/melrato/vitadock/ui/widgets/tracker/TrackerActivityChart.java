/*
 * Plots daily step counts from tracker events as a single trend, plus a curve at each event's step
 * goal labelled with the goal text. The constructors create an integer label formatter, which
 * setYLabels uses for both the standard Y labels and the goal curve labels. initialize adds the
 * goal curve to mTrendLines before the base setup runs. setData hands the events to the base chart
 * and then builds the goal curve from the same list. fillResultLayout fills one event's detail
 * panel with steps, kcal, distance in the profile's height unit, and a sleep-duration value as
 * hours and minutes.
 */
package com.melrato.vitadock.ui.widgets.tracker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.datautils.TrackerUtils;
import com.melrato.vitadock.managers.ProfileManager;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.ProfileData;
import com.melrato.vitadock.models.TrackerData;
import com.melrato.vitadock.ui.widgets.charts.Curve;
import com.melrato.vitadock.ui.widgets.charts.ILabelFormatter;
import com.melrato.vitadock.ui.widgets.charts.SingleTrendChart;
import com.melrato.vitadock.ui.widgets.charts.StatsLeadingZerosValueUnit;

import java.util.List;

public class TrackerActivityChart extends SingleTrendChart {

	/**
	 * Goal curve; created in initialize and read by setYLabels and setData.
	 */
	private Curve curve;
    private ILabelFormatter labelFormatter;

	public TrackerActivityChart(Context context) {
		super(context);
		this.labelFormatter = new TrackerActivityLabelFormatter();
	}

	public TrackerActivityChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.labelFormatter = new TrackerActivityLabelFormatter();
	}

	public TrackerActivityChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.labelFormatter = new TrackerActivityLabelFormatter();
	}
	
	protected void initialize(AttributeSet attrs, int defStyle)
	{
		// Added to mTrendLines before super.initialize, so the curve is already registered during
		// base setup.
		curve = new Curve(this, Color.parseColor("#FF00CC")); 
		curve.drawUnderlineText(getResources().getString(R.string.common_goal), Color.parseColor("#FF00CC"));
		mTrendLines.add(curve);
		
		super.initialize(attrs, defStyle);
	}

	@Override
	public int getDescStringId() {
		return R.string.stats_screen_hor_tracker_activity;
	}

	@Override
	public double getDataValue(EventData eventData) {
		// Events without tracker data throw; isDataAvailable returns false for exactly those
		// events.
		TrackerData data = (TrackerData) eventData.getMeasurment();
		if (data!=null)
			return data.getStepsValue();
		throw new IllegalArgumentException("getDataValue called for invalid eventData");
	}
	
	@Override
	protected void setYLabels() {

		// The standard labels and the goal curve labels share the same integer formatter.
		addStandardYLabels(labelFormatter, 0);
		
		curve.addYLabels(this, labelFormatter);
	}
	
	public void setData(List<EventData> data) {
		// The base chart receives the events first; the goal curve is then built from the same
		// list, taking each event's goal steps as its value.
		super.setData(data);		
		
		curve.createExtremumCurve(data, 0, new Curve.IExtremumGetter() {
			
			@Override
			public double getExtremumValue(EventData ed) {
				// The cast assumes each event in the list carries tracker data.
				long goalSteps = ((TrackerData)ed.getMeasurment()).getGoalSteps();
				return goalSteps;
			}
		});
	}

	@Override
	public boolean isDataAvailable(EventData eventData) {
		TrackerData data = (TrackerData)eventData.getMeasurment();
		// Any non-null tracker measurement counts as available, including one with zero steps.
		return (data!=null);
	}

	@Override
	protected String getUnitString() {
		return getResources().getString(R.string.stats_screen_steps_label);
	}

	@Override
	public int getResultLayoutId() {
		return R.layout.stats_result_tracker_activity;
	}

	@Override
	public void fillResultLayout(EventData eventData, View layoutView) {
		TrackerData data = (TrackerData) eventData.getMeasurment();

		StatsLeadingZerosValueUnit series1value = ((StatsLeadingZerosValueUnit)layoutView.findViewById(R.id.series1Value));
		StatsLeadingZerosValueUnit series4value = ((StatsLeadingZerosValueUnit)layoutView.findViewById(R.id.series4Value));

		ImageView series2Icon = ((ImageView)layoutView.findViewById(R.id.series2Icon));
		StatsLeadingZerosValueUnit series2value = ((StatsLeadingZerosValueUnit)layoutView.findViewById(R.id.series2Value));	

		ImageView series3Icon = ((ImageView)layoutView.findViewById(R.id.series3Icon));
		StatsLeadingZerosValueUnit series3value = ((StatsLeadingZerosValueUnit)layoutView.findViewById(R.id.series3Value));
		
		// Concatenating with the empty string turns the step count into text.
		series1value.setText(0, false, "" + data.getStepsValue(), getContext().getString(R.string.steps_upcase));
		// Calories are truncated to a whole number, e.g. 152.7 is shown as 152.
		series4value.setText(0, false, "" + (int)data.getCaloriesValue(), getContext().getString(R.string.target_kcal_unit));

        series2Icon.setImageResource(R.drawable.ic_distance);

        // Unit type 0 is used when the intent carries no profile id.
        int unitsType = 0;

        // use the height unit of the profile passed in the intent, if any
        long profileId = (((Activity)getContext()).getIntent().getLongExtra("profile_id", -1));
        if (profileId != -1)
        {
            ProfileData profileData = ProfileManager.getInstance().getProfile(profileId);
            // The profile's height unit selects both the distance text and its unit label below.
            unitsType=profileData.getHeightUnit();
        }
        series2value.setText(0, true, data.getLengthStringInUnits(unitsType), TrackerUtils.getUnitString(getContext(), unitsType));

        series3Icon.setImageResource(R.drawable.ic_clock);
        // The sleep duration is split into zero-padded hours and minutes, e.g. 135 gives 02:15,
        // followed by the hour shortcut.
        series3value.setText(0, false, String.format("%02d", (int)Math.floor(data.getDurationSleepValue()/60)) + ":" + String.format("%02d", (data.getDurationSleepValue()%60)), getContext().getString(R.string.hour_shortcut));

	}

	@Override
	public int getRightPanelResId() {
		return R.drawable.stats_icon_feets;
	}
	
	@Override
	public int getRightPanelActiveResId() {
		return R.drawable.stats_icon_feets_active;
	}

    protected int getDataType()
    {
        return CommonConstants.TYPE_TRACKER;
    }
}
