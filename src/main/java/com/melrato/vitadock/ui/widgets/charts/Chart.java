package com.melrato.vitadock.ui.widgets.charts;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Region;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.melrato.vitadock.R;
import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.utils.Utils;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import junit.framework.Assert;

public abstract class Chart extends ImageView {

    private static float DEFAULT_LABELS_FONT_SIZE = 11.0f; //dp

    // 5 amounts of Y lines on the chart
    private static final int YLABELS_AMOUNT = 5;
    private static final int SIMPLE_CHART_YLABELS_AMOUNT = 2;
    // The min delta Y (value). If delta is less then this value - the value range
    // is widened to this delta.
    private static final double MIN_DVALUE = 2.0;
    // Default minimum chart value.  
    // Defined, to avoid chart distortion when start value is too large 
    // in comparison with delta Y.
    private static final double DEFAULT_MIN_VALUE = 0.0;
    private static final int DEFAULT_LABELS_FONT_COLOR = 0xffd2d2d2;
    // Defines central point of this chart as a fraction of current viewport. 
    private static final double CENTER_FACTOR_OF_CHART = 0.5;
    // vertical margin of the chart area in dp
    private static final float VMARGIN_DP = 3.0f;

    // *** constants for XLabels' types ***
    public static final int XLABELS_6H = 0;
    public static final int XLABELS_DAYS = 1;
    public static final int XLABELS_DAYS_OF_WEEK = 2;
    public static final int XLABELS_MONTH = 3;
    public static final int XLABELS_MONTHS = 4;
    public static final int XLABELS_YEARS = 5;
    public static final int XLABELS_SUNDAYS = 6;

    // A listener, which receives chart gesture events
    public static interface IListener {

        boolean onDoubleTap(MotionEvent aEvent, Chart aSourceChart);

        boolean onSingleTap(MotionEvent aEvent, Chart aSourceChart);
    }

    private static final int MIN_AMOUNT_OF_POINTS_TO_SHOW = 40;
    private static final int MAX_AMOUNT_OF_POINTS_TO_HIDE = 50;
    protected boolean mAreHiddenDotPoints;

