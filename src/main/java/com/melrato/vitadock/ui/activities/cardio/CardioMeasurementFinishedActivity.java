/*
 * Shows a finished blood-pressure reading passed in the intent, and stores it on continue.
 * onCreate reads the systolic, diastolic, pulse and error extras and formats them for display. It
 * then builds a CardioData with the cardio settings' limits, wraps it in an EventData stamped with
 * the current time, and sets the bubble's state. The comment and date-time screens are started for
 * results, and onActivityResult uses those results to update mEventData. onContinueButton saves
 * the event and goes to the main menu, while back and close ask for confirmation before leaving
 * without saving.
 */
package com.melrato.vitadock.ui.activities.cardio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.CardioUtils;
import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.db.MainDBManager;
import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.helpers.CardioHelper;
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.models.CardioData;
import com.melrato.vitadock.models.CommentData;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.SettingsCardio;
import com.melrato.vitadock.sound.SoundManager;
import com.melrato.vitadock.sync.SyncManager;
import com.melrato.vitadock.ui.activities.common.AddCommentActivity;
import com.melrato.vitadock.ui.activities.common.DateTimeMeasurmentActivity;
import com.melrato.vitadock.ui.activities.common.VitadockActivity;
import com.melrato.vitadock.ui.widgets.NoResultBubble;
import com.melrato.vitadock.ui.widgets.PopupCancelPlayer;
import com.melrato.vitadock.ui.widgets.VDTextView;
import com.melrato.vitadock.utils.Alert;
import com.melrato.vitadock.utils.Utils;

import java.util.Date;

