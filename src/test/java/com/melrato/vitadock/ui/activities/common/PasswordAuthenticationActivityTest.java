/*
 * Robolectric tests of the password prompt shown at start. Before each test, the current profile
 * gets the SHA-256 hex of "1234" as its password, the application is restarted, and the splash is
 * opened and given time to move on. enter() types each given password into the prompt's dialog,
 * then hands the finished prompt's result back to the splash by hand, because Robolectric does not
 * deliver it. It returns whichever activity the splash opens next.
 */
package com.melrato.vitadock.ui.activities.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.widget.EditText;

import com.melrato.vitadock.AppRun;
import com.melrato.vitadock.R;
import com.melrato.vitadock.managers.ProfileManager;
import com.melrato.vitadock.models.ProfileData;
import com.melrato.vitadock.utils.DigestUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A profile with a password asks for it at start; three tries. */
@RunWith(RobolectricTestRunner.class)
public class PasswordAuthenticationActivityTest {

	private Activity mSplash;

	/** The Guest gets a password stored as the personal settings store it, then the app starts again. */
	@Before
	public void startWithPassword() throws Exception {
		ProfileData guest = ProfileManager.getInstance().getCurrentLoggedProfile();
		guest.setPassword(DigestUtil.getSHA256HexDigest("1234"));
		ProfileManager.getInstance().addOrUpdate(guest);
		// The restart makes the application start again with the profile that now holds a
		// password.
		RuntimeEnvironment.getApplication().onTerminate();
		RuntimeEnvironment.getApplication().onCreate();
		mSplash = AppRun.open(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
		// Lets the splash's wait pass, so that it starts the password prompt that enter() picks
		// up.
		AppRun.idle(3100);
	}

	@Test
	public void rightPasswordOpensMainMenu() {
		assertEquals(MainMenuActivity.class, enter("1234").getClass());
		assertFalse(ProfileManager.getInstance().isPassLocked());
	}

	/** Leaving the unlocked app, whose process is then no longer in the foreground, locks it again. */
	@Test
	public void leavingTheAppLocksIt() {
		Activity menu = enter("1234");
		// A fake process list marks this app's own pid as cached. Stopping the menu then sees the
		// app out of the foreground and locks it.
		ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo();
		background.pid = Process.myPid();
		background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		Shadows.shadowOf((ActivityManager) menu.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(background));
		ShadowInstrumentation.getInstrumentation().callActivityOnStop(menu);
		assertTrue(ProfileManager.getInstance().isPassLocked());
	}

	@Test
	public void threeWrongPasswordsOpenProfileList() {
		// Three wrong tries in a row, one of them longer than the right password, lead to the
		// profile list.
		assertEquals(ProfileListActivity.class, enter("1111", "4321", "12345").getClass());
	}

	/** Types each password into the still open dialog, hands its result back to the splash and opens what follows. */
	private Activity enter(String... aPasswords) {
		Activity pass = AppRun.next();
		assertTrue(pass instanceof PasswordAuthenticationActivity);
		Dialog dialog = ShadowDialog.getLatestDialog();
		for (String password : aPasswords) {
			// Every try before the last must leave the prompt open, so two wrong passwords alone
			// do not end it.
			assertFalse(pass.isFinishing());
			((EditText) dialog.findViewById(R.id.personal_settings_password_dialog_edit_id)).setText(password);
			dialog.findViewById(R.id.personal_settings_password_dialog_ok_btn_id).performClick();
			AppRun.idle(2000);
		}
		assertTrue(pass.isFinishing());
		ShadowActivity shadowPass = Shadows.shadowOf(pass);
		// The result goes to the splash with the prompt's own intent, result code and data, as a
		// finished activity would return it.
		Shadows.shadowOf(mSplash).receiveResult(pass.getIntent(), shadowPass.getResultCode(), shadowPass.getResultIntent());
		return AppRun.next();
	}
}
