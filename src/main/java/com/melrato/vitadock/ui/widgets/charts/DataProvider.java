/*
 * Loads the stored events for one or more data types off the UI thread and hands them to the
 * charts registered with it. The constructor starts a background task that reads a database cursor
 * into a list. The task then posts back to the thread that created the provider, where
 * onDataLoaded marks it loaded, gives each chart the list, publishes the data's time bounds as
 * scroll limits on the shared DataProviderManager and asks the charts to refresh.
 */
package com.melrato.vitadock.ui.widgets.charts;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.melrato.vitadock.db.MainDBManager;
import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

public class DataProvider {
	
	/**
	 * Bound to the looper of the thread that constructs the provider; the loader posts through it
	 * so onDataLoaded and every chart call run on that thread, not the worker.
	 */
	private Handler mHandler = new Handler();
	private LoaderTask mLoaderTask;
	protected List<EventData> mEventData;
	protected boolean mLoaded = false;
	protected List<Chart> mCharts = new LinkedList<Chart>();
	protected boolean mTimeSetRequested;
	protected boolean mTimeSet = false;
	protected int mMinTimePosition;
	protected int mMaxTimePosition;
	protected long mVisibleMinTime;
	protected long mVisibleMaxTime;
	protected Cursor mCursor;

	public DataProvider(int[] dataTypes) throws DataBaseException {
		mLoaderTask = new LoaderTask(dataTypes);
		mLoaderTask.execute((Object[])null);
	}
	
	public DataProvider(int dataType) throws DataBaseException {
		this(new int[] { dataType });
	}
	
	public void registerChart(Chart chart) {
		mCharts.add(chart);
		// Charts registered before loading finishes get the data in onDataLoaded; this branch
		// covers charts registered afterwards.
		if (mLoaded) {
			chart.setData(mEventData);
		}
	}
	
	public void unregisterAllCharts() {
		mCharts.clear();
	}
	
	public boolean isLoaded() {
		return mLoaded;
	}
	
	protected void onDataLoaded() throws DataBaseException {
		mLoaded = true;
		
		long mFirst, mLast;
		// With no events both scroll limits collapse to the current time, so the scrollable range
		// has zero width.
		if ((mEventData == null) || (mEventData.isEmpty())) {
			mLast = Calendar.getInstance().getTimeInMillis();
			mFirst = mLast;
		} else {
			// Takes the first and last rows as the earliest and latest events, so this depends on
			// the cursor's row order; floor and ceil then widen the bounds outward.
			mFirst = mEventData.get(0).getDate();
			mLast = mEventData.get(mEventData.size() - 1).getDate();
			mFirst = Utils.getTimeFloor(mFirst);
			mLast = Utils.getTimeCeil(mLast);
		}
		for (Chart c : mCharts) {
			c.setData(mEventData);
		}
		DataProviderManager.getInstance().setMinScrollTime(mFirst);
		DataProviderManager.getInstance().setMaxScrollTime(mLast);
		
		invalidateCharts();
	}
	
	public void invalidateCharts() {
		for (Chart chart : mCharts) {
			chart.onTimePeriodChanged();
		}
	}
	
	private class LoaderTask extends AsyncTask<Object, Object, Object> {
		private int[] mDataTypes;

		public LoaderTask(int[] dataTypes) {
			mDataTypes = dataTypes;
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			try {
				MainDBManager dbManager = MainDBManager.getInstance();
				// A fresh list is assigned before reading, and its capacity is set from the row
				// count to avoid regrowth.
				mEventData = new ArrayList<EventData>();
				
				mCursor = MainDBManager.getInstance().getCursorAllDataToCurrentTime(mDataTypes, true, false);
				mCursor.moveToFirst();
				
				((ArrayList<EventData>)mEventData).ensureCapacity(mCursor.getCount());
				while (!mCursor.isAfterLast()) {
					mEventData.add(dbManager.getEvent(mCursor));
					mCursor.moveToNext();
				}
				mCursor.close();
				mCursor = null;
				
				// Posted rather than called directly because doInBackground runs on a worker
				// thread and charts must be touched on the handler's thread.
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						try {
							onDataLoaded();
						} catch (DataBaseException e) {
							Log.e("DataProvider", "Error while passing loaded data to chart!", e);
						}
					}
				});
			} catch (DataBaseException e) {
				Log.e("DataProvider", "Error while loading data for chart!", e);
			}
			
			return null;
		}
	}
	
	public void clear() {
		// If the completion runnable was already posted, onDataLoaded can still run after this and
		// will see mEventData as null, taking the empty-data branch.
		mLoaderTask.cancel(true);
		mEventData = null;
		if (mCursor != null) {
			mCursor.close();
		}
	}

}
