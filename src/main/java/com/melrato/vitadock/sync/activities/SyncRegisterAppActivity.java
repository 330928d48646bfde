/*
 * Registers the device with the sync server in two background steps joined by a browser round
 * trip. Step one hashes the device identity to get a device token, requests an unauthorized token,
 * saves the device token into the shared SyncData and opens the server's access-rights page. Step
 * two runs when the callback arrives through onNewIntent: it trades the device token, the
 * unauthorized token and the verifier for an access token, saves it and then moves on to
 * SyncServerSettings. The registrationTask field lets only one step run at a time.
 * mUnauthorizedTokenSecret carries the unauthorized token between the steps and survives
 * recreation through the saved instance state.
 */
package com.melrato.vitadock.sync.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ToggleButton;

import com.melrato.vitadock.R;
import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.models.SyncData;
import com.melrato.vitadock.models.TokenSecret;
import com.melrato.vitadock.sound.SoundManager;
import com.melrato.vitadock.sync.SyncManager;
import com.melrato.vitadock.sync.exceptions.TokenException;
import com.melrato.vitadock.sync.exceptions.VerifierFailedException;
import com.melrato.vitadock.sync.oauthmethods.GetAccessTokenMethod;
import com.melrato.vitadock.sync.oauthmethods.GetDeviceTokenMethod;
import com.melrato.vitadock.sync.oauthmethods.GetUnathorizedTokenMethod;
import com.melrato.vitadock.sync.oauthmethods.GetVerifierHelper;
import com.melrato.vitadock.ui.activities.common.VitadockActivity;
import com.melrato.vitadock.utils.Alert;
import com.melrato.vitadock.utils.AndroidInfoUtils;
import com.melrato.vitadock.utils.DigestUtil;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;

import org.apache.http.HttpException;
import org.apache.http.ParseException;
import org.apache.http.auth.AuthenticationException;

public class SyncRegisterAppActivity extends VitadockActivity {

	/**
	 * Bundle keys for the unauthorized token and secret; onRestoreInstanceState rebuilds the token
	 * only when both keys are present.
	 */
	private static final String UNAUTHORIZED_TOKEN = "UNAUTHORIZED_TOKEN";
	private static final String UNAUTHORIZED_SECRET = "UNAUTHORIZED_SECRET";
	/**
	 * Ids for managed dialogs, passed to showDialog or showVitadockDialog and dispatched in
	 * onCreateDialog, so each must stay distinct from the others.
	 */
	private static final int PROGRESS_DIALOG = 1;
	private static final int USER_DIDNT_ACCEPT_REGISTRATION_DIALOG_ID = 0;
	private static final int CONFIRM_CANCEL_DIALOG = 2;
	private static final int REGISTRATION_SUCCESSFULL = 4;

	private static final int NO_NETWORK_WARNING_DIALOG = 3;

