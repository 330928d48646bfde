/*
 * Process-wide singleton that holds the visible time window shared by the charts, the scroll
 * limits that window moves within, and one lazily created DataProvider per data type. Time changes
 * notify the registered charts activity, which is held only through a weak reference guarded by a
 * lock, so the manager does not keep a destroyed activity alive. When no activity is registered,
 * the change is only logged. moveTimeRangeByTime clamps each shift to the scroll limits and posts
 * a refresh of the label and chart times to the handler's thread.
 */
package com.melrato.vitadock.ui.widgets.charts;

import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;

import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.ui.interfaces.IChartsActivity;

import java.lang.ref.WeakReference;

public class DataProviderManager {
	
	/**
	 * One day in milliseconds: 24*60*60*1000 = 86,400,000.
	 */
	public static final long MIN_DT = 24 * 60 * 60 * 1000L;
    /**
     * 365 days in milliseconds: 31,536,000 seconds times 1000L = 31,536,000,000, computed as long
     * by the final factor.
     */
    public static final long MAX_DT = 365 * 24 * 60 * 60 * 1000L;

	private static DataProviderManager mInstance;
	
	private WeakReference<IChartsActivity> mWeakChartActivity;
	private long mMinTime;
	private long mMaxTime;
	private SparseArray<DataProvider> mDataProviders;
	private long mMaxScrollTime;
	private long mMinScrollTime;
	private Handler mHandler = new Handler();
	
	/**
	 * Reads the activity under the lock but logs outside it; a missing activity is expected while
	 * it is in the background, hence a warning rather than an error.
	 */
	private Runnable mUpdateStatsRunnable = new Runnable() {
		
		@Override
		public void run() {
			boolean error = false;
			synchronized (mWeakChartActivityLock) {
				IChartsActivity tmp;
				
				if ((mWeakChartActivity == null) || ((tmp = mWeakChartActivity.get()) == null)) {
					error = true;
				} else {
					tmp.updateLabel();
					tmp.invalidateAllChartsTime();
				}
			}
			if (error) {
				Log.w("DataProviderManager", "No charts activity registered - cannot invalidate! (This is correct behavior if activity is in background)");
			}
		}
	};
	
	private final Object mWeakChartActivityLock = new Object();

	private DataProviderManager() {
		mDataProviders = new SparseArray<DataProvider>();
	}

	public static DataProviderManager getInstance() {
			if (mInstance == null)
				mInstance = new DataProviderManager();
			return mInstance;
	}

	/**
	 * Creating a provider starts its database load at once; later calls for the same key return
	 * that same instance.
	 */
	public DataProvider getDataProvider(int dataType) throws DataBaseException  {
		if (mDataProviders.indexOfKey(dataType) < 0) {
			mDataProviders.put(dataType, new DataProvider(dataType));
		}
		return mDataProviders.get(dataType);
	}
	
	/**
	 * Each provider is cleared first, cancelling its load and closing any open cursor, before the
	 * map is emptied.
	 */
	public void clearDataProviders() {
		int size = mDataProviders.size();
		for (int i = 0; i < size; i++) {
			mDataProviders.valueAt(i).clear();
		}
		mDataProviders.clear();
	}
	
	public void unregiserAllCharts() {
		int size = mDataProviders.size();
		for (int i = 0; i < size; i++) {
			mDataProviders.valueAt(i).unregisterAllCharts();
		}
	}
	
	public void setMaxScrollTime(long aMaxScrollTime) {
		mMaxScrollTime = aMaxScrollTime;
	}

	public void setMinScrollTime(long aMinScrollTime) {
		mMinScrollTime = aMinScrollTime;
	}

	public long getMaxScrollTime() {
		return mMaxScrollTime;
	}
	
	public long getMinScrollTime() {
		return mMinScrollTime;
	}
	
	/**
	 * Sets the window as given, with no clamping to the scroll limits, and invalidates the charts
	 * synchronously on the calling thread.
	 */
	public void setTimeRange(long minTime, long maxTime) throws DataBaseException {
		mMinTime = minTime;
		mMaxTime = maxTime;
		
		boolean error = false;
		synchronized (mWeakChartActivityLock) {
			IChartsActivity tmp;
			
			if ((mWeakChartActivity == null) || ((tmp = mWeakChartActivity.get()) == null)) {
				error = true;
			} else {
				tmp.invalidateAllChartsTime();
			}
		}
		if (error) {
			Log.e("DataProviderManager", "No charts activity registered - cannot invalidate!");
		}
	}
	
	public long getMinTime() {
		return mMinTime;
	}
	
	public long getMaxTime() {
		return mMaxTime;
	}

	public long getTimeDt() {
		return mMaxTime - mMinTime;
	}

	public void moveTimeRangeByDx(double range) {
		// The shift is a fraction of the current span: a 7-day window with range 0.5 moves by 3.5
		// days.
		long dt = (long)((mMaxTime - mMinTime) * range);
		moveTimeRangeByTime(dt);
	}
	
    public synchronized void moveTimeRangeByTime(long dt) {
    	long timeSpan = mMaxTime - mMinTime;
    	long sdt = dt;
    	// The window may start up to one full span before the first data, but its end may not pass
    	// mMaxScrollTime; the upper check runs second, so it wins when both apply. Example: window
    	// 10..20, limits 5..30. With dt -30, 10-30 < 5-10, so sdt = 5-10-10 = -15 and the window
    	// becomes -5..5. With dt +15, 20+15 > 30, so sdt = 10 and the window becomes 20..30.
    	if (mMinTime + dt < mMinScrollTime - timeSpan) {
    		sdt = mMinScrollTime - mMinTime - timeSpan;
    	}
    	if (mMaxTime + dt > mMaxScrollTime) {
    		sdt = mMaxScrollTime - mMaxTime;
    	}
    	
    	if (sdt != 0) {
    		mMinTime += sdt;
    		mMaxTime += sdt;
    	}
    	
    	// The refresh is posted even when the clamped shift is zero.
    	mHandler.post(mUpdateStatsRunnable);
    }

	/**
	 * Passing null clears the old referent but keeps the emptied reference, which later reads
	 * treat the same as no registered activity.
	 */
	public void setChartsActivity(IChartsActivity statsScreen) {
		synchronized (mWeakChartActivityLock) {
			if (mWeakChartActivity != null) {
				mWeakChartActivity.clear();
			}
			if (statsScreen != null) {
				mWeakChartActivity = new WeakReference<IChartsActivity>(statsScreen);
			}
		}
	}

	/**
	 * Unregisters only when the registered activity equals the argument, so an older activity
	 * being torn down cannot drop a newer one.
	 */
	public void clearChartsActivity(IChartsActivity ifEqualsToThisStatsScreen) {
		synchronized (mWeakChartActivityLock) {
			if (mWeakChartActivity != null) {
				IChartsActivity tmp = mWeakChartActivity.get();
				if ((tmp != null) && (tmp.equals(ifEqualsToThisStatsScreen))) {
					mWeakChartActivity.clear();
					mWeakChartActivity = null;
				}
			}
		}
	}
}
