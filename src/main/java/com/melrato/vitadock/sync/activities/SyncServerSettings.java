/*
 * Shows the sync settings screen for a registered account and starts syncs. A manual sync runs
 * only when the user is signed in and the network is up. It also starts at once when the screen
 * opens with the registration extra set to true. Results from the advanced screen or the sync run
 * that carry a sign-off or token-renewal extra close this screen and open the activity SyncManager
 * picks.
 */
package com.melrato.vitadock.sync.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.sound.SoundManager;
import com.melrato.vitadock.sync.SyncManager;
import com.melrato.vitadock.ui.activities.common.VitadockActivity;

/**
 * Implements UI interaction with user for setting up account server params.
 * Account settings can be manipulated on Sync Server side via
 * sync settings web page.
 */
public class SyncServerSettings extends VitadockActivity {
	
	private static final int NO_NETWORK_WARNING_DIALOG = 1;
	
	/**
	 * Request codes for the activities started from here; onActivityResult acts only on results
	 * for these two.
	 */
	public static final int ADVANCED_ACTIVITY_REQUEST_CODE = 0;
	public static final int SYNC_ACTIVITIY_REQUEST_CODE = 1;
	
	/**
	 * Extra set by the registration screen to ask for a sync as soon as this screen opens.
	 */
	public static final String SYNC_IMMEDIETALY_AFTER_REGISTRATION_KEY = "SYNC_IMMEDIETALY_AFTER_REGISTRATION_KEY";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.sync_server_settings);
		
		
		syncDataIfJustAfterRegistration();
	}
	
	private void syncDataIfJustAfterRegistration() {
		
		Intent intent = getIntent();
		
		// The extra must be present and true, otherwise the screen stays idle; syncManual does not
		// use its view argument, so null is passed.
		if (intent != null && intent.hasExtra(SYNC_IMMEDIETALY_AFTER_REGISTRATION_KEY)) {
			
			if (intent.getBooleanExtra(SYNC_IMMEDIETALY_AFTER_REGISTRATION_KEY, false)) {
				syncManual(null);
			}
			
		}
		
	}
	
	/**
	 * Automatic Synchronization Switch onClick event handler.
	 */
	public void onAutomaticSyncToggle(View v) {

		SoundManager.getInstance().play(13);
	}

	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// if the user signed off or the access tokens have to be renewed
	
		if ((requestCode == ADVANCED_ACTIVITY_REQUEST_CODE || requestCode == SYNC_ACTIVITIY_REQUEST_CODE) && data != null) {
			// Only the presence of the keys matters, not their values, and a result with no data
			// is skipped.
			if (data.hasExtra("SIGN_OFF_KEY") || data.hasExtra("RENEW_ACCESS_TOKENS_KEY")) {
				goToRegisterAppActivity();
			}
		}
	}

	private void goToRegisterAppActivity() {
		// Finishes before starting the next activity, so this screen does not stay behind it.
		this.finish();
		final Intent intent = new Intent(this, SyncManager.getInstance().getActivityClassFlow());
		startActivity(intent);
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		// Returns null for any id other than the no-network warning, without asking the base
		// class.
		Dialog dialog = null;


		if (id == NO_NETWORK_WARNING_DIALOG) {
			
			String message = getResources()
					.getString(R.string.sync_server_settings_no_network);
			
			dialog = new AlertDialog.Builder(this)
					.setMessage(message)
					.setIcon(null)
					.setPositiveButton(
							getResources().getString(R.string.common_ok),
							null).create();
			dialog.setCanceledOnTouchOutside(false);

		} 

		return dialog;
	}

	/**
	 * Synchronize now button onClick event handler.
	 */
	public void syncManual(View v) {

		if (SyncManager.getInstance().hasUserSignedIn()) {
			if (SyncManager.isNetworkAvailable(this)) {
				// The request code is handed to SyncManager so a result from the sync run can be
				// matched in onActivityResult; when the user is not signed in the tap does
				// nothing.
				SyncManager.getInstance().syncManual(this, SYNC_ACTIVITIY_REQUEST_CODE);
				overridePendingTransition(R.anim.hold_behind, R.anim.hold);
			} else {
				showVitadockDialog(NO_NETWORK_WARNING_DIALOG);
			}
		}

	}

	/**
	 * Advanced button onClick event handler.
	 */
	public void advanced(View v) {
		startActivityForResult(new Intent(this, SyncServerSettingsAdvancedActivity.class), ADVANCED_ACTIVITY_REQUEST_CODE);
		// Transition for Device
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	/**
	 * Close button onClick event handler. Finish this activity.
	 */
	public void close(View v) {
		SoundManager.getInstance().play(SoundManager.EXIT_SCREEN);
		// Leaves through the normal back handling after the exit sound.
		onBackPressed();
	}

	/**
	 * My Account button onClick event handler.
	 */
	public void myAccount(View v) {
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(SyncManager.getInstance().getSignInUrl()));
		startActivity(intent);
	}
	
	@Override
	protected void onDestroy() {
		Log.i(CommonConstants.DEBUG_LOG_TAG, getClass().getName() + "onDestroy");
		super.onDestroy();
	}
}
