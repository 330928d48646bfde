/*
 * Generates synthetic health measurement events over a date range and stores them in the app
 * database, for demo or test data. The constructor sets a default window of six weeks ending at
 * construction time and seeds each per-type generator with a start value, bounds and step, so
 * values form a random walk that carries over between events and between runs. For each 24-hour
 * step from mStartDate, events are built for every active type at every offset in mHours, jittered
 * in time and sorted by date. generateEventsFromRangeAndSaveInDb saves everything in one batch at
 * the end, while fillFullDb inserts each event until the database throws. cancelGenerating sets a
 * flag that both loops check once per day, and progress text goes to a Handler only if setCallback
 * was called.
 */
package com.melrato.vitadock.mockup;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.db.MainDBManager;
import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.SettingsGeneral;
import com.melrato.vitadock.utils.FileUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class MockupFactory {
	/**
	 * Offsets are added to each day's base time mCurrentDate, not to midnight, so with the default
	 * start (construction instant minus six weeks) 8 hours means 8 hours after that instant.
	 * generateEventsPerDay stops a type at the first offset past mEndDate, so the offsets must be
	 * ascending.
	 */
	public long[] mHours = new long[] { 8 * MockupUtil.ONE_HOUR,
			13 * MockupUtil.ONE_HOUR, 17 * MockupUtil.ONE_HOUR };

	/**
	 * Width of the random time shift: the event time moves by a uniform amount in [-delta/2,
	 * delta/2], so 30 minutes gives ±15 minutes.
	 */
	protected long mDeltaTime = MockupUtil.TIME_DELTA;

	/**
	 * Both run methods overwrite this from the general settings on entry, so a value set through
	 * setmTypes does not last into a run.
	 */
	public int[] mTypes = CommonConstants.ALL;
	
	
	
	/**
	 * Set by cancelGenerating, checked at the top of each day's loop, and cleared when a run ends
	 * so the factory can be reused.
	 */
	private boolean mWasCanceld = false;

	protected long mCurrentDate;

	protected long mEndDate = System.currentTimeMillis();

	protected long mStartDate;

	MockupTargetGenerator mMockupTargetGenerator;
	MockupGeneratorSignleValue mMockupGlucoGenerator;
	MockupGeneratorSignleValue mMockupCarboGenerator;
	MockupGeneratorSignleValue mMockupInsulineGenerator;
	MockupGeneratorSignleValue mMockupSportGenerator;
	MockupGeneratorSignleValue mMockupThermoGenerator;
	MockupCardioGenerator mMockupCardioGenerator;
	Handler mHandler;
	private List<EventData> generatedEvents;
	MockupSettingsGenerator mMockupSettingsGenerator;

	public MockupFactory() {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(mEndDate);
		// set default on 6 weeks
		c.add(Calendar.WEEK_OF_MONTH, -6);
		mStartDate = c.getTimeInMillis();

		mMockupSettingsGenerator = new MockupSettingsGenerator();

		
		// Each series follows the same scheme: the first value is the start point, the next two
		// are the bounds the walk is reflected into, and the last is the full width of one step.
		// For example, weight 80 with step 1 moves to somewhere in [79.5, 80.5].
		mMockupTargetGenerator = new MockupTargetGenerator();
		mMockupTargetGenerator.mCurrentWeight = 80;
		mMockupTargetGenerator.mMinWeight = 60;
		mMockupTargetGenerator.mMaxWeight = 100;
		mMockupTargetGenerator.mWeightDelta = 1.0;
		
		mMockupTargetGenerator.mCurrentBodyFatPercentage = 4;
		mMockupTargetGenerator.mMinBodyFatPercentage = 0.1;
		mMockupTargetGenerator.mMaxBodyFatPercentage = 99.9;
		mMockupTargetGenerator.mDeltaBodyFatPercentage = 4;


		mMockupTargetGenerator.mCurrentMuscleWeightPercentage = 50;
		mMockupTargetGenerator.mMinMuscleWeightPercentage = 0.1;
		mMockupTargetGenerator.mMaxMuscleWeightPercentage = 99.9;
		mMockupTargetGenerator.mDeltaMuscleWeightPercentage = 4;
		
		
		mMockupTargetGenerator.mCurrentBodyWaterPercentage = 57.7;
		mMockupTargetGenerator.mMinBodyWaterPercentage = 0.1;
		mMockupTargetGenerator.mMaxBodyWaterPercentage = 99.9;
		mMockupTargetGenerator.mDeltaBodyWaterPercentage = 4;

	
		mMockupTargetGenerator.mCurrentBonesWeight = 33;
		mMockupTargetGenerator.mMinBonesWeight = 0.1;
		mMockupTargetGenerator.mMaxBonesWeight = 99.9;
		mMockupTargetGenerator.mDeltaBonesWeight = 4;
		
		
		mMockupGlucoGenerator = new MockupGeneratorSignleValue();
		mMockupGlucoGenerator.mCurrentValue = 90;
		mMockupGlucoGenerator.mMinValue = 60;
		mMockupGlucoGenerator.mMaxValue = 110;
		mMockupGlucoGenerator.mDeltaValue = 10;

		mMockupCarboGenerator = new MockupGeneratorSignleValue();
		mMockupCarboGenerator.mCurrentValue = 90;
		mMockupCarboGenerator.mMinValue = 60;
		mMockupCarboGenerator.mMaxValue = 110;
		mMockupCarboGenerator.mDeltaValue = 10;
		
		mMockupInsulineGenerator = new MockupGeneratorSignleValue();
		mMockupInsulineGenerator.mCurrentValue = 5;
		mMockupInsulineGenerator.mMinValue = 2;
		mMockupInsulineGenerator.mMaxValue = 10;
		mMockupInsulineGenerator.mDeltaValue = 3;
		
		mMockupSportGenerator = new MockupGeneratorSignleValue();
		mMockupSportGenerator.mCurrentValue = 100;
		mMockupSportGenerator.mMinValue = 0;
		mMockupSportGenerator.mMaxValue = 999;
		mMockupSportGenerator.mDeltaValue = 10;


		mMockupThermoGenerator = new MockupGeneratorSignleValue();
		mMockupThermoGenerator.mCurrentValue = 36.6;
		mMockupThermoGenerator.mMinValue = 34;
		mMockupThermoGenerator.mMaxValue = 42;
		mMockupThermoGenerator.mDeltaValue = 0.5;

		
		mMockupCardioGenerator = new MockupCardioGenerator();

		mMockupCardioGenerator.mCurrentSysValue = 120;
		mMockupCardioGenerator.mMinSysValue = 100;
		mMockupCardioGenerator.mMaxSysValue = 170;
		mMockupCardioGenerator.mDeltaSysValue = 5;

		mMockupCardioGenerator.mCurrentDiaValue = 80;
		mMockupCardioGenerator.mMinDiaValue = 70;
		mMockupCardioGenerator.mMaxDiaValue = 110;
		mMockupCardioGenerator.mDeltaDiaValue = 5;

		mMockupCardioGenerator.mCurrentPulseValue = 70;
		mMockupCardioGenerator.mMinPulseValue = 60;
		mMockupCardioGenerator.mMaxPulseValue = 100;
		mMockupCardioGenerator.mDeltaPulseValue = 5;

		mMockupCardioGenerator.mCurrentIsArrhythmic = false;
		mMockupCardioGenerator.mCurrentMeasurmentType = 0;
	}

	/**
	 * The Handler binds to the Looper of the calling thread, so this must be called on a thread
	 * that has one. Messages carry what 0 and a String.
	 */
	public void setCallback(Handler.Callback callback) {
		mHandler = new Handler(callback);
	}

	public void setTypesFromSettings() {
		SettingsManager sm = SettingsManager.getInstance();
		SettingsGeneral generalSettings = sm.getGeneralSettings();
		mTypes = generalSettings.getActiveModules();
	}

	public void generateSettings() throws DataBaseException {
		mMockupSettingsGenerator.generateSettings();

	}

	/**
	 * Days are visited from mStartDate up to and including mEndDate. Cancelling stops the loop,
	 * but the events collected so far are still passed to addEvents. With the default window there
	 * are 43 iterations, and on the last one every offset lies past mEndDate, so it adds nothing.
	 */
	public void generateEventsFromRangeAndSaveInDb() throws DataBaseException {
		setTypesFromSettings();

		mCurrentDate = mStartDate;
		// Empties the previous run's events so that they are not saved a second time.
		if (generatedEvents != null) {
			generatedEvents.clear();
		}

		while (mCurrentDate <= mEndDate && !mWasCanceld) {
			ArrayList<EventData> eds = generateSortedEventsPerDay();
			// The list is created lazily on the first generated day and emptied at each run's start.
			if (generatedEvents == null) {
				generatedEvents = new ArrayList<EventData>(2000);
			}
			generatedEvents.addAll(eds);
			
			if (mHandler != null) {
				mHandler.obtainMessage(0, "Current generating:"+new Date(mCurrentDate).toLocaleString()+"\n Start DATE:"+new Date(mStartDate).toLocaleString()+"\n END DATE:"+new Date(mEndDate).toLocaleString()).sendToTarget();
			}
			// A fixed 24-hour step, not a calendar day, so local times drift by an hour across a
			// daylight-saving change.
			mCurrentDate += 24 * MockupUtil.ONE_HOUR;
		}

		long st = System.currentTimeMillis();
		MainDBManager.getInstance().addEvents(generatedEvents);
		long et = System.currentTimeMillis();
		Log.i(CommonConstants.DEBUG_LOG_TAG,"Putting events in db time"+(et-st));
		
		
		if (mWasCanceld){
			mWasCanceld = false;
		}
	}

	/**
	 * Runs day after day from mStartDate, adding events one at a time, until addEvent throws
	 * DataBaseException or the run is cancelled. The progress message reports free space instead
	 * of a date.
	 */
	public void fillFullDb(Context ctx) {
		setTypesFromSettings();

		mCurrentDate = mStartDate;

		boolean isRunning = true;
		
		// keeps adding days until the database refuses an event
		while (isRunning && !mWasCanceld) {
			
			EventData ed;
			
			for (EventData eventData : generateSortedEventsPerDay()) {
				ed = eventData;
				
				try{
				MainDBManager.getInstance().addEvent(ed);
				}catch(DataBaseException ex){
					isRunning = false;
					break;
				}
			}
			
			if (mHandler != null) {
				String f= ctx.getCacheDir().getAbsolutePath();
				mHandler.obtainMessage(0, "Current free space:"+FileUtil.getFreeSpace(f)).sendToTarget();
			}
			mCurrentDate += 24 * MockupUtil.ONE_HOUR;
		}

		if (mWasCanceld){
			mWasCanceld = false;
		}
		
	}
	
	/**
	 * Only raises the flag. A running loop sees it at the next day boundary, so the day in
	 * progress finishes first.
	 */
	public void cancelGenerating(){
		if (!mWasCanceld){
			mWasCanceld = true;
		}
	}

  	
	private ArrayList<EventData> generateSortedEventsPerDay() {
		ArrayList<EventData> eds = generateEventsPerDay();
		// Events are produced type by type, so without this sort a day's list would be grouped by
		// type rather than ordered by time.
		Collections.sort(eds, new EventDataComparatorByDate());
		return eds;
	}

	/**
	 * The capacity is types times offsets, for example 4 × 3 = 12. Tracker entries are skipped,
	 * and an offset past mEndDate ends that type for the day. Jitter is applied later in
	 * generateEvent, so an event can still land up to mDeltaTime/2 after mEndDate.
	 */
	private ArrayList<EventData> generateEventsPerDay() {
		int typesLength = mTypes.length;
		int hoursLength = mHours.length;
		int length = typesLength * hoursLength;
		ArrayList<EventData> eds = new ArrayList<EventData>(length);
		for (int k = 0; k < typesLength; k++) {
			// type 7 (tracker) has no generator: its data come only from the server
			if (mTypes[k] == CommonConstants.TYPE_TRACKER) {
				continue;
			}
			for (int i = 0; i < hoursLength; i++) {
				long hour = mCurrentDate + mHours[i];
				if (hour > mEndDate) {
					break;
				}
				eds.add(generateEvent(mTypes[k], hour));
			}
		}
		return eds;
	}

	public EventData generateEvent(int type, long hour) {
		// The jitter is applied before dispatch, so every generator receives the already shifted
		// time.
		long time = generateTimeFromDelta(hour, mDeltaTime);
		EventData data = null;
		switch (type) {
		case CommonConstants.TYPE_GLUCO:
			data = mMockupGlucoGenerator
					.generateEvent(time, type);
			break;
		// TYPE_SPORT uses the insulin generator, so sport and insulin values continue one shared
		// walk, and mMockupSportGenerator is not used here. Types with no case return null.
		case CommonConstants.TYPE_INSULIN:
		case CommonConstants.TYPE_SPORT:
			data = mMockupInsulineGenerator
					.generateEvent(time, type);
			break;
		case CommonConstants.TYPE_CARBO:
			data = mMockupCarboGenerator
					.generateEvent(time, type);
			break;
		case CommonConstants.TYPE_TARGET:
			data = mMockupTargetGenerator
					.generateEvent(time, type);
			break;
		case CommonConstants.TYPE_CARDIO:
			data = mMockupCardioGenerator
					.generateEvent(time, type);
			break;
		case CommonConstants.TYPE_THERMO:
			data = mMockupThermoGenerator
					.generateEvent(time, type);
			break;
		}

		return data;
	}

	private long generateTimeFromDelta(long hour, long detlaTime) {
		// The cast to long drops the fractional milliseconds of the random shift.
		return (long) MockupUtil.generateValue(detlaTime, hour);
	}

	
	public void setmTypes(int[] mTypes) {
		this.mTypes = mTypes;
	}

	
	public void setmEndDate(long mEndDate) {
		this.mEndDate = mEndDate;
	}

	
	public void setmStartDate(long mStartDate) {
		this.mStartDate = mStartDate;
	}

	/**
	 * Both run methods reset mCurrentDate to mStartDate on entry, so a value set here is replaced
	 * before it is used.
	 */
	public void setmCurrentDate(long mCurrentDate) {
		this.mCurrentDate = mCurrentDate;
	}

	public void setmHours(long[] mHours) {
		this.mHours = mHours;
	}

}