public class CardioMeasurementFinishedActivity extends VitadockActivity {

	
	/**
	 * CANCEL_DIALOG and GET_COMMENT_REQUEST both equal 0 but belong to separate spaces: dialog IDs
	 * and activity request codes.
	 */
	private static final int CANCEL_DIALOG = 0;
	private static final int GET_COMMENT_REQUEST = 0;
    private static final int CHANGE_DATE_TIME_MEASURMENT_REQUEST_CODE=1;
	/**
	 * Built in onCreate and edited by the comment and date-time results; only onContinueButton
	 * writes it to the database.
	 */
	EventData mEventData;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.cardio_measurement_finished);

        // The event time is when this screen opens; onDateTimeChange lets the user replace it.
        long time = new Date().getTime();
		// Each missing extra defaults to -1.
		double sysValue = getIntent().getDoubleExtra("sysValue", -1);
		double diaValue = getIntent().getDoubleExtra("diaValue", -1);
		double pulse 	= getIntent().getDoubleExtra("pulse", -1);
		boolean err = getIntent().getBooleanExtra("err", false);
	
		// Adding 0.5 and truncating rounds to the nearest integer, shown with three digits. For
		// example, 119.6 gives 120.1, truncated to 120 and shown as "120"; 85.0 is shown as "085".
		String sysString = String.format("%03d",(int)(0.5 + sysValue));
		String diaString = String.format("%03d",(int)(0.5 + diaValue));
		String pulseString = null;
		
		// When CardioUtils.isPulseSet rejects the pulse, dashes are shown instead of digits.
		if (!CardioUtils.isPulseSet(pulse))
		{
			pulseString = "- - -";
		}
		else
		{
			pulseString = String.format("%03d",(int)(0.5 + pulse));			
		}

		
		((VDTextView) findViewById(R.id.sys_value)).setText(sysString);
		((VDTextView) findViewById(R.id.dia_value)).setText(diaString);
		((VDTextView) findViewById(R.id.pulse_value)).setText(pulseString);
		
		
		((VDTextView) findViewById(R.id.sys_unit)).setText(CardioHelper.getBloodPressureTextID());
		((VDTextView) findViewById(R.id.dia_unit)).setText(CardioHelper.getBloodPressureTextID());
		((VDTextView) findViewById(R.id.pulse_unit)).setText(CardioHelper.getPulseUnitTextId());
		
		
		SettingsCardio sc = SettingsManager.getInstance().getCardioSettings();
		// The fifth argument is 0 here, whereas the live screen passes 1 for a three-record
		// reading.
		CardioData cd = new CardioData(sysValue, 
										diaValue, 
										pulse, 
										CardioUtils.getArrhythmicValue(err), 
										0,
										sc.getMinSysValue(),
		                         		sc.getMaxSysValue(),
		                         		sc.getMinDiaValue(),
		                         		sc.getMaxDiaValue(),
		                         		sc.getMinPulseValue(),
		                         		sc.getMaxPulseValue());
		mEventData = new EventData (time, CommonConstants.TYPE_CARDIO, cd);

		
		// Statuses 0, 1 and 2 select the matching fluid state; any other value leaves the bubble
		// unchanged.
		switch (CardioUtils.getSingleStatus(cd, sysValue, diaValue)) {
		case 0:
			((NoResultBubble) findViewById(R.id.cardio_measurement_bubble)).setFluidState(0);
			break;
		case 1:
			((NoResultBubble) findViewById(R.id.cardio_measurement_bubble)).setFluidState(1);
			break;
		case 2:
			((NoResultBubble) findViewById(R.id.cardio_measurement_bubble)).setFluidState(2);
			break;
		}	

		setDateTimeTitle(time);
	}

    private void setDateTimeTitle(long time) {

        String timeString = Utils.formatDateTime(time, this);
        setSubHeaderText(timeString);
    }

    @Override
	protected Dialog onCreateDialog(int id) {
		// Only CANCEL_DIALOG builds a dialog; any other ID returns null.
		Dialog dialog = null;
			
		switch (id) {
		case CANCEL_DIALOG:
			String message = getResources().getString(R.string.cardio_measurement_finished_cancel);
			
			dialog = new AlertDialog.Builder(this)
			    .setMessage(message)
			    .setIcon(null)
			    .setPositiveButton(getResources().getString(R.string.common_yes), new DialogInterface.OnClickListener() {
			    	public void onClick(DialogInterface dialog, int which) {
			    		SoundManager.getInstance().play(6);
			    		// Yes leaves the screen without saving mEventData.
			    		closeActivity();
			        }
			    })
			    .setNegativeButton(getResources().getString(R.string.common_no), new PopupCancelPlayer())
			    .create();
			// Touches outside the dialog do not dismiss it, so the user must answer yes or no.
			dialog.setCanceledOnTouchOutside(false);
			break;
		default:
			break;
		}
		
		return dialog;
	}
	
	@Override
	public void onBackPressed () {
		// Back never closes the screen directly; it asks for confirmation first.
		showVitadockDialog(CANCEL_DIALOG);
	}
	
	public void close (View v) {
		SoundManager.getInstance().play(SoundManager.EXIT_SCREEN);
		showVitadockDialog(CANCEL_DIALOG);
	}
	
	private void closeActivity () {
		finish();
		overridePendingTransition(R.anim.fade_and_zoom_in, R.anim.fade_and_zoom_out);
	}
	
	public void onCommentButton(View v){
		
		Intent intent = new Intent(this,AddCommentActivity.class);
		
		CommentData cd = mEventData.getComment();
		
		// Attaches an empty comment when none exists, so the extras below never read from null and
		// the result handler updates the same object.
		if (cd == null)
		{
			cd = new CommentData();
			mEventData.setComment(cd);
		}
		
			
		// onActivityResult reads these same keys back from the comment screen.
		intent.putExtra("gluco_activity", cd.getActivity());			
		intent.putExtra("gluco_mood", cd.getMood());
		intent.putExtra("gluco_comment", cd.getText());
		
		startActivityForResult(intent, GET_COMMENT_REQUEST);
		overridePendingTransition(R.anim.fade_in, R.anim.hold);
		SoundManager.getInstance().play(13);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		if (requestCode == GET_COMMENT_REQUEST)
		{
			// -1 is Activity.RESULT_OK; any other result leaves the comment unchanged. Absent int
			// extras become -1, and absent text becomes null.
			if (resultCode == -1)
			{
				CommentData cd = mEventData.getComment();
				
				if (cd == null)
				{
					cd = new CommentData();
					mEventData.setComment(cd);
				}
				
					
				cd.setActivity(intent.getIntExtra("gluco_activity", -1));			
				cd.setMood(intent.getIntExtra("gluco_mood", -1));
				cd.setText(intent.getStringExtra("gluco_comment"));
			}
		}
        else if (requestCode == CHANGE_DATE_TIME_MEASURMENT_REQUEST_CODE) {

            // A null intent or one without the date extra keeps the current date.
            if (null != intent && intent.hasExtra(DateTimeMeasurmentActivity.MEASURMENT_DATE_INTENT_KEY)) {
                mEventData.setDate(intent.getLongExtra(DateTimeMeasurmentActivity.MEASURMENT_DATE_INTENT_KEY, mEventData.getDate()));
                setDateTimeTitle(mEventData.getDate());
            }
        }
	}
	
	public void onContinueButton(View v){
		SoundManager.getInstance().play(6);
		try {
			// On a database error an alert is shown and the screen stays open with the reading
			// unsaved.
			MainDBManager.getInstance().addEvent(mEventData);
			SyncManager.getInstance().goToMainMenuAndAutoSyncAfterMeasurmentChangesIfCan(this);
			closeActivity();
		} catch (DataBaseException e) {
			Alert.showExceptionAlert(this, e);
		}
	}

    public void onDateTimeChange(View v){

        Intent intent = new Intent(this,DateTimeMeasurmentActivity.class);

        // Sends the current time under the same key the result is read back with.
        intent.putExtra(DateTimeMeasurmentActivity.MEASURMENT_DATE_INTENT_KEY, mEventData.getDate());

        startActivityForResult(intent, CHANGE_DATE_TIME_MEASURMENT_REQUEST_CODE);
    }
}
