/*
 * Shows a settings screen where switches turn sound, the navigation dock, ViFit and four
 * measurement modules on or off. On creation it loads the stored general settings, keeps them as
 * the starting state and edits a clone, so the switch handlers change only the clone. Back and
 * close compare the clone with the starting state and ask before discarding differences, while
 * submit asks before saving the clone through the settings manager. The four module switches
 * refuse to leave every module off, and a background chooser can be launched whose result updates
 * both copies.
 */
package com.melrato.vitadock.ui.activities.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.models.GradientData;
import com.melrato.vitadock.models.SettingsGeneral;
import com.melrato.vitadock.sound.SoundManager;
import com.melrato.vitadock.ui.widgets.PopupCancelPlayer;
import com.melrato.vitadock.ui.widgets.PopupConfirmPlayer;
import com.melrato.vitadock.utils.Alert;

public class GeneralSettingsActivity extends VitadockActivity {

    /**
     * Request code that onActivityResult matches to recognise the background chooser's result.
     */
    private static final int REQUEST_BACKGROUND_CHOOSE = 197656659;
    /**
     * Dialog ids passed to showVitadockDialog and switched on in onCreateDialog.
     */
    private static final int DISCARD_DIALOG = 0;
    private static final int CONFIRM_DIALOG = 1;
    private static final int ALL_INACTIVE_DIALOG = 2;
    private CompoundButton mSoundToggle;
    private CompoundButton mGlucoDockToggle;
    private CompoundButton mCardioDockToggle;
    private CompoundButton mThermoDockToggle;
    private CompoundButton mTargetScaleToggle;
    private CompoundButton mViFitToggle;
    private SettingsGeneral mSettingsGeneral;
    private CompoundButton mNavigationDockToggle;
    /**
     * Settings as loaded when the screen opened; later only its gradient id changes, so equals
     * against it tells whether the clone holds unsaved edits.
     */
    private SettingsGeneral mStartSettingsGeneral;
    private View mBackgroundChangeButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.general_settings);
        mSoundToggle = (CompoundButton) findViewById(R.id.sound_button);
        mGlucoDockToggle = (CompoundButton) findViewById(R.id.glucodock_button);
        mCardioDockToggle = (CompoundButton) findViewById(R.id.cardiodock_button);
        mThermoDockToggle = (CompoundButton) findViewById(R.id.thermodock_button);
        mTargetScaleToggle = (CompoundButton) findViewById(R.id.targetscale_button);

        mNavigationDockToggle = (CompoundButton) findViewById(R.id.navigation_dock_button);
        mViFitToggle = (CompoundButton) findViewById(R.id.vifit_button);

        mBackgroundChangeButton = findViewById(R.id.general_settings_change_background_button);
        // findViewById gives null when the layout has no such view, hence the check; when present
        // the button is hidden and made inert, so onChangeBackgroundClick cannot be reached from
        // it.
        if (mBackgroundChangeButton != null) {
            // disable the change background button
            mBackgroundChangeButton.setVisibility(View.GONE);
            mBackgroundChangeButton.setEnabled(false);
            mBackgroundChangeButton.setClickable(false);
        }

        mStartSettingsGeneral = SettingsManager.getInstance().getGeneralSettings();

        // The switches edit this clone, while the loaded object stays the reference for equals in
        // onBackPressed and submit.
        mSettingsGeneral = (SettingsGeneral) mStartSettingsGeneral.clone();
        // Each switch starts from the clone, which equals the starting state here, so switch
        // states and clone values begin in step.
        mSoundToggle.setChecked(mSettingsGeneral.isEnabledSound());
        mGlucoDockToggle.setChecked(mSettingsGeneral.isModuleActive(CommonConstants.TYPE_GLUCO));
        mCardioDockToggle.setChecked(mSettingsGeneral.isModuleActive(CommonConstants.TYPE_CARDIO));
        mThermoDockToggle.setChecked(mSettingsGeneral.isModuleActive(CommonConstants.TYPE_THERMO));
        mTargetScaleToggle.setChecked(mSettingsGeneral.isModuleActive(CommonConstants.TYPE_TARGET));
        mNavigationDockToggle.setChecked(mSettingsGeneral.isNavigationDockEnabled());
        mViFitToggle.setChecked(mSettingsGeneral.isViFitActive());
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        // An id not handled below leaves dialog null, which is returned.
        switch (id) {
            case DISCARD_DIALOG:
                String discardChangesString = getResources().getString(R.string.general_settings_discard_changes);
                dialog = new AlertDialog.Builder(this).setMessage(discardChangesString).setIcon(null).setPositiveButton(getResources().getString(R.string.common_yes), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface v, int id) {
                        SoundManager.getInstance().play(6);
                        // Closes without saving; the edited clone is simply dropped with the
                        // activity.
                        closeActivity();
                    }
                }).setNegativeButton(getResources().getString(R.string.common_no), new PopupCancelPlayer()).create();
                // strict modality
                dialog.setCanceledOnTouchOutside(false);
                break;
            case CONFIRM_DIALOG:
                String confirmChangesString = getResources().getString(R.string.general_settings_confirm_changes);
                dialog = new AlertDialog.Builder(this).setMessage(confirmChangesString).setIcon(null).setPositiveButton(getResources().getString(R.string.common_yes), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface v, int id) {
                        SoundManager.getInstance().play(6);
                        // saveAndQuit persists the clone, then closes the screen.
                        saveAndQuit();
                    }
                }).setNegativeButton(getResources().getString(R.string.common_no), new PopupCancelPlayer()).create();
                // strict modality
                dialog.setCanceledOnTouchOutside(false);
                break;
            case ALL_INACTIVE_DIALOG:
                String allInactiveString = getResources().getString(R.string.general_settings_one_active_warning);
                // Only a neutral button that plays the confirm sound; the calling toggle handler
                // has already re-checked its switch.
                dialog = new AlertDialog.Builder(this).setMessage(allInactiveString).setIcon(null).setNeutralButton(getResources().getString(R.string.common_ok), new PopupConfirmPlayer()).create();

                // strict modality
                dialog.setCanceledOnTouchOutside(false);
                break;
            default:
                break;

        }

        return dialog;
    }

    @Override
    public void onBackPressed() {

        // Equal copies mean nothing is pending, so the screen closes without asking.
        if (mSettingsGeneral.equals(mStartSettingsGeneral)) {
            // revert settings
            SoundManager.getInstance().setSoundEnabled(mStartSettingsGeneral.isEnabledSound());
            closeActivity();
        } else {
            // Differences exist, so the user must confirm discarding them first.
            showVitadockDialog(DISCARD_DIALOG);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        if (requestCode == REQUEST_BACKGROUND_CHOOSE && resultCode == Activity.RESULT_OK) {
            GradientData gradientData;
            // Any Throwable, not just a database error, falls back to a fresh GradientData, and
            // its id is used below.
            try {
                gradientData = SettingsManager.getInstance().getSelectedGradientData();
            } catch (Throwable t) {
                gradientData = new GradientData();
            }
            // Both copies get the same id, so a new background alone never makes equals report an
            // unsaved change.
            mStartSettingsGeneral.setSelectedGradientId(gradientData.getId());
            mSettingsGeneral.setSelectedGradientId(gradientData.getId());
        }

        super.onActivityResult(requestCode, resultCode, data);
    };

    public void close(View view) {
        SoundManager.getInstance().play(SoundManager.EXIT_SCREEN);
        // Routing through onBackPressed applies the same unsaved-change check as the back key.
        onBackPressed();
    }

    public void onSoundToggle(View view) {
        // Only the clone changes here; SoundManager's enabled flag is set from it only in
        // saveAndQuit.
        mSettingsGeneral.setEnabledSound(!mSettingsGeneral.isEnabledSound());
        // Play sound after changing sounds
        SoundManager.getInstance().play(13);
    }

    public void onViFitToggle(View view) {
        mSettingsGeneral.setViFitActive(!mSettingsGeneral.isViFitActive());
        SoundManager.getInstance().play(13);
    }

    public void onGlucoToggle(View view) {
        // A CompoundButton flips its checked state before its click handler runs, so this sees the
        // new state: with only GlucoDock checked, unchecking it leaves all four unchecked, the
        // switch is re-checked and the clone is left untouched.
        if (areAllModulesInactive()) {
            // we need atleast one active
            mGlucoDockToggle.setChecked(true);
            showVitadockDialog(ALL_INACTIVE_DIALOG);
        } else {
            // The new value is flipped from the clone, not read from the switch, so clone and
            // switch agree only while they started equal.
            boolean setActive = !mSettingsGeneral.isModuleActive(CommonConstants.TYPE_GLUCO);
            mSettingsGeneral.setModuleActive(CommonConstants.TYPE_GLUCO, setActive);
            // Insulin and carbo modules follow the gluco module, so one switch sets all three.
            mSettingsGeneral.setModuleActive(CommonConstants.TYPE_INSULIN, setActive);
            mSettingsGeneral.setModuleActive(CommonConstants.TYPE_CARBO, setActive);
            // module 6 is always deactivated
            mSettingsGeneral.setModuleActive(CommonConstants.TYPE_SPORT, false);

            SoundManager.getInstance().play(13);
        }
    }

    public void onTargetToggle(View view) {
        // Same guard as onGlucoToggle, applied to the target scale switch.
        if (areAllModulesInactive()) {
            // we need atleast one active
            mTargetScaleToggle.setChecked(true);
            showVitadockDialog(ALL_INACTIVE_DIALOG);
        } else {
            // Flipped from the clone's current value, so each accepted click alternates the
            // module's state.
            boolean setActive = !mSettingsGeneral.isModuleActive(CommonConstants.TYPE_TARGET);
            mSettingsGeneral.setModuleActive(CommonConstants.TYPE_TARGET, setActive);
            SoundManager.getInstance().play(13);
        }
    }

    public void onCardioToggle(View view) {
        // Same guard: unchecking the last checked module switch re-checks it and shows the
        // warning.
        if (areAllModulesInactive()) {
            // we need atleast one active
            mCardioDockToggle.setChecked(true);
            showVitadockDialog(ALL_INACTIVE_DIALOG);
        } else {
            boolean setActive = !mSettingsGeneral.isModuleActive(CommonConstants.TYPE_CARDIO);
            mSettingsGeneral.setModuleActive(CommonConstants.TYPE_CARDIO, setActive);
            SoundManager.getInstance().play(13);
        }
    }

    public void onThermoToggle(View view) {
        // Same guard as the other module switches, for the thermo switch.
        if (areAllModulesInactive()) {
            // we need atleast one active
            mThermoDockToggle.setChecked(true);
            showVitadockDialog(ALL_INACTIVE_DIALOG);
        } else {
            boolean setActive = !mSettingsGeneral.isModuleActive(CommonConstants.TYPE_THERMO);
            mSettingsGeneral.setModuleActive(CommonConstants.TYPE_THERMO, setActive);
            SoundManager.getInstance().play(13);
        }
    }

    public void onNavigationDockToggle(View view) {
        // Not part of the all-inactive check, so the navigation dock can be turned off freely.
        boolean setActive = !mSettingsGeneral.isNavigationDockEnabled();
        mSettingsGeneral.setNavigationDockEnabled(setActive);
        SoundManager.getInstance().play(13);
    }

    public void submit(View view) {
        // Confirmation is asked only when the clone differs; otherwise the screen just closes.
        if (!mSettingsGeneral.equals(mStartSettingsGeneral)) {
            showVitadockDialog(CONFIRM_DIALOG);
        } else {
            SoundManager.getInstance().play(13);
            closeActivity();
        }
    }

    private void saveAndQuit() {
        try {
            // The sound flag is applied before saving; if saving throws, the alert is shown and
            // the screen still plays the sound and closes.
            SoundManager.getInstance().setSoundEnabled(mSettingsGeneral.isEnabledSound());
            SettingsManager.getInstance().saveGeneralSettings(mSettingsGeneral);
        } catch (DataBaseException e) {
            Alert.showExceptionAlert(this, e);
        }
        SoundManager.getInstance().play(13);
        closeActivity();
    }

    private void closeActivity() {
        // Every exit of this screen runs finish with this fade transition.
        finish();
        overridePendingTransition(R.anim.hold_behind, R.anim.fade_out);
    }

    public void onChangeBackgroundClick(View view) {
        SoundManager.getInstance().play(13);

        // The chooser's result comes back to onActivityResult under REQUEST_BACKGROUND_CHOOSE.
        Intent intent = new Intent(this, BackgroundChooserActivity.class);
        startActivityForResult(intent, REQUEST_BACKGROUND_CHOOSE);
        overridePendingTransition(R.anim.fade_and_zoom_in, R.anim.fade_and_zoom_out);
    }

    /**
     * Reads the switches rather than the clone, and only the four module switches count; ViFit and
     * the navigation dock are ignored.
     */
    private boolean areAllModulesInactive() {
        // true if all module toggles are unchecked
        return !(mTargetScaleToggle.isChecked() || mGlucoDockToggle.isChecked() || mCardioDockToggle.isChecked() || mThermoDockToggle.isChecked());
    }
}
