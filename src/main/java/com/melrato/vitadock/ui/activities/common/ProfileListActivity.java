/*
 * Shows the user's active and inactive profiles. Tapping an active profile switches the login, and
 * in edit mode the user can delete active profiles or reactivate inactive ones. On creation it
 * first purges expired inactive profiles through ProfileManager, then shows one info dialog per
 * purged name. Password-protected profiles are gated either by PasswordAuthenticationActivity,
 * whose result comes back through onActivityResult, or by a shared PasswordRequireDialog. Both
 * lists are reloaded from ProfileManager after every change, and the click handlers index into the
 * reloaded lists. Switching profiles goes through relogin, which starts MainMenuActivity with the
 * uids to log in and to log out.
 */
package com.melrato.vitadock.ui.activities.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.melrato.vitadock.R;
import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.managers.ProfileManager;
import com.melrato.vitadock.managers.RescueManager;
import com.melrato.vitadock.models.ProfileData;
import com.melrato.vitadock.sound.SoundManager;
import com.melrato.vitadock.ui.dialog.PasswordRequireDialog;
import com.melrato.vitadock.ui.widgets.VDButton;
import com.melrato.vitadock.ui.widgets.VDTextView;
import com.melrato.vitadock.utils.Alert;
import com.melrato.vitadock.utils.UtilsUI;

import java.util.List;

