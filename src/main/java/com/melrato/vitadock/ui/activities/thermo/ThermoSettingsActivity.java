/*
 * Lets the user edit thermometer target settings: the unit, and whether target values are
 * predefined (toggle index 0) or custom (index 1) with min and max fields. The stored settings are
 * cloned so that the untouched original can be compared with equals to detect unsaved edits. Field
 * text flows through the text watchers into the clone, and each change re-runs checkValidity,
 * which recolours the fields and sets the flag that submit reads. Submit and back choose between
 * saving, confirm or discard dialogs, and, during initial setup, moving on through an
 * ActivitiesQueue.
 */
package com.melrato.vitadock.ui.activities.thermo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ToggleButton;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.ThermoUtils;
import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.helpers.ThermoHelper;
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.models.SettingsThermo;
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

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public class ThermoSettingsActivity extends VitadockActivity {
	/**
	 * Dialog ids passed to showVitadockDialog; onCreateDialog builds each one and onPrepareDialog
	 * refreshes it before it is shown.
	 */
	private static final int DISCARD_DIALOG = 0;
	private static final int CONFIRM_DIALOG = 1;
	private static final int INCORRECT_VALUE_DIALOG= 2;
	private static final int LEAVE_INITIAL_DIALOG = 3;
	private static final int PICK_THERMO_LOW_DIALOG = 4;
    private static final int PICK_THERMO_HI_DIALOG = 5;
    
	/**
	 * Snapshot of the stored settings; it is never edited here, so equals against it tells whether
	 * the user changed anything.
	 */
	private SettingsThermo mStartSettingsThermo;
	/**
	 * Working copy that the toggles and fields edit; saveAndQuit persists this object.
	 */
	private SettingsThermo mSettingsThermo;
	private VDButton mTemperatureMaxValueEdit;
	private VDButton mTemperatureMinValueEdit;
	private VDTextView mTemperatureLabel;
	private ToggleGroup mUnitsGroup;
	private ToggleGroup mValuesTypeGroup;
	/**
	 * Result of the last checkValidity run; false only when custom values are selected and the min
	 * or max value is judged invalid.
	 */
	private boolean	mThermoValuesValid;
	/**
	 * Read from the "initial_setup" intent extra; back then offers to leave the setup flow, and
	 * submit saves changes without asking.
	 */
	private boolean	mInitialSetup;
	
	
	/**
	 * Runs on every text change, including picker results written with setText, so the clone
	 * always mirrors what the min field shows.
	 */
	private TextWatcher mTemperatureMinValueTextWatcher = new TextWatcher()
    {
        public void afterTextChanged( Editable value ) {
        }

        public void beforeTextChanged( CharSequence cs, int start, int count, int after ) {
        }

        public void onTextChanged( CharSequence s, int start, int before, int count ) {
            // Kept when parsing fails, for example on empty text, so the stored value becomes
            // negative; setTargetValueTexts shows a negative value as an empty field.
            double newValue = -1;
            
            try {
                newValue = Utils.parseFormattedValue( s.toString() );
            }
            catch ( ParseException e ) { }

            mSettingsThermo.setMinTargetTemperature( newValue );
            checkValidity();
        }
    };

    /**
     * Mirror of the min watcher for the max field.
     */
    private TextWatcher mTemperatureMaxValueTextWatcher = new TextWatcher()
    {
        public void afterTextChanged( Editable value ) {
        }

        public void beforeTextChanged( CharSequence cs, int start, int count, int after ) {
        }

        public void onTextChanged( CharSequence s, int start, int before, int count ) {
            double newValue = -1;
            
            try {
                newValue = Utils.parseFormattedValue( s.toString() );
            }
            catch ( ParseException e ) { }

            mSettingsThermo.setMaxTargetTemperature( newValue );
            checkValidity();
        }
    };
	
	@Override
	public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.thermo_settings );

        mStartSettingsThermo = SettingsManager.getInstance().getThermoSettings();
        // Edits go to a clone so that mStartSettingsThermo keeps the loaded values for the change
        // checks in onBackPressed and submit.
        mSettingsThermo = ( SettingsThermo )mStartSettingsThermo.clone();
        mSettingsThermo.setSettings();
        mThermoValuesValid = true;

        mUnitsGroup = new ToggleGroup();
        mValuesTypeGroup = new ToggleGroup( -1 );

        // The toggle indices are the unit codes passed to setUnit; unit 1 is the one the pickers
        // treat as whole-number entry.
        mUnitsGroup.addToggleButton( 0, ( ToggleButton )findViewById( R.id.celsius_button ) );
        mUnitsGroup.addToggleButton( 1, ( ToggleButton )findViewById( R.id.fahrenheit_button ) );

        // Index 0 makes checkValidity grey out and disable both fields; index 1 enables them with
        // per-field validation.
        mValuesTypeGroup.addToggleButton( 0, ( ToggleButton )findViewById( R.id.who_button ) );
        mValuesTypeGroup.addToggleButton( 1, ( ToggleButton )findViewById( R.id.custom_button ) );
        int DefinedValuesType = mSettingsThermo.getDefinedValuesType();
        mValuesTypeGroup.selectButton( DefinedValuesType );

        int unit = mSettingsThermo.getUnit();
        mUnitsGroup.selectButton( unit );

        mTemperatureMinValueEdit = ( VDButton )findViewById( R.id.thermo_min_value_edit );
        mTemperatureMaxValueEdit = ( VDButton )findViewById( R.id.thermo_max_value_edit );
        mTemperatureLabel = ( VDTextView )findViewById( R.id.thermo_target_label );
        
        // Watchers are attached before setTargetValueTexts, which detaches them around its own
        // setText calls and then reattaches them.
        mTemperatureMinValueEdit.addTextChangedListener( mTemperatureMinValueTextWatcher );
        mTemperatureMaxValueEdit.addTextChangedListener( mTemperatureMaxValueTextWatcher );

        setTargetValueTexts();
        
        // Runs once at start so the field colours, enabled state and mThermoValuesValid match the
        // loaded values before any input.
        checkValidity();

        mInitialSetup = getIntent().getBooleanExtra( "initial_setup", false );

        // A unit change reformats both fields with the new unit's fraction digits and revalidates
        // them.
        mUnitsGroup.setOnSelectionChanged( new ToggleGroup.ToggleListener() {
            @Override
            public void onSelectionChanged( int selection ) {
                mSettingsThermo.setUnit( selection );
                setTargetValueTexts();
                checkValidity();
            }
        } );

        mValuesTypeGroup.setOnSelectionChanged( new ToggleGroup.ToggleListener() {
            @Override
            public void onSelectionChanged( int selection ) {
                mSettingsThermo.setDefinedValuesType( selection );
                setTargetValueTexts();
                checkValidity();
            }
        } );
        
    }
            
    @Override
    protected Dialog onCreateDialog( int id ) {
        AlertDialog dialog = null;

        switch ( id ) {
            case DISCARD_DIALOG: {
                String message = getResources().getString( R.string.thermo_settings_discard_changes );
                dialog = new AlertDialog.Builder( this )
                                        .setMessage( message )
                                        .setIcon( null )
                                        .setPositiveButton( getResources().getString( R.string.common_yes ), 
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick( DialogInterface dialog, int whichButton ) {
                                                        SoundManager.getInstance().play( 6 );
                                                        closeActivity();
                                                    }
                                                } )
                                        .setNegativeButton( getResources().getString( R.string.common_no ), new PopupCancelPlayer() )
                                        .create();
                // Only the buttons can dismiss the dialog, so a stray tap cannot skip the choice.
                dialog.setCanceledOnTouchOutside( false );
            } break;

            case CONFIRM_DIALOG: {
                String message = getResources().getString( R.string.thermo_settings_confirm_changes );
                dialog = new AlertDialog.Builder( this )
                                        .setMessage( message )
                                        .setIcon( null )
                                        .setPositiveButton( getResources().getString( R.string.common_yes ),
                                                            new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                                    SoundManager.getInstance().play( 6 );
                                                                    saveAndQuit();
                                                                }
                                                            } )
                                        .setNegativeButton( getResources().getString( R.string.common_no ), new PopupCancelPlayer() )
                                        .create();
                dialog.setCanceledOnTouchOutside( false );
            } break;

            case INCORRECT_VALUE_DIALOG: {
                String message = getIncorrectMessageString();
                dialog = new AlertDialog.Builder( this )
                                        .setMessage( message )
                                        .setIcon( null )
                                        .setNeutralButton( getResources().getString( R.string.common_ok ), new PopupConfirmPlayer() )
                                        .create();
                dialog.setCanceledOnTouchOutside( false );
            } break;
            // Leaves the setup flow without saving, calling finish directly and skipping the
            // transition that closeActivity applies.
            case LEAVE_INITIAL_DIALOG: {
                String message = getResources().getString( R.string.personal_settings_leave_inital );
                dialog = new AlertDialog.Builder( this )
                                        .setMessage( message )
                                        .setIcon( null )
                                        .setPositiveButton( getResources().getString( R.string.common_yes ),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick( DialogInterface dialog, int whichButton ) {
                                                        SoundManager.getInstance().play( 6 );
                                                        finish();
                                                    }
                                                } )
                                        .setNegativeButton( getResources().getString( R.string.common_no ), new PopupCancelPlayer() )
                                        .create();
                dialog.setCanceledOnTouchOutside( false );
            } break;
            
 
            case PICK_THERMO_LOW_DIALOG: {
            	// Unit 1 uses whole-number entry; any other unit uses the fraction digits that
            	// ThermoUtils gives for it.
            	boolean integerValue = (mSettingsThermo.getUnit() == 1) 
						? true : false;
            	final int fractionDigits = ThermoUtils.getFractionDigits(mSettingsThermo.getUnit());
				// Picker range is 0 to 999. The chosen value is written into the field, and that
				// fires the min watcher, which updates the settings and revalidates. For example,
				// an integer picker value of 98.0 is written as "98".
				dialog = new ValuePicker(this,                                     
						new ValuePicker.OnValueSetListener() {
							public void 
							onValueSet(ValuePicker view, double value) {
								mTemperatureMinValueEdit.setText(view.isIntegerValue() 
										? "" + (int)value
										: "" + Utils.getFormattedValue(value, fractionDigits)); 
							}
						}, 0, 999, getString(ThermoHelper.getUnitTextID(mSettingsThermo.getUnit())), integerValue, R.layout.gluco_glucose_picker);
            } break;
            
            case PICK_THERMO_HI_DIALOG: {
            	boolean integerValue = (mSettingsThermo.getUnit() == 1) 
						? true : false;
            	final int fractionDigits = ThermoUtils.getFractionDigits(mSettingsThermo.getUnit());
				dialog = new ValuePicker(this,                                     
						new ValuePicker.OnValueSetListener() {
							public void 
							onValueSet(ValuePicker view, double value) {
								mTemperatureMaxValueEdit.setText(view.isIntegerValue() 
										? "" + (int)value
										: "" + Utils.getFormattedValue(value, fractionDigits)); 
							}
						}, 0, 999, getString(ThermoHelper.getUnitTextID(mSettingsThermo.getUnit())), integerValue, R.layout.gluco_glucose_picker);

            } break;
            
        }

        // Null is returned for an id that none of the cases handle.
        return dialog;
    }
    
    @Override
    protected void onPrepareDialog (int id, Dialog dialog) {
    	((AlertDialog)dialog).setCanceledOnTouchOutside(false);
    	boolean integerValue = false;
    	String editText = ""; 
    	
    	switch ( id ) {
    		case INCORRECT_VALUE_DIALOG: {
    			// The allowed range in the message depends on the current unit, so it is rebuilt
    			// each time the dialog is shown.
    			String message = getIncorrectMessageString();
    			( ( AlertDialog ) dialog ).setMessage( message );
    		} break;
    		
    		case PICK_THERMO_LOW_DIALOG: {
    			integerValue = mSettingsThermo.getUnit() == 1;
        		editText = mTemperatureMinValueEdit.getText() + "";
        		// An empty field, which is how a negative stored value is shown, starts the picker
        		// at 0.
        		if (editText.equals("")){
        			editText = "0";
        		}
    			((ValuePicker)dialog).setUnitsString(getString(ThermoHelper.getUnitTextID(mSettingsThermo.getUnit())));
    			if (integerValue) {
	    			((ValuePicker)dialog).setValueTypeInt();      
					((ValuePicker)dialog).setInitialEntry(Integer.parseInt(editText), 0);
    			} else {
    				((ValuePicker)dialog).setValueTypeDouble();      
    				// Field text is parsed with the default locale's number format. When parsing
    				// fails, the trace is printed and setInitialEntry is not called.
    				NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());
    				try {
						((ValuePicker)dialog).setInitialEntry(nf.parse(editText).doubleValue(), 0);
					} catch (ParseException e) {
						e.printStackTrace();
					}
    				
    			}
    		} break;
    		
            case PICK_THERMO_HI_DIALOG: {
            	integerValue = mSettingsThermo.getUnit() == 1;
        		((ValuePicker)dialog).setUnitsString(getString(ThermoHelper.getUnitTextID(mSettingsThermo.getUnit())));
        		editText = mTemperatureMaxValueEdit.getText() + "";
        		if (editText.equals("")){
        			editText = "0";
        		}
    			if (integerValue) {
	    			((ValuePicker)dialog).setValueTypeInt();      
	    			((ValuePicker)dialog).setInitialEntry(Integer.parseInt(editText), 0);
    			} else {
    				((ValuePicker)dialog).setValueTypeDouble();      
    				NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());
    				try {
    					((ValuePicker)dialog).setInitialEntry(nf.parse(editText).doubleValue(), 0);
    				} catch (ParseException e) {
    					e.printStackTrace();
    				}
    			}
            } break;
        }
    }

	/**
	 * Builds the error text from the allowed temperature range of the current unit. The lower
	 * bound goes through ceilEx and the upper through floorEx at the unit's fraction digits, then
	 * both are formatted with the same digits. The format arguments are min, max and the unit
	 * label, in that order.
	 */
	private String getIncorrectMessageString() {
		int unit = mSettingsThermo.getUnit();
		final int fractionDigits = ThermoUtils.getFractionDigits( unit );
		String message = getResources().getString( R.string.thermo_settings_incorrect_values );

		String minAllowedValue = Utils.getFormattedValue( 
				Utils.ceilEx( ThermoUtils.getMinAllowedTemperature( unit ), fractionDigits ), 
				fractionDigits );
		String maxAllowedValue = Utils.getFormattedValue( 
				Utils.floorEx( ThermoUtils.getMaxAllowedTemperature( unit ), fractionDigits ), 
				fractionDigits );
		message = String.format( message, minAllowedValue, maxAllowedValue, getResources().getString( ThermoHelper.getUnitTextID( unit ) ) );
		return message;
	}
	
    @Override
    public void onBackPressed() {
        if ( mInitialSetup ) {
            showVitadockDialog( LEAVE_INITIAL_DIALOG );
        }
        else if ( mSettingsThermo.equals( mStartSettingsThermo ) ) {
            closeActivity();
        }
        else {
            showVitadockDialog( DISCARD_DIALOG );
        }
    }
    
    /**
     * When the intent carries an ActivitiesQueue, the next activity is started with
     * "initial_setup" set to true before this one closes. Without a queue, the activity only
     * closes.
     */
    private void confirmActivity() {
        Bundle data = getIntent().getExtras();

        if ( data != null ) {
            ActivitiesQueue activitiesQueue = ( ActivitiesQueue )data.getParcelable( ActivitiesQueue.INTENT_PARAM_NAME );

            if ( activitiesQueue != null ) {
                Intent i = new Intent();
                i.putExtra( "initial_setup", true );
                activitiesQueue.goToNextActivity( this, i );
            }
        }

        closeActivity();
    }

    /**
     * The transition override is applied after finish so that the closing uses the fade-out
     * animation.
     */
    private void closeActivity() {
        finish();
        overridePendingTransition( R.anim.hold_behind, R.anim.fade_out );
    }

    /**
     * Click handler bound by its View parameter; it follows the same path as the back key.
     */
    public void close( View view ) {
        onBackPressed();
        SoundManager.getInstance().play( 12 );
    }
    
    /**
     * Rewrites the label and both fields from the settings. The watchers are detached around
     * setText; otherwise each call would parse the formatted text and store it back in place of
     * the held value. A negative value is shown as an empty field.
     */
    private void setTargetValueTexts() {
        int unit = mSettingsThermo.getUnit();
        double minTemperature = mSettingsThermo.getMinTargetTemperature();
        double maxTemperature = mSettingsThermo.getMaxTargetTemperature();
        final int fractionDigits = ThermoUtils.getFractionDigits( unit );

        String label = getResources().getString( R.string.thermo_settings_target_value );
        label = String.format( label, getResources().getString( ThermoHelper.getUnitTextID( unit ) ) );
        mTemperatureLabel.setText( label );

        mTemperatureMinValueEdit.removeTextChangedListener( mTemperatureMinValueTextWatcher );
        mTemperatureMaxValueEdit.removeTextChangedListener( mTemperatureMaxValueTextWatcher );

        mTemperatureMinValueEdit.setText( minTemperature < 0 
                ? ""
                : Utils.getFormattedValue( minTemperature, fractionDigits ) );
        mTemperatureMaxValueEdit.setText( maxTemperature < 0 
                ? ""
                : Utils.getFormattedValue( maxTemperature, fractionDigits ) );

        mTemperatureMinValueEdit.addTextChangedListener( mTemperatureMinValueTextWatcher );
        mTemperatureMaxValueEdit.addTextChangedListener( mTemperatureMaxValueTextWatcher );
    }
    
    /**
     * Starts from valid and clears the flag only on the custom branch. With predefined values the
     * flag stays true whatever the min and max values are.
     */
    private void checkValidity() {
        mThermoValuesValid = true;

        if ( mSettingsThermo.getDefinedValuesType() == 0 ) {
            mTemperatureMinValueEdit.setBackgroundResource( R.drawable.min_edit_background_gray );
            mTemperatureMaxValueEdit.setBackgroundResource( R.drawable.max_edit_background_gray );

            setEditTextsEnabled( false );

            // The fields are disabled on this branch, so any open soft keyboard for them is
            // hidden.
            InputMethodManager imm = ( InputMethodManager )getSystemService( Context.INPUT_METHOD_SERVICE );
            imm.hideSoftInputFromWindow( mTemperatureMinValueEdit.getWindowToken(), 0 );
            imm.hideSoftInputFromWindow( mTemperatureMaxValueEdit.getWindowToken(), 0 );
        }
        else {
            // Each field is judged on its own, so both can be red at the same time; either one
            // being invalid blocks submit.
            if ( mSettingsThermo.isMinTemperatureValid() ) {
                mTemperatureMinValueEdit.setBackgroundResource( R.drawable.min_edit_background );
            }
            else {
                mTemperatureMinValueEdit.setBackgroundResource( R.drawable.min_edit_background_red );
                mThermoValuesValid = false;
            }
            
            if ( mSettingsThermo.isMaxTemperatureValid() ) {
                mTemperatureMaxValueEdit.setBackgroundResource( R.drawable.max_edit_background );
            }
            else {
                mTemperatureMaxValueEdit.setBackgroundResource( R.drawable.max_edit_background_red );
                mThermoValuesValid = false;
            }

            setEditTextsEnabled( true );
        }
    }
    
    /**
     * With invalid values, only the error dialog is shown. With no edits, settings that were never
     * stored are saved to persist them, and stored ones just continue the flow. With edits,
     * initial setup saves straight away; otherwise the user must confirm first.
     */
    public void submit( View view ) {
        if ( !mThermoValuesValid ) {
            showVitadockDialog( INCORRECT_VALUE_DIALOG );
        }
        else {
            if ( mSettingsThermo.equals( mStartSettingsThermo ) ) {
                if( !mStartSettingsThermo.wasSettingsSet() ) {
                    saveAndQuit();
                }
                else {
                    confirmActivity();
                }
            }
            else {
                if ( mInitialSetup ) {
                    SoundManager.getInstance().play( 13 );
                    saveAndQuit();
                }
                else {
                    showVitadockDialog( CONFIRM_DIALOG );
                }
            }
        }
    }

    /**
     * A DataBaseException only shows an alert; confirmActivity still runs, so the screen moves on
     * even when the save failed.
     */
    private void saveAndQuit(){
        try {
            SettingsManager.getInstance().saveThermoSettings( mSettingsThermo );
        }
        catch ( DataBaseException e ) {
            Alert.showExceptionAlert( ThermoSettingsActivity.this, e );
        }
        confirmActivity();
    }

    private void setEditTextsEnabled( boolean textsEnabled ) {
        mTemperatureMinValueEdit.setEnabled( textsEnabled );
        mTemperatureMaxValueEdit.setEnabled( textsEnabled );
    }

    /**
     * Click handlers for the value buttons; they open the pickers, which write their result back
     * into the matching field.
     */
    public void minValueButton( View v ) {
    	showVitadockDialog( PICK_THERMO_LOW_DIALOG ); 
    }

    public void maxValueButton( View v ) {
    	showVitadockDialog( PICK_THERMO_HI_DIALOG );
    }
}
