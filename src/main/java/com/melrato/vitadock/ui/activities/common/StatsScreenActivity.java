/*
 * Base activity for a statistics screen that plots chart data over a time range. Subclasses supply
 * the layout, the header text, and the remembered chart index and period. In portrait it shows one
 * chart set to a three-day range with no marker. In landscape it fills a tab layout with charts
 * and adds a period button, a collapsible details panel, pinch zoom and vertical swipes between
 * charts. The visible span is held by the DataProviderManager singleton: setPeriod, the pinch
 * handler and setDaysDisplayed all end in its setTimeRange, and this activity registers itself
 * there in onCreate and onResume and clears itself on pause, destroy and finish. The finger count
 * from dispatchTouchEvent, together with mClearState and mInScaleGesture, decides when the gesture
 * detectors see events, and mWhileInAnimation blocks touches and further panel toggles while the
 * panel animates.
 */
package com.melrato.vitadock.ui.activities.common;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.melrato.vitadock.R;
import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.sound.SoundManager;
import com.melrato.vitadock.ui.animation.BoundsAnimation;
import com.melrato.vitadock.ui.interfaces.IChartsActivity;
import com.melrato.vitadock.ui.interfaces.IOnInterceptTouchListener;
import com.melrato.vitadock.ui.layouts.ViewSelector;
import com.melrato.vitadock.ui.widgets.ICheckable;
import com.melrato.vitadock.ui.widgets.VDButton;
import com.melrato.vitadock.ui.widgets.VDTextView;
import com.melrato.vitadock.ui.widgets.charts.Chart;
import com.melrato.vitadock.ui.widgets.charts.ChartScroller;
import com.melrato.vitadock.ui.widgets.charts.DataProviderManager;
import com.melrato.vitadock.ui.widgets.charts.DetailsPanel;
import com.melrato.vitadock.ui.widgets.charts.Marker;
import com.melrato.vitadock.ui.widgets.charts.MarkerView;
import com.melrato.vitadock.ui.widgets.tabs.TabsController;
import com.melrato.vitadock.ui.widgets.tabs.TabsLayout;
import com.melrato.vitadock.utils.Alert;
import com.melrato.vitadock.utils.Utils;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import junit.framework.Assert;

/**
 * Subclasses implement the abstract hooks below; the period and chart index they store are read
 * back by the next onCreate.
 */
public abstract class StatsScreenActivity extends VitadockActivity implements IChartsActivity, TabsController.IOnTabSwitchListener {

    /**
     * Period indexes PERIOD_1_DAY to PERIOD_3_MONTHS index PERIOD_LABELS and are cycled by
     * onPeriodButton modulo PERIODS_AMOUNT; PERIOD_INDETERMINED marks that no period has been
     * applied yet.
     */
    protected static final int PERIOD_INDETERMINED = -1;
    protected static final int PERIOD_1_DAY = 0;
    protected static final int PERIOD_1_WEEK = 1;
    protected static final int PERIOD_1_MONTH = 2;
    protected static final int PERIOD_3_MONTHS = 3;
    protected static final int PERIODS_AMOUNT = 4;
    /**
     * Used when the subclass has no remembered period; 1 is PERIOD_1_WEEK.
     */
    protected static final int DEFAULT_PERIOD = 1;
    protected static final int[] PERIOD_LABELS = new int[]{
            R.string.stats_screen_hor_one_day,
            R.string.stats_screen_hor_one_week,
            R.string.stats_screen_hor_one_month,
            R.string.stats_screen_hor_three_months};
    /**
     * Panel widths in dp. onCreate replaces these defaults with integer resources, and every use
     * multiplies by sDensity and rounds, e.g. 70 dp at density 1.5 gives 105 px.
     */
    protected int DETAILS_PANEL_COLLAPSED_WIDTH = 70; // dimensions in
                                                      // DPs
    protected int DETAILS_PANEL_EXPANDED_WIDTH = 125;
    /**
     * 24 h × 60 min × 60 s × 1000 ms.
     */
    private static final long MILLISECONDS_PER_DAY = 86400000L;

    /**
     * Inclusive upper bounds of the visible span for each x-label type chosen in
     * setXLabelsAndPerdiodBtnLabel: up to 3 days, up to 14 days, up to 50 days, and anything
     * longer.
     */
    private static final long XLABEL_6H_MAX_TIME = MILLISECONDS_PER_DAY * 3L;    // 3 days
    private static final long XLABEL_WEEK_MAX_TIME = MILLISECONDS_PER_DAY * 14L; // 2 weeks
    private static final long XLABEL_MONTH_MAX_TIME = MILLISECONDS_PER_DAY * 50L;    // 50 days

    /**
     * Left inset of the plot area, used as raw pixels (not density-scaled) in onScale when mapping
     * the pinch focus to a time.
     */
    protected static final int CHARTS_LEFT_MARGIN = 60;

    /**
     * Display density, refreshed in each onCreate and used for every dp-to-px conversion of the
     * panel widths.
     */
    private static float sDensity;
    private static final String TAG = "StatsScreenActivity";

    protected abstract int getEventTypePresented();

    /**
     * Layout inflated into custom_stats_stub of the shared stats_screen layout.
     */
    protected abstract int getLayoutID();

    protected abstract int getHeaderTextID();

    /**
     * Index of the tab layout child that getCurrentChart treats as current; the landscape onCreate
     * also shows this child first.
     */
    protected abstract int getLastChosenDiagram();

    protected abstract void setLastChosenDiagram(int diagram);

    /**
     * May return PERIOD_INDETERMINED, in which case onCreate falls back to DEFAULT_PERIOD.
     */
    protected abstract int getLastChosenPeriod();

    protected abstract void setLastChosenPeriod(int period);

    /**
     * Every chart on screen: the single portrait chart, or each child of mTabsLayout in landscape.
     * onResume registers them and invalidateAllChartsTime refreshes them.
     */
    private List<Chart> mCharts;
    private VDTextView mChartHeader;
    private VDTextView mChartDescription;
    private ViewSelector mLegendSelector;
    private VDButton mPeriodButton;
    private long mCurrentTime;
    private DetailsPanel mDetailsPanel;
    private MarkerView mMarkerView;
    /**
     * Null in portrait; onTouchEvent and dispatchTouchEvent rely on that to skip the animation
     * check.
     */
    private TabsController mTabsController;
    private TabsLayout mTabsLayout;
    private ScrollView mTabsScrollView;
    private ICheckable mDetailsPanelOpenCloseButton;
    private ViewGroup mTabsControllerContainer;
    private ViewGroup mDetailsPanelContainer;
    /**
     * Starts undefined so the first setPeriod call sets the range outright instead of resizing the
     * current one.
     */
    private int mCurrentPeriod = PERIOD_INDETERMINED;

