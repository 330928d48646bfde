/*
 * Runs one SyncService command for its lifetime and turns the service's reports into progress, an
 * error dialog or toast, and a result for the caller. Only the first instance starts the service;
 * it passes a SyncResultReceiver that later instances after a rotation take over. The receiver
 * routes each report code to onSyncResult. An error only records the exception class name;
 * STATUS_FINISHED then decides between closing, a toast and a dialog. Cancelling is confirmed by a
 * dialog and then sent to the service as a separate command.
 */
package com.melrato.vitadock.sync;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.sound.SoundManager;
import com.melrato.vitadock.sync.model.UpdateProgressMsg;
import com.melrato.vitadock.ui.activities.common.VitadockActivity;
import com.melrato.vitadock.utils.Alert;

import org.apache.http.auth.AuthenticationException;

/**
 * Runs one SyncService command (sync, restore or clean server) and shows its progress. Started by
 * SyncManager with the command, "SYNC_MANUAL_KEY" and "PROGRESS_TITLE_KEY" extras; the user can
 * cancel. Errors of a manual sync are shown in a dialog, those of an automatic one in a toast. When
 * the server rejects the access tokens (AuthenticationException), the user is signed off and the
 * result carries RENEW_ACCESS_TOKENS_KEY so the caller opens the registration again.
 */
public class SyncActivity extends VitadockActivity {

	public static final String SYNC_MANUAL_KEY = "SYNC_MANUAL_KEY";
	public static final String PROGRESS_TITLE_KEY = "PROGRESS_TITLE_KEY";
	public static final String RENEW_ACCESS_TOKENS_KEY = "RENEW_ACCESS_TOKENS_KEY";

	/**
	 * mErrorClass is saved under this key because an error report can come before STATUS_FINISHED,
	 * and a recreated instance must still know about it when the finish arrives.
	 */
	private static final String ERROR_CLASS_STATE_KEY = "ERROR_CLASS_STATE_KEY";
	/**
	 * Dialog ids shared by showVitadockDialog and onCreateDialog.
	 */
	private static final int CONFIRM_CANCEL_DIALOG = 1;
	private static final int ERROR_DIALOG = 2;

