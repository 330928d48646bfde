/*
 * Screen for the advanced sync settings. onCreate loads two automatic-sync switches from the
 * SyncData held by SyncManager, and save writes back only the flags that differ before closing.
 * Sign-off goes through a confirmation dialog built in onCreateDialog, whose yes button signs off
 * and returns SIGN_OFF_KEY to the caller. Every exit ends in the overridden finish, and the result
 * stays RESULT_OK without data unless sign-off or a forwarded child result replaces it.
 */
package com.melrato.vitadock.sync.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.melrato.vitadock.R;
import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.models.SyncData;
import com.melrato.vitadock.sound.SoundManager;
import com.melrato.vitadock.sync.SyncManager;
import com.melrato.vitadock.ui.activities.common.VitadockActivity;
import com.melrato.vitadock.ui.widgets.PopupCancelPlayer;
import com.melrato.vitadock.ui.widgets.VDSwitch;
import com.melrato.vitadock.utils.Alert;
import com.melrato.vitadock.utils.AsyncTaskWithProgress;
import com.melrato.vitadock.utils.BackgroundTask;

public class SyncServerSettingsAdvancedActivity extends VitadockActivity {
	/**
	 * Checked in onActivityResult: a child result with this code and a renew-tokens extra is
	 * passed straight up to this screen's caller.
	 */
	public static final int SYNC_ACTIVITIY_REQUEST_CODE = 1;
	private ProgressDialog mProgressDialog;
	private static final int PROGRESS_DIALOG = 1;
	private static final int NO_NETWORK_WARNING_DIALOG = 2;
	private static final int SIGN_OFF_WARNING_DIALOG = 3;
	
	/**
	 * Intent extra set to true on the sign-off result, so the caller can tell sign-off apart from
	 * a plain close.
	 */
	public static final String SIGN_OFF_KEY = "SIGN_OFF_KEY";

