package com.melrato.vitadock.ui.widgets.charts;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;

import com.melrato.vitadock.models.EventData;

import java.util.ArrayList;
import java.util.List;

/**
 * One line of a {@link Chart}: a polyline through its points, ordered by time, with an optional
 * dot drawn on each point. Subclasses tell which events give a point and its value.
 */
public abstract class TrendLine {

	private static final int DEFAULT_COLOR = 0xFF23CD86;
	private static final float LINE_WIDTH_DP = 2.0f;
	private static final float GLOW_WIDTH_FACTOR = 3.0f;
	private static final int GLOW_ALPHA = 0x50;

	/**
	 * A point of a trend line.
	 */
	public static class TrendLinePoint {
		public long time;
		public double value;
		/** true: the line stops at this point and goes on from the next one */
		public boolean endLine;
		/** index into the dot drawables of the line */
		private int dotIndex;

		public TrendLinePoint(long aTime, double aValue) {
			time = aTime;
			value = aValue;
		}
	}

	protected final Chart mChart;
	protected List<TrendLinePoint> mPoints = new ArrayList<TrendLinePoint>();
	protected boolean mLoaded;
	protected boolean mIndicesCalculated;
	// first and last point inside the current time range; mMinIndex > mMaxIndex when there is none
	protected int mMinIndex, mMaxIndex;

	private final boolean mDrawDotsAndLines;
	private final int[] mDotResIds;
	private Drawable[] mDots;
	private final Paint mLinePaint;
	private boolean mDrawGlow;
	private TrendLine mInterconnectedTrendLine;
	private String mUnderlineText;
	private Paint mUnderlinePaint;

	/**
	 * @param aChart            the chart drawing this line
	 * @param aDrawDotsAndLines false hides the line, which still counts in the value range
	 * @param aDotResIds        dot drawables; {@link #getDotResId(EventData)} chooses one per point
	 * @param aColor            colour of the line
	 */
	public TrendLine(Chart aChart, boolean aDrawDotsAndLines, int[] aDotResIds, int aColor) {
		mChart = aChart;
		mDrawDotsAndLines = aDrawDotsAndLines;
		mDotResIds = aDotResIds;
		mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mLinePaint.setStyle(Paint.Style.STROKE);
		// Converts dp to pixels: at a density of 2.0 the line is 4 px wide.
		mLinePaint.setStrokeWidth(LINE_WIDTH_DP * aChart.getResources().getDisplayMetrics().density);
		mLinePaint.setColor(aColor);
	}

	public TrendLine(Chart aChart, boolean aDrawDotsAndLines, int[] aDotResIds) {
		this(aChart, aDrawDotsAndLines, aDotResIds, DEFAULT_COLOR);
	}

	/**
	 * @param aDotResId the dot drawable of every point, -1 for none
	 */
	public TrendLine(Chart aChart, boolean aDrawDotsAndLines, int aDotResId, int aColor) {
		// -1 gives no drawables, so drawValueDots draws no dots.
		this(aChart, aDrawDotsAndLines, (aDotResId == -1) ? new int[0] : new int[]{aDotResId}, aColor);
	}

	public TrendLine(Chart aChart, boolean aDrawDotsAndLines, int aDotResId) {
		this(aChart, aDrawDotsAndLines, aDotResId, DEFAULT_COLOR);
	}

	/**
	 * @return whether the event gives a point of this line
	 */
	protected abstract boolean isDataAvailable(EventData aEventData);

	/**
	 * @return the value of the point given by the event
	 */
	protected abstract double getDataValue(EventData aEventData);

	/**
	 * @return index into the dot drawables passed to the constructor for the point of the event
	 */
	protected int getDotResId(EventData aEventData) {
		// The index must be below the number of dot drawables, because drawValueDots uses it as an
		// array index.
		return 0;
	}

	public boolean canResultsBeMarked() {
		return true;
	}

	/**
	 * Fills mPoints with one point per event that has data for this line.
	 */
	protected void setPoints(List<EventData> aEvents) {
		// Points keep the order of the events. The index search and the interconnection merge need
		// ascending times, so the events must come sorted by date.
		for (EventData eventData : aEvents) {
			if (isDataAvailable(eventData)) {
				TrendLinePoint point = new TrendLinePoint(eventData.getDate(), getDataValue(eventData));
				point.dotIndex = getDotResId(eventData);
				mPoints.add(point);
			}
		}
	}