    private ScaleGestureDetector mScaleGestureDetector;
    /**
     * True from onScaleBegin to onScaleEnd; while it is set the touch listener keeps feeding the
     * detectors and intercepts events.
     */
    private boolean mInScaleGesture;
    /**
     * Fingers down as counted in dispatchTouchEvent, clamped so it never goes below zero.
     */
    private int mTouches;
    /**
     * True when no gesture is in progress; a pinch clears it, and it is set again only once no
     * fingers are counted.
     */
    private boolean mClearState;
    /**
     * Set while a panel open or close animation runs; touches are swallowed and further toggles
     * refused until the last animation ends.
     */
    private boolean mWhileInAnimation;
    private GestureDetector mBasicGestureDetector;

    @Override
    public void onCreate(Bundle aSavedInstanceState)
    {
        super.onCreate(aSavedInstanceState);

        // Shared frame; the subclass layout and the legend are inflated into its stubs below.
        setContentView(R.layout.stats_screen);

        // Get panel width (collapsed and expanded) values from resources,
        // in DPs...
        DETAILS_PANEL_COLLAPSED_WIDTH = getResources().getInteger(R.integer.stats_right_panel_collapsed_width);
        DETAILS_PANEL_EXPANDED_WIDTH = getResources().getInteger(R.integer.stats_right_panel_expanded_width);

        sDensity = getResources().getDisplayMetrics().density;

        // Make this activity the one the data provider works with. The scroller is a singleton, so
        // its thread is stopped before it is started again for this screen.
        DataProviderManager.getInstance().setChartsActivity(this);
        ChartScroller.getInstance().stopScrollingThread();
        ChartScroller.getInstance().startScrollingThread();

        ViewStub customStatsStub = (ViewStub)findViewById(R.id.custom_stats_stub);
        customStatsStub.setLayoutResource(getLayoutID());
        // Must inflate before the findViewById calls below, which look up views that come from the
        // subclass layout.
        customStatsStub.inflate();

        mInScaleGesture = false;
        // Start with no gesture in progress.
        mClearState = true;

        // The reference time from which setDaysDisplayed computes the range.
        mCurrentTime = new Date().getTime();

        mCharts = new LinkedList<Chart>();

        // TODO Find a better, faster and smarter way of finding the layout mode. We are creating tabs and so on for a
        // portrait layout even when is not needed. Plus there are many findViewById
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mTabsController = null;

            ((VDTextView)findViewById(R.id.header_text_title_id)).setText(getHeaderTextID());

            mChartDescription = (VDTextView)findViewById(R.id.subheader_text_title_id);

            Chart chart = (Chart)findViewById(R.id.stats_graph);
            // Sets both the scroll limit and the visible range to the three-day range that
            // Utils.getTimeRange computes from mCurrentTime.
            setDaysDisplayed(3);
            chart.setXLabelType(Chart.XLABELS_DAYS);
            // The portrait chart gets no marker, details panel or listener, so taps place no
            // marker here.
            chart.disableMarker();
            mCharts.add(chart);

            int legendLayoutId = chart.getLegendLayoutId();
            // -1 means the chart has no legend layout.
            if (legendLayoutId != -1) {
                ViewStub legendStub = (ViewStub)findViewById(R.id.legend_stub);
                legendStub.setLayoutResource(legendLayoutId);
                legendStub.inflate();
                chart.setLegendView(legendStub);
            }

            // The header was set directly above; this fills the subheader with the period text of
            // the range just set.
            updateLabel();
        }
        else { // layout landscape

            // The top bar is looked up with a null check; bringToFront draws it above its sibling
            // views.
            View topBar = findViewById(R.id.stats_top_bar);
            if (topBar != null) {
                topBar.bringToFront();
            }

            mTabsController = (TabsController)findViewById(R.id.stats_right_panel);
            mTabsControllerContainer = (ViewGroup)findViewById(R.id.stats_relative_layout);

            mDetailsPanelContainer = (ViewGroup)findViewById(R.id.stats_panel_container);

            mDetailsPanelOpenCloseButton = (ICheckable)findViewById(R.id.stats_panel_open_button);

            mChartHeader = (VDTextView)findViewById(R.id.stats_header);

            mChartDescription = (VDTextView)findViewById(R.id.stats_desc);

            mTabsLayout = (TabsLayout)findViewById(R.id.scrollable_stats);

            mTabsScrollView = (ScrollView)findViewById(R.id.stats_panel_icon_list_scroll);

            mPeriodButton = (VDButton)findViewById(R.id.stats_period_selector);

            mMarkerView = (MarkerView)findViewById(R.id.stats_marker_view);

            mDetailsPanel = (DetailsPanel)findViewById(R.id.stats_panel_marker_data);

            // The details panel starts hidden and its button disabled. invalidateAllChartsTime and
            // onTabPageSelected enable the button once the shown chart is not empty.
            mDetailsPanel.setVisibility(View.INVISIBLE);
            ((View)mDetailsPanelOpenCloseButton).setEnabled(false);

            // Size the container to match the button's checked state, converting dp to px.
            // requestLayout is needed for the new width to take effect.
            if (mDetailsPanelOpenCloseButton.isChecked()) {
                mDetailsPanelContainer.getLayoutParams().width = Math.round(DETAILS_PANEL_EXPANDED_WIDTH * sDensity);
            }
            else {
                mDetailsPanelContainer.getLayoutParams().width = Math.round(DETAILS_PANEL_COLLAPSED_WIDTH * sDensity);
            }
            mDetailsPanelContainer.requestLayout();
            mDetailsPanelContainer.invalidate();

            // Every child of the tab layout must be a Chart, because each one is cast. All charts
            // share the one details panel and marker view, and they report taps to mChartListener.
            final int CHARTS_AMOUNT = mTabsLayout.getChildCount();
            for (int childIndex = 0; childIndex < CHARTS_AMOUNT; childIndex++) {
                Chart chart = (Chart)mTabsLayout.getChildAt(childIndex);
                mCharts.add(chart);
                chart.setDetailsPanel(mDetailsPanel);
                chart.setMarkerView(mMarkerView);
                chart.setListener(mChartListener);
            }

            // Landscape-only gestures: a pinch changes the time span and a vertical fling switches
            // charts.
            mScaleGestureDetector = new ScaleGestureDetector(this, mOnScaleListener);
            mBasicGestureDetector = new GestureDetector(this, mOnSwipeGestureListener);
            mTabsLayout.setOnTouchListener(new IOnInterceptTouchListener() {
                // While idle or pinching, the event goes to both detectors and counts as handled
                // if either one used it. After a pinch, while fingers are still down, events are
                // swallowed; once the count is back to zero, the idle state is restored.
                public boolean onTouch(View aView, MotionEvent aMotionEvent) {
                    boolean handled = true;

                    if (mClearState || mInScaleGesture) {
                        handled = false;
                        if (mScaleGestureDetector != null) {
                            handled |= mScaleGestureDetector.onTouchEvent(aMotionEvent);
                        }
                        if (mBasicGestureDetector != null) {
                            handled |= mBasicGestureDetector.onTouchEvent(aMotionEvent);
                        }
                    } else if (mTouches <= 0) {
                        mClearState = true;
                    }

                    return handled;
                }

                // Same gating as onTouch, but here the detectors are only fed. The event is
                // intercepted only during a pinch, or after one while fingers remain down, so
                // other touches still reach the charts.
                public boolean onInterceptTouch(View aView, MotionEvent aMotionEvent) {
                    boolean handled = true;

                    if (mClearState || mInScaleGesture) {
                        handled = mInScaleGesture;
                        if (mScaleGestureDetector != null) {
                            mScaleGestureDetector.onTouchEvent(aMotionEvent);
                        }
                        if (mBasicGestureDetector != null) {
                            mBasicGestureDetector.onTouchEvent(aMotionEvent);
                        }
                    } else if (mTouches <= 0) {
                        mClearState = true;
                    }

                    return handled;
                }
            });

            // With mCurrentPeriod still undefined, this first call sets the range through
            // setDaysDisplayed.
            setPeriod((getLastChosenPeriod() == PERIOD_INDETERMINED) ? DEFAULT_PERIOD : getLastChosenPeriod());

            mTabsController.setOnTabSwitchListener(this);

            // Shows the remembered chart index, which is the same index getCurrentChart reads, so
            // both agree from the start.
            mTabsLayout.setDisplayedChild(getLastChosenDiagram(), false);

            // ensure that all the views has been correctly configured
            for (int childIndex = CHARTS_AMOUNT; --childIndex >= 0;) {
                Chart chart = (Chart)mTabsLayout.getChildAt(childIndex);
                chart.onViewRestored();
            }

            // Match the x-labels and the period button text to the span that DataProviderManager
            // now holds.
            setXLabelsAndPerdiodBtnLabel(DataProviderManager.getInstance().getTimeDt());
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        boolean handled;

        // While the panel animates, the event is consumed here and never reaches the base class.
        if ((mTabsController != null) && isAnimating()) {
            Log.d(TAG, "Right Panel in animation... returning true!");
            handled = true;
        }
        else {
            handled = super.onTouchEvent(event);
        }

        return handled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent aMotionEvent)
    {
        // Counts fingers down minus fingers up. Only ACTION_DOWN, ACTION_UP and ACTION_CANCEL are
        // counted, so a second finger (ACTION_POINTER_DOWN) does not change the count.
        if ((aMotionEvent.getAction() == MotionEvent.ACTION_UP) || (aMotionEvent.getAction() == MotionEvent.ACTION_CANCEL)) {
            --mTouches;
        }
        else if (aMotionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            ++mTouches;
        }

        // Clamp so an unmatched UP or CANCEL cannot drive the count below zero.
        if (mTouches < 0) {
            mTouches = 0;
        }
        // While the panel animates, the event is replaced by a cancel event
        return super.dispatchTouchEvent((mTabsController != null) && isAnimating() ? MotionEvent.obtain(
                aMotionEvent.getDownTime(), aMotionEvent.getEventTime(), MotionEvent.ACTION_CANCEL,
                aMotionEvent.getX(), aMotionEvent.getY(), aMotionEvent.getMetaState()) : aMotionEvent);
    }

