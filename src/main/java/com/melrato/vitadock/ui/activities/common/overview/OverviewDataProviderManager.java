/*
 * Loads every event of the overview types from MainDBManager into one list and pages through it a
 * week at a time for an overview screen. RangeIterator walks list indices backward or forward and
 * offers each event to WeekRangeConsumer, which drops it into the matching day and hour-range slot
 * of a WeekRangeContainer until an event falls outside the week. The iterator keeps the inclusive
 * index span [mStartIdxEvents, mEndIdxInEvents] placed in the current week, so the next page
 * continues from that span's edge. The singleton needs onCreate and then onResume before the
 * prepare and read calls. onPause releases the list and the week only once no activity is still
 * registered.
 */
package com.melrato.vitadock.ui.activities.common.overview;

import android.app.Activity;
import android.util.Log;

import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.db.MainDBManager;
import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.structures.HoursRangesPerDayConfig;
import com.melrato.vitadock.structures.TimeRangeContainer;
import com.melrato.vitadock.structures.WeekRangeContainer;
import com.melrato.vitadock.utils.Utils;

import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

import junit.framework.Assert;

/**
 * Class managing data provided to Overview Activity, one week at a time.<br/>
 * <b>How to use:</b>
 * <ul>
 * <li>
 * onCreate - call with first day of week at midnight  <code>mManager.onCreate(date, hoursRanges);</code>
 * </li>
 *  <li>
 * onResume - call to fill the current week <code>mManager.onResume();</code>
 * </li>
 * <li>
 * prepare, call when user want change week data, then read the week with
 * <code>mManager.prepareNext(); mManager.getWeekRange();</code>
 * </li>
 * <li>
 * onPause - call when activity is get into background <code>mManager.onPause();</code>
 * </li>
 * </ul>
 */
public final class OverviewDataProviderManager {

    /**
     * Created lazily by getInstance and never cleared in this class, so its paging state outlives
     * any single activity.
     */
    private static OverviewDataProviderManager _INSTANCE = null;
    /**
     * Both are set by onCreate and dereferenced everywhere else, so calling onResume, the prepare
     * methods or the getters before onCreate throws NullPointerException.
     */
    private WeekRangeConsumer consumer;
    private RangeIterator iterator;
        /*
        ========================================================================
        LIFECYCLE
        ========================================================================
     */

    private OverviewDataProviderManager() {

    }

    /**
     * The first call creates the instance and logs that it did not exist; later calls return the
     * same object.
     */
    public static OverviewDataProviderManager getInstance() {
        if (_INSTANCE == null) {
            Log.i(CommonConstants.DEBUG_LOG_TAG, "OverviewDataProvider not exist");
            _INSTANCE = new OverviewDataProviderManager();
        }
        return _INSTANCE;
    }

    /**
     * Need to call for set up current first day of week start time stamp
     *
     * @param firstDayOfWeekAtMidnight
     */
    public void onCreate(long firstDayOfWeekAtMidnight, HoursRangesPerDayConfig hoursRanges) {
        // Replaces any previous consumer and iterator, so each onCreate drops earlier paging state
        // and starts from the given week.
        consumer = new WeekRangeConsumer(firstDayOfWeekAtMidnight, hoursRanges);
        iterator = new RangeIterator(consumer);
        // Cleared so the next onResume fills the new week even if the manager was already resumed.
        mIsInited = false;
        // The database query runs here; on DataBaseException the trace is printed and events stays
        // null, so RangeIterator.onResume repeats the query.
        try {
            iterator.onCreate();
        } catch (DataBaseException e) {
            e.printStackTrace();
        }
    }

    public void onResume() throws DataBaseException {
        // Lets several registered activities call onResume while the week is filled only once,
        // until onPause or onCreate clears the flag.
        if (!mIsInited) {

            iterator.onResume();
            mIsInited = true;

        }
    }

    public void onPause() {
        // The manager is shared by registered activities, so data is released only after the last
        // one has unregistered; an activity must unregister before its onPause call for that call
        // to take effect.
        if (!isAnyActivityRegistered()) {
            iterator.onPause();
            mIsInited = false;
        }
    }

    public boolean isInited() {
        return mIsInited;
    }

