/*
 * Edits the weight target settings: unit, entry mode, athlete mode and aimed weight. onCreate
 * keeps the stored settings as mStartSettingsTarget and works on a clone, mSettingsTarget, which
 * the toggle groups, the athlete button and the weight picker all change; equals between the two
 * decides whether anything changed. submit and onBackPressed choose between saving, confirming,
 * discarding or leaving, and after a save confirmActivity can hand over to the next screen of an
 * ActivitiesQueue carried in the intent extras. The static helpers turn a weight into text with
 * its unit, splitting stones into stones and pounds.
 */
package com.melrato.vitadock.ui.activities.target;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.TargetUtils;
import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.helpers.TargetHelper;
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.models.SettingsTarget;
import com.melrato.vitadock.sound.SoundManager;
import com.melrato.vitadock.ui.activities.common.VitadockActivity;
import com.melrato.vitadock.ui.activities.common.WeightPicker;
import com.melrato.vitadock.ui.widgets.PopupCancelPlayer;
import com.melrato.vitadock.ui.widgets.ToggleGroup;
import com.melrato.vitadock.ui.widgets.VDButton;
import com.melrato.vitadock.utils.ActivitiesQueue;
import com.melrato.vitadock.utils.Alert;
import com.melrato.vitadock.utils.Utils;

public class TargetSettingsActivity extends VitadockActivity
{
    private static final int DISCARD_DIALOG = 0;
    private static final int CONFIRM_DIALOG = DISCARD_DIALOG + 1;
    private static final int LEAVE_INITIAL_DIALOG = CONFIRM_DIALOG + 1;
    private static final int PICK_WEIGHT_DIALOG = LEAVE_INITIAL_DIALOG + 1;

    private SettingsTarget  mSettingsTarget;
    private ToggleGroup     mUnitsGroup;
    private ToggleGroup     mEntryModesGroup;
    private CompoundButton  mAthleteButton;
    private VDButton        mWeightText;
    /**
     * True when the screen is opened with the initial_setup extra; it changes what back does and
     * skips the confirmation on submit.
     */
    private boolean         mInitialSetup;

