/*
 * Exercises the sync settings of a signed-in user. The account button opens the sign-in page, and
 * the advanced screen saves its two automatic-sync switches. Signing off clears the access token
 * and sends the user back to registration. signIn is public and static so that other sync tests
 * can put the stored sync data into the signed-in state.
 */
package com.melrato.vitadock.sync.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.melrato.vitadock.AppRun;
import com.melrato.vitadock.R;
import com.melrato.vitadock.db.MainDBManager;
import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.models.SyncData;
import com.melrato.vitadock.models.TokenSecret;
import com.melrato.vitadock.sync.SyncManager;
import com.melrato.vitadock.ui.activities.common.MainMenuActivity;
import com.melrato.vitadock.ui.widgets.VDSwitch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SyncSettingsTest {

	/**
	 * Stores device and access tokens the way a finished registration does. The values stand for
	 * encrypted tokens; with the key withheld they can never be decoded.
	 */
	public static void signIn() throws DataBaseException {
		SyncData data = SyncManager.getInstance().getSyncData();
		data.setDeviceTokenSecret(TokenSecret.createFromImplicitValues("0D", "0E"));
		data.setAccessTokenSecret(TokenSecret.createFromImplicitValues("0A", "0B"));
		data.setLocalAccountId(data.getLocalAccountId() + 1);
		SyncManager.getInstance().saveSyncData(data);
	}

	@Test
	public void switchesAreSavedAndSignOffLeadsBackToRegistration() throws Exception {
		MainMenuActivity menu = (MainMenuActivity) AppRun.start();
		signIn();
		menu.showSync(null);
		AppRun.idle(1000);
		SyncServerSettings settings = (SyncServerSettings) AppRun.next();

		settings.myAccount(null);
		Intent browser = AppRun.nextIntent();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(SyncManager.getInstance().getSignInUrl(), browser.getDataString());

		settings.advanced(null);
		SyncServerSettingsAdvancedActivity advanced = (SyncServerSettingsAdvancedActivity) AppRun.next();
		AppRun.shot(advanced, "sync_advanced");
		VDSwitch foreground = advanced.findViewById(R.id.sync_server_settings_automatic_sync_when_foreground_button);
		VDSwitch afterChanges = advanced.findViewById(R.id.sync_server_settings_automatic_sync_after_measurment_changes_button);
		// Both automatic-sync switches start on; flipping only the foreground one lets the test
		// tell the two stored flags apart.
		assertTrue(foreground.isChecked() && afterChanges.isChecked());
		foreground.performClick();
		advanced.save(null);
		// Save finishes the screen, and the flags are read back from MainDBManager, so they must
		// have reached storage.
		assertTrue(advanced.isFinishing());
		SyncData stored = MainDBManager.getInstance().getSyncData();
		assertFalse(stored.isAutomaticSyncOnWhenForegroundApp());
		assertTrue(stored.isAutomaticSyncOnAfterMeasurmentChanges());

		settings.advanced(null);
		// The intent of the second advanced screen is kept, because receiveResult below matches it
		// to the request that the settings screen started.
		Intent advancedIntent = AppRun.nextIntent();
		advanced = AppRun.open(advancedIntent);
		advanced.signOff(null);
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		// Accepting the sign-off warning must clear the sign-in and the stored access token, and
		// must put SIGN_OFF_KEY as true into the result intent.
		warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle(10);
		assertFalse(SyncManager.getInstance().hasUserSignedIn());
		assertFalse(MainDBManager.getInstance().getSyncData().wasAccessTokenSecretSet());
		Intent result = Shadows.shadowOf(advanced).getResultIntent();
		assertTrue(result.getBooleanExtra(SyncServerSettingsAdvancedActivity.SIGN_OFF_KEY, false));

		// Handing that result back must finish the settings screen and start the registration
		// screen in its place.
		Shadows.shadowOf(settings).receiveResult(advancedIntent, Activity.RESULT_OK, result);
		assertTrue(settings.isFinishing());
		assertEquals(SyncRegisterAppActivity.class.getName(), AppRun.nextIntent().getComponent().getClassName());
	}
}
