/*
 * Keeps one process-wide instance that holds the sync settings record, loaded from or created in
 * the main database, and turns user actions into Intents that open the sync screen with a command
 * extra the sync service reads. init must run before any member that reads mSyncData, and close
 * drops the record so isInited reports false until the next init. Methods that change the record
 * write it back to the database straight away. Methods that start server work first check that the
 * user has signed in and that some network is connected; syncManual skips both checks.
 */
package com.melrato.vitadock.sync;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.datautils.EventUtils;
import com.melrato.vitadock.db.MainDBManager;
import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.models.SyncData;
import com.melrato.vitadock.models.TokenSecret;
import com.melrato.vitadock.sync.activities.SyncRegisterAppActivity;
import com.melrato.vitadock.sync.activities.SyncServerSettings;
import com.melrato.vitadock.sync.exceptions.TokenException;
import com.melrato.vitadock.sync.syncmethods.SyncFromServer;
import com.melrato.vitadock.ui.activities.common.MainMenuActivity;

import java.io.IOException;
import java.security.SignatureException;
import java.util.Set;

import org.apache.http.HttpException;
import org.apache.http.ParseException;
import org.apache.http.auth.AuthenticationException;

public class SyncManager {

    /**
     * canShowSignUpPopup needs at least this many stored events, so with 4 events the popup stays
     * hidden and with 5 it may show.
     */
    private static final long MIN_COUNT_OF_EVENTS_TO_SHOW_SIGN_IN_POPUP = 5L;

	private SyncData mSyncData;
	/**
	 * Set to true by init, close and setNeedAutoSync, and cleared by autoSync, so needAutoSyncNow
	 * answers true once per cycle until it is set again.
	 */
	private boolean mNeedAutoSync;

	private final static SyncManager _INSTANCE = new SyncManager();

	public static SyncManager getInstance() {
		return _INSTANCE;
	}

	public void init(MainDBManager dbManager) throws DataBaseException {
        // On first run no record exists, so a default SyncData is created and saved. Otherwise the
        // stored one is loaded, through the singleton rather than the passed manager.
        if (!dbManager.isSyncDataSet()) {
			this.saveSyncData(new SyncData());
		}
        else {
    		mSyncData = MainDBManager.getInstance().getSyncData();
        }
        mNeedAutoSync = true; //autosynchronize data
	}
	
	public boolean isInited() {
		return mSyncData != null;
	}

	public void close() {
        mSyncData = null;
        mNeedAutoSync = true;
	}

    public void saveSyncData(SyncData syncData) throws DataBaseException {
		MainDBManager.getInstance().saveSyncData(syncData);
		mSyncData = syncData;
	}

	public SyncData getSyncData() {
		return mSyncData;
	}

	public boolean isSyncDataSet() throws DataBaseException {
		return MainDBManager.getInstance().isSyncDataSet();
	}

