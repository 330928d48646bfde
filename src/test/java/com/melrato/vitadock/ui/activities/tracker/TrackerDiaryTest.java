/*
 * Sets the profile's step goal, stores two tracker events of type 7 one and two days back, and
 * opens the tracker diary from the menu button. It checks the texts shown for the newest day,
 * which the diary's gallery has selected.
 */
package com.melrato.vitadock.ui.activities.tracker;

import android.app.Activity;
import android.view.View;
import android.widget.Gallery;
import android.widget.TextView;

import com.melrato.vitadock.AppRun;
import com.melrato.vitadock.R;
import com.melrato.vitadock.db.MainDBManager;
import com.melrato.vitadock.managers.ProfileManager;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.ProfileData;
import com.melrato.vitadock.models.TrackerData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TrackerDiaryTest {

	/** Tracker days (as the server sync stores them) shown against the profile's step goal. */
	@Test
	public void trackerDiaryShowsStepsAgainstGoal() throws Exception {
		Activity menu = AppRun.start();
		ProfileData p = ProfileManager.getInstance().getCurrentLoggedProfile();
		p.setmGoalSteps(6000);
		// The goal counts only once the changed profile is saved back.
		ProfileManager.getInstance().addOrUpdate(p);
		long now = System.currentTimeMillis();
		MainDBManager.getInstance().addEvent(new EventData(now - 2 * 86400000L, 7, new TrackerData(250, 5200, 800, 4.1, 75, 430, 2)));
		MainDBManager.getInstance().addEvent(new EventData(now - 86400000L, 7, new TrackerData(180, 3000, 100, 3.2, 50, 400, 12)));
		// The tracker button must be visible for the click to reach the diary.
		assertEquals(View.VISIBLE, menu.findViewById(R.id.btnNewTracker).getVisibility());
		AppRun.click(menu, R.id.btnNewTracker);
		AppRun.idle(1000);
		Activity diary = AppRun.next();
		assertTrue(diary instanceof TrackerDiaryActivity);
		// The gallery's selected view is the newest event, the one stored a day ago.
		View newest = ((Gallery) diary.findViewById(R.id.result_list)).getSelectedView();
		assertEquals("3.20 km", ((TextView) newest.findViewById(R.id.tracker_unit_text)).getText().toString());
		// The goal text is 50 %, half of the 6000 set above.
		assertEquals("50 %", ((TextView) diary.findViewById(R.id.tracker_goal)).getText().toString());
		assertEquals("06:45 h", ((TextView) diary.findViewById(R.id.tracker_deactivated)).getText().toString());
	}
}