    // the size of margins (the space left empty for labels) in pixels,
    // recalculated on every draw in setDimensionVars()
    // Y coordinate of the begin point of chart's area
    private int mVMargin;
    // area width/height in pixels (the actual drawing area value)
    private int mContentWidth, mContentHeight;
    // Y(value) label left corner, right margin,
    // the max width of Y value labels plus label margin,
    // chart's area left corner
    private int mHLeftMargin, mHRightMargin, mYLabelMargin, mLeftMargin;
    // the flag indicates if the dimensions of all parameters
    // ready to be used for calculations and rendering
    private boolean mDimensionsSet;
    // field to hold paints objects to avoid creation of a new object on the draw stage
    protected Paint mTextPaint;
    // field to hold last touch coordinates
    private float mLastMotionX;
    private boolean mMovingMarker;
    private IListener mGestureListener;
    private final GestureDetector mTapDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent aEvent) {
            IListener listener = getListener();
            return (listener != null) ? listener.onSingleTap(aEvent, Chart.this) : false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent aEvent) {
            IListener listener = getListener();
            return listener != null ? listener.onDoubleTap(aEvent, Chart.this) : false;
        }
    });
    private DetailsPanel mDetailsPanel;
    private boolean mSimpleChart;
    private boolean mIsMainChart;

    private AnimationDrawable mLoadingAnimation;

    private boolean mFixedLeftMargin;

    // X Axis instance, including labels and lines calculations and rendering
    protected XAxis mXAxis;
    // Y Axis instance, including labels and lines calculations and rendering
    protected YAxis mYAxis;

    protected Marker mMarker;
    // Marker view
    protected MarkerView mMarkerView;
    // Legend view, updated when the marked result changes
    protected View mLegendView;

    private static float MARKER_TOUCH_SIZE = 20; //dp

    protected double mMinValue;
    protected double mMaxValue;
    // total list of all trend lines that should be drawn on the chart axis
    protected List<TrendLine> mTrendLines = new LinkedList<TrendLine>();

    private boolean mLastDataSelectRequested;
    /**
     * there is view waiting for either result or no-results message. The view (layout, layout)
     * may be filled, only when all currently visible points(points that are currently shown) are available
     */
    private View mLastResultView;

    /**
     * chart can draw five labels of defined data type
     *
     * @param aContext - current {@link Context}
     */
    public Chart(Context aContext) {
        super(aContext);
        Resources r = aContext.getResources();
        float scale = r.getDisplayMetrics().density;
        // These static fields are shared by all charts and are overwritten in pixels by every
        // constructor using the current display density.
        DEFAULT_LABELS_FONT_SIZE = 11.0f * scale;
        MARKER_TOUCH_SIZE = 20.0f * scale;
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(DEFAULT_LABELS_FONT_COLOR);
        mTextPaint.setTextSize(DEFAULT_LABELS_FONT_SIZE); // pixels
        mSimpleChart = false; // it is impossible to create simple chart in code so far
        initialize(null, 0);
    }

    /**
     * chart can draw five labels of defined type
     *
     * @param aContext          - current {@link Context}
     * @param aAttributeSet     - attribute set defined for Chart in layout xml
     * @param aDefinedStyleAttr - default style used when obtaining the attributes
     */
    public Chart(Context aContext, AttributeSet aAttributeSet, int aDefinedStyleAttr) {
        super(aContext, aAttributeSet, aDefinedStyleAttr);

        Resources r = aContext.getResources();
        float scale = r.getDisplayMetrics().density;
        DEFAULT_LABELS_FONT_SIZE = 11.0f * scale;
        MARKER_TOUCH_SIZE = 20.0f * scale;

        mDimensionsSet = false;
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // The TypedArray must be recycled after the reads below.
        TypedArray a = aContext.obtainStyledAttributes(aAttributeSet, R.styleable.Chart, aDefinedStyleAttr, 0);
        mSimpleChart = a.getBoolean(R.styleable.Chart_simple_chart, false);
        mIsMainChart = a.getBoolean(R.styleable.Chart_is_main_chart, false);
        mTextPaint.setColor(a.getColor(R.styleable.Chart_labels_font_color, DEFAULT_LABELS_FONT_COLOR));
        mTextPaint.setTextSize(a.getDimension(R.styleable.Chart_labels_font_size, DEFAULT_LABELS_FONT_SIZE));
        // The presence of the attribute, not its value, decides whether the left margin is fixed.
        mFixedLeftMargin = a.hasValue(R.styleable.Chart_left_margin);
        if (mFixedLeftMargin) {
            mLeftMargin = a.getDimensionPixelSize(R.styleable.Chart_left_margin, -1);
        }
        a.recycle();

        mAreHiddenDotPoints = false;

        initialize(aAttributeSet, aDefinedStyleAttr);
    }

    /**
     * chart can draw five labels of defined data type
     *
     * @param aContext      - current {@link Context}
     * @param aAttributeSet - attribute set defined for Chart in layout xml
     */
    public Chart(Context aContext, AttributeSet aAttributeSet) {
        this(aContext, aAttributeSet, 0);
    }

    protected void initialize(AttributeSet aAttributeSet, int aDefinedStyleAttr) {
        setScaleType(ScaleType.CENTER_INSIDE);
        mLastDataSelectRequested = false;
        mMarker = new Marker(this);
        mMovingMarker = false;

        // default X label type is six hours measurements
        mXAxis = new XAxis6H(this);
        // init y axis for chart
        // use the application context when there is one
        Context c = this.getContext();
        // The Y axis keeps the application context when there is one, not the activity context.
        if (c.getApplicationContext() != null) {
            c = c.getApplicationContext();
        }
        mYAxis = new YAxis(c, this);

        if (!isInEditMode()) {
            mYAxis.setUnitString(getUnitString());
        }

        mLastResultView = null;
    }

    public void setListener(IListener aGestureListener) {
        mGestureListener = aGestureListener;
    }

    protected IListener getListener() {
        return mGestureListener;
    }

    public void setDetailsPanel(DetailsPanel aDetailsPanel) {
        mDetailsPanel = aDetailsPanel;
    }

    /**
     * @return true - the layout refers to simple chart; otherwise - false
     */
    public boolean isSimple() {
        return mSimpleChart;
    }

    /**
     * @return false - dimensions still not set; otherwise - true
     */
    public boolean wereDimensionsSet() {
        return mDimensionsSet;
    }

    public Marker getMarker() {
        return mMarker;
    }

    public void disableMarker() {
        mMarker.setEnabled(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent aEvent) {
        if (!isShown()) {
            // don't handle invisible
            return false;
        }

        // While the marker is being dragged, a second finger turns the event into ACTION_CANCEL,
        // so the tap detector and the switch below both end the drag instead of reading
        // multi-touch coordinates.
        if (mMovingMarker && aEvent.getPointerCount() > 1) {
            aEvent = MotionEvent.obtain(aEvent.getDownTime(), aEvent.getEventTime(),
                    MotionEvent.ACTION_CANCEL, aEvent.getX(), aEvent.getY(), aEvent.getMetaState());
        }

        mTapDetector.onTouchEvent(aEvent);

        float x = aEvent.getX();
        switch (aEvent.getAction()) {

            case MotionEvent.ACTION_DOWN:
                mLastMotionX = x;
                // The drag moves the marker only when the finger goes down within
                // MARKER_TOUCH_SIZE pixels of the visible marker; any other touch pans the time
                // range.
                mMovingMarker = mMarker.isMarkerVisible() && (Math.abs(x - mMarker.getXPos()) <= MARKER_TOUCH_SIZE);
                break;

            case MotionEvent.ACTION_MOVE:
                if (mMovingMarker) {
                    // The last x is recorded only when moveMarker returns false.
                    // onTimePeriodChanged later moves the marker again with this stored x.
                    if (!mMarker.moveMarker(x, true)) {
                        mLastMotionX = x;
                    }
                } else {
                    // The pan distance is a fraction of the view width. For example, moving the
                    // finger 108 px to the left on a 1080 px wide view passes 0.1.
                    double range = (mLastMotionX - x) / getWidth();

                    if (range != 0.0) {
                        // Panning is ignored while trend lines are loading. mLastMotionX is kept,
                        // so the distance moved so far is applied in one step once all data is
                        // loaded.
                        if (isAllDataAvailable()) {
                            DataProviderManager.getInstance().moveTimeRangeByDx(range);
                            mLastMotionX = x;
                        }
                    }
                }
                invalidate();
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mMovingMarker) {
                    // The flag is cleared before releasing the marker, so a later
                    // onTimePeriodChanged does not move it again.
                    mMovingMarker = false;
                    mMarker.releaseMarker();
                }
                invalidate();
                break;
            // nothing
            case MotionEvent.ACTION_OUTSIDE:
                break;
            // unsupported
            default:
                break;
        }

        // A cancel, including the one built above for a second finger, is reported as not
        // consumed; every other action is consumed.
        return aEvent.getAction() != MotionEvent.ACTION_CANCEL;
    }

    public void showMarker() {
        if ((mDetailsPanel != null) && (mMarker != null) && !mMarker.isMarkerVisible()) {
            if (isAllDataAvailable()) {
                mMarker.setBefore(getMaxTime());
                mMarker.releaseMarker();
                if (mMarker.isMarkerVisible()) {
                    invalidate();
                }
            }
        }
    }

    public void hideMarker() {
        if ((mDetailsPanel != null) && (mMarker != null)) {
            mMarker.clear();
        }
    }

    public void onViewRestored() {
        mMarker.clear();
        invalidate();
    }

    public void setMarkerView(MarkerView aMarkerView) {
        mMarkerView = aMarkerView;
    }

    public void setData(List<EventData> aEventDataList) {
        mMarker.setData(aEventDataList);
        // for the main Chart center it on the last element on the screen
        this.centerChartInLastElementInMainChart(aEventDataList);
        for (TrendLine trendLine : mTrendLines) {
            trendLine.setData(aEventDataList);
        }
    }

    private void centerChartInLastElementInMainChart(List<EventData> aEventDataList) {
        if (aEventDataList == null || aEventDataList.isEmpty()) {
            return;
        }
        EventData lastEvent = aEventDataList.get(aEventDataList.size() - 1);
        if (mIsMainChart && lastEvent != null) {
            long lastEventDate = lastEvent.getDate();
            // The first call shifts the range so its max time equals the last event's date. The
            // second call then shifts it by half a viewport, CENTER_FACTOR_OF_CHART.
            DataProviderManager.getInstance().moveTimeRangeByTime(lastEventDate - DataProviderManager.getInstance().getMaxTime());
            DataProviderManager.getInstance().moveTimeRangeByDx(CENTER_FACTOR_OF_CHART);
        }
    }

    //Returns time of the marked result, or Long.MIN_VALUE if nothing is marked
    public long getMarkedResultTime() {
        // Long.MIN_VALUE matches the sentinel that getXCoord maps far off-screen on the left.
        EventData markedResult = mMarker.getCurrentData();
        return (markedResult == null) ? Long.MIN_VALUE : markedResult.getDate();
    }

    /**
     * @return - the x coordinate of the left side of the labels, relative to the view
     */
    public int getYLabelLeftX() {
        return mHLeftMargin;
    }

    /**
     * @return - the distance between labels area and chart area.
     */
    public int getLabelToChartMargin() {
        return mHLeftMargin;
    }

    /**
     * @return - The value of X coordinate to the left side of the chart area.
     */
    public int getChartAreaLeftX() {
        return mLeftMargin;
    }

    /**
     * @return x offset of the first event relative to the left side of the chart area
     */
    public int getChartAreaFirstEventX() {
        if ((mMarker == null) || (mMarker.getDataList() == null) || mMarker.getDataList().isEmpty()) {
            return 0;
        }
        EventData ed = mMarker.getDataList().get(0);
        long minDate = ed.getDate();
        return (int) (this.getXCoord(minDate) - mLeftMargin);
    }

    public long getChartAreaFirstEventTime() {
        long date;
        if ((mMarker == null) || (mMarker.getDataList() == null) || mMarker.getDataList().isEmpty()) {
            date = Calendar.getInstance().getTimeInMillis();
        } else {
            EventData ed = mMarker.getDataList().get(0);
            date = ed.getDate();
        }
        return date;
    }

    public long getChartAreaLastEventTime() {
        long date;
        if ((mMarker == null) || (mMarker.getDataList() == null) || mMarker.getDataList().isEmpty()) {
            date = Calendar.getInstance().getTimeInMillis();
        } else {
            List<EventData> list = mMarker.getDataList();
            EventData ed = list.get(list.size() - 1);
            date = ed.getDate();
        }
        return date;
    }

    /**
     * @return x offset of the last event relative to the left side of the chart area
     */
    public int getChartAreaLastEventX() {
        if ((mMarker == null) || (mMarker.getDataList() == null) || mMarker.getDataList().isEmpty()) {
            return 0;
        }
        List<EventData> list = mMarker.getDataList();
        EventData ed = list.get(list.size() - 1);
        long maxDate = ed.getDate();
        return (int) (this.getXCoord(maxDate) - mLeftMargin);
    }

    /**
     * @return - The value of Y coordinate to the top side of the chart area.
     */
    public int getChartAreaTopY() {
        return mVMargin;
    }

    /**
     * @return - The width of chart area in pixels
     */
    public int getChartAreaWidth() {
        return mContentWidth;
    }

    /**
     * @return - the height of chart area in pixels
     */
    public int getChartAreaHeight() {
        return mContentHeight;
    }

    public int getXLabelTopY() {
        return mVMargin + mContentHeight;
    }

    public long getMinTime() {
        return DataProviderManager.getInstance().getMinTime();
    }

    public long getMaxTime() {
        return DataProviderManager.getInstance().getMaxTime();
    }

    public long getDTime() {
        return getMaxTime() - getMinTime();
    }

    public double getMinValue() {
        return mMinValue;
    }

    public double getMaxValue() {
        return mMaxValue;
    }

    public double getDValue() {
        return mMaxValue - mMinValue;
    }

    /**
     * Checks availability of data in the points, currently shown on the screen
     *
     * @return true if all data required for redrawing the screen is ready
     */
    public boolean isAllDataAvailable() {
        // An empty trend line list counts as fully available.
        if (mTrendLines != null) {
            for (TrendLine trendLine : mTrendLines) {
                if (!trendLine.isLoaded()) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * @return - Returns true, if in the time range, selected in the current chart
     * no data of all the trend-lines is available, belonging to the chart. Otherwise - false.
     */
    public boolean isEmpty() {
        // The chart is empty only if every trend line is empty, or if there are none.
        if (mTrendLines == null || mTrendLines.isEmpty()) {
            return true;
        }

        boolean result = true;
        for (TrendLine trendLine : mTrendLines) {
            if (!trendLine.isEmpty()) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Recalculate (and set) value range vor this chart according to the all values
     * of the TrendLines, belonging to the chart
     */
    private void calculateValueRange() {
        // With no trend lines, min stays above max. addStandardYLabels then falls back to
        // DEFAULT_MIN_VALUE .. DEFAULT_MIN_VALUE + MIN_DVALUE.
        double minValue = Double.MAX_VALUE;
        double maxValue = Double.MIN_VALUE;

        // find out the maximum and minimum value
        for (TrendLine trendLine : mTrendLines) {
            minValue = Math.min(minValue, trendLine.getMinValue());
            maxValue = Math.max(maxValue, trendLine.getMaxValue());
        }

        this.setValueRange(minValue, maxValue);
    }

    /**
     * Recalculates minimum and maximum for the Y axis
     *
     * @param aMinimum lowest chart value of current time viewport
     * @param aMaximum highets chart value of current time viewport
     */
    private void setValueRange(double aMinimum, double aMaximum) {
        mMinValue = aMinimum;
        mMaxValue = aMaximum;

        mYAxis.clear();
        // add YLabels of specific chart's type
        this.setYLabels();
        // recalculate according to YLabels, that can go beyond the the range
        mMinValue = Math.min(mYAxis.getMinValue(), mMinValue);
        mMaxValue = Math.max(mYAxis.getMaxValue(), mMaxValue);
        // add 10% up and 10% down margins, so the chart curve
        // were not hang on upper/lower border of chart's area
        double factor = 2 * (mMaxValue - mMinValue) / 20;
        mMinValue -= factor;
        mMaxValue += factor;
    }

    /**
     * Checks time range and chooses label type for xAxis
     *
     * @param aType - type is equal to one of the static fields with name XLABELS_<TYPE>
     */
    public void setXLabelType(int aType) {
        switch (aType) {
            case XLABELS_6H:
                mXAxis = new XAxis6H(this);
                break;
            case XLABELS_DAYS:
                mXAxis = new XAxisDays(this);
                break;
            case XLABELS_DAYS_OF_WEEK:
                mXAxis = new XAxisDaysOfWeek(this);
                break;
            case XLABELS_MONTH:
                mXAxis = new XAxisMonth(this);
                break;
            case XLABELS_MONTHS:
                mXAxis = new XAxisMonths(this);
                break;
            case XLABELS_YEARS:
                mXAxis = new XAxisYears(this);
                break;
            case XLABELS_SUNDAYS:
                mXAxis = new XAxisSundays(this);
                break;
            default:
                // An unknown type fails the assertion and leaves the previous X axis in place.
                Assert.assertTrue("Unknown X-axis label type", false);
                break;
        }
    }


    @Override
    protected void onDraw(Canvas aCanvas) {
        super.onDraw(aCanvas);

        if (isAllDataAvailable()) {
            // The loading drawable is removed only once, on the first draw with all data
            // available.
            if (mLoadingAnimation != null) {

                // stop loading animation of the screen
                mLoadingAnimation.stop();
                mLoadingAnimation.setCallback(null);
                mLoadingAnimation = null;

                setImageDrawable(null);
            }

            // update the value range (in case there was changes on trend line level)
            calculateValueRange();
            setDimensionVars();
            // Draw order matters: axis grid first, then the clipped chart area, and Y labels last
            // so they are drawn on top.
            mXAxis.draw(aCanvas, mTextPaint, !mSimpleChart);
            mYAxis.drawYLines(aCanvas);
            renderChartArea(aCanvas);
            mYAxis.drawYLabels(aCanvas, mTextPaint);
        } else {
            // Dimensions are computed even while loading, so coordinate getters and
            // wereDimensionsSet() can be used before the data arrives.
            setDimensionVars();
            if (mLoadingAnimation == null) {
                // show the loading animation while the data is not available
                mLoadingAnimation = (AnimationDrawable) getContext().getResources().getDrawable(R.drawable.loading_anim);
                mLoadingAnimation.setCallback(this);
                setImageDrawable(mLoadingAnimation);
                // start it asynchronously
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (mLoadingAnimation != null) {
                            mLoadingAnimation.start();
                        }
                    }
                });
            }
        }
    }

    private void renderChartArea(Canvas aCanvas) {
        // Clipping to the chart area keeps trend lines and far-off sentinel coordinates from
        // painting over the label margins. save/restore limits the clip to this block.
        aCanvas.save();
        aCanvas.clipRect(mLeftMargin, getChartAreaTopY(), // the left corner up
                getChartAreaLeftX() + getChartAreaWidth(), // the right corner down x
                getChartAreaTopY() + getChartAreaHeight(), // y
                Region.Op.INTERSECT);

        renderTrendLines(aCanvas);
        renderMarkerLine(aCanvas);

        aCanvas.restore();
    }

    private void renderTrendLines(Canvas aCanvas) {
        for (TrendLine tl : mTrendLines) {
            tl.drawInterconnectionLines(aCanvas);
        }

        for (TrendLine tl : mTrendLines) {
            tl.drawValueLines(aCanvas);
            if (tl.canResultsBeMarked() && mMarker.isMarkerVisible() && !mTrendLines.isEmpty()) {
                tl.drawAvgLine(aCanvas);
            }
        }

        setVisibilityOfDots();

        // The dots are drawn after all lines so they stay on top of every line.
        if (!mAreHiddenDotPoints) {
            // we need to redraw the dots aces to be sure
            // that they are drawn on the top of any chart line
            for (TrendLine tl : mTrendLines) {
                tl.drawValueDots(aCanvas, getResources());
            }
        }
    }

    /**
     * Hides the dots when the chart has too many points and shows them again
     * when the amount of points has dropped far enough.
     */
    private void setVisibilityOfDots() {
        int sumOfPoints = 0;
        for (TrendLine tl : mTrendLines) {
            sumOfPoints += tl.getPointsAmount();
        }

        // Hysteresis: dots are hidden at 50 or more points and shown again only at 40 or fewer.
        // Counts from 41 to 49 keep the current state, so the dots do not flicker near one
        // threshold.
        if (!mAreHiddenDotPoints && (sumOfPoints >= MAX_AMOUNT_OF_POINTS_TO_HIDE)) {
            mAreHiddenDotPoints = true;
        } else if (mAreHiddenDotPoints && (sumOfPoints <= MIN_AMOUNT_OF_POINTS_TO_SHOW)) {
            mAreHiddenDotPoints = false;
        }
    }

    private void renderMarkerLine(Canvas aCanvas) {
        if (mSimpleChart) {
            renderMarkerDots(aCanvas, 0);
        } else if (mMarker.isEnabled()) {
            if (mMarkerView != null) {
                mMarkerView.invalidate();
            }
        }
    }

    protected void renderMarkerDots(Canvas aCanvas, int aDeltaY) {
        EventData eventData = mMarker.getCurrentData();
        if (eventData != null) {
            Bitmap markDot = BitmapFactory.decodeResource(getResources(), R.drawable.dot_white_selection);
            int markDotDx = -markDot.getWidth() / 2;
            // This offset centres the selection bitmap on the point, shifted vertically by
            // aDeltaY.
            int markDotDy = aDeltaY - markDot.getHeight() / 2;
            float xCoord = getXCoord(eventData.getDate());
            for (TrendLine trendLine : mTrendLines) {
                if (trendLine.canResultsBeMarked() && trendLine.isDataAvailable(eventData)) {
                    double value = trendLine.getDataValue(eventData);
                    float yCoord = getYCoord(value);
                    aCanvas.drawBitmap(markDot, markDotDx + xCoord, markDotDy + yCoord, null);
                }
            }
        }
    }

    /**
     * Calculates horizontal and vertical margins(empty spaces) and the chart area size.
     */
    protected void setDimensionVars() {
        int width = getWidth();
        int height = getHeight();

        mHRightMargin = 0;
        // update the vertical margins, that use dip values and may be updated (ex. after screen rotation)
        mVMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, VMARGIN_DP, getResources().getDisplayMetrics());
        // calculate the height of the chart content area
        mContentHeight = height - 2 * mVMargin;
        // calculate the approximate max size of Y label width
        int labelsWidth = mYAxis.getLabelsWidth(mTextPaint);
        int unitStringWidth = mYAxis.getUnitStringWidth(mTextPaint);
        mYLabelMargin = Math.max(labelsWidth, unitStringWidth);

        // Y label left margin is a fifth of the label width
        mHLeftMargin = (int) (0.2 * mYLabelMargin);
        mYLabelMargin += mHLeftMargin;

        // A left margin given in XML is kept as read in the constructor and is never recalculated.
        if (!mFixedLeftMargin) {
            mLeftMargin = mHLeftMargin + mYLabelMargin;
        }

        // calculate the content area width
        mContentWidth = width - mHRightMargin - mLeftMargin;
        mDimensionsSet = true;
    }

    /**
     * Inform the chart, that the currently selected time region has changed
     */
    public void onTimePeriodChanged() {
        // refresh the marker selection (i.e. recalculate the selected result)
        if (mMovingMarker) {
            mMarker.moveMarker(mLastMotionX, false);
        }

        // reset the internal state of all trend lines due to changes of the currently viewed time viewport
        for (TrendLine trendLine : mTrendLines) {
            trendLine.invalidateIndices();
        }
        // this will request the chart to redraw itself
        invalidate();
    }

    public float getXCoord(long aForTime) {
        // The open-ended times Long.MIN_VALUE and Long.MAX_VALUE map to coordinates far outside
        // the view, so lines toward them reach past the clipped area. Any other time needs a
        // non-zero getDTime(): in long arithmetic a zero divisor throws ArithmeticException.
        return aForTime == Long.MIN_VALUE ? -3.0e10f
                : aForTime == Long.MAX_VALUE ? 3.0e10f
                : mLeftMargin + (int) ((aForTime - this.getMinTime()) * mContentWidth / getDTime());
    }

    public float getYCoord(double aValue) {
        // Screen Y grows downward, so mMaxValue maps to the top of the area. For example, with the
        // range 56..104, mVMargin 3 and height 480, the value 80 maps to 3 + 240 = 243.
        return mVMargin + (int) ((mMaxValue - aValue) * mContentHeight / getDValue());
    }

    public long getTimeByXCoord(float aForXCoordinate) {
        long minTime = getMinTime();
        long dt = getDTime();
        // This is the inverse of getXCoord: x = mLeftMargin maps to getMinTime() and x =
        // mLeftMargin + mContentWidth maps to getMaxTime().
        return (long) ((aForXCoordinate - mLeftMargin) / mContentWidth * dt) + minTime;
    }

    /**
     * For all, but standard, layouts the method should return value >= 0.
     * If the layout is standard then the return value should be -1.
     * By default the return value is -1.
     *
     * @return the exact resource ID of the chart particular legend layout
     */
    public int getLegendLayoutId() {
        return -1;
    }

    /**
     * updates the current legend view according to the received result
     *
     * @param aEventData - data, according to which the legend is updated
     */
    public void updateLegendLayout(EventData aEventData) {

    }

    /**
     * By default the return value is -1, meaning there is no vertical legend layout.
     *
     * @return the exact resource ID of the chart's vertical legend layout
     */
    public int getVerticalLegendLayoutId() {
        return -1;
    }

    /**
     * Sets the legend view, which is updated when the marked result changes
     *
     * @param aLegendView the legend view
     */
    public void setLegendView(View aLegendView) {
        mLegendView = aLegendView;
    }

    /**
     * Filling the layout with information of the given data. Normally is connected to detail panel (marker-layout)
     *
     * @param aEventData - data according to which the layout is filled
     * @param aLayout    - layout to be filled
     */
    public abstract void fillResultLayout(EventData aEventData, View aLayout);

    /**
     * Returns id of layout, which should fill marker
     *
     * @return - value should be resource id.
     */
    public abstract int getResultLayoutId();

    /**
     * @return the exact resource ID of the chart's translated description
     */
    public abstract int getDescStringId();

    protected abstract void setYLabels();

    protected abstract String getUnitString();

    /**
     * registers the chart
     */
    public abstract void registerChart() throws DataBaseException;

    protected void addStandardYLabels(ILabelFormatter aFormatter, int aFractionDigits) {
        double minValue = Math.min(mYAxis.getMinValue(), getMinValue());
        double maxValue = Math.max(mYAxis.getMaxValue(), getMaxValue());
        // This branch handles an inverted range, for example when there are no values: the labels
        // then span 0..2.
        if (minValue > maxValue) {
            minValue = DEFAULT_MIN_VALUE;
            maxValue = minValue + MIN_DVALUE;
        } else {
            double dValue = maxValue - minValue;
            // there is horizontal line (label)
            if (dValue < MIN_DVALUE) {
                // A flat range is widened to MIN_DVALUE around its centre without going below
                // DEFAULT_MIN_VALUE. For example, 70..70.5 becomes 69.25..71.25, and 0.5..0.5
                // becomes 0..2.
                minValue = Math.max(DEFAULT_MIN_VALUE, minValue - (MIN_DVALUE - dValue) / 2);
                maxValue = minValue + MIN_DVALUE;
            }
        }
        int labelsAmount;
        if (mSimpleChart) {
            labelsAmount = Chart.SIMPLE_CHART_YLABELS_AMOUNT;
        } else {
            labelsAmount = Chart.YLABELS_AMOUNT;
        }

        for (int i = 0; i < labelsAmount; i++) {
            // The labels are evenly spaced and include both ends. Five labels over 0..2 give 0,
            // 0.5, 1, 1.5 and 2. labelsAmount is at least 2, so the divisor is never zero.
            double value = Utils.roundEx(minValue + i * (maxValue - minValue) / (labelsAmount - 1), aFractionDigits);
            // A label that would collide with one already on the axis is skipped.
            if (!mYAxis.willLabelCollide(value, minValue, maxValue)) {
                mYAxis.addTextLabel(value, YAxis.YLABEL_COLOR_STANDARD, aFormatter.formatLabel(value));
            }
        }
    }

    protected void addStandardYLabels(int aFractionDigits) {
        addStandardYLabels(new StandardLabelFormatter(aFractionDigits), aFractionDigits);
    }

    protected boolean isDataAvailable(EventData aEventData) {
        for (TrendLine trendLine : mTrendLines) {
            if (trendLine.isDataAvailable(aEventData)) {
                return true;
            }
        }
        return false;
    }

    public void onMarkedResultChanged() {
        if (mDetailsPanel != null) {
            EventData currentData = mMarker.getCurrentData();
            // The details panel is updated even when nothing is marked, with a null result; the
            // legend only for a real result.
            mDetailsPanel.showResult(this, currentData);
            if (currentData != null && mLegendView != null) {
                updateLegendLayout(currentData);
            }
        }
    }

    public void showSelection() {
        // This requires the marker to have current data. When that data is outside the window, the
        // scroller targets a window centred on it: min time = its date - getDTime()/2.
        long currentDataTime = mMarker.getCurrentData().getDate();
        if (currentDataTime < this.getMinTime() || currentDataTime > this.getMaxTime()) {
            long newMinTime = currentDataTime - this.getDTime() / 2;
            ChartScroller.getInstance().setScrollingTarget(newMinTime);
        }
    }

    public void selectLastData() {
        // When data is not yet loaded, the request is remembered and run from invalidate().
        if (isAllDataAvailable()) {
            mMarker.selectLastElement();
        } else {
            mLastDataSelectRequested = true;
        }
    }

    private EventData getLastData() {
        //find last result with available data
        List<EventData> events = mMarker.getDataList();
        // The list is walked from the end, so this returns the newest event with a value on a
        // non-Curve trend line, or null.
        for (ListIterator<EventData> iter = events.listIterator(events.size()); iter.hasPrevious(); ) {
            EventData data = iter.previous();
            for (TrendLine tl : mTrendLines) {
                if (!(tl instanceof Curve)) { //curves are skipped
                    if (tl.isDataAvailable(data)) {
                        return data;
                    }
                }
            }
        }
        return null;
    }

    public void requestLastResultLayout(View aView) {
        if (isAllDataAvailable()) {
            EventData lastData = getLastData();
            if (lastData != null) {
                fillResultLayout(lastData, aView);
            }
        } else {
            // The view is filled later, from invalidate(), once all data is available.
            mLastResultView = aView;
        }
    }

    @Override
    public void invalidate() {
        // This handles deferred requests: a pending last-result view is filled once and then
        // dropped, and a pending last-element selection is run once and then cleared.
        if (isAllDataAvailable()) {
            if (mLastResultView != null) {
                EventData lastData = getLastData();
                if (lastData != null) {
                    fillResultLayout(lastData, mLastResultView);
                }
                mLastResultView = null;
            }

            if (mLastDataSelectRequested) {
                mLastDataSelectRequested = false;
                mMarker.selectLastElement();
            }
        }
        super.invalidate();
    }

    public abstract int getRightPanelResId();

    public abstract int getRightPanelActiveResId();

    public boolean isRightPanelIconAvailable() {
        return true;
    }

	@Override
	protected void onDetachedFromWindow() {
		// The callback is cleared and the animation stopped so the drawable no longer refers to a
		// detached view.
		if (mLoadingAnimation != null) {
			mLoadingAnimation.setCallback(null);
			mLoadingAnimation.stop();
			mLoadingAnimation = null;
			setImageDrawable(null);
		}

		super.onDetachedFromWindow();
	}
}
