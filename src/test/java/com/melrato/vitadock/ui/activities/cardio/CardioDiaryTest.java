/*
 * Stores two blood pressure readings and a thermometer reading, then opens the cardio diary from
 * the main menu. The test checks the diary's gallery of result bubbles. Only the type 4 events
 * count, the newest is selected, and a reading without pulse shows an invalid pulse bubble.
 */
package com.melrato.vitadock.ui.activities.cardio;

import android.view.View;
import android.widget.Gallery;

import com.melrato.vitadock.AppRun;
import com.melrato.vitadock.R;
import com.melrato.vitadock.db.MainDBManager;
import com.melrato.vitadock.models.CardioData;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.ThermoData;
import com.melrato.vitadock.ui.activities.common.MainMenuActivity;
import com.melrato.vitadock.ui.widgets.ResultBubble;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The cardio diary lists the blood pressure readings, newest first. */
@RunWith(RobolectricTestRunner.class)
public class CardioDiaryTest {

	@Test
	public void diaryShowsReadingsNewestFirst() throws Exception {
		MainMenuActivity menu = (MainMenuActivity) AppRun.start();
		long now = System.currentTimeMillis();
		MainDBManager db = MainDBManager.getInstance();
		db.addEvent(new EventData(now - 3600000, 4, new CardioData(125, 82, 66, 0, 0, 90, 139, 60, 89, 60, 90)));
		// A pulse of -1 is expected to make the pulse bubble report its value as not valid.
		db.addEvent(new EventData(now - 60000, 4, new CardioData(142, 91, -1, 0, 0, 90, 139, 60, 89, 60, 90)));
		// The thermometer event is the newest of all, yet the diary must leave it out.
		db.addEvent(new EventData(now - 1000, 5, new ThermoData(37, 0, 35.9, 37.8)));

		menu.showCardioDiary(null);
		AppRun.idle(1000);
		CardioDiaryActivity diary = (CardioDiaryActivity) AppRun.next();
		Gallery gallery = (Gallery) diary.findViewById(R.id.result_list);
		// The indicator counts two pages, so the thermometer event was not included.
		assertEquals("2/2", AppRun.text(diary.findViewById(android.R.id.content), R.id.diary_page_indicator));
		View newest = gallery.getSelectedView();
		assertEquals("142", AppRun.text(newest, R.id.cardio_bubble_sys_result));
		assertEquals("91", AppRun.text(newest, R.id.cardio_bubble_dia_result));
		assertFalse(((ResultBubble) newest.findViewById(R.id.pulse_bubble)).isReportedValueValid());

		// the next bubble of the strip
		View older = gallery.getAdapter().getView(1, null, gallery);
		assertEquals("125", AppRun.text(older, R.id.cardio_bubble_sys_result));
		assertTrue(((ResultBubble) older.findViewById(R.id.pulse_bubble)).isReportedValueValid());
		// The older reading's pulse is read from the pulse bubble's own result view.
		assertEquals("66", AppRun.text(older, R.id.result_bubble_result));
	}
}
