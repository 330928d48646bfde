/*
 * Builds the report model from a database cursor in a single pass. Each row becomes an EventData
 * that is added to an EventsInMonth. For HTML output, the same event is also placed into the
 * week/day/hour slots of an EventsDivByWeeks through the inner appender, which needs the rows
 * sorted by ascending date. stop() can end the pass early from another thread, since both the
 * flag's getter and its setter are synchronized.
 */
package com.melrato.vitadock.report.model;

import android.database.Cursor;

import com.melrato.vitadock.db.MainDBManager;
import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.structures.HoursRangesPerDayConfig;
import com.melrato.vitadock.structures.TimeRangeContainer;
import com.melrato.vitadock.structures.WeekRangeContainer;

import java.util.List;

import junit.framework.Assert;

public class ExportModelCreator {

    public EventsInMonth monthEvents;

    public EventsDivByWeeks weeksEvents;

    private boolean mCanRunning = true;

    /**
     * monthEvents is replaced on every call, while weeksEvents is rebuilt only when isHtml is
     * true.
     */
    public void createModelFromCursor(Cursor c, long includedStartTime, long excludedEndTime,
                                      HoursRangesPerDayConfig hourRanges, boolean isHtml, SettingsPack settingsPack) throws DataBaseException {
        monthEvents = new EventsInMonth(includedStartTime, excludedEndTime, settingsPack);
        SequenceWeekEventAppender smea = null;
        if(isHtml){
            weeksEvents = new EventsDivByWeeks(hourRanges, includedStartTime, excludedEndTime);
            smea = new SequenceWeekEventAppender(weeksEvents);
        }
        EventData ed;
        if(c.moveToFirst()){
            do{
                ed = MainDBManager.getInstance().getEvent(c);
                monthEvents.addEvent(ed);
                if(isHtml) {
                    smea.addToWeek(ed);
                }
            } while (c.moveToNext() && getCanRunning());
        }
    }

    public synchronized  boolean getCanRunning(){
        return mCanRunning;
    }

    public synchronized void stop(){
        mCanRunning = false;
    }

    /**
     * Puts events into week/day/hour slots; the indexes only move forward,
     * so events have to arrive in ascending date order.
     */
    private class SequenceWeekEventAppender {

        protected List<WeekRangeContainer<EventsGroupedByModule>> weeksEvents;

        protected int currentWeekIdx = 0;

        protected int currentDayIdx = 0;

        protected int currentHourIdx = 0;

        public SequenceWeekEventAppender(EventsDivByWeeks me) {
            weeksEvents = me.mWeeksEvents;
        }

        public void addToWeek(EventData eventData){
            WeekRangeContainer<EventsGroupedByModule> weekEvents;

            boolean isAdded;
            // Moves on to later weeks until one contains the event, resetting the day and hour
            // indexes; an event outside every week leaves the index at the end, so no later event
            // is placed either.
            while (currentWeekIdx < weeksEvents.size()){
                weekEvents = weeksEvents.get(currentWeekIdx);
                if(weekEvents.isEventFromWeek(eventData)){
                    isAdded = addEvent(eventData, weekEvents);
                    // Fails when the week contains the event but none of the remaining day/hour
                    // slots does, for example an event older than the last slot used.
                    Assert.assertTrue(isAdded);
                    break;
                } else {
                    currentDayIdx = 0;
                    currentHourIdx = 0;
                    currentWeekIdx++;
                }
            }
        }

        public boolean addEvent(EventData eventData, WeekRangeContainer<EventsGroupedByModule> weekRange){
            TimeRangeContainer<TimeRangeContainer<EventsGroupedByModule>> day;
            TimeRangeContainer<EventsGroupedByModule> hour;

            int daysCount = weekRange.getDaysCount();
            int hourRangesCount;
            boolean findDay;
            long date;

            // Resumes from the last matched day and hour, so events in the same slot need no
            // rescan. Example: an event in day 2, range 1 leaves the indexes at 2 and 1; a next
            // event in day 3 fails day 2, resets the hour, and matches day 3 at range 0.
            for(;currentDayIdx < daysCount; currentDayIdx++){
                day = weekRange.getDay(currentDayIdx);
                date = eventData.getDate();

                findDay = day.isInInterval(date);
                if(findDay){
                    hourRangesCount = weekRange.getHourRangesCount();
                    for(; currentHourIdx < hourRangesCount; currentHourIdx++){
                        hour = day.getValueAtIndex(currentHourIdx);
                        if(hour.isInInterval(date)) {
                            // Each hour slot holds at most one EventsGroupedByModule, at index 0;
                            // it is created for the first event and shared by later ones.
                            if(!hour.mValues.isEmpty()) {
                                EventsGroupedByModule segEvents = hour.getValueAtIndex(0);
                                segEvents.addEvent(eventData);
                            } else {
                                EventsGroupedByModule segEvents = new EventsGroupedByModule();
                                segEvents.addEvent(eventData);
                                hour.add(date, segEvents);

                            }
                            return true;
                        }
                    }
                }
                // Reached when a day does not contain the event or has no matching hour range, so
                // the next day is scanned from its first range.
                currentHourIdx = 0;
            }
            return false;
        }

    }

}