	void setData(List<EventData> aEvents) {
		mPoints.clear();
		setPoints(aEvents);
		// The time range indices are recomputed on next use, as the points changed.
		mIndicesCalculated = false;
		mLoaded = true;
	}

	boolean isLoaded() {
		return mLoaded;
	}

	void invalidateIndices() {
		mIndicesCalculated = false;
	}

	/**
	 * Finds the first and the last point inside the chart's current time range.
	 */
	protected void calculateMinMaxIndices() {
		long minTime = mChart.getMinTime();
		long maxTime = mChart.getMaxTime();
		int size = mPoints.size();
		mMinIndex = 0;
		// With times 1, 2, 3, 4 and range 2..3, mMinIndex is 1 and mMaxIndex is 2. If every point
		// is before the range, mMinIndex is size and mMaxIndex is size - 1, which makes the line
		// empty.
		while (mMinIndex < size && mPoints.get(mMinIndex).time < minTime) {
			mMinIndex++;
		}
		mMaxIndex = size - 1;
		while (mMaxIndex >= 0 && mPoints.get(mMaxIndex).time > maxTime) {
			mMaxIndex--;
		}
		mIndicesCalculated = true;
	}

	private void ensureIndices() {
		if (!mIndicesCalculated) {
			calculateMinMaxIndices();
		}
	}

	/**
	 * @return true if no point lies in the current time range
	 */
	public boolean isEmpty() {
		ensureIndices();
		return mMinIndex > mMaxIndex;
	}

	int getPointsAmount() {
		ensureIndices();
		// The max(0, ...) covers the empty case, where mMinIndex is above mMaxIndex.
		return Math.max(0, mMaxIndex - mMinIndex + 1);
	}

	// The drawn part of the line: the visible points plus one neighbour on each side, as the line
	// goes on to them.
	private int getFirstDrawnIndex() {
		ensureIndices();
		// With no visible point, this still draws the points on either side of the range. For a
		// range between indices 1 and 2, min is 2 and max is 1, so indices 1..2 are drawn. An
		// empty list gives 0..-1, which draws nothing.
		return Math.max(0, mMinIndex - 1);
	}

	private int getLastDrawnIndex() {
		ensureIndices();
		return Math.min(mPoints.size() - 1, mMaxIndex + 1);
	}

	/**
	 * @return the lowest value of the drawn part of the line, Double.MAX_VALUE if there is none
	 */
	double getMinValue() {
		// With no drawn point the loop does not run, so this line does not lower a minimum taken
		// over several lines.
		double result = Double.MAX_VALUE;
		for (int i = getFirstDrawnIndex(), last = getLastDrawnIndex(); i <= last; i++) {
			result = Math.min(result, mPoints.get(i).value);
		}
		return result;
	}

	/**
	 * @return the highest value of the drawn part of the line, -Double.MAX_VALUE if there is none
	 */
	double getMaxValue() {
		double result = -Double.MAX_VALUE;
		for (int i = getFirstDrawnIndex(), last = getLastDrawnIndex(); i <= last; i++) {
			result = Math.max(result, mPoints.get(i).value);
		}
		return result;
	}

	/**
	 * Links this line to another one: each point is joined to the other line's point of the same
	 * time by a vertical line.
	 */
	public void setInterconnectedTrendLine(TrendLine aTrendLine) {
		mInterconnectedTrendLine = aTrendLine;
	}

	public void setDrawGlowToLine(boolean aDrawGlow) {
		mDrawGlow = aDrawGlow;
	}

	/**
	 * Sets a text drawn under the line at the right side of the chart area.
	 */
	public void drawUnderlineText(String aText, int aColor) {
		mUnderlineText = aText;
		// A copy, so the colour and alignment set here leave the chart's own text paint unchanged.
		mUnderlinePaint = new Paint(mChart.mTextPaint);
		mUnderlinePaint.setColor(aColor);
		mUnderlinePaint.setTextAlign(Paint.Align.RIGHT);
	}

	void drawInterconnectionLines(Canvas aCanvas) {
		if (mInterconnectedTrendLine == null || !mDrawDotsAndLines) {
			return;
		}
		Paint paint = new Paint(mLinePaint);
		// Connectors are drawn at about half opacity.
		paint.setAlpha(0x80);
		List<TrendLinePoint> others = mInterconnectedTrendLine.mPoints;
		// Both lists are ascending, so j only moves forward, giving a single merge pass. Only
		// points with exactly equal times are joined.
		int j = 0;
		for (int i = getFirstDrawnIndex(), last = getLastDrawnIndex(); i <= last; i++) {
			TrendLinePoint point = mPoints.get(i);
			while (j < others.size() && others.get(j).time < point.time) {
				j++;
			}
			if (j < others.size() && others.get(j).time == point.time) {
				float x = mChart.getXCoord(point.time);
				aCanvas.drawLine(x, mChart.getYCoord(point.value), x, mChart.getYCoord(others.get(j).value), paint);
			}
		}
	}

