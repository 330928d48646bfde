package com.melrato.vitadock.ui.activities.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.melrato.vitadock.R;
import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.managers.ProfileManager;
import com.melrato.vitadock.managers.RescueManager;
import com.melrato.vitadock.models.ProfileData;
import com.melrato.vitadock.utils.Alert;

import java.util.Calendar;

/**
 * Shows the splash screen of the application and after that forwards the user to the main menu, the password screen or the rescue screen.
 * The waiting time is paused while the activity is not in the foreground.
 */
public class SplashActivity extends Activity {

    /**
     * Total foreground time in ms before the launcher runs. Time spent paused does not count
     * toward it.
     */
    private static final long SPLASH_SCREEN_DELAY = 3000;

    private static final String TAG = "SplashScreen";

    private final Handler mHandler = new Handler();
    private long mWaited;
    private long mPostTime;

    /**
     * Adds the time since the last post to mWaited and cancels the pending launch if it has not
     * yet fired. Example: posted at t=1000, paused at t=2200, so mWaited becomes 1200.
     */
    private void dequeueMainMenuLauncher() {
        long mCurrentTime = Calendar.getInstance().getTimeInMillis();
        mWaited += mCurrentTime - mPostTime;
        // Once mWaited reaches the delay, the launcher has run or a next screen was started, so
        // nothing is left to cancel.
        if (mWaited < SPLASH_SCREEN_DELAY) {
            Log.i(TAG, "    dequeueMainMenuLauncher()");
            mHandler.removeCallbacks(mMainManuLauncher);
        }
    }

    private void enqueueMainMenuLauncher() {
        // Posts only the remaining time. Continuing the example, 3000 - 1200 = 1800 ms.
        if (mWaited < SPLASH_SCREEN_DELAY) {
            Log.i(TAG, "    enqueueMainMenuLauncher()");
            mPostTime = Calendar.getInstance().getTimeInMillis();
            mHandler.postDelayed(mMainManuLauncher, (SPLASH_SCREEN_DELAY - mWaited));
        }
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        Window window = getWindow();
        window.setFormat(PixelFormat.RGBA_8888);
        // Both branches set the same flag, so SDK 13 and below are left without hardware
        // acceleration.
        if (Build.VERSION.SDK_INT == 14 || Build.VERSION.SDK_INT == 15) { // ICE_CREAM_SANDWICH
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        } else if (Build.VERSION.SDK_INT >= 16) { // JELLY_BEAN and above
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        setContentView(R.layout.splash); // show Splash screen

        Alert.initializeHandler();

        mWaited = 0; // init waiting time before showing the Main Menu

    }

    @Override
    protected void onPause() {
        Log.i(TAG, "onPause()");
        dequeueMainMenuLauncher();
        super.onPause();
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "onResume()");
        enqueueMainMenuLauncher();
        super.onResume();
    }

    // runnable manage showing Main Menu or rescue activity
    private final Runnable mMainManuLauncher = new Runnable() {
        @Override
        public void run() {
            // If error has occurred while loading the app,
            // the rescue activity should be shown
            if (RescueManager.getInstance().wasErrorOccured()) {
                showRescueActivity();
            } else {
                // If no profile is logged in, the last used one is restored. A database error is
                // recorded in RescueManager and shown on the rescue screen.
                if (!ProfileManager.getInstance().isAnyProfileLogged()) {
                    try {
                        ProfileManager.getInstance().loginLastLogged();
                    } catch (DataBaseException e) {
                        RescueManager.getInstance().setErrorOccured(e.getClass().getCanonicalName());
                        e.printStackTrace();
                        showRescueActivity();
                        return;
                    }
                }
                // If currently logged profile has password set, the password should be verified
                // and only after correct providing password the Main Menu should be showed up
                if (ProfileManager.getInstance().hasLoggedProfilePassword()) {
                    // show password activity and verify password
                    showPasswordActivity();
                } else {
                    // no password set, go to main menu
                    showMainMenu();
                }
            }
        }
    };

    private void showRescueActivity() {
        Log.i(TAG, "rescueActivity");
        // Setting mWaited to the full delay stops a later onResume from scheduling the launcher
        // again.
        mWaited = SPLASH_SCREEN_DELAY; // don't wait for main menu launcher, launch rescue activity
        Intent mainIntent = new Intent(SplashActivity.this, RescueActivity.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(mainIntent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    private void showMainMenu() {
        Log.i(TAG, "showMainMenu()");
        mWaited = SPLASH_SCREEN_DELAY; // don't wait for main menu launcher, launch main menu directly

        // create the new main menu activity
        Intent mainIntent = new Intent(SplashActivity.this, MainMenuActivity.class);

        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mainIntent.putExtra(MainMenuActivity.IS_STARTUP_OF_APP, true);
        startActivity(mainIntent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    private void showPasswordActivity() {
        mWaited = SPLASH_SCREEN_DELAY; // don't wait for main menu launcher, when showing password at startup
        // create new password activity intent
        Intent passIntent = new Intent(SplashActivity.this, PasswordAuthenticationActivity.class);
        // Assumes a logged profile exists, since hasLoggedProfilePassword returned true just
        // before this.
        ProfileData lastUser = ProfileManager.getInstance().getCurrentLoggedProfile();
        passIntent.putExtra(PasswordAuthenticationActivity.NAME_INTENT_KEY, lastUser.getName());
        passIntent.putExtra(PasswordAuthenticationActivity.PASSWORD_DIGEST_INTENT_KEY, lastUser.getPassword());
        passIntent.putExtra(PasswordAuthenticationActivity.PROFILE_UID_INTENT_KEY, lastUser.getmId());
        passIntent.putExtra(PasswordAuthenticationActivity.PASSWORD_AT_STARTUP_KEY, true);
        passIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Integer.MAX_VALUE is the request code that onActivityResult matches. The splash screen
        // stays alive to receive the result.
        startActivityForResult(passIntent, PasswordAuthenticationActivity.PASSWORD_AUTHENTICATION_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PasswordAuthenticationActivity.PASSWORD_AUTHENTICATION_REQUEST) {
            // If the user fails or cancels password entry, the profile list is shown instead of
            // the main menu.
            if (resultCode == Activity.RESULT_OK && wasPasswordVerified(data)) {
                ProfileManager.getInstance().passUnlock();
                showMainMenu();
            } else {
                showProfilesList();
            }
        }
    }

    /** Checks if dialog passes password verification */
    public static boolean wasPasswordVerified(Intent data) {
        boolean verified = false;
        // A missing intent or a missing extra counts as not verified.
        if (data != null) {
            verified = data.getBooleanExtra(PasswordAuthenticationActivity.PASSWORD_VERIFIED, false);
        }
        return verified;
    }

    private void showProfilesList() {
        // unlock switching profile to the main menu
        ProfileManager.getInstance().passUnlock();
        Intent mainIntent = new Intent(SplashActivity.this, ProfileListActivity.class);
        mainIntent.putExtra(ProfileListActivity.PROFILE_LIST_AT_STARTUP_KEY, true);
        startActivity(mainIntent);
        finish(); // finish splash activity
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
