/*
 * Base screen for typing one measured value on a rounded dialpad. onCreate builds the screen from
 * values that the subclass supplies through its abstract getters, and the dialpad reports each
 * change back through onValueChanged, which swaps Clear and Cancel and shows or hides the OK
 * button. OK reads the dialpad value and checks it against the subclass range. A failing value
 * gets a dialog or a silent clear; a passing value goes to onCorrectValueEntered, and a negative
 * value on a skippable screen moves on. goToNextScreen follows an ActivitiesQueue taken from the
 * intent extras, fading the grid out first when the next screen is also a dialpad screen. The
 * subtitle shows a clock that a handler task refreshes each minute until a date comes back from
 * the picker.
 */
package com.melrato.vitadock.ui.activities.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

import com.melrato.vitadock.R;
import com.melrato.vitadock.sound.SoundManager;
import com.melrato.vitadock.ui.interfaces.IRoundedDialpadListener;
import com.melrato.vitadock.ui.widgets.PopupCancelPlayer;
import com.melrato.vitadock.ui.widgets.RoundedDialpad;
import com.melrato.vitadock.ui.widgets.VDButton;
import com.melrato.vitadock.ui.widgets.VDTextView;
import com.melrato.vitadock.utils.ActivitiesQueue;
import com.melrato.vitadock.utils.Utils;

import java.util.Date;

import junit.framework.Assert;

public abstract class RoundedDialpadActivity extends VitadockActivity implements IRoundedDialpadListener {

