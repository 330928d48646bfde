package com.melrato.vitadock.ui.widgets.charts;

import com.melrato.vitadock.models.EventData;

import java.util.List;

import junit.framework.Assert;

/**
 * Tracks a selection over an ordered list of events and the marker time, and turns marker drags
 * into either a selected event or an auto scroll speed. Index -1 means nothing is selected.
 */
public class Marker {

    private Chart mChart;

    private List<EventData> mEventDataList;

    /**
     * Index of the EventData that we are currently on.
     */
    private int mCurrentEventIndex;

    /**
     * Index of the EventData passed by the marker. It matters only when the marker is being
     * moved.
     */
    private int mLastPassedEventIndex;

    /**
     * The time the marker currently points at.
     */
    private long mCurrentTime;

    private boolean mEnabled;

    private static final double MAX_SCROLLING_SPEED = 1.0;

    private static final int MAX_SCROLL_BORDER_DIST = 20;

    /**
     * Horizontal distance within which the marker counts as being on an event.
     */
    private static final int MIN_JUMP_DX = 40;

    public Marker (Chart aChart) {
        mChart = aChart;
        mCurrentEventIndex = -1;
        mLastPassedEventIndex = -1;
        mCurrentTime = -1;
        mEnabled = true;
    }

    public void setEnabled (boolean aEnabled) {
        mEnabled = aEnabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    /**
     * The list is kept by reference, not copied. Indices held here are not reset, so clear()
     * should follow a change of data.
     */
    public void setData (final List<EventData> data) {
        mEventDataList = data;
    }

    /**
     * Searches for the nearest event according to time. The search starts at the
     * current selection, or at the first event if nothing is selected.
     * @param time
     */
    private void selectNearest (long time) {
        if (mEventDataList.isEmpty()) {
            return;
        }

        int prevCurrentEventIndex = mCurrentEventIndex;

        // With no selection the walk starts at the first event, so from there only a forward
        // search can happen.
        if (mCurrentEventIndex == -1) { //There is no previous selection
            mCurrentEventIndex = 0;
        }

        int dataListSize = mEventDataList.size();
        // Holds only if the list has not shrunk below the stored index since it was chosen.
        Assert.assertTrue(mCurrentEventIndex >= 0 && mCurrentEventIndex < dataListSize);


        EventData element = mEventDataList.get(mCurrentEventIndex);
        long min = Math.abs(element.getDate() - time);
        // The walk goes one way only and stops at the first available event that is farther away.
        // This finds the nearest event only when the list is sorted by date. Ties (dt equal to
        // min) move on, so of equal distances the farthest along wins.
        if (element.getDate() < time) {
            //start looking for next element which is nearer to the time
            for (int i = mCurrentEventIndex + 1; i < (dataListSize); i++) {
                element = mEventDataList.get(i);
                // Events without data for this chart are skipped and never selected by the walk.
                if (mChart.isDataAvailable(element)) {
                    long dt = Math.abs(element.getDate() - time);
                    if (dt <= min) {
                        min = dt;
                        mCurrentEventIndex = i;
                    } else {
                        break; //we don't need further search
                    }
                }
            }
        } else {
            //start looking for previous element which is nearer to the time
            for (int i = mCurrentEventIndex - 1; i >= 0; i--) {
                element = mEventDataList.get(i);
                if (mChart.isDataAvailable(element)) {
                    long dt = Math.abs(element.getDate() - time);
                    if (dt <= min) {
                        min = dt;
                        mCurrentEventIndex = i;
                    } else {
                        break; //we don't need further search
                    }
                }
            }
        }

        // The last passed event is updated only when the marker x is within MIN_JUMP_DX pixels of
        // the chosen event. releaseMarker later uses this to decide where to snap.
        if (mCurrentEventIndex != -1) {
            //check whether the marker was really on this element or not
            long currEventDate = mEventDataList.get(mCurrentEventIndex).getDate();
            float currEventX = mChart.getXCoord(currEventDate);
            float currentX = mChart.getXCoord(mCurrentTime);

            if (Math.abs(currEventX - currentX) < MIN_JUMP_DX) {
                mLastPassedEventIndex = mCurrentEventIndex;
            }
        }
        if (prevCurrentEventIndex != mCurrentEventIndex) {
            mChart.onMarkedResultChanged();
        }
    }

    /**
     * Moves to the closest earlier event that has data. If there is none, the selection stays and
     * no change is reported. From -1 the loop does not run.
     */
    public void selectPrevious() {
        if (mEventDataList.isEmpty()) {
            return;
        }

        int prevCurrentEventIndex = mCurrentEventIndex;

        for (int i = mCurrentEventIndex - 1; i >= 0; i--) {
            if (mChart.isDataAvailable(mEventDataList.get(i))) {
                mCurrentEventIndex = i;
                break;
            }
        }

        // Stepping counts as passing the event, so a following release does not jump away from it.
        mLastPassedEventIndex = mCurrentEventIndex;
        if (prevCurrentEventIndex != mCurrentEventIndex) {
            mChart.onMarkedResultChanged();
        }
    }


    /**
     * Mirror of selectPrevious going forward. From -1 the search starts at index 0.
     */
    private void selectNext() {
        if (mEventDataList.isEmpty()) {
            return;
        }

        int prevCurrentEventIndex = mCurrentEventIndex;
        int eventDataListSize = mEventDataList.size();
        for (int i = mCurrentEventIndex + 1; i < eventDataListSize; i++) {
            if (mChart.isDataAvailable(mEventDataList.get(i))) {
                mCurrentEventIndex = i;
                break;
            }
        }

        mLastPassedEventIndex = mCurrentEventIndex;

        if (prevCurrentEventIndex != mCurrentEventIndex) {
            mChart.onMarkedResultChanged();
        }
    }

    public EventData getCurrentData() {
        return mCurrentEventIndex >= 0 && mCurrentEventIndex < mEventDataList.size() ?
                mEventDataList.get(mCurrentEventIndex) : null;
    }

    protected List<EventData> getDataList () {
        return mEventDataList;
    }


    public void clear () {
        mCurrentEventIndex = -1;
        mLastPassedEventIndex = -1;
    }

    /**
     * Does nothing; the marker keeps its state when movement stops.
     */
    public void stopMovingMarker () {
    }

    /**
     * Moves the marker to the given x coordinate, limited to the chart area. Near the
     * chart borders the auto scroller is started instead of selecting an event.
     *
     * @param aXPos - x coordinate where the marker was moved
     * @param aConsiderAutoscroller if true, the auto scroller speed is set depending on the
     *                              distance from the chart borders
     * @return true, when it is worth to run the auto scroller, otherwise false.
     */
    public boolean moveMarker (float aXPos, boolean aConsiderAutoscroller) {
        boolean ret;

        //--------------- Marker Visibility Check Start --------------
        int chartAreaWidth = mChart.getChartAreaWidth();
        int chartLeftX = mChart.getChartAreaLeftX();
        int chartFirstElement = mChart.getChartAreaFirstEventX();

        // Clamps to the right edge of the chart area and to the x of the first event, so the
        // marker cannot go past either.
        float markerX = Math.min(aXPos, (chartLeftX + chartAreaWidth));
        markerX = Math.max(markerX, chartFirstElement);
        //--------------- Marker Visibility Check End ----------------

        float distFromLeft = (markerX - chartLeftX);
        if (distFromLeft < 0) {
            //we don't care about that if we're outside of the chart
            distFromLeft = 0;
        }

        float distFromRight = (chartAreaWidth - markerX + chartLeftX);
        if (distFromRight < 0) {
            //we don't care about the difference as well
            distFromRight = 0;
        }

        if (aConsiderAutoscroller) {
            DataProviderManager dpm = DataProviderManager.getInstance();

            // Speed grows linearly toward the border. At distFromLeft 0 it is -1.0, at 10 it is
            // -0.5, and at 20 it is 0. Negative means scrolling toward earlier times.
            if (distFromLeft < MAX_SCROLL_BORDER_DIST) {
                double scroll_speed = MAX_SCROLLING_SPEED * (distFromLeft - MAX_SCROLL_BORDER_DIST) / MAX_SCROLL_BORDER_DIST;
                ChartScroller.getInstance().setScrollingSpeed(scroll_speed);
                ret = true;
            } else if (distFromRight < MAX_SCROLL_BORDER_DIST && dpm.getMaxTime() < dpm.getMaxScrollTime()) {
                double scroll_speed = -MAX_SCROLLING_SPEED * (distFromRight - MAX_SCROLL_BORDER_DIST) / MAX_SCROLL_BORDER_DIST;
                ChartScroller.getInstance().setScrollingSpeed(scroll_speed);
                ret = true;
            } else {
                ret = false;
                // Away from the borders, scrolling stops and the marker selects by time instead.
                ChartScroller.getInstance().setScrollingSpeed(0.0);

                mCurrentTime = mChart.getTimeByXCoord(markerX);
                selectNearest(mCurrentTime);
            }
        } else {
            ret = false;

            mCurrentTime = mChart.getTimeByXCoord(markerX);
            selectNearest(mCurrentTime);
        }

        return ret;
    }

    /**
     * Selects the nearest element whose time is not after the given time.
     * @param time
     */
    public void setBefore (long time) {
        selectNearest(time);
        // selectNearest may land after the given time; stepping back ends at the earliest event
        // with data even if that event is still later.
        while (mCurrentEventIndex > 0 && getCurrentData().getDate() > time) {
            int prevIndex = mCurrentEventIndex;
            selectPrevious();
            if (prevIndex == mCurrentEventIndex) {
                break;
            }
        }
    }

    public void selectLastElement () {
        // Long.MAX_VALUE makes every event count as not after the time, so the last available one
        // is chosen.
        setBefore (Long.MAX_VALUE);
    }

    /**
     * Called when the marker is released; moves the selection to a neighbour of the last
     * passed event if the marker ended up far from it, then snaps to the current event.
     */
    public void releaseMarker () {
        if (mCurrentEventIndex != -1 && mLastPassedEventIndex != -1) {
            long prevDate = mEventDataList.get(mLastPassedEventIndex).getDate();
            float lastEventX = mChart.getXCoord(prevDate);
            float currentX = mChart.getXCoord(mCurrentTime); //this could be greater than the x coord of the mLastPassedEventIndex
            // The selection moves only when the marker was released at least MIN_JUMP_DX pixels
            // from the last passed event. It then steps to that event's neighbour on the side the
            // marker went.
            if (Math.abs(lastEventX - currentX) >= MIN_JUMP_DX) {
                mCurrentEventIndex = mLastPassedEventIndex;
                if (mCurrentTime < prevDate) {
                    selectPrevious();
                } else {
                    selectNext();
                }
            }
        }
        snapToCurrentEvent();
    }

    public void snapToCurrentEvent() {
        if (mCurrentEventIndex != -1) {
            mCurrentTime = getCurrentData().getDate();

            mChart.showSelection();
        }

        // Runs even with no selection, so speed scrolling always stops on release.
        ChartScroller.getInstance().stopIfSpeedScrolling();
    }

    public float getXPos () {
        return mChart.getXCoord(mCurrentTime);
    }

    /**
     * Also false after the data list shrinks below the stored index.
     */
    public boolean isMarkerVisible () {
        return mCurrentEventIndex >= 0 && mCurrentEventIndex < mEventDataList.size();
    }

}