    /**
     * The set is created lazily and is a HashSet, so registering the same class twice stores it
     * once and one unregister removes it; a null class fails the JUnit assertion with
     * AssertionFailedError.
     */
    public void registerActivity(Class<? extends Activity> activityClass) {
        if (mActivities == null) {
            mActivities = new HashSet<Class<? extends Activity>>();
        }
        Assert.assertNotNull(activityClass);
        mActivities.add(activityClass);
    }

    /**
     * Removing a class that was never registered, or calling before any registration, changes
     * nothing.
     */
    public void unregisterActivity(Class<? extends Activity> activityClass) {
        Assert.assertNotNull(activityClass);
        if (mActivities != null) {
            mActivities.remove(activityClass);
        }
    }

    public boolean isAnyActivityRegistered() {
        return mActivities != null && !mActivities.isEmpty();
    }

        /*
        ========================================================================
        FIELDS
        ========================================================================
     */

    private boolean mIsInited = false;
    /**
     * Activity classes currently using the manager; null until the first registerActivity.
     */
    private HashSet<Class<? extends Activity>> mActivities;

        /*
        ========================================================================
        USAGE
        ========================================================================
     */

    public boolean hasEventsInPrevWeek() {
        // Only checks that an unplaced list index exists below the current position, not that its
        // event falls in the previous week, so preparePrevious can still leave the week empty.
        return iterator.hasPrev();
    }

    public void preparePrevious() throws DataBaseException {
        iterator.movePrevRange();
    }

    public boolean hasEventInNextWeek() {
        return iterator.hasNext();
    }

    public void prepareNext() throws DataBaseException {
        iterator.moveNextRange();
    }

    /**
     * Returns the consumer's field directly: null after onPause, and a new object after each
     * prepare call.
     */
    public WeekRangeContainer<GlucoSegregatedEvents> getWeekRange() {
        return consumer.mWeekRange;
    }

    /**
     * Moved by one week on every prepare call, even when no event lands in the new week.
     */
    public long getFirstDayOfWeek() {
        return consumer.mFirstDayOfWeekAtMidnight;
    }


    /**
     * Class allows insert values to current week
     */
    class WeekRangeConsumer implements Consumer {


        /**
         * Covers [mFirstDayOfWeekAtMidnight, one week later); rebuilt on resume and on each move.
         */
        public WeekRangeContainer<GlucoSegregatedEvents> mWeekRange;
        public long mFirstDayOfWeekAtMidnight;
        private HoursRangesPerDayConfig mHourRanges;
        /**
         * Reset by onCreate and by each move but not by onResume, so after a pause and resume it
         * still reports the earlier fill.
         */
        private boolean wasAnyEventAdd;

        public WeekRangeConsumer(long firstDayOfWeekAtMidnight, HoursRangesPerDayConfig hourRanges) {
            mFirstDayOfWeekAtMidnight = firstDayOfWeekAtMidnight;
            mHourRanges = hourRanges;
        }

        @Override
        public void onCreate() {
            wasAnyEventAdd = false;
        }

        @Override
        public void onResume() {
            long includedStartWeekTime = mFirstDayOfWeekAtMidnight;
            // Adding one to Calendar.WEEK_OF_MONTH gives the exclusive end one week after the
            // start.
            long excludedEndWeekTime = Utils.addCalendarFieldValueToTime(mFirstDayOfWeekAtMidnight, Calendar.WEEK_OF_MONTH, 1);
            mWeekRange = new WeekRangeContainer<GlucoSegregatedEvents>(includedStartWeekTime, excludedEndWeekTime, mHourRanges);
            // onResume fills from the newest events backward, so the cursor starts at the last day
            // and last hour range.
            moveIndexesAtEnd();
        }

        @Override
        public void onPause() {
            mWeekRange = null;
        }

        /**
         * The fill methods move this cursor in only one direction between resets, so events must
         * arrive newest-first for putPrev and oldest-first for putNext to be placed.
         */
        private int currentDayIdx;
        private int currentHourIdx;

        /**
         * With 7 days and 4 hour ranges the cursor lands on day 6, hour 3.
         */
        private void moveIndexesAtEnd() {
            currentDayIdx = mWeekRange.getDaysCount() - 1;
            currentHourIdx = mWeekRange.getHourRangesCount() - 1;
        }

