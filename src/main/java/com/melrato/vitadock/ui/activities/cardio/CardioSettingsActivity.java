/*
 * Edits the cardio target ranges: minimum and maximum systolic, diastolic and pulse values, under
 * either the "who" selection (0) or custom values (1). onCreate takes the stored settings from
 * SettingsManager, keeps that object as the reference and edits a clone. It fills six value
 * buttons whose text watchers parse each edit back into the clone and call checkValidity, which
 * colours the fields and recomputes mCardioValuesValid. Each value button opens a ValuePicker
 * dialog by a numeric id. Back and submit compare the clone with the reference to choose between
 * closing, asking to discard or confirm, and saving, after which an ActivitiesQueue from the
 * intent may start the next screen.
 */
package com.melrato.vitadock.ui.activities.cardio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ToggleButton;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.CardioUtils;
import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.helpers.CardioHelper;
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.models.SettingsCardio;
import com.melrato.vitadock.sound.SoundManager;
import com.melrato.vitadock.ui.activities.common.ValuePicker;
import com.melrato.vitadock.ui.activities.common.VitadockActivity;
import com.melrato.vitadock.ui.widgets.PopupCancelPlayer;
import com.melrato.vitadock.ui.widgets.PopupConfirmPlayer;
import com.melrato.vitadock.ui.widgets.ToggleGroup;
import com.melrato.vitadock.ui.widgets.VDButton;
import com.melrato.vitadock.ui.widgets.VDTextView;
import com.melrato.vitadock.utils.ActivitiesQueue;
import com.melrato.vitadock.utils.Alert;
import com.melrato.vitadock.utils.Utils;

import java.text.ParseException;

/**
 * Dialog ids are passed to showVitadockDialog and matched again in onCreateDialog and
 * onPrepareDialog, so each id must stay distinct across all ten constants.
 */
public class CardioSettingsActivity extends VitadockActivity {

	private static final int DISCARD_DIALOG = 0;
	private static final int CONFIRM_DIALOG = 1;
	private static final int INCORRECT_VALUE_DIALOG = 2;
	private static final int LEAVE_INITIAL_DIALOG = 3;

	/**
	 * Each picker id is tied in both dialog callbacks to exactly one value button and its unit
	 * string (bpm for pulse, mmHg for blood pressure).
	 */
	private static final int PULSE_MIN_DIALOG = 4;
	private static final int PULSE_MAX_DIALOG = 5;
	private static final int SYSTOLE_MIN_DIALOG = 6;
	private static final int SYSTOLE_MAX_DIALOG = 7;
	private static final int DIASTOLE_MIN_DIALOG = 8;
	private static final int DIASTOLE_MAX_DIALOG = 9;
	
	/**
	 * Set from the "initial_setup" intent extra; when true, back asks before leaving and submit
	 * saves changes without a confirmation dialog.
	 */
	private boolean mInitialSetup;
	/**
	 * Recomputed from scratch on every checkValidity call; submit shows the incorrect-value dialog
	 * while it is false, and the "who" selection always leaves it true.
	 */
	private boolean mCardioValuesValid;
    
	/**
	 * Working copy that the watchers and the type toggle write into; it is what saveAndQuit
	 * persists.
	 */
	private SettingsCardio mSettingsCardio;
	/**
	 * Object returned by SettingsManager, kept unedited so equals against the working copy tells
	 * whether the user changed anything.
	 */
	private SettingsCardio mStartSettingsCardio;
	
	private VDButton mSystoleMinValueEdit;
	private VDButton mSystoleMaxValueEdit;
	private VDTextView mSystoleLabel;

	private VDButton mDiastoleMinValueEdit;
	private VDButton mDiastoleMaxValueEdit;
	private VDTextView mDiastoleLabel;

	private VDButton mPulseMinValueEdit;
	private VDButton mPulseMaxValueEdit;
    private VDTextView mPulseLabel;
	
