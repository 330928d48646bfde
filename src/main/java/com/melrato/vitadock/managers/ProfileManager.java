/*
 * Tracks the stored user profiles and which one is logged in, keeping an active list and an
 * inactive list loaded from ProfilesDBManager. init opens the profiles database and loads both
 * lists. It creates a guest when no active profile exists, then logs into the most recently logged
 * profile and sets the pass lock if that profile has a password. Logging in opens the profile's
 * own database through MainDBManager, initializes SettingsManager and SyncManager with it, applies
 * the sound setting and stamps the login time. logout closes those managers again. After each
 * write the list fields are reassigned from the database rather than edited in place.
 */
package com.melrato.vitadock.managers;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.db.MainDBManager;
import com.melrato.vitadock.db.ProfilesDBManager;
import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.models.ProfileData;
import com.melrato.vitadock.models.SettingsGeneral;
import com.melrato.vitadock.sound.SoundManager;
import com.melrato.vitadock.sync.SyncManager;
import com.melrato.vitadock.ui.activities.common.MainMenuActivity;
import com.melrato.vitadock.utils.DigestUtil;
import com.melrato.vitadock.utils.Utils;

import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import junit.framework.Assert;

public final class ProfileManager {
	
	/**
	 * Compared against whole calendar days counted by Utils.calendarDiffDays.
	 */
	private static final long EXPIRED_PROFILE_AGE_DAYS = 14;
	private static final ProfileManager _INSTANCE = new ProfileManager();
	private ProfilesDBManager mProfilesDbManager;
	
	private Context mApplicationContext;
	
	private List<ProfileData> mProfiles;
	private List<ProfileData> mInactiveProfiles;
	
	
	public final static String LOGIN_KEY = "login";
	public final static String LOGOUT_KEY = "logout";
	

	/**
	 * The lock exists only in memory; loginLastLogged sets it, and callers clear it with
	 * passUnlock.
	 */
	private boolean mIsPassLocked = false;
	private ProfileData mCurrentLoggedProfile;
	
	private ProfileManager() {}

	public final static ProfileManager getInstance() {
		return _INSTANCE;
	}
	
	/**
	 * The guest is created before loginLastLogged so that findLastLoggedProfile has at least one
	 * active profile to choose from.
	 */
	public void init(Context applicationContext) throws DataBaseException {
		mApplicationContext = applicationContext;
		mProfilesDbManager = new ProfilesDBManager();
		mProfilesDbManager.open(applicationContext);
		loadProfilesLists();
		if(!isAnyProfileCreated()) {
			createGuest();
		}
		loginLastLogged();
	}

	/**
	 * This relies on at least one active profile existing, which init ensures.
	 */
	public void loginLastLogged() throws DataBaseException {
		final ProfileData pd = findLastLoggedProfile();
		getInstance().login(mApplicationContext, pd.getmId());
		if (pd.wasPasswordSet())
			passLock();
	}
	
	private void loadProfilesLists() throws DataBaseException {
		mProfiles = mProfilesDbManager.getProfiles(); 
		mInactiveProfiles = mProfilesDbManager.getInActiveProfiles();
	}

	/**
	 * Checks if some profile was added.
	 * @return true if profile have been already added and false otherwise.
	 */
	private boolean isAnyProfileCreated() {
		return !mProfiles.isEmpty();
	}
	
	/**
	 * Creates default Guest profile
	 * @throws DataBaseException 
	 * @throws SQLiteException 
	 */
	private ProfileData createGuest() throws SQLiteException, DataBaseException {
		final ProfileData guest = new ProfileData();
		mProfilesDbManager.addProfile(guest);
		// Only the active list is reloaded, because a new guest cannot be inactive.
		mProfiles = mProfilesDbManager.getProfiles();
		return guest;
	}
	
