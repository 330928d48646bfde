/*
 * Plots the mood stored in each event's comment on three levels, with face icons as y labels, and
 * leaves the data type to subclasses. Only events whose comment holds a mood count as data.
 * getDataValue inverts the mood code, so mood 0 sits at the top level, 2, next to the smile icon.
 */
package com.melrato.vitadock.ui.widgets.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.CommentUtils;
import com.melrato.vitadock.models.CommentData;
import com.melrato.vitadock.models.EventData;

/**
 * Chart to show only mood data from the CommentData of the SingleTrendChart
 */
public abstract class ThreeLevelsMoodChart extends SingleTrendChart {

    public ThreeLevelsMoodChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ThreeLevelsMoodChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThreeLevelsMoodChart(Context context) {
        super(context);
    }

    @Override
    public int getDescStringId() {
        return R.string.stats_screen_hor_mood_desc;
    }

    /**
     * Get mood value, we don't care about the other data
     */
    @Override
    public double getDataValue(EventData eventData) {
        CommentData cd = eventData.getComment();
        if (cd != null) {
            // Mood 0 maps to 2.0, 1 to 1.0 and 2 to 0.0. Any other code, or a missing comment,
            // reaches the exception below, so callers filter with isDataAvailable first.
            switch (cd.getMood()) {
                case 0: {
                    return 2.0;
                }
                case 1: {
                    return 1.0;
                }
                case 2: {
                    return 0.0;
                }
            }
        }
        throw new IllegalArgumentException("getDataValue called for invalid eventData");
    }

    @Override
    protected void setYLabels () {
        // The label positions match the values from getDataValue: 0 is the sad icon and 2 is the
        // smile.
        mYAxis.addPictureLabel(0, YAxis.YLABEL_COLOR_STANDARD, R.drawable.icon_sad_white);
        mYAxis.addPictureLabel(1, YAxis.YLABEL_COLOR_STANDARD, R.drawable.icon_face_white);
        mYAxis.addPictureLabel(2, YAxis.YLABEL_COLOR_STANDARD, R.drawable.icon_smile_white);
    }

    @Override
    public boolean isDataAvailable(EventData eventData) {
        CommentData cd = eventData.getComment();
        // -1 means no mood was set
        return cd != null && cd.getMood() != CommentUtils.MOOD_NO_DATA;
    }


    @Override
    protected String getUnitString () {
        return getResources().getString(R.string.stats_screen_mood_label);
    }

    @Override
    public int getRightPanelResId() {
        return R.drawable.stats_icon_mood;
    }

    @Override
    public int getRightPanelActiveResId() {
        return R.drawable.stats_icon_mood_active;
    }
}
