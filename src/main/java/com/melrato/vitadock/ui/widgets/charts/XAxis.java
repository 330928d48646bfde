package com.melrato.vitadock.ui.widgets.charts;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Calendar;

/**
 * X axis of a chart: a vertical line at every mark of its time unit and a label per mark, drawn
 * at the bottom of the chart area or, for a chart without labels, in a {@link DetachedXAxis}.
 */
public abstract class XAxis {

	// space kept free between two labels, as a fraction of the text size
	private static final float LABEL_GAP = 0.5f;

	protected final Chart mChart;
	private final int mStepField;
	private final int mStep;
	private final boolean mLabelsBetweenMarks;
	private final Paint mLinePaint;

	/**
	 * @param aChart              the chart whose time range is shown
	 * @param aStepField          Calendar field advanced from one mark to the next
	 * @param aStep               amount of that field between two marks
	 * @param aLabelsBetweenMarks true: a label names the span from its mark to the next one and is
	 *                            centred in it; false: the label is centred on its mark
	 */
	protected XAxis(Chart aChart, int aStepField, int aStep, boolean aLabelsBetweenMarks) {
		mChart = aChart;
		mStepField = aStepField;
		mStep = aStep;
		mLabelsBetweenMarks = aLabelsBetweenMarks;
		mLinePaint = new Paint();
		mLinePaint.setStyle(Paint.Style.STROKE);
		mLinePaint.setColor(YAxis.YLABEL_COLOR_STANDARD);
	}

	/**
	 * Moves the calendar back to the nearest mark at or before its time; by default the start of its day.
	 */
	protected void floor(Calendar aCalendar) {
		floorToDay(aCalendar);
	}

	/**
	 * @return the label of the mark the calendar is set to
	 */
	protected abstract String getLabel(Calendar aCalendar);

	/**
	 * Sets the calendar to the start of its day.
	 */
	protected static void floorToDay(Calendar aCalendar) {
		aCalendar.set(Calendar.HOUR_OF_DAY, 0);
		aCalendar.set(Calendar.MINUTE, 0);
		aCalendar.set(Calendar.SECOND, 0);
		aCalendar.set(Calendar.MILLISECOND, 0);
	}

	private Calendar getFirstMark() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(mChart.getMinTime());
		floor(calendar);
		return calendar;
	}

	// Setting the field rather than adding to it keeps the marks on the wall clock across
	// daylight saving changes; the lenient calendar rolls the overflow into the next unit.
	private long nextMark(Calendar aCalendar) {
		aCalendar.set(mStepField, aCalendar.get(mStepField) + mStep);
		return aCalendar.getTimeInMillis();
	}

	void draw(Canvas aCanvas, Paint aTextPaint, boolean aDrawLabels) {
		int left = mChart.getChartAreaLeftX();
		int right = left + mChart.getChartAreaWidth();
		int top = mChart.getChartAreaTopY();
		int bottom = mChart.getXLabelTopY();
		long maxTime = mChart.getMaxTime();
		Calendar calendar = getFirstMark();
		// The first mark may lie left of the chart area, so the x test below keeps lines inside
		// it.
		for (long time = calendar.getTimeInMillis(); time <= maxTime; time = nextMark(calendar)) {
			float x = mChart.getXCoord(time);
			if (x >= left && x <= right) {
				aCanvas.drawLine(x, top, x, bottom, mLinePaint);
			}
		}
		if (aDrawLabels) {
			// The baseline sits above the lines' lower end by the descent, so descenders stop at
			// that end.
			drawLabels(aCanvas, aTextPaint, bottom - aTextPaint.descent());
		}
	}

	void drawDetachedLabels(Canvas aCanvas, Paint aTextPaint, int aHeight) {
		// Centres the text vertically. For a height of 40, ascent -12 and descent 3, the baseline
		// is (40 + 12 - 3) / 2 = 24.5, and the text spans 12.5..27.5, centred on 20.
		drawLabels(aCanvas, aTextPaint, (aHeight - aTextPaint.ascent() - aTextPaint.descent()) / 2);
	}

	/**
	 * Draws the labels that fit in the chart area's width, skipping any that would overlap the one
	 * before.
	 */
	private void drawLabels(Canvas aCanvas, Paint aTextPaint, float aBaseline) {
		int left = mChart.getChartAreaLeftX();
		int right = left + mChart.getChartAreaWidth();
		long maxTime = mChart.getMaxTime();
		float gap = LABEL_GAP * aTextPaint.getTextSize();
		float lastLabelEnd = -Float.MAX_VALUE;
		aTextPaint.setTextAlign(Paint.Align.CENTER);
		Calendar calendar = getFirstMark();
		long time = calendar.getTimeInMillis();
		while (time <= maxTime) {
			// Read before nextMark moves the calendar on to the next mark.
			String label = getLabel(calendar);
			float x = mChart.getXCoord(time);
			float halfWidth = aTextPaint.measureText(label) / 2;
			// time is now the end of this label's span, and the next loop's mark.
			time = nextMark(calendar);
			if (mLabelsBetweenMarks) {
				// centred in the visible part of the span
				x = (Math.max(x, left) + Math.min(mChart.getXCoord(time), right)) / 2;
			}
			// A label is skipped if it would cross an edge of the chart area or come within the
			// gap of the previous one.
			if (x - halfWidth >= Math.max(left, lastLabelEnd) && x + halfWidth <= right) {
				aCanvas.drawText(label, x, aBaseline, aTextPaint);
				// At a text size of 20 the gap is 10 px.
				lastLabelEnd = x + halfWidth + gap;
			}
		}
	}
}