        @Override
        public void movePrev() {
            //iterate week
            mFirstDayOfWeekAtMidnight = Utils.addCalendarFieldValueToTime(mFirstDayOfWeekAtMidnight, Calendar.WEEK_OF_MONTH, -1);
            mWeekRange = new WeekRangeContainer<GlucoSegregatedEvents>(mFirstDayOfWeekAtMidnight, Utils.addCalendarFieldValueToTime(mFirstDayOfWeekAtMidnight, Calendar.WEEK_OF_MONTH, 1), mHourRanges);
            moveIndexesAtEnd();

            //reset add status
            wasAnyEventAdd = false;

        }

        @Override
        public boolean putPrev(EventData event) {
            return iterateDaysPrev(event);
        }

        /**
         * An event later than the whole week fails every day check, so the day index drops below 0
         * and false is returned. The cursor then stays exhausted and every further putPrev returns
         * false until the week is rebuilt.
         */
        private boolean iterateDaysPrev(EventData event) {
            //consumer day in week
            boolean wasAdd = false;
            while (currentDayIdx >= 0) {
                // check that value is in interval
                //if not check with prev
                if (!mWeekRange.isInDayInterval(currentDayIdx, event.getDate())) {
                    currentDayIdx--;
                    // Entering an earlier day restarts its hour scan at the last range.
                    currentHourIdx = mWeekRange.getHourRangesCount() - 1;
                } else {
                    wasAdd = iterateHourRangesPrev(mWeekRange.getDay(currentDayIdx), event);
                    if (wasAdd) {
                        wasAnyEventAdd = true;
                        break;
                    }
                }
            }
            return wasAdd;
        }

        /**
         * Leaves currentHourIdx on the matching range, so the next, earlier event of the same day
         * resumes there instead of at the top.
         */
        private boolean iterateHourRangesPrev(TimeRangeContainer<TimeRangeContainer<GlucoSegregatedEvents>> day, EventData event) {
            //get hour range
            boolean found;
            while (currentHourIdx >= 0) {
                if (day.getValueAtIndex(currentHourIdx).isInInterval(event.getDate())) {
                    //add data to event list
                    addEventsToHourRange(day.getValueAtIndex(currentHourIdx), event);
                    found = true;
                    return found;
                } else {
                    //move idx
                    currentHourIdx--;
                }
            }
            found = false;
            return found;
        }

        /**
         * Each hour range holds one GlucoSegregatedEvents keyed by the range's start time: the
         * first event creates it and later events are appended to that object at index 0.
         */
        private void addEventsToHourRange(TimeRangeContainer<GlucoSegregatedEvents> hourRange, EventData event) {
            GlucoSegregatedEvents segEvents;
            if (hourRange.mValues.isEmpty()) {
                segEvents = new GlucoSegregatedEvents();
                hourRange.add(hourRange.getStartTime(), segEvents);
            } else {
                segEvents = hourRange.getValueAtIndex(0);
            }
            segEvents.addEvent(event);

        }

        @Override
        public boolean putNext(EventData event) {
            return iterateDaysNext(event);
        }

        /**
         * Mirrors iterateDaysPrev going forward: a later day restarts hours at 0, and an event
         * before the week pushes the day index to getDaysCount, after which every putNext returns
         * false.
         */
        private boolean iterateDaysNext(EventData event) {
            //consumer day in week
            boolean wasAdd = false;
            while (currentDayIdx < mWeekRange.getDaysCount()) {
                // check that value is in interval
                //if not check with next
                if (!mWeekRange.isInDayInterval(currentDayIdx, event.getDate())) {
                    currentDayIdx++;
                    currentHourIdx = 0;
                } else {
                    wasAdd = iterateHourRangesNext(mWeekRange.getDay(currentDayIdx), event);
                    if (wasAdd) {
                        wasAnyEventAdd = true;
                        break;
                    }
                }
            }
            return wasAdd;
        }

        /**
         * The bound is the week's hour-range count rather than this day's size, so every day is
         * expected to hold getHourRangesCount ranges.
         */
        private boolean iterateHourRangesNext(TimeRangeContainer<TimeRangeContainer<GlucoSegregatedEvents>> day, EventData event) {
            //get hour range
            boolean found;
            while (currentHourIdx < mWeekRange.getHourRangesCount()) {
                if (day.getValueAtIndex(currentHourIdx).isInInterval(event.getDate())) {
                    //add data to event list
                    addEventsToHourRange(day.getValueAtIndex(currentHourIdx), event);
                    found = true;
                    return found;
                } else {
                    //move idx
                    currentHourIdx++;
                }
            }
            found = false;
            return found;
        }

