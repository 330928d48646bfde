package com.melrato.vitadock.ui.activities.cardio;

import android.app.Activity;

import com.melrato.vitadock.AppRun;
import com.melrato.vitadock.R;
import com.melrato.vitadock.db.MainDBManager;
import com.melrato.vitadock.models.CardioData;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.ui.activities.common.MainMenuActivity;
import com.melrato.vitadock.ui.widgets.charts.Chart;
import com.melrato.vitadock.ui.widgets.charts.ChartsTabsLayout;
import com.melrato.vitadock.ui.widgets.charts.DataProviderManager;
import com.melrato.vitadock.ui.widgets.charts.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Cardio statistics, landscape charts with the tabs of res/xml/cardio_tabs.xml. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class CardioStatsTest {

	/** Stores the readings, days before now, and opens the stats from the main menu. */
	static Activity open(double[][] aReadings) throws Exception {
		// the charts load their data in the background: run it at once
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// the data a chart screen of an earlier test loaded stays with the providers until a stats screen closes
		DataProviderManager.getInstance().clearDataProviders();
		MainMenuActivity menu = (MainMenuActivity) AppRun.start();
		long now = System.currentTimeMillis();
		for (double[] r : aReadings) {
			// r[0] is days before now at 86400000 ms a day, so 0.1 is 8640000 ms, 2.4 hours back.
			// r[1] to r[3] are the first three values of the reading, and an r[3] of -1 is a
			// reading without pulse. Type 4 is the cardio module.
			MainDBManager.getInstance().addEvent(new EventData(now - (long) (r[0] * 86400000L), 4,
					new CardioData(r[1], r[2], r[3], 0, 0, 90, 139, 60, 89, 60, 90)));
		}
		menu.showCardioStats(null);
		// Lets the stats screen start before next() takes it.
		AppRun.idle(1000);
		return AppRun.next();
	}

	/**
	 * Child aIndex of the tabs layout: 0 is the pressure chart and 1 the pulse chart, as the
	 * buttons show them.
	 */
	static Chart chart(Activity aStats, int aIndex) {
		return (Chart) ((ChartsTabsLayout) aStats.findViewById(R.id.scrollable_stats)).getChildAt(aIndex);
	}

	@Test
	public void pressureAndPulseCharts() throws Exception {
		Activity stats = open(new double[][]{{2, 118, 76, 64}, {0.1, 131, 84, 71}});
		// the chart last chosen stays for the next visit
		AppRun.click(stats, R.id.pressure_btn);
		assertEquals("Blood pressure", AppRun.text(stats, R.id.stats_header));
		assertFalse(chart(stats, 0).isEmpty());
		AppRun.draw(stats);
		// the details show the newest reading
		AppRun.click(stats, R.id.stats_panel_open_button);
		// Gives the panel time to open before its texts are read.
		AppRun.idle(2000);
		String details = AppRun.texts(stats.findViewById(R.id.stats_panel_marker_data));
		assertTrue(details, details.contains("131") && details.contains("84"));
		// Closes the panel again before switching to the pulse tab.
		AppRun.click(stats, R.id.stats_panel_open_button);
		AppRun.idle(2000);

		AppRun.click(stats, R.id.pulse_btn);
		assertEquals(1, ((ChartsTabsLayout) stats.findViewById(R.id.scrollable_stats)).getDisplayedChild());
		assertEquals("Pulse", AppRun.text(stats, R.id.stats_header));
		assertFalse(chart(stats, 1).isEmpty());
		AppRun.draw(stats);
	}

	@Test
	@Config(qualifiers = "port")
	public void portraitShowsTheLastThreeDays() throws Exception {
		Activity stats = open(new double[][]{{4, 150, 95, 80}, {1, 118, 76, 64}});
		assertEquals("Blood pressure statistics", AppRun.text(stats, R.id.header_text_title_id));
		Chart chart = (Chart) stats.findViewById(R.id.stats_graph);
		assertFalse(chart.isEmpty());
		// The readings are 4 and 1 days old. The window must start between 2 and 3 days back, so
		// the 1-day reading is in it and the 4-day one is not.
		long shown = System.currentTimeMillis() - chart.getMinTime();
		assertTrue(shown > 2 * 86400000L && shown <= 3 * 86400000L);
		AppRun.draw(stats);
	}

	@Test
	public void readingWithoutPulseIsLeftOutOfThePulseChart() throws Exception {
		Activity stats = open(new double[][]{{1, 118, 76, -1}});
		assertFalse(chart(stats, 0).isEmpty());
		AppRun.click(stats, R.id.pulse_btn);
		// The only reading has no pulse, so the pulse chart has nothing and its details cannot
		// open.
		assertTrue(chart(stats, 1).isEmpty());
		assertFalse(stats.findViewById(R.id.stats_panel_open_button).isEnabled());
	}

	@Test
	public void markerMovedBeforeThePulsesStopsAtTheFirst() throws Exception {
		Activity stats = open(new double[][]{{2, 118, 76, -1}, {1, 131, 84, 71}});
		AppRun.click(stats, R.id.pulse_btn);
		Marker marker = chart(stats, 1).getMarker();
		// Starts at the only pulse, 1 day old. The 2-day reading before it has no pulse.
		marker.selectLastElement();
		// as a pan to an earlier window does; on a thread of its own, so that a marker walking on for ever fails
		Thread pan = new Thread(() -> marker.setBefore(System.currentTimeMillis() - 3 * 86400000L));
		// A daemon thread, so a marker still walking after the join cannot keep the test JVM
		// alive.
		pan.setDaemon(true);
		pan.start();
		// Waits at most 10 s for the pan to end.
		pan.join(10000);
		assertFalse("the marker walks on for ever", pan.isAlive());
		// Nothing earlier has a pulse, so the marker stays on 71.
		assertEquals(71, ((CardioData) marker.getCurrentData().getMeasurment()).getPulseValue(), 0);
	}

	@Test
	public void olderReadingShowsInALongerPeriod() throws Exception {
		Activity stats = open(new double[][]{{20, 118, 76, 64}});
		// the period last chosen stays for the next visit
		while (!AppRun.text(stats, R.id.stats_period_selector).equals("1 week")) {
			// The selector cycles through its periods, so clicking reaches "1 week" from whichever
			// period an earlier visit left.
			AppRun.click(stats, R.id.stats_period_selector);
		}
		// A reading 20 days old is outside one week. The next click gives one month, which holds
		// it.
		assertTrue(chart(stats, 0).isEmpty());
		AppRun.click(stats, R.id.stats_period_selector);
		assertEquals("1 month", AppRun.text(stats, R.id.stats_period_selector));
		assertFalse(chart(stats, 0).isEmpty());
		assertTrue(stats.findViewById(R.id.stats_panel_open_button).isEnabled());
	}
}