    /**
     * Pinch handler: records the pinch in the shared flags and turns each span change into a
     * change of the time span around the time under the fingers.
     */
    private ScaleGestureDetector.OnScaleGestureListener mOnScaleListener = new ScaleGestureDetector.OnScaleGestureListener() {

        // If fingers are still down, mClearState stays false until the touch listener sees the
        // count reach zero.
        public void onScaleEnd(ScaleGestureDetector detector) {
            mInScaleGesture = false;
            if (mTouches == 0) {
                mClearState = true;
            }
        }

        // Screen width in pixels, read at pinch start; onScale uses it as the chart width only
        // when mTabsLayout is null.
        int mScreenSizeX;

        public boolean onScaleBegin(ScaleGestureDetector detector) {
            mInScaleGesture = true;
            mClearState = false;
            mScreenSizeX = getResources().getDisplayMetrics().widthPixels;
            return true;
        }

        public boolean onScale(ScaleGestureDetector detector) {
            if (mInScaleGesture) {
                double currentSpan = (double)detector.getCurrentSpan();
                double lastSpan = (double)detector.getPreviousSpan();
                // The step is positive when the fingers close (the span shrinks), which widens the
                // time range, and negative when they spread. Each step is capped at ±0.02, e.g. a
                // span going from 300 to 310 px gives (300 − 310) / 100 = −0.1, which is clamped
                // to −0.02.
                double lastSizeChangePercentage = (lastSpan - currentSpan) / 100.0;

                // limit size change
                final double MAX_CHANGE = 0.02;
                if (lastSizeChangePercentage > MAX_CHANGE) {
                    lastSizeChangePercentage = MAX_CHANGE;
                }
                else if (lastSizeChangePercentage < -MAX_CHANGE) {
                    lastSizeChangePercentage = -MAX_CHANGE;
                }

                // The plot width is the tab layout width minus the left inset.
                double size = (double)mScreenSizeX;

                if (mTabsLayout != null) {
                    size = (double)(mTabsLayout.getWidth() - CHARTS_LEFT_MARGIN);
                }

                // Calculate const point of scale animation
                double x = detector.getFocusX() - CHARTS_LEFT_MARGIN;

                // The focus x, measured from the plot area's left edge, is clamped into [0, size].
                if (x < 0.0) {
                    x = 0.0;
                }
                else if (x > size) {
                    x = size;
                }

                // Fraction across the plot area, e.g. focus 360 px, margin 60 and width 660 give
                // 300 / 600 = 0.5, so the fixed time point is the middle of the current range.
                double xPercentage = x / size;

                if (xPercentage > 1.0) {
                    xPercentage = 1.0;
                }
                else if (xPercentage < 0.0) {
                    xPercentage = 0.0;
                }

                DataProviderManager dpm = DataProviderManager.getInstance();
                // With dt = 7 days and a step of −0.02, dtChange = 7 d × −0.02 × 2 = −0.28 d. The
                // span shrinks to 6.72 days, and the time at the focus fraction stays where it is;
                // updateTopBar then refreshes the header, the period text, the legend and the
                // details panel.
                long dt = dpm.getMaxTime() - dpm.getMinTime();
                long dtChange = (long)((double)dt * lastSizeChangePercentage * SEEMLESS_ZOOM_RATIO);

                changeTimePeriod(dtChange, dpm.getMinTime() + (long)((double)dt * xPercentage));

                //Update label and legend
                updateTopBar();

            }

            // Returning true only during a pinch tells the detector the event was used, so the
            // next step is measured from this event's span.
            return mInScaleGesture;
        }
    };

