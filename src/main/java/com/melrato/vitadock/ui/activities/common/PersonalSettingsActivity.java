/*
 * Creates or edits one user profile on a single screen. onCreate reads a profile id from the
 * launching intent, where -1 means a new profile, and all edits go to a clone so equals against
 * the untouched original can tell whether anything changed. Text watchers, toggle groups and the
 * date and height pickers write straight into the working copy, and the set...Text helpers redraw
 * the fields from it. Saving goes through submit: name and surname must be non-empty, duplicate
 * names are refused, a changed password must be re-entered, and a yes on the confirm dialog
 * digests the new password before ProfileManager stores the profile. Dialogs use managed ids,
 * built once in onCreateDialog and refreshed in onPrepareDialog.
 */
package com.melrato.vitadock.ui.activities.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.ProfileUtils;
import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.managers.ProfileManager;
import com.melrato.vitadock.models.ProfileData;
import com.melrato.vitadock.sound.SoundManager;
import com.melrato.vitadock.ui.dialog.PasswordRequireDialog;
import com.melrato.vitadock.ui.widgets.DatePicker;
import com.melrato.vitadock.ui.widgets.DatePickerDialog;
import com.melrato.vitadock.ui.widgets.PopupCancelPlayer;
import com.melrato.vitadock.ui.widgets.PopupConfirmPlayer;
import com.melrato.vitadock.ui.widgets.ToggleGroup;
import com.melrato.vitadock.ui.widgets.VDButton;
import com.melrato.vitadock.ui.widgets.VDEditText;
import com.melrato.vitadock.utils.Alert;
import com.melrato.vitadock.utils.DigestUtil;
import com.melrato.vitadock.utils.Utils;

import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

public class PersonalSettingsActivity extends VitadockActivity {
    /**
     * mState holds one of these two values. ADD_STATE is chosen when the intent's id is -1, and
     * the state decides the duplicate-name rule and whether an add result is returned.
     */
    private static final int ADD_STATE = 0;
    private static final int EDIT_STATE = 1;

    protected int mState;

    /**
     * Ids for the managed dialogs passed to showDialog or showVitadockDialog and switched on in
     * onCreateDialog and onPrepareDialog, so each must stay distinct.
     */
    private static final int DISCARD_DIALOG = 0;
    private static final int CONFIRM_DIALOG = 1;
    private static final int INCORRECT_NAME_SURNAME_DIALOG = 2;
    private static final int LEAVE_INITIAL_DIALOG = 3;
    private static final int PICK_DATE_DIALOG = 4;
    private static final int PICK_HEIGHT_DIALOG = 5;
    private static final int CONFIRM_PASSWORD_DIALOG = 6;
    private static final int PROFILE_ALREADY_EXIST_DIALOG = 7;
    private static final int DISCARD_DIALOG_WHEN_SIGNOUT = 8;
    private static final int PICK_GOAL_STEPS_DIALOG = 9;

    /**
     * Intent extra read in onCreate: -1 opens an empty profile in add state, and any other id
     * loads that profile for editing.
     */
    public static final String PROFILE_ID_KEY = "profile_id";
    /**
     * Boolean extra, set to true in the result intent only after a profile is saved in add state.
     */
    public static final String PROFILE_ADD_RESULT = "PROFILE_ADD_RESULT";

    /**
     * Snapshot of the profile as loaded. Nothing here edits it; it is the baseline for
     * wasProfileChanged and both password comparisons.
     */
    private ProfileData mStartProfileData;
    /**
     * Working copy cloned from the snapshot. Every field edit lands here, and this object is the
     * one that gets saved.
     */
    private ProfileData mProfileData;

    private VDEditText mNameEdit;
    private VDEditText mSurnameEdit;
    private VDEditText mGoalStepsEdit;
    private VDButton mDateText;
    private VDButton mHeightText;
    private VDEditText mPasswordEdit;

    private PasswordRequireDialog mPassDialog;