    /**
     * The settings as loaded, kept unchanged as the reference for equals.
     */
    private SettingsTarget mStartSettingsTarget;

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.target_settings );
        
        mStartSettingsTarget = SettingsManager.getInstance().getTargetSettings();
        // Edits go to this copy, so they can be compared with the loaded settings and dropped
        // without touching them.
        mSettingsTarget = (SettingsTarget)mStartSettingsTarget.clone();
        
        mSettingsTarget.setSettings();
        
        mUnitsGroup = new ToggleGroup(-1);
        mEntryModesGroup = new ToggleGroup();
        
        // Button ids are the unit values themselves: 0 kg, 1 lb, 2 stones, which the formatting
        // helpers below also treat as stones.
        mUnitsGroup.addToggleButton(0, (ToggleButton)findViewById(R.id.kg_button));
        mUnitsGroup.addToggleButton(1, (ToggleButton)findViewById(R.id.lb_button));
        mUnitsGroup.addToggleButton(2, (ToggleButton)findViewById(R.id.stones_button));
        
        // Normal entry mode is stored as 1 and simple as 0.
        mEntryModesGroup.addToggleButton(1, (ToggleButton)findViewById(R.id.normal_button));
        mEntryModesGroup.addToggleButton(0, (ToggleButton)findViewById(R.id.simple_button));

        mWeightText  = (VDButton)findViewById(R.id.weight_edit);
        
        int unit = mSettingsTarget.getUnit();
        
        // The listeners are attached only further down, so these initial selections do not write
        // back into the settings.
        mUnitsGroup.selectButton(unit);

        int entryMode =  mSettingsTarget.getInputMode();

        mEntryModesGroup.selectButton(entryMode);

        mInitialSetup = getIntent().getBooleanExtra("initial_setup", false);

        setTargetWeightText();

        mAthleteButton = (CompoundButton)findViewById(R.id.athlete_button);
        
        mAthleteButton.setChecked( mSettingsTarget.getIsAthleteMode() );
        
        // A unit change also refreshes the target text, because the aimed value is shown in the
        // settings unit.
        mUnitsGroup.setOnSelectionChanged(new ToggleGroup.ToggleListener() {
            public void onSelectionChanged( int selection )
            {
                mSettingsTarget.setUnit(selection);
                
                setTargetWeightText();
            }});
        
        mEntryModesGroup.setOnSelectionChanged(new ToggleGroup.ToggleListener(){
            public void onSelectionChanged( int selection )
            {
                mSettingsTarget.setInputMode(selection);
            }});
        
    }

    @Override
    protected Dialog onCreateDialog( int id )
    {
        AlertDialog dialog = null;

        switch( id )
        {
            case DISCARD_DIALOG:

                String discardMsg = getResources().getString(R.string.target_settings_discard_changes);

                // Yes closes without saving anything from the working copy.
                dialog = new AlertDialog.Builder(this).setMessage(discardMsg).setIcon(null).
                        setPositiveButton(getResources().getString(R.string.common_yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                SoundManager.getInstance().play(6);
                                closeActivity();
                            }
                        }).setNegativeButton(getResources().getString(R.string.common_no),new PopupCancelPlayer()).create();

                dialog.setCanceledOnTouchOutside(false);
                break;

            case CONFIRM_DIALOG:

                String confirmMsg = getResources().getString(R.string.target_settings_confirm_changes);

                dialog = new AlertDialog.Builder(this).setMessage(confirmMsg).setIcon(null).
                        setPositiveButton(getResources().getString(R.string.common_yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                SoundManager.getInstance().play(6);
                                saveAndQuit();
                            }
                        }).setNegativeButton(getResources().getString(R.string.common_no),new PopupCancelPlayer()).create();

                dialog.setCanceledOnTouchOutside(false);
                break;

            case LEAVE_INITIAL_DIALOG:
                String leaveMsg = getResources().getString(R.string.personal_settings_leave_inital);

                // Yes calls finish directly, without the closing transition and without the queue
                // handoff.
                dialog = new AlertDialog.Builder(this).setMessage(leaveMsg).setIcon(null).
                        setPositiveButton(getResources().getString(R.string.common_yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                SoundManager.getInstance().play(6);
                                finish();
                            }}).
                        setNegativeButton(getResources().getString(R.string.common_no),new PopupCancelPlayer()).create();
                dialog.setCanceledOnTouchOutside(false);
                break;

            case PICK_WEIGHT_DIALOG:
            	
            	// The unit chosen in the picker replaces the settings unit first; the weight is
            	// then clamped to that unit's allowed range, so a value below the minimum is
            	// raised to the minimum and one above the maximum is lowered to it before it is
            	// stored.
            	WeightPicker picker = new WeightPicker(this, new WeightPicker.OnWeightSetListener() {

					@Override
					public void onWeightSet( WeightPicker view, double weight, int unit )
					{
						mSettingsTarget.setUnit(unit);
						
						double minValue = WeightPicker.getMinAllowedWeightValue(unit);
						double maxValue = WeightPicker.getMaxAllowedWeightValue(unit);
			        	
			        	if( weight < minValue )
			        		weight = minValue;
			        	else if( weight > maxValue )
			        		weight = maxValue;
			        	
			        	mSettingsTarget.setAimedValue(weight,unit);
			            
			            setTargetWeightText();
					}
					
				});
                
                initWeightPopupValues(picker);
                
                dialog = picker;
            	
            	break;
        }

        return dialog;
    }

    @Override
    protected void onPrepareDialog( int id, Dialog dialog )
    {
    	// A managed dialog is created once per id and then reused, so the picker is filled again
    	// with the current unit and aimed value each time it is shown.
    	if( id == PICK_WEIGHT_DIALOG && dialog != null )
    		initWeightPopupValues((WeightPicker)dialog);
    }

	private void initWeightPopupValues( WeightPicker picker )
	{
		int unit = mSettingsTarget.getUnit();
		
		// With no aimed weight set, the picker starts at the smallest allowed weight for the unit,
		// and the flag passed to init tells it that no value was set.
		double value =  TargetUtils.getMinAllowedWeightValue(unit);
		
		boolean isAimedWeightSet = TargetUtils.isWeightSet( mSettingsTarget.getAimedValueInSettingsUnit(), unit);
		
		if( isAimedWeightSet )
		{
			value = mSettingsTarget.getAimedValueInSettingsUnit();
		}
		
		picker.init( value, unit, isAimedWeightSet );
	}
    
    @Override
    public void onBackPressed()
    {
        // Initial setup always asks before leaving; otherwise unchanged settings close at once and
        // changed ones ask whether to discard.
        if( this.mInitialSetup )
            showVitadockDialog(LEAVE_INITIAL_DIALOG);
        else if( this.mSettingsTarget.equals(this.mStartSettingsTarget) )
            closeActivity();
        else 
            showVitadockDialog(DISCARD_DIALOG);
    }

    /**
     * Hands over to the next screen of an ActivitiesQueue found in the extras, passing
     * initial_setup true, and closes this screen in every case.
     */
    private void confirmActivity()
    {
        Bundle bun = getIntent().getExtras();

        if( bun != null )
        {
            ActivitiesQueue queue = bun.getParcelable(ActivitiesQueue.INTENT_PARAM_NAME);

            if (queue != null) {
            	Intent intent = new Intent();
            	intent.putExtra("initial_setup", true);
                queue.goToNextActivity(this, intent);
            }
        }

        closeActivity();
    }

    private void closeActivity()
    {
        finish();
        overridePendingTransition( R.anim.hold_behind, R.anim.fade_out );
    }

    public void close( View view )
    {
        // Goes through the same checks as back, so close may open a dialog instead of leaving; the
        // exit sound is played after that.
        onBackPressed();
        SoundManager.getInstance().play(SoundManager.EXIT_SCREEN);
    }
    
    public void onAthleteToggle( View view )
    {
        // Flips the stored flag on each click instead of reading the button; the two stay in step
        // because onCreate sets the button from the same flag.
        mSettingsTarget.setIsAthleteMode(!mSettingsTarget.getIsAthleteMode());
        SoundManager.getInstance().play(13);
    }
    
    public void submit( View view )
    {
        // Unchanged settings are still saved if they were never set before; otherwise the screen
        // just moves on without saving.
        if( mSettingsTarget.equals(mStartSettingsTarget) )
        {
            if( mStartSettingsTarget.wasSettingsSet() == false )
                saveAndQuit();
            else
                confirmActivity();
        }
        else
        {
            // Changed settings are saved without a confirmation during initial setup or when the
            // loaded unit is -1; in every other case the user is asked first.
            if( this.mInitialSetup ||
            	mStartSettingsTarget.getUnit() == -1)
            {
            	SoundManager.getInstance().play(13);
            	saveAndQuit();
            }
            else
                showVitadockDialog(CONFIRM_DIALOG);
        }
    }

    private void saveAndQuit()
    {
        try {
            // A failed save shows the alert, but confirmActivity still runs afterwards and closes
            // the screen.
            SettingsManager.getInstance().saveTargetSettings(mSettingsTarget);
        }
        catch( DataBaseException e )
        {
            Alert.showExceptionAlert(this,e);
        }

        confirmActivity();
    }

    public void pickWeight( View view )
    {
        showVitadockDialog(PICK_WEIGHT_DIALOG);
    }
    
    /**
     * Takes a weight in pounds and returns two strings, stones first with no fraction digits, then
     * the remaining pounds with the fraction digits used for the lb unit, each followed by a space
     * and its unit text.
     */
    public static String[] getFormattedValueWithUnitInStonesFromLbsSeperatedBySpace( Resources res, double valueInLbsUnit )
    {
    	String[] valuesInStonesText = new String[2];
    	// value in stones
    	double[] valuesInStones = TargetUtils.convertWeightFromLbsToStLbs(valueInLbsUnit);
    	double st = valuesInStones[0];
    	double lb = valuesInStones[1];
    	
    	valuesInStonesText[0] =
    			Utils.getFormattedValue(st,0) + " " + res.getString(TargetHelper.getWeightUnitTextID(2));
    	valuesInStonesText[1] = 
    			Utils.getFormattedValue(lb,WeightPicker.getWeightFractionDigits(1)) + " " + res.getString(TargetHelper.getWeightUnitTextID(1));
    	
    	return valuesInStonesText;
    }
    
    public static String getFormattedValueWithUnitSeperatedBySpace( Resources res, double valueInUnit, int unit )
    {
    	String toRet;
    	
    	// For unit 2 the value is read as pounds and both stone parts are joined with a space;
    	// other units use their own fraction digits and unit text.
    	if( unit == 2 )
    	{
    		String[] valuesInStonesText = getFormattedValueWithUnitInStonesFromLbsSeperatedBySpace(res,valueInUnit);
    		
    		toRet = valuesInStonesText[0];
    		toRet += " " + valuesInStonesText[1];
    	}
    	else
    		toRet =
    			Utils.getFormattedValue(valueInUnit,WeightPicker.getWeightFractionDigits(unit)) + " " + res.getString(TargetHelper.getWeightUnitTextID(unit));
    	
    	return toRet;
    }
    
    private void setTargetWeightText()
    {
    	double aimedValue = mSettingsTarget.getAimedValueInSettingsUnit();
    	
    	// A negative aimed value counts as not set and clears the text.
    	if( aimedValue >= 0  )
    	{
    		int unit = mSettingsTarget.getUnit();
    		
    		mWeightText.setText( getFormattedValueWithUnitSeperatedBySpace(getResources(),aimedValue,unit) );
    	}
        else
        	mWeightText.setText("");
    }
}
