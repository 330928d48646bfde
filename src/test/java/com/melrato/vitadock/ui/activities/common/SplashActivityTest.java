package com.melrato.vitadock.ui.activities.common;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrato.vitadock.AppRun;
import com.melrato.vitadock.R;
import com.melrato.vitadock.managers.ProfileManager;
import com.melrato.vitadock.managers.RescueManager;
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.models.ProfileData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	/** A fresh install makes a Guest profile with its settings and opens the main menu with the module screens. */
	@Test
	public void freshInstallMakesGuestAndOpensMainMenu() throws Exception {
		Activity menu = AppRun.start();

		assertTrue(menu instanceof MainMenuActivity);
		List<ProfileData> profiles = ProfileManager.getInstance().getProfiles();
		assertEquals(1, profiles.size());
		assertEquals("", profiles.get(0).getName());
		assertSame(profiles.get(0), ProfileManager.getInstance().getCurrentLoggedProfile());
		assertEquals(9, SettingsManager.getInstance().getAllGradients().size());
		for (int id : new int[] {R.id.main_glucose, R.id.main_weight, R.id.main_cardio, R.id.main_thermo}) {
			assertEquals(View.VISIBLE, menu.findViewById(id).getVisibility());
		}
		assertEquals(menu.getString(R.string.main_welcome, ""),
				((TextView) menu.findViewById(R.id.title_welcome_message)).getText().toString());
	}

	/** A database error while loading the profiles makes the next start open the rescue screen. */
	@Test
	public void profilesDatabaseErrorOpensRescue() {
		android.app.Application app = RuntimeEnvironment.getApplication();
		app.onTerminate();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("profiles.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("DROP TABLE PROFILE_DATA_TABLE_NAME");
		db.close();
		app.onCreate();

		Activity rescue = AppRun.start();

		assertTrue(rescue instanceof RescueActivity);
		TextView message = (TextView) rescue.findViewById(R.id.error_textview_id);
		assertEquals(rescue.getString(R.string.database_corrupted), message.getText().toString());
		assertFalse(RescueManager.getInstance().wasErrorOccured());
		((ViewGroup) message.getParent()).getChildAt(1).performClick();
		Intent i = AppRun.nextIntent();
		assertEquals(MainMenuActivity.class.getName(), i.getComponent().getClassName());
		assertTrue(i.getBooleanExtra(MainMenuActivity.IS_STARTUP_OF_APP, false));
	}

	/** A failing upgrade of the profiles database opens the rescue screen and leaves the old version to upgrade again. */
	@Test
	public void failedProfilesUpgradeOpensRescueAndIsRetried() {
		android.app.Application app = RuntimeEnvironment.getApplication();
		app.onTerminate();
		String path = app.getDatabasePath("profiles.db").getPath();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("DROP TABLE PROFILE_DATA_TABLE_NAME");
		db.setVersion(2);
		db.close();
		app.onCreate();

		assertTrue(AppRun.start() instanceof RescueActivity);
		db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
		assertEquals(2, db.getVersion());
		db.close();
	}

	/** A database error while the splash logs the last profile in again opens the rescue screen. */
	@Test
	public void loginErrorAtSplashOpensRescue() throws Exception {
		AppRun.start();
		ProfileManager profiles = ProfileManager.getInstance();
		File db = RuntimeEnvironment.getApplication().getDatabasePath(profiles.getCurrentLoggedProfile().getDataBaseName());
		profiles.logoutCurrentLogged();
		// a folder where the profile's database was cannot be opened
		assertTrue(db.delete() && db.mkdir());

		AppRun.open(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
		AppRun.idle(3100);
		assertTrue(AppRun.next() instanceof RescueActivity);
	}
}
