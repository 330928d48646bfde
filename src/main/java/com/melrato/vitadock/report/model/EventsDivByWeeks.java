/*
 * Splits a report period into consecutive week containers for the HTML report. The constructor
 * first moves the start through the hour-range config and then through getFirstDayOfWeek.
 * divideByWeeks then steps one calendar week at a time, building one WeekRangeContainer per week
 * until the start is no longer before the exclusive end. The resulting list is ordered by
 * ascending week, and the export appender relies on that order when it fills the weeks.
 */
package com.melrato.vitadock.report.model;

import android.util.Log;

import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.structures.HoursRangesPerDayConfig;
import com.melrato.vitadock.structures.WeekRangeContainer;
import com.melrato.vitadock.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import junit.framework.Assert;

public class EventsDivByWeeks {

    /**
     * Only the initial capacity of the week list; a period that spans more weeks still works
     * because the ArrayList grows.
     */
    private static final int MAX_WEEKS = 6;

    public HoursRangesPerDayConfig mHourRanges;

    public List<WeekRangeContainer<EventsGroupedByModule>> mWeeksEvents;

    public EventsDivByWeeks(HoursRangesPerDayConfig hoursRanges, long includedStartTime, long excludedEndTime){
        mHourRanges = hoursRanges;
        // Normalised before splitting, so the first week may begin earlier than the requested
        // start; calculateStartTime asserts the ranges first, so a null or empty config fails
        // here.
        includedStartTime = Utils.getFirstDayOfWeek(calculateStartTime(includedStartTime, hoursRanges));
        mWeeksEvents = new ArrayList<>(MAX_WEEKS);
        divideByWeeks(hoursRanges, includedStartTime, excludedEndTime);
    }

    private void divideByWeeks(HoursRangesPerDayConfig hoursRanges, long includedStartTime, long excludedEndTime){
        long start = includedStartTime;
        long end = excludedEndTime;
        long nextWeek;
        WeekRangeContainer<EventsGroupedByModule> weekOverview;
        // The test uses each week's start, so the last week is built whole with nextWeek as its
        // end even when that lies past excludedEndTime; if the normalised start is not before the
        // end, the list stays empty.
        while (start < end){

            nextWeek = Utils.addCalendarFieldValueToTime(start, Calendar.WEEK_OF_MONTH, 1);
            Log.i(CommonConstants.DEBUG_LOG_TAG, "WEEK: " + new Date(start).toLocaleString() + " " + new Date(nextWeek).toLocaleString());
            weekOverview = preapreWeekEvents(hoursRanges, start, nextWeek);
            if(weekOverview != null){
                mWeeksEvents.add(weekOverview);
            }
            start = nextWeek;
        }
    }

    private WeekRangeContainer<EventsGroupedByModule> preapreWeekEvents(HoursRangesPerDayConfig hoursRanges,
                                                                        long includedStartWeekTime,
                                                                        long excludedEndWeekTime){
        WeekRangeContainer<EventsGroupedByModule> weekOverview;
        weekOverview = new WeekRangeContainer<EventsGroupedByModule>(
                includedStartWeekTime,
                excludedEndWeekTime,
                hoursRanges);
        return weekOverview;
    }

    /**
     * Fails a JUnit assertion on null or empty ranges, then asks the config for the time on that
     * day with 0 as the hour argument.
     */
    private long calculateStartTime(long startDayWeekAtMidnight, final HoursRangesPerDayConfig hoursRanges){
        Assert.assertTrue(hoursRanges != null && hoursRanges.getLength() > 0);
        return hoursRanges.calculateTimeFromMidnightAtHour(startDayWeekAtMidnight, 0);
    }
}