    /**
     * The extra may hold either a string resource id stored as an int or a literal string;
     * onCreate tries the int form first and falls back to the string.
     */
    public static final String INTENT_PARAM_OK_BUTTON_LABEL = "OK buttom label";
    protected static final int INCORRECT_VALUE_DIALOG = 0;
    protected static final int CANCEL_DIALOG = 1;
    /**
     * Both fade durations are in milliseconds and are used only for the grid animations.
     */
    private static final int FADE_IN_TIME = 950;
    private static final int FADE_OUT_TIME = 350;
    /**
     * onActivityResult checks this code to recognise the result coming back from the date picker.
     */
    private static final int CHANGE_DATE_TIME_MEASURMENT_REQUEST_CODE = 1;
    protected RoundedDialpad mDialpad;
    protected VDButton mClearButton;
    protected VDButton mCancelButton;
    protected VDButton mOkButton;
    /**
     * Tracks whether OK has been faded in, so onValueChanged animates only when the dialpad
     * changes between empty and non-empty, not on every digit; it is only changed on non-skippable
     * screens.
     */
    private boolean mOkButtonShown;
    private Animation mFadeInAnim;
    private Animation mFadeOutAnim;
    /**
     * Measurement time in milliseconds since the epoch; onCreate sets it to now, the picker result
     * replaces it, and dateSelection passes it to the picker as the starting value.
     */
    protected long date;
    private Handler mHandler = new Handler();
    /**
     * The task reschedules itself for the next whole minute; for example, at today = 125,000 ms it
     * computes minutes = 2 and a delay of 180,000 - 125,000 = 55,000 ms, so the next refresh lands
     * exactly when the shown minute changes.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            long today = (new Date()).getTime();
            long secondsSinceEpoch = today / 1000;
            long minutesSinceEpoch = secondsSinceEpoch / 60; // together with the next line creates time in minutes
            updateTime(today);
            long nextUpdate = (1 + minutesSinceEpoch) * 60 * 1000 - today; // in milliseconds
            mHandler.postDelayed(this, nextUpdate);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or each lookup returns null.
        setContentView(R.layout.manual_measurement);
        // set up screen title
        ((VDTextView) findViewById(R.id.header_text_title_id)).setText(getHeaderTextID());
        // get buttons
        mClearButton = (VDButton) findViewById(R.id.clear_button);
        mCancelButton = (VDButton) findViewById(R.id.cancel_button);
        // The dialpad starts empty, so Cancel is shown instead of Clear; this needs both buttons
        // to be looked up first.
        changeBtnFromClearToCancel();
        mOkButton = (VDButton) findViewById(R.id.ok_button);

        Intent intent = getIntent();
        // On Android, getIntExtra returns the -1 default when the extra was stored as a String,
        // which is what sends a literal label into the else branch.
        if (intent.hasExtra(INTENT_PARAM_OK_BUTTON_LABEL)) {
            int id = intent.getIntExtra(INTENT_PARAM_OK_BUTTON_LABEL, -1);
            if (id != -1) {
                mOkButton.setText(id);
            } else {
                String text = getIntent().getStringExtra(INTENT_PARAM_OK_BUTTON_LABEL);
                if (text != null) {
                    mOkButton.setText(text);
                }
            }
        }
        // A skippable screen always shows OK labelled Skip, overwriting any label from the intent;
        // otherwise OK stays hidden until a value is typed, but INVISIBLE keeps its space in the
        // layout.
        if (isSkippable()) {
            mOkButton.setText(R.string.common_skip);
        } else {
            // make button layout occupy space even it's invisible
            mOkButton.setVisibility(View.INVISIBLE);
            mOkButton.setEnabled(false);
            mOkButtonShown = false;
        }
        // setup dialpad
        mDialpad = (RoundedDialpad) findViewById(R.id.rounded_dialpad);
        mDialpad.addListener(this);
        mDialpad.setDigits(getDialpadDigits(), getFractionDigits());
        mDialpad.setUnits(getResources().getString(getUnitTextID()));
        mDialpad.setLabel(getResources().getString(getLabelTextID()));
        // The defaults below return 0, so the second value field is set up only when a subclass
        // returns a positive digit count; only then is getHigherUnitTextID read.
        if (getHigherValueDigits() > 0) {
            mDialpad.setHigherValue(getHigherValueDigits(), getMinorValueBase(), getResources().getString(getHigherUnitTextID()));
        }
        // create animations used to switch between two dialpads with the same background
        mFadeInAnim = new AlphaAnimation(0, 1);
        mFadeInAnim.setDuration(FADE_IN_TIME);
        mFadeInAnim.setFillAfter(true);

        mFadeOutAnim = new AlphaAnimation(1, 0);
        mFadeOutAnim.setDuration(FADE_OUT_TIME);
        mFadeOutAnim.setFillAfter(true);
        mFadeOutAnim.setAnimationListener(new Animation.AnimationListener() {

            // Runs only after goToNextScreen has found both the extras and the queue, so the
            // assertions restate that. The next screen is started with no transition, so it
            // appears in place over the faded grid and fades its own grid in.
            public void onAnimationEnd(Animation animation) {
                Bundle extras = getIntent().getExtras();
                Assert.assertTrue(extras != null);
                ActivitiesQueue queue = extras.getParcelable(ActivitiesQueue.INTENT_PARAM_NAME);
                Assert.assertTrue(queue != null);
                queue.goToNextActivity(RoundedDialpadActivity.this, getIntent());
                finish();
                overridePendingTransition(0, 0);
            }

            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
        mDialpad.startGridAnimation(mFadeInAnim);
        // Captures the measurement time once. The clock task below refreshes the header until a
        // date is picked, and date only changes through the date picker result.
        date = (new Date()).getTime();
        updateTime(date);
        mHandler.post(mUpdateTimeTask);
        // The header area holding the date picker trigger is shown only when a subclass overrides
        // isTimePickerVisible.
        if (isTimePickerVisible()) {
            findViewById(R.id.header_child_right).setVisibility(View.VISIBLE);
        }
    }

    private void updateTime(final long date) {
        String s = Utils.formatDateTime(date, this);
        setSubHeaderText(s);
    }

    /** {@inheritDoc} */
    @Override
    protected void onDestroy() {
        // Drops the pending clock task so the handler stops calling back into a destroyed
        // activity.
        mHandler.removeCallbacks(mUpdateTimeTask);
        super.onDestroy();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Any id other than the two constants returns null.
        AlertDialog dialog = null;
        switch (id) {
        case INCORRECT_VALUE_DIALOG:
            String msgIncorrect = getIncorrectValueText();
            dialog = new AlertDialog.Builder(this).setMessage(msgIncorrect).setIcon(null).setNeutralButton(getResources().getString(R.string.common_ok),
                    new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    SoundManager.getInstance().play(6);
                    // Dismissing the incorrect-value message also clears the dialpad so the user
                    // can type the value again.
                    mDialpad.clear();
                }
            }).create();
            // The user must press the button; touching outside the dialog does not dismiss it.
            dialog.setCanceledOnTouchOutside(false);
            break;
        case CANCEL_DIALOG:
            String msgCancel = getCancelWarningText();
            dialog = new AlertDialog.Builder(this).setMessage(msgCancel).setIcon(null).setPositiveButton(getResources().getString(R.string.common_yes),
                    new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    SoundManager.getInstance().play(6);
                    // Yes leaves the screen with the zoom transition; No is handled by
                    // PopupCancelPlayer.
                    closeActivity();
                }
            }).setNegativeButton(getResources().getString(R.string.common_no), new PopupCancelPlayer()).create();
            dialog.setCanceledOnTouchOutside(false);
            break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
        // A created dialog is reused on later showings, so the incorrect-value text is set again
        // each time; the cancel text is fixed when the dialog is created.
        case INCORRECT_VALUE_DIALOG:
            ((AlertDialog) dialog).setMessage(getIncorrectValueText());
            ((AlertDialog) dialog).setCanceledOnTouchOutside(false);
            break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same confirmation check as Cancel, but plays no exit sound.
        closeOrShowNoEmptyDataWarning();
    }

    private void closeActivity() {
        finish();
        overridePendingTransition(R.anim.fade_and_zoom_in, R.anim.fade_and_zoom_out);
    }

    /**
     * Close VitadockActivity
     * 
     * @param view
     *            - the view of VDButton
     */
    public void close(View view) {
        // close, home and onCancelButton all run the same check and play the same sound.
        closeOrShowNoEmptyDataWarning();
        SoundManager.getInstance().play(SoundManager.EXIT_SCREEN);
    }

    public void home(View view) {
        closeOrShowNoEmptyDataWarning();
        SoundManager.getInstance().play(SoundManager.EXIT_SCREEN);
    }

    /**
     * Occurs when user taps the OK button.
     * 
     * @param view
     *            - view associated with the OK button (VDButton)
     */
    public void onOkButton(View view) {
        double value = mDialpad.getValue();
        goToNextScreenIfValueIsCorrect(value);
    }

    /**
     * Checks if measured value is in allowed range and manages next screen or messaging
     * 
     * @param value
     *            - measured value
     */
    protected void goToNextScreenIfValueIsCorrect(double value) {
        // Zero is a real value and goes to the range check. A negative value on a non-skippable
        // screen does nothing, since OK is hidden there while the dialpad is empty.
        if (value >= 0) {
            checkCorrectnessOfValue(value);
        } else if (isSkippable()) {
            SoundManager.getInstance().play(8);
            goToNextScreen();
        }
    }

    /**
     * Checks if value is in allowed range and manages messaging
     * 
     * @param value
     *            - measured value
     */
    protected void checkCorrectnessOfValue(double value) {
        // Both bounds are inclusive; with a minimum of 20 and a maximum of 300, both 20 and 300
        // pass, while 19.9 and 300.1 fail.
        if ((value < getMinAllowedValue()) || (value > getMaxAllowedValue())) {
            if (isIncorrectValueReported()) {
                showVitadockDialog(INCORRECT_VALUE_DIALOG);
            } else {
                mDialpad.clear();
            }
        } else {
            SoundManager.getInstance().play(8);
            // The subclass owns what happens with an accepted value, including moving on.
            onCorrectValueEntered(value);
        }
    }

    /** Manage next step in flow */
    protected void goToNextScreen() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            ActivitiesQueue queue = extras.getParcelable(ActivitiesQueue.INTENT_PARAM_NAME);
            if (queue != null) {
                // isAssignableFrom is true for this class and every subclass; in that case the
                // fade-out listener advances the queue, so the early return keeps the queue from
                // being advanced twice.
                boolean fadeToNextDialpad = RoundedDialpadActivity.class.isAssignableFrom(queue.getNextActivity());
                if (fadeToNextDialpad) {
                    mDialpad.startGridAnimation(mFadeOutAnim);
                    return;
                }
                queue.goToNextActivity(this, getIntent());
                closeActivity();
                return;
            }
        }
        // With no extras or no queue, the screen simply closes.
        closeActivity();
    }

    /**
     * Occurs when user tap on clear button.
     * 
     * @param view
     *            - view associated with the clear button (VDButton)
     */
    public void onClearButton(View view) {
        // Clearing returns the buttons to the empty state directly, without waiting for the
        // dialpad callback.
        changeBtnFromClearToCancel();
        mDialpad.clear();
        SoundManager.getInstance().play(SoundManager.DIALPAD_CLEARED);
    }

    public void onCancelButton(View view) {
        closeOrShowNoEmptyDataWarning();
        SoundManager.getInstance().play(SoundManager.EXIT_SCREEN);
    }

    private void closeOrShowNoEmptyDataWarning() {
        // The subclass decides whether leaving needs confirmation through CANCEL_DIALOG.
        if (isCancelWarning()) {
            showVitadockDialog(CANCEL_DIALOG);
        } else {
            closeActivity();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onValueChanged(double value) {
        // Used to read the current alpha of an OK button animation that is already running.
        Transformation trans = new Transformation();
        // -1 is the dialpad's empty value, which returns the buttons to Cancel and Skip or a
        // hidden OK.
        if (value != -1) {
            changeBtnFromCancelToClear();
            if (isSkippable()) {
                mOkButton.setText(R.string.common_continue);
            } else {
                if (!mOkButtonShown) {
                    mOkButtonShown = true;
                    mOkButton.setEnabled(true);
                    mOkButton.setVisibility(View.VISIBLE);
                    float startAlpha = 0;
                    // Starting from the alpha of a fade that is still running keeps a reversal
                    // smooth; a fade-out halfway through at alpha 0.5 becomes a fade-in from 0.5
                    // to 1.
                    Animation buttonAnim = mOkButton.getAnimation();
                    if ((buttonAnim != null) && buttonAnim.hasStarted()) {
                        buttonAnim.getTransformation(AnimationUtils.currentAnimationTimeMillis(), trans);
                        startAlpha = trans.getAlpha();
                    }
                    AlphaAnimation saveFadeInAnim = new AlphaAnimation(startAlpha, 1);
                    saveFadeInAnim.setDuration(500);
                    mOkButton.startAnimation(saveFadeInAnim);
                }
            }
        } else {
            changeBtnFromClearToCancel();
            if (isSkippable()) {
                mOkButton.setText(R.string.common_skip);
            } else {
                if (mOkButtonShown) {
                    mOkButtonShown = false;
                    float startAlpha = 1;
                    Animation buttonAnim = mOkButton.getAnimation();
                    if (buttonAnim != null && buttonAnim.hasStarted()) {
                        buttonAnim.getTransformation(AnimationUtils.currentAnimationTimeMillis(), trans);
                        startAlpha = trans.getAlpha();
                    }
                    AlphaAnimation saveFadeOutAnim = new AlphaAnimation(startAlpha, 0);
                    saveFadeOutAnim.setDuration(500); // in miliseconds
                    saveFadeOutAnim.setAnimationListener(new Animation.AnimationListener() {

                        public void onAnimationStart(Animation animation) {
                        }

                        public void onAnimationRepeat(Animation animation) {
                        }

                        // The button is disabled and hidden only once the fade has finished, so it
                        // stays visible while fading.
                        public void onAnimationEnd(Animation animation) {
                            mOkButton.setEnabled(false);
                            mOkButton.setVisibility(View.INVISIBLE);
                        }
                    });
                    mOkButton.startAnimation(saveFadeOutAnim);
                }
            }
        }
    }

    protected void changeBtnFromClearToCancel() {
        mClearButton.setVisibility(View.INVISIBLE);
        mCancelButton.setVisibility(View.VISIBLE);
    }

    protected void changeBtnFromCancelToClear() {
        mCancelButton.setVisibility(View.INVISIBLE);
        mClearButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A canceled picker returns no data, so the previous date stays in place.
        if (requestCode == CHANGE_DATE_TIME_MEASURMENT_REQUEST_CODE && data != null) {
            if (data.hasExtra(DateTimeMeasurmentActivity.MEASURMENT_DATE_INTENT_KEY)) {
                date = data.getLongExtra(DateTimeMeasurmentActivity.MEASURMENT_DATE_INTENT_KEY, date);
                // Stopping the clock keeps the next minute tick from overwriting the chosen time
                // in the subtitle.
                mHandler.removeCallbacks(mUpdateTimeTask);
                setDateTimeTitle(date);
            }
        }
    }

    public void dateSelection(View view) {
        Intent i = new Intent(this, DateTimeMeasurmentActivity.class);
        i.putExtra(DateTimeMeasurmentActivity.MEASURMENT_DATE_INTENT_KEY, date);

        // The result arrives in onActivityResult under this request code.
        startActivityForResult(i, CHANGE_DATE_TIME_MEASURMENT_REQUEST_CODE);

    }

    private void setDateTimeTitle(long date) {
        String s = Utils.formatDateTime(date, this);
        setSubHeaderText(s);
    }

    // default implementation for fields not used in all activities

    protected int getHigherValueDigits() {
        // A count of 0 means no second value field; onCreate skips that setup.
        return 0;
    }

    protected int getMinorValueBase() {
        return 0;
    }

    protected int getHigherUnitTextID() {
        return -1;
    }

    protected boolean isTimePickerVisible() {
        return false;
    }

    // methods to be implemented by subclasses
    protected abstract int getHeaderTextID();

    protected abstract int getDialpadDigits();

    protected abstract int getFractionDigits();

    protected abstract int getUnitTextID();

    protected abstract int getLabelTextID();

    /**
     * Chooses between showing INCORRECT_VALUE_DIALOG and silently clearing an out-of-range value.
     */
    protected abstract boolean isIncorrectValueReported();

    protected abstract boolean isCancelWarning();

    /**
     * Together with getMaxAllowedValue this forms an inclusive range that checkCorrectnessOfValue
     * applies.
     */
    protected abstract double getMinAllowedValue();

    protected abstract double getMaxAllowedValue();

    protected abstract String getCancelWarningText();

    protected abstract String getIncorrectValueText();

    /**
     * Called only with a value that has passed the range check.
     */
    protected abstract void onCorrectValueEntered(double value);

    /**
     * It is queried in onCreate, onValueChanged and goToNextScreenIfValueIsCorrect, and
     * mOkButtonShown is kept only on the non-skippable path, so the button logic depends on it
     * giving the same answer each time.
     */
    protected abstract boolean isSkippable();
}