    private ToggleGroup mGenderGroup;
    private ToggleGroup mHeightUnitGroup;

    /**
     * Set by checkValidityName and checkValiditySurname from the trimmed text; submit refuses to
     * go on while either is false.
     */
    private boolean mNameValid;
    private boolean mSurnameValid;

    /**
     * Strips leading whitespace only, so "  Ann " becomes "Ann ".
     */
    public static String trimLeft(String src) {
        return src.replaceAll("^\\s+", "");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_settings);
        Intent intent = getIntent();
        // Profile state is built only when the intent carries the id extra, and the view setup
        // below reads mProfileData.
        if (intent != null && intent.hasExtra(PROFILE_ID_KEY)) {

            long id = intent.getLongExtra(PROFILE_ID_KEY, -1);
            if (id == -1) {
                mStartProfileData = new ProfileData();
                mState = ADD_STATE;
                // A new profile turns off these two flags inherited from VitadockActivity; edit
                // state leaves them as they are.
                mIsPasswordAuthenticationActivityLockerOn = false;
                mIsBackgroundDetectorOn = false;
            } else {
                mStartProfileData = ProfileManager.getInstance().getProfile(id);
                mState = EDIT_STATE;
            }
            // Edits go to a clone so that equals against mStartProfileData can tell whether
            // anything changed.
            mProfileData = (ProfileData) mStartProfileData.clone();
            mProfileData.setProfile();
        }
        mNameValid = true;
        mSurnameValid = true;

        mSurnameEdit = (VDEditText) findViewById(R.id.surname_text_edit);
        mNameEdit = (VDEditText) findViewById(R.id.name_text_edit);
        mGoalStepsEdit = (VDEditText) findViewById(R.id.goal_steps_text_edit);
        mDateText = (VDButton) findViewById(R.id.date_edit);
        mHeightText = (VDButton) findViewById(R.id.height_edit);
        mPasswordEdit = (VDEditText) findViewById(R.id.password_edit_id);

        // Button index 0 is male and 1 is female, matching the values passed to setSex;
        // selectButton marks the stored value at start.
        mGenderGroup = new ToggleGroup(-1);
        mGenderGroup.addToggleButton(0, (ToggleButton) findViewById(R.id.gender_male_button));
        mGenderGroup.addToggleButton(1, (ToggleButton) findViewById(R.id.gender_female_button));
        mGenderGroup.selectButton(mProfileData.getSex());

        // Index 0 selects centimetres and 1 selects feet, the same 0 and 1 that setHeightText
        // branches on.
        mHeightUnitGroup = new ToggleGroup(-1);
        mHeightUnitGroup.addToggleButton(0, (ToggleButton) findViewById(R.id.height_cm_button));
        mHeightUnitGroup.addToggleButton(1, (ToggleButton) findViewById(R.id.height_ft_button));
        mHeightUnitGroup.selectButton(mProfileData.getHeightUnit());

        // The watchers keep the working copy in step with every keystroke, so wasProfileChanged
        // sees edits without a separate save step.
        mNameEdit.addTextChangedListener(mNameTextWatcher);
        mSurnameEdit.addTextChangedListener(mSurnameTextWatcher);
        mGoalStepsEdit.addTextChangedListener(mGoalStepsTextWatcher);

