/*
 * Plots sleep duration per tracker event as a single trend and fills a detail panel for one event.
 * Y labels come from the sleep label formatter, which shows rounded hour durations. An event
 * counts as available only when it has tracker data with a non-zero sleep duration.
 * fillResultLayout shows the sleep time, a quality word chosen from the quality bucket, and an
 * average of the sleep-quality value per minute of sleep.
 */
package com.melrato.vitadock.ui.widgets.tracker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.datautils.TrackerUtils;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.TrackerData;
import com.melrato.vitadock.ui.widgets.VDTextView;
import com.melrato.vitadock.ui.widgets.charts.Curve;
import com.melrato.vitadock.ui.widgets.charts.ILabelFormatter;
import com.melrato.vitadock.ui.widgets.charts.SingleTrendChart;
import com.melrato.vitadock.ui.widgets.charts.StatsLeadingZerosValueUnit;

public class TrackerSleepChart extends SingleTrendChart {

	private Curve curve;
    private ILabelFormatter labelFormatter;

	public TrackerSleepChart(Context context) {
		super(context);
		labelFormatter = new TrackerSleepQualityLabelFormatter();
	}

	public TrackerSleepChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		labelFormatter = new TrackerSleepQualityLabelFormatter();
	}

	public TrackerSleepChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		labelFormatter = new TrackerSleepQualityLabelFormatter();
	}
	
	protected void initialize(AttributeSet attrs, int defStyle)
	{
		// Registered before super.initialize runs; unlike the activity chart, no goal text is
		// attached to this curve.
		curve = new Curve(this, Color.parseColor("#FF00CC")); 
		mTrendLines.add(curve);
		
		super.initialize(attrs, defStyle);
	}
	
	@Override
	public int getDescStringId() {
		return R.string.stats_screen_hor_sleep_quality_desc;
	}

	@Override
	public double getDataValue(EventData eventData) {
		// Events without tracker data throw; isDataAvailable returns false for them.
		TrackerData data = (TrackerData) eventData.getMeasurment();
		if (data!=null)
			return data.getDurationSleepValue();
		throw new IllegalArgumentException("getDataValue called for invalid eventData");
	}
	
	@Override
	protected void setYLabels() {

		// The standard labels and the curve labels share the hour-duration formatter.
		addStandardYLabels(labelFormatter, 0);
		curve.addYLabels(this, labelFormatter);
	}

	@Override
	public boolean isDataAvailable(EventData eventData) {
		TrackerData data = (TrackerData)eventData.getMeasurment();
		// A sleep duration of zero counts as missing, so such events are treated as having no
		// data.
		return (data!=null)&&(data.getDurationSleepValue()!=0);
	}

	@Override
	protected String getUnitString() {
		return getResources().getString(R.string.stats_screen_sleep_duration_label);
	}

	@Override
	public int getRightPanelResId() {
		return R.drawable.stats_icon_mood;
	}
	
	@Override
	public int getRightPanelActiveResId() {
		return R.drawable.stats_icon_mood_active;
	}

    protected int getDataType()
    {
        return CommonConstants.TYPE_TRACKER;
    }

	@Override
	public int getResultLayoutId() {
		return R.layout.stats_result_sleep_quality;
	}

	@Override
	public void fillResultLayout(EventData eventData, View layoutView) {
		TrackerData data = (TrackerData) eventData.getMeasurment();
		ImageView series1Icon = ((ImageView)layoutView.findViewById(R.id.series1Icon));
		StatsLeadingZerosValueUnit series1value = ((StatsLeadingZerosValueUnit)layoutView.findViewById(R.id.series1Value));	

		ImageView series2Icon = ((ImageView)layoutView.findViewById(R.id.series2Icon));
		StatsLeadingZerosValueUnit series2value = ((StatsLeadingZerosValueUnit)layoutView.findViewById(R.id.series2Value));

		ImageView series3Icon = ((ImageView)layoutView.findViewById(R.id.series3Icon));
		VDTextView series3Text = ((VDTextView)layoutView.findViewById(R.id.series3Text));
		StatsLeadingZerosValueUnit series3value = ((StatsLeadingZerosValueUnit)layoutView.findViewById(R.id.series3Value));

		VDTextView series3UnderText =((VDTextView)layoutView.findViewById(R.id.series3UnderText));

		series1Icon.setImageResource(R.drawable.ic_clock);
		// Minutes are split into zero-padded hours and minutes, e.g. 465 gives 07:45, with no unit
		// text.
		series1value.setText(0, false, String.format("%02d", (int)Math.floor(data.getDurationSleepValue()/60)) + ":" + String.format("%02d", (data.getDurationSleepValue()%60)), "");
		
		series2Icon.setImageResource(TrackerUtils.getSleepQualityIconId(data.getSleepQualityValue()));
		
		// Quality buckets 0 to 3 select bad, light, good and great; any other result leaves
		// series2value untouched.
		switch(TrackerUtils.computeSleepQuality(data.getSleepQualityValue()))
		{
		case 0:
			series2value.setText(0, false, getContext().getString(R.string.bad_upcase), "");
			break;
		case 1:
			series2value.setText(0, false, getContext().getString(R.string.light_upcase), "");
			break;
		case 2:
			series2value.setText(0, false, getContext().getString(R.string.good_upcase), "");
			break;
		case 3:
			series2value.setText(0, false, getContext().getString(R.string.great_upcase), "");
			break;
		}
		
		// The third slot swaps its icon for the average label text.
		series3Icon.setVisibility(View.GONE);
		series3Text.setVisibility(View.VISIBLE);
		// The value written next is 0 when the sleep-quality value is zero or less; otherwise it
		// is that value divided by the sleep duration.
		series3Text.setText(R.string.avgerage_shortcut);

		// average moves per minute of sleep
		series3value.setText(0, false, data.getSleepQualityValue() > 0 ? data.getSleepQualityValue() / (data.getDurationSleepValue()) + "" : 0 + "", "");
		
		// The under-text names the unit of that average.
		series3UnderText.setVisibility(View.VISIBLE);
		series3UnderText.setText(getContext().getString(R.string.moves_per_minute));
	}
}
