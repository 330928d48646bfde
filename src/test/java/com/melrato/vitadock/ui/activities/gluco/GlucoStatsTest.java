/*
 * Robolectric test of the glucose statistics screen in landscape. About 97 days of readings are
 * stored, the screen is opened, and the period selector is clicked through four windows. For each
 * window, the span and bounds are read from the shared DataProviderManager singleton, and the
 * description and chart are checked against them.
 */
package com.melrato.vitadock.ui.activities.gluco;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrato.vitadock.AppRun;
import com.melrato.vitadock.R;
import com.melrato.vitadock.db.MainDBManager;
import com.melrato.vitadock.models.CommentData;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.GlucoData;
import com.melrato.vitadock.ui.activities.common.MainMenuActivity;
import com.melrato.vitadock.ui.widgets.charts.Chart;
import com.melrato.vitadock.ui.widgets.charts.DataProviderManager;
import com.melrato.vitadock.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The gluco statistics, one chart window per period. */
@RunWith(RobolectricTestRunner.class)
public class GlucoStatsTest {

	private static final long HOUR = 3600000L;

	@Test
	@Config(qualifiers = "land")
	public void eachPeriodChartsTheStoredReadings() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the readings load at once
		DataProviderManager.getInstance().clearDataProviders(); // as in a fresh process
		MainMenuActivity menu = (MainMenuActivity) AppRun.start();
		long now = System.currentTimeMillis();
		// 130 readings 18 hours apart go back 2340 hours, or 97.5 days, so even the 90-day window
		// has data; values cycle from 100 to 220 in steps of 20.
		for (int i = 1; i <= 130; i++) {
			EventData event = new EventData(now - i * 18 * HOUR, 0, new GlucoData(100 + i % 7 * 20, 0, 70, 160));
			event.setComment(new CommentData(2, null, i % 2, 1));
			MainDBManager.getInstance().addEvent(event);
		}
		menu.showStats(null);
		Activity stats = AppRun.next();
		// The glucose chart is the first child of the scrollable stats area.
		Chart glucose = (Chart) ((ViewGroup) stats.findViewById(R.id.scrollable_stats)).getChildAt(0);
		DataProviderManager window = DataProviderManager.getInstance();

		// The selector opens on one week, and each click moves to the next label in this order.
		String[] labels = {"1 week", "1 month", "3 months", "1 day"};
		int[] days = {7, 30, 90, 1};
		for (int p = 0; p < labels.length; p++) {
			assertEquals(labels[p], ((TextView) stats.findViewById(R.id.stats_period_selector)).getText().toString());
			assertEquals(days[p] * 24, window.getTimeDt() / (double) HOUR, 1.01); // a day-light saving hour
			assertEquals(Utils.getPeriodString(window.getMinTime(), window.getMaxTime(), true, stats),
					((TextView) stats.findViewById(R.id.stats_desc)).getText().toString());
			// Each window must find readings to chart.
			assertFalse(glucose.isEmpty());
			AppRun.click(stats, R.id.stats_period_selector);
		}
		((GlucoStatsScreenActivity) stats).close(null); // stops the chart scroller
	}
}