	private TextView mTitleView;
	private ProgressBar mProgressBar;
	private TextView mMessageView;
	private View mCancelButton;
	private SyncResultReceiver mReceiver;
	private boolean mIsManual;
	/**
	 * Class name of the exception the service reported, or null while there is none.
	 */
	private String mErrorClass;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sync_default_synchronization);

		mTitleView = (TextView) findViewById(R.id.sync_default_synchronization_title);
		mProgressBar = (ProgressBar) findViewById(R.id.sync_default_synchronization_progress);
		mMessageView = (TextView) findViewById(R.id.sync_default_synchronization_message);
		mCancelButton = findViewById(R.id.sync_default_synchronization_cancel);

		Intent intent = getIntent();
		mIsManual = intent.getBooleanExtra(SYNC_MANUAL_KEY, false);
		// The extra holds a string resource id; without it the generic synchronization title is
		// shown.
		mTitleView.setText(intent.getIntExtra(PROGRESS_TITLE_KEY, R.string.sync_synchronization_title));
		if (savedInstanceState != null) {
			mErrorClass = savedInstanceState.getString(ERROR_CLASS_STATE_KEY);
		}

		// After a rotation the running service keeps reporting to the receiver of the first
		// instance, so it is handed over instead of starting the command again.
		mReceiver = (SyncResultReceiver) getLastNonConfigurationInstance();
		// Null when this is not a recreation after a configuration change, so the command is
		// started exactly once per receiver.
		if (mReceiver == null) {
			mReceiver = new SyncResultReceiver(new Handler());
			Intent serviceIntent = new Intent(this, SyncService.class);
			serviceIntent.putExtra(SyncService.COMMAND_KEY, intent.getStringExtra(SyncService.COMMAND_KEY));
			serviceIntent.putExtra(SyncService.RECEIVER_KEY, mReceiver);
			startService(serviceIntent);
		}
		// Reports from now on reach this instance and update its views.
		mReceiver.mActivity = this;
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return mReceiver;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(ERROR_CLASS_STATE_KEY, mErrorClass);
	}

	@Override
	protected void onDestroy() {
		// A newer instance may already have taken the receiver; it is cleared only when it still
		// points here, so no report reaches a destroyed activity.
		if (mReceiver.mActivity == this) {
			mReceiver.mActivity = null;
		}
		super.onDestroy();
	}

	/**
	 * STATUS_ERROR does not close the screen; the service is expected to follow it with
	 * STATUS_FINISHED, which acts on the stored error class.
	 */
	private void onSyncResult(int aResultCode, Bundle aResultData) {
		if (aResultCode == SyncService.STATUS_UPDATE_PROGRESS) {
			// The bundle needs the app's class loader to unparcel UpdateProgressMsg.
			aResultData.setClassLoader(UpdateProgressMsg.class.getClassLoader());
			showProgress((UpdateProgressMsg) aResultData.getParcelable(SyncService.UPDATE_PROGRESS_MSG_KEY));
		} else if (aResultCode == SyncService.STATUS_ERROR) {
			mErrorClass = aResultData.getString(SyncService.EXCEPTION_CLASS_KEY);
			if (isAuthenticationError()) {
				try {
					// Signing off happens as soon as the error arrives; if it fails, the alert is
					// shown but the sync still ends normally on STATUS_FINISHED.
					SyncManager.getInstance().signOff();
				} catch (DataBaseException e) {
					Alert.showExceptionAlert(this, e);
				}
			}
		} else if (aResultCode == SyncService.STATUS_FINISHED) {
			onSyncFinished();
		}
	}

	private void showProgress(UpdateProgressMsg aMsg) {
		// A negative progress value leaves the bar where it is.
		if (aMsg.globablProgressValue >= 0) {
			mProgressBar.setProgress(aMsg.globablProgressValue);
		}
		int operationResId = getOperationResId(aMsg.operationType);
		// An operation without a string (0) leaves the previous message. For example,
		// TYPE_SEND_NEW with TYPE_GLUCO shows the sending text, a space and the glucose text; with
		// an unknown module only the sending text is shown.
		if (operationResId != 0) {
			int moduleResId = getModuleResId(aMsg.moduleType);
			mMessageView.setText(moduleResId != 0
					? getString(operationResId) + " " + getString(moduleResId) : getString(operationResId));
		}
	}

	/**
	 * Returns 0 for operation types that have no message.
	 */
	private static int getOperationResId(int aOperationType) {
		switch (aOperationType) {
		case UpdateProgressMsg.TYPE_SEND_NEW:
		case UpdateProgressMsg.TYPE_SEND_EDITED:
			return R.string.sync_sending;
		case UpdateProgressMsg.TYPE_SEND_DELETED:
			return R.string.sync_deleted;
		case UpdateProgressMsg.TYPE_GET_SYNC:
		case UpdateProgressMsg.TYPE_GET:
			return R.string.sync_download;
		case UpdateProgressMsg.TYPE_UPDATE_LOCAL_DB:
			return R.string.sync_update_local_db;
		default:
			return 0;
		}
	}

	/**
	 * Event types as in CommonConstants; type 6 (sport) is never synced.
	 */
	private static int getModuleResId(int aModuleType) {
		switch (aModuleType) {
		case CommonConstants.TYPE_GLUCO: return R.string.sync_gluco;
		case CommonConstants.TYPE_INSULIN: return R.string.sync_insulin;
		case CommonConstants.TYPE_CARBO: return R.string.sync_carbo;
		case CommonConstants.TYPE_TARGET: return R.string.sync_target;
		case CommonConstants.TYPE_CARDIO: return R.string.sync_cardio;
		case CommonConstants.TYPE_THERMO: return R.string.sync_thermo;
		case CommonConstants.TYPE_TRACKER: return R.string.sync_tracker;
		default: return 0;
		}
	}

	private boolean isAuthenticationError() {
		// The service reports only the class name, so names are compared; with no error (null)
		// this is false.
		return AuthenticationException.class.getName().equals(mErrorClass);
	}

	private void onSyncFinished() {
		// The bar is filled on every finish, including after an error or a cancel.
		mProgressBar.setProgress(mProgressBar.getMax());
		if (mErrorClass == null) {
			finishSync();
		} else if (mIsManual || isAuthenticationError()) {
			// The dialog's OK button calls finishSync, so the activity stays open until it is
			// pressed.
			showVitadockDialog(ERROR_DIALOG);
		} else {
			Toast.makeText(this, R.string.sync_error, Toast.LENGTH_LONG).show();
			finishSync();
		}
	}

	private void finishSync() {
		// Both branches report RESULT_OK; only the extra tells the caller to renew the access
		// tokens.
		if (isAuthenticationError()) {
			Intent data = new Intent();
			data.putExtra(RENEW_ACCESS_TOKENS_KEY, true);
			setResult(RESULT_OK, data);
		} else {
			setResult(RESULT_OK);
		}
		finish();
	}

	/**
	 * Cancel button onClick event handler. Asks before cancelling.
	 */
	public void cancel(View v) {
		showVitadockDialog(CONFIRM_CANCEL_DIALOG);
	}

	@Override
	public void onBackPressed() {
		// Back goes through the confirmation dialog instead of closing the screen while the
		// service runs.
		cancel(null);
	}

	/**
	 * The service stops its work and reports STATUS_FINISHED, which closes this screen.
	 */
	private void cancelSync() {
		// The cancel is a separate start command to the running service; the command key is not
		// sent again.
		Intent intent = new Intent(this, SyncService.class);
		intent.putExtra(SyncService.CANCEL_COMMAND_KEY, true);
		startService(intent);
		mTitleView.setText(mTitleView.getText() + " (" + getString(R.string.sync_canceling) + ")");
		// Disabling the button keeps a second cancel from being sent through it.
		mCancelButton.setEnabled(false);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog;
		if (id == CONFIRM_CANCEL_DIALOG) {
			dialog = new AlertDialog.Builder(this)
					.setMessage(R.string.sync_cancel_synchronization_warning)
					.setIcon(null)
					.setNeutralButton(R.string.common_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							SoundManager.getInstance().play(6);
							cancelSync();
						}
					})
					.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							SoundManager.getInstance().play(6);
						}
					}).create();
		} else if (id == ERROR_DIALOG) {
			dialog = new AlertDialog.Builder(this)
					.setMessage(isAuthenticationError() ? R.string.sync_authentication_error : R.string.sync_error)
					.setIcon(null)
					.setCancelable(false)
					.setNeutralButton(R.string.common_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							SoundManager.getInstance().play(6);
							finishSync();
						}
					}).create();
		} else {
			return super.onCreateDialog(id);
		}
		// Neither dialog closes on a touch outside it.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/**
	 * Passes the service's reports to the current instance of the activity; it outlives a rotation.
	 */
	private static class SyncResultReceiver extends ResultReceiver {
		private SyncActivity mActivity;

		SyncResultReceiver(Handler aHandler) {
			super(aHandler);
		}

		@Override
		protected void onReceiveResult(int aResultCode, Bundle aResultData) {
			// Reports that arrive while no instance is attached, such as during a rotation, are
			// dropped.
			if (mActivity != null) {
				mActivity.onSyncResult(aResultCode, aResultData);
			}
		}
	}
}
