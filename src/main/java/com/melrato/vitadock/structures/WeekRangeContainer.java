/*
 * Builds a three-level tree of TimeRangeContainer: one week holds seven day ranges, and each day
 * holds one hour range for each gap between consecutive offsets of a HoursRangesPerDayConfig.
 * Items of type T live in the hour ranges. The constructor builds the whole tree at once. Callers
 * then reach a cell by day index and hour-range index, and add asserts that the item's time
 * belongs to that cell. Each day runs from the config's first offset, not from midnight.
 */
package com.melrato.vitadock.structures;

import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.utils.Utils;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import junit.framework.Assert;

/**
 * WeekRangeContainer base on TimeRangeContainer and HoursRangesPerDayConfig
 * 
 * T should be some container, collection or object
 *   
*/
public class WeekRangeContainer<T> {
	
	public static final int DAYS_IN_WEEK_COUNT = 7;
	
	/**
	 * Holds the week, then its days, then each day's hour ranges, and finally the stored items.
	 */
	private TimeRangeContainer<TimeRangeContainer<TimeRangeContainer<T>>> mWeekRange;

	private int mHourRangesCount;
	
	
	public WeekRangeContainer(long includedStartTime, long excludedEndTime, HoursRangesPerDayConfig hoursRanges) {
		
		mWeekRange = prepareWeekRange(hoursRanges, includedStartTime, excludedEndTime);
		
	}

	private TimeRangeContainer<TimeRangeContainer<TimeRangeContainer<T>>> 
		prepareWeekRange(HoursRangesPerDayConfig hoursRanges, long includedStartTime, long excludedEndTime) {

		// Both week bounds are set to the first-offset hour on their own dates through
		// calculateTimeFromMidnightAtHour with index 0.
		long includedStartTimeOfWeek = hoursRanges.calculateTimeFromMidnightAtHour(includedStartTime, HoursRangesPerDayConfig.START_HOUR_IDX);
		long excludedEndTimeOfWeek = hoursRanges.calculateTimeFromMidnightAtHour(excludedEndTime, HoursRangesPerDayConfig.START_HOUR_IDX);
		
		TimeRangeContainer<TimeRangeContainer<TimeRangeContainer<T>>> weekRange = 
				new TimeRangeContainer<TimeRangeContainer<TimeRangeContainer<T>>>(includedStartTimeOfWeek, excludedEndTimeOfWeek);
		
		// n offsets give n - 1 ranges; for example, {6, 12, 18, 30} gives 3.
		mHourRangesCount = hoursRanges.getLength() - 1;
		for(int dayIdx = 0; dayIdx < DAYS_IN_WEEK_COUNT; dayIdx++) {
			
			// Day dayIdx begins dayIdx calendar days after includedStartTime, moved in steps of
			// DAY_OF_MONTH.
			long startDayTime = Utils.addCalendarFieldValueToTime(includedStartTime, Calendar.DAY_OF_MONTH, dayIdx);
			
			startDayTime = hoursRanges.calculateTimeFromMidnightAtHour(startDayTime, 0);

			// Each day ends at the next day's first-offset time, so consecutive days meet and do
			// not overlap.
			long endDayTime = Utils.addCalendarFieldValueToTime (startDayTime, Calendar.DAY_OF_MONTH, 1);
			endDayTime = hoursRanges.calculateTimeFromMidnightAtHour(endDayTime, 0);
			
			TimeRangeContainer<TimeRangeContainer<T>> dayRange = new TimeRangeContainer<TimeRangeContainer<T>>(startDayTime, endDayTime);
			
			// Adding to the week asserts that startDayTime falls inside the week bounds computed
			// above.
			weekRange.add(startDayTime, dayRange);
			
			
			// Hour ranges are measured from this day's midnight, so an offset of 30 falls at 6:00
			// on the following day.
			long midnightHourOfDay = Utils.getDateAtMidnight(startDayTime);
			
			for(int hourRangeIdx = 0; hourRangeIdx < mHourRangesCount; hourRangeIdx++) {
				
				long includedStartHour = hoursRanges.calculateTimeFromMidnightAtHour(midnightHourOfDay, hourRangeIdx);
				long excludedEndHour = hoursRanges.calculateTimeFromMidnightAtHour(midnightHourOfDay, hourRangeIdx + 1);
				
				TimeRangeContainer<T> hourRange = 
						new TimeRangeContainer<T>(includedStartHour, excludedEndHour);
				
				// The list starts empty rather than null, so isEmptyAt returns true for an
				// unfilled cell and getAtIndex returns null for it.
				hourRange.mValues = new LinkedList<T>();
				
				dayRange.add(includedStartHour, hourRange);

				
			}
			
			
		}
		
		return weekRange;
	}
	
	public Map<Long, List<EventData>> getDayEvents() {
		return null;
	}

	public T getAtIndex(int dayIdx, int hourIdx, int itemIdx) {
		
		TimeRangeContainer<TimeRangeContainer<T>> day = mWeekRange.getValueAtIndex(dayIdx);
		
		TimeRangeContainer<T> hour = day.getValueAtIndex(hourIdx);
		
		// Returns null for a cell with no items, while an itemIdx past the end of a filled cell
		// throws.
		return (hour.mValues != null && hour.mValues.size() > 0) ? hour.getValueAtIndex(itemIdx) : null;
		
	}
	
	public void add(T t, long time, int dayIdx, int hourIdx) {
	
		TimeRangeContainer<TimeRangeContainer<T>> day = mWeekRange.getValueAtIndex(dayIdx);
		
		TimeRangeContainer<T> hour = day.getValueAtIndex(hourIdx);
		
		Assert.assertTrue( hour.isInInterval(time) );
		
		if( hour.mValues == null )
			hour.mValues = new LinkedList<T>();
		
		hour.add(time, t);
	
	}

	
	public boolean isEventFromWeek(EventData ed) {
		
		long time = ed.getDate();
		
		// Applies the same half-open test as TimeRangeContainer.isInInterval to the week bounds.
		return time >= mWeekRange.mIncludedStartTime && time < mWeekRange.mExcludedEndTime;
	}
	
	public TimeRangeContainer<TimeRangeContainer<T>> getDay(int dayIdx) {
		return mWeekRange.getValueAtIndex(dayIdx);
	}
	

	public TimeRangeContainer<T> getHour(int dayIdx, int hourIdx) {
		return mWeekRange.getValueAtIndex(dayIdx).mValues.get(hourIdx);
	}
	
	public long getStartTimeOfWeek() {
		return mWeekRange.mIncludedStartTime;
	}
	
	public long getEndTimeOfWeek() {
		return mWeekRange.mExcludedEndTime;
	}
	
	public int getDaysCount() {
		return DAYS_IN_WEEK_COUNT;
	}
	
	
	public int getHourRangesCount() {
		return mHourRangesCount;
	}
	
	public boolean isInDayInterval(int idx, long time) {
		return getDay(idx).isInInterval(time);
	}

	public boolean isInHourInterval(int dayIdx, int hourIdx, long time) {
		
		TimeRangeContainer<TimeRangeContainer<T>> day = getDay(dayIdx);
		
		return day.mValues.get(hourIdx).isInInterval(time);
	}

	public boolean isEmptyAt(int dayIdx, int hourIdx) {
		TimeRangeContainer<TimeRangeContainer<T>> day = mWeekRange.getValueAtIndex(dayIdx);
		
		TimeRangeContainer<T> hour = day.getValueAtIndex(hourIdx);
		
		// Returns true only when the list exists and is empty; a null list gives false.
		return hour.mValues != null && hour.mValues.isEmpty();
		
	}
}
