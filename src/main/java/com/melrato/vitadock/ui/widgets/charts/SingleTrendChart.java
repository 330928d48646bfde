/*
 * Base class for charts that plot one trend line, whose values and data checks come from abstract
 * methods in the subclass. initialize creates that line as an anonymous TrendLine that passes both
 * checks back to this chart, and adds it to the inherited mTrendLines. registerChart registers the
 * chart with the data provider chosen by getDataType.
 */
package com.melrato.vitadock.ui.widgets.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.melrato.vitadock.R;
import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.models.EventData;

/**
 * Charts that contain only one curve, but not necessarily one type of data
 */

public abstract class SingleTrendChart extends Chart {

    private TrendLine mTrendLine;

    public SingleTrendChart(Context context, AttributeSet attrs,
                            int defStyle) {
        super(context, attrs, defStyle);
    }

    public SingleTrendChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SingleTrendChart(Context context) {
        super(context);
    }


    @Override
    protected void initialize (AttributeSet attrs, int defStyle) {
        super.initialize(attrs, defStyle);

        // The anonymous line forwards to the chart's own methods, so a subclass changes what is
        // plotted only by overriding getDataValue and isDataAvailable.
        mTrendLine = new TrendLine(this, true, R.drawable.dot_green_filled, -14430842) {

            @Override
            protected boolean isDataAvailable(EventData eventData) {
                return SingleTrendChart.this.isDataAvailable(eventData);
            }

            @Override
            protected double getDataValue(EventData eventData) {
                return SingleTrendChart.this.getDataValue(eventData);
            }
        };
        mTrendLines.add(mTrendLine);
    }

    @Override
    public void registerChart() throws DataBaseException {
        DataProviderManager.getInstance().getDataProvider(getDataType()).registerChart(this);
    }

    protected abstract int getDataType();

    public abstract double getDataValue(EventData eventData);

    @Override
    public abstract boolean isDataAvailable(EventData eventData);

}
