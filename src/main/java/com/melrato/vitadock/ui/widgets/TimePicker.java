package com.melrato.vitadock.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * Time picker made of an hour, a minute and an AM/PM {@link NumberPicker}. In 12-hour view the
 * hour wheel turns within the half-day shown by the AM/PM picker, and PM can be forbidden with
 * {@link #setmPmEnabled(boolean)}.
 */
public class TimePicker extends LinearLayout {

	public interface OnTimeChangedListener {
		/**
		 * @param aRotateUp true when a wheel moved to its next value (also from its last value to
		 *                  its first one, or from AM to PM), false when it moved back
		 */
		void onTimeChanged(TimePicker aView, int aHourOfDay, int aMinute, boolean aRotateUp);
	}

	private static final int HOURS_IN_HALF_DAY = 12;

	private final NumberPicker mHourPicker;
	private final NumberPicker mMinutePicker;
	private final NumberPicker mAmPmPicker;
	/**
	 * Index 0 holds the AM name and index 1 the PM name of the default locale. This matches the 0
	 * and 1 values of the AM/PM wheel.
	 */
	private final String[] mAmPmStrings = new DateFormatSymbols().getAmPmStrings();
	private boolean mIs24HourView;
	private OnTimeChangedListener mOnTimeChangedListener;

	/**
	 * Reports a user change of any wheel with the direction the wheel moved; a jump is taken as
	 * the shorter way round the wheel.
	 */
	private final NumberPicker.OnChangedListener mChangeListener = new NumberPicker.OnChangedListener() {

		@Override
		public void onChanged(NumberPicker aPicker, int aOldValue, int aNewValue) {
			// The number of values on the wheel: 60 for minutes, 12 for hours in 12-hour view, 2
			// for AM/PM.
			int count = aPicker.getMaxValue() - aPicker.getMinValue() + 1;
			// A step of at most half the wheel counts in the direction of the jump; a longer one
			// counts as wrapping the other way. On the minute wheel, 59 to 0 gives 2 * 59 = 118 >
			// 60, so it counts as up; 0 to 59 counts as down.
			onTimeChanged(aNewValue > aOldValue ? 2 * (aNewValue - aOldValue) <= count
					: 2 * (aOldValue - aNewValue) > count);
		}
	};

	public TimePicker(Context aContext) {
		this(aContext, null);
	}

	public TimePicker(Context aContext, AttributeSet aAttributes) {
		super(aContext, aAttributes);
		mHourPicker = addPicker(aContext);
		mMinutePicker = addPicker(aContext);
		mMinutePicker.setRange(0, 59);
		mMinutePicker.setFormatter(new NumberPicker.Formatter() {

			@Override
			public String format(int aValue) {
				return String.format("%02d", aValue);
			}
		});
		mAmPmPicker = addPicker(aContext);
		mAmPmPicker.setRange(0, 1, mAmPmStrings);
		// Starts at the current time in 12-hour view.
		Calendar now = Calendar.getInstance();
		// Sets the hour wheel's range before showHour puts a value into it.
		setIs24HourView(false);
		showHour(now.get(Calendar.HOUR_OF_DAY));
		mMinutePicker.setCurrent(now.get(Calendar.MINUTE));
	}

	private NumberPicker addPicker(Context aContext) {
		NumberPicker picker = new NumberPicker(aContext);
		picker.setOnChangeListener(mChangeListener);
		addView(picker);
		return picker;
	}

	/**
	 * Setters call it as well when they change the time; null detaches it.
	 */
	public void setOnTimeChangedListener(OnTimeChangedListener aListener) {
		mOnTimeChangedListener = aListener;
	}

	private void onTimeChanged(boolean aRotateUp) {
		if (mOnTimeChangedListener != null) {
			mOnTimeChangedListener.onTimeChanged(this, getCurrentHour(), getCurrentMinute(), aRotateUp);
		}
	}

	/**
	 * @return the hour of day, 0..23, in both views
	 */
	public int getCurrentHour() {
		int hour = mHourPicker.getCurrent();
		if (mIs24HourView) {
			return hour;
		}
		// The % turns a shown 12 into 0, so 12 AM is 0, 12 PM is 12 and 3 PM is 15.
		return hour % HOURS_IN_HALF_DAY + (mAmPmPicker.getCurrent() == 0 ? 0 : HOURS_IN_HALF_DAY);
	}

	/**
	 * @param aHour hour of day, 0..23
	 */
	public void setCurrentHour(int aHour) {
		int oldHour = getCurrentHour();
		if (aHour != oldHour) {
			showHour(aHour);
			// Compares hours of the day, so a change from 23 to 0 counts as a move back.
			onTimeChanged(aHour > oldHour);
		}
	}

	private void showHour(int aHour) {
		// In 12-hour view the hours 0 and 12 are shown as 12.
		mHourPicker.setCurrent(mIs24HourView ? aHour : (aHour + HOURS_IN_HALF_DAY - 1) % HOURS_IN_HALF_DAY + 1);
		mAmPmPicker.setCurrent(aHour < HOURS_IN_HALF_DAY ? 0 : 1);
	}

	public int getCurrentMinute() {
		return mMinutePicker.getCurrent();
	}

	public void setCurrentMinute(int aMinute) {
		int oldMinute = getCurrentMinute();
		if (aMinute != oldMinute) {
			mMinutePicker.setCurrent(aMinute);
			onTimeChanged(aMinute > oldMinute);
		}
	}

	/**
	 * Keeps the time; the AM/PM picker is shown only in 12-hour view.
	 */
	public void setIs24HourView(boolean aIs24HourView) {
		// Read before mIs24HourView changes, as getCurrentHour interprets the wheels by the
		// current view.
		int hour = getCurrentHour();
		mIs24HourView = aIs24HourView;
		if (aIs24HourView) {
			mHourPicker.setRange(0, 2 * HOURS_IN_HALF_DAY - 1);
		} else {
			mHourPicker.setRange(1, HOURS_IN_HALF_DAY);
		}
		mAmPmPicker.setVisibility(aIs24HourView ? GONE : VISIBLE);
		showHour(hour);
	}

	public boolean is24HourView() {
		return mIs24HourView;
	}

	/**
	 * Allows or forbids choosing PM. Forbidding it while PM is shown turns the time to AM without
	 * calling the listener.
	 */
	public void setmPmEnabled(boolean aPmEnabled) {
		mAmPmPicker.setRange(0, aPmEnabled ? 1 : 0, mAmPmStrings);
	}

	/**
	 * @return true when the time is before noon
	 */
	public boolean isAm() {
		return getCurrentHour() < HOURS_IN_HALF_DAY;
	}

}
