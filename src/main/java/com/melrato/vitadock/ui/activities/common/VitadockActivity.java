package com.melrato.vitadock.ui.activities.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import com.melrato.vitadock.R;
import com.melrato.vitadock.managers.ProfileManager;
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.models.GradientData;
import com.melrato.vitadock.models.ProfileData;
import com.melrato.vitadock.sound.SoundManager;
import com.melrato.vitadock.sync.SyncManager;
import com.melrato.vitadock.ui.widgets.BackgroundImageSwitcher;
import com.melrato.vitadock.ui.widgets.VDTextView;
import com.melrato.vitadock.utils.GradientUtils;

import java.util.List;

/**
 * Base class for activity. Features:
 * <ul>
 * <li>Background image switcher</li>
 * <li>Password security / prompt for cached activity on screen off
 * prompt</li>
 * <li>Sound on enter activity</li>
 * </ul>
 */
public class VitadockActivity extends Activity {

    private final static String TAG = "VitadockActivity";

    /*
     * BackgroundImageSwitcher
     */
    private BackgroundImageSwitcher mBackgroundImageSwitcher;
    /**
     * Makes sure the background is added only once, even when setContentView is called several
     * times or through its different overloads.
     */
    private boolean mBackgroundImageSwitcherContentViewCall;

    /*
     * Password authentication
     */
    protected boolean mIsPasswordAuthenticationActivityLockerOn;
    protected boolean mIsPasswordSecurityOn; // prompt only if settings is on
    protected boolean mIsPasswordLocked = false;
    protected boolean mIsBackgroundDetectorOn;// used for overriding detector
                                 // without parent activity call - PIN settings

    private boolean mWasGlobalBroadcastReceiverRegistered = false;

    /*
     * Background image switcher
     */
    // id of the gradient currently shown, used to detect a changed selection on resume
    private long mBackgroudImageSwitcherGradientIndex = Long.MIN_VALUE;

    /***************************************************************************
     * Background image switcher
     **************************************************************************/

    /**
     * Whether this activity uses the background image switcher. If an activity
     * overrides this to return false then during setContentView the background
     * will not be added. In this case the onCreate of the activity must take
     * care of the background image.
     * 
     * @return boolean
     */
    protected boolean isBackgroundImageSwitcherEnabled() {
        return true;
    }

    /**
     * Whether onresume we should call <code>restoreBackgroundIfSelectedBackgroundInDatabaseChanged</code>
     */
    protected boolean isBackgroundImageSwitcherOnResumeRestoreEnabled(){
        //return false if you wish to disable setting the selected background in onResume
        return true;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // keep volume buttons controling the media
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // get rid of color banding
        Window window = getWindow();
        window.setFormat(PixelFormat.RGBA_8888);

        // hardware acceleration on ICS and from Jelly Bean on
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH
                || Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) { // 16
            window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        int enterSoundId = getEnterSoundId();
        // -1 from getEnterSoundId means no sound is played.
        if (enterSoundId != -1) {
            SoundManager.getInstance().play(enterSoundId);
        }
        // By Default - Global Field Initialization
        mIsPasswordAuthenticationActivityLockerOn = true;
        mIsPasswordSecurityOn = true;
        mIsBackgroundDetectorOn = true;
    }

    @Override
    public void setContentView(int aResourceId) {
        super.setContentView(aResourceId);
        if (!mBackgroundImageSwitcherContentViewCall) {
            mBackgroundImageSwitcherContentViewCall = true;
            initializeBackground();
        }
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        if (!mBackgroundImageSwitcherContentViewCall) {
            mBackgroundImageSwitcherContentViewCall = true;
            initializeBackground();
        }
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams aParams) {
        super.setContentView(view, aParams);
        if (!mBackgroundImageSwitcherContentViewCall) {
            mBackgroundImageSwitcherContentViewCall = true;
            initializeBackground();
        }
    }

