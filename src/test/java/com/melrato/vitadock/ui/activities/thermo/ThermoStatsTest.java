package com.melrato.vitadock.ui.activities.thermo;

import android.app.Activity;
import android.widget.TextView;

import com.melrato.vitadock.AppRun;
import com.melrato.vitadock.R;
import com.melrato.vitadock.db.MainDBManager;
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.SettingsThermo;
import com.melrato.vitadock.models.ThermoData;
import com.melrato.vitadock.ui.activities.common.MainMenuActivity;
import com.melrato.vitadock.ui.activities.common.StatsScreenActivity;
import com.melrato.vitadock.ui.widgets.charts.Chart;
import com.melrato.vitadock.ui.widgets.charts.ChartsTabsLayout;
import com.melrato.vitadock.ui.widgets.charts.DataProviderManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Thermo statistics, landscape charts with the tabs of res/xml/thermo_tabs.xml. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class ThermoStatsTest {

	/**
	 * Kept so details() works on the screen open() started.
	 */
	StatsScreenActivity mStats;

	/** Stores 36.6 °C two days ago and 38.2 °C, in a good mood, today; opens the stats on the temperature tab. */
	StatsScreenActivity open(Activity aMenu) throws Exception {
		// the charts load their data in the background: run it at once
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// the data a chart screen of an earlier test loaded stays with the providers until a stats screen closes
		DataProviderManager.getInstance().clearDataProviders();
		long now = System.currentTimeMillis();
		// 36.6 °C two days back and 38.2 °C an hour back, so the newest is the fever.
		MainDBManager.getInstance().addEvent(new EventData(now - 2 * 86400000L, 5, new ThermoData(36.6, 0, 35.9, 37.8)));
		EventData fever = new EventData(now - 3600000L, 5, new ThermoData(38.2, 0, 35.9, 37.8));
		// A mood is given so the mood chart has a value.
		fever.getComment().setMood(0);
		MainDBManager.getInstance().addEvent(fever);
		((MainMenuActivity) aMenu).showThermoStats(null);
		AppRun.idle(1000);
		mStats = (StatsScreenActivity) AppRun.next();
		// the chart last chosen stays for the next visit
		AppRun.click(mStats, R.id.temperature_btn);
		return mStats;
	}


	/**
	 * Opens the side panel and returns all text of its marker data.
	 */
	String details() {
		AppRun.click(mStats, R.id.stats_panel_open_button);
		AppRun.idle(2000);
		return AppRun.texts(mStats.findViewById(R.id.stats_panel_marker_data));
	}

	@Test
	public void temperatureAndMoodCharts() throws Exception {
		StatsScreenActivity stats = open(AppRun.start());
		ChartsTabsLayout charts = (ChartsTabsLayout) stats.findViewById(R.id.scrollable_stats);
		assertEquals("Temperature", ((TextView) stats.findViewById(R.id.stats_header)).getText().toString());
		// The first child is the temperature chart, the one shown on opening.
		assertFalse(((Chart) charts.getChildAt(0)).isEmpty());
		AppRun.draw(stats);
		String details = details();
		assertTrue(details, details.contains("38.2") && details.contains("°C"));
		AppRun.click(stats, R.id.stats_panel_open_button);
		AppRun.idle(2000);

		AppRun.click(stats, R.id.mood_btn);
		assertEquals("Mood", ((TextView) stats.findViewById(R.id.stats_header)).getText().toString());
		// The tab changes the displayed child, so that child is the one read.
		assertFalse(((Chart) charts.getChildAt(charts.getDisplayedChild())).isEmpty());
	}

	@Test
	public void fahrenheitSettingShowsFahrenheit() throws Exception {
		Activity menu = AppRun.start();
		SettingsManager.getInstance().saveThermoSettings(new SettingsThermo(true, 1, 35.9, 37.8, 0));
		open(menu);
		String details = details();
		// 38.2 °C shows as 101 °F, rounded as in the diary.
		assertTrue(details, details.contains("101") && details.contains("°F"));
	}
}
