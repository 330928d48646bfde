/*
 * Checks that the mockup screen's generators fill the settings and the event database. Each test
 * starts the app through its launcher and then opens MockupActivity, with AsyncTask work held on a
 * paused executor, so the generation only runs when runBackground is called. The simple run is
 * checked for its target settings, logged profile and about 42 days of events per module. The
 * advanced run is checked for the event count and the muscle range set on its form.
 */
package com.melrato.vitadock.mockup;

import android.content.Intent;
import android.widget.DatePicker;

import com.melrato.vitadock.AppRun;
import com.melrato.vitadock.R;
import com.melrato.vitadock.db.MainDBManager;
import com.melrato.vitadock.managers.ProfileManager;
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.TargetData;
import com.melrato.vitadock.ui.widgets.VDEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MockupActivityTest {

	private static final long DAY = 24 * 3600 * 1000L;

	private final PausedExecutorService mBackground = new PausedExecutorService();

	private MockupActivity open() {
		// Set before the app starts, so AsyncTasks queued from then on wait in mBackground instead
		// of running on their own.
		ShadowPausedAsyncTask.overrideExecutor(mBackground);
		AppRun.start();
		return AppRun.open(MockupActivity.class, new Intent());
	}

	private void runBackground() {
		// runAll runs the queued background work; the idle then lets results posted back to the
		// main looper finish.
		mBackground.runAll();
		AppRun.idle(100);
	}

	@Test
	public void simpleWritesSettingsAndSixWeeksOfEvents() throws Exception {
		MockupActivity mockup = open();
		long now = System.currentTimeMillis();
		mockup.simple(null);
		runBackground();

		SettingsManager sm = SettingsManager.getInstance();
		assertEquals(90, sm.getGlucoSettings().getMinTargetValue(), 0.01);
		assertEquals(120, sm.getGlucoSettings().getMaxTargetValue(), 0.01);
		assertEquals(37.8, sm.getThermoSettings().getMaxTargetTemperature(), 0.01);
		assertEquals(80, sm.getTargetSettings().getAimedValue(0), 0.01);
		assertTrue(sm.getGeneralSettings().wasSettingsSet());
		assertEquals("JOHN", ProfileManager.getInstance().getCurrentLoggedProfile().getName());

		MainDBManager db = MainDBManager.getInstance();
		long total = 0;
		for (int type : sm.getGeneralSettings().getActiveModules()) {
			if (type == 7) {
				continue; // tracker data come only from the server
			}
			List<EventData> events = db.getDataFromRange(new int[] { type }, 0, Long.MAX_VALUE, true, false);
			total += events.size();
			// 42 days of three times each, plus the part of the 43rd day up to now
			assertTrue(events.size() >= 42 * 3);
			// DAY / 48 is 30 minutes, the slack allowed at both ends of the span.
			assertTrue(events.get(0).getDate() >= now - 42 * DAY - DAY / 48);
			assertTrue(events.get(events.size() - 1).getDate() <= now + DAY / 48);
		}
		// Every event counted above was written for an active module other than 7, and there are
		// no events beyond those.
		assertEquals(db.getEventsCount(), total);
	}

	@Test
	public void advancedGeneratesForTheChosenRangeAndValues() throws Exception {
		MockupActivity mockup = open();
		mockup.advanced(null);
		MockupAdvancedActivity advanced = (MockupAdvancedActivity) AppRun.next();
		assertEquals("99.9", ((VDEditText) advanced.findViewById(R.id.targetWeightMuscleMaxValue)).getText().toString());

		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -3);
		((DatePicker) advanced.findViewById(R.id.startDatePicker)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		// The start date is cut to its midnight, so the bounds below are whole days from it.
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		c.set(Calendar.MILLISECOND, 0);
		long start = c.getTimeInMillis();
		((VDEditText) advanced.findViewById(R.id.targetWeightMuscleMinValue)).setText("40");
		((VDEditText) advanced.findViewById(R.id.targetWeightMuscleMaxValue)).setText("60");
		advanced.generateSettings(null);
		advanced.generateData(null);
		runBackground();

		List<EventData> weights = MainDBManager.getInstance().getDataFromRange(new int[] { 3 }, 0, Long.MAX_VALUE, true, false);
		// three days from the start date up to the end date (today, midnight), three times a day
		assertEquals(9, weights.size());
		for (EventData ed : weights) {
			// The earliest allowed time is 08:00 on the start day minus 30 minutes; the latest is
			// before midnight that ends the third day.
			assertTrue(ed.getDate() >= start + 8 * 3600000L - DAY / 48 && ed.getDate() < start + 3 * DAY);
			double muscle = ((TargetData) ed.getMeasurment()).getMuscleWeightPercentage();
			assertTrue(muscle + " out of 40-60", muscle >= 40 && muscle <= 60);
		}
	}
}