	public void drawValueLines(Canvas aCanvas) {
		int first = getFirstDrawnIndex();
		int last = getLastDrawnIndex();
		if (!mDrawDotsAndLines || first > last) {
			return;
		}
		Path path = new Path();
		boolean newLine = true;
		for (int i = first; i <= last; i++) {
			TrendLinePoint point = mPoints.get(i);
			float x = mChart.getXCoord(point.time);
			float y = mChart.getYCoord(point.value);
			if (newLine) {
				path.moveTo(x, y);
			} else {
				path.lineTo(x, y);
			}
			// After an endLine point, the next point starts a new subpath with moveTo.
			newLine = point.endLine;
		}
		// The glow is drawn first, so the line lies on top of it.
		if (mDrawGlow) {
			Paint glowPaint = new Paint(mLinePaint);
			glowPaint.setStrokeWidth(mLinePaint.getStrokeWidth() * GLOW_WIDTH_FACTOR);
			glowPaint.setAlpha(GLOW_ALPHA);
			aCanvas.drawPath(path, glowPaint);
		}
		aCanvas.drawPath(path, mLinePaint);

		// the text goes under the line where it leaves the chart area on the right
		if (mUnderlineText != null && mMaxIndex >= 0 && !mPoints.get(mMaxIndex).endLine) {
			// ascent() is negative, so subtracting it moves the baseline down by the text height
			// and puts the text just below the line.
			float y = mChart.getYCoord(mPoints.get(mMaxIndex).value) - mUnderlinePaint.ascent();
			aCanvas.drawText(mUnderlineText, mChart.getChartAreaLeftX() + mChart.getChartAreaWidth() - mChart.getLabelToChartMargin(), y, mUnderlinePaint);
		}
	}

	/**
	 * Draws a dashed horizontal line at the average value of the points in the time range.
	 */
	void drawAvgLine(Canvas aCanvas) {
		// Only points inside the range count toward the average; the neighbours drawn beyond it do
		// not. isEmpty guarantees at least one point, so the division below is never by zero.
		if (!mDrawDotsAndLines || isEmpty()) {
			return;
		}
		double sum = 0;
		for (int i = mMinIndex; i <= mMaxIndex; i++) {
			sum += mPoints.get(i).value;
		}
		float y = mChart.getYCoord(sum / (mMaxIndex - mMinIndex + 1));
		float width = mLinePaint.getStrokeWidth();
		Paint paint = new Paint(mLinePaint);
		paint.setStrokeWidth(width / 2);
		// For a 4 px line: dashes 16 px long with 8 px gaps, at a stroke of 2 px.
		paint.setPathEffect(new DashPathEffect(new float[]{4 * width, 2 * width}, 0));
		Path path = new Path();
		path.moveTo(mChart.getChartAreaLeftX(), y);
		path.rLineTo(mChart.getChartAreaWidth(), 0);
		aCanvas.drawPath(path, paint);
	}

	void drawValueDots(Canvas aCanvas, Resources aResources) {
		if (!mDrawDotsAndLines || mDotResIds.length == 0) {
			return;
		}
		// The drawables are loaded once, on the first draw.
		if (mDots == null) {
			mDots = new Drawable[mDotResIds.length];
			for (int i = 0; i < mDotResIds.length; i++) {
				mDots[i] = aResources.getDrawable(mDotResIds[i]);
			}
		}
		for (int i = getFirstDrawnIndex(), last = getLastDrawnIndex(); i <= last; i++) {
			TrendLinePoint point = mPoints.get(i);
			Drawable dot = mDots[point.dotIndex];
			int x = (int) mChart.getXCoord(point.time);
			int y = (int) mChart.getYCoord(point.value);
			// An odd width loses a pixel: 9 gives a half of 4 and bounds 8 px wide.
			int halfWidth = dot.getIntrinsicWidth() / 2;
			int halfHeight = dot.getIntrinsicHeight() / 2;
			dot.setBounds(x - halfWidth, y - halfHeight, x + halfWidth, y + halfHeight);
			dot.draw(aCanvas);
		}
	}
}