    /**
     * Multiplier applied to each capped pinch step in onScale.
     */
    private static final double SEEMLESS_ZOOM_RATIO = 2.0;

    /**
     * Grows or shrinks the visible span by dtChange while keeping constPoint at the same relative
     * position, updates the labels, then hands the new range to DataProviderManager.
     */
    private void changeTimePeriod(long dtChange, long constPoint) {
        DataProviderManager dpm = DataProviderManager.getInstance();
        long dt = dpm.getMaxTime() - dpm.getMinTime();

        // The span is kept between one day and 365 days, e.g. a 1.5-day span with dtChange −1 day
        // is cut to −0.5 day, so the result is exactly one day.
        if (dt + dtChange < MILLISECONDS_PER_DAY) {
            dtChange = MILLISECONDS_PER_DAY - dt;
        } else if (dt + dtChange > MILLISECONDS_PER_DAY * 365) {
            dtChange = MILLISECONDS_PER_DAY * 365 - dt;
        }

        // The change is split in proportion to the distances from constPoint. With min 0, max 10
        // days, constPoint 5 days and dtChange −2 days, min becomes 0 + 0.2 × 5 = 1 day and max
        // becomes 10 − 0.2 × 5 = 9 days: an 8-day span with day 5 still fixed.
        long newDt = dt + dtChange;

        //new times
        long minTime = (long)((double)dpm.getMinTime() - (double)dtChange / (double)dt * (double)(constPoint - dpm.getMinTime()));
        long maxTime = (long)((double)dpm.getMaxTime() + (double)dtChange / (double)dt * (double)(dpm.getMaxTime() - constPoint));

        // The range never extends past the latest scrollable time: the overflow is subtracted from
        // both ends, so the span is kept.
        if (maxTime > dpm.getMaxScrollTime()) {
            long offset = dpm.getMaxScrollTime() - maxTime;
            maxTime += offset;
            minTime += offset;
        }

        // The labels use the clamped span newDt and are set before the range itself.
        setXLabelsAndPerdiodBtnLabel(newDt);

        // A database error while setting the range is shown as an alert.
        try {
            dpm.setTimeRange(minTime, maxTime);
        } catch (DataBaseException exception) {
            Alert.showExceptionAlert(StatsScreenActivity.this, exception);
        }
    }

    /**
     * Chooses the x-label type and the period button text from a span in ms using the inclusive
     * XLABEL_* bounds, then applies the type to every chart in mTabsLayout. It needs mPeriodButton
     * and mTabsLayout, which only the landscape branch of onCreate sets. E.g. 10 days is above 3
     * and at most 14, giving type 2 and the one-week label.
     */
    private void setXLabelsAndPerdiodBtnLabel(long dataPeriod) {
        final int CHARTS_AMOUNT;
        int xLabelType;

        if (dataPeriod <= XLABEL_6H_MAX_TIME) {
            xLabelType = 0;
            mPeriodButton.setText(PERIOD_LABELS[PERIOD_1_DAY]);
        } else if (dataPeriod <= XLABEL_WEEK_MAX_TIME) {
            xLabelType = 2;
            mPeriodButton.setText(PERIOD_LABELS[PERIOD_1_WEEK]);
        } else if (dataPeriod <= XLABEL_MONTH_MAX_TIME) {
            xLabelType = 3;
            mPeriodButton.setText(PERIOD_LABELS[PERIOD_1_MONTH]);
        } else {
            xLabelType = 4;
            mPeriodButton.setText(PERIOD_LABELS[PERIOD_3_MONTHS]);
        }

        //update labels
        CHARTS_AMOUNT = mTabsLayout.getChildCount();
        for (int childIndex = CHARTS_AMOUNT; --childIndex >= 0;) {
            Chart chart = (Chart)mTabsLayout.getChildAt(childIndex);
            chart.setXLabelType(xLabelType);
        }
    }