	/**
	 * Removes expired inactive profiles.
	 * @return the removed profiles
	 * @throws DataBaseException 
	 */
	public List<ProfileData> deleteExpiredInactiveProfiles(long currentTimeMillis) throws DataBaseException {
		final List<ProfileData> deletedProfilesList = new LinkedList<ProfileData>();
		boolean wasDeletedSomeItem = false;
		for (ProfileData pd:mInactiveProfiles) {
			final long deletedDate = pd.getDeletedDate();
			// Long.MIN_VALUE is the value moveToActive writes, so an inactive profile must carry a
			// real deletion time.
			Assert.assertTrue(deletedDate != Long.MIN_VALUE);
			if (Utils.calendarDiffDays(deletedDate, System.currentTimeMillis()) >= EXPIRED_PROFILE_AGE_DAYS) {
				deletedProfilesList.add(pd);
				mProfilesDbManager.deleteProfile(pd.getmId());
				MainDBManager.deleteDataBase(mApplicationContext, pd.getDataBaseName());
				wasDeletedSomeItem = true;
			}
		}
		// The list being iterated is replaced only after the loop ends, and only when something
		// was actually removed.
		if (wasDeletedSomeItem)
			mInactiveProfiles = mProfilesDbManager.getInActiveProfiles();
		return deletedProfilesList;
	}
	
	public void close() {
		mProfilesDbManager.close();
		mProfilesDbManager = null;
		mProfiles = null;
		mInactiveProfiles = null;
	}
	
	// Returns the active profile with the most recent login date
	public ProfileData findLastLoggedProfile() {
		ProfileData lastLogged = null;
		for (ProfileData pd:mProfiles) {
			final long lastLoggedDate = pd.getLastLoggedDate();
			if ((lastLogged != null) && (lastLoggedDate <= lastLogged.getLastLoggedDate()))
				continue;
			lastLogged = pd;
		}
		return lastLogged;
	}

	public void passLock() {
		mIsPassLocked = true;
	}
	public void passUnlock() {
		mIsPassLocked = false;
	}
	public boolean isPassLocked() {
		return mIsPassLocked;
	}

	public List<ProfileData> getProfiles() {
		 return mProfiles;
	}

	public List<ProfileData> getInactiveProfiles() {
		 return mInactiveProfiles;
	}

	public void addOrUpdate(ProfileData pd) throws DataBaseException {
		// An id of -1 marks a profile that has not been stored yet; a new profile must not reuse
		// an existing database name.
		if (pd.getmId() != -1L) {
			mProfilesDbManager.updateProfile(pd.getmId(), pd);
		} else {
			Assert.assertFalse(mProfilesDbManager.isExistDatabaseName(mApplicationContext, pd.getDataBaseName()));
			mProfilesDbManager.addProfile(pd);
		}
		mProfiles = mProfilesDbManager.getProfiles();
		
		// Keeps the logged-in reference pointing at the updated object when the same profile was
		// edited.
		if (mCurrentLoggedProfile.getmId() == pd.getmId())
			mCurrentLoggedProfile = pd;
	}

	public boolean hasLoggedProfilePassword() {
		return (mCurrentLoggedProfile != null) && mCurrentLoggedProfile.wasPasswordSet();
	}

	/**
	 * Hashes the entered text with DigestUtil and compares it with the stored digest as an exact
	 * string match.
	 */
	public boolean compareInputedPassword(String pass, String digest) throws NoSuchAlgorithmException {
		return DigestUtil.getSHA256HexDigest(pass).equals(digest);
	}

	public boolean isArleadyLogged(ProfileData pd) {
		return mCurrentLoggedProfile.getmId() == pd.getmId();
	}

	/**
	 * Active profiles are searched before inactive ones, the first name and surname match wins,
	 * and -1 means no match.
	 */
	public long getProfileId(String name, String surname) {
		for (ProfileData pd:mProfiles)
			if (pd.getName().equals(name) && pd.getSurname().equals(surname))
				return pd.getmId();
		for (ProfileData pd:mInactiveProfiles)
			if (pd.getName().equals(name) && pd.getSurname().equals(surname))
				return pd.getmId();
		return -1L;
	}

	/**
	 * Only active profiles are searched, so the id of an inactive profile gives null.
	 */
	public ProfileData getProfile(long profileId) {
		for (ProfileData pd:mProfiles)
			if (pd.getmId() == profileId)
				return pd;
		return null;
	}

	public void moveToDeleted(ProfileData pd) throws DataBaseException {
		// Reloading both lists afterwards lets them reflect the new deletion time.
		pd.setDeletedDate(System.currentTimeMillis());
		mProfilesDbManager.updateProfile(pd.getmId(), pd);
		loadProfilesLists();
	}

	public void moveToActive(ProfileData pd) throws DataBaseException {
		pd.setDeletedDate(Long.MIN_VALUE);
		mProfilesDbManager.updateProfile(pd.getmId(), pd);
		loadProfilesLists();
	}

