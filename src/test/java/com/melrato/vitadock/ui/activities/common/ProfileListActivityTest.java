/*
 * Checks adding, switching and entering profiles from the profile list. Each profile must keep its
 * own event database: a reading saved under one profile is not seen under another and is still
 * there when switching back. Robolectric does not start activities or return results by itself, so
 * each test takes the next started Intent, opens it and passes results back with receiveResult.
 * The static helpers are also used by ProfileDeletionTest.
 */
package com.melrato.vitadock.ui.activities.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.melrato.vitadock.AppRun;
import com.melrato.vitadock.R;
import com.melrato.vitadock.db.MainDBManager;
import com.melrato.vitadock.managers.ProfileManager;
import com.melrato.vitadock.models.CommentData;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.GlucoData;
import com.melrato.vitadock.models.ProfileData;
import com.melrato.vitadock.utils.DigestUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProfileListActivityTest {

	@Test
	public void addedProfileIsLoggedInWithItsOwnDatabase() throws Exception {
		MainMenuActivity menu = (MainMenuActivity) AppRun.start();
		ProfileData guest = ProfileManager.getInstance().getCurrentLoggedProfile();
		// The guest gets one reading so the new profile's empty database shows that the data is
		// separate.
		addGluco(120);
		ProfileListActivity list = openList(menu);
		list.addProfile(null);
		Intent add = AppRun.nextIntent();
		PersonalSettingsActivity ps = AppRun.open(add);
		((TextView) ps.findViewById(R.id.name_text_edit)).setText("Ben");
		((TextView) ps.findViewById(R.id.surname_text_edit)).setText("Cole");
		AppRun.click(ps, R.id.header_child_right);
		AppRun.press(AlertDialog.BUTTON_POSITIVE);
		// The settings screen's result is delivered by hand so the list can react by starting the
		// relogin.
		Shadows.shadowOf(list).receiveResult(add, Shadows.shadowOf(ps).getResultCode(), Shadows.shadowOf(ps).getResultIntent());

		Intent relogin = AppRun.nextIntent();
		// The relogin Intent names the guest as the profile to log out.
		assertEquals(guest.getmId(), relogin.getLongExtra("logout", -1));
		AppRun.open(relogin);
		ProfileData ben = ProfileManager.getInstance().getCurrentLoggedProfile();
		assertEquals("Ben Cole", ben.getName() + " " + ben.getSurname());
		assertNotEquals(guest.getDataBaseName(), ben.getDataBaseName());
		// The new profile starts with no events, even though the guest has one.
		assertEquals(0, MainDBManager.getInstance().getEventsCount());
		addGluco(90);
		assertEquals(90, newestGluco(), 0);
	}

	@Test
	public void switchingProfileKeepsEachProfilesData() throws Exception {
		MainMenuActivity menu = (MainMenuActivity) AppRun.start();
		long guest = ProfileManager.getInstance().getCurrentLoggedProfileUid();
		long ben = addProfile("Ben", "");
		addGluco(120);

		// Row 1 is Ben; tapping it logs Ben in through a new main menu.
		tapRow(openList(menu), 1);
		MainMenuActivity benMenu = AppRun.open(AppRun.nextIntent());
		assertEquals(ben, ProfileManager.getInstance().getCurrentLoggedProfileUid());
		assertEquals(0, MainDBManager.getInstance().getEventsCount());
		addGluco(90);

		tapRow(openList(benMenu), 0);
		AppRun.open(AppRun.nextIntent());
		assertEquals(guest, ProfileManager.getInstance().getCurrentLoggedProfileUid());
		// Back on the guest, only the guest's reading is there, and its newest value is still 120.
		assertEquals(1, MainDBManager.getInstance().getEventsCount());
		assertEquals(120, newestGluco(), 0);
		// the relogin Intent carries only CLEAR_TOP, so the main menu must be created anew to read it
		assertEquals(ActivityInfo.LAUNCH_MULTIPLE, menu.getPackageManager()
				.getActivityInfo(menu.getComponentName(), 0).launchMode);
	}

	@Test
	public void profileWithPasswordIsEnteredOnlyWithIt() throws Exception {
		AppRun.start();
		// The profile stores the SHA-256 digest, so the password dialog must accept the plain
		// "pw".
		long ben = addProfile("Ben", DigestUtil.getSHA256HexDigest("pw"));
		ProfileListActivity list = AppRun.open(ProfileListActivity.class, new Intent());
		tapRow(list, 1);
		Intent ask = AppRun.nextIntent();
		Activity auth = AppRun.open(ask);
		Dialog pass = ShadowDialog.getLatestDialog();
		// A wrong entry leaves the screen open; the idle lets any delayed handling run first.
		enter(pass, "px");
		AppRun.idle(2000);
		assertFalse(auth.isFinishing());
		enter(pass, "pw");
		assertTrue(auth.isFinishing());
		Shadows.shadowOf(list).receiveResult(ask, Shadows.shadowOf(auth).getResultCode(), Shadows.shadowOf(auth).getResultIntent());
		// After the correct password, the list starts a login Intent for Ben's id.
		assertEquals(ben, AppRun.nextIntent().getLongExtra("login", -1));
	}

	@Test
	public void fifthActiveProfileIsRefused() throws Exception {
		AppRun.start();
		addProfile("A", "");
		addProfile("B", "");
		addProfile("C", "");
		long d = addProfile("D", "");
		// With the guest plus A, B and C there are four active profiles; D is moved to the
		// inactive list.
		ProfileManager.getInstance().moveToDeleted(ProfileManager.getInstance().getProfile(d));
		ProfileListActivity list = AppRun.open(ProfileListActivity.class, new Intent());
		String limit = list.getString(R.string.profiles_list_reached_limit_of_active_users);

		list.addProfile(null);
		assertEquals(limit, Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		// No Intent is started when the limit message appears.
		assertNull(AppRun.nextIntent());

		// Clearing the dialogs makes sure the next message comes from the restore attempt.
		ShadowDialog.reset();
		list.editOrDoneEdit(null);
		ListView inactive = (ListView) list.findViewById(R.id.profiles_list_inactive_id);
		inactive.performItemClick(null, 0, 0);
		assertEquals(limit, Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		// D stays inactive because restoring it would also make a fifth active profile.
		assertEquals(1, ProfileManager.getInstance().getInactiveProfiles().size());
	}

	/** The profile list as a user reaches it: personal settings, then sign out. */
	static ProfileListActivity openList(MainMenuActivity aMenu) {
		aMenu.showPersonalSettings(null);
		AppRun.idle(1000);
		PersonalSettingsActivity ps = (PersonalSettingsActivity) AppRun.next();
		ps.signout(null);
		return (ProfileListActivity) AppRun.next();
	}

	static void tapRow(ProfileListActivity aList, int aRow) {
		((ListView) aList.findViewById(R.id.profiles_list_id)).performItemClick(null, aRow, aRow);
		// Idling lets work posted by the row click run before the caller checks.
		AppRun.idle(10);
	}

	static long addProfile(String aName, String aPasswordDigest) throws Exception {
		ProfileData pd = new ProfileData();
		pd.setName(aName);
		pd.setSurname("Cole");
		pd.setPassword(aPasswordDigest);
		ProfileManager.getInstance().addOrUpdate(pd);
		// The id is looked up by name with the fixed surname "Cole", so each name must differ
		// between calls.
		return ProfileManager.getInstance().getProfileId(aName, "Cole");
	}

	private static void enter(Dialog aPassDialog, String aText) {
		((TextView) aPassDialog.findViewById(R.id.personal_settings_password_dialog_edit_id)).setText(aText);
		aPassDialog.findViewById(R.id.personal_settings_password_dialog_ok_btn_id).performClick();
		AppRun.idle(10);
	}

	private static void addGluco(double aMgDl) throws Exception {
		// A type 0 glucose event at the current time with range 70 to 180.
		MainDBManager.getInstance().addEvent(new EventData(System.currentTimeMillis(), 0,
				new GlucoData(aMgDl, 0, 70, 180), new CommentData()));
	}

	private static double newestGluco() throws Exception {
		// Takes the newest event of type 0 and reads its value in unit 0.
		EventData ev = MainDBManager.getInstance().getNewestEvent(new int[] { 0 });
		return ((GlucoData) ev.getMeasurment()).getValueInUnits(0);
	}
}
