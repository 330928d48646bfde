/*
 * Represents a half-open time interval [start, end) that collects values in insertion order. add
 * uses an assertion to check that each time falls inside the interval, but the list keeps only the
 * values and not their times.
 */
package com.melrato.vitadock.structures;

import java.util.LinkedList;

import junit.framework.Assert;

public class TimeRangeContainer<T> {
	
	protected long mIncludedStartTime;
	protected long mExcludedEndTime;
	
	public LinkedList<T> mValues;
	
	public TimeRangeContainer(long startTime, long endTime) {
		
		mIncludedStartTime = startTime;
		mExcludedEndTime = endTime;
		
	}
	
	public void add(long time, T value) {
		
		Assert.assertTrue( isInInterval(time) );
		
		// The list is created on the first add, so mValues stays null until then, and
		// getValueAtIndex on a container that was never filled throws NullPointerException.
		if( mValues == null )
			mValues = new LinkedList<T>();
		
		mValues.add(value);
	}
	
	public T getValueAtIndex(int idx) {
		return mValues.get(idx);
	}

	public long getStartTime() {
		return mIncludedStartTime;
	}
	
	public long getEndTime() {
		return mExcludedEndTime;
	}
	
	public boolean isInInterval(long time) {
		return time >= mIncludedStartTime && time < mExcludedEndTime;
	}
	
}