	/**
	 * Button index doubles as the defined values type: 0 is the "who" button, 1 the custom button.
	 */
	private ToggleGroup mValuesTypeGroup;	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cardio_settings);
        
        mStartSettingsCardio = SettingsManager.getInstance().getCardioSettings();
        // Edits go to the clone, so the reference object in mStartSettingsCardio stays as loaded
        // for the equality checks in onBackPressed and submit.
        mSettingsCardio = (SettingsCardio)mStartSettingsCardio.clone();
        mSettingsCardio.setSettings();
        mCardioValuesValid = true;

        mValuesTypeGroup = new ToggleGroup(-1); //create toggle group
    	mValuesTypeGroup.addToggleButton(0, (ToggleButton) findViewById(R.id.who_button));
    	mValuesTypeGroup.addToggleButton(1, (ToggleButton) findViewById(R.id.custom_button));    	

    	int dvt = mSettingsCardio.getDefinedValuesType();
    	// The stored type is selected before setOnSelectionChanged is registered further down, so
    	// showing it cannot reach the listener.
    	mValuesTypeGroup.selectButton(dvt);     
    	
    	// set views and buttons    	
        mSystoleMinValueEdit = (VDButton) findViewById(R.id.systole_min_value_edit);
        mSystoleMaxValueEdit = (VDButton) findViewById(R.id.systole_max_value_edit);
        mSystoleLabel = (VDTextView) findViewById(R.id.systole_target_label);
        
        mDiastoleMinValueEdit = (VDButton) findViewById(R.id.diastole_min_value_edit);
        mDiastoleMaxValueEdit = (VDButton) findViewById(R.id.diastole_max_value_edit);        
        mDiastoleLabel = (VDTextView) findViewById(R.id.diastole_target_label);
        
        mPulseMinValueEdit = (VDButton) findViewById(R.id.pulse_min_value_edit);
        mPulseMaxValueEdit = (VDButton) findViewById(R.id.pulse_max_value_edit);
        mPulseLabel = (VDTextView) findViewById(R.id.pulse_target_label);        

        // add change listener
        
        mSystoleMinValueEdit.addTextChangedListener(mSystoleMinValueTextWatcher);
        mSystoleMaxValueEdit.addTextChangedListener(mSystoleMaxValueTextWatcher);

        mDiastoleMinValueEdit.addTextChangedListener(mDiastoleMinValueTextWatcher);
        mDiastoleMaxValueEdit.addTextChangedListener(mDiastoleMaxValueTextWatcher);
                
        mPulseMinValueEdit.addTextChangedListener(mPulseMinValueTextWatcher);
        mPulseMaxValueEdit.addTextChangedListener(mPulseMaxValueTextWatcher);
        
        String label = getResources().getString(R.string.cardio_settings_systole);        
    	// Each label resource is a format template whose single placeholder receives the unit text
    	// chosen by CardioHelper.
    	label = String.format(label, getResources().getString(CardioHelper.getBloodPressureTextID()));    	
        mSystoleLabel.setText(label);
        
        label = getResources().getString(R.string.cardio_settings_diastole);
        label = String.format(label, getResources().getString(CardioHelper.getBloodPressureTextID()));
        mDiastoleLabel.setText(label);
        
        label = getResources().getString(R.string.cardio_settings_pulse);
        label = String.format(label, getResources().getString(CardioHelper.getPulseUnitTextId()));
        mPulseLabel.setText(label);        
        
    	// Filling the texts before checkValidity makes the backgrounds, enabled state and
    	// mCardioValuesValid match the stored type from the first frame.
    	setTargetValueTexts();
    	checkValidity();

        mInitialSetup = getIntent().getBooleanExtra("initial_setup", false);

    	mValuesTypeGroup.setOnSelectionChanged(new ToggleGroup.ToggleListener() {

			@Override
			public void onSelectionChanged(int selection) {
				// A type switch stores the new type, rewrites all six texts from the settings
				// getters and revalidates, in that order, so colours reflect the refreshed values.
				mSettingsCardio.setDefinedValuesType(selection);		
				setTargetValueTexts();				
		        checkValidity();
			}        		
    	});    	
	}
    
    /**
     * Creates a ValuePicker in different use cases
     * @param valueView button that receives the picked value
     * @param units units string shown in the picker
     * @return the new picker
     */
    private ValuePicker createValuePicker(final VDButton valueView, String units) {
    	// Pickers share a 0 to 999 range and the gluco_glucose_picker layout; the unit passed here
    	// is set again in prepareValuePicker on every showing.
    	ValuePicker valuePicker = new ValuePicker(this,
                new ValuePicker.OnValueSetListener() {
            public void onValueSet(ValuePicker view, double height) {
            	// Integer pickers write the value without a fraction, e.g. 120.0 becomes "120";
            	// setting the button text fires that button's watcher, which stores the value and
            	// revalidates.
            	valueView.setText(view.isIntegerValue() ? "" + (int)height : "" + height);
            }
        },
        0, // value min
        999, // value max
        units, // units string
        true, // showTitle
        R.layout.gluco_glucose_picker);
    	
    	return valuePicker;
    }
    
    /**
     * Prepares the ValuePicker in different use cases
     * @param valuePicker picker to prepare
     * @param valueView button holding the current value
     * @param units units string shown in the picker
     */
    private void prepareValuePicker(ValuePicker valuePicker, final VDButton valueView, String units) {
    	
    	// A negative stored value is shown as an empty field, so an empty text opens the picker at
    	// 0.
    	String value = "" + valueView.getText();
    	if (value.isEmpty())
    		value = "0";
		valuePicker.setUnitsString(units);
		valuePicker.setValueTypeInt();
        // The picker is switched to integer mode and seeded with the button's current text each
        // time it is shown.
        valuePicker.setInitialEntry(Integer.parseInt(value), 0);
    	
    }
    
    /**
     * Builds a dialog once per id; the picker branches assign a ValuePicker to the AlertDialog
     * variable, and onPrepareDialog later casts it back.
     */
    @Override    
    protected Dialog onCreateDialog(int id) {
    	AlertDialog dialog = null;
    	switch (id) {
		case DISCARD_DIALOG: {
			String message = getResources().getString(R.string.cardio_settings_discard_changes);
			dialog = new AlertDialog.Builder(this)
							.setMessage(message)
							.setIcon(null)
							.setPositiveButton(getResources().getString(R.string.common_yes),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											SoundManager.getInstance().play(6);
											// Yes discards the edits: the activity closes without
											// saving the working copy.
											closeActivity();
										}
									})
							.setNegativeButton(getResources().getString(R.string.common_no),
												new PopupCancelPlayer())
							.create();
	        // Taps outside are ignored, so the dialog closes only through its buttons.
	        dialog.setCanceledOnTouchOutside(false);
			break;
		}
		
		case CONFIRM_DIALOG: {
			String message = getResources().getString(R.string.cardio_settings_confirm_changes);
			dialog = new AlertDialog.Builder(this)
							.setMessage(message)
							.setIcon(null)
							.setPositiveButton(getResources().getString(R.string.common_yes),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											SoundManager.getInstance().play(6);
											// Yes persists the working copy and moves on through
											// confirmActivity.
											saveAndQuit();
										}
									})
							.setNegativeButton(getResources().getString(R.string.common_no),
												new PopupCancelPlayer())
							.create();
	        dialog.setCanceledOnTouchOutside(false);
			break;
		}		
		case INCORRECT_VALUE_DIALOG: {
			// The text depends on current unit settings, so onPrepareDialog rebuilds it before
			// each showing of the cached dialog.
			String message = getIncorrectMessageString();	
            dialog = new AlertDialog.Builder(this)
	                .setMessage(message)
	                .setIcon(null)
	                .setNeutralButton(getResources().getString(R.string.common_ok), new PopupConfirmPlayer())
	                .create();
            dialog.setCanceledOnTouchOutside(false);
			
			break;
		}
		case LEAVE_INITIAL_DIALOG: {
			String message = getResources().getString(R.string.personal_settings_leave_inital);
			dialog = new AlertDialog.Builder(this)
							.setMessage(message)
							.setIcon(null)
							.setPositiveButton(getResources().getString(R.string.common_yes),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											SoundManager.getInstance().play(6);
											// Leaving the initial setup calls finish directly,
											// without the fade transition closeActivity applies.
											finish();
										}
									})
							.setNegativeButton(getResources().getString(R.string.common_no),
												new PopupCancelPlayer())
							.create();
	        dialog.setCanceledOnTouchOutside(false);
			break;			
		}
		case PULSE_MIN_DIALOG: {
			dialog = createValuePicker(mPulseMinValueEdit, getString(R.string.cardio_bpm_unit));
			break;
		}
		case PULSE_MAX_DIALOG: {
			dialog = createValuePicker(mPulseMaxValueEdit, getString(R.string.cardio_bpm_unit));
			break;
		}
		case SYSTOLE_MIN_DIALOG: {
			dialog = createValuePicker(mSystoleMinValueEdit, getString(R.string.cardio_mmhg_unit));
			break;
		}
		case SYSTOLE_MAX_DIALOG: {
			dialog = createValuePicker(mSystoleMaxValueEdit, getString(R.string.cardio_mmhg_unit));
			break;
		}
		case DIASTOLE_MIN_DIALOG: {
			dialog = createValuePicker(mDiastoleMinValueEdit, getString(R.string.cardio_mmhg_unit));
			break;
		}
		case DIASTOLE_MAX_DIALOG: {
			dialog = createValuePicker(mDiastoleMaxValueEdit, getString(R.string.cardio_mmhg_unit));
			break;
		}			
 		}
 		return dialog;
     }
     
    /**
     * Runs before a built dialog is shown again: it refreshes the incorrect-value text and
     * re-seeds each picker with its button's current value, so a reused dialog never shows stale
     * numbers.
     */
    protected void onPrepareDialog(int id, Dialog dialog) {
    	if (id == INCORRECT_VALUE_DIALOG) {
    		String message = getIncorrectMessageString();	
			((AlertDialog) dialog).setMessage(message);
    	}
		else if (id == PULSE_MIN_DIALOG)
			prepareValuePicker((ValuePicker) dialog, mPulseMinValueEdit, getString(R.string.cardio_bpm_unit));
		else if (id == PULSE_MAX_DIALOG)
			prepareValuePicker((ValuePicker) dialog, mPulseMaxValueEdit, getString(R.string.cardio_bpm_unit));
		else if (id == SYSTOLE_MIN_DIALOG)
			prepareValuePicker((ValuePicker) dialog, mSystoleMinValueEdit, getString(R.string.cardio_mmhg_unit));
		else if (id == SYSTOLE_MAX_DIALOG)
			prepareValuePicker((ValuePicker) dialog, mSystoleMaxValueEdit, getString(R.string.cardio_mmhg_unit));
		else if (id == DIASTOLE_MIN_DIALOG)
			prepareValuePicker((ValuePicker) dialog, mDiastoleMinValueEdit, getString(R.string.cardio_mmhg_unit));
		else if (id == DIASTOLE_MAX_DIALOG)
			prepareValuePicker((ValuePicker) dialog, mDiastoleMaxValueEdit, getString(R.string.cardio_mmhg_unit));
    }
	
    /**
     * returns the incorrect message to be displayed
     * @return the string
     */
	private String getIncorrectMessageString() {
		
		// Fraction digits come from CardioUtils, separately for blood pressure and pulse, and
		// control both rounding and formatting of the limits.
		int bpfd = CardioUtils.getBloodPressureFractionDigits();
		int pfd = CardioUtils.getPulseFractionDigits();
		
		String message = getResources().getString(R.string.cardio_settings_incorrect_values);
		// The maximum limits go through floorEx and the pulse minimum through ceilEx, each at the
		// field's fraction digits, before formatting.
		String maxBloodPressureValue = Utils.getFormattedValue(
				Utils.floorEx(CardioUtils.getMaxBloodPressureValue(), bpfd), bpfd);
		String minPValue = Utils.getFormattedValue(
				Utils.ceilEx(CardioUtils.getPulseMinAllowedValue(), pfd), pfd);
		String maxPValue = Utils.getFormattedValue(
				Utils.floorEx(CardioUtils.getPulseMaxAllowedValue(), pfd), pfd);
		
		// Argument order must match the template's placeholders: blood pressure maximum, its unit,
		// pulse minimum, pulse unit, pulse maximum.
		String formattedMessage = String.format(message,
				maxBloodPressureValue,
				getResources().getString(CardioHelper.getBloodPressureTextID()),
				minPValue,
				getResources().getString(CardioHelper.getPulseUnitTextId()),
				maxPValue);
		
		return formattedMessage;
	}	

	@Override
	public void onBackPressed() {		
		// During initial setup any back press asks to leave, even with no changes; otherwise
		// unchanged settings close at once and changed ones ask to discard.
		if(mInitialSetup) {
			showVitadockDialog(LEAVE_INITIAL_DIALOG);
			return;
		} 
		else if(mSettingsCardio.equals(mStartSettingsCardio)) {
			closeActivity();
		} else {
			showVitadockDialog(DISCARD_DIALOG);
		}		
	}
	
	/**
	 * When the intent carries an ActivitiesQueue, the next activity starts with "initial_setup"
	 * set to true; this screen closes whether or not a queue exists.
	 */
	private void confirmActivity() {
		Bundle extras = this.getIntent().getExtras();
		if(extras != null){
			ActivitiesQueue queue = (ActivitiesQueue) extras.getParcelable(ActivitiesQueue.INTENT_PARAM_NAME);
			if(queue != null){
				Intent intent = new Intent();
				intent.putExtra("initial_setup", true);
				queue.goToNextActivity(this, intent);				
			}
		}	  
		closeActivity();
	}	

	private void closeActivity() {
		finish();
		// The transition override follows finish so the closing animation holds the screen behind
		// and fades it out.
		overridePendingTransition(R.anim.hold_behind, R.anim.fade_out);
	}

	/**
	 * View-argument handler that runs the same path as the hardware back key, then plays the exit
	 * sound.
	 */
	public void close(View v) {
		onBackPressed();
		SoundManager.getInstance().play(SoundManager.EXIT_SCREEN);
	}
	
	// textwatchers to trigger after entering or changing a value
	
	private TextWatcher mSystoleMinValueTextWatcher = new TextWatcher(){
    	
		public void afterTextChanged(Editable s) { }
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		
		// Text that fails to parse stores -1; setTargetValueTexts renders any negative value as an
		// empty field, and the validity checks then judge that value.
		public void onTextChanged(CharSequence s, int start, int before, int count) {		
			double newValue = -1.0;
			try {
				newValue = Utils.parseFormattedValue(s.toString());				
			} catch (ParseException e) {
				// unparsable text leaves the value at -1
			}
			mSettingsCardio.setMinSysValue(newValue);
	        checkValidity();
		}
	};	
    
	private TextWatcher mSystoleMaxValueTextWatcher = new TextWatcher(){
    	
		public void afterTextChanged(Editable s) { }
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		
		// Same parse-and-store path as the systolic minimum watcher, writing the systolic maximum.
		public void onTextChanged(CharSequence s, int start, int before, int count) {		
			double newValue = -1.0;
			try {
				newValue = Utils.parseFormattedValue(s.toString());				
			} catch (ParseException e) {
				// unparsable text leaves the value at -1
			}
			mSettingsCardio.setMaxSysValue(newValue);
	        checkValidity();
		}
	};	
	
	private TextWatcher mDiastoleMinValueTextWatcher = new TextWatcher(){
    	
		public void afterTextChanged(Editable s) { }
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		
		// Same parse-and-store path, writing the diastolic minimum.
		public void onTextChanged(CharSequence s, int start, int before, int count) {		
			double newValue = -1.0;
			try {
				newValue = Utils.parseFormattedValue(s.toString());				
			} catch (ParseException e) {
				// unparsable text leaves the value at -1
			}
			mSettingsCardio.setMinDiaValue(newValue);
	        checkValidity();
		}
	};	
	
	private TextWatcher mDiastoleMaxValueTextWatcher = new TextWatcher(){
    	
		public void afterTextChanged(Editable s) { }
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		
		// Same parse-and-store path, writing the diastolic maximum.
		public void onTextChanged(CharSequence s, int start, int before, int count) {		
			double newValue = -1.0;
			try {
				newValue = Utils.parseFormattedValue(s.toString());				
			} catch (ParseException e) {
				// unparsable text leaves the value at -1
			}
			mSettingsCardio.setMaxDiaValue(newValue);
	        checkValidity();
		}
	};	
	
	private TextWatcher mPulseMinValueTextWatcher = new TextWatcher(){
    	
		public void afterTextChanged(Editable s) { }
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		
		// Same parse-and-store path, writing the pulse minimum.
		public void onTextChanged(CharSequence s, int start, int before, int count) {		
			double newValue = -1.0;
			try {
				newValue = Utils.parseFormattedValue(s.toString());				
			} catch (ParseException e) {
				// unparsable text leaves the value at -1
			}
			mSettingsCardio.setMinPulseValue(newValue);
	        checkValidity();
		}
	};	

	private TextWatcher mPulseMaxValueTextWatcher = new TextWatcher(){
    	
		public void afterTextChanged(Editable s) { }
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		
		// Same parse-and-store path, writing the pulse maximum.
		public void onTextChanged(CharSequence s, int start, int before, int count) {		
			double newValue = -1.0;
			try {
				newValue = Utils.parseFormattedValue(s.toString());				
			} catch (ParseException e) {
				// unparsable text leaves the value at -1
			}
			mSettingsCardio.setMaxPulseValue(newValue);
	        checkValidity();
		}
	};	
	
	/**
	 * Sets the text of all target value texts from the current user set values
	 */
	private void setTargetValueTexts() {
		// All six values are read before any text changes, so rewriting one field cannot alter
		// what the others show.
		double minSysValue = mSettingsCardio.getMinSysValue();
		double maxSysValue = mSettingsCardio.getMaxSysValue();
		double minDiaValue = mSettingsCardio.getMinDiaValue();
		double maxDiaValue = mSettingsCardio.getMaxDiaValue();
		double minPulseValue = mSettingsCardio.getMinPulseValue();
		double maxPulseValue = mSettingsCardio.getMaxPulseValue();
		int bpfd = CardioUtils.getBloodPressureFractionDigits();
		int pfd = CardioUtils.getPulseFractionDigits();
		
		// remove change listeners so setting the texts does not trigger them
        mSystoleMinValueEdit.removeTextChangedListener(mSystoleMinValueTextWatcher);
        // The listeners come off first because setText would otherwise fire the watchers, parse
        // the new text back into mSettingsCardio and revalidate once per field.
        mSystoleMaxValueEdit.removeTextChangedListener(mSystoleMaxValueTextWatcher);
        
        mDiastoleMinValueEdit.removeTextChangedListener(mDiastoleMinValueTextWatcher);
        mDiastoleMaxValueEdit.removeTextChangedListener(mDiastoleMaxValueTextWatcher);
                
        mPulseMinValueEdit.removeTextChangedListener(mPulseMinValueTextWatcher);
        mPulseMaxValueEdit.removeTextChangedListener(mPulseMaxValueTextWatcher);
    	
		// A negative value becomes an empty field; blood pressure fields use the blood pressure
		// fraction digits, pulse fields the pulse digits.
		mSystoleMinValueEdit.setText(minSysValue < 0 ? "" : Utils.getFormattedValue(minSysValue, bpfd));
		mSystoleMaxValueEdit.setText(maxSysValue < 0 ? "" : Utils.getFormattedValue(maxSysValue, bpfd));

		mDiastoleMinValueEdit.setText(minDiaValue < 0 ? "" : Utils.getFormattedValue(minDiaValue, bpfd));
		mDiastoleMaxValueEdit.setText(maxDiaValue < 0 ? "" : Utils.getFormattedValue(maxDiaValue, bpfd));
		
		mPulseMinValueEdit.setText(minPulseValue < 0 ? "" : Utils.getFormattedValue(minPulseValue, pfd));
		mPulseMaxValueEdit.setText(maxPulseValue < 0 ? "" : Utils.getFormattedValue(maxPulseValue, pfd));

		// set listeners again
        mSystoleMinValueEdit.addTextChangedListener(mSystoleMinValueTextWatcher);
        // Re-attaching restores the user-edit path; every watcher removed above must be added
        // back, or that field stops updating the settings.
        mSystoleMaxValueEdit.addTextChangedListener(mSystoleMaxValueTextWatcher);
        
        mDiastoleMinValueEdit.addTextChangedListener(mDiastoleMinValueTextWatcher);
        mDiastoleMaxValueEdit.addTextChangedListener(mDiastoleMaxValueTextWatcher);
                
        mPulseMinValueEdit.addTextChangedListener(mPulseMinValueTextWatcher);
        mPulseMaxValueEdit.addTextChangedListener(mPulseMaxValueTextWatcher);	
	}
		
	/**
	 * Checks all values if they are valid and sets background colour for the corresponding edit texts
	 */
	private void checkValidity() {		
		// The flag starts true and any failing field clears it, so one invalid value among the six
		// is enough to block submit.
		mCardioValuesValid = true; // assume it is valid- set to false if a check returns false
		
		int valuesType = mSettingsCardio.getDefinedValuesType();
		// Type 0 shows all fields grey and disabled and skips the per-field checks entirely.
		if (valuesType == 0) { // who
			// set all backgrounds grey
			mSystoleMinValueEdit.setBackgroundResource(R.drawable.min_edit_background_gray);
			mSystoleMaxValueEdit.setBackgroundResource(R.drawable.max_edit_background_gray);
			mDiastoleMinValueEdit.setBackgroundResource(R.drawable.min_edit_background_gray);
			mDiastoleMaxValueEdit.setBackgroundResource(R.drawable.max_edit_background_gray);
			mPulseMinValueEdit.setBackgroundResource(R.drawable.min_edit_background_gray);
			mPulseMaxValueEdit.setBackgroundResource(R.drawable.max_edit_background_gray);
			setEditTextsEnabled(false);
			// hide keyboard (if it is open) for editing values
			InputMethodManager imm = (InputMethodManager)getSystemService( INPUT_METHOD_SERVICE );
			// The soft keyboard is hidden for each field's window, since a disabled field could
			// otherwise keep the keyboard open.
			imm.hideSoftInputFromWindow(mSystoleMinValueEdit.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(mSystoleMaxValueEdit.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(mDiastoleMinValueEdit.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(mDiastoleMaxValueEdit.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(mPulseMinValueEdit.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(mPulseMaxValueEdit.getWindowToken(), 0);

		} else { // custom
			// In custom mode each field is judged by its own validity getter: normal background
			// when valid, red background and a cleared flag when not.
			if(mSettingsCardio.isMinSysValueValid())
				mSystoleMinValueEdit.setBackgroundResource(R.drawable.min_edit_background);
			else {
				mSystoleMinValueEdit.setBackgroundResource(R.drawable.min_edit_background_red);
				mCardioValuesValid = false;
			}
			
			if(mSettingsCardio.isMaxSysValueValid())
				mSystoleMaxValueEdit.setBackgroundResource(R.drawable.max_edit_background);
			else {
				mSystoleMaxValueEdit.setBackgroundResource(R.drawable.max_edit_background_red);
				mCardioValuesValid = false;
			}
			
			if(mSettingsCardio.isMinDiaValueValid())
				mDiastoleMinValueEdit.setBackgroundResource(R.drawable.min_edit_background);
			else {
				mDiastoleMinValueEdit.setBackgroundResource(R.drawable.min_edit_background_red);
				mCardioValuesValid = false;
			}
			
			if(mSettingsCardio.isMaxDiaValueValid())
				mDiastoleMaxValueEdit.setBackgroundResource(R.drawable.max_edit_background);
			else {
				mDiastoleMaxValueEdit.setBackgroundResource(R.drawable.max_edit_background_red);
				mCardioValuesValid = false;
			}
			
			if(mSettingsCardio.isMinPulseValueValid())
				mPulseMinValueEdit.setBackgroundResource(R.drawable.min_edit_background);
			else {
				mPulseMinValueEdit.setBackgroundResource(R.drawable.min_edit_background_red);
				mCardioValuesValid = false;
			}
			
			if(mSettingsCardio.isMaxPulseValueValid())
				mPulseMaxValueEdit.setBackgroundResource(R.drawable.max_edit_background);
			else {
				mPulseMaxValueEdit.setBackgroundResource(R.drawable.max_edit_background_red);
				mCardioValuesValid = false;
			}
			// Custom values are editable only in this branch; the "who" branch disables all six
			// fields.
			setEditTextsEnabled(true);
		}
		
	}	

	/**
	 * Invalid values show the error dialog; unchanged values either save or move on; changed
	 * values save directly in initial setup and otherwise ask for confirmation.
	 */
	public void submit(View v) {
		if(!mCardioValuesValid) {
			// show dialog
			showVitadockDialog(INCORRECT_VALUE_DIALOG);
		} 
		else if (mSettingsCardio.equals(mStartSettingsCardio)) {
			// no changes, go on
			if(!mStartSettingsCardio.wasSettingsSet()) {
				// Even without changes, settings that were never set are saved, so the reached
				// values get stored before moving on.
				saveAndQuit();
			} else {
				confirmActivity();
			}
		} else {
			SoundManager.getInstance().play(13);
			if(mInitialSetup) {
				saveAndQuit();
			} else {
				showVitadockDialog(CONFIRM_DIALOG);
			}
		}
	}
	
	/**
	 * Saves current set cardio target values to database 
	 * and quits this activity
	 */
	private void saveAndQuit() {

		// A database failure shows an alert, but confirmActivity still runs, so the screen closes
		// whether or not the save succeeded.
		try {
			SettingsManager.getInstance().saveCardioSettings(mSettingsCardio);
		} catch (DataBaseException e) {
			// inform user - could not save data
			Alert.showExceptionAlert(this, e);
		}
		// Continuing to the queued activity happens after the save attempt, so the next screen
		// starts after the settings are written.
		confirmActivity();					
	}	
	
	/**
	 * Enables and disabled edit texts
	 * @param textsEnabled boolean if edit texts should be enabled 
	 */
	private void setEditTextsEnabled(boolean textsEnabled) {
		// Applies one enabled state to all six value fields; called only from checkValidity.
		mSystoleMinValueEdit.setEnabled(textsEnabled);
		mSystoleMaxValueEdit.setEnabled(textsEnabled);		
		mDiastoleMinValueEdit.setEnabled(textsEnabled);
		mDiastoleMaxValueEdit.setEnabled(textsEnabled);		
		mPulseMinValueEdit.setEnabled(textsEnabled);
		mPulseMaxValueEdit.setEnabled(textsEnabled);
	}
	

	/**
	 * View-argument handlers that open the picker dialog for their field; onPrepareDialog seeds it
	 * with the field's current value.
	 */
	public void pulseMinValue(View v) {
		showVitadockDialog(PULSE_MIN_DIALOG);
	}
	
	public void pulseMaxValue(View v) {
		showVitadockDialog(PULSE_MAX_DIALOG);
	}	

	public void systoleMinValue(View v) {
		showVitadockDialog(SYSTOLE_MIN_DIALOG);
	}
	
	public void systoleMaxValue(View v) {
		showVitadockDialog(SYSTOLE_MAX_DIALOG);
	}
	
	public void diastoleMinValue(View v) {
		showVitadockDialog(DIASTOLE_MIN_DIALOG);
	}
	
	public void diastoleMaxValue(View v) {
		showVitadockDialog(DIASTOLE_MAX_DIALOG);
	}	
}
