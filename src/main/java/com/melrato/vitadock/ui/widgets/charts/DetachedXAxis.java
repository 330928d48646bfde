/*
 * Image view that draws the attached chart's X axis labels with the chart's text paint and its own
 * height, so the labels can sit outside the chart. Before drawing, it makes the chart compute its
 * dimension values if the chart has not yet done so, because the labels need them.
 */
package com.melrato.vitadock.ui.widgets.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A view containing detached labels of X axis.
 *
 */
public class DetachedXAxis extends ImageView {

	private Chart mChart;

	public DetachedXAxis(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DetachedXAxis(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DetachedXAxis(Context context) {
		super(context);
	}
	
	public void setAttachedChart(Chart chart) {
		mChart = chart;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mChart != null) {
			if (!mChart.wereDimensionsSet()) {
				mChart.setDimensionVars();
			}
			mChart.mXAxis.drawDetachedLabels(canvas, mChart.mTextPaint, getHeight());
		}
	}

}