    /**
     * Hook which is called after <code>setContentView</code>; overriding it
     * without calling the super method lets implementing classes forego the
     * BackgroundImageSwitcher.
     */
    protected void initializeBackground() {
        if (isBackgroundImageSwitcherEnabled()) {
            View v = findViewById(R.id.background_image_switcher);
            // An existing switcher view is reused, for example one already in the layout, and a
            // new one is made only when none is found.
            if (v == null) {
                mBackgroundImageSwitcher = new BackgroundImageSwitcher(this);

                // the id lets the view save its state on rotation
                mBackgroundImageSwitcher.setId(R.id.background_image_switcher);
                ViewGroup contentView = (ViewGroup)getWindow().getDecorView().findViewById(android.R.id.content);
                // Index 0 puts the switcher behind the content that was just set.
                contentView.addView(mBackgroundImageSwitcher, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                mBackgroundImageSwitcher = (BackgroundImageSwitcher)v;
            }
            Animation in = new AlphaAnimation(0.f, 1.f);
            in.setDuration(400);
            in.setInterpolator(new DecelerateInterpolator());

            Animation out = new AlphaAnimation(1.f, 0.f);
            // The outgoing image starts fading only after the incoming one has finished, so the
            // two 400 ms fades form a 800 ms crossfade.
            out.setStartOffset(400);
            out.setDuration(400);
            out.setInterpolator(new AccelerateInterpolator());

            mBackgroundImageSwitcher.setInAnimation(in);
            mBackgroundImageSwitcher.setOutAnimation(out);

            GradientData sgd;
            try {
                sgd = SettingsManager.getInstance().getSelectedGradientData();
            } catch (Throwable t) {
                Log.e(TAG, "Error in getting background data from Settings Manager - falling back to default!", t);
                sgd = new GradientData();
            }
            mBackgroudImageSwitcherGradientIndex = sgd.getId();
            setBackground(sgd, false);
        }
    }

    public BackgroundImageSwitcher getBackgroundImageSwitcher() {
        return mBackgroundImageSwitcher;
    }

    /**
     * Sets the background.
     * 
     * @param aGradientData
     * @param aAnimated
     */
    public void setBackground(final GradientData aGradientData, boolean aAnimated) {
        setBackground(GradientUtils.createGradientDrawable(aGradientData, -1f, -1f, 0), aAnimated);
    }

    /**
     * Sets the {@link BackgroundImageSwitcher}'s background.
     * 
     * @param aDrawableResourceId
     * @param aAnimated
     */
    public void setBackground(final int aDrawableResourceId, boolean aAnimated) {
        setBackground(getResources().getDrawable(aDrawableResourceId), aAnimated);
    }

    /**
     * Sets the {@link BackgroundImageSwitcher}'s background.
     * 
     * @param aDrawable
     * @param aAnimated
     */
    public void setBackground(final Drawable aDrawable, boolean aAnimated) {
        if (mBackgroundImageSwitcher != null) {
            mBackgroundImageSwitcher.setImageDrawable(aDrawable, aAnimated);
        }
    }

    @Override
    protected void onStart() {
        // In any case of screenoff will prompt the user with passprompt to unlock and won't allow him to skip it
        if (mIsBackgroundDetectorOn) {
            registerScreenOffBroadcastReceiver();
        }
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isBackgroundImageSwitcherEnabled()) {
            restoreBackgroundIfSelectedBackgroundInDatabaseChanged();
        }
    }

