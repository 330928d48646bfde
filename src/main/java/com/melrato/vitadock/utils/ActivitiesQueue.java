/*
 * Holds an ordered chain of activity classes and walks it one screen at a time. Each
 * goToNextActivity call removes the head class, starts it, and passes the queue itself as an
 * intent extra so the started activity can read it back and continue. Parcelable support carries
 * the remaining classes across that hand-off.
 */
package com.melrato.vitadock.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedList;

public class ActivitiesQueue implements Parcelable {
	public static final String              	   INTENT_PARAM_NAME = "ActivitiesQueue";
	/**
	 * Rebuilds a queue by reading the class list back in the same order writeToParcel wrote it.
	 */
	public static final Parcelable.Creator<ActivitiesQueue> CREATOR   = new Parcelable.Creator<ActivitiesQueue>() {
		                                                                      @Override
		                                                                      public ActivitiesQueue[] newArray(int aSize) {
			                                                                      return new ActivitiesQueue[aSize];
		                                                                      }
		
		                                                                      @Override
		                                                                      public ActivitiesQueue createFromParcel(Parcel aSource) {
			                                                                      final ActivitiesQueue aq = new ActivitiesQueue();
			                                                                      aSource.readList(aq.mActivities, null);
			                                                                      return aq;
		                                                                      }
	                                                                      };
	
	
	/**
	 * The head is the next activity to start; addActivity and addActivityAll append at the tail.
	 */
	private LinkedList<Class<?>>            mActivities       = new LinkedList<Class<?>>();
	
	public ActivitiesQueue() {
	}
	
	public void addActivity(Class<?> aActivity) {
		mActivities.add(aActivity);
	}
	
	public void addActivityAll(ActivitiesQueue aQueue) {
		mActivities.addAll(aQueue.mActivities);
	}
	
	public boolean goToNextActivity(Context aContext) {
		if(!mActivities.isEmpty()) {
			// poll runs before the queue is attached, so the queue passed on no longer contains
			// the activity being started.
			Intent intent = new Intent(aContext, mActivities.poll());
			intent.putExtra(INTENT_PARAM_NAME, this);
			aContext.startActivity(intent);
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Looks at the head without removing it, and returns null when the queue is empty.
	 */
	public Class<?> getNextActivity() {
		if(!mActivities.isEmpty()) {
			return mActivities.peek();
		} else {
			return null;
		}
	}
	
	public boolean goToNextActivity(Context aContext, Intent aIntent) {
		if(!mActivities.isEmpty()) {
			Intent i = new Intent(aContext, mActivities.poll());
			// The caller's extras are copied first, so the queue put afterwards replaces any extra
			// already stored under INTENT_PARAM_NAME.
			i.putExtras(aIntent);
			i.putExtra(INTENT_PARAM_NAME, this);
			aContext.startActivity(i);
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel aDest, int aFlags) {
		aDest.writeList(mActivities);
	}
}
