/*
 * Lets the user choose a measurement date and time that is no later than the moment the screen was
 * opened, and returns it to the caller as epoch milliseconds. The start value comes from an intent
 * extra, or the current time if none is given. A date picker and a time picker both write into one
 * shared Calendar through getCalendarFromPickers. Each picker's listener clamps a choice past the
 * limit back to it, and on a 12-hour clock the AM/PM control is enabled according to the limit.
 * Save or cancel ends the activity.
 */
package com.melrato.vitadock.ui.activities.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;

import com.melrato.vitadock.R;
import com.melrato.vitadock.ui.widgets.DatePicker;
import com.melrato.vitadock.ui.widgets.TimePicker;

import java.util.Calendar;

public class DateTimeMeasurmentActivity extends Activity {

	public static final String MEASURMENT_DATE_INTENT_KEY = "MEASURMENT_DATE_INTENT_KEY";

	private TimePicker mTimePicker;
	private DatePicker mDatePicker;
	/**
	 * Upper bound for any pick, fixed when the activity is created.
	 */
	private Calendar mMaxDateCal;

	private TimePicker.OnTimeChangedListener mOnTimeChangedListener;

	/**
	 * Shared scratch calendar: holds the start value, then is overwritten with the pickers' values
	 * by getCalendarFromPickers on every check.
	 */
	private Calendar mTempCalendar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.datetime_measurment);

		// The limit keeps its seconds, while picks are whole minutes, so picking the current
		// minute still passes; opened at 10:15:42, a pick of 10:15 is valid.
		mMaxDateCal = Calendar.getInstance();
		mTempCalendar = Calendar.getInstance();
		
		Intent intent = getIntent();
		if (intent != null && intent.hasExtra(MEASURMENT_DATE_INTENT_KEY)) {
			mTempCalendar.setTimeInMillis(intent.getLongExtra(MEASURMENT_DATE_INTENT_KEY, 0));
			mTempCalendar.set(Calendar.SECOND, 0);
			mTempCalendar.set(Calendar.MILLISECOND, 0);
		}

		mDatePicker = (DatePicker) findViewById(R.id.datePicker1);
		mTimePicker = (TimePicker) findViewById(R.id.timePicker1);

		// The date picker is set up first so that its listener exists before the time picker is
		// filled in.
		initDateTimePickers();
		
	}

	private void initDateTimePickers() {
		initDatePicker();
		initTimePicker();
	}

	private void initTimePicker() {
		final int hour = mTempCalendar.get(Calendar.HOUR_OF_DAY);
		final int min = mTempCalendar.get(Calendar.MINUTE);

		mTimePicker.setCurrentHour(hour);
		mTimePicker.setCurrentMinute(min);

		mTimePicker.setIs24HourView(DateFormat.is24HourFormat(this));
		if (!mTimePicker.is24HourView()) {
			// PM is offered as the date listener offers it: on any day before the limit day, and on
			// the limit day when the limit is in the afternoon.
			Calendar noon = (Calendar) mTempCalendar.clone();
			noon.set(Calendar.HOUR_OF_DAY, 12);
			noon.set(Calendar.MINUTE, 0);
			if (hour >= 12 || !noon.after(mMaxDateCal)) {
				mTimePicker.setmPmEnabled(true);
			} else {
				mTimePicker.setmPmEnabled(false);
			}
		}

		mOnTimeChangedListener = new TimePicker.OnTimeChangedListener() {

			private int prevHour = hour;
			private int prevMin = min;

			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute, boolean rotateUp) {
				// rotateUp picks the direction of the correction: rolling up wraps to the bottom
				// of the range, rolling down clamps to the limit.
				if (!isDateTimeValied(getCalendarFromPickers())) {
					if (rotateUp) {
						correctToMinHourTimePicker();
					} else {
						correctToMaxTimePicker();
					}
				}

				prevHour = mTimePicker.getCurrentHour();
				prevMin = mTimePicker.getCurrentMinute();
			}

			private void correctToMaxTimePicker() {
				// The listener is detached so that callbacks from the setters below do not
				// re-enter it.
				mTimePicker.setOnTimeChangedListener(null);

				final int hour = mMaxDateCal.get(Calendar.HOUR_OF_DAY);
				final int min = mMaxDateCal.get(Calendar.MINUTE);

				mTimePicker.setCurrentHour(hour);

				// With a limit of 14:30 and a pick of 15:10, the hour becomes 14 and minute 10 is
				// kept; a minute above 30 is cut to 30.
				if (prevMin > min || mTimePicker.getCurrentMinute() > min) {
					mTimePicker.setCurrentMinute(min);
				}

				mTimePicker.setOnTimeChangedListener(this);
			}

			private void correctToMinHourTimePicker() {
				mTimePicker.setOnTimeChangedListener(null);

				final int hour = mMaxDateCal.get(Calendar.HOUR_OF_DAY);
				final int min = mMaxDateCal.get(Calendar.MINUTE);

				// True when the previous hour was not the limit hour, which means this change came
				// from the hour field.
				boolean wasHourPressed = (prevHour != hour);

				// An hour past the limit wraps to the start of its half-day: 0 in 24-hour or AM
				// mode, 12 in PM.
				if (mTimePicker.getCurrentHour() > hour) {
					if (mTimePicker.is24HourView() || mTimePicker.isAm()) {
						mTimePicker.setCurrentHour(0);
					} else {
						mTimePicker.setCurrentHour(12);
					}
				}

				if (mTimePicker.getCurrentHour() == hour && mTimePicker.getCurrentMinute() > min) {
					// With a limit of 14:30, going from 13:45 to 14:45 sets the minute to 30,
					// while rolling the minute from 14:30 to 14:31 wraps it to 0.
					if (wasHourPressed) {
						mTimePicker.setCurrentMinute(min);
					} else {
						mTimePicker.setCurrentMinute(0);
					}
				}

				mTimePicker.setOnTimeChangedListener(this);
			}
		};

		mTimePicker.setOnTimeChangedListener(mOnTimeChangedListener);
	}

	private void initDatePicker() {
		int year = mTempCalendar.get(Calendar.YEAR);
		int month = mTempCalendar.get(Calendar.MONTH);
		int day = mTempCalendar.get(Calendar.DAY_OF_MONTH);

		mDatePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

				if (!isDateTimeValied(getCalendarFromPickers())) {
					
					// After the date is clamped, the time may still be too late, so the time
					// listener is run as a downward change to clamp it to the limit time.
					correctToMaxDatePicker(view);

					if (!isDateTimeValied(getCalendarFromPickers())) {
						mOnTimeChangedListener.onTimeChanged(mTimePicker, mTimePicker.getCurrentHour(),
								mTimePicker.getCurrentMinute(), false);
					}
				}
				
				// isLastDay reads mTempCalendar, which the check above has just filled from the
				// pickers.
				if(isLastDay()) {
					if (!mTimePicker.is24HourView()) {
						mTimePicker.setmPmEnabled(isPmEnabled());
					}
				}else {
					if (!mTimePicker.is24HourView()) {
						mTimePicker.setmPmEnabled(true);
					}
				}
			}

			private boolean isPmEnabled() {
				int currentHour = mMaxDateCal.get(Calendar.HOUR_OF_DAY);
				return currentHour >= 12;				
			}

			private boolean isLastDay() {
				int maxYear = mMaxDateCal.get(Calendar.YEAR);
				int maxMonth = mMaxDateCal.get(Calendar.MONTH);
				int maxDay = mMaxDateCal.get(Calendar.DAY_OF_MONTH);

				int currentYear = mTempCalendar.get(Calendar.YEAR);
				int currentMonth = mTempCalendar.get(Calendar.MONTH);
				int currentDay = mTempCalendar.get(Calendar.DAY_OF_MONTH);
				
				return maxYear == currentYear && maxMonth==currentMonth && maxDay==currentDay;
			}

			private void correctToMaxDatePicker(DatePicker view) {
				int maxYear = mMaxDateCal.get(Calendar.YEAR);
				int maxMonth = mMaxDateCal.get(Calendar.MONTH);
				int maxDay = mMaxDateCal.get(Calendar.DAY_OF_MONTH);

				// Re-initialising with this same listener keeps the date picker's clamping in
				// place.
				view.init(maxYear, maxMonth, maxDay, this);

				
			}
		});

	}

	private Calendar getCalendarFromPickers() {
		int year = mDatePicker.getYear();
		int month = mDatePicker.getMonth();
		int day = mDatePicker.getDayOfMonth();
		int hour = mTimePicker.getCurrentHour();
		int min = mTimePicker.getCurrentMinute();

		// Month is zero-based, as from Calendar.MONTH; the same shared instance is returned, so
		// callers see every later overwrite.
		mTempCalendar.set(year, month, day, hour, min, 0);
		mTempCalendar.set(Calendar.MILLISECOND, 0);

		return mTempCalendar;
	}

	private boolean isDateTimeValied(Calendar cal) {
		return !cal.after(mMaxDateCal);
	}

	public void onSave(View v) {
		Intent intent = null;
		
		getCalendarFromPickers();

		// A failed check leaves the intent null, so the caller gets RESULT_OK with no date.
		if (isDateTimeValied(mTempCalendar)) {
			// return date
			intent = new Intent();
			intent.putExtra(MEASURMENT_DATE_INTENT_KEY, mTempCalendar.getTimeInMillis());
		} 
		
		this.setResult(RESULT_OK, intent);
		this.finish();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	public void onCancel(View v) {
		// Cancel also reports RESULT_OK with no data, the same result as a save whose pick failed
		// the check.
		this.setResult(RESULT_OK);
		this.finish();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
	
}
