/*
 * Opens the sync screen with no stored tokens, which must lead to the registration screen. The
 * test checks that the sign-up and FAQ buttons fire ACTION_VIEW intents for the SyncManager URLs.
 * It then runs a registration that must end on the registration error. AsyncTasks go to a
 * PausedExecutorService, so the background work runs only at runAll, and the main looper is idled
 * afterwards to deliver the result.
 */
package com.melrato.vitadock.sync.activities;

import android.app.AlertDialog;
import android.content.Intent;

import com.melrato.vitadock.AppRun;
import com.melrato.vitadock.R;
import com.melrato.vitadock.db.MainDBManager;
import com.melrato.vitadock.sync.SyncManager;
import com.melrato.vitadock.ui.activities.common.MainMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class SyncRegisterTest {

	@Test
	public void registerEndsOnRegistrationErrorAndPagesOpenInBrowser() {
		// overrideExecutor has to come before the first AsyncTask, so that the task lands on the
		// paused executor the test drains by hand.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		MainMenuActivity menu = (MainMenuActivity) AppRun.start();
		menu.showSync(null);
		AppRun.idle(1000);
		SyncRegisterAppActivity register = (SyncRegisterAppActivity) AppRun.next();

		register.onNewAccountClick(null);
		assertPage(SyncManager.getInstance().getSignUpUrl());
		register.onFaqClick(null);
		assertPage(SyncManager.getInstance().getFaqUrl());

		// the app's credentials cannot be decoded, so the first step fails before any request
		register.register(null);
		background.runAll();
		AppRun.idle(100);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(register.getString(R.string.sync_registration_error), Shadows.shadowOf(alert).getMessage().toString());
		// The failed registration must start no screen and must store neither a device token nor a
		// sign-in.
		assertNull(AppRun.nextIntent());
		assertFalse(SyncManager.getInstance().getSyncData().wasDeviceTokenSecretSet());
		assertFalse(SyncManager.getInstance().hasUserSignedIn());
	}

	private static void assertPage(String aUrl) {
		Intent intent = AppRun.nextIntent();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(aUrl, intent.getDataString());
	}
}