    /**
     * Vertical fling switches charts: up shows the next chart and down the previous one, each
     * first starting an animated close of the details panel.
     */
    private GestureDetector.SimpleOnGestureListener mOnSwipeGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent aEvent1, MotionEvent aEvent2, float aVelocityX, float aVelocityY)
        {
            try {
                // The fling is ignored if the horizontal drift exceeds SWIPE_MAX_OFF_PATH pixels.
                if ((Math.abs(aEvent1.getX() - aEvent2.getX())) > SWIPE_MAX_OFF_PATH) {
                    // too much horizontal movement, not a vertical swipe
                }
                // upward swipe
                else if ((((aEvent1.getY() - aEvent2.getY()) > SWIPE_MIN_DISTANCE)) && (Math.abs(aVelocityY) > SWIPE_THRESHOLD_VELOCITY)) {
                    // Only when a later chart exists; at the last chart the fling does nothing.
                    if (mTabsLayout.getDisplayedChild() < (mTabsLayout.getChildCount() - 1)) {

                        setDetailsPanelVisibility(false, true);

                        mTabsLayout.showNext(true);
                    }
                }
                // downward swipe
                else if ((((aEvent2.getY() - aEvent1.getY()) > SWIPE_MIN_DISTANCE))
                        && (Math.abs(aVelocityY) > SWIPE_THRESHOLD_VELOCITY)) {
                    if (mTabsLayout.getDisplayedChild() > 0) {

                        setDetailsPanelVisibility(false, true);

                        mTabsLayout.showPrevious(true);
                    }
                }
            }
            catch (Exception e) {
                Log.e(TAG, "Fling failure!", e);
            }
            // Always reports the fling as unused; any exception above is only logged.
            return false;
        }
    };

    /**
     * Fling thresholds in raw pixels and pixels per second, not density-scaled.
     */
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;

    /**
     * Tap handling for the landscape charts; both callbacks report the tap as handled.
     */
    private Chart.IListener mChartListener = new Chart.IListener()
    {
        @Override
        public boolean onSingleTap(MotionEvent aMotionEvent, Chart aChart) {
            // A single tap hides the marker. If the marker is then not visible and the panel is
            // open, the panel closes with animation.
            aChart.hideMarker();

            Marker marker = aChart.getMarker();
            // Acts only in landscape (the panel exists), on a chart with a marker, all data
            // available and the marker enabled.
            if ((mDetailsPanel != null) && (marker != null) && aChart.isAllDataAvailable() && marker.isEnabled()) {
                aChart.invalidate();

                if (!marker.isMarkerVisible() && mDetailsPanelOpenCloseButton.isChecked()) {
                    setDetailsPanelVisibility(false, true);
                }

            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent aMotionEvent, Chart aChart) {
            Marker marker = aChart.getMarker();
            // Double tap also needs a non-empty chart. It moves the marker to the tap's x, calls
            // snapToCurrentEvent, redraws, and opens the panel if the marker is visible and the
            // panel is closed.
            if ((mDetailsPanel != null) && (marker != null) && aChart.isAllDataAvailable() && !aChart.isEmpty() && marker.isEnabled()) {
                marker.moveMarker(aMotionEvent.getX(), false);
                marker.snapToCurrentEvent();

                aChart.invalidate();
                if (marker.isMarkerVisible() && !mDetailsPanelOpenCloseButton.isChecked()) {
                    setDetailsPanelVisibility(true, true);
                }
            }
            return true;
        }
    };

    /**
     * Sets the scroll limit and the visible range from the range Utils.getTimeRange returns for
     * mCurrentTime and daysInRange, where index 0 is the start and 1 the end. changeTimePeriod
     * later reads that limit to keep ranges from passing the end.
     */
    private void setDaysDisplayed(int daysInRange) {

        long[] timeRange = Utils.getTimeRange(mCurrentTime, daysInRange);

        try {
            DataProviderManager.getInstance().setMaxScrollTime(timeRange[1]);
            DataProviderManager.getInstance().setTimeRange(timeRange[0], timeRange[1]);
        }
        catch (DataBaseException ex) {
            // A database error is shown as an alert.
            Alert.showExceptionAlert(this, ex);
        }

    }

    /**
     * mChartHeader exists only in landscape; portrait writes its header directly in onCreate.
     */
    private void setLabel(int labelStringID) {
        if (mChartHeader != null) {
            mChartHeader.setText(labelStringID);
        }
    }

    /**
     * mChartDescription is set in both orientations.
     */
    private void setPeriodString(String periodString) {
        mChartDescription.setText(periodString);
    }

    /**
     * Each time the screen returns, this activity and every chart are registered with the data
     * provider again; onPause undoes both.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        DataProviderManager.getInstance().setChartsActivity(this);
        // A database error while registering stops the loop at that chart and shows an alert.
        try {
            if (mCharts != null) {
                for (Chart chart : mCharts) {
                    chart.registerChart();
                }
            }
        } catch (DataBaseException ex) {
            Alert.showExceptionAlert(this, ex);
        }

    }

    @Override
    protected void onPause()
    {
        // Unregister before the base class pauses.
        DataProviderManager.getInstance().clearChartsActivity(this);
        DataProviderManager.getInstance().unregiserAllCharts();
        super.onPause();
    }

    @Override
    public void onBackPressed()
    {
        closeActivity();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // clearChartsActivity is called from onPause, onDestroy and finish, each time naming this
        // instance.
        DataProviderManager.getInstance().clearChartsActivity(this);
    }

    @Override
    public void finish()
    {
        super.finish();

        DataProviderManager.getInstance().clearChartsActivity(this);
    }

    /**
     * The close and home buttons behave the same: leave the screen, then play the exit sound.
     */
    public void close(View view)
    {
        closeActivity();
        SoundManager.getInstance().play(SoundManager.EXIT_SCREEN);
    }

    public void home(View view)
    {
        closeActivity();
        SoundManager.getInstance().play(SoundManager.EXIT_SCREEN);
    }

    /**
     * Clears the data providers and stops the scroller thread before finishing. The transition
     * override comes right after finish, so it applies to this exit.
     */
    private void closeActivity()
    {
        DataProviderManager.getInstance().clearDataProviders();
        ChartScroller.getInstance().stopScrollingThread();
        finish();
        overridePendingTransition(R.anim.hold_behind, R.anim.fade_out);

    }

    /**
     * Cycles through the periods 0 → 1 → 2 → 3 → 0; from PERIOD_INDETERMINED, −1 + 1 gives 0, one
     * day.
     */
    public void onPeriodButton(View view)
    {
        SoundManager.getInstance().play(13);

        int nextPeriod = (mCurrentPeriod + 1) % PERIODS_AMOUNT;
        setPeriod(nextPeriod);
    }

    /**
     * Maps a period index to a day count. assertTrue with false throws junit's
     * AssertionFailedError, so an unknown index ends in that error rather than returning −1.
     */
    private int getPeriodDaysAmount(int periodType)
    {
        int days;
        switch (periodType) {
        case PERIOD_1_DAY:
            days = 1;
            break;
        case PERIOD_1_WEEK:
            days = 7;
            break;
        case PERIOD_1_MONTH:
            days = 30;
            break;
        case PERIOD_3_MONTHS:
            days = 90;
            break;
        default:
            Assert.assertTrue("Unknown period type: " + periodType, false);
            days = -1; // should never happen
            break;
        }
        return days;
    }

    /**
     * Applies a period index; asking again for the current period does nothing. Needs the
     * landscape views such as mPeriodButton.
     */
    private void setPeriod(int periodType)
    {
        Assert.assertTrue(periodType != PERIOD_INDETERMINED);

        if (mCurrentPeriod != periodType) {
            // changeTimePeriod later sets this text again from the span. For the four periods (1,
            // 7, 30, 90 days) the span buckets give the same label.
            mPeriodButton.setText(PERIOD_LABELS[periodType]);

            // Remember the selected period
            setLastChosenPeriod(periodType);

            // Get current date's time..
            long now = new Date().getTime();
            
            mCurrentTime = now;
            final int days = getPeriodDaysAmount(periodType);
            final long daysInMillis = MILLISECONDS_PER_DAY * days;
            // First period: set the range outright, measured from the fresh mCurrentTime.
            if (mCurrentPeriod == PERIOD_INDETERMINED) {

                setDaysDisplayed(days);

            } else {
                DataProviderManager dpm = DataProviderManager.getInstance();
                // Later periods resize the current range to the new length around its centre, e.g.
                // going from 7 days to 1 day gives dtChange = 1 − 7 = −6 days.
                long dt = dpm.getMaxTime() - dpm.getMinTime();

                // For one day, if the centre lies within a day of the earliest scrollable time,
                // the fixed point becomes one day after that time instead of the centre.
                if ((periodType == PERIOD_1_DAY) && ((dpm.getMinTime() + dpm.getMaxTime()) / 2) < (dpm.getMinScrollTime() + MILLISECONDS_PER_DAY)) {
                    changeTimePeriod(daysInMillis - dt, dpm.getMinScrollTime() + MILLISECONDS_PER_DAY);
                } else {
                    changeTimePeriod(daysInMillis - dt, (dpm.getMinTime() + dpm.getMaxTime()) / 2);
                }
            }

            //Update label and legend
            updateTopBar();

            // Stored only after the range has changed, so the first-call check above still saw the
            // old value.
            mCurrentPeriod = periodType;
        }
    }

    // Updates top bar, if applicable: label, period string and legend
    private void updateTopBar()
    {
        updateLabel();
        updateLegend();
        // The details panel exists only in landscape; it shows the data of getCurrentChart.
        if (mDetailsPanel != null) {
            mDetailsPanel.showChartData(getCurrentChart());
        }
    }

    /**
     * Sets the header from the current chart's description (landscape only) and the period text
     * from DataProviderManager's current min and max times.
     */
    public void updateLabel()
    {
        if (mTabsLayout != null) {
            Chart currentGraph = getCurrentChart();
            setLabel(currentGraph.getDescStringId());
        }

        long startTime = DataProviderManager.getInstance().getMinTime();
        long endTime = DataProviderManager.getInstance().getMaxTime();

        String periodString = Utils.getPeriodString(startTime, endTime, true, this);
        setPeriodString(periodString);
    }

    /**
     * Tells every chart that the time period changed and redraws it, redraws the marker view when
     * shown, and enables the panel button only when the displayed chart is not empty.
     */
    public void invalidateAllChartsTime()
    {
        if (mCharts != null) {
            if ((mMarkerView != null) && mMarkerView.isShown()) {

                mMarkerView.invalidate();
            }

            for (Chart chart : mCharts) {
                chart.onTimePeriodChanged();
                chart.invalidate();
            }
            if (mTabsLayout != null && mDetailsPanelOpenCloseButton != null) {
                View v = mTabsLayout.getChildAt(mTabsLayout.getDisplayedChild());
                if (v instanceof Chart) {
                    Chart chart = (Chart)v;
                    ((View)mDetailsPanelOpenCloseButton).setEnabled(!chart.isEmpty());
                }
            }
        }
    }

    private void updateLegend()
    {
        // Does nothing while mLegendSelector is null; −1 from the chart hides every legend.
        if (mLegendSelector != null) {
            Chart currentGraph = getCurrentChart();
            int legendLayoutId = currentGraph.getLegendLayoutId();
            if (legendLayoutId == -1) {
                mLegendSelector.hideAllViews();
            } else {
                mLegendSelector.showView(legendLayoutId);
            }
        }
    }

    /**
     * Uses the remembered chart index, which onTabPageSelected keeps equal to the displayed child;
     * returns null in portrait.
     */
    private Chart getCurrentChart()
    {
        return (mTabsLayout != null ? (Chart)mTabsLayout.getChildAt(getLastChosenDiagram()) : null);
    }

    public boolean isAnimating()
    {
        return mWhileInAnimation;
    }

    // /////////////////////////////////////////////////////////////////////////
    // START Details Panel Open/Close Animation
    public void onOpenPanelButton(View view)
    {
        SoundManager.getInstance().play(13);

        // Passes the button's checked state at click time as the wanted visibility. Nothing
        // happens if an animation runs or the current chart is null or empty.
        changeDetailsPanelVisiblity(mDetailsPanelOpenCloseButton.isChecked(), true);
    }

    /**
     * False in portrait, where there is no button.
     */
    public boolean isDetailsPanelVisible()
    {
        return (mDetailsPanelOpenCloseButton != null ? mDetailsPanelOpenCloseButton.isChecked() : false);
    }

    /**
     * Changes the panel only if the button state differs from aVisible and no animation runs. The
     * button is set checked only after the change has started. Returns whether it started.
     */
    public boolean setDetailsPanelVisibility(boolean aVisible, boolean aAnimated)
    {
        boolean changed = false;

        if ((mDetailsPanelOpenCloseButton != null) && (mDetailsPanelContainer != null)
                && (!mWhileInAnimation) && (mDetailsPanelOpenCloseButton.isChecked() != aVisible)) {

            boolean doAnimation = changed = changeDetailsPanelVisiblity(aVisible, aAnimated);
            if (doAnimation) {
                mDetailsPanelOpenCloseButton.setChecked(aVisible);
            }

        }

        return changed;
    }

    /**
     * Starts the panel change and returns true, or returns false with no change if views are
     * missing, an animation runs, or the current chart is null or empty. Each animated change has
     * two phases, each half of getExpandDuration or getCollapseDuration, i.e. 500 ms each with the
     * default 1000 ms.
     */
    private boolean changeDetailsPanelVisiblity(boolean aShow, boolean aAnimated)
    {
        boolean success = false;

        Chart currentChart = getCurrentChart();

        if ((mDetailsPanelOpenCloseButton != null) && (mDetailsPanelContainer != null) && (!mWhileInAnimation)
                && (currentChart != null) && !currentChart.isEmpty()) {

            // Prevent multi press while in transition...
            mWhileInAnimation = aAnimated;

            Animation detailsOpenCloseButtonAnimation = null;
            Animation detailsPanelContainerAnimation = null;
            Animation tabsControllerContainerAnimation = null;
            Animation detailsPanelAnimation = null;

            View detailsOpenCloseButton = (View)mDetailsPanelOpenCloseButton;
            int expandedWidthInPx = Math.round(DETAILS_PANEL_EXPANDED_WIDTH * sDensity);
            int collapsedWidthInPx = Math.round(DETAILS_PANEL_COLLAPSED_WIDTH * sDensity);

            // Both fades are created here; each direction below sets their duration, offset and
            // listener and picks which view each one runs on.
            tabsControllerContainerAnimation = new AlphaAnimation(1.0f, 0.0f);
            detailsPanelAnimation = new AlphaAnimation(0.0f, 1.0f);
            if (aShow) {
                // //////////////////////////////////////
                // EXPAND...
                // //////////////////////////////////////

                // We need to expand this panel...
                onExpandStarted();

                // Expand: show the marker on the displayed chart before anything moves.
                showActiveChartMarker();

                // With aAnimated false, only the marker and the expand hooks run; no view's
                // visibility, width or alpha changes, and mWhileInAnimation stays false.
                if (aAnimated) {

                    // Half the total for each phase, e.g. 1000 ms gives 500 ms.
                    long expandAnimationDuration = getExpandDuration() >> 1;
                    // Animate selected chart image from showing in right panel to show it in left panel...
                    int checkedButtonId = mTabsController.getCheckedId();
                    // −1 means no tab button is checked, and the icon slide is skipped.
                    if (checkedButtonId != -1) {

                        final ImageView activeTabButton = (ImageView)mTabsController.findViewById(checkedButtonId);
                        final ImageView detailsPanelChartIcon = (ImageView)findViewById(R.id.stats_panel_chart_icon);
                        detailsPanelChartIcon.setImageDrawable(activeTabButton.getDrawable().getCurrent());

                        // Hide active tab button... but keep its space in the layout so rest of the buttons won't move
                        activeTabButton.setVisibility(View.INVISIBLE);
                        detailsPanelChartIcon.setVisibility(View.VISIBLE);

                        // In phase one the icon starts offset by the button's top within the
                        // visible scroll area and slides to its own place.
                        Animation transleteImageAnimation = new TranslateAnimation(0, 0, activeTabButton
                                .getTop()
                                - mTabsScrollView.getScrollY(), 0);
                        transleteImageAnimation.setDuration(expandAnimationDuration);
                        transleteImageAnimation.setInterpolator(getExpandInterpolator());

                        transleteImageAnimation.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation aAnimation)
                            {
                            }

                            @Override
                            public void onAnimationRepeat(Animation aAnimation)
                            {
                            }

                            @Override
                            public void onAnimationEnd(Animation aAnimation)
                            {
                                // At the end, show again the active tab button which has been hidden in
                                // changeDetailsPanelVisiblity()
                                activeTabButton.setVisibility(View.VISIBLE);
                            }
                        });
                        detailsPanelChartIcon.startAnimation(transleteImageAnimation);
                    }

                    // Fade out the tabs controller container and hide it at the end
                    tabsControllerContainerAnimation.setDuration(expandAnimationDuration);
                    tabsControllerContainerAnimation.setInterpolator(getExpandInterpolator());

                    tabsControllerContainerAnimation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation aAnimation)
                        {
                        }

                        @Override
                        public void onAnimationRepeat(Animation aAnimation)
                        {
                        }

                        @Override
                        public void onAnimationEnd(Animation aAnimation)
                        {
                            mTabsControllerContainer.setVisibility(View.INVISIBLE);
                        }
                    });

                    // Phase two: the panel fades in, the button turns from 180 to 360 degrees, and
                    // the container widens from the collapsed to the expanded width in px.
                    mDetailsPanel.setVisibility(View.VISIBLE);
                    detailsPanelAnimation.setDuration(expandAnimationDuration);
                    detailsPanelAnimation.setStartOffset(expandAnimationDuration);
                    detailsPanelAnimation.setInterpolator(getExpandInterpolator());

                    // Rotate "open/Close" button
                    detailsOpenCloseButtonAnimation = new RotateAnimation(180, 360, detailsOpenCloseButton.getWidth() >> 1,
                            detailsOpenCloseButton.getHeight() >> 1);
                    detailsOpenCloseButtonAnimation.setStartOffset(expandAnimationDuration);
                    detailsOpenCloseButtonAnimation.setDuration(expandAnimationDuration);

                    // Animate container width, so opened panel has more width...
                    detailsPanelContainerAnimation = new BoundsAnimation(mDetailsPanelContainer, collapsedWidthInPx,
                            expandedWidthInPx, mDetailsPanelContainer.getHeight(), mDetailsPanelContainer.getHeight());
                    detailsPanelContainerAnimation.setInterpolator(getExpandInterpolator());
                    detailsPanelContainerAnimation.setStartOffset(expandAnimationDuration);
                    detailsPanelContainerAnimation.setDuration(expandAnimationDuration);

                    detailsPanelContainerAnimation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation aAnimation)
                        {
                        }

                        @Override
                        public void onAnimationRepeat(Animation aAnimation)
                        {
                        }

                        @Override
                        public void onAnimationEnd(Animation aAnimation)
                        {
                            // The width animation is the last to end, so it clears
                            // mWhileInAnimation and calls onExpandEnded.
                            mWhileInAnimation = false;
                            onExpandEnded();
                        }
                    });

                    // The container width and button rotation animations are started after this
                    // branch.
                    mTabsControllerContainer.startAnimation(tabsControllerContainerAnimation);
                    mDetailsPanel.startAnimation(detailsPanelAnimation);
                }
                else {
                    // No animation applied...
                    onExpandEnded();
                }
            }
            else {
                // //////////////////////////////////////
                // COLLAPSE...

                onCollapseStarted();
                // Collapse: hide the marker and redraw the marker view first.
                hideActiveChartMarker();

                // Hide the details panel.... and show the Tab Controller again...
                if (aAnimated) {
                    // Half the total for each phase.
                    long collapseAnimationDuration = getCollapseDuration() >> 1;

                    // Animate selected chart image from left panel back to its place in right panel...
                    int checkedButtonId = mTabsController.getCheckedId();
                    if (checkedButtonId != -1) {

                        final ImageView activeTabButton = (ImageView)mTabsController.findViewById(checkedButtonId);
                        final ImageView detailsPanelChartIcon = (ImageView)findViewById(R.id.stats_panel_chart_icon);
                        detailsPanelChartIcon.setImageDrawable(activeTabButton.getDrawable().getCurrent());

                        // Hide active tab button... but keep its space in the layout so rest of the buttons won't move
                        activeTabButton.setVisibility(View.INVISIBLE);
                        detailsPanelChartIcon.setVisibility(View.VISIBLE);

                        // In phase two the icon slides from its own place down by the button's
                        // visible top; at the end the button reappears and the icon is hidden
                        // again.
                        Animation transleteImageAnimation = new TranslateAnimation(0, 0, 0, activeTabButton.getTop()
                                - mTabsScrollView.getScrollY());
                        transleteImageAnimation.setDuration(collapseAnimationDuration);
                        transleteImageAnimation.setStartOffset(collapseAnimationDuration);
                        transleteImageAnimation.setInterpolator(getCollapseInterpolator());
                        transleteImageAnimation.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation aAnimation)
                            {
                            }

                            @Override
                            public void onAnimationRepeat(Animation aAnimation)
                            {
                            }

                            @Override
                            public void onAnimationEnd(Animation aAnimation)
                            {
                                // At the end, show again the active tab button which has been hidden in
                                // changeDetailsPanelVisiblity() and hide again the chart icon on left panel
                                activeTabButton.setVisibility(View.VISIBLE);
                                detailsPanelChartIcon.setVisibility(View.INVISIBLE);
                            }
                        });
                        detailsPanelChartIcon.startAnimation(transleteImageAnimation);
                    }

                    // The tabs container becomes visible at once; the fade started on it below
                    // runs from 0 to 1 in phase two.
                    mTabsControllerContainer.setVisibility(View.VISIBLE);
                    // This 1-to-0 fade runs on the details panel in phase one, and the panel is
                    // made invisible when it ends.
                    tabsControllerContainerAnimation.setDuration(collapseAnimationDuration);
                    tabsControllerContainerAnimation.setInterpolator(getExpandInterpolator());
                    tabsControllerContainerAnimation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation aAnimation)
                        {
                        }

                        @Override
                        public void onAnimationRepeat(Animation aAnimation)
                        {
                        }

                        @Override
                        public void onAnimationEnd(Animation aAnimation)
                        {
                            // At the end of the animation, we can hide the details panel
                            mDetailsPanel.setVisibility(View.INVISIBLE);
                        }
                    });

                    // This 0-to-1 fade runs on the tabs container in phase two; its end clears
                    // mWhileInAnimation and calls onCollapseEnded.
                    detailsPanelAnimation.setDuration(collapseAnimationDuration);
                    detailsPanelAnimation.setStartOffset(collapseAnimationDuration);
                    detailsPanelAnimation.setInterpolator(getExpandInterpolator());
                    detailsPanelAnimation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation aAnimation)
                        {
                        }

                        @Override
                        public void onAnimationRepeat(Animation aAnimation)
                        {
                        }

                        @Override
                        public void onAnimationEnd(Animation aAnimation)
                        {
                            mWhileInAnimation = false;

                            onCollapseEnded();
                        }
                    });

                    // Rotate "open/Close" button
                    detailsOpenCloseButtonAnimation = new RotateAnimation(180, 0, detailsOpenCloseButton.getWidth() >> 1,
                            detailsOpenCloseButton.getHeight() >> 1);
                    // In phase one the button turns back from 180 to 0 degrees and the container
                    // narrows to the collapsed width.
                    detailsOpenCloseButtonAnimation.setDuration(collapseAnimationDuration);

                    // Animate container width, so collapsed panel has less width...
                    detailsPanelContainerAnimation = new BoundsAnimation(mDetailsPanelContainer, expandedWidthInPx,
                            collapsedWidthInPx, mDetailsPanelContainer.getHeight(), mDetailsPanelContainer.getHeight());
                    detailsPanelContainerAnimation.setInterpolator(getCollapseInterpolator());
                    detailsPanelContainerAnimation.setDuration(collapseAnimationDuration);

                    // The fade-in goes to the tabs container and the fade-out to the details
                    // panel.
                    mTabsControllerContainer.startAnimation(detailsPanelAnimation);
                    mDetailsPanel.startAnimation(tabsControllerContainerAnimation);
                }
                else {
                    onCollapseEnded();
                }
            }

            // Start container animation

            if (detailsPanelContainerAnimation != null) {
                // Null when not animated, so only animated changes start these two.
                mDetailsPanelContainer.startAnimation(detailsPanelContainerAnimation);
            }

            // Start Rotation animation
            if (detailsOpenCloseButtonAnimation != null) {
                detailsOpenCloseButton.startAnimation(detailsOpenCloseButtonAnimation);
            }

            // Reports success even without animation.
            success = true;
        }
        return success;
    }

    /**
     * The marker helpers act on the displayed child of mTabsLayout, so they work only in
     * landscape.
     */
    private void showActiveChartMarker()
    {
        int activeTabIndex = mTabsLayout.getDisplayedChild();
        Chart activeChart = (Chart)mTabsLayout.getChildAt(activeTabIndex);
        Log.i(TAG, "showActiveChartMarker() chart index: " + activeTabIndex);

        activeChart.showMarker();
    }

    private void hideActiveChartMarker()
    {
        int activeTabIndex = mTabsLayout.getDisplayedChild();
        Chart activeChart = (Chart)mTabsLayout.getChildAt(activeTabIndex);
        activeChart.hideMarker();
        Log.i(TAG, "hideActiveChartMarker() chart index: " + activeTabIndex);
        if (mMarkerView != null) {
            mMarkerView.invalidate();
        }
    }

    /**
     * Subclasses may override the interpolators and durations; callers halve each duration for the
     * two phases.
     */
    protected Interpolator getExpandInterpolator()
    {
        return new AccelerateDecelerateInterpolator();
    }

    protected Interpolator getCollapseInterpolator()
    {
        return new AccelerateDecelerateInterpolator();
    }

    protected long getExpandDuration()
    {
        return 1000L;
    }

    protected long getCollapseDuration()
    {
        return 1000L;
    }

    // ////////////// OVERRIDE
    protected void onExpandStarted()
    {
    }

    /**
     * Empty hooks. The Started ones run before any animation; the Ended ones run when the last
     * animation finishes, or at once when there is no animation.
     */
    protected void onExpandEnded()
    {
    }

    protected void onCollapseStarted()
    {
    }

    protected void onCollapseEnded()
    {
    }

    // END Open/Close panel animation
    // /////////////////////////////////////////////////////////////////////////

    public void onTabPageSelected(ICheckable aTabHostButton, View aTabPage)
    {
        // Remember the shown chart so getCurrentChart and the next onCreate use it, then refresh
        // the top bar.
        setLastChosenDiagram(mTabsLayout.getDisplayedChild());
        updateTopBar();

        if (aTabPage instanceof Chart) {
            // the details panel button is enabled only for non-empty charts
            ((View)mDetailsPanelOpenCloseButton).setEnabled(!((Chart)aTabPage).isEmpty());
            Log.i(TAG, "" + this.getClass().getSimpleName() + ".setActiveChart(" + aTabPage.getClass().getSimpleName()
                    + ")");
            // Point the shared marker view at the newly shown chart.
            mMarkerView.setActiveChart((Chart)aTabPage);
        }
    }

    /**
     * Scrolls the tab button list so the target button is fully visible with EXTRA_SPACE px to
     * spare, and always returns true. E.g. bottom 520, scrollY 100 and height 400 give 420 > 400,
     * so it scrolls by 420 − 400 + 3 = 23 px.
     */
    public boolean beforeTabPageSwitch(ICheckable aFromTabHostButton, View aFromTabPage, ICheckable aToTabHostButton,
            View aToTabPage)
    {
        if (aToTabHostButton != null) {
            // will get scroll to the button if it is out of the visible
            // region
            final View button = (View)aToTabHostButton;
            final int EXTRA_SPACE = 3;

            int btnBottom = button.getBottom() - mTabsScrollView.getScrollY();
            if (btnBottom > mTabsScrollView.getHeight()) {

                mTabsScrollView.scrollBy(0, btnBottom - mTabsScrollView.getHeight() + EXTRA_SPACE);
            }

            int btnTop = button.getTop() - mTabsScrollView.getScrollY();
            // A button above the visible area scrolls the list up by its overhang plus the margin.
            if (btnTop < 0) {

                mTabsScrollView.scrollBy(0, btnTop - EXTRA_SPACE);
            }
        }
        return true;
    }

}