	/**
	 * Written by step one's background work and read by step two, so it must hold the token while
	 * the user is away in the browser.
	 */
	private TokenSecret mUnauthorizedTokenSecret;
	private ProgressDialog progressDialog;
	/**
	 * The step currently running, or null when none is; new steps start only while it is null, and
	 * finilizeRegistrationTask clears it.
	 */
	private AsyncTask<Object, Object, Object> registrationTask;
	/**
	 * Kept so finilizeRegistrationTask can tell whether the cancel confirmation is still on
	 * screen.
	 */
	private AlertDialog mConfirmationCancelDialog;
	private ToggleButton mTestServerToggleBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sync_register_app);

		// The toggle starts in the state SyncManager reports, and the panel of test-server options
		// is hidden whenever the layout contains it.
		mTestServerToggleBtn = (ToggleButton) findViewById(R.id.test_server_button_id);
		mTestServerToggleBtn
				.setChecked(SyncManager.getInstance().isTestServer());

		View testServerOptionsPanel = findViewById(R.id.test_server_options_panel);
		if (testServerOptionsPanel != null) {
			testServerOptionsPanel.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		// before device rotation
		if (mUnauthorizedTokenSecret != null) {
			outState.putString(UNAUTHORIZED_TOKEN,
					mUnauthorizedTokenSecret.getEncryptedToken());
			outState.putString(UNAUTHORIZED_SECRET,
					mUnauthorizedTokenSecret.getEncryptedSecret());
		}

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// after device rotation
		if (savedInstanceState.containsKey(UNAUTHORIZED_SECRET)
				&& savedInstanceState.containsKey(UNAUTHORIZED_TOKEN)) {
			mUnauthorizedTokenSecret = TokenSecret.createFromImplicitValues(
					savedInstanceState.getString(UNAUTHORIZED_TOKEN),
					savedInstanceState.getString(UNAUTHORIZED_SECRET));
		}
	}

	/**
	 * Registration button onClick event handler. Starts Registration Progress
	 * Dialog and activates a RegistrationTask in order to proceed.
	 */
	public void register(View v) {

		// With no network nothing starts, and a second tap while a step runs does nothing because
		// registrationTask is non-null.
		if (!SyncManager.isNetworkAvailable(this)) {

			showVitadockDialog(NO_NETWORK_WARNING_DIALOG);

		} else if (registrationTask == null) {
			registrationTask = new RegistrationTaskStepOne();
			registrationTask.execute((Object) null);
		}
	}

	// dismiss asynctask
	private void finilizeRegistrationTask() {

		// Called at the end of either step, whether it finished normally or was cancelled.
		if (mConfirmationCancelDialog != null
				&& mConfirmationCancelDialog.isShowing()) {
			dismissDialog(CONFIRM_CANCEL_DIALOG);
		}

		if (progressDialog != null && progressDialog.isShowing()) {
			// Restores the plain title because the cancel confirmation may have appended a
			// canceling marker, and a managed dialog built once in onCreateDialog is reused by the
			// next step.
			progressDialog.setTitle(getString(R.string.sync_registration_title));
			dismissDialog(PROGRESS_DIALOG);
		}
		// Clearing the field lets register or the next callback start a new step.
		registrationTask = null;
	}

	private TokenSecret getDeviceTokenSecret()
			throws AuthenticationException, ParseException, SignatureException,
			IOException, HttpException, DataBaseException, TokenException,
			NoSuchAlgorithmException {

		// The device id and the Wi-Fi MAC are concatenated and hashed with SHA-256 into a hex
		// string, so the same device yields the same identifier on every registration.
		String deviceId = AndroidInfoUtils.getDeviceId(this);
		String wifiMac = AndroidInfoUtils.getWifiMacAddress(this);
		String deviceIDSHA256 = DigestUtil.getSHA256HexDigest(deviceId
				+ wifiMac);

		String deviceTokenServerUrl = SyncManager.getInstance()
				.getBaseServerUrl() + "/auth/devices";

		// The request uses the target app token secret held by SyncManager; it is called from step
		// one's background thread and its token is read after execute returns.
		GetDeviceTokenMethod getDeviceTokenMethod = GetDeviceTokenMethod
				.getConfiguredInstance(deviceIDSHA256, deviceTokenServerUrl,
						SyncManager.getInstance().getTargetAppTokenSecret());

		getDeviceTokenMethod.execute();
		return getDeviceTokenMethod.getDeviceTokenSecret();
	}

	private void saveDeviceTokenSecret(TokenSecret deviceTokenSecret)
			throws TokenException, DataBaseException {
		// Reads the current SyncData, replaces only the device token and writes it back, which is
		// where step two later reads the device token from.
		SyncData profileData = SyncManager.getInstance().getSyncData();
		profileData.setDeviceTokenSecret(deviceTokenSecret);
		SyncManager.getInstance().saveSyncData(profileData);
	}

	private void getUnathorizedToken(TokenSecret deviceTokenSecret)
			throws SignatureException, IOException, ParseException,
			AuthenticationException, HttpException, TokenException {

		// The result is not returned but stored in mUnauthorizedTokenSecret, which step one's
		// onPostExecute then passes to goToWebBrowserForVerifier.
		String getUnathorizedTokenServerUrl = SyncManager.getInstance()
				.getBaseServerUrl() + "/auth/unauthorizedaccesses";
		GetUnathorizedTokenMethod getUnathorizedTokenMethod = GetUnathorizedTokenMethod
				.getConfiguredInstance(deviceTokenSecret,
						getUnathorizedTokenServerUrl);

		getUnathorizedTokenMethod.execute();

		mUnauthorizedTokenSecret = getUnathorizedTokenMethod
				.getUnathorizedTokenSecret();
	}

	private void goToWebBrowserForVerifier(TokenSecret unauthorizedKeys) {

		try {
			// builds the get verifier request
			GetVerifierHelper getVerivierHelper = new GetVerifierHelper();
			getVerivierHelper.unauthorizedToken = unauthorizedKeys;
			getVerivierHelper.url = SyncManager.getInstance()
					.getBaseServerUrl()
					+ "/desiredaccessrights/request?oauth_token=";

			final Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(getVerivierHelper.getRequestUrl()));
			// Hands off to the browser; the flow continues only when a callback intent reaches
			// onNewIntent.
			startActivity(intent);
		} catch (Exception e1) {
			e1.printStackTrace();
			Alert.showAlert(this,
					getString(R.string.sync_registration_error));
		}
	}

	/**
	 * Receives the callback URL after the user has answered the access
	 * request opened in goToWebBrowserForVerifier.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (!SyncManager.isNetworkAvailable(this)) {

			showVitadockDialog(NO_NETWORK_WARNING_DIALOG);

		} else if (isReceivedCallbackUrl(intent)) {

			final Uri uri = intent.getData();
			try {
				if (GetVerifierHelper.isDenyByUser(uri)) {
					showDialog(USER_DIDNT_ACCEPT_REGISTRATION_DIALOG_ID);
				} else {
					executeGetAccessTokenInTask(uri);
				}
			} catch (VerifierFailedException e) {
				Log.e(SyncRegisterAppActivity.class.getName(),
						"Registration issue", e);
				Alert.showAlert(this,
						getString(R.string.sync_registration_error));
			}
		}

	}

	private void executeGetAccessTokenInTask(final Uri uri) {

		// Ignored while another step runs, so a repeated callback cannot start a second exchange.
		if (registrationTask == null) {
			registrationTask = new RegistrationTaskStepTwo();
			registrationTask.execute(uri);
		}
	}

	private TokenSecret getAccessTokenSecret(Uri uri)
			throws AuthenticationException, ParseException, SignatureException,
			VerifierFailedException, InterruptedException, IOException,
			HttpException, TokenException {
		// This can throw VerifierFailedException. The exchange also needs the device token saved
		// by step one and mUnauthorizedTokenSecret, so step one must have completed first.
		String verifier = GetVerifierHelper.getVerifierFromCallbackUrl(uri);

		String getAccesTokenServerUrl = SyncManager.getInstance()
				.getBaseServerUrl() + "/auth/accesses/verify";
		GetAccessTokenMethod getAccessTokenMethod = GetAccessTokenMethod
				.getConfiguredInstance(SyncManager.getInstance()
						.getSyncData().getDeviceTokenSecret(),
						mUnauthorizedTokenSecret, verifier,
						getAccesTokenServerUrl);

		getAccessTokenMethod.execute();

		return getAccessTokenMethod.getAccessTokenSecret();
	}

	private boolean isReceivedCallbackUrl(Intent intent) {
		final Uri uri = intent.getData();

		// Only checks that a URI is present; its contents are examined later by GetVerifierHelper.
		boolean isVerifierAndOauthToken = uri != null;

		return isVerifierAndOauthToken;
	}

	private void saveAccessTokenSecret(TokenSecret accessToken)
			throws DataBaseException {

		// Besides storing the access token, this turns on automatic sync for the foreground app
		// and raises the local account id by one (for example from 3 to 4), all in a single save.
		SyncData pd = SyncManager.getInstance().getSyncData();
		pd.setAccessTokenSecret(accessToken);
		// Switch automatic transfer on
		pd.setIsAutomaticSyncOnWhenForegroundApp(true);

		int localAccountId = pd.getLocalAccountId();
		localAccountId++;
		pd.setLocalAccountId(localAccountId);

		SyncManager.getInstance().saveSyncData(pd);

	}

	public void onTestServerToggle(View v) {
		try {
			// A database failure while switching servers is shown as an exception alert.
			SyncManager.getInstance().toggleTargetServer();
		} catch (DataBaseException e) {
			Alert.showExceptionAlert(this, e);
		}
	}

	/**
	 * Close button onClick event handler. Finish this activity.
	 */
	public void close(View v) {
		SoundManager.getInstance().play(SoundManager.EXIT_SCREEN);
		finish();
		overridePendingTransition(R.anim.hold_behind, R.anim.fade_out);
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		// Each managed dialog is created once here; later showDialog calls with the same id reuse
		// it.
		Dialog dialog;

		if (id == USER_DIDNT_ACCEPT_REGISTRATION_DIALOG_ID) {

			dialog = new AlertDialog.Builder(this)
					.setMessage(
							getResources().getString(
									R.string.sync_user_didnt_accept_registration))
					.setIcon(null)
					.setNeutralButton(R.string.common_ok, null)
					.create();

			dialog.setCanceledOnTouchOutside(false);

		} else if (id == PROGRESS_DIALOG) {

			// Pressing back on the progress dialog does not dismiss it but asks for confirmation
			// through the cancel dialog.
			progressDialog = new ProgressDialog(this) {
				@Override
				public void onBackPressed() {
					showDialog(CONFIRM_CANCEL_DIALOG);
				}
			};
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			progressDialog.setMessage(getString(R.string.sync_please_wait));
			progressDialog
					.setTitle(getString(R.string.sync_registration_title));

			dialog = progressDialog;

		} else if (id == CONFIRM_CANCEL_DIALOG) {

			// Kept in a field so finilizeRegistrationTask can dismiss it if a step ends while it
			// is showing.
			mConfirmationCancelDialog = new AlertDialog.Builder(this)
					.setMessage(R.string.sync_cancel_synchronization_warning)
					.setIcon(null)
					.setNeutralButton(
							getResources().getString(R.string.common_ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									SoundManager.getInstance().play(6);

									// in case "sync_cancel_synchronization_warning"
									// wasn't cancelled, change
									// progress title accordingly
									if (progressDialog != null
											&& progressDialog.isShowing()) {
										// Appends the canceling marker to the activity title;
										// finilizeRegistrationTask puts the plain registration
										// title back later.
										progressDialog.setTitle(getTitle()
												+ " ("
												+ getString(R.string.sync_canceling)
												+ ")");
									}

									// cancel the running registration task
									if (registrationTask != null) {
										// cancel(true) asks the background work to stop; the
										// task's onCancelled then runs finilizeRegistrationTask.
										registrationTask.cancel(true);
									}

								}
							})
					.setNegativeButton(
							getResources()
									.getString(R.string.common_cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									SoundManager.getInstance().play(6);
									dismissDialog(CONFIRM_CANCEL_DIALOG);
								}
							}).create();
			mConfirmationCancelDialog
					.setCanceledOnTouchOutside(false);
			dialog = mConfirmationCancelDialog;

		} else if (id == NO_NETWORK_WARNING_DIALOG) {
			
			String message = getResources()
					.getString(R.string.sync_server_settings_no_network);
			
			dialog = new AlertDialog.Builder(this)
					.setMessage(message)
					.setIcon(null)
					.setPositiveButton(
							getResources().getString(R.string.common_ok),
							null).create();
			dialog.setCanceledOnTouchOutside(false);

		}  else if (id == REGISTRATION_SUCCESSFULL) {

			dialog = new AlertDialog.Builder(this).setMessage(getString(R.string.sync_registration_success_popup))
					.setIcon(null)
					.setNeutralButton(getResources().getString(R.string.common_ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							 SoundManager.getInstance().play(6);
							
							 // Opens SyncServerSettings with the flag that makes it sync at once,
							 // then finishes this activity.
							 goToSyncServerSettings();
						}
					}).create();
			dialog.setCanceledOnTouchOutside(false);

		} else {

			// Any other id is left to the base class.
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}
	
	private void goToSyncServerSettings() {
		
		Intent intent = new Intent(this, SyncServerSettings.class);
		// SyncServerSettings reads this extra in onCreate and runs a manual sync when it is true.
		intent.putExtra(SyncServerSettings.SYNC_IMMEDIETALY_AFTER_REGISTRATION_KEY, true);
		startActivity(intent);
		finish();
		
	}

	public void onNewAccountClick(View v) {
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(SyncManager.getInstance().getSignUpUrl()));
		startActivity(intent);
	}

	public void onFaqClick(View v) {
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(SyncManager.getInstance().getFaqUrl()));
		startActivity(intent);
	}

	private class RegistrationTaskStepTwo extends AsyncTask<Object, Object, Object> {

		/** Failure: exception key. */
		private static final String REGISTRATION_ERROR_KEY = "REGISTRATION_ERROR_KEY";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(PROGRESS_DIALOG);
		}

		@Override
		/**
		 * Invoked on a background thread. Invokes the back-end services.
		 */
		protected Object doInBackground(final Object... params) {

			try {
				// Returns null if cancelled before the exchange, the access token on success, or
				// REGISTRATION_ERROR_KEY for any exception, so onPostExecute can tell the cases
				// apart from one Object.
				TokenSecret accessTokenSecret = null;
				if (!isCancelled()) {
					accessTokenSecret = getAccessTokenSecret((Uri) params[0]);
				}

				return accessTokenSecret;

			} catch (Exception ex) {
				Log.e(SyncRegisterAppActivity.class.getName(),
						"Registration issue", ex);
				return REGISTRATION_ERROR_KEY;
			}
		}

		@Override
		/**
		 * Invoke on the UI thread. 
		 */
		protected void onPostExecute(final Object result) {
			super.onPostExecute(result);

			// A null result only clears the task. The error key shows the generic alert, and a
			// token is saved before the success dialog appears.
			if (result != null) {
				final boolean isRegistrationError = (result instanceof String
						&& ((String) result).equals(REGISTRATION_ERROR_KEY));
				if (isRegistrationError) {
					Alert.showAlert(SyncRegisterAppActivity.this,
							getString(R.string.sync_registration_error));
				} else if (result instanceof TokenSecret) {
					try {
						saveAccessTokenSecret((TokenSecret) result);
						showVitadockDialog(REGISTRATION_SUCCESSFULL);
					} catch (DataBaseException e) {
						Log.e(SyncRegisterAppActivity.class.getName(),
								"Registration issue", e);
						Alert.showExceptionAlert(SyncRegisterAppActivity.this, e);
					}
				}
			}

			// Runs for every outcome so the progress dialog closes and a later step can start.
			finilizeRegistrationTask();

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			finilizeRegistrationTask();
		}
	}
	

	/**
	 * Asynchronous task that fetches the device token and the unauthorized
	 * token.
	 */
	private class RegistrationTaskStepOne extends
			AsyncTask<Object, Object, Object> {

		/** Failure: exception key. */
		private static final String REGISTRATION_ERROR_KEY = "REGISTRATION_ERROR_KEY";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(PROGRESS_DIALOG);
		}

		@Override
		/**
		 * Invoked on a background thread. Invokes the back-end services.
		 */
		protected Object doInBackground(final Object... params) {

			try {
				// The checks skip calls not yet begun; a cancel between the two calls still
				// returns the device token, with no unauthorized token fetched.
				TokenSecret deviceTokenSecret = null;
				if (!isCancelled()) {
					deviceTokenSecret = getDeviceTokenSecret();
				}
				if (!isCancelled()) {
					getUnathorizedToken(deviceTokenSecret);
				}
				// Only the device token is returned; the unauthorized token travels through
				// mUnauthorizedTokenSecret.
				return deviceTokenSecret;

			} catch (Exception ex) {
				Log.e(SyncRegisterAppActivity.class.getName(),
						"Registration issue", ex);
				return REGISTRATION_ERROR_KEY;
			}
		}

		@Override
		/**
		 * Invoke on the UI thread. 
		 */
		protected void onPostExecute(final Object result) {
			super.onPostExecute(result);

			if (result != null) {
				final boolean isRegistrationError = (result instanceof String && ((String) result)
						.equals(REGISTRATION_ERROR_KEY));
				if (isRegistrationError) {
					Alert.showAlert(SyncRegisterAppActivity.this,
							getString(R.string.sync_registration_error));
				} else if (result instanceof TokenSecret && !isCancelled()) {

					try {
						saveDeviceTokenSecret((TokenSecret) result);
						// Saving comes first so the device token is already in SyncData when the
						// browser round trip leads to step two.
						goToWebBrowserForVerifier(mUnauthorizedTokenSecret);
					} catch (DataBaseException e) {
						Log.e(SyncRegisterAppActivity.class.getName(),
								"Registration issue", e);
						Alert.showExceptionAlert(SyncRegisterAppActivity.this, e);
					} catch (TokenException e) {
						Log.e(SyncRegisterAppActivity.class.getName(),
								"Registration issue", e);
						Alert.showExceptionAlert(SyncRegisterAppActivity.this, e);
					}
				}
			}

			finilizeRegistrationTask();

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			finilizeRegistrationTask();
		}
	}
}