public class ProfileListActivity extends Activity {
	private static final String NAME_SURNAME_SEPARATOR = " ";
	/**
	 * Cap on active profiles, checked by both addProfile and onActivatePressed; with 4 active
	 * profiles neither adding nor activating proceeds and the limit dialog is shown instead.
	 */
	private static final int MAX_ACTIVE_PROFILES_LIST = 4;
	/**
	 * Dialog ids for showDialog; onCreateDialog builds each dialog only on its first request, and
	 * later showDialog calls reuse the same instance, so values read at click time must come from
	 * fields rather than from build time.
	 */
	private static final int DELETE_CONFIRMATION_DIALOG = 0;
	private static final int PASSWORD_CONFIRMATION_DIALOG = 1;
	private static final int	CANNOT_DELETE_PROFILE_DIALOG				= 2;
	private static final int	MAX_LIMIT_ACTIVE_PROFILES_REACHED_DIALOG	= 3;
	private static final int	DELETED_EXPIRED_PROFILE_FROM_INACTIVE_LIST_INFO_DIALOG = 4;
	private ListView mProfilesListView;
	private ListView mInactiveProfilesListView;
	private ViewGroup mInactiveProfilesPanel;
	private List<ProfileData> mProfiles;
	private List<ProfileData> mInactiveProfiles;
	private PasswordRequireDialog mPassDialog;
	/**
	 * Index into mProfiles of the row chosen for deletion, or -1 for none; set by an edit-mode
	 * tap, read by the delete confirmation's OK button and reset by either of its buttons.
	 */
	private int mSelectedToDeleteIdx;
	private boolean isEditMode;
	private VDButton mEditBtn;
	public static final String PROFILE_LIST_AT_STARTUP_KEY = "PROFILE_LIST_AT_STARTUP";
	/**
	 * Set only when the launching intent carries PROFILE_LIST_AT_STARTUP_KEY; it changes what the
	 * back button and a same-profile password login do.
	 */
	private boolean mIsAStartUp;
	/**
	 * Queue of purged profiles, consumed from the front by popNextExpiredDeletedProfileName as
	 * each info dialog is shown.
	 */
	private List<ProfileData> mExpiredInactiveProfiles;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The purge runs before the lists are built in initListViews, so the inactive list is read
		// after expired profiles have been removed.
		deleteExpiredInactiveProfiles();
		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setUpWindow();
		setContentView(R.layout.profiles);
		checkIsInStartup();
		initListViews();
		isEditMode = false;
		mEditBtn = (VDButton)findViewById(R.id.edit_btn_id);
		mSelectedToDeleteIdx = -1;
		// The expired list is filled by deleteExpiredInactiveProfiles before setContentView; if
		// that call failed with a DataBaseException the field stays null, so null is checked
		// first.
		if(mExpiredInactiveProfiles != null && !mExpiredInactiveProfiles.isEmpty()) {
			showDialog(DELETED_EXPIRED_PROFILE_FROM_INACTIVE_LIST_INFO_DIALOG);
		}
	}

	private void deleteExpiredInactiveProfiles() {
		try {
			mExpiredInactiveProfiles = ProfileManager.getInstance().deleteExpiredInactiveProfiles(System.currentTimeMillis());
		} catch (DataBaseException e) {
			Alert.showExceptionAlert(this, e);
		}
	}

	private void setUpWindow() {
		Window window = getWindow();
		window.setFormat(PixelFormat.RGBA_8888);
		// Enable hardware acceleration on platform version 14 and later.

		if( android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH
				|| android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 ){

			window.setFlags( WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED , WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED );
		}else if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN ){
			window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED , WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED );
		}
	}

	private void checkIsInStartup() {
		Intent intent = getIntent();
		// Only the presence of the extra matters, not its value.
		if (intent != null && intent.hasExtra(PROFILE_LIST_AT_STARTUP_KEY)) {
			mIsAStartUp = true;
		}
	}

	private void initListViews() {
		mProfilesListView = (ListView) findViewById(R.id.profiles_list_id);
		mProfilesListView.setOnItemClickListener(createProfilesListOnItemClickListener());
		mInactiveProfilesPanel = (ViewGroup) findViewById(R.id.profiles_inactive_panel_id);
		mInactiveProfilesListView = (ListView) findViewById(R.id.profiles_list_inactive_id);
		mInactiveProfilesListView.setOnItemClickListener(createInactiveProfilesListOnItemClickListener());
		// The listeners are attached first; the click handlers index into mProfiles and
		// mInactiveProfiles, which these reloads fill.
		reloadList();
		reloadInactiveList();
	}

	private OnItemClickListener createProfilesListOnItemClickListener() {
		OnItemClickListener onItemClickListener = new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long rowId) {
				// pos matches mProfiles because reloadList builds the adapter from that same list,
				// in the same order.
				ProfileData pd = mProfiles.get(pos);
				if (!isEditMode) {
					// A profile with a password is handed to PasswordAuthenticationActivity with
					// its name, stored password digest and uid; the outcome is handled under
					// LOGIN_IN_PASSWORD_ACCOUNT_REQUEST.
					if (pd.wasPasswordSet()) {
						Intent intent = new Intent(ProfileListActivity.this, PasswordAuthenticationActivity.class);
						intent.putExtra(PasswordAuthenticationActivity.NAME_INTENT_KEY, pd.getName());
						intent.putExtra(PasswordAuthenticationActivity.PASSWORD_DIGEST_INTENT_KEY, pd.getPassword());
						intent.putExtra(PasswordAuthenticationActivity.PROFILE_UID_INTENT_KEY, pd.getmId());
						ProfileListActivity.this.startActivityForResult(intent, LOGIN_IN_PASSWORD_ACCOUNT_REQUEST);
					} else {
						long currentLoggedUid = ProfileManager.getInstance().getCurrentLoggedProfileUid();
						// Tapping the profile that is already logged in just closes the list; any
						// other profile is switched to through relogin.
						if (currentLoggedUid == pd.getmId()) {
							ProfileListActivity.this.finish();
						} else {
							relogin(pd.getmId(), currentLoggedUid);
						}
					}
				} else {
					mSelectedToDeleteIdx = pos;
					// The last active profile cannot be deleted: with a size of 1 the refusal
					// dialog is shown, although the index has already been recorded.
					if (mProfiles.size() == 1) {
						showDialog(CANNOT_DELETE_PROFILE_DIALOG);
					} else {
						if (pd.wasPasswordSet()) {
							createPasswordDialog();
							mPassDialog.reset(getString(R.string.password_prompt_hello_text,
									pd.getName() + NAME_SURNAME_SEPARATOR + pd.getSurname()),
									pd.getPassword());
							// The shared dialog's listener is replaced on every use, because the
							// same instance also gates activation from the inactive list.
							mPassDialog.setListener(new PasswordRequireDialog.PasswordDialogActionListener() {

								@Override
								public void onPassVerifiedAction() {
									showDialog(DELETE_CONFIRMATION_DIALOG);
								}

								@Override
								public void onNegativeAction() {
								}
							});
							showDialog(PASSWORD_CONFIRMATION_DIALOG);
						} else {
							showDialog(DELETE_CONFIRMATION_DIALOG);
						}
					}
				}
			}
		};
		return onItemClickListener;
	}
	
	private OnItemClickListener createInactiveProfilesListOnItemClickListener() {
		OnItemClickListener itemClickListener = new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int pos, long id) {
				final ProfileData pd = mInactiveProfiles.get(pos);
				if (isEditMode) {
					// Here a password counts as set only when it is non-null and non-empty; taps
					// outside edit mode are ignored entirely.
					boolean wasPassSet = pd.getPassword() != null && pd.getPassword().length() > 0;
					if (wasPassSet) {
						createPasswordDialog();
						mPassDialog.reset(getString(R.string.password_prompt_hello_text,
								pd.getName() + NAME_SURNAME_SEPARATOR + pd.getSurname()),
								pd.getPassword());
						mPassDialog.setListener(new PasswordRequireDialog.PasswordDialogActionListener() {
							@Override
							public void onPassVerifiedAction() {
								// pos is captured as final so the activation still targets the
								// tapped row once the password is verified.
								onActivatePressed(pos);
							}

							@Override
							public void onNegativeAction() {
							}
						});
						showDialog(PASSWORD_CONFIRMATION_DIALOG);
					} else {
						onActivatePressed(pos);
					}
				}
			}
		};
		return itemClickListener;
	}
	
	private void createPasswordDialog() {
		// Built lazily and kept; onCreateDialog returns this instance for
		// PASSWORD_CONFIRMATION_DIALOG, so it must exist before that id is first shown.
		if (mPassDialog == null) {
			mPassDialog = new PasswordRequireDialog(this);
			mPassDialog.setOwnerActivity(this);
		}
	}
	
	private void onActivatePressed(int pos) {
		if (mProfiles.size() >= MAX_ACTIVE_PROFILES_LIST) {
			showDialog(MAX_LIMIT_ACTIVE_PROFILES_REACHED_DIALOG);
		} else {
			moveToActive(pos);
		}
	}
	
	private void moveToActive(int pos) {
		ProfileData pd = mInactiveProfiles.get(pos);
		// If the move fails, an alert is shown but both lists are still reloaded, so the screen
		// reflects whatever ProfileManager reports.
		try {
			ProfileManager.getInstance().moveToActive(pd);
		} catch (DataBaseException e) {
			Alert.showExceptionAlert(this, e);
		}
		reloadList();
		reloadInactiveList();
	}
	
	private void reloadList() {
		// A new adapter is created on every reload; each row reads isEditMode as it is rendered,
		// which is why mode changes reload the lists.
		mProfiles = ProfileManager.getInstance().getProfiles();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.profile_item, R.id.profile_list_item_text_view_id, createNames(mProfiles)) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				hideOrShowDeleteButton(v);
				return v;
			}

			private void hideOrShowDeleteButton(View v) {
				// INVISIBLE rather than GONE keeps the row's layout unchanged when the button is
				// hidden.
				if (isEditMode) {
					((VDTextView) v.findViewById(R.id.button1)).setVisibility(View.VISIBLE);
				} else {
					((VDTextView) v.findViewById(R.id.button1)).setVisibility(View.INVISIBLE);
				}
			}
		};
		mProfilesListView.setAdapter(adapter);
	}

	private void reloadInactiveList() {
		mInactiveProfiles = ProfileManager.getInstance().getInactiveProfiles();
		// The panel is hidden when there are no inactive profiles; in that case the adapter is not
		// replaced and stays on the hidden list.
		boolean shouldShowInactivePanel = mInactiveProfiles.size() != 0;
		if (!shouldShowInactivePanel) {
			mInactiveProfilesPanel.setVisibility(View.GONE);
		} else {
			mInactiveProfilesPanel.setVisibility(View.VISIBLE);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					this,
					R.layout.profile_item,
					R.id.profile_list_item_text_view_id,
					createNames(mInactiveProfiles)) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View v = super.getView(position, convertView, parent);
					hideOrShowActivateButton(v);
					return v;
				}

				private void hideOrShowActivateButton(View v) {
					if (isEditMode) {
						VDTextView t = (VDTextView) v.findViewById(R.id.button1);
						t.setVisibility(View.VISIBLE);
						// The same row layout as the active list is restyled here as an Activate
						// control.
						t.setBackgroundResource(R.drawable.gradient_green_background);
						t.setText(R.string.common_Activate);
					} else {
						((VDTextView) v.findViewById(R.id.button1)).setVisibility(View.INVISIBLE);
					}
				}
			};
			mInactiveProfilesListView.setAdapter(adapter);
		}
	}

	private String[] createNames(List<ProfileData> list) {
		String[] arrayToFill;
		if (list != null) {
			int length = list.size();
			arrayToFill = new String[length];
			for (int i = 0; i < length; i++) {
				ProfileData pd = list.get(i);
				// A name "A" with surname "B" is shown as "A B"; a profile with a null or empty
				// name is shown under the guest account string.
				if (pd.getName() != null && pd.getName().length() > 0) {
					arrayToFill[i] = new String(pd.getName() + NAME_SURNAME_SEPARATOR + pd.getSurname());
				} else {
					arrayToFill[i] = getString(R.string.profiles_list_guest_account_name);
				}
			}
		} else {
			// A null list yields an empty array, which gives an empty adapter.
			arrayToFill = new String[0];
		}

		return arrayToFill;
	}

	public void addProfile(View v) {
		// The same limit check as activation, so a fifth active profile cannot be added either.
		if (mProfiles.size() >= MAX_ACTIVE_PROFILES_LIST) {
			showDialog(MAX_LIMIT_ACTIVE_PROFILES_REACHED_DIALOG);
		} else {
			goToAddProfile();
		}
	}

	private void goToAddProfile() {
		Intent i = new Intent(this, PersonalSettingsActivity.class);
		i.putExtra("profile_id", -1L);
		startActivityForResult(i, ADD_PROFILE_REQUEST);
	}

	public static final int ADD_PROFILE_REQUEST = 0;
	public static final int LOGIN_IN_PASSWORD_ACCOUNT_REQUEST = 1;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ADD_PROFILE_REQUEST) {
			if (resultCode == RESULT_OK) {
				if (data != null) {
					if (data.hasExtra("PROFILE_ADD_RESULT")) {
						boolean wasAdd = data.getBooleanExtra("PROFILE_ADD_RESULT", false);
						if (wasAdd) {
							// The list is reloaded first, and the profile at the end of mProfiles
							// is then taken as the new one, logged in while the current profile is
							// logged out.
							reloadList();

							ProfileData currentLoggedProfile = ProfileManager.getInstance()
									.getCurrentLoggedProfile();

							relogin(mProfiles.get(mProfiles.size() - 1).getmId(), currentLoggedProfile.getmId());
							finish();
						}
					}
				}
			}
		} else if (requestCode == LOGIN_IN_PASSWORD_ACCOUNT_REQUEST) {
			// A verified password unlocks the session. The same profile only closes the list,
			// after first opening the main menu at startup, while a different profile is switched
			// to through relogin.
			if (resultCode == RESULT_OK && VitadockActivity.wasPasswordVerified(data)) {
				ProfileManager.getInstance().passUnlock();
				// A missing uid extra yields -1, which relogin treats as nothing to log in.
				long loginUid = data.getLongExtra(PasswordAuthenticationActivity.PROFILE_UID_INTENT_KEY, -1);
				long currentLoggedUid = ProfileManager.getInstance().getCurrentLoggedProfileUid();
				if (loginUid == currentLoggedUid) {
					if (mIsAStartUp) {
						showMainMenu();
					}
					finish();
				} else {
					relogin(loginUid, currentLoggedUid);
				}
			}
		}
	}

	private void showMainMenu() {
		Intent intent = new Intent(this, MainMenuActivity.class);
		// CLEAR_TOP returns to an existing MainMenuActivity in the task instead of stacking a new
		// one on top.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(
				MainMenuActivity.IS_STARTUP_OF_APP,
				true);
		
		startActivity(intent);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	public void relogin(long loginUID, long logoutUID) {
		Intent intent = new Intent(this, MainMenuActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		// -1 is the sentinel for no uid, and the matching extra is then omitted; each extra is
		// added independently.
		if (loginUID != -1) {
			intent.putExtra(
					ProfileManager.LOGIN_KEY,
					loginUID);
		}
		if (logoutUID != -1) {
			intent.putExtra(
					ProfileManager.LOGOUT_KEY,
					logoutUID);
		}

		startActivity(intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		// Outside startup, back returns to the main menu with a close-app flag. At startup it logs
		// out the current profile, recording any failure with RescueManager instead of showing it.
		// Both paths close this screen.
		if (!mIsAStartUp) {
			Intent intent = new Intent(this, MainMenuActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra(
					"INTENT_CLOSE_APP_KEY",
					true);
			startActivity(intent);
		} else {
			try {
				ProfileManager.getInstance().logoutCurrentLogged();
			} catch (DataBaseException e) {
				RescueManager.getInstance().setErrorOccured(e.getClass().getCanonicalName());
				e.printStackTrace();
			}
		}
		finish();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		String message;
		AlertDialog alert = null;
		Resources resources;
		// An id with no case returns null.
		switch (id) {
		case DELETE_CONFIRMATION_DIALOG:
			resources = getResources();
			
			message = resources
					.getString(R.string.profiles_list_delete_confirmation);
			alert = new AlertDialog.Builder(this)
					.setMessage(message)
					.setIcon(null)
					.setNeutralButton(
							resources.getString(R.string.common_ok),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									SoundManager.getInstance().play(6);
									// The row recorded at tap time is read now, so the cached
									// dialog always deletes the most recent selection.
									ProfileData pd = mProfiles.get(mSelectedToDeleteIdx);
									try {
										ProfileManager.getInstance().moveToDeleted(pd);
									} catch (DataBaseException e) {
										Alert.showExceptionAlert(ProfileListActivity.this, e);
									}
									// The lists are reloaded even after a failed move so that they
									// match the stored state.
									reloadList();
									reloadInactiveList();
									resetSelectedToDeleteIdx();
								}
							})
					.setNegativeButton(
							resources.getString(R.string.common_cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									SoundManager.getInstance().play(6);
									resetSelectedToDeleteIdx();
								}
							}).create();
			alert.setCanceledOnTouchOutside(false);
			break;
		case PASSWORD_CONFIRMATION_DIALOG:
			// createPasswordDialog has already run on every path that shows this id.
			alert = mPassDialog;
			break;
		case CANNOT_DELETE_PROFILE_DIALOG:
			alert = new AlertDialog.Builder(this)
					.setMessage(
							getResources()
									.getString(
											R.string.profiles_list_user_cannot_be_deleted))
					.setIcon(null).setNeutralButton(R.string.common_ok, null)
					.create();
			alert.setCanceledOnTouchOutside(false);
			break;
		case MAX_LIMIT_ACTIVE_PROFILES_REACHED_DIALOG:
			alert = new AlertDialog.Builder(this)
					.setMessage(
							getResources().getString(
									R.string.profiles_list_reached_limit_of_active_users))
					.setIcon(null).setNeutralButton(R.string.common_ok, null)
					.create();
			alert.setCanceledOnTouchOutside(false);
			break;
			
		case DELETED_EXPIRED_PROFILE_FROM_INACTIVE_LIST_INFO_DIALOG:
			// The first name is taken when the dialog is built, and the rest come from onDismiss
			// re-showing the same dialog; for example, three purged profiles give the first name
			// here, the second and third after two dismissals, and after the third dismissal the
			// queue is empty and nothing more is shown.
			String name = popNextExpiredDeletedProfileName();	
			alert = new AlertDialog.Builder(this)
				.setMessage(
						getResources().getString(R.string.profiles_list_permanently_deleted_profile_info, name))
				.setIcon(null)
				.setCancelable(false)
				.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.create();
			alert.setCanceledOnTouchOutside(false);
			// Re-show the same dialog for each remaining expired profile.
			alert.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					// An empty queue ends the chain of re-shown dialogs.
					if (!mExpiredInactiveProfiles.isEmpty()) {
						String name = popNextExpiredDeletedProfileName();
						((AlertDialog)dialog)
								.setMessage(
										getResources().getString(R.string.profiles_list_permanently_deleted_profile_info, name));
						((AlertDialog)dialog).show();
					}
				}
			});
			break;
		}

		return alert;
	}

	private String popNextExpiredDeletedProfileName() {
		// The queue must be non-empty, since get(0) on an empty list throws
		// IndexOutOfBoundsException; callers check this before popping.
		String name = mExpiredInactiveProfiles.get(0).getName();
		mExpiredInactiveProfiles.remove(0);
		return name;
	}

	private void resetSelectedToDeleteIdx() {
		mSelectedToDeleteIdx = -1;
	}

	public void editOrDoneEdit(View v) {
		// After the mode flips, both lists are reloaded so every row re-renders its button for the
		// new mode.
		if (isEditMode) {
			changeToViewMode();
		} else {
			changeToEditMode();
		}
		reloadList();
		reloadInactiveList();
	}

	private void changeToEditMode() {
		mEditBtn.setText(UtilsUI.getString(this,  R.string.common_done));
		isEditMode = true;
	}

	private void changeToViewMode() {
		mEditBtn.setText(UtilsUI.getString(this,  R.string.common_edit));
		isEditMode = false;
	}
}
