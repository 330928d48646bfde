/*
 * Runs a manual sync for a user signed in through SyncSettingsTest.signIn. The test drives the
 * main menu, the sync settings screen, the sync screen and the sync service by hand, and the sync
 * must end on the error dialog. The service is built with Robolectric and its intent is handled
 * directly, because a started service is only recorded, not run. Afterwards the stored event must
 * still lack a server id, and the sign-in must survive.
 */
package com.melrato.vitadock.sync;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.melrato.vitadock.AppRun;
import com.melrato.vitadock.R;
import com.melrato.vitadock.db.MainDBManager;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.ThermoData;
import com.melrato.vitadock.sync.activities.SyncServerSettings;
import com.melrato.vitadock.sync.activities.SyncSettingsTest;
import com.melrato.vitadock.ui.activities.common.MainMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SyncActivityTest {

	@Test
	public void manualSyncEndsOnTheErrorPath() throws Exception {
		MainMenuActivity menu = (MainMenuActivity) AppRun.start();
		SyncSettingsTest.signIn();
		// A ThermoData reading stored under type 5, a second in the past, gives the sync something
		// to upload and is read back at the end.
		MainDBManager.getInstance().addEvent(new EventData(System.currentTimeMillis() - 1000, 5, new ThermoData(36.6, 0, 36, 37.5)));
		menu.showSync(null);
		AppRun.idle(1000);
		SyncServerSettings settings = (SyncServerSettings) AppRun.next();
		settings.syncManual(null);
		Intent syncIntent = AppRun.nextIntent();
		SyncActivity sync = AppRun.open(syncIntent);

		// the service the screen started runs its command
		Intent command = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(SyncService.SYNC_COMMAND_KEY, command.getStringExtra(SyncService.COMMAND_KEY));
		// Calling onHandleIntent directly runs the command on the test thread, so the dialog
		// already exists once the looper has been idled.
		SyncService service = Robolectric.buildIntentService(SyncService.class, command).create().get();
		service.onHandleIntent(command);
		AppRun.idle(100);

		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(sync.getString(R.string.sync_error), Shadows.shadowOf(error).getMessage().toString());
		// The neutral button closes the error dialog; the screen must then finish with RESULT_OK
		// and without a result intent.
		error.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		AppRun.idle(10);
		assertTrue(sync.isFinishing());
		Intent result = Shadows.shadowOf(sync).getResultIntent();
		assertNull(result);
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(sync).getResultCode());
		// nothing reached the server: the event is still unsynced and the user stays signed in
		assertNull(MainDBManager.getInstance().getDataFromRange(new int[] { 5 }, 0, Long.MAX_VALUE, true, false).get(0).getEventServerId());
		assertTrue(SyncManager.getInstance().hasUserSignedIn());
	}
}
