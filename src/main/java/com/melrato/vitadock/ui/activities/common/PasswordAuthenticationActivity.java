/*
 * Asks for a profile's password in a dialog and reports the outcome as the activity result.
 * onCreate sets up the window, builds the dialog, reads the password digest, name and profile uid
 * from the launching intent, then primes the dialog and attaches a listener before showing it. The
 * dialog is shown through the managed-dialog path: showDialog leads to onCreateDialog, which
 * returns the prebuilt instance. On success the result carries the uid and a true verified flag.
 * Cancelling or pressing back also returns RESULT_OK, but with no data, so callers have to check
 * the extras rather than the result code. onStop flags auto-sync when the whole app goes to the
 * background.
 */
package com.melrato.vitadock.ui.activities.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.melrato.vitadock.R;
import com.melrato.vitadock.sync.SyncManager;
import com.melrato.vitadock.ui.dialog.PasswordRequireDialog;

import junit.framework.Assert;

/**
 * Based on intent provided profile data this activity will prompt for
 * verification of the profile
 */
public class PasswordAuthenticationActivity extends Activity {

    public static final int PASSWORD_AUTHENTICATION_REQUEST = Integer.MAX_VALUE;

    public static final String PASSWORD_AT_STARTUP_KEY = "PASSWORD_AT_STARTUP";
    public static final String PASSWORD_DIGEST_INTENT_KEY = "pass_key";

    public static final String NAME_INTENT_KEY = "name_key";
    public static final String PROFILE_UID_INTENT_KEY = "uid_key";

    //result data keys
    public static final String PASSWORD_VERIFIED = "password_verified";

    /**
     * Built once by createPasswordDialog, and onCreateDialog returns this same instance.
     */
    private PasswordRequireDialog mPassDialog;

    private static final int PASSWORD_CONFIRMATION_DIALOG = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // While this screen is in front, the volume keys change the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        setUpWindow();
        // The dialog must exist before reset and setListener are called on it below.
        createPasswordDialog();

        Intent data = getIntent();
        // If no intent is present, this throws an AssertionFailedError instead of continuing.
        Assert.assertNotNull(data);
        final String passDigest = data.getStringExtra(PASSWORD_DIGEST_INTENT_KEY);
        final String name = data.getStringExtra(NAME_INTENT_KEY);
        // If the extra is missing, uid is -1, and a successful check returns that -1 unchanged.
        final long uid = data.getLongExtra(PROFILE_UID_INTENT_KEY, -1);

        mPassDialog.reset(getString(R.string.password_prompt_hello_text, name), passDigest);
        mPassDialog.setListener(new PasswordRequireDialog.PasswordDialogActionListener() {

            @Override
            public void onPassVerifiedAction() {
                Intent intent = new Intent();
                // The uid is sent back so the caller knows which profile passed the check.
                intent.putExtra(PROFILE_UID_INTENT_KEY, uid);
                intent.putExtra(PASSWORD_VERIFIED, true);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }

            @Override
            public void onNegativeAction() {
                // This uses the same result code as success, so a cancel can only be told apart by
                // the null data.
                setResult(RESULT_OK, null);
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });
        // On the first call for this id, the framework asks onCreateDialog for the dialog.
        showDialog(PASSWORD_CONFIRMATION_DIALOG);
    }

    private void setUpWindow() {
        Window window = getWindow();
        window.setFormat(PixelFormat.RGBA_8888);
        // hardware acceleration only on API 14, 15 and 16+
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH || Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

    }

    private void createPasswordDialog() {
        // The null check keeps one dialog even if this is called again.
        if (mPassDialog == null) {
            mPassDialog = new PasswordRequireDialog(this);
            mPassDialog.setOwnerActivity(this);
        }
    }

    @Override
    public void onBackPressed() {
        // Same result as the dialog's negative action, but without the fade transition.
        setResult(RESULT_OK, null);
        finish();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog retDialog;
        switch (id) {
        case PASSWORD_CONFIRMATION_DIALOG:
            retDialog = mPassDialog;
            break;
        default:
            // For an unknown id, returning null means no dialog is shown.
            retDialog = null;
            break;
        }

        return retDialog;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // trigger auto-sync if app is sent to background
        if (VitadockActivity.isApplicationBroughtToBackground(this)) {
            // yes, auto-sync is necessary
            SyncManager.getInstance().setNeedAutoSync();
        }
    }
}
