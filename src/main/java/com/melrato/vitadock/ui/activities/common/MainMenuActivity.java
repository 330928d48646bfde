/*
 * Runs the main menu screen. On creation it logs in the last used profile, or swaps profiles when
 * the launching intent carries logout and login ids. It then wires up the result bubbles, the dock
 * and the screen grid, and registers a receiver that brings this activity back to the top so it
 * can launch another activity. On each resume it refreshes which modules are shown, fills every
 * bubble with the newest stored measurement, restores the dock icon saved in onPause, and may
 * start an automatic sync or show a sign-up popup. Launches go through startVitadockActivity,
 * which sets isTransitionPending so that only one launch runs until the next onResume clears it.
 * When a module's settings were never set, a static ActivitiesQueue holds the settings screen and
 * then the measurement flow, and a setup dialog lets the user walk through it or drop it.
 */
package com.melrato.vitadock.ui.activities.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.db.MainDBManager;
import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.managers.ProfileManager;
import com.melrato.vitadock.managers.RescueManager;
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.mockup.MockupActivity;
import com.melrato.vitadock.models.CardioData;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.GlucoData;
import com.melrato.vitadock.models.SettingsCardio;
import com.melrato.vitadock.models.SettingsGeneral;
import com.melrato.vitadock.models.SettingsGluco;
import com.melrato.vitadock.models.SettingsTarget;
import com.melrato.vitadock.models.SettingsThermo;
import com.melrato.vitadock.models.TargetData;
import com.melrato.vitadock.models.ThermoData;
import com.melrato.vitadock.sound.SoundManager;
import com.melrato.vitadock.sync.SyncManager;
import com.melrato.vitadock.ui.activities.cardio.CardioDiaryActivity;
import com.melrato.vitadock.ui.activities.cardio.CardioSettingsActivity;
import com.melrato.vitadock.ui.activities.cardio.CardioStatsScreenActivity;
import com.melrato.vitadock.ui.activities.cardio.NewCardioMeasurementActivity;
import com.melrato.vitadock.ui.activities.gluco.BloodSugarResultActivity;
import com.melrato.vitadock.ui.activities.gluco.EnterCarboActivity;
import com.melrato.vitadock.ui.activities.gluco.EnterInsulinActivity;
import com.melrato.vitadock.ui.activities.gluco.EnterSportActivity;
import com.melrato.vitadock.ui.activities.gluco.GlucoDiaryActivity;
import com.melrato.vitadock.ui.activities.gluco.GlucoSettingsActivity;
import com.melrato.vitadock.ui.activities.gluco.GlucoStatsScreenActivity;
import com.melrato.vitadock.ui.activities.gluco.NewGlucoMeasurementActivity;
import com.melrato.vitadock.ui.activities.target.NewTargetMeasurementActivity;
import com.melrato.vitadock.ui.activities.target.TargetDiaryActivity;
import com.melrato.vitadock.ui.activities.target.TargetLiveMeasurementActivity;
import com.melrato.vitadock.ui.activities.target.TargetSettingsActivity;
import com.melrato.vitadock.ui.activities.target.TargetStatsScreenActivity;
import com.melrato.vitadock.ui.activities.thermo.NewThermoMeasurementActivity;
import com.melrato.vitadock.ui.activities.thermo.ThermoDiaryActivity;
import com.melrato.vitadock.ui.activities.thermo.ThermoSettingsActivity;
import com.melrato.vitadock.ui.activities.thermo.ThermoStatsScreenActivity;
import com.melrato.vitadock.ui.activities.tracker.TrackerDiaryActivity;
import com.melrato.vitadock.ui.layouts.BubbleBackground;
import com.melrato.vitadock.ui.layouts.ScreensGrid;
import com.melrato.vitadock.ui.widgets.Dock;
import com.melrato.vitadock.ui.widgets.DockIcon;
import com.melrato.vitadock.ui.widgets.PopupConfirmPlayer;
import com.melrato.vitadock.ui.widgets.ResultBubble;
import com.melrato.vitadock.ui.widgets.VDTextView;
import com.melrato.vitadock.ui.widgets.cardio.CardioBubble;
import com.melrato.vitadock.ui.widgets.cardio.PulseBubble;
import com.melrato.vitadock.ui.widgets.target.BMIBubble;
import com.melrato.vitadock.ui.widgets.target.TargetBubble;
import com.melrato.vitadock.ui.widgets.thermo.ThermoBubble;
import com.melrato.vitadock.utils.ActivitiesQueue;
import com.melrato.vitadock.utils.Alert;
import com.melrato.vitadock.utils.Utils;

import java.util.List;

import junit.framework.Assert;

public class MainMenuActivity extends VitadockActivity {
    private static final String TAG = "MainMenuActivity";

    // start activity broadcast intent tag
    public static final String IS_STARTUP_OF_APP = "IS_STARTUP_OF_APP";						// tag of startup intent
    /**
     * Boolean extra read in onNewIntent; when true the activity finishes, and finish() also logs
     * out the current profile.
     */
    public static final String INTENT_FINISH_APP_KEY = "INTENT_CLOSE_APP_KEY";				// exit from application tag
    /**
     * Broadcast action caught by mStartNewActivityBroadCastReceiver; on Android 13 and later the
     * receiver is registered as not exported.
     */
    public static final String INTENT_ACTION_START_NEW_ACTIVITY = "com.melrato.vitadock.ui.application.VitadockApplication start new activity";
    /**
     * Extra that carries a Class object, read as a Serializable, naming the activity to launch; it
     * is forwarded by the receiver and read again in onNewIntent.
     */
    public static final String INTENT_START_NEW_ACTIVITY_CLASS = "MainMenuActivity: start new activity class";		// class of new activity
    /**
     * Optional extra holding the flags for the launched intent; when it is absent, onNewIntent
     * keeps the fresh intent's own flags.
     */
    public static final String INTENT_START_NEW_ACTIVITY_FLAGS = "MainMenuActivity: start new activity flags";		// flags of new intent

    private static final boolean DEVICE_TARGET_EXIST_ON_MARKET = false;
    private static final boolean DEVICE_CARDIO_EXIST_ON_MARKET = true;

