/*
 * Checks the weight statistics charts in TargetStatsScreenActivity with weight events of type 3
 * from addWeights. The setup runs the charts' background loading inline and clears
 * DataProviderManager's providers, which live for the whole process, so each test loads only its
 * own events. One test reads the bone mass chart's first trend line point by point; the other
 * checks that the weight chart's first line is empty when the unit is lb and no aimed weight is
 * set.
 */
package com.melrato.vitadock.ui.widgets.charts;

import android.app.Activity;
import android.widget.ViewFlipper;

import com.melrato.vitadock.AppRun;
import com.melrato.vitadock.R;
import com.melrato.vitadock.db.MainDBManager;
import com.melrato.vitadock.managers.ProfileManager;
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.ProfileData;
import com.melrato.vitadock.models.SettingsTarget;
import com.melrato.vitadock.models.TargetData;
import com.melrato.vitadock.ui.activities.common.MainMenuActivity;
import com.melrato.vitadock.ui.activities.target.TargetStatsScreenActivity;
import com.melrato.vitadock.ui.widgets.target.TargetBonesChart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TargetStatsTest {

	@Before
	public void loadChartDataInline() {
		// The chart data loads in AsyncTasks; run inline, they have finished by the time the stats
		// activity appears.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		// the process-wide providers outlive the Application of an earlier test
		DataProviderManager.getInstance().clearDataProviders();
	}

	/** Stores weights (kg) 10 h apart, the last one 10 h ago; returns their dates. */
	static long[] addWeights(double... aKg) throws Exception {
		// One date per weight, oldest first.
		long[] dates = new long[aKg.length];
		for (int i = 0; i < aKg.length; i++) {
			// 36,000,000 ms is 10 h; for four weights the dates are 40, 30, 20 and 10 h before
			// now.
			dates[i] = System.currentTimeMillis() - (aKg.length - i) * 36000000L;
			MainDBManager.getInstance().addEvent(new EventData(dates[i], 3,
					new TargetData(aKg[i], -1, 3.0, -1, -1, -1, 0, -1, -1, false)));
		}
		return dates;
	}

	/** The bone mass tab (landscape) draws the proper bone mass of a man as steps over his weights. */
	@Test
	@Config(qualifiers = "land")
	public void boneMassTabShowsProperBoneMassSteps() throws Exception {
		MainMenuActivity menu = (MainMenuActivity) AppRun.start();
		ProfileData p = ProfileManager.getInstance().getCurrentLoggedProfile();
		// Sex 0 is the man of the test's description.
		p.setSex(0);
		ProfileManager.getInstance().addOrUpdate(p);
		long[] t = addWeights(58, 70, 72, 80);
		menu.showWeightStats(null);
		AppRun.idle(1000);
		Activity stats = AppRun.next();
		assertTrue(stats instanceof TargetStatsScreenActivity);
		AppRun.click(stats, R.id.bonemass_btn);
		Chart chart = (Chart) ((ViewFlipper) stats.findViewById(R.id.scrollable_stats)).getCurrentView();
		assertTrue(chart instanceof TargetBonesChart);
		List<TrendLine.TrendLinePoint> steps = chart.mTrendLines.get(0).mPoints;
		// The proper bone mass changes at the 70 kg and 80 kg weights, so each change holds two
		// points at the same time; 72 kg keeps the step of 70 kg. The first and last points
		// stretch the line to both ends of the time axis.
		long[] times = { Long.MIN_VALUE, t[1], t[1], t[3], t[3], Long.MAX_VALUE };
		double[] values = { 4.5, 4.5, 6, 6, 7.5, 7.5 };
		assertEquals(times.length, steps.size());
		for (int i = 0; i < times.length; i++) {
			assertEquals(times[i], steps.get(i).time);
			// A delta of 0 asks for exact step values.
			assertEquals(values[i], steps.get(i).value, 0);
		}
	}

	/** With no aimed weight, the weight chart draws no aim line in lb either. */
	@Test
	public void unsetAimDrawsNoLineInPounds() throws Exception {
		MainMenuActivity menu = (MainMenuActivity) AppRun.start();
		SettingsTarget st = SettingsManager.getInstance().getTargetSettings();
		st.setUnit(1);
		// Unit 1 is lb; the settings are saved before the stats screen opens.
		SettingsManager.getInstance().saveTargetSettings(st);
		addWeights(80, 79);
		menu.showWeightStats(null);
		AppRun.idle(1000);
		Chart chart = (Chart) AppRun.next().findViewById(R.id.stats_graph);
		// The first trend line is the aim line, and with no aimed weight it has no points.
		assertTrue(chart.mTrendLines.get(0).mPoints.isEmpty());
	}
}
