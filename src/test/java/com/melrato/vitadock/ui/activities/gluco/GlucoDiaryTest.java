/*
 * Robolectric tests of the glucose diary. openDiary starts the app, stores four readings around
 * the current time and opens the diary from the main menu. Each test then reads the Gallery, the
 * page indicator and the databox views. openDiary sets mNewest, and the tests use it to build the
 * expected date and time, so openDiary must run first. Expected text comes from the same Utils
 * formatters the screen uses, so the checks follow the device locale.
 */
package com.melrato.vitadock.ui.activities.gluco;

import android.app.Activity;
import android.view.View;
import android.widget.Gallery;
import android.widget.TextView;

import com.melrato.vitadock.AppRun;
import com.melrato.vitadock.R;
import com.melrato.vitadock.db.MainDBManager;
import com.melrato.vitadock.models.CommentData;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.GlucoData;
import com.melrato.vitadock.ui.activities.common.MainMenuActivity;
import com.melrato.vitadock.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/** The gluco diary in portrait (one bubble at a time) and landscape (pages of two). */
@RunWith(RobolectricTestRunner.class)
public class GlucoDiaryTest {

	/**
	 * Milliseconds in one hour; the readings are spaced five hours apart.
	 */
	private static final long HOUR = 3600000L;
	/**
	 * Time of the newest past reading, one hour before openDiary ran.
	 */
	private long mNewest;

	/** Stores three past readings, the middle one commented, and one in the future; opens the diary. */
	private Activity openDiary() throws Exception {
		MainMenuActivity menu = (MainMenuActivity) AppRun.start();
		mNewest = System.currentTimeMillis() - HOUR;
		// i runs from -1 to 2. With i = -1 the reading is five hours after mNewest, four hours
		// ahead of now; the others sit at mNewest and 5 and 10 hours before it, with values 99 to
		// 102.
		for (int i = -1; i < 3; i++) {
			EventData event = new EventData(mNewest - i * 5 * HOUR, 0, new GlucoData(100 + i, 0, 70, 160));
			// Only the reading five hours before the newest gets a comment, so the databox checks
			// can tell neighbours apart.
			if (i == 1) {
				event.setComment(new CommentData(3, "after run", 1, 0));
			}
			MainDBManager.getInstance().addEvent(event);
		}
		menu.showDiary(null);
		// Idles the app so the diary has started before AppRun.next takes it.
		AppRun.idle(1000);
		return AppRun.next();
	}

	/** Date, time, comment and the number of comment icons shown in the databox. */
	private static String databox(View aBox) {
		// Each of the three icon views counts once when VISIBLE, so the count ranges from 0 to 3.
		int icons = 0;
		for (int id : new int[]{R.id.diary_result_icon_1, R.id.diary_result_icon_2, R.id.diary_result_icon_3}) {
			icons += aBox.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		// The result has the form "date time | comment | icons"; an empty comment leaves two
		// spaces between the bars.
		return ((TextView) aBox.findViewById(R.id.diary_result_date)).getText() + " " + ((TextView) aBox.findViewById(R.id.diary_result_daytime)).getText()
				+ " | " + ((TextView) aBox.findViewById(R.id.diary_comment)).getText() + " | " + icons;
	}

	private String dateTime(long aTime, Activity aActivity) {
		return Utils.formatDate(aTime, aActivity) + " " + Utils.formatTime(aTime, aActivity);
	}

	@Test
	public void portraitShowsOneReadingWithItsDataboxAtATime() throws Exception {
		Activity diary = openDiary();
		Gallery bubbles = diary.findViewById(R.id.result_list);
		// Three bubbles, not four: the reading dated in the future is not listed.
		assertEquals(3, bubbles.getCount());
		// On opening, the newest reading is selected and shown as page "3/3".
		assertEquals("3/3", ((TextView) diary.findViewById(R.id.diary_page_indicator)).getText().toString());
		assertEquals(dateTime(mNewest, diary) + " |  | 0", databox(diary.findViewById(R.id.diary_result_group)));

		// Position 1 holds the reading five hours older and shows "2/3", so positions run from the
		// newest while pages count up from the oldest.
		bubbles.setSelection(1);
		// A short idle lets the selection change reach the indicator and the databox.
		AppRun.idle(10);
		assertEquals("2/3", ((TextView) diary.findViewById(R.id.diary_page_indicator)).getText().toString());
		// For the comment built with 3 as its first argument, all three icons are expected to be
		// visible.
		assertEquals(dateTime(mNewest - 5 * HOUR, diary) + " | after run | 3", databox(diary.findViewById(R.id.diary_result_group)));
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeShowsPagesOfTwoReadings() throws Exception {
		Activity diary = openDiary();
		Gallery pages = diary.findViewById(R.id.result_list);
		// Three readings in pages of two give two pages.
		assertEquals(2, pages.getCount());
		assertEquals("2/2", ((TextView) diary.findViewById(R.id.diary_page_indicator)).getText().toString());
		// The selected page holds the newest reading on the left and the next older one on the
		// right, so the oldest reading has a page to itself.
		View page = pages.getSelectedView();
		assertEquals(dateTime(mNewest, diary) + " |  | 0", databox(page.findViewById(R.id.diary_result_group_left)));
		assertEquals(dateTime(mNewest - 5 * HOUR, diary) + " | after run | 3", databox(page.findViewById(R.id.diary_result_group_right)));
	}
}
