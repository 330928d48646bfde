/*
 * Holds the hour offsets that split one day into consecutive ranges, turns an offset into a time
 * on a given date, and wraps offsets above 23 back into 0-23.
 */
package com.melrato.vitadock.structures;

import com.melrato.vitadock.utils.Utils;

import junit.framework.Assert;

public class HoursRangesPerDayConfig {

	public static final int START_HOUR_IDX = 0;
	
	private int mHoursOffsets[];
	
	public HoursRangesPerDayConfig(int[] hoursOffsets) {
		
		mHoursOffsets = hoursOffsets;
		
		// The last offset must be exactly 24 past the first so that the ranges cover one whole
		// day, for example {6, 12, 18, 30}.
		Assert.assertTrue( hoursOffsets[START_HOUR_IDX] + 24 == hoursOffsets[hoursOffsets.length - 1] );
		
	}
	
	public int getHourOffsetAtIndex(int idx) {
		return mHoursOffsets[idx];
	}
	
	public long calculateTimeFromMidnightAtHour(long time, int hourIdx) {
		return Utils.setHourMinutesAndResetMilis(time, mHoursOffsets[hourIdx], 0);
	}

	public int getHourIn24HourFormat(int idx) {
		int hour = getHourOffsetAtIndex(idx);
		
		// Wraps offsets that run past one day; for example, an offset of 30 gives x = 1 and
		// returns 6.
		int x = hour / 24;
		return hour - (x * 24);
	}

	public int getLength() {
		return mHoursOffsets.length;
	}
}
