/*
 * Shows the result of a finished weight measurement and lets the user keep or drop it. onCreate
 * reads the weight and body-composition extras from the launching intent, converts the weight to
 * kilograms for the BMI and calorie figures, and wraps everything in one EventData stamped with
 * the current time. That event, held in mEventData, is the shared state: the comment and date
 * screens edit it through onActivityResult, and onContinueButton is the only path that writes it
 * to the database and moves on. Back and close only ask for confirmation, and confirming drops the
 * event unsaved.
 */
package com.melrato.vitadock.ui.activities.target;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.datautils.TargetUtils;
import com.melrato.vitadock.db.MainDBManager;
import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.helpers.TargetHelper;
import com.melrato.vitadock.managers.ProfileManager;
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.models.CommentData;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.ProfileData;
import com.melrato.vitadock.models.SettingsTarget;
import com.melrato.vitadock.models.TargetData;
import com.melrato.vitadock.sound.SoundManager;
import com.melrato.vitadock.sync.SyncManager;
import com.melrato.vitadock.ui.activities.common.AddCommentActivity;
import com.melrato.vitadock.ui.activities.common.DateTimeMeasurmentActivity;
import com.melrato.vitadock.ui.activities.common.VitadockActivity;
import com.melrato.vitadock.ui.widgets.PopupCancelPlayer;
import com.melrato.vitadock.ui.widgets.PopupConfirmPlayer;
import com.melrato.vitadock.ui.widgets.target.BMIBubble;
import com.melrato.vitadock.ui.widgets.target.TargetBubble;
import com.melrato.vitadock.ui.widgets.target.TargetDetails;
import com.melrato.vitadock.utils.Alert;
import com.melrato.vitadock.utils.Utils;

import java.util.Date;

public class TargetMeasurementFinishedActivity extends VitadockActivity
{
    /**
     * The two request codes must differ because onActivityResult tells the comment result from the
     * date result by this value alone.
     */
    private static final int CHANGE_DATE_TIME_MEASURMENT_REQUEST_CODE = 1;
    private final static int GET_COMMENT_REQUEST = 0;

    /**
     * Dialog ids passed to showVitadockDialog and matched in onCreateDialog; NO_BMI_DIALOG is 1.
     */
    private static final int CANCEL_DIALOG = 0;
    private static final int NO_BMI_DIALOG = CANCEL_DIALOG + 1;

