/*
 * Verifies that interface sounds obey the general sound setting in two cases: when the user
 * switches sound off on the settings screen, and when a login switches to a profile that has its
 * own setting. Both tests reach the SoundManager singleton's private pool by reflection. They
 * inspect it through Robolectric's ShadowSoundPool, which records each play with its resource and
 * volumes.
 */
package com.melrato.vitadock.sound;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;

import com.melrato.vitadock.AppRun;
import com.melrato.vitadock.R;
import com.melrato.vitadock.managers.ProfileManager;
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.models.ProfileData;
import com.melrato.vitadock.ui.activities.common.GeneralSettingsActivity;
import com.melrato.vitadock.ui.activities.common.MainMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SoundManagerTest {

	@Test
	public void soundsPlayOnlyWhileSoundIsOn() throws Exception {
		MainMenuActivity menu = (MainMenuActivity) AppRun.start();
		AudioManager audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
		// The music stream level is set before any click, so the volume of the later playback can
		// be checked against it.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
		ShadowSoundPool pool = pool();
		menu.showGeneralSettings(null);
		AppRun.idle(1000);
		Intent settings = AppRun.nextIntent();

		AppRun.click(AppRun.open(settings), R.id.header_child_left);
		assertTrue(pool.wasResourcePlayed(R.raw.one_star));
		// The expected volume is the stream level scaled to 0..1 and divided by 12; with a maximum
		// of 15, for example, 6 / 15 / 12 gives 0.0333.
		float volume = 6f / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 12;
		assertEquals(volume, pool.getResourcePlaybacks(R.raw.one_star).get(0).leftVolume, 1e-6);

		GeneralSettingsActivity gs = AppRun.open(settings);
		AppRun.click(gs, R.id.sound_button);
		AppRun.click(gs, R.id.header_child_right);
		// Accepting the dialog raised by the right header button must store sound as off, because
		// the left header button on a fresh screen must then play nothing.
		AppRun.press(AlertDialog.BUTTON_POSITIVE);
		// Forgets earlier plays, so the assertion below sees only the click that follows.
		pool.clearPlayed();
		AppRun.click(AppRun.open(settings), R.id.header_child_left);
		assertFalse(pool.wasResourcePlayed(R.raw.one_star));
	}

	@Test
	public void eachProfileBringsItsOwnSoundSetting() throws Exception {
		AppRun.start();
		ShadowSoundPool pool = pool();
		long guest = ProfileManager.getInstance().getCurrentLoggedProfileUid();
		ProfileData ben = new ProfileData();
		ben.setName("Ben");
		ben.setSurname("Cole");
		ProfileManager.getInstance().addOrUpdate(ben);
		long benId = ProfileManager.getInstance().getProfileId("Ben", "Cole");
		// Sound is switched off while the guest is still logged in, so the off setting belongs to
		// the guest, and the new profile keeps sound on.
		SettingsManager.getInstance().getGeneralSettings().setEnabledSound(false);
		SettingsManager.getInstance().saveGeneralSettings(SettingsManager.getInstance().getGeneralSettings());

		relogin(benId, guest);
		SoundManager.getInstance().play(SoundManager.EXIT_SCREEN);
		assertTrue(pool.wasResourcePlayed(R.raw.one_star));
		pool.clearPlayed();
		relogin(guest, benId);
		SoundManager.getInstance().play(SoundManager.EXIT_SCREEN);
		assertFalse(pool.wasResourcePlayed(R.raw.one_star));
	}

	/**
	 * Reopens the main menu with the profile id to log in and the one to log out as intent extras.
	 */
	private static void relogin(long aLogin, long aLogout) {
		AppRun.open(MainMenuActivity.class, new Intent().putExtra(ProfileManager.LOGIN_KEY, aLogin).putExtra(ProfileManager.LOGOUT_KEY, aLogout));
	}

	/**
	 * The field name must match the one declared in SoundManager, or getDeclaredField throws
	 * NoSuchFieldException.
	 */
	private static ShadowSoundPool pool() throws Exception {
		Field f = SoundManager.class.getDeclaredField("mSoundPool");
		f.setAccessible(true);
		return Shadows.shadowOf((SoundPool) f.get(SoundManager.getInstance()));
	}
}
