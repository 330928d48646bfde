/*
 * Prompts for a password and checks the typed text against a stored digest through
 * ProfileManager.compareInputedPassword. Callers first call reset, which sets the label, clears
 * the field, stores the digest and arms a counter of three attempts, and then show the dialog. OK
 * either reports onPassVerifiedAction or, on a mismatch, uses up one attempt and plays a shake
 * animation. The animation's listener marks the error, then restores the field and closes the
 * dialog with onNegativeAction once the attempts run out. Cancel, Back and exhaustion all report
 * onNegativeAction to the listener.
 */
package com.melrato.vitadock.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melrato.vitadock.R;
import com.melrato.vitadock.managers.ProfileManager;
import com.melrato.vitadock.utils.Alert;

import java.security.NoSuchAlgorithmException;

public class PasswordRequireDialog extends AlertDialog {
    private EditText mDialogPasswordEdit;
    private String mPassDigest;
    private final static int MAX_PASSWORD_INCORRECT_COUNTER = 3;
    /**
     * This counts the attempts left, not the failures: reset sets it to 3 and each wrong entry
     * subtracts 1.
     */
    private int mIncorrectPasswordCounter;
    private PasswordDialogActionListener mListener;
    private Animation mShakeAnim;
    private TextView mLabel;
    private Button mOkBtn;
    private Button mCancelBtn;
    
    public PasswordRequireDialog(Context context) {
        super(context);
        View v = LayoutInflater.from(getContext()).inflate(R.layout.personal_settings_password_dialog, null);
        setView(v);
        mOkBtn = (Button) v.findViewById(R.id.personal_settings_password_dialog_ok_btn_id);
        mOkBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ok(view);
            }
            
        });
        mCancelBtn = (Button) v.findViewById(R.id.personal_settings_password_dialog_cancel_btn_id);
        mCancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                cancel(view);
            }
            
        });
        mDialogPasswordEdit = (EditText) v.findViewById(R.id.personal_settings_password_dialog_edit_id);
        mLabel = (TextView) v.findViewById(R.id.personal_settings_password_dialog_text_id);
        createAnimation();
        // Touches outside the dialog do not close it, so an outcome can only come from the
        // buttons, Back or running out of attempts.
        setCanceledOnTouchOutside(false);
    }

    private void createAnimation() {
        mShakeAnim = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
        mShakeAnim.setAnimationListener(new Animation.AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation) {
                mDialogPasswordEdit.setBackgroundResource(R.drawable.edit_text_background_red);
                mLabel.setText(R.string.personal_settings_password_dialog_wrong_pass_text);
                // OK stays disabled while the shake plays, so a second tap cannot use up another
                // attempt before this one has been shown.
                mOkBtn.setEnabled(false);
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
                
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                clearPasswordEdit();
                mDialogPasswordEdit.setBackgroundResource(R.drawable.edit_text_background);
                mOkBtn.setEnabled(true);
                // For example, starting from 3, three wrong entries bring the counter to 2, 1 and
                // then 0, and only after the third shake ends does the dialog close with
                // onNegativeAction.
                if (isIncorrectPasswordCounterReached()) {
                    dismiss();
                    if (mListener != null) {
                        mListener.onNegativeAction();
                    }
                }
            }
        });
    }
    
    /**
     * Callers must call reset before showing the dialog, because it supplies the digest that ok
     * compares against and restores the full attempt count.
     */
    public void reset(int textId, String passDigest) {
        clearPasswordEdit();
        setTextLabel(textId);
        resetIncorrectPasswordCounter();
        mPassDigest = passDigest;
    }
    
    public void reset(String text, String passDigest) {
        clearPasswordEdit();
        setTextLabel(text);
        resetIncorrectPasswordCounter();
        mPassDigest = passDigest;
    }
    
    private void resetIncorrectPasswordCounter() {
        mIncorrectPasswordCounter = MAX_PASSWORD_INCORRECT_COUNTER;
    }
    
    private void clearPasswordEdit() {
        mDialogPasswordEdit.setText("");
    }
    
    private void setTextLabel(int textId) {
        mLabel.setText(textId);
        // The label is set back to white text whenever it is reset.
        mLabel.setTextColor(Color.WHITE);
    }
    
    private void setTextLabel(String text) {
        mLabel.setText(text);
        mLabel.setTextColor(Color.WHITE);
    }

    public void cancel(View v) {
        dismiss();
        if (mListener != null) {
            mListener.onNegativeAction();
        }
    }

    public void ok(View v) {
        try {
            // A correct password dismisses the dialog before notifying the listener, and the
            // attempt counter is left unchanged.
            if (isRetypedPasswordEqual(mPassDigest)) {
                dismiss();
                if (mListener != null) {
                    mListener.onPassVerifiedAction();
                }
            } else {
                incorrectPassword();
            }
        } catch (NoSuchAlgorithmException e) {
            // If the digest algorithm is unavailable, an alert is shown and no attempt is used up.
            Alert.showExceptionAlert(getContext(), e);
        }
    }
    
    private boolean isRetypedPasswordEqual(String passDigest) throws NoSuchAlgorithmException {
        return ProfileManager.getInstance().compareInputedPassword(
                    mDialogPasswordEdit.getText().toString(), passDigest);
    }
    
    private void incorrectPassword() {
        decreaseIncorrectPasswordCounter();
        startWrongPasswordAnimation();
    }
    
    private void decreaseIncorrectPasswordCounter() {
        mIncorrectPasswordCounter--;
    }
    
    private boolean isIncorrectPasswordCounterReached() {
        // The check is for exactly 0, and it runs only from onAnimationEnd, after the decrement
        // has been made in ok.
        return mIncorrectPasswordCounter == 0;
    }
    
    private void startWrongPasswordAnimation() {
        mDialogPasswordEdit.startAnimation(mShakeAnim);
    }
    
    /**
     * Sets listener for Password Require Dialog user's events 
     */
    public void setListener(PasswordDialogActionListener listener) {
        mListener = listener;
    }
    
    /**
     * Interface describes Password Require Dialog user's actions which influences on 
     * target activity's reaction. 
     */
    public interface PasswordDialogActionListener {
        void onNegativeAction();
        void onPassVerifiedAction();
    }
    
    @Override
    public void onBackPressed() {
        // super is not called here, so Back only notifies the listener with onNegativeAction.
        if (mListener != null) {
            mListener.onNegativeAction();
        }
    }
}