        @Override
        public void moveNext() {
            //iterate week
            mFirstDayOfWeekAtMidnight = Utils.addCalendarFieldValueToTime(mFirstDayOfWeekAtMidnight, Calendar.WEEK_OF_MONTH, 1);
            mWeekRange = new WeekRangeContainer<GlucoSegregatedEvents>(mFirstDayOfWeekAtMidnight, Utils.addCalendarFieldValueToTime(mFirstDayOfWeekAtMidnight, Calendar.WEEK_OF_MONTH, 1), mHourRanges);
            // moveNextRange fills forward, so the cursor starts at the first day and first range.
            moveIndexesAtBegin();

            //reset add status
            wasAnyEventAdd = false;
        }

        private void moveIndexesAtBegin() {
            currentDayIdx = 0;
            currentHourIdx = 0;
        }

        @Override
        public boolean isBefore(long date) {
            // True when the whole week ends before date; moveNextRange uses this to spot a week
            // lying before the placed span.
            return mWeekRange.getEndTimeOfWeek() < date;
        }

        @Override
        public boolean isAfter(long date) {
            // True when the week starts after date; movePrevRange uses this to spot a week lying
            // after the placed span.
            return mWeekRange.getStartTimeOfWeek() > date;
        }

        @Override
        public boolean wasAnyEventAdd() {
            return wasAnyEventAdd;
        }
    }

    /**
     * Interface for consume event data
     */
    interface Consumer {

        void onCreate();

        void onResume();

        void onPause();

        void movePrev();

        /**
         * Returning false ends the iterator's walk, and that event stays unplaced.
         */
        boolean putPrev(EventData event);

        boolean putNext(EventData event);

        void moveNext();

        boolean isBefore(long date);

        boolean isAfter(long date);

        boolean wasAnyEventAdd();
    }

    /**
     * Iterator which manage data and put it to Consumer
     */
    public static class RangeIterator {

        /**
         * Null after onPause until onResume reloads it.
         */
        public List<EventData> events;
        public Consumer mConsumer;
        /**
         * Start and end bound the inclusive span placed in the current week. Both begin at
         * events.size(), meaning nothing has been placed yet.
         */
        public int mStartIdxEvents;
        public int mEndIdxInEvents;
        /**
         * iteratePrev offers the event at mCurIdxEvents - 1 and iterateNext offers the one at
         * mCurIdxEvents + 1.
         */
        public int mCurIdxEvents;


        public RangeIterator(Consumer consumer) {
            mConsumer = consumer;
        }

        public void onCreate() throws DataBaseException {
            // Queries the whole time range from Long.MIN_VALUE to Long.MAX_VALUE. All indices are
            // set to the list size, so the first backward walk starts at the last element.
            events = MainDBManager.getInstance().getDataFromRange(GlucoOverviewHelper.TYPES, Long.MIN_VALUE, Long.MAX_VALUE, true, false);
            mStartIdxEvents = events != null ? events.size() : 0;
            mEndIdxInEvents = events != null ? events.size() : 0;
            mCurIdxEvents = mEndIdxInEvents;
            mConsumer.onCreate();
        }

        public void onResume() throws DataBaseException {
            if (events == null) {
                events = MainDBManager.getInstance().getDataFromRange(GlucoOverviewHelper.TYPES, Long.MIN_VALUE, Long.MAX_VALUE, true, false);
            }
            mConsumer.onResume();

            // After a pause the flag is still true, so the walk restarts just above the remembered
            // span and places that span again into the rebuilt week. On a first resume the flag is
            // false and the walk starts at the list end.
            if (mConsumer.wasAnyEventAdd()) {
                mCurIdxEvents = mEndIdxInEvents + 1;
            }
            int endIdx = mCurIdxEvents;
            // Example: with 10 events and the last three in this week, cur is 10 and indices 9, 8
            // and 7 are placed; index 6 is rejected. The result is cur 7, end 9 and start 7.
            boolean wasMoved = iteratePrev();
            if (wasMoved) {
                // The walk offered endIdx - 1 first, so that is the highest index placed.
                mEndIdxInEvents = endIdx - 1;
                mStartIdxEvents = mCurIdxEvents;
            }
        }

