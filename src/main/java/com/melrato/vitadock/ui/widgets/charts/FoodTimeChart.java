/*
 * Abstract single-trend chart that plots a two-level value taken from each event's comment, with a
 * picture label on the Y axis for each level. Events without a comment are excluded through
 * isDataAvailable.
 */
package com.melrato.vitadock.ui.widgets.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.melrato.vitadock.R;
import com.melrato.vitadock.models.CommentData;
import com.melrato.vitadock.models.EventData;

public abstract class FoodTimeChart extends SingleTrendChart {

	public FoodTimeChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FoodTimeChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FoodTimeChart(Context context) {
		super(context);
	}
	
	@Override
	public int getDescStringId() {
		return R.string.stats_screen_hor_food_time_desc;
	}

	@Override
	public double getDataValue(EventData data) {
		CommentData cd = data.getComment();
		// Callers are expected to filter with isDataAvailable first; an event without a comment
		// throws here.
		if (cd == null) {
			throw new IllegalArgumentException("getDataValue called for invalid eventData");
		}
		int meals = cd.getFoodTime();
		
		// Food time 1 maps to 1; 0, 2 or any other value maps to 0.
		switch (meals) {
		case 1:
			return 1;
		}
		
		return 0;
	}
	
	@Override
	protected void setYLabels() {
		mYAxis.addPictureLabel(0, YAxis.YLABEL_COLOR_STANDARD, R.drawable.icon_apple_white);
		mYAxis.addPictureLabel(1, YAxis.YLABEL_COLOR_STANDARD, R.drawable.icon_applecore_white);
	}

	@Override
	public boolean isDataAvailable(EventData data) {
		CommentData cd = data.getComment();
		return cd != null;
	}

	@Override
	protected String getUnitString() {
		return getResources().getString(R.string.stats_screen_food_time_label);
	}

	@Override
	public int getRightPanelResId() {
		return R.drawable.stats_icon_food_time;
	}

	@Override
	public int getRightPanelActiveResId() {
		return R.drawable.stats_icon_food_time_active;
	}

}
