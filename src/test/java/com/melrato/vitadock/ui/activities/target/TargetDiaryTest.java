/*
 * Robolectric test of the weight diary. Two weights are stored as type 3 events, the diary is
 * opened from the main menu, and the selected bubble is read.
 */
package com.melrato.vitadock.ui.activities.target;

import android.app.Activity;
import android.view.View;
import android.widget.Gallery;
import android.widget.TextView;

import com.melrato.vitadock.AppRun;
import com.melrato.vitadock.R;
import com.melrato.vitadock.db.MainDBManager;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.TargetData;
import com.melrato.vitadock.ui.activities.common.MainMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TargetDiaryTest {

	/**
	 * Stores a weight-only type 3 reading; the other body values are given as -1, the value a
	 * skipped entry gets in TargetEntryTest.
	 */
	static void addWeight(long aDate, double aKg) throws Exception {
		MainDBManager.getInstance().addEvent(new EventData(aDate, 3,
				new TargetData(aKg, -1, -1, -1, -1, -1, 0, -1, -1, false)));
	}

	/** The newest weight shows its change against the previous one. */
	@Test
	public void diaryShowsChangeAgainstPreviousWeight() throws Exception {
		MainMenuActivity menu = (MainMenuActivity) AppRun.start();
		long now = System.currentTimeMillis();
		// 82.0 kg two days ago, then 80.5 kg a day ago: the newest bubble shows 80.5 and a change
		// of 80.5 - 82.0 = -1.5 kg.
		addWeight(now - 2 * 86400000L, 82.0);
		addWeight(now - 86400000L, 80.5);
		menu.showWeightDiary(null);
		AppRun.idle(1000);
		Activity diary = AppRun.next();
		assertTrue(diary instanceof TargetDiaryActivity);
		View newest = ((Gallery) diary.findViewById(R.id.result_list)).getSelectedView();
		assertEquals("80.5", ((TextView) newest.findViewById(R.id.result_bubble_result)).getText().toString());
		assertEquals("-1.5 kg", ((TextView) newest.findViewById(R.id.target_trend_difference)).getText().toString());
		// The newest of the two weights is the selected and last page.
		assertEquals("2/2", ((TextView) diary.findViewById(R.id.diary_page_indicator)).getText().toString());
	}
}