    TargetBubble    mTargetBubble;
    BMIBubble       mBMIBubble;
    /**
     * The single measurement being reviewed; it is built in onCreate and changed by the comment
     * and date screens until it is stored.
     */
    EventData       mEventData;

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.target_measurement_finished);

        // Read once and used as the event time and the BMI bubble time; the calorie calculation
        // below takes its own System.currentTimeMillis() reading.
        long currentTime = new Date().getTime();

        TargetData data;

        SettingsTarget settings = SettingsManager.getInstance().getTargetSettings();
        EventData previous = null;

        try
        {
            // The newest stored target event up to now, which the bubble uses for comparison; on a
            // database error the alert is shown, previous stays null, and null is still handed to
            // the bubble.
            previous = MainDBManager.getInstance().getToCurrentTimeFromOrderedByNewest(new int[]{ CommonConstants.TYPE_TARGET });
        }
        catch( DataBaseException e1 )
        {
            Alert.showExceptionAlert(this,e1);
        }

        double valueInKg = 0;
        // The weight arrives in the unit from the target settings, and a missing extra yields 0.
        double weight    = getIntent().getDoubleExtra("weight", 0);

        // convert the weight to kg.
        valueInKg = TargetUtils.convertWeightFromUnitToKg(weight, settings.getUnit());

        // BMI.

        ProfileData profile =ProfileManager.getInstance().getCurrentLoggedProfile();

        double bmi = -1; //Not set

        // When the profile does not allow a BMI, bmi keeps its marker value and the BMI bubble
        // below gets no reported value.
        if( TargetHelper.isBMICalculable(profile) )
            bmi = TargetHelper.calculateBMI(valueInKg,profile);

        // Each body-composition value defaults to -1.0 when the launching intent does not carry
        // it.
        double bodyIndex    = getIntent().getDoubleExtra("bodyMuscle", -1.0);
        double bodyFat      = getIntent().getDoubleExtra("bodyFat", -1.0);
        double bodyWater    = getIntent().getDoubleExtra("bodyWater", -1.0);
        double boneMass     = getIntent().getDoubleExtra("boneMass", -1.0);

        // Calculate KCal
        double kCal = TargetHelper.calculateKCal(ProfileManager.getInstance().getCurrentLoggedProfile(), valueInKg, System.currentTimeMillis());

        // TargetData keeps the weight in the settings unit, not the kilogram value, together with
        // that unit and the aimed value in the same unit.
        data = new TargetData(weight, bodyIndex, boneMass, bodyFat, bodyWater, bmi, settings.getUnit(), settings.getAimedValue(settings.getUnit()), kCal, settings.getIsAthleteMode());

        mEventData = new EventData( currentTime, CommonConstants.TYPE_TARGET, data );

        TargetDetails details = (TargetDetails)findViewById(R.id.target_details);

        details.displayTargetData( mEventData, data );

        setDateTimeTitle(mEventData.getDate());

        // set the bubble.
        mTargetBubble = (TargetBubble)findViewById(R.id.target_bubble );

        mTargetBubble.setReportedValue(mEventData.getMeasurment(),weight);
        mTargetBubble.setPreviousData(previous);

        mBMIBubble = (BMIBubble)findViewById(R.id.bmi_bubble);

        // A tap does something only while the bubble has no valid value, and then explains through
        // NO_BMI_DIALOG why no BMI is shown.
        mBMIBubble.setOnClickListener( new View.OnClickListener () {
            @Override
            public void onClick(View view) {
                if( mBMIBubble.isReportedValueValid() == false )
                    showVitadockDialog(NO_BMI_DIALOG);
            }});

        if( TargetUtils.isBmiSet(bmi) )
            mBMIBubble.setReportedValue(mEventData.getMeasurment(), bmi, currentTime);
    }

    /**
     * Called at creation and again whenever the measurement date is changed, so the sub header
     * always matches mEventData.
     */
    private void setDateTimeTitle( long            eventDate               )
    {
        String dateTimeText = Utils.formatDateTime(eventDate, this);

        setSubHeaderText(dateTimeText);
    }

    @Override
    protected void onDestroy()
    {
        // Both bubbles release their animations before the base class tears the activity down.
        mBMIBubble.unbindAnimations();
        mTargetBubble.unbindAnimations();

        super.onDestroy();
    }

    @Override
    protected Dialog onCreateDialog( int id )
    {
        // An id that matches no case returns null.
        AlertDialog dialog = null;

        switch( id )
        {
            case CANCEL_DIALOG:
                String cancelMsg = getResources().getString(R.string.target_measurement_finished_cancel);

                // Yes closes the screen without storing the event; No leaves the screen open.
                dialog = new AlertDialog.Builder(this).setMessage(cancelMsg).setIcon(null).
                        setPositiveButton(getResources().getString(R.string.common_yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                SoundManager.getInstance().play(6);
                                closeActivity();
                            }}).
                        setNegativeButton(getResources().getString(R.string.common_no),new PopupCancelPlayer()).create();

                // Touches outside do not dismiss the dialog, so the user must pick a button.
                dialog.setCanceledOnTouchOutside(false);
                break;

            case NO_BMI_DIALOG:
                String msg = getResources().getString(R.string.target_no_bmi);

                dialog = new AlertDialog.Builder(this).setMessage(msg).setIcon(null).
                        setNeutralButton(getResources().getString(R.string.common_ok), new PopupConfirmPlayer()).create();

                dialog.setCanceledOnTouchOutside(false);
                break;
        }

        return dialog;
    }

    @Override
    public void onBackPressed()
    {
        // Back never closes directly; leaving always goes through the cancel confirmation.
        showVitadockDialog(CANCEL_DIALOG);
    }

    public void close( View v )
    {
        SoundManager.getInstance().play(SoundManager.EXIT_SCREEN);
        showVitadockDialog(CANCEL_DIALOG);
    }
    /**
     * The common exit for both the confirmed cancel and a successful save.
     */
    private void closeActivity()
    {
        finish();
        overridePendingTransition(R.anim.fade_and_zoom_in, R.anim.fade_and_zoom_out);
    }

    public void onCommentButton( View view )
    {
    	Intent intent = new Intent(this,AddCommentActivity.class);

    	// The comment is created and attached before the launch, so the result handler finds the
    	// same object; the gluco_ keys are the ones read back in onActivityResult.
    	CommentData cd = mEventData.getComment();

    	if( cd == null )
    	{
    		cd = new CommentData();

    		mEventData.setComment(cd);
    	}

    	intent.putExtra("gluco_activity", cd.getActivity());
    	intent.putExtra("gluco_foodTime", cd.getFoodTime());
    	intent.putExtra("gluco_mood", cd.getMood());
    	intent.putExtra("gluco_comment", cd.getText());

        startActivityForResult(intent, GET_COMMENT_REQUEST);
        overridePendingTransition(R.anim.fade_in, R.anim.hold);

        SoundManager.getInstance().play(13);
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent intent )
    {
    	super.onActivityResult(requestCode, resultCode, intent);

    	// Only RESULT_OK applies the edited comment; any other result leaves the comment as it
    	// was.
    	if( requestCode == GET_COMMENT_REQUEST )
    	{
	    	if( resultCode == RESULT_OK )
	    	{
	    		CommentData cd = mEventData.getComment();

	    		if( cd == null )
	    		{
	    			cd = new CommentData();

	    			mEventData.setComment(cd);
	    		}

	    		// Values missing from the result become -1, and a missing text becomes null.
	    		cd.setActivity(intent.getIntExtra("gluco_activity", -1));
	    		cd.setFoodTime(intent.getIntExtra("gluco_foodTime", -1));
	    		cd.setMood(intent.getIntExtra("gluco_mood", -1));
		  		cd.setText(intent.getStringExtra("gluco_comment"));
	    	}
    	}
    	else if( requestCode == CHANGE_DATE_TIME_MEASURMENT_REQUEST_CODE && intent != null &&
                 intent.hasExtra(DateTimeMeasurmentActivity.MEASURMENT_DATE_INTENT_KEY) )
        {
            // No result code is checked here; the date is applied whenever the returned intent
            // carries the date key, and the current date is the fallback.
            mEventData.setDate(intent.getLongExtra(DateTimeMeasurmentActivity.MEASURMENT_DATE_INTENT_KEY, mEventData.getDate()));

            setDateTimeTitle( mEventData.getDate() );

            // the date time changed, so refresh the prev data date
            try {
                // The comparison event is looked up again relative to the new date (newest entry,
                // position 0), so the bubble compares against the right earlier measurement.
                EventData previous = MainDBManager.getInstance().getToDateAtPositionFromOrderedByNewest(mEventData.getDate(), 0,new int[]{ CommonConstants.TYPE_TARGET });
                mTargetBubble.setPreviousData(previous);
            } catch (DataBaseException e) {
                e.printStackTrace();
                Alert.showExceptionAlert(this,e);
            }
        }
    }

    public void onContinueButton( View view )
    {
    	SoundManager.getInstance().play(6);

        try {
            // If addEvent throws, syncing and closing are skipped and the screen stays open with
            // the alert, so the user can try again.
            MainDBManager.getInstance().addEvent(mEventData);

            SyncManager.getInstance().goToMainMenuAndAutoSyncAfterMeasurmentChangesIfCan(this);

            closeActivity();
        }
        catch( DataBaseException e )
        {
            Alert.showExceptionAlert(this,e);
        }
    }

    public void onDateTimeChange( View view )
    {
        Intent dateTimeintent = new Intent(this, DateTimeMeasurmentActivity.class);

        // The current event date is sent as the starting value, and the chosen date comes back
        // under the same key.
        dateTimeintent.putExtra(DateTimeMeasurmentActivity.MEASURMENT_DATE_INTENT_KEY, mEventData.getDate());

        startActivityForResult(dateTimeintent, CHANGE_DATE_TIME_MEASURMENT_REQUEST_CODE);
    }
}