    private static final boolean DEVICE_GLUCO_EXIST_ON_MARKET = false;
    private static final boolean DEVICE_THERMO_EXIST_ON_MARKET = false;

    /**
     * Delay in milliseconds passed to postDelayed before the header switches back from the welcome
     * text.
     */
    private static final int TITLE_WELCOME_SHOW_TIME = 3000;		// title bar "hello, user" title show time

    /**
     * Dialog ids passed to showVitadockDialog and built in onCreateDialog; each id needs its own
     * case there, or onCreateDialog returns null.
     */
    private static final int SETUP_REQUIRED_DIALOG = 1;
    private static final int NO_BMI_DIALOG = 2;
    private static final int SIGN_UP_DIALOG = 3;

    /**
     * Request code handed to SyncManager's sync calls and matched in onActivityResult to reopen
     * the sync flow.
     */
    private static final int SYNC_ACTIVITY_RESULT_CODE = 1;

    /**
     * Every bubble starts invalid in bubblesInit and is refilled from the database on each
     * onResume by showLatestResults.
     */
    private ResultBubble mGlucoBubble;
    private TargetBubble mTargetBubble;
    private BMIBubble mBMIBubble;
    private PulseBubble mPulseBubble;
    private CardioBubble mCardioBubble;
    private ThermoBubble mThermoBubble;

    private Dock mDock;						// dock icons button
    private ScreensGrid mScreensGrid;		// screens of grid
    private ViewSwitcher mHeaderViewSwitcher;// 2 header views
    private VDTextView mWelcomeMessageTextView;

    /**
     * Created together with the activity, so it posts to the thread that built the activity; the
     * back-button timer uses it.
     */
    private Handler mUIThreadHandler = new Handler();
    /**
     * True for 2000 ms after the first back press; a second press inside that window exits.
     */
    private boolean mDoubleBackButtonTap;				// flag to exit from e the application

    /**
     * Set by startVitadockActivity before a launch and cleared at the end of onResume, so taps
     * made while a launch is under way are ignored.
     */
    public boolean isTransitionPending = false;			// flag that blocks call the activity
    /**
     * Checked by showSignUpPopup; while it stays false, the popup can be offered on any resume
     * that reaches synchronizationActions.
     */
    private boolean wasSynchronizationSignUpPopupAtStartup = false;

    /**
     * Static, so all instances share it and it outlives a recreated activity in the same process.
     * Each launch that needs settings replaces it, cancelling the setup dialog sets it to null,
     * and startSetup reads it.
     */
    private static ActivitiesQueue sActivitiesQueue;	// queue of activities, which needs user`s settings input