        // Trims the text whenever one of these fields gains or loses focus. setText fires the
        // field's watcher again, so the model also gets the trimmed value.
        View.OnFocusChangeListener onfocus = new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (v != null && v instanceof EditText) {
                    EditText et = (EditText) v;
                    et.setText(et.getText().toString().trim());
                }
            }
        };
        mNameEdit.setOnFocusChangeListener(onfocus);
        mGoalStepsEdit.setOnFocusChangeListener(onfocus);
        mSurnameEdit.setOnFocusChangeListener(onfocus);

        mGenderGroup.setOnSelectionChanged(new ToggleGroup.ToggleListener() {

            @Override
            public void onSelectionChanged(int selection) {
                mProfileData.setSex(selection);
            }
        });
        // Switching units changes only the stored unit and redraws the text. The height itself
        // stays in centimetres, so the same value reappears in the other unit.
        mHeightUnitGroup.setOnSelectionChanged(new ToggleGroup.ToggleListener() {

            @Override
            public void onSelectionChanged(int selection) {
                mProfileData.setHeightUnit(selection);
                setHeightText();
            }
        });
        // Filling the fields runs the watchers, which write the same values back into
        // mProfileData. Validity is checked afterwards, so an empty name shows red from the start.
        setNameTexts();
        setDateText();
        setHeightText();
        setGoalsSteps();
        checkValidityName();
        checkValiditySurname();
        // Built up front because the CONFIRM_PASSWORD_DIALOG case in onCreateDialog hands back
        // this instance instead of making one.
        createPasswordDialog();
    }

    /**
     * Creates the password dialog only once. A verified password swaps it for the save
     * confirmation; cancel just dismisses it and leaves the form as it is.
     */
    private void createPasswordDialog() {
        if (mPassDialog == null) {
            mPassDialog = new PasswordRequireDialog(PersonalSettingsActivity.this);
            mPassDialog.setOwnerActivity(this);
            mPassDialog.setListener(new PasswordRequireDialog.PasswordDialogActionListener() {

                @Override
                public void onPassVerifiedAction() {
                    dismissDialog(CONFIRM_PASSWORD_DIALOG);
                    showDialog(CONFIRM_DIALOG);
                }

                @Override
                public void onNegativeAction() {
                    dismissDialog(CONFIRM_PASSWORD_DIALOG);
                }
            });
        }
    }

    /**
     * Builds each managed dialog the first time its id is shown. The activity keeps that dialog
     * for later shows, so values that change between shows are set in onPrepareDialog instead.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case DISCARD_DIALOG:
            // Yes discards the edits by closing without saving; no only plays the cancel sound and
            // keeps the screen.
            String message = getResources().getString(
                    R.string.personal_settings_discard_changes);
            dialog = new AlertDialog.Builder(PersonalSettingsActivity.this)
                    .setMessage(message).setIcon(null)
                    .setPositiveButton(getResources().getString(R.string.common_yes),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    SoundManager.getInstance().play(6);
                                    closeActivity();
                                }
                            })
                    .setNegativeButton(getResources().getString(R.string.common_no),
                            new PopupCancelPlayer()).create();
            dialog.setCanceledOnTouchOutside(false);
            break;

        // Yes here is the only path into saveAndQuit for a changed profile.
        case CONFIRM_DIALOG:
            message = getResources().getString(
                    R.string.personal_settings_confirm_changes);
            dialog = new AlertDialog.Builder(PersonalSettingsActivity.this)
                    .setMessage(message)
                    .setIcon(null)
                    .setPositiveButton(getResources().getString(R.string.common_yes),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    SoundManager.getInstance().play(6);
                                    saveAndQuit();
                                }
                            })
                    .setNegativeButton(getResources().getString(R.string.common_no),
                            new PopupCancelPlayer()).create();
            dialog.setCanceledOnTouchOutside(false);
            break;

        // Shown by submit while the name or surname is empty after trimming.
        case INCORRECT_NAME_SURNAME_DIALOG:
            message = getResources().getString(
                    R.string.personal_settings_name_surname_values);
            dialog = new AlertDialog.Builder(PersonalSettingsActivity.this)
                    .setMessage(message)
                    .setIcon(null)
                    .setNeutralButton(
                            getResources().getString(R.string.common_ok),
                            new PopupConfirmPlayer()).create();
            dialog.setCanceledOnTouchOutside(false);
            break;

        // Yes finishes without the fade transition that closeActivity adds.
        case LEAVE_INITIAL_DIALOG:
            message = getResources().getString(
                    R.string.personal_settings_leave_inital);
            dialog = new AlertDialog.Builder(PersonalSettingsActivity.this)
                    .setMessage(message).setIcon(null)
                    .setPositiveButton(getResources().getString(R.string.common_yes),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    SoundManager.getInstance().play(6);
                                    finish();
                                }
                            })
                    .setNegativeButton(getResources().getString(R.string.common_no),
                            new PopupCancelPlayer()).create();
            dialog.setCanceledOnTouchOutside(false);
            break;

        case PICK_DATE_DIALOG:
            // Calendar months are zero-based, so an unset birth date opens the picker at 15 June
            // 1980.
            final Calendar c = Utils.getCalendar();
            if (mProfileData.wasBirthDateSet()) {
                c.setTimeInMillis(mProfileData.getBirthDate());
            } else {
                c.set(Calendar.YEAR, 1980);
                c.set(Calendar.MONTH, 5);
                c.set(Calendar.DAY_OF_MONTH, 15);
            }
            dialog = new DatePickerDialog(PersonalSettingsActivity.this,
                    new DatePickerDialog.OnDateSetListener() {

                        public void onDateSet(DatePicker view, int year,
                                int monthOfYear, int dayOfMonth) {
                            // Only year, month and day are replaced, so the stored millis keep
                            // whatever other fields the fresh calendar from Utils.getCalendar
                            // carries.
                            Calendar c = Utils.getCalendar();
                            c.set(Calendar.YEAR, year);
                            c.set(Calendar.MONTH, monthOfYear);
                            c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            mProfileData.setBirthDate(c.getTime().getTime());
                            setDateText();
                        }
                    }, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                    c.get(Calendar.DAY_OF_MONTH));
            dialog.setCanceledOnTouchOutside(false);
            break;

        case PICK_HEIGHT_DIALOG:
            // The listener stores the reported height through setHeightInCm, then the reported
            // unit, before the text is redrawn.
            dialog = new HeightPicker(PersonalSettingsActivity.this,
                    new HeightPicker.OnHeightSetListener() {

                        @Override
                        public void onHeightSet(HeightPicker view, double height,
                                int unit) {
                            mProfileData.setHeightInCm(height);
                            mProfileData.setHeightUnit(unit);
                            setHeightText();

                        }
                    });
            dialog.setCanceledOnTouchOutside(false);
            break;

        // Returns the instance made in createPasswordDialog; its prompt and digest are set in
        // onPrepareDialog.
        case CONFIRM_PASSWORD_DIALOG:
            mPassDialog.setCanceledOnTouchOutside(false);
            dialog = mPassDialog;
            break;

        // Shown when submit finds another profile with the same name and surname.
        case PROFILE_ALREADY_EXIST_DIALOG:
            message = getResources().getString(
                    R.string.personal_settings_profile_already_exist);
            dialog = new AlertDialog.Builder(PersonalSettingsActivity.this)
                    .setMessage(message)
                    .setIcon(null)
                    .setNeutralButton(
                            getResources().getString(R.string.common_ok),
                            new PopupConfirmPlayer()).create();
            dialog.setCanceledOnTouchOutside(false);
            break;

        // Asks the same discard question as DISCARD_DIALOG, but yes leads to the profile list
        // instead of just closing.
        case DISCARD_DIALOG_WHEN_SIGNOUT:
            message = getResources().getString(
                    R.string.personal_settings_discard_changes);
            dialog = new AlertDialog.Builder(PersonalSettingsActivity.this)
                    .setMessage(message).setIcon(null)
                    .setPositiveButton(getResources().getString(R.string.common_yes),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    SoundManager.getInstance().play(6);
                                    goToProfileListActivity();
                                }
                            })
                    .setNegativeButton(getResources().getString(R.string.common_no),
                            new PopupCancelPlayer()).create();
            dialog.setCanceledOnTouchOutside(false);
            break;
        }
        return dialog;
    }

    /**
     * Runs before every show of a managed dialog and refreshes the kept pickers and the password
     * dialog from the current working copy.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        if (id == PICK_HEIGHT_DIALOG && dialog != null) {
            HeightPicker heightPicker = (HeightPicker) dialog;
            // With no stored height the picker starts in centimetres at the smallest allowed
            // value; otherwise it opens on the stored unit and centimetre value.
            int unit = 0;
            double value = ProfileUtils.getMinAllowedHeightValue(unit);
            if (mProfileData.wasHeightSet()) {
                unit = mProfileData.getHeightUnit();
                value = mProfileData.getHeightInCm();
            }
            heightPicker.setInitialEntry(value, unit);
        } else if (id == CONFIRM_PASSWORD_DIALOG) {
            try {
                // Passes the re-enter prompt and the SHA-256 hex digest of the text now in the
                // password field. If the algorithm is missing, only an alert is shown.
                mPassDialog.reset(
                        R.string.personal_settings_password_dialog_reenter_text,
                        DigestUtil.getSHA256HexDigest(mPasswordEdit
                                .getText().toString()));
            } catch (NoSuchAlgorithmException e) {
                Alert.showExceptionAlert(this, e);
            }
        } else if (id == PICK_DATE_DIALOG) {
            // Repeats the default from onCreateDialog because the kept picker would otherwise
            // still show the date from its first showing.
            final Calendar c = Utils.getCalendar();
            if (mProfileData.wasBirthDateSet()) {
                c.setTimeInMillis(mProfileData.getBirthDate());
            } else {
                c.set(Calendar.YEAR, 1980);
                c.set(Calendar.MONTH, 5);
                c.set(Calendar.DAY_OF_MONTH, 15);
            }

            DatePickerDialog d = (DatePickerDialog) dialog;
            d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                    c.get(Calendar.DAY_OF_MONTH));
        }
    }

    @Override
    public void onBackPressed() {
        // Leaves at once when the working copy still equals the snapshot, and otherwise asks
        // before discarding. The password field is copied into the model only in submit, so its
        // text plays no part in this check.
        if (!wasProfileChanged()) {
            closeActivity();
        } else {
            showVitadockDialog(DISCARD_DIALOG);
        }
    }

    private void closeActivity() {
        // The transition override has to follow finish so that the closing animation applies to
        // this exit.
        finish();
        overridePendingTransition(R.anim.hold_behind, R.anim.fade_out);
    }

    /**
     * Takes the same path as the back key, then plays the exit sound even when the discard dialog
     * opens.
     */
    public void close(View v) {
        onBackPressed();
        SoundManager.getInstance().play(SoundManager.EXIT_SCREEN);
    }

    public void pickDate(View v) {
        showVitadockDialog(PICK_DATE_DIALOG);
    }

    public void pickHeight(View v) {
        showVitadockDialog(PICK_HEIGHT_DIALOG);
    }

    /**
     * Fills the password field with the stored password as it is. An untouched field therefore
     * compares equal to the snapshot and is not digested again on save.
     */
    private void setNameTexts() {

        mNameEdit.setText(mProfileData.getName());
        mSurnameEdit.setText(mProfileData.getSurname());
        mPasswordEdit.setText(mProfileData.getPassword());
    }

    /**
     * A name is valid when it is non-null and non-empty. The watcher stores it trimmed, so a name
     * made only of spaces is invalid and the field turns red.
     */
    private void checkValidityName() {
        if (mProfileData.getName() != null
                && mProfileData.getName().length() > 0) {
            mNameEdit.setBackgroundResource(R.drawable.edit_text_background);
            mNameValid = true;
        } else {
            mNameEdit
                    .setBackgroundResource(R.drawable.edit_text_background_red);
            mNameValid = false;
        }
    }

    private void checkValiditySurname() {
        if (mProfileData.getSurname() != null
                && mProfileData.getSurname().length() > 0) {
            mSurnameEdit.setBackgroundResource(R.drawable.edit_text_background);
            mSurnameValid = true;
        } else {
            mSurnameEdit
                    .setBackgroundResource(R.drawable.edit_text_background_red);
            mSurnameValid = false;
        }
    }

    /**
     * The password text is copied first so the change check sees it. Invalid names stop here. An
     * unchanged profile is saved straight away only when the snapshot reports wasProfileSet false;
     * otherwise the screen just closes. A changed profile goes through the duplicate check, then
     * password re-entry if the password changed, then the yes/no confirmation.
     */
    public void submit(View v) {
        setProfilePassword();
        if (isInvalidNameOrSurname()) {
            showVitadockDialog(INCORRECT_NAME_SURNAME_DIALOG);
        } else if (!wasProfileChanged()) {
            if (!mStartProfileData.wasProfileSet()) {
                saveAndQuit();
            } else {
                closeActivity();
            }
        } else {
            SoundManager.getInstance().play(13);
            if (isProfileNameAlreadyExist()) {
                showDialog(PROFILE_ALREADY_EXIST_DIALOG);
            } else {
                if (isEnteredPasswordChanged()) {
                    showDialog(CONFIRM_PASSWORD_DIALOG);
                } else {
                    showDialog(CONFIRM_DIALOG);
                }
            }
        }

    }

    /**
     * Looks up an id for the same name and surname; -1 is treated as no match.
     */
    private boolean isProfileNameAlreadyExist() {
        long id = mProfileData.getmId();
        long theSameProfileNameId = ProfileManager.getInstance().getProfileId(
                mProfileData.getName(),
                mProfileData.getSurname());
        return isNewCreatedProfileNameExist(theSameProfileNameId)
                || isEditedProfileNameExist(id, theSameProfileNameId);
    }

    /**
     * While editing, finding the profile's own id is not a clash, so saving a profile under its
     * current name passes.
     */
    private boolean isEditedProfileNameExist(long currentEditedProfileId,
            long foundedTheSameProfileNameId) {
        return mState == EDIT_STATE && foundedTheSameProfileNameId != -1
                && foundedTheSameProfileNameId != currentEditedProfileId;
    }

    private boolean isNewCreatedProfileNameExist(long foundedTheSameProfileNameId) {
        // When adding, any found id other than -1 is a clash.
        return mState == ADD_STATE && foundedTheSameProfileNameId != -1;
    }

    private boolean isEnteredPasswordChanged() {
        // An empty field never counts as a change, and neither does a field that still holds the
        // snapshot's password. Typing a different, non-empty password returns true and opens the
        // re-entry dialog.
        return (null != mProfileData.getPassword() && !mProfileData.getPassword()
                .isEmpty())
                && !mProfileData.getPassword().equals(
                        mStartProfileData.getPassword());
    }

    private boolean isInvalidNameOrSurname() {
        return !mNameValid || !mSurnameValid;
    }

    private void setProfilePassword() {
        // Reads the field again by its view id, the same id that mPasswordEdit was bound to in
        // onCreate.
        VDEditText passET = (VDEditText) findViewById(R.id.password_edit_id);
        mProfileData.setPassword(passET.getText().toString());
    }

    /**
     * Digests the password, stores the profile, sets the result, then closes. A failure in
     * digesting or in ProfileManager shows an alert and leaves the activity open.
     */
    private void saveAndQuit() {
        try {
            encryptPasswordIfChanged();
            ProfileManager.getInstance().addOrUpdate(mProfileData);
            returnResultInAddState();
            closeActivity();
        } catch (DataBaseException e) {
            Alert.showExceptionAlert(this, e);
        } catch (NoSuchAlgorithmException e) {
            Alert.showExceptionAlert(this, e);
        }
    }

    private void encryptPasswordIfChanged() throws NoSuchAlgorithmException {
        // Digests only a password that differs from the snapshot's, so a stored value left
        // untouched is not digested a second time.
        if (mProfileData.wasPasswordSet()
                && !mProfileData.getPassword().equals(
                        mStartProfileData.getPassword())) {
            mProfileData.setPassword(DigestUtil.getSHA256HexDigest(mProfileData
                    .getPassword()));
        }
    }

    private void returnResultInAddState() {
        // Must run before closeActivity, because the result has to be set before finish hands
        // control back to the caller. Edit state sets no result.
        if (mState == ADD_STATE) {
            Intent intent = new Intent();
            intent.putExtra(PROFILE_ADD_RESULT, true);
            setResult(RESULT_OK, intent);
        }
    }

    private void setDateText() {
        // Formats the stored millis through a calendar; an unset date clears the button text.
        if (mProfileData.wasBirthDateSet()) {
            Calendar cal = Utils.getCalendar();
            cal.setTimeInMillis(mProfileData.getBirthDate());
            String date = Utils.formatDate(cal.getTime(), this);
            mDateText.setText(date);
        } else {
            mDateText.setText("");
        }
    }

    private void setHeightText() {

        if (mProfileData.wasHeightSet()) {
            int unit = mProfileData.getHeightUnit();
            double value = ProfileUtils.getHeightValueInUnit(
                    mProfileData.getHeightInCm(), unit);
            // Adds 0.5 before truncating to round to the nearest whole unit, so 175.6 shows as
            // 176.
            int roundedValue = (int) (0.5 + value);

            String heightText = "";
            // Only units 0 and 1 are handled; any other unit leaves the previous text in place.
            if (unit == 0) {
                heightText = getResources().getString(R.string.common_cm_display_format);
                heightText = String.format(heightText, roundedValue);
                mHeightText.setText(heightText);
            } else if (unit == 1) {
                // feet and inches from the total in inches
                heightText = getResources().getString(R.string.common_ft_in_display_format);
                // With twelve inches to the foot, 69.6 inches rounds to 70 and shows as 5 feet and
                // 10 inches.
                heightText = String.format(heightText, roundedValue / ProfileUtils.INCHES_PER_FOOT,
                        roundedValue % ProfileUtils.INCHES_PER_FOOT);
                mHeightText.setText(heightText);
            }
        } else {
            mHeightText.setText("");
        }
    }

    private void setGoalsSteps() {
        // Setting the text fires mGoalStepsTextWatcher, which parses it and writes the same number
        // back.
        mGoalStepsEdit.setText(String.valueOf(mProfileData.getmGoalSteps()));
    }

    /**
     * Asks before dropping unsaved edits, then opens the profile list in place of this screen.
     */
    public void signout(View v) {
        if (wasProfileChanged()) {
            showDialog(DISCARD_DIALOG_WHEN_SIGNOUT);
        } else {
            goToProfileListActivity();
        }
    }

    /**
     * Starts the profile list and finishes this activity, so it is removed from the back stack.
     */
    private void goToProfileListActivity() {
        Intent intent = new Intent(this, ProfileListActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.hold_behind, R.anim.fade_out);
    }

    /**
     * Only onTextChanged does work here: it stores the trimmed text and rechecks validity on every
     * keystroke.
     */
    private TextWatcher mNameTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String tmp = s.toString();
            mProfileData.setName(tmp.trim());
            checkValidityName();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Mirrors the name watcher for the surname field and its validity flag.
     */
    private TextWatcher mSurnameTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String tmp = s.toString();
                mProfileData.setSurname(tmp.trim());
            checkValiditySurname();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private TextWatcher mGoalStepsTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        // Empty, non-numeric or out-of-range text falls back to 0. For example, "" and "12a" both
        // store 0 and only print the stack trace.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String tmp = s.toString();
            int result = 0;
            try{
                result = Integer.parseInt(tmp.trim());
            } catch (Exception e) {
                e.printStackTrace();
            }
            mProfileData.setmGoalSteps(result);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Depends on ProfileData.equals comparing the working copy with the snapshot.
     */
    private boolean wasProfileChanged() {
        return !mProfileData.equals(mStartProfileData);
    }
}