	/**
	 * Returns true as soon as any network reported by the connectivity service is CONNECTED. It
	 * returns false when the service or its list is null or empty.
	 */
	public static boolean isNetworkAvailable(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo[] info = cm.getAllNetworkInfo();
			if (info != null) {
				for (NetworkInfo element : info) {
					if (element.getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}

		return false;
	}

	public boolean hasUserSignedIn() {
		// Needs init first, because mSyncData is null before it and after close.
		return mSyncData.wasAccessTokenSecretSet();
	}

	public boolean isAutomaticSynchronizationActiveWhenForegroundApp() {
        boolean toRet;
        // Any failure while reading the flag, including a record that was never loaded, is logged
        // and treated as off.
        try {
            toRet = mSyncData.isAutomaticSyncOnWhenForegroundApp();
        } catch (Throwable t) {
            Log.e("AutomaticSync", "AutomaticSync caused " + t, t);
            toRet = false;
        }
		return toRet;
	}

	/**
	 * Acts only when signed in, the after-change option is on and a network is up. The flags bring
	 * an existing main menu to the top instead of stacking a new one, and the command extra asks
	 * it to sync.
	 */
	public void goToMainMenuAndAutoSyncAfterMeasurmentChangesIfCan(Context ctx) {
		if (hasUserSignedIn()
				&& mSyncData.isAutomaticSyncOnAfterMeasurmentChanges()) {
			if (isNetworkAvailable(ctx)) {
				Intent intent = new Intent(ctx, MainMenuActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra(SyncService.COMMAND_KEY,
						SyncService.SYNC_COMMAND_KEY);
				ctx.startActivity(intent);
			}
		}
	}

	public void syncIfCan(Activity activity, int requestCodeForResult) {
		if (canSync(activity)) {
			Intent intent = prepareDefaultSyncIntent(activity);
			activity.startActivityForResult(intent, requestCodeForResult);
		}
	}

    private boolean canSync(Activity activity) {
        return hasUserSignedIn() && isNetworkAvailable(activity);
    }

    private Intent prepareDefaultSyncIntent(Activity activity) {
        Intent intent = new Intent(activity, SyncActivity.class);
        intent.putExtra(SyncService.COMMAND_KEY, SyncService.SYNC_COMMAND_KEY);
        return intent;
    }

    /**
     * Unlike syncIfCan, this has no sign-in or network check; the extra marks the request as
     * manual.
     */
    public void syncManual(Activity activity, int requestCodeForResult) {
		Intent intent = prepareDefaultSyncIntent(activity);
        intent.putExtra("SYNC_MANUAL_KEY", true);
		activity.startActivityForResult(intent, requestCodeForResult);
	}

	public void restore(Activity activity, int requestCodeForResult) {
		if (canSync(activity)) {
			Intent intent = new Intent(activity, SyncActivity.class);
			intent.putExtra(SyncService.COMMAND_KEY,
					SyncService.RESTORE_COMMAND_KEY);
			// The title is passed as a string resource id, not as text.
			intent.putExtra("PROGRESS_TITLE_KEY",
					R.string.sync_restoring_title);
			activity.startActivityForResult(intent, requestCodeForResult);
		}
	}

	/**
	 * Empties the stored encrypted token and secret and saves the record. mSyncData itself stays
	 * loaded.
	 */
	public void signOff() throws DataBaseException {
		TokenSecret accessTokenSecret = mSyncData.getAccessTokenSecret();
		accessTokenSecret.setEncryptedSecret("");
		accessTokenSecret.setEncryptedToken("");
		MainDBManager.getInstance().saveSyncData(mSyncData);
	}

	public void cleanServerDb(Context ctx) {
		if (hasUserSignedIn()) {
			if (isNetworkAvailable(ctx)) {
				Intent intent = new Intent(ctx, SyncActivity.class);
				intent.putExtra(SyncService.COMMAND_KEY,
						SyncService.CLEAN_SERVER_DB_COMMAND_KEY);
				intent.putExtra("PROGRESS_TITLE_KEY",
						R.string.sync_clearing_server_db);
				// Started without a request code, so no result comes back to the caller.
				ctx.startActivity(intent);
			}
		}
	}

	/**
	 * A database failure is only printed. Timestamps are reset only when the deletion succeeded,
	 * which leaves each active module with a zero last-sync date.
	 */
	public void cleanLocalDbAndResetLastSyncTimestamps() {
		try {
			MainDBManager.getInstance().deleteAllEventsAndRemovedServerIds();
			this.resetLastSynchronizationTimestamps();
		} catch (DataBaseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * For each module in the sync set, asks the server for its event count since 0 and logs it.
	 * Any failure is printed and the loop moves on to the next module.
	 */
	public void logEventsCount() {
		int[] activeModules = getActiveModulesForSync();
		for (int type : activeModules) {
			try {
				int countFromServer = Integer.parseInt(SyncFromServer
						.getCountEvents(getInstance().getBaseServerUrl(), 0L,
								type));
				Log.i(CommonConstants.DEBUG_LOG_TAG, "Server has "
						+ EventUtils.getNameOfType(type) + "events: "
						+ countFromServer);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (SignatureException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (AuthenticationException e) {
				e.printStackTrace();
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (TokenException e) {
                e.printStackTrace();
            }
		}
	}

	public Class<? extends Activity> getActivityClassFlow() {
		// Not signed in opens registration; signed in opens the server settings screen.
		return !this.hasUserSignedIn() ? SyncRegisterAppActivity.class
				: SyncServerSettings.class;
	}

	public void resetLastSynchronizationTimestamps() throws DataBaseException {
		int[] activeModules = getActiveModulesForSync();
		for (int type : activeModules) {
			// Only modules in the sync set are reset, so the dates of excluded modules are kept.
			mSyncData.setLastSynchronizationDate(type, 0L);
		}
		this.saveSyncData(mSyncData);
	}

	public void toggleTargetServer() throws DataBaseException {
		// Flips between the test and production server. getBaseServerUrl and
		// getTargetAppTokenSecret both follow this flag.
		mSyncData.setIsTestServer(!mSyncData.isTestServer());
		this.saveSyncData(mSyncData);
	}

	public boolean isTestServer() {
		return mSyncData.isTestServer();
	}

	public String getBaseServerUrl() {
		return mSyncData.isTestServer() ? 
                "https://vitacloud.medisanaspace.com"
				: "https://cloud.vitadock.com";
	}

	public String getSignInUrl() {
		return getBaseServerUrl() + "/signin";
	}

	public String getSignUpUrl() {
		return getBaseServerUrl() + "/signup";
	}

	public String getFaqUrl() {
		return getBaseServerUrl() + "/faq.html";
	}

	/**
	 * Picks the token and secret pair that matches the current server flag; each server has its
	 * own pair.
	 */
	public TokenSecret getTargetAppTokenSecret() {
		return TokenSecret.createFromImplicitValues(
                this.isTestServer() ? 
					    "5F9045B3CBD557479D5DACF447EE7194BB4EF35E7C7FAC3795928CCB50444184ECB7498751D4BF2F5C73A83B1FA587EB0A646FC2511AA96ACB14D389A7B27603BD0DF3581B3BAFC50C5FA27515DD9EFB"
                        : "B1054F13C443CCF04B8FACFE76AABD7E448759CE772C37F1937F170174BBFB2C671C436248D7C1D3AEB146A9297CE4A170303E9271FBC509C73357E84D0B708CBD0DF3581B3BAFC50C5FA27515DD9EFB",
				this.isTestServer() ? 
						"6D4BBF2104DBA11B6E2D918139EDC5D1717F716B267891F4E75FBAFEE8E4D231191E961D87A8CEF2CCFC4E45A1D7212A935E32B7E41186B04D7735D3FAFF7833BD0DF3581B3BAFC50C5FA27515DD9EFB"
                        :"5849D765A07945807E7840AA5E45306EBF7356AF70EFA03EFDCD1ACF212047FCA8AB2C421A5DD087749B8A57789215F52E0FE7AD471C7B5969DE61DEDDB8B201BD0DF3581B3BAFC50C5FA27515DD9EFB");
	}

	public boolean canShowSignUpPopup() throws DataBaseException {
		// All three conditions must hold: not signed in, popup still enabled, and at least the
		// minimum number of stored events.
		return !hasUserSignedIn() && mSyncData.isSingInPopupActive()
                && MainDBManager.getInstance().getEventsCount() >= MIN_COUNT_OF_EVENTS_TO_SHOW_SIGN_IN_POPUP;
	}

	public void setIsSignInPopupActiveIfChanged(Context ctx,
			boolean isSignInPopupActive) throws DataBaseException {

		// When the value is unchanged, the database write is skipped.
		if (isSignInPopupActive == getInstance().getSyncData()
				.isSingInPopupActive()) {
			// nothing to change
			return;
		}

		SyncData sd = getInstance().getSyncData();
		sd.setSingInPopupActive(isSignInPopupActive);
		getInstance().saveSyncData(sd);
	}

	public int[] getActiveModulesForSync() {
		Set<Integer> activeModulesTypes = SettingsManager
				.getInstance().getGeneralSettings().getActiveModulesSet();
		
		
		// The sport type is dropped, so an active set of {1, 2, 6} yields a two-element array.
		if(activeModulesTypes.contains(CommonConstants.TYPE_SPORT)){
		    // module type 6 is excluded from synchronization
		    activeModulesTypes.remove(CommonConstants.TYPE_SPORT);
		}

		// Element order follows the set's iteration order.
		int[] toRet = new int[activeModulesTypes.size()];
		int i = 0;
		for (Integer type : activeModulesTypes) {
			toRet[i++] = type;
		}

		return toRet;
	}

	public boolean needAutoSyncNow() {
        return mNeedAutoSync;
	}

	public void setNeedAutoSync() {
        mNeedAutoSync = true;
    }

    public void autoSync(Activity activity, int requestCodeForResult) {
        if (canSync(activity)) {
            Intent intent = prepareDefaultSyncIntent(activity);
            activity.startActivityForResult(intent, requestCodeForResult);
        }
        // Cleared even when canSync fails, so a missing network or sign-in does not cause a retry
        // until setNeedAutoSync is called.
        mNeedAutoSync = false;
    }
}