        public void onPause() {
            // The indices are kept so onResume can rebuild and refill the same week.
            events = null;
            mConsumer.onPause();
        }

        public void movePrevRange() {
            if (events == null || events.isEmpty()) {
                return;
            }
            if (!hasPrev()) {
                return;
            }
            //check that consumer is not after range
            if (!mConsumer.wasAnyEventAdd() && isConsumerAfterRange()) {
                mCurIdxEvents = mEndIdxInEvents + 1;
                if (mCurIdxEvents > events.size()) {
                    mCurIdxEvents = events.size();
                }
            } else {
                // Otherwise the walk continues just below the span shown now.
                mCurIdxEvents = mStartIdxEvents;
            }
            int endIdx = mCurIdxEvents;
            mConsumer.movePrev();
            boolean wasMoved = iteratePrev();
            // If nothing lands, the span stays unchanged, so an empty week keeps pointing at the
            // last filled one.
            if (wasMoved) {
                mEndIdxInEvents = endIdx - 1;
                mStartIdxEvents = mCurIdxEvents;
            }

        }

        private boolean isConsumerAfterRange() {
            int maxIdx = events.size() - 1;
            // mEndIdxInEvents can be events.size() after onCreate or -1, so it is clamped into the
            // list before reading.
            long dateEventLastInRange = get(mEndIdxInEvents < 0 ? 0 : mEndIdxInEvents > maxIdx ? maxIdx : mEndIdxInEvents).getDate();
            return mConsumer.isAfter(dateEventLastInRange);
        }

        public boolean iteratePrev() {
            //mCurIdxEvents - 1 because need to put first event
            boolean wasMoved = false;
            // Stops at index 0 or at the first event the consumer rejects.
            while (hasPrev() && mConsumer.putPrev(get(mCurIdxEvents - 1))) {
                mCurIdxEvents--;
                wasMoved = true;
            }
            return wasMoved;
        }

        private boolean hasPrev() {
            boolean result = false;
            if (events == null) {
                return false;
            }
            // True whenever the list is loaded and mCurIdxEvents is above 0.
            int prevIdx = mCurIdxEvents - 1;
            if (prevIdx >= 0) {
                result = true;
            }
            return result;
        }


        private EventData get(int idx) {
            return events.get(idx);
        }

        public void moveNextRange() {
            if (events == null || events.isEmpty()) {
                return;
            }
            if (!hasNext()) {
                return;
            }
            //check that consumer is not before range
            if (!mConsumer.wasAnyEventAdd() && isConsumerBeforeRange()) {
                mCurIdxEvents = mStartIdxEvents - 1;
                if (mCurIdxEvents < -1) {
                    mCurIdxEvents = -1;
                }
            } else {
                // Otherwise the walk continues with the event just after the span.
                mCurIdxEvents = mEndIdxInEvents;
            }
            int startIdx = mCurIdxEvents;
            mConsumer.moveNext();
            boolean wasMoved = iterateNext();
            if (wasMoved) {
                // The walk offered startIdx + 1 first, so that is the lowest index placed.
                mStartIdxEvents = startIdx + 1;
                mEndIdxInEvents = mCurIdxEvents;
            }
        }

        private boolean isConsumerBeforeRange() {
            int maxIdx = events.size() - 1;
            // Clamped for the same reason as in isConsumerAfterRange.
            long dateEventLastInRange = get(mStartIdxEvents < 0 ? 0 : mStartIdxEvents > maxIdx ? maxIdx : mStartIdxEvents).getDate();
            return mConsumer.isBefore(dateEventLastInRange);
        }

        public boolean iterateNext() {
            //mCurIdxEvents + 1 because need to put first event
            boolean wasMoved = false;
            while (hasNext() && mConsumer.putNext(get(mCurIdxEvents + 1))) {
                mCurIdxEvents++;
                wasMoved = true;
            }
            return wasMoved;
        }

        private boolean hasNext() {
            boolean result = false;
            if (events == null) {
                return false;
            }
            // True while an index after mCurIdxEvents exists in the list.
            int nextIdx = mCurIdxEvents + 1;
            if (nextIdx < events.size()) {
                result = true;
            }
            return result;
        }
    }
}