	private VDSwitch mAutoSyncWhenForegroundToggleBtn;
	private VDSwitch mAutoSyncAfterMeasurmentChangesToggleBtn;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sync_server_settings_advanced);

		// The clean and log-count rows are hidden. Each lookup is null-checked so that a layout
		// lacking one of these ids does not throw.
		View view = findViewById(R.id.sync_server_settings_clean_server_db_id);
		if (view != null) {view.setVisibility(View.GONE);}
		view = findViewById(R.id.sync_server_settings_clean_local_db_id);
		if (view != null) {view.setVisibility(View.GONE);}
		view = findViewById(R.id.sync_server_settings_print_events_count_id);
		if (view != null) {view.setVisibility(View.GONE);}

		mAutoSyncWhenForegroundToggleBtn = (VDSwitch) findViewById(R.id.sync_server_settings_automatic_sync_when_foreground_button);
		boolean isAutoSyncOn = SyncManager.getInstance().getSyncData().isAutomaticSyncOnWhenForegroundApp();
		mAutoSyncWhenForegroundToggleBtn.setChecked(isAutoSyncOn);
		
		mAutoSyncAfterMeasurmentChangesToggleBtn = (VDSwitch) findViewById(R.id.sync_server_settings_automatic_sync_after_measurment_changes_button);
		mAutoSyncAfterMeasurmentChangesToggleBtn.setChecked(SyncManager.getInstance().getSyncData().isAutomaticSyncOnAfterMeasurmentChanges());
		
		// Default result: closing by back, close or save returns RESULT_OK with no Intent, and
		// only sign-off and the forwarded child result replace it.
		setResult(Activity.RESULT_OK);
	}

	/**
	 * Only plays a sound. The switch's new state is not stored until save compares it with
	 * SyncData.
	 */
	public void onAutomaticSyncWhenForegroundAppToggle(View view) {
		SoundManager.getInstance().play(13);
	}
	
	public void onAutomaticSyncAfterMeasurmentToggle(View view) { 
		SoundManager.getInstance().play(13);
	}
	
	public void signOff(View view){
		showVitadockDialog(SIGN_OFF_WARNING_DIALOG);
	}
	
	public void save(View view){
		
		// Set when either switch differs from its stored flag, so saveSyncData runs only on a
		// change. For example, if foreground stays on and measurement goes from off to on, there
		// is one setter call and one save.
		boolean hasBeenChanged = false;

		SyncData syncData = SyncManager.getInstance().getSyncData();	
		boolean isCheckedBtn = mAutoSyncWhenForegroundToggleBtn.isChecked();
		
		boolean isAutomaticSyncOnWhenForegroundApp = syncData.isAutomaticSyncOnWhenForegroundApp();
		if (isAutomaticSyncOnWhenForegroundApp != isCheckedBtn){
			syncData.setIsAutomaticSyncOnWhenForegroundApp(isCheckedBtn);
			hasBeenChanged = true;
		}

		boolean isCheckedAfterMeasurmentBtn = mAutoSyncAfterMeasurmentChangesToggleBtn.isChecked();
		
		if (syncData.isAutomaticSyncOnAfterMeasurmentChanges() != isCheckedAfterMeasurmentBtn){
			syncData.setIsAutomaticSyncOnAfterMeasurmentChanges(isCheckedAfterMeasurmentBtn);
			hasBeenChanged = true;
		}

		if (hasBeenChanged) {
			try {
				SyncManager.getInstance().saveSyncData(syncData);
			} catch (DataBaseException e) {
				Alert.showExceptionAlert(this, e);
			}
		}
		
		// Reached whether or not the save threw, so the screen closes after the alert as well.
		finish();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog = null;
		switch (id) {
		case PROGRESS_DIALOG: {
			mProgressDialog = new ProgressDialog(this) {
				@Override
				public void onBackPressed() {
					super.onBackPressed();
				}
			};

			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setMessage(getString(R.string.sync_server_settings_sync_msg_dialog));
			dialog = mProgressDialog;
			break;
		}
		case NO_NETWORK_WARNING_DIALOG: {
			String message = getResources().getString(R.string.sync_server_settings_no_network);
			dialog = new AlertDialog.Builder(this).setMessage(message).setIcon(null)
					.setPositiveButton(getResources().getString(R.string.common_ok), null).create();
			dialog.setCanceledOnTouchOutside(false);
			break;
		}
		case SIGN_OFF_WARNING_DIALOG: {
			String message = getResources().getString(R.string.sync_server_settings_sign_off_warn_dialog);
			dialog = new AlertDialog.Builder(this).setMessage(message).setIcon(null)
					.setPositiveButton(getResources().getString(R.string.common_yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) { 
							SoundManager.getInstance().play(6);
							// A DataBaseException from signOff is shown as an alert, but the
							// SIGN_OFF_KEY result is still set and the screen still finishes.
							try {
								SyncManager.getInstance().signOff();
							} catch (DataBaseException e) {
								Alert.showExceptionAlert(SyncServerSettingsAdvancedActivity.this, e);
							}
							Intent data = new Intent();
							data.putExtra(SIGN_OFF_KEY, true);
							setResult(Activity.RESULT_OK, data);
							finish();
						}
					})
					.setNegativeButton(getResources().getString(R.string.common_no), new PopupCancelPlayer())
					.create();
			// Touches outside are ignored, so the user must pick a button or press back.
			dialog.setCanceledOnTouchOutside(false);
			break;
		}
		default:
			break;
		}
		return dialog;

	}

	public void close(View view) {
		SoundManager.getInstance().play(SoundManager.EXIT_SCREEN);
		// Goes through onBackPressed instead of finish, so the same path as the back key runs.
		onBackPressed();
	}

	public void cleanServerDb(View Button){
		 SyncManager.getInstance().cleanServerDb(this);
	}
	
	public void cleanLocalDb(View Button){
		// Only doInBackground does work. The other callbacks are empty, and its null return is
		// what onPostExecute receives.
		BackgroundTask task = new BackgroundTask() {
			@Override
			public void onPreExecute() {
			}

			@Override
			public void onPostExecute(Object result) {
			}


			@Override
			public Object doInBackground() {
				SyncManager.getInstance().cleanLocalDbAndResetLastSyncTimestamps();
				return null;
			}

			@Override
			public void cancel() {
			}
		};

		AsyncTaskWithProgress mBkgTask = new AsyncTaskWithProgress(this, task);
		mBkgTask.execute((Object) null);

		
	}
	
	public void printEventsCountInLogCat(View Button){
		SyncManager.getInstance().logEventsCount();
	}
	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Matches only results from the sync request code that carry the renew-tokens extra. The
		// same Intent becomes this screen's result before it finishes.
		if ((requestCode == SYNC_ACTIVITIY_REQUEST_CODE) && (data != null) && data.hasExtra("RENEW_ACCESS_TOKENS_KEY")){
			setResult(Activity.RESULT_OK, data);
			finish();
		}
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#finish()
	 */
	@Override
	public void finish() {
		super.finish();
		// Applied after every finish, including those from save, sign-off and onActivityResult, so
		// each exit fades.
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
}
