/*
 * Deletes the first entry shown in the thermo diary and checks the database afterwards, both
 * through MainDBManager and by counting rows in the profile's SQLite file. Every thermo event here
 * is stored with a comment, so a deletion is checked in the event, thermo and comment tables. When
 * sync holds an access token, the deleted event's server id is queued; without one nothing is
 * queued. An emptied diary must disable its delete button, in both portrait and landscape.
 */
package com.melrato.vitadock.ui.activities.common;

import android.app.AlertDialog;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.melrato.vitadock.AppRun;
import com.melrato.vitadock.R;
import com.melrato.vitadock.db.MainDBManager;
import com.melrato.vitadock.managers.ProfileManager;
import com.melrato.vitadock.models.CommentData;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.RemovedEventDataServerId;
import com.melrato.vitadock.models.SyncData;
import com.melrato.vitadock.models.ThermoData;
import com.melrato.vitadock.models.TokenSecret;
import com.melrato.vitadock.sync.SyncManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** Deleting a measurement from a diary. */
@RunWith(RobolectricTestRunner.class)
public class DiaryDeleteTest {

	private static void addThermo(long aDate, String aServerId) throws Exception {
		// Every event gets the same temperature and a comment; aServerId may be null, as for the
		// older event in the first test.
		MainDBManager.getInstance().addEvent(new EventData(aDate, 5, new ThermoData(37.2, 0, 36, 37.5),
				new CommentData(2, "note", -1, 1), aServerId, EventData.FIRST_VERSION));
	}

	/** Opens the thermo diary from the main menu and deletes the entry it shows first. */
	private static DiaryActivity deleteFirstEntry(MainMenuActivity aMenu) {
		aMenu.showThermoDiary(null);
		AppRun.idle(1000);
		DiaryActivity diary = (DiaryActivity) AppRun.next();
		AppRun.click(diary, R.id.diary_delete_btn_id);
		// Presses the positive button of the delete confirmation; the idle lets the deletion and
		// the diary's refresh run.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.idle(1000);
		return diary;
	}

	/** Rows of a table of the logged profile's database. */
	private static long rows(String aTable) {
		// The file of the logged-in profile is opened read-only by path, so the counts come
		// straight from the tables and not from MainDBManager's queries.
		String name = ProfileManager.getInstance().getCurrentLoggedProfile().getDataBaseName();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath(name).getPath(),
				null, SQLiteDatabase.OPEN_READONLY);
		try {
			return DatabaseUtils.queryNumEntries(db, aTable);
		} finally {
			// Closed in finally, so a failing count does not leave the file open.
			db.close();
		}
	}

	@Test
	public void theEventGoesAndItsServerIdIsQueued() throws Exception {
		MainMenuActivity menu = (MainMenuActivity) AppRun.start();
		// signed in to sync, as the sync sign-in leaves it
		SyncData sync = SyncManager.getInstance().getSyncData();
		// The token values are not checked anywhere; setting a token is what makes sync count as
		// signed in.
		sync.setAccessTokenSecret(TokenSecret.createFromImplicitValues("0a1b", "2c3d"));
		SyncManager.getInstance().saveSyncData(sync);
		long now = System.currentTimeMillis();
		// Two hours ago without a server id, and one hour ago with srv-42; the newer one is shown
		// first and deleted.
		addThermo(now - 7200000, null);
		addThermo(now - 3600000, "srv-42");

		DiaryActivity diary = deleteFirstEntry(menu);

		// All type 5 events over all time; the older event, without a server id, must be the only
		// one left.
		List<EventData> left = MainDBManager.getInstance().getDataFromRange(new int[] { 5 }, 0, Long.MAX_VALUE, true, true);
		assertEquals(1, left.size());
		assertEquals(now - 7200000, left.get(0).getDate());
		// One row left in each table shows that the deleted event's thermo data and comment went
		// with it.
		assertEquals(1, rows("EVENT_DATA"));
		assertEquals(1, rows("THERMO_DATA"));
		assertEquals(1, rows("COMMENT_DATA"));
		List<RemovedEventDataServerId> queued = MainDBManager.getInstance().getAllFromRemovedEventServerIdTable(5);
		assertEquals(1, queued.size());
		assertEquals("srv-42", queued.get(0).getRemovedEventDataServerId());
		diary.close(null);
	}

	@Test
	public void signedOutNothingIsQueuedAndTheEmptyDiaryCannotDelete() throws Exception {
		MainMenuActivity menu = (MainMenuActivity) AppRun.start();
		addThermo(System.currentTimeMillis() - 3600000, "srv-7");

		DiaryActivity diary = deleteFirstEntry(menu);

		assertEquals(0, rows("EVENT_DATA"));
		// Signed out, deleting srv-7 queues nothing, and the lookup returns null rather than an
		// empty list.
		assertNull(MainDBManager.getInstance().getAllFromRemovedEventServerIdTable(5));
		assertFalse(diary.findViewById(R.id.diary_delete_btn_id).isEnabled());
		diary.close(null);
	}

	@Test
	@Config(qualifiers = "land")
	public void inLandscapeTheLastEventGoesAndTheEmptyDiaryCannotDelete() throws Exception {
		MainMenuActivity menu = (MainMenuActivity) AppRun.start();
		addThermo(System.currentTimeMillis() - 3600000, null);

		DiaryActivity diary = deleteFirstEntry(menu);

		assertEquals(0, rows("EVENT_DATA"));
		// Same end state as in portrait: the last event is gone and delete is disabled.
		assertFalse(diary.findViewById(R.id.diary_delete_btn_id).isEnabled());
		diary.close(null);
	}
}