	/**
	 * profileId must belong to an active profile because getProfile searches only that list.
	 */
	public void login(MainMenuActivity instance, long profileId) throws DataBaseException {
		callAssertionRules(instance);
		final ProfileData profile = getProfile(profileId);
		final Context ctx = instance.getBaseContext();
		loadProfileData(ctx, profile.getDataBaseName());
		// setLoggedProfile comes last, so isAnyProfileLogged becomes true only after the
		// per-profile managers are initialized.
		saveLoginTime(profile);
		setLoggedProfile(profile);
	}

	public void login(Context ctx, long profileId) throws DataBaseException {
		final ProfileData profile = getProfile(profileId);
		loadProfileData(ctx, profile.getDataBaseName());
		saveLoginTime(profile);
		setLoggedProfile(profile);
	}
	
	public void loginForTestOnly(Context ctx, long profileId) throws DataBaseException {
		final ProfileData profile = getProfile(profileId);
		loadProfileData(ctx, profile.getDataBaseName());
		saveLoginTime(profile);
		setLoggedProfile(profile);
	}

	private void setLoggedProfile(ProfileData pd) {
		mCurrentLoggedProfile = pd;
	}

	public ProfileData getCurrentLoggedProfile() {
		return mCurrentLoggedProfile;
	}

	public long getCurrentLoggedProfileUid() {
		long currentLoggedUid = -1L;
		if (mCurrentLoggedProfile != null)
			currentLoggedUid = mCurrentLoggedProfile.getmId();
		return currentLoggedUid;
	}

	private void callAssertionRules(MainMenuActivity instance) {
		final long s = System.currentTimeMillis();
		// Reads the class name four frames up the stack and times the lookup, and both are used
		// only for the log line.
		final String methodName = Thread.currentThread().getStackTrace()[4].getClassName();
		final long e = System.currentTimeMillis(); 
		Log.i(CommonConstants.DEBUG_LOG_TAG, "TIME: " + (e-s) + " CALLER METHOD NAME:" + methodName);
		// Comparing classes with == also rejects subclasses of MainMenuActivity.
		Assert.assertTrue((instance.getClass() == MainMenuActivity.class));
	}

	private void saveLoginTime(ProfileData pd) throws DataBaseException {
		pd.setLastLoggedDate(System.currentTimeMillis());
		mProfilesDbManager.updateProfile(pd.getmId(), pd);
	}

	private void loadProfileData(Context ctx, String dataBaseName) throws DataBaseException {
		// Settings must be loaded first, because initSound reads the general settings that
		// initDBAndSettings has just initialized.
		initDBAndSettings(ctx, dataBaseName);
		initSound();
	}

	// General settings may be missing if the settings manager has none loaded
	private void initSound() {
		final SettingsGeneral settings = SettingsManager.getInstance().getGeneralSettings();
		if (settings != null) {
			final boolean soundEnabled = settings.isEnabledSound();
			SoundManager.getInstance().setSoundEnabled(soundEnabled);
		}
	}

	private void initDBAndSettings(Context ctx, String dataBaseName) throws DataBaseException {
		final MainDBManager dbManager = MainDBManager.getInstance();
		// The database is opened with the stored application context, while the passed context
		// goes only to SettingsManager.
		dbManager.open(mApplicationContext, dataBaseName);
		final SettingsManager sm = SettingsManager.getInstance();
		sm.init(dbManager, ctx);
		final SyncManager syncManager = SyncManager.getInstance();
		syncManager.init(dbManager);
	}

	/**
	 * All four conditions must hold, so a logged profile whose managers were closed counts as not
	 * logged in.
	 */
	public boolean isAnyProfileLogged() {
		return (mCurrentLoggedProfile != null) && 
				MainDBManager.getInstance().isInited() && 
				SettingsManager.getInstance().isInited() &&
				SyncManager.getInstance().isInited();
	}

	public void logout(long profileId) throws DataBaseException {
		// The managers are closed before the logged profile is cleared.
		closeManagers();
		setLoggedProfile(null);
	}

	/**
	 * A profile must be logged in when this is called.
	 */
	public void logoutCurrentLogged() throws DataBaseException {
		logout(mCurrentLoggedProfile.getmId());
	}

	
	private void closeManagers() throws DataBaseException {
		SettingsManager.getInstance().close();
		MainDBManager.getInstance().close();
		SyncManager.getInstance().close();
	}


}
