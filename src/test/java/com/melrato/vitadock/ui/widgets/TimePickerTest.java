/*
 * Checks the direction flag TimePicker passes to its listener when a wheel value is typed,
 * including the steps where a wheel wraps. The picker starts at 0:58 in 12-hour view, so the hour
 * wheel shows 12 AM. Each change appends its flag, and the test compares the whole sequence.
 */
package com.melrato.vitadock.ui.widgets;

import android.app.Activity;
import android.view.ViewGroup;

import com.melrato.vitadock.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The direction a wheel turned, which DateTimeMeasurmentActivity uses to pull a time past its limit
 * back: up wraps to the start, down stops at the limit.
 */
@RunWith(RobolectricTestRunner.class)
public class TimePickerTest {

	@Test
	public void aWheelReportsItsDirectionAlsoAcrossItsWrap() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TimePicker picker = new TimePicker(activity);
		activity.setContentView(picker);
		// In 12-hour view hour 0 shows as 12 AM, so going from 12 to 1 is a step up on the wheel.
		picker.setIs24HourView(false);
		picker.setCurrentHour(0);
		picker.setCurrentMinute(58);
		final List<Boolean> ups = new ArrayList<Boolean>();
		picker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker aView, int aHourOfDay, int aMinute, boolean aRotateUp) {
				ups.add(aRotateUp);
			}
		});

		// Child 1 is the minute wheel: 58 to 59 is up.
		AppRun.type((ViewGroup) picker.getChildAt(1), "59");
		// 59 to 0 wraps and still counts as up.
		AppRun.type((ViewGroup) picker.getChildAt(1), "0");
		// 0 back to 59 wraps the other way and counts as down.
		AppRun.type((ViewGroup) picker.getChildAt(1), "59");
		AppRun.type((ViewGroup) picker.getChildAt(0), "1"); // 12 AM to 1 AM
		// From 1 back to 12 is down, although 12 is the larger number shown.
		AppRun.type((ViewGroup) picker.getChildAt(0), "12");

		assertEquals(Arrays.asList(true, true, false, true, false), ups);
		// 12 AM reads back as hour 0.
		assertEquals(0, picker.getCurrentHour());
		assertEquals(59, picker.getCurrentMinute());
	}
}
