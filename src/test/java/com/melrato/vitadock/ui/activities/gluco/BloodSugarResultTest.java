/*
 * Fills the glucose history and checks the 30-day result screen: the star rating and its text
 * follow the share of readings inside the 70 to 160 target, and each band's bubble opens a report
 * listing only that band's readings. The rating helper counts green stars by the resource each
 * star image was created from, and the report helper clicks a bubble and reads the next activity.
 */
package com.melrato.vitadock.ui.activities.gluco;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melrato.vitadock.AppRun;
import com.melrato.vitadock.R;
import com.melrato.vitadock.db.MainDBManager;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.GlucoData;
import com.melrato.vitadock.ui.activities.common.MainMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;

/** The 30-day result and its reports per band. */
@RunWith(RobolectricTestRunner.class)
public class BloodSugarResultTest {

	/**
	 * One hour in milliseconds.
	 */
	private static final long HOUR = 3600000L;

	/**
	 * aAgo is how many milliseconds before now the reading is taken.
	 */
	private static void add(long aAgo, double aMgDl) throws Exception {
		MainDBManager.getInstance().addEvent(new EventData(System.currentTimeMillis() - aAgo, 0, new GlucoData(aMgDl, 0, 70, 160)));
	}

	/** The rating text and the number of green stars. */
	private static String rating(Activity aResult) {
		int green = 0;
		for (int id : new int[]{R.id.rating_star_1, R.id.rating_star_2, R.id.rating_star_3, R.id.rating_star_4, R.id.rating_star_5}) {
			ImageView star = aResult.findViewById(id);
			// A star counts as green only when its drawable was created from the green star
			// resource.
			green += Shadows.shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.rating_star_green ? 1 : 0;
		}
		return green + " " + ((TextView) aResult.findViewById(R.id.rating_text)).getText();
	}

	private static String report(Activity aResult, int aBubble) {
		AppRun.click(aResult, aBubble);
		Activity report = AppRun.next();
		// Returns the list's row count and the counter text, joined by " | ".
		return ((ListView) report.findViewById(R.id.report_vd_list_view_id)).getCount() + " | "
				+ ((TextView) report.findViewById(R.id.report_items_counter)).getText();
	}

	@Test
	public void readingsSplitByTargetAndEachBandOpensItsReadings() throws Exception {
		MainMenuActivity menu = (MainMenuActivity) AppRun.start();
		add(2 * HOUR, 50);
		add(3 * HOUR, 70); // on the lower target: inside
		add(4 * HOUR, 120);
		add(5 * HOUR, 200);
		add(40 * 24 * HOUR, 50); // older than 30 days
		menu.bloodSugarResult(null);
		// Idling lets the menu's delayed start of the result screen run.
		AppRun.idle(1000);
		Activity result = AppRun.next();

		// Four readings are within 30 days and two of them, 70 and 120, are in target, which is
		// half and gives 3 stars.
		assertEquals("3 About half of the results in the target range.", rating(result));
		assertEquals("1 | 1 results: Too low", report(result, R.id.bsr_too_low_bubble));
		assertEquals("2 | 2 results: Good", report(result, R.id.bsr_normal_bubble));
		assertEquals("1 | 1 results: Too high", report(result, R.id.bsr_too_high_bubble));
	}

	@Test
	public void starsFollowTheShareOfReadingsInTarget() throws Exception {
		AppRun.start();
		// With no readings the screen shows no green stars.
		assertEquals("0 No results yet.", rating(AppRun.open(BloodSugarResultActivity.class, new Intent())));
		for (int i = 1; i <= 4; i++) {
			add(i * HOUR, 100);
		}
		add(5 * HOUR, 300);
		// Four of five readings are in target, which gives 4 stars; one more in-target reading
		// makes it five of six and 5 stars.
		assertEquals("4 Most results in the target range.", rating(AppRun.open(BloodSugarResultActivity.class, new Intent())));
		add(6 * HOUR, 100);
		assertEquals("5 Almost all results in the target range.", rating(AppRun.open(BloodSugarResultActivity.class, new Intent())));
	}
}