    /**
     * restores the background using the selected gradient - used in case when you resume from a preferences screen
     */
    protected void restoreBackgroundIfSelectedBackgroundInDatabaseChanged(){
        if (isBackgroundImageSwitcherOnResumeRestoreEnabled()) {
            GradientData sgd;
            try {
                sgd = SettingsManager.getInstance().getSelectedGradientData();
            } catch (Throwable t) {
                Log.e(TAG, "Error in getting background data from Settings Manager - falling back to default!", t);
                sgd = new GradientData();
            }
            // Only a changed gradient id triggers a redraw, which avoids redrawing on every
            // resume. This check does not update the stored index.
            if (sgd.getId() != mBackgroudImageSwitcherGradientIndex) {
                setBackground(sgd, false);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // mIsPasswordLocked stops a second prompt from opening each time focus comes back
            // while the first one is still showing.
            if (isPasswordSecurity() && ProfileManager.getInstance().isPassLocked() && !mIsPasswordLocked) {
                mIsPasswordLocked = true;
                showPasswordAuthentication();
            }
        }
    }

    private boolean isPasswordSecurity() {
        return mIsPasswordSecurityOn && mIsPasswordAuthenticationActivityLockerOn
                && ProfileManager.getInstance().hasLoggedProfilePassword();
    }

    /** Shows password authenticating activity */
    private void showPasswordAuthentication() {
        Intent dialogIntent = new Intent(this, PasswordAuthenticationActivity.class);
        ProfileData pd = ProfileManager.getInstance().getCurrentLoggedProfile();
        dialogIntent.putExtra(PasswordAuthenticationActivity.NAME_INTENT_KEY, pd.getName());
        dialogIntent.putExtra(PasswordAuthenticationActivity.PASSWORD_DIGEST_INTENT_KEY, pd.getPassword());
        dialogIntent.putExtra(PasswordAuthenticationActivity.PROFILE_UID_INTENT_KEY, pd.getmId());
        // Integer.MAX_VALUE is the request code that onActivityResult checks for to know the
        // password result came back.
        super.startActivityForResult(dialogIntent, PasswordAuthenticationActivity.PASSWORD_AUTHENTICATION_REQUEST);
    }

    /**
     * Registers a receiver that detects when the screen is turned off.
     */
    private void registerScreenOffBroadcastReceiver() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mBroadcastReceiver, filter);
        // The flag lets onStop unregister only when registration happened, since unregistering an
        // unregistered receiver throws an exception.
        mWasGlobalBroadcastReceiverRegistered = true;
    }

    private void unregisterScreenOffBroadcastReceiver() {
        unregisterReceiver(mBroadcastReceiver);
        mWasGlobalBroadcastReceiverRegistered = false;
    }

    /* Broadcastreceiver */
    protected BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onReciveBroadcast(context, intent);
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        if (mWasGlobalBroadcastReceiverRegistered) {
            unregisterScreenOffBroadcastReceiver();
        }

        // The app has left the foreground when another package's task is on top or its process is
        // no longer in the foreground.
        if (mIsBackgroundDetectorOn && isApplicationBroughtToBackground(this)) {
            onStopToBackground();
        }
    }

    /**
     * Called when the activity is brought to background
     */
    protected void onStopToBackground() {
        // Setting the pass lock here is what makes onWindowFocusChanged show the prompt the next
        // time focus returns.
        if (mIsPasswordSecurityOn && ProfileManager.getInstance().hasLoggedProfilePassword()) {
            ProfileManager.getInstance().passLock();
        }
        if (SyncManager.getInstance().isAutomaticSynchronizationActiveWhenForegroundApp()) {
            SyncManager.getInstance().setNeedAutoSync();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Handles the result of the password authentication, which is started
     * with requestCode = Integer.MAX_VALUE
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PasswordAuthenticationActivity.PASSWORD_AUTHENTICATION_REQUEST) {
            if (resultCode == RESULT_OK && wasPasswordVerified(data)) {
                ProfileManager.getInstance().passUnlock();
                mIsPasswordLocked = false;
            } else {
                // Anything other than a verified result, including cancel or missing data, sends
                // the user to the profile list.
                startActivity(new Intent(this, ProfileListActivity.class));
            }
        }
    }

    /**
     * Checks if the password was verified
     * 
     * @param data
     *            The data from the intent's result
     * @return True if the password was verified
     */
    public static boolean wasPasswordVerified(Intent data) {
        // Null data counts as not verified.
        return data != null && data.getBooleanExtra(PasswordAuthenticationActivity.PASSWORD_VERIFIED, false);
    }

    /** On Recive Screen Off */
    protected void onReciveBroadcast(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            onStopToBackground();
        }
    }

    /**
     * Flags if the application had been brought to background
     * 
     * @param context
     *            The Context
     * @return True if the application had been brought to background
     */
    public static boolean isApplicationBroughtToBackground(final Context context) {
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningTasks(1) returns at most the top task. From Android 5.0 on it lists only the
        // app's own tasks, so the app's process importance decides when no other package is on top.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(processInfo);
        return processInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    /**
     * Show a VitaDock Dialog. The dialog will be shown with a sound
     * 
     * @param id
     *            The id of the dialog
     */
    public void showVitadockDialog(int id) {
        // Sound id 5 is played with every dialog shown this way.
        SoundManager.getInstance().play(SoundManager.POPUP_SHOWN);
        showDialog(id);
    }

    /**
     * @return the enter sound id. -1 for no sound.
     */
    protected int getEnterSoundId() {
        return SoundManager.ENTER_SCREEN;
    }

    public void setSubHeaderText(final String text) {
        VDTextView tv = (VDTextView)findViewById(R.id.subheader_text_title_id);
        // Null or blank text hides the subheader instead of showing an empty line.
        if (text != null && text.trim().length() > 0) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(text);
        } else {
            tv.setVisibility(View.GONE);
        }
    }

}