    //broadcast receiver of activity that starting activity broadcast to self
    private final BroadcastReceiver mStartNewActivityBroadCastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context aContext, Intent aIntent) {
            // Broadcasts without a class extra are ignored.
            if (aIntent.hasExtra(INTENT_START_NEW_ACTIVITY_CLASS)) {
                // restore old main activity
                Intent i = new Intent(MainMenuActivity.this, MainMenuActivity.class);
                // CLEAR_TOP together with SINGLE_TOP brings the existing menu instance to the
                // front, finishing the activities above it, and hands it the intent through
                // onNewIntent instead of creating a second menu.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // The class and the optional flags are copied onto the new intent, because
                // onNewIntent reads them from that intent and not from the broadcast.
                i.putExtra(INTENT_START_NEW_ACTIVITY_CLASS, aIntent.getSerializableExtra(INTENT_START_NEW_ACTIVITY_CLASS));
                if (aIntent.hasExtra(INTENT_START_NEW_ACTIVITY_FLAGS)) {
                    i.putExtra(INTENT_START_NEW_ACTIVITY_FLAGS, aIntent.getSerializableExtra(INTENT_START_NEW_ACTIVITY_FLAGS));
                }
                startActivity(i);
            }
        }
    };

    /**
     * called, when activity first created
     */
    @Override
    public void onCreate(Bundle aBundle) {
        // Runs before super.onCreate, so a profile is logged in before the rest of setup; the
        // welcome text later reads the current profile's name.
        loginLastLogged();

        super.onCreate(aBundle);

        setContentView(R.layout.main);

        mHeaderViewSwitcher = (ViewSwitcher) findViewById(R.id.title_bar_view_switcher);
        mWelcomeMessageTextView = (VDTextView) findViewById(R.id.title_welcome_message);

        // From Android 13 an export flag must be given when registering; RECEIVER_NOT_EXPORTED
        // limits the receiver to broadcasts from this app. The receiver is unregistered in
        // onDestroy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mStartNewActivityBroadCastReceiver, new IntentFilter(INTENT_ACTION_START_NEW_ACTIVITY), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mStartNewActivityBroadCastReceiver, new IntentFilter(INTENT_ACTION_START_NEW_ACTIVITY));
        }

        // The generate-data holder is hidden whenever the inflated layout contains it.
        View v = findViewById(R.id.btnGenerateDataBubbleHolder);
        if (v != null) {
            v.setVisibility(View.GONE);
        }

        // Both checks remove their extras from the intent, so reading the same intent again
        // returns false and does not log out and log in a second time.
        boolean isStartUp = isStartUp();
        boolean isReloggedUser = ifNeedReloginUser();
        {
            // dockInit must run before screenGridInit, because the grid is handed mDock; if the
            // order were swapped the grid would get null.
            bubblesInit();
            dockInit();
            // The grid goes into startup mode only on a fresh start or after a successful profile
            // switch.
            screenGridInit(isStartUp || isReloggedUser);
        }

        if (isStartUp) {
            setTitleWelcomeAnimation();
        }
    }

    private void loginLastLogged() {
        // Only logs in when no profile is active; a database failure shows an alert and onCreate
        // carries on.
        if (!ProfileManager.getInstance().isAnyProfileLogged()) {
            try {
                ProfileManager.getInstance().loginLastLogged();
            } catch (DataBaseException e) {
                Alert.showExceptionAlert(this, e);
            }
        }
    }

    private boolean ifNeedReloginUser() {
        Intent intent = getIntent();
        // Either key starts the switch, but the assertion requires both keys to be present
        // together.
        if (intent.hasExtra(ProfileManager.LOGOUT_KEY) || intent.hasExtra(ProfileManager.LOGIN_KEY)) {
            Assert.assertTrue(intent.hasExtra(ProfileManager.LOGOUT_KEY) && intent.hasExtra(ProfileManager.LOGIN_KEY));

            try {
                // A missing key reads as -1; the old profile is logged out before the new uid is
                // logged in.
                long logoutUid = intent.getLongExtra(ProfileManager.LOGOUT_KEY, -1);
                // Each extra is removed once read, so reusing this intent does not repeat the
                // logout and login.
                intent.removeExtra(ProfileManager.LOGOUT_KEY);
                ProfileManager.getInstance().logout(logoutUid);

                long uid = intent.getLongExtra(ProfileManager.LOGIN_KEY, -1);
                intent.removeExtra(ProfileManager.LOGIN_KEY);
                ProfileManager.getInstance().login(this, uid);
                // Greets the profile that was just logged in.
                setTitleWelcomeAnimation();

                return true;
            } catch (DataBaseException e) {
                Alert.showExceptionAlert(this, e);
                // On a database error the method returns false, so the grid does not enter startup
                // mode for the switch.
                return false;
            }
        } else {
            return false;
        }
    }

    private boolean isStartUp() {
        boolean isStartUp = false;
        if (getIntent().hasExtra(IS_STARTUP_OF_APP)) {
            isStartUp = true;
            // Consumes the startup marker, so only the first read of this intent counts as a
            // startup.
            getIntent().removeExtra(IS_STARTUP_OF_APP);
        }
        return isStartUp;
    }

    private void screenGridInit(boolean hasArleadyLogged) {
        mScreensGrid = (ScreensGrid) findViewById(R.id.screens_grid);
        mScreensGrid.setBubbleBackground((BubbleBackground) findViewById(R.id.main_background));
        mScreensGrid.setHeader((VDTextView) findViewById(R.id.header_text_title_id));
        mScreensGrid.setDockInstance(mDock);
        // hack: set start type if started up
        if (hasArleadyLogged) {
            // setStartup runs only for a fresh start or a successful relogin; otherwise the grid
            // keeps its default start state.
            mScreensGrid.setStartup();
        }
    }

    private void bubblesInit() {
        mGlucoBubble = (ResultBubble) findViewById(R.id.glucose_bubble);
        mTargetBubble = (TargetBubble) findViewById(R.id.weight_bubble);
        mBMIBubble = (BMIBubble) findViewById(R.id.bmi_bubble);
        mCardioBubble = (CardioBubble) findViewById(R.id.cardio_bubble);
        mPulseBubble = (PulseBubble) findViewById(R.id.pulse_bubble);
        mThermoBubble = (ThermoBubble) findViewById(R.id.thermo_bubble);

        // The bubbles show no value until showLatestResults fills them in onResume.
        mGlucoBubble.setReportedValueInvalid();
        mTargetBubble.setReportedValueInvalid();
        mBMIBubble.setReportedValueInvalid();
        mCardioBubble.setReportedValueInvalid();
        mPulseBubble.setReportedValueInvalid();
        mThermoBubble.setReportedValueInvalid();
    }

    private void dockInit() {
        mDock = (Dock) findViewById(R.id.dock_bar);
        // The dock stays hidden until onResume finds it hidden and calls show.
        mDock.forceHidden();
    }

    /**
     * title animation start (show "hello, user" title)
     */
    private void setTitleWelcomeAnimation() {
        // Fills the welcome string with the logged profile's name; this fails if no profile is
        // logged in.
        mWelcomeMessageTextView.setText(getString(R.string.main_welcome, ProfileManager.getInstance().getCurrentLoggedProfile().getName()));
        // A ViewSwitcher holds two children, so the first showNext reveals the welcome view and
        // the delayed second one wraps back to the normal header.
        mHeaderViewSwitcher.showNext();
        mHeaderViewSwitcher.postDelayed(new Runnable() {
            @Override
            public void run() {

                mHeaderViewSwitcher.showNext();
            }
        }, TITLE_WELCOME_SHOW_TIME);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent != null) {

            // start synchronisation
            if (intent.hasExtra("COMMAND")) {
                // A "COMMAND" extra starts a sync if SyncManager allows it. Because of the
                // else-if, the finish flag is not checked when this extra is present.
                SyncManager.getInstance().syncIfCan(this, SYNC_ACTIVITY_RESULT_CODE);
            }
            // finish ROOT activity
            else if (intent.getBooleanExtra(INTENT_FINISH_APP_KEY, false)) {
                finish();
            }

            // This check runs no matter what the branches above did, even right after finish().
            if (intent.hasExtra(INTENT_START_NEW_ACTIVITY_CLASS)) {

                Class<?> c = (Class<?>) intent.getSerializableExtra(INTENT_START_NEW_ACTIVITY_CLASS);
                Intent i = new Intent(this, c);
                // Uses the forwarded flags when given, or else keeps the fresh intent's default
                // flags.
                i.setFlags(intent.getIntExtra(INTENT_START_NEW_ACTIVITY_FLAGS, i.getFlags()));

                // The live weight measurement is the only launch here that needs target settings
                // to exist first; every other class is started directly.
                if (c.equals(TargetLiveMeasurementActivity.class)) {
                    SettingsTarget settingsTarget = SettingsManager.getInstance().getTargetSettings();

                    boolean settingsRequired = false;
                    // Replaces any earlier queue, so an unfinished setup from before is dropped.
                    sActivitiesQueue = new ActivitiesQueue();

                    if (!settingsTarget.wasSettingsSet()) {
                        settingsRequired = true;
                        sActivitiesQueue.addActivity(TargetSettingsActivity.class);
                    }

                    if (settingsRequired) {
                        // Order matters: the settings screen is queued first and the live
                        // measurement after it, so the measurement runs once settings are entered.
                        sActivitiesQueue.addActivity(c);
                        showVitadockDialog(SETUP_REQUIRED_DIALOG);
                    } else {
                        // Calls the unsafe variant directly, which skips the isTransitionPending
                        // gate, plays no sound and does not hide the dock.
                        unsafeStartVitadockActivity(i, false, false);
                    }

                } else {
                    // Started with a plain startActivity: no gate, no sound and no custom
                    // transition.
                    startActivity(i);
                }
            }
        }
    }

    /**
     * Dialog creation (popups, if need setting up)
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // An id without a case returns null.
        AlertDialog dialog = null;

        switch (id) {
            case SETUP_REQUIRED_DIALOG: {
                String message = getResources().getString(R.string.main_setup_required);
                dialog = new AlertDialog.Builder(this)
                        .setMessage(message)
                        .setIcon(null)
                        .setNeutralButton(getResources().getString(R.string.common_ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        SoundManager.getInstance().play(6);
                                        // startSetup needs sActivitiesQueue to be non-null; every
                                        // path that shows this dialog fills the queue just before.
                                        startSetup();         // start the setting activity
                                    }
                                })
                        .setNegativeButton(getResources().getString(R.string.common_cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Dropping the queue abandons the pending setup and
                                        // measurement flow.
                                        sActivitiesQueue = null;
                                        dismissDialog(SETUP_REQUIRED_DIALOG);
                                    }
                                })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                sActivitiesQueue = null;
                                dismissDialog(SETUP_REQUIRED_DIALOG);
                            }
                        })
                        .create();
                // Taps outside the dialog do not close it, but the back key still cancels it,
                // which the cancel listener handles like the Cancel button.
                dialog.setCanceledOnTouchOutside(false);
                break;
            }

            case NO_BMI_DIALOG: {
                String message = getResources().getString(R.string.target_no_bmi);
                dialog = new AlertDialog.Builder(this)
                        .setMessage(message)
                        .setIcon(null)
                        .setNeutralButton(getResources().getString(R.string.common_ok),
                                new PopupConfirmPlayer())
                        .create();
                dialog.setCanceledOnTouchOutside(false);
                break;
            }

            case SIGN_UP_DIALOG: {
                LayoutInflater li = LayoutInflater.from(this);
                // Inflated with no parent because the dialog builder attaches the view.
                final LinearLayout view = (LinearLayout) li.inflate(R.layout.sync_sign_up_popup, null);
                final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox1);

                dialog = new AlertDialog.Builder(this)
                        .setMessage(null)
                        .setIcon(null)
                        .setView(view)
                        .setNeutralButton(getResources().getString(R.string.common_yes),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        SoundManager.getInstance().play(6);
                                        // A checked box means "don't show again", so the stored
                                        // flag is its inverse: checked stores false.
                                        boolean isDontShowAgain = checkBox.isChecked();
                                        try {
                                            SyncManager.getInstance().setIsSignInPopupActiveIfChanged(MainMenuActivity.this, !isDontShowAgain);
                                            // After saving the choice, Yes opens the sync flow;
                                            // the null view is never used on that path.
                                            showSync(null);
                                        } catch (DataBaseException e) {
                                            e.printStackTrace();
                                            Alert.showExceptionAlert(MainMenuActivity.this, e);
                                        }
                                    }
                                })
                        .setNegativeButton(getResources().getString(R.string.common_no),
                                new DialogInterface.OnClickListener() {
                                    // No only saves the "don't show again" choice and does not
                                    // start sync.
                                    public void onClick(DialogInterface dialog, int which) {
                                        boolean isDontShowAgain = checkBox.isChecked();
                                        try {
                                            SyncManager.getInstance().setIsSignInPopupActiveIfChanged(MainMenuActivity.this, !isDontShowAgain);
                                        } catch (DataBaseException e) {
                                            e.printStackTrace();
                                            Alert.showExceptionAlert(MainMenuActivity.this, e);
                                        }
                                    }
                                })
                        .create();
                dialog.setCanceledOnTouchOutside(false);
                break;
            }
        }

        return dialog;
    }

    /**
     * Starts the first queued activity, which is the settings screen, and passes
     * initial_setup=true; the queue itself decides what follows.
     */
    private void startSetup() {
        Intent intent = new Intent();
        intent.putExtra("initial_setup", true);
        sActivitiesQueue.goToNextActivity(this, intent);
        overridePendingTransition(R.anim.fade_in, R.anim.hold);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; the bubbles then release their animations.
        unregisterReceiver(mStartNewActivityBroadCastReceiver);
        mBMIBubble.unbindAnimations();
        mGlucoBubble.unbindAnimations();
        mCardioBubble.unbindAnimations();
        mPulseBubble.unbindAnimations();
        mTargetBubble.unbindAnimations();
        mThermoBubble.unbindAnimations();

        super.onDestroy();
    }

    /**
     * Menu and dock show after requested activity was hidden
     */
    @Override
    protected void onResume() {
        // Dock modules and screen visibility are refreshed before the saved icon is restored, so
        // the restore works on the current module set.
        mDock.updateModulesVisibility();
        // Turns off the drawing cache on the whole menu tree before it is redrawn.
        Utils.disableDrawingCacheRecursevily(findViewById(R.id.main_menu_layout));
        updateModuleVisibility();
        showLatestResults();

        // onPause stores the active icon in this activity's own intent; on the first resume
        // nothing is stored yet, so it falls back to TYPE_ZOOM_OUT.
        int lastSelectedIcon = getIntent().getIntExtra("Last clicked dock icon", DockIcon.TYPE_ZOOM_OUT);

        // When zooming is active the saved icon is restored as is; for example, zoom-out stays
        // zoomed out and any other icon snaps to or zooms into that screen.
        if (mDock.isZoomingActive()) {
            mDock.setIconActive(lastSelectedIcon);
            if (lastSelectedIcon != DockIcon.TYPE_ZOOM_OUT) {
                //Screen grid
                mScreensGrid.setActiveLayoutId(lastSelectedIcon);
                if (mScreensGrid.isZoomedIn()) {
                    mScreensGrid.snapToScreen(lastSelectedIcon);
                } else {
                    mScreensGrid.zoomIn();
                }
            }
        } else {
            // When zooming is not active, a saved module icon is restored the same way as above.
            if (lastSelectedIcon != DockIcon.TYPE_ZOOM_OUT) {
                mDock.setIconActive(lastSelectedIcon);
                // Screen grid
                mScreensGrid.setActiveLayoutId(lastSelectedIcon);

                if (mScreensGrid.isZoomedIn()) {
                    mScreensGrid.snapToScreen(lastSelectedIcon);
                } else {
                    mScreensGrid.zoomIn();
                }
            } else {
                // With no module icon saved, the first reachable icon becomes active and its
                // screen is zoomed into and snapped to, so the menu never rests zoomed out.
                int firstReachable = mDock.getFirstReachableIconType();
                mDock.setIconActive(firstReachable);
                mScreensGrid.setActiveLayoutId(firstReachable);
                mScreensGrid.zoomIn();
                mScreensGrid.snapToScreen(firstReachable);
            }
        }
        // Reopens the launch gate now that control is back on the menu.
        isTransitionPending = false;

        if (mDock.isHidden()) {
            mDock.show(null);
        }

        // The inherited password lock flag holds back sync and the sign-up popup while the app is
        // locked.
        if (!mIsPasswordLocked) {
            synchronizationActions();
        }
        super.onResume();
    }

    private void synchronizationActions() {
        if (SyncManager.getInstance().hasUserSignedIn()) {
            // A signed-in user is auto-synced only when SyncManager says a sync is due and
            // foreground auto-sync is turned on.
            if (SyncManager.getInstance().needAutoSyncNow() && SyncManager.getInstance().isAutomaticSynchronizationActiveWhenForegroundApp()) {
                SyncManager.getInstance().autoSync(this, SYNC_ACTIVITY_RESULT_CODE);
            }
        } else {
            // A user who is not signed in may be offered the sign-up popup instead.
            showSignUpPopup();
        }
    }

    private void showSignUpPopup() {
        if (!wasSynchronizationSignUpPopupAtStartup) {
            try {
                // SyncManager decides whether the popup may appear, which covers the stored "don't
                // show again" choice; a database error shows an alert.
                if (SyncManager.getInstance().canShowSignUpPopup()) {
                    showVitadockDialog(SIGN_UP_DIALOG);
                }
            } catch (DataBaseException e) {
                Alert.showExceptionAlert(this, e);
            }
        }
    }

    @Override
    protected void onPause() {
        // Saves the active icon into the activity's intent, which onResume reads back on this same
        // instance.
        int lastSelectedIcon = mDock.getIconActive();
        Log.i(TAG, "Saving last selected dock icon = " + lastSelectedIcon);
        getIntent().putExtra("Last clicked dock icon", lastSelectedIcon);
        super.onPause();
    }

    /**
     * set flag visibility of devices and update screens, bubbles and totems
     */
    private void updateModuleVisibility() {
        SettingsGeneral settings = SettingsManager.getInstance().getGeneralSettings();

        boolean glucoActive = settings.isModuleActive(CommonConstants.TYPE_GLUCO);
        boolean targetActive = settings.isModuleActive(CommonConstants.TYPE_TARGET);
        boolean cardioActive = settings.isModuleActive(CommonConstants.TYPE_CARDIO);
        boolean thermoActive = settings.isModuleActive(CommonConstants.TYPE_THERMO);

        // INVISIBLE keeps each hidden module's space in the layout, unlike GONE, so the positions
        // of the other modules stay put.
        findViewById(R.id.main_glucose).setVisibility(glucoActive ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.btnGluco).setVisibility(glucoActive ? View.VISIBLE : View.INVISIBLE);

        findViewById(R.id.main_weight).setVisibility(targetActive ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.btnTarget).setVisibility(targetActive ? View.VISIBLE : View.INVISIBLE);

        findViewById(R.id.main_cardio).setVisibility(cardioActive ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.btnCardio).setVisibility(cardioActive ? View.VISIBLE : View.INVISIBLE);

        findViewById(R.id.main_thermo).setVisibility(thermoActive ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.btnThermo).setVisibility(thermoActive ? View.VISIBLE : View.INVISIBLE);


        // The dock is also only made INVISIBLE, keeping its layout space.
        if (settings.isNavigationDockEnabled()) {
            mDock.setVisibility(View.VISIBLE);
        } else {
            mDock.setVisibility(View.INVISIBLE);
        }
        // The grid is told about the change so it can react to the children shown or hidden above.
        mScreensGrid.notifyChildVisiblityChanged();
    }

    /*
     *  +++++ Declaration of used event handlers from XML +++++
     */
    public void newReport(View view) {
        // The sound plays here, so the launch below passes sound=false and the sound is not played
        // twice.
        SoundManager.getInstance().play(13);

        SettingsGluco settingsGluco = SettingsManager.getInstance().getGlucoSettings();
        boolean settingsRequired = false;
        // A new queue on every tap replaces whatever an earlier tap left behind.
        sActivitiesQueue = new ActivitiesQueue();

        if (!settingsGluco.wasSettingsSet()) {
            settingsRequired = true;
            sActivitiesQueue.addActivity(GlucoSettingsActivity.class);
        }

        if (settingsRequired) {
            // The whole manual measurement queue is appended after the settings screen, so setup
            // comes first and measurement follows.
            sActivitiesQueue.addActivityAll(NewGlucoMeasurementActivity.createManualMeasurementsActivityQueue());
            showVitadockDialog(SETUP_REQUIRED_DIALOG);
        } else {
            // With settings present, the queue is launched directly and the dock is not hidden.
            startVitadockActivity(NewGlucoMeasurementActivity.createManualMeasurementsActivityQueue(), false);
        }
    }

    public void newWeightReport(View view) {
        SoundManager.getInstance().play(13);

        SettingsTarget settingsTarget = SettingsManager.getInstance().getTargetSettings();
        boolean settingsRequired = false;
        sActivitiesQueue = new ActivitiesQueue();

        if (!settingsTarget.wasSettingsSet()) {
            settingsRequired = true;
            sActivitiesQueue.addActivity(TargetSettingsActivity.class);
        }

        if (settingsRequired) {
            sActivitiesQueue.addActivityAll(NewTargetMeasurementActivity.createManualMeasurementsActivityQueue());
            showVitadockDialog(SETUP_REQUIRED_DIALOG);
        } else {
            startVitadockActivity(NewTargetMeasurementActivity.createManualMeasurementsActivityQueue(), false);
        }
    }

    /**
     * Unlike the other modules, cardio queues and launches a single activity class rather than a
     * prepared queue.
     */
    public void newCardioReport(View view) {
        SoundManager.getInstance().play(13);

        SettingsCardio settingsCardio = SettingsManager.getInstance().getCardioSettings();
        boolean settingsRequired = false;
        sActivitiesQueue = new ActivitiesQueue();

        if (!settingsCardio.wasSettingsSet()) {
            settingsRequired = true;
            sActivitiesQueue.addActivity(CardioSettingsActivity.class);
        }

        if (settingsRequired) {
            sActivitiesQueue.addActivity(NewCardioMeasurementActivity.class);
            showVitadockDialog(SETUP_REQUIRED_DIALOG);
        } else {
            // The three-argument overload hides the dock first, since it defaults dockAnimation to
            // true.
            startVitadockActivity(view, NewCardioMeasurementActivity.class, false);
        }
    }

    public void newThermoReport(View view) {
        SoundManager.getInstance().play(13);

        SettingsThermo settingsThermo = SettingsManager.getInstance().getThermoSettings();
        boolean settingsRequired = false;
        sActivitiesQueue = new ActivitiesQueue();

        if (!settingsThermo.wasSettingsSet()) {
            settingsRequired = true;
            sActivitiesQueue.addActivity(ThermoSettingsActivity.class);
        }

        if (settingsRequired) {
            sActivitiesQueue.addActivityAll(NewThermoMeasurementActivity.createManualMeasurementsActivityQueue());
            showVitadockDialog(SETUP_REQUIRED_DIALOG);
        } else {
            startVitadockActivity(NewThermoMeasurementActivity.createManualMeasurementsActivityQueue(), false);
        }
    }

    public void showAbout(View view) {
        // About opens without a transition sound; the screens below pass sound=true.
        startVitadockActivity(view, AboutActivity.class, false);
    }

    public void showStats(View view) {
        startVitadockActivity(view, GlucoStatsScreenActivity.class, true);
    }

    public void showWeightStats(View view) {
        startVitadockActivity(view, TargetStatsScreenActivity.class, true);
    }

    public void showCardioStats(View view) {
        startVitadockActivity(view, CardioStatsScreenActivity.class, true);
    }

    public void showThermoStats(View view) {
        startVitadockActivity(view, ThermoStatsScreenActivity.class, true);
    }

    public void showExport(View view) {
        // The one-argument form defaults to hiding the dock before the export screen opens.
        showExport(view, true);
    }

    public void showExport(View view, boolean dockAnim) {
        startVitadockActivity(view, ReportActivity.class, true, dockAnim);
    }

    public void showSync(View view) {
        // SyncManager chooses which activity class starts the sync flow.
        startVitadockActivity(view, SyncManager.getInstance().getActivityClassFlow(), true);
    }

    public void showImport(View view) {
        startVitadockActivity(view, ImportActivity.class, true);
    }

    public void generateData(View view) {
        startVitadockActivity(view, MockupActivity.class, true);
    }

    public void showGeneralSettings(View view) {
        startVitadockActivity(view, GeneralSettingsActivity.class, true);
    }

    public void showPersonalSettings(View view) {
        Intent intent = new Intent(this, PersonalSettingsActivity.class);
        // The edited profile is the logged one, passed by id under "profile_id".
        intent.putExtra("profile_id", ProfileManager.getInstance().getCurrentLoggedProfile().getmId());
        startVitadockActivity(intent, true, true);
    }

    public void showGlucoSettings(View view) {
        startVitadockActivity(view, GlucoSettingsActivity.class, true);
    }

    public void showTargetSettings(View view) {
        startVitadockActivity(view, TargetSettingsActivity.class, true);
    }

    public void showCardioSettings(View view) {
        startVitadockActivity(view, CardioSettingsActivity.class, true);
    }

    public void showThermoSettings(View view) {
        startVitadockActivity(view, ThermoSettingsActivity.class, true);
    }

    public void showDiary(View view) {
        startVitadockActivity(view, GlucoDiaryActivity.class, true);
    }

    public void showWeightDiary(View view) {
        startVitadockActivity(view, TargetDiaryActivity.class, true);
    }

    public void showTrackerDiary(View view) {
        startVitadockActivity(view, TrackerDiaryActivity.class, true);
    }

    public void showCardioDiary(View view) {
        startVitadockActivity(view, CardioDiaryActivity.class, true);
    }

    public void showThermoDiary(View view) {
        startVitadockActivity(view, ThermoDiaryActivity.class, true);
    }

    public void bloodSugarResult(View view) {
        startVitadockActivity(view, BloodSugarResultActivity.class, true);
    }

    public void enterCarbo(View view) {
        Intent i = new Intent(this, EnterCarboActivity.class);
        // Passes a string resource id, not text, as the OK button label; the next two entry
        // screens get the same label.
        i.putExtra("OK buttom label", R.string.common_Save);

        startVitadockActivity(i, true, true);
    }

    public void enterInsulin(View view) {
        Intent i = new Intent(this, EnterInsulinActivity.class);
        i.putExtra("OK buttom label", R.string.common_Save);
        startVitadockActivity(i, true, true);
    }

    public void enterSport(View view) {
        Intent i = new Intent(this, EnterSportActivity.class);
        i.putExtra("OK buttom label", R.string.common_Save);
        startVitadockActivity(i, true, true);
    }

    /**
     * activity start util method wrapper
     *
     * @param view  ui element fired event
     * @param clazz class to start
     * @param sound boolean flag on/off sound on transition
     */
    public void startVitadockActivity(View view, Class<?> clazz, boolean sound) {
        // Defaults dockAnimation to true.
        startVitadockActivity(view, clazz, sound, true);
    }

    public void startVitadockActivity(ActivitiesQueue aQueue, boolean aSound) {
        // Defaults aDockAnimation to true.
        startVitadockActivity(aQueue, aSound, true);
    }

    public void startVitadockActivity(View view, Class<?> clazz, boolean sound, boolean dockAnimation) {
        startVitadockActivity(new Intent(this, clazz), sound, dockAnimation);
    }

    /**
     * activity start util method wrapper
     *
     * @param intent        activity to start
     * @param sound         boolean flag on/off sound on transition
     * @param dockAnimation if true hide dock and wait for dock animation to complete, first
     */
    public void startVitadockActivity(Intent intent, boolean sound, boolean dockAnimation) {
        // Only the first call gets through until onResume clears the flag; for example, two quick
        // taps on a stats button open only one screen.
        if (!isTransitionPending) {
            isTransitionPending = true;
            unsafeStartVitadockActivity(intent, sound, dockAnimation);
        }
    }

    public void startVitadockActivity(ActivitiesQueue aQueue, boolean aSound, boolean aDockAnimation) {
        if (!isTransitionPending) {
            isTransitionPending = true;
            unsafeStartVitadockActivity(aQueue, aSound, aDockAnimation);
        }
    }

    /**
     * load specific screen :: actual call
     *
     * @param aQueue queue of activities to go through
     */
    protected void unsafeStartVitadockActivity(final ActivitiesQueue aQueue, boolean aSound, boolean aDockAnimation) {
        if (aSound) {
            SoundManager.getInstance().play(13);
        }

        Animation.AnimationListener listener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Each step of the queue receives a fresh intent carrying initial_setup=true.
                Intent intent = new Intent();
                intent.putExtra("initial_setup", true);
                aQueue.goToNextActivity(MainMenuActivity.this, intent);
                // The zoom transition replaces the default window animation for the activity just
                // started.
                overridePendingTransition(R.anim.fade_and_zoom_in, R.anim.fade_and_zoom_out);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
        // In landscape the listener runs at once with a null animation and the dock is not hidden,
        // whatever aDockAnimation says.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            listener.onAnimationEnd(null);
        } else if (aDockAnimation) {
            // The next activity starts only when the dock's hide animation ends and calls
            // onAnimationEnd.
            mDock.hide(listener);
        } else {
            listener.onAnimationEnd(null);
        }

    }

    /**
     * load specific screen :: actual call
     *
     * @param intent    activity
     * @param dockAnimation
     */
    protected void unsafeStartVitadockActivity(final Intent intent, boolean sound, boolean dockAnimation) {
        if (sound) {
            SoundManager.getInstance().play(13);
        }

        Animation.AnimationListener listener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Started from the listener, so with dockAnimation the launch waits until the dock
                // has finished hiding.
                startActivity(intent);
                overridePendingTransition(R.anim.fade_and_zoom_in, R.anim.fade_and_zoom_out);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
        // The landscape and no-animation paths call the listener straight away with a null
        // animation.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            listener.onAnimationEnd(null);
        } else if (dockAnimation) {
            mDock.hide(listener);

        } else {
            listener.onAnimationEnd(null);
        }
    }

    /**
     * The BMI bubble is invalid while the weight bubble is valid only when the newest weight
     * record has no BMI, as set by showTargetLatestResult.
     */
    public void onBMIClick(View view) {
        // only show dialog box if target bubble is set but bmi is not
        if (mTargetBubble.isReportedValueValid() && !mBMIBubble.isReportedValueValid()) {
            showVitadockDialog(NO_BMI_DIALOG);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration aNewConfig) {
        super.onConfigurationChanged(aNewConfig);

    }

    /**
     * show all latest results in menu
     */
    private void showLatestResults() {
        // Each module reads its own newest data, so a failure in one module shows an alert without
        // stopping the rest.
        showGlucoLatestResult();
        showCardioLatestResult();
        showThermoLatestResult();
        showTargetLatestResult();
    }

    private void showGlucoLatestResult() {
        EventData mGlucoEventData = null;

        try {    //get only events, that has been reported before current date, it could be some event with date, that has created in distant future
            mGlucoEventData = MainDBManager.getInstance().getToCurrentTimeFromOrderedByNewest(new int[]{CommonConstants.TYPE_GLUCO});
        } catch (DataBaseException e) {
            Alert.showExceptionAlert(this, e);
        }
        // A null result, whether no data or a database error, marks the bubble invalid.
        if (mGlucoEventData != null) {
            SettingsGluco settings = SettingsManager.getInstance().getGlucoSettings();
            GlucoData gd = (GlucoData) mGlucoEventData.getMeasurment();
            // The stored value is converted to the unit in the current gluco settings before it is
            // shown.
            mGlucoBubble.setReportedValue(gd, gd.getValueInUnits(settings.getUnit()));
        } else {
            mGlucoBubble.setReportedValueInvalid();
        }
        // The redraw runs on both paths, so an invalid state is drawn as well.
        mGlucoBubble.invalidateBubble();
    }

    private void showTargetLatestResult() {
        EventData mTargetEventData = null;
        EventData mPreviousTargetEventData = null;

        try {
            // Asks for at most the two newest weight events up to the current time; the second one
            // gives the bubble its previous value.
            List<EventData> l = MainDBManager.getInstance().getToDateOrderedByNewest(2, new int[]{CommonConstants.TYPE_TARGET}, System.currentTimeMillis());

            // A null list leaves both values null, so both bubbles become invalid below.
            if (l != null) {
                int size = l.size();
                if (size > 0) {
                    mTargetEventData = l.get(0);
                } else {
                    mTargetEventData = null;
                }

                // For example, with one stored weight the current one is set and the previous one
                // stays null.
                if (size > 1) {
                    mPreviousTargetEventData = l.get(1);
                } else {
                    mPreviousTargetEventData = null;
                }
            }
        } catch (DataBaseException e) {
            Alert.showExceptionAlert(this, e);
        }

        if (mTargetEventData != null) {
            SettingsTarget settings = SettingsManager.getInstance().getTargetSettings();
            TargetData gd = (TargetData) mTargetEventData.getMeasurment();
            // The weight is converted to the unit in the target settings.
            mTargetBubble.setReportedValue(gd, gd.getWeightInUnits(settings.getUnit()));
            // May pass null when there is only one measurement.
            mTargetBubble.setPreviousData(mPreviousTargetEventData);

            // BMI is taken from the same record, together with its event date; without a stored
            // BMI the BMI bubble is marked invalid.
            if (gd.isBmiSet()) {
                mBMIBubble.setReportedValue(gd, gd.getBmi(), mTargetEventData.getDate());
            } else {
                mBMIBubble.setReportedValueInvalid();
            }
        } else {
            mTargetBubble.setReportedValueInvalid();
            mBMIBubble.setReportedValueInvalid();
        }

        mTargetBubble.invalidateBubble();
        mBMIBubble.invalidateBubble();
    }

    private void showCardioLatestResult() {
        EventData mCardioEventData = null;
        try {    //get only events, that has been reported before current date, it could be some event with date, that has created in distant future
            mCardioEventData = MainDBManager.getInstance().getToCurrentTimeFromOrderedByNewest(new int[]{CommonConstants.TYPE_CARDIO});
        } catch (DataBaseException e) {
            Alert.showExceptionAlert(this, e);
        }
        if (mCardioEventData != null) {
            CardioData cd = (CardioData) mCardioEventData.getMeasurment();
            // Systolic and diastolic values are shown together in one bubble.
            mCardioBubble.setReportedValue(cd, cd.getSysValue(), cd.getDiaValue());

            // The pulse is optional in a cardio record; when present, the arrhythmia flag goes to
            // the pulse bubble as its error state.
            if (!cd.isPulseValueSet()) {
                mPulseBubble.setReportedValueInvalid();
            } else {
                mPulseBubble.setReportedValue(cd, cd.getPulseValue());
                mPulseBubble.setErrValue(cd.isArrhythmic());
            }
        } else {
            mCardioBubble.setReportedValueInvalid();
            mPulseBubble.setReportedValueInvalid();
        }

        mCardioBubble.invalidateBubble();
        mPulseBubble.invalidateBubble();
    }

    private void showThermoLatestResult() {
        EventData mThermoEventData = null;
        try {    //get only events, that has been reported before current date, it could be some event with date, that has created in distant future
            mThermoEventData = MainDBManager.getInstance().getToCurrentTimeFromOrderedByNewest(new int[]{CommonConstants.TYPE_THERMO});
        } catch (DataBaseException e) {
            Alert.showExceptionAlert(this, e);
        }
        if (mThermoEventData != null) {
            SettingsThermo settings = SettingsManager.getInstance().getThermoSettings();
            ThermoData td = (ThermoData) mThermoEventData.getMeasurment();
            // The temperature is converted to the unit in the thermo settings.
            mThermoBubble.setReportedValue(td, td.getValueInUnits(settings.getUnit()));
        } else {
            mThermoBubble.setReportedValueInvalid();
        }
        mThermoBubble.invalidateBubble();
    }


    /**
     * dock icon click, that initiate zoom
     */
    public void onDockIconClick(View v) {

        // Clicks are ignored while the dock is disabled.
        if (mDock.isEnabled()) {
            DockIcon icon = (DockIcon) v;
            // Clicking an inactive icon selects it; clicking the icon that is already active zooms
            // out instead.
            if (!icon.isActive()) {
                mDock.setIconActive(icon.getType());

                int activelayoutId;

                // For example, the zoom-out icon maps to the first reachable module, while a
                // module icon maps to its own type.
                if (icon.getType() == DockIcon.TYPE_ZOOM_OUT) {
                    activelayoutId = mDock.getFirstReachableIconType();
                } else {
                    activelayoutId = icon.getType();
                }

                if (icon.getType() == DockIcon.TYPE_ZOOM_OUT) {
                    // The zoom-out icon calls zoom() and does not set an active layout.
                    mScreensGrid.zoom();
                } else {
                    mScreensGrid.setActiveLayoutId(activelayoutId);

                    // When the grid is already zoomed in it only snaps to the chosen screen;
                    // otherwise it zooms into the layout set just before.
                    if (mScreensGrid.isZoomedIn()) {
                        mScreensGrid.snapToScreen(activelayoutId);
                    } else {
                        mScreensGrid.zoomIn();
                    }
                }
            } else {
                // Clicking the active icon again zooms the grid out and marks the zoom-out icon
                // active, so a later click on the same module counts as inactive.
                mScreensGrid.zoomOut();
                mDock.setIconActive(DockIcon.TYPE_ZOOM_OUT);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // if some activity has returned that token was renewed then show sync again
        if (requestCode == SYNC_ACTIVITY_RESULT_CODE) {
            // Reopens the sync flow only when the returning activity reports renewed access
            // tokens.
            if (data != null && data.hasExtra("RENEW_ACCESS_TOKENS_KEY")) {
                showSync(null);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While zoomed in with zooming active, back zooms out and goes no further.
        if (mDock != null && mDock.isZoomingActive() && mScreensGrid != null && mScreensGrid.isZoomedIn()) {
            mScreensGrid.zoomOut();
            return;
        } else {
            // The first press shows a toast and arms the flag for 2000 ms. For example, a second
            // press at 1500 ms exits, while one at 2500 ms shows the toast again.
            if (!mDoubleBackButtonTap) {
                Toast.makeText(this, getResources().getString(R.string.main_exit_application_toast), Toast.LENGTH_SHORT).show();
                mDoubleBackButtonTap = true;
                mUIThreadHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mDoubleBackButtonTap = false;
                    }
                }, 2000);
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void finish() {
        // Runs the inherited background hook before logging out and finishing.
        onStopToBackground();

        try {
            // Logging out on finish means the next start logs the last profile back in. A database
            // failure is recorded with RescueManager under the exception's class name and does not
            // stop finish.
            ProfileManager.getInstance().logoutCurrentLogged();
        } catch (DataBaseException e) {
            RescueManager.getInstance().setErrorOccured(e.getClass().getCanonicalName());
            e.printStackTrace();
        }

        super.finish();
    }

}
