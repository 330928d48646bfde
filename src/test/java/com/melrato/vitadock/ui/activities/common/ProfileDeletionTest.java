/*
 * Checks profile removal from the profile list: a deleted profile moves to the inactive list and
 * comes back when tapped there, the last active profile cannot be deleted, and profiles deleted 14
 * or more days ago are purged when the list opens, with one confirm dialog each and with their
 * database file removed. It reuses the helpers in ProfileListActivityTest to add profiles, open
 * the list and tap rows.
 */
package com.melrato.vitadock.ui.activities.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.melrato.vitadock.AppRun;
import com.melrato.vitadock.R;
import com.melrato.vitadock.managers.ProfileManager;
import com.melrato.vitadock.models.ProfileData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProfileDeletionTest {

	@Test
	public void deletedProfileGoesInactiveAndComesBack() throws Exception {
		MainMenuActivity menu = (MainMenuActivity) AppRun.start();
		ProfileListActivityTest.addProfile("Ben", "");
		ProfileListActivity list = ProfileListActivityTest.openList(menu);
		// Edit mode makes a row tap delete the profile instead of switching to it.
		list.editOrDoneEdit(null);
		// Row 0 is the guest and row 1 is Ben.
		ProfileListActivityTest.tapRow(list, 1);
		AppRun.confirm();
		assertEquals(1, rows(list, R.id.profiles_list_id));
		assertEquals(View.VISIBLE, list.findViewById(R.id.profiles_inactive_panel_id).getVisibility());
		assertEquals("Ben", ProfileManager.getInstance().getInactiveProfiles().get(0).getName());

		((ListView) list.findViewById(R.id.profiles_list_inactive_id)).performItemClick(null, 0, 0);
		assertEquals(2, rows(list, R.id.profiles_list_id));
		assertEquals(View.GONE, list.findViewById(R.id.profiles_inactive_panel_id).getVisibility());
	}

	@Test
	public void lastActiveProfileCannotBeDeleted() {
		AppRun.start();
		ProfileListActivity list = AppRun.open(ProfileListActivity.class, new Intent());
		list.editOrDoneEdit(null);
		// The guest is the only active profile, so deleting it is refused with a message.
		ProfileListActivityTest.tapRow(list, 0);
		assertEquals(list.getString(R.string.profiles_list_user_cannot_be_deleted), message());
		assertTrue(ProfileManager.getInstance().getInactiveProfiles().isEmpty());
	}

	@Test
	public void inactiveProfilesFrom14DaysAgoArePurgedWithOneDialogEach() throws Exception {
		AppRun.start();
		Context ctx = RuntimeEnvironment.getApplication();
		long day = 24L * 3600 * 1000;
		// Three profiles are made and deleted, named P15, P14 and P13 after their age in days.
		for (int age = 15; age >= 13; age--) {
			ProfileData pd = ProfileManager.getInstance().getProfile(ProfileListActivityTest.addProfile("P" + age, ""));
			ProfileManager.getInstance().moveToDeleted(pd);
		}
		for (ProfileData pd : ProfileManager.getInstance().getInactiveProfiles()) {
			// The age is read back from the name, so P15 gets a deleted date of now minus 15 days.
			pd.setDeletedDate(System.currentTimeMillis() - Integer.parseInt(pd.getName().substring(1)) * day);
			ProfileManager.getInstance().addOrUpdate(pd);
		}
		// The first inactive profile is taken to be P15, the first one added.
		String p15db = ProfileManager.getInstance().getInactiveProfiles().get(0).getDataBaseName();
		// A database file is created under P15's name so that the purge's removal of it can be
		// checked.
		ctx.openOrCreateDatabase(p15db, 0, null).close();

		ProfileListActivity list = AppRun.open(ProfileListActivity.class, new Intent());
		// P15 and P14 are purged one dialog at a time; P13, at 13 days, is kept.
		assertEquals(list.getString(R.string.profiles_list_permanently_deleted_profile_info, "P15"), message());
		AppRun.confirm();
		assertEquals(list.getString(R.string.profiles_list_permanently_deleted_profile_info, "P14"), message());
		AppRun.confirm();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(1, rows(list, R.id.profiles_list_inactive_id));
		assertEquals("P13", ProfileManager.getInstance().getInactiveProfiles().get(0).getName());
		assertFalse(Arrays.asList(ctx.databaseList()).contains(p15db));
	}

	private static int rows(ProfileListActivity aList, int aListId) {
		return ((ListView) aList.findViewById(aListId)).getAdapter().getCount();
	}

	private static String message() {
		return Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}
}
