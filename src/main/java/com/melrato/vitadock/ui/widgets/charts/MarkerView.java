/*
 * Draws a chart's selection marker as an overlay view: a vertical white line across the chart's
 * height, a top drawable centred on it, and the chart's own marker dots. The chart and its Marker
 * are attached through setActiveChart. Until then, or while the marker has no valid selection,
 * onDraw paints nothing. The x position comes from Marker.getXPos, which turns the marker's
 * current time into a chart x coordinate.
 */
package com.melrato.vitadock.ui.widgets.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.melrato.vitadock.R;

public class MarkerView extends View {

    private Marker mMarker;
    private Chart mChart;

    private static final float TOP_MARKER_MARGIN_DP = 10.0f;
    private static final int MARKER_LINE_WIDTH = 4;

    private Drawable mMarkerTop;
    private Paint mLinePaint;
    private Path mPath;

    public MarkerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public MarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MarkerView(Context context) {
        super(context);
        init();
    }

    private void init () {
        mMarkerTop = getContext().getResources().getDrawable(R.drawable.chart_marker_top);
        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(MARKER_LINE_WIDTH);
        mLinePaint.setColor(0xffffffff);
        mPath = new Path();

    }

    /**
     * The chart must not be null, because its marker is read right away. The pair is then kept for
     * every later onDraw.
     */
    public void setActiveChart (final Chart chart) {
        mChart = chart;
        mMarker = mChart.getMarker();
    }

    @Override
    public void onDraw(Canvas aCanvas) {
        if (mMarker != null && mChart != null && mMarker.isMarkerVisible()) {
            //canvas could be on the left of the chart, since it spreads till margin of the scroll view
            aCanvas.save();
            aCanvas.clipRect(mChart.getChartAreaLeftX(), 0, mChart.getLeft() + mChart.getWidth(), getHeight());

            int xPos = (int)mMarker.getXPos();
            // Converts 10 dp into pixels for the current display, for example 20 px at density
            // 2.0. The top drawable starts this far above the chart's top.
            int topMarkerMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, TOP_MARKER_MARGIN_DP, getResources().getDisplayMetrics());
            int [] loc = new int[2];
            mChart.getLocationOnScreen(loc);
            int chartY = loc[1];
            int chartHeight = mChart.getHeight();

            mPath.reset();
            mPath.moveTo(xPos, chartY);
            mPath.rLineTo(0, chartHeight);
            aCanvas.drawPath(mPath, mLinePaint);
            int markerWidth = mMarkerTop.getIntrinsicWidth();
            int markerHeight = mMarkerTop.getIntrinsicHeight();

            // The half widths use integer division, so an odd intrinsic width of 15 gives bounds
            // from xPos-7 to xPos+7.
            mMarkerTop.setBounds(xPos - markerWidth / 2, chartY - topMarkerMargin, xPos + markerWidth / 2, chartY - topMarkerMargin + markerHeight);
            mMarkerTop.draw(aCanvas);
            mChart.renderMarkerDots(aCanvas, chartY);
            aCanvas.restore();
        }
    }
}
