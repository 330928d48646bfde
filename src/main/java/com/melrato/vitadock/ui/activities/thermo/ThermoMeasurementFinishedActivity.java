/*
 * Shows and edits a new temperature reading before it is saved. On creation it builds an EventData
 * from the "measurement_value" extra, the current time and a snapshot of the thermo settings. The
 * comment and date buttons start child activities, and their results are written back into that
 * same in-memory EventData through onActivityResult. The event reaches the database only in
 * onContinueButton, which then hands off to sync and the main menu. The back key and the close
 * button ask for confirmation before the reading is dropped.
 */
package com.melrato.vitadock.ui.activities.thermo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.db.MainDBManager;
import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.models.CommentData;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.SettingsThermo;
import com.melrato.vitadock.models.ThermoData;
import com.melrato.vitadock.sound.SoundManager;
import com.melrato.vitadock.sync.SyncManager;
import com.melrato.vitadock.ui.activities.common.AddCommentActivity;
import com.melrato.vitadock.ui.activities.common.DateTimeMeasurmentActivity;
import com.melrato.vitadock.ui.activities.common.VitadockActivity;
import com.melrato.vitadock.ui.widgets.PopupCancelPlayer;
import com.melrato.vitadock.ui.widgets.ResultBubble;
import com.melrato.vitadock.utils.Alert;
import com.melrato.vitadock.utils.Utils;

import java.util.Date;

public class ThermoMeasurementFinishedActivity extends VitadockActivity 
{
	/**
	 * CANCEL_DIALOG is a dialog id and the two request codes are activity request codes, so
	 * sharing the value 0 causes no clash. The two request codes must differ from each other for
	 * onActivityResult to tell the results apart.
	 */
	private static final int CANCEL_DIALOG = 0;
	private static final int GET_COMMENT_REQUEST = 0;
	private static final int  CHANGE_DATE_TIME_MEASURMENT_REQUEST_CODE =1;
	
	/**
	 * This is the only copy of the unsaved reading, and every edit on this screen changes it in
	 * place.
	 */
	EventData mEventData;
	
	ResultBubble mThermoBubble;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.thermo_measurement_finished);
		mThermoBubble = (ResultBubble) findViewById(R.id.new_measurement_bubble);
		
		init();
	}

	protected void init() 
	{
		// If the extra is missing, the value falls back to 0.
		double measuredValue = getIntent().getDoubleExtra("measurement_value", 0);
		
		setMeasuredValue(measuredValue);
		
	}
	
	protected void setMeasuredValue(double measuredValue)
	{
		// The timestamp is taken when the screen is created, and the user can change it later
		// through onDateTimeChange.
		long time = new Date().getTime();
		SettingsThermo settings = SettingsManager.getInstance().getThermoSettings();
		
		// The unit and the target range are copied from the settings as they are now, so later
		// changes to the settings do not affect this reading.
		ThermoData td = new ThermoData(measuredValue, settings.getUnit(), settings.getMinTargetTemperature(),settings.getMaxTargetTemperature());
		mEventData = new EventData(time, CommonConstants.TYPE_THERMO ,td);
		
		// The bubble gets the value exactly as entered, which is already in the unit set in
		// settings.
		mThermoBubble.setReportedValue(td, measuredValue);
		
		setDateTimeTitle(mEventData.getDate());
		
	}
	
	private void setDateTimeTitle(long time)
	{
		
		final String timeString = Utils.formatDateTime(time, this);
		
		setSubHeaderText(timeString);
	}



	@Override
	protected void onDestroy() 
	{
		mThermoBubble.unbindAnimations();
		super.onDestroy();
	}

	@Override
	protected Dialog onCreateDialog(int id) 
	{
		// An unknown dialog id gives back null.
		AlertDialog dialog=null;
		
		switch(id) 
		{
			case CANCEL_DIALOG:
			{
				String message = getResources().getString(R.string.thermo_measurement_finished_cancel);
				dialog = new AlertDialog.Builder(this)
		        .setMessage(message)
		        .setIcon(null)
		        .setPositiveButton(getResources().getString(R.string.common_yes), 
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which) 
						{
							SoundManager.getInstance().play(6);
							closeActivity();
						}
					}
		        )
		        .setNegativeButton(getResources().getString(R.string.common_no), new PopupCancelPlayer()).create();
		    	// A tap outside the dialog does not dismiss it, so the user has to answer yes or
		    	// no.
		    	dialog.setCanceledOnTouchOutside(false);
			} 
			break;
	    }
	    return dialog;
	}

	@Override
	public void onBackPressed() 
	{
		// The back key never closes the screen directly, and only the dialog's yes button discards
		// the reading.
		showVitadockDialog(CANCEL_DIALOG);
	}
	
	public void close(View view)
	{
		showVitadockDialog(CANCEL_DIALOG);
	}

	private void closeActivity() 
	{
		finish();
		overridePendingTransition(R.anim.fade_and_zoom_in, R.anim.fade_and_zoom_out);
	}
	
	
	public void onCommentButton(View v)
	{
		Intent intent = new Intent(this, AddCommentActivity.class);
		CommentData cd = mEventData.getComment();
		// The comment is created on first use, so the data sent out and the result read back
		// always have an object to work on.
		if(cd == null)
		{
			cd = new CommentData();
			mEventData.setComment(cd);
		}
		// These "gluco_" keys are also read back in onActivityResult, so both sides must use the
		// same names.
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
		if(requestCode == GET_COMMENT_REQUEST)
		{
			if(resultCode == Activity.RESULT_OK)
			{
				CommentData cd = mEventData.getComment();
				if(cd == null)
				{
					cd = new CommentData();
					mEventData.setComment(cd);
				}
		
				// A missing activity or mood extra is stored as -1.
				cd.setActivity(intent.getIntExtra("gluco_activity" , -1));
				cd.setMood(intent.getIntExtra("gluco_mood" , -1));
				cd.setText(intent.getStringExtra("gluco_comment"));
			}
		}
		else if (requestCode==   CHANGE_DATE_TIME_MEASURMENT_REQUEST_CODE)
		{
			// A missing intent or key leaves the current date unchanged, for example when the
			// picker is left without a result.
			if((intent!=null)&&(intent.hasExtra(DateTimeMeasurmentActivity.MEASURMENT_DATE_INTENT_KEY)))
			{
			
				// If the extra is somehow missing, the existing date is kept as the default.
				mEventData.setDate(intent.getLongExtra(DateTimeMeasurmentActivity.MEASURMENT_DATE_INTENT_KEY, mEventData.getDate()));
				setDateTimeTitle(mEventData.getDate());
			}
		}
	}

	public void onContinueButton(View v)
	{
		SoundManager.getInstance().play(6);

		try
		{
			// The sync and close steps run only after the insert succeeds. If addEvent throws, an
			// alert is shown and the screen stays open with the event intact, so the user can try
			// again.
			MainDBManager.getInstance().addEvent(mEventData);
			SyncManager.getInstance().goToMainMenuAndAutoSyncAfterMeasurmentChangesIfCan(this);
			closeActivity();
		}
		catch(DataBaseException ex)
		{
			Alert.showExceptionAlert(this, ex);
		}
	}
	public void onDateTimeChange(View v)
	{
		Intent intent= new Intent(this, DateTimeMeasurmentActivity.class);
		// The current date of the event is passed in so the picker opens at that date.
		intent.putExtra(DateTimeMeasurmentActivity.MEASURMENT_DATE_INTENT_KEY, mEventData.getDate());
		startActivityForResult(intent, CHANGE_DATE_TIME_MEASURMENT_REQUEST_CODE);
	}
}
