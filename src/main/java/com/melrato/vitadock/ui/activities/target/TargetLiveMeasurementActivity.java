/*
 * Runs one live weighing on the target scale. It takes the protocol object from the device engine,
 * opens a session once the connection is available, and sends the logged-in profile's details.
 * When the user steps on, it keeps requesting live readings until the scale marks one as final.
 * Four listener objects share the activity's flags and the mMCP handle, which is set to null after
 * link or session failures so later callbacks stop sending requests. Each reading refreshes the
 * details panel, the weight bubble and the BMI bubble; the final one is kept and reveals the
 * comment and submit buttons, and submitting saves it to the database.
 */
package com.melrato.vitadock.ui.activities.target;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.melrato.vitadock.R;
import com.melrato.vitadock.accessories.llcp.DeviceRequestOpenSession;
import com.melrato.vitadock.accessories.llcp.ILowLevelResponse;
import com.melrato.vitadock.accessories.llcp.ILowLevelResponseListener;
import com.melrato.vitadock.accessories.mcp.BasicMCPListener;
import com.melrato.vitadock.accessories.mcp.IMelratoCommunicationProtocolListener;
import com.melrato.vitadock.accessories.mcp.IMelratoCommunicationProtocolResponseListener;
import com.melrato.vitadock.accessories.mcp.MelratoCommunicationProtocol;
import com.melrato.vitadock.accessories.mcp.lingo.general.GLErrorID;
import com.melrato.vitadock.accessories.mcp.lingo.targetscale.TSErrorID;
import com.melrato.vitadock.accessories.mcp.lingo.targetscale.TSRequestLiveMeasurements;
import com.melrato.vitadock.accessories.mcp.lingo.targetscale.TSRequestSetUserInformations;
import com.melrato.vitadock.accessories.mcp.lingo.targetscale.TSResponseAcknowlagedUserInformations;
import com.melrato.vitadock.accessories.mcp.lingo.targetscale.TSResponseLiveMeasurments;
import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.datautils.TargetUtils;
import com.melrato.vitadock.db.MainDBManager;
import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.helpers.TargetHelper;
import com.melrato.vitadock.managers.DeviceManager;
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
import com.melrato.vitadock.ui.activities.common.VitadockActivity;
import com.melrato.vitadock.ui.widgets.PopupCancelPlayer;
import com.melrato.vitadock.ui.widgets.PopupConfirmPlayer;
import com.melrato.vitadock.ui.widgets.VDTextView;
import com.melrato.vitadock.ui.widgets.target.BMIBubble;
import com.melrato.vitadock.ui.widgets.target.TargetBubble;
import com.melrato.vitadock.ui.widgets.target.TargetDetails;
import com.melrato.vitadock.utils.Alert;
import com.melrato.vitadock.utils.Utils;

import java.util.Calendar;
import java.util.Date;

public class TargetLiveMeasurementActivity extends VitadockActivity {

	/**
	 * Dialog ids passed to showVitadockDialog and handled in onCreateDialog; any other id yields a
	 * null dialog there.
	 */
	private static final int CANCEL_DIALOG = 0;
	private static final int NO_BMI_DIALOG = 1;
	private static final String TAG = "TargetLiveMeasurementActivity";
	
	/**
	 * Protocol handle obtained from the scale engine. It is nulled on power-off, lost connection,
	 * session failure or rejected user data, and every request below checks it before sending.
	 */
	private MelratoCommunicationProtocol mMCP;
	
	/**
	 * Set only by the first final live reading; onCommentButton and onContinueButton rely on it,
	 * and their buttons stay disabled until then.
	 */
	private EventData mEventData;
	
	/**
	 * Aimed value in unit 0 read from the settings; it stays 0.0 when no settings were saved,
	 * which the live listener then treats as not set.
	 */
	private double mAimedValueKG;
	
	
	private CommentData mCommentData;
	
	private BMIBubble wBMIBubble;
	private TargetBubble wTargetBubble;
	private TargetDetails wTargetDetails;
	private VDTextView wTimeTextView;
	
	/**
	 * Success and failure each flip to true at most once; mMeasurementFailure ensures
	 * onMeasurementFailure, and so closeActivity, runs only once.
	 */
	private boolean mMeasurementSuccessfull;
	private boolean mMeasurementFailure;
	
	/**
	 * True once any live reading arrives, and reset by stepping off only while no final reading
	 * exists, so after success it stays true.
	 */
	private boolean mMeasurementStarted;
	
	private View wAddCommentToMeasurement;
	private View wSubmitMeasurement;
	
	@Override
    public void onCreate(Bundle aBundle) {
        super.onCreate(aBundle); 	
        setContentView(R.layout.target_live_measurement);
        
        wBMIBubble = (BMIBubble) findViewById(R.id.bmi_bubble);
        wTargetBubble = (TargetBubble)findViewById(R.id.new_measurement_bubble);
        wTargetDetails = (TargetDetails)findViewById(R.id.target_details);
        wTimeTextView = (VDTextView) findViewById(R.id.subheader_text_title_id);
        wAddCommentToMeasurement = findViewById(R.id.target_btn_add_comment);
        wSubmitMeasurement = findViewById(R.id.target_btn_submit_measurement);
        
        wAddCommentToMeasurement.setEnabled(false);
        wSubmitMeasurement.setEnabled(false);
        
        wAddCommentToMeasurement.setVisibility(View.INVISIBLE);
    	wSubmitMeasurement.setVisibility(View.INVISIBLE);
        
        mMeasurementSuccessfull = false;
        mMeasurementFailure = false;
        mMeasurementStarted = false;
        
        // The engine must already exist for the target type; without it the screen cannot talk to
        // the scale.
        DeviceManager.TargetScaleEngine tse = (DeviceManager.TargetScaleEngine) DeviceManager.getInstance().getEngine(CommonConstants.TYPE_TARGET);
        
        if (tse != null) {
            try {
            	mMCP = tse.getMelratoCommunicationProtocol();
            	mMCP.setMelratoCommunicationProtocolListener(mMCPListener);
            } catch (Throwable th) {
            	DeviceManager.getInstance().initializeEngineInClientMode(CommonConstants.TYPE_TARGET, null);
            	finish();
            }
            long time = new Date().getTime();
            SettingsTarget settings = SettingsManager.getInstance().getTargetSettings();
            if(settings.wasSettingsSet()) {
            	mAimedValueKG = settings.getAimedValue(0);
            }
            EventData lastEventInDB =null;
            try{
            	lastEventInDB = MainDBManager.getInstance()
            			.getToCurrentTimeFromOrderedByNewest(new int[]{CommonConstants.TYPE_TARGET});
            }catch(DataBaseException ex){
            	Alert.showExceptionAlert(this, ex);
            }
            // Placeholder reading with -1 in the measured fields, so the details panel shows the
            // aimed value and unit before the scale reports anything.
            TargetData data = new TargetData(0, -1, -1, -1, -1, -1, 
            		settings.getUnit(), settings.getAimedValue(settings.getUnit()), 
            		-1, 
            		settings.getIsAthleteMode());
            EventData eventData = new EventData(time, CommonConstants.TYPE_TARGET, data);
            
            TargetDetails details = (TargetDetails) findViewById(R.id.target_details);
            details.displayTargetData(eventData, data);
            // lastEventInDB stays null when there is no previous target event or the database read
            // failed.
            wTargetBubble.setPreviousData(lastEventInDB);
            String timeString = Utils.formatDateTime(time, this);
            setSubHeaderText(timeString);
        } else {
        	// No scale engine available: reset it and close the activity immediately.
        	Log.e(TAG, "Target Engine not set!");
        	DeviceManager.getInstance().initializeEngineInClientMode(CommonConstants.TYPE_TARGET, null);
        	finish();
        }
        
    }
	
	@Override
	protected void onDestroy() {
		// Animations are unbound before super.onDestroy so the bubbles do not keep animating a
		// destroyed activity.
		wBMIBubble.unbindAnimations();
		wTargetBubble.unbindAnimations();
		super.onDestroy();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
		switch (id) {
		case CANCEL_DIALOG:
			String t = getResources().getString(R.string.target_measurement_finished_cancel);
			dialog = new AlertDialog.Builder(this)
            .setMessage(t)
            .setIcon(null)
            .setPositiveButton(
            	getResources().getString(R.string.common_yes),
            	new DialogInterface.OnClickListener() {
            		public void onClick(DialogInterface dialog, int whichButton) {
            			SoundManager.getInstance().play(6);
            			closeActivity();
            		}       	 
            	}
            	)
            .setNegativeButton(getResources().getString(R.string.common_no), new PopupCancelPlayer())
            .create();  
			// Both dialogs ignore taps outside them, so only their buttons dismiss them.
			dialog.setCanceledOnTouchOutside(false);
			break;
		case NO_BMI_DIALOG:
			t = getResources().getString(R.string.target_no_bmi);
			dialog = new AlertDialog.Builder(this)
            .setMessage(t)
            .setIcon(null)
            .setNeutralButton(getResources().getString(R.string.common_ok), new PopupConfirmPlayer())
            .create();  
			dialog.setCanceledOnTouchOutside(false);
			break;
		}
		
		return dialog;
	}
    
    @Override
	public void onBackPressed() {
    	// Back is consumed without effect until a final reading exists; before that the close
    	// button is the only way out.
    	if(mMeasurementSuccessfull){
    		this.showVitadockDialog(CANCEL_DIALOG);
    	}
	}
    
    public void close(View aView) {
    	SoundManager.getInstance().play(SoundManager.EXIT_SCREEN);
    	showVitadockDialog(CANCEL_DIALOG);
    }
    
    /**
     * Single exit path for normal closing: the target engine is cleared first, then the activity
     * finishes with a zoom transition.
     */
    private void closeActivity() {
		DeviceManager.getInstance().clearEngine(CommonConstants.TYPE_TARGET);
		finish();
		overridePendingTransition(R.anim.fade_and_zoom_in, R.anim.fade_and_zoom_out);
    }
    
    /**
     * Decides whether a lost link counts as failure. If readings had begun, it fails only when no
     * final reading was received, so a scale powering off after a successful weighing leaves the
     * results open for submitting. If no reading arrived at all, it fails immediately. In both
     * cases the mMeasurementFailure guard prevents a second close.
     */
    private void checkIfMeasurementFailed() {
		if (mMeasurementStarted) {
			if (!mMeasurementSuccessfull && !mMeasurementFailure) {
				mMeasurementFailure = true;
				onMeasurementFailure();
			}
		} else {
			if (!mMeasurementFailure) {
				mMeasurementFailure = true;
				onMeasurementFailure();
			}
		}
    }
    
    private void onMeasurementSuccessful() {
    	wAddCommentToMeasurement.setEnabled(true);
    	wSubmitMeasurement.setEnabled(true);
    	wAddCommentToMeasurement.setVisibility(View.VISIBLE);
    	wSubmitMeasurement.setVisibility(View.VISIBLE);
    	// Each button gets its own animation object, so both fade in from transparent to opaque
    	// over 500 ms.
    	AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
    	alphaAnimation.setDuration(500);
    	wSubmitMeasurement.startAnimation(alphaAnimation);
    	AlphaAnimation alphaAnimation0 = new AlphaAnimation(0.0f, 1.0f);
    	alphaAnimation0.setDuration(500);
    	wAddCommentToMeasurement.startAnimation(alphaAnimation0);
    }
    
    private void onMeasurementFailure() {
		closeActivity();
    }
    
    /**
     * Creates the comment lazily and attaches it to the stored event, then passes its current
     * fields so the comment screen opens with earlier edits; request code 0 is matched in
     * onActivityResult.
     */
    public void onCommentButton(View aView) {
		Intent i = new Intent(this, AddCommentActivity.class);
		if (mCommentData == null) {
			mCommentData = new CommentData();
			mEventData.setComment(mCommentData);
		}
		i.putExtra("gluco_activity", mCommentData.getActivity());
		i.putExtra("gluco_foodTime", mCommentData.getFoodTime());
		i.putExtra("gluco_mood", mCommentData.getMood());
		i.putExtra("gluco_comment", mCommentData.getText());
		startActivityForResult(i, 0);
		overridePendingTransition( R.anim.fade_in, R.anim.hold );
		SoundManager.getInstance().play(13);
	}
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a confirmed result from the comment screen is applied; a cancelled one leaves the
		// comment untouched, and missing int extras are stored as -1.
		if(requestCode == 0) {
			if(resultCode == RESULT_OK) {
				if (mCommentData == null) {
					mCommentData = new CommentData();
					mEventData.setComment(mCommentData);
				}
				mCommentData.setActivity(data.getIntExtra("gluco_activity", -1));
				mCommentData.setFoodTime(data.getIntExtra("gluco_foodTime", -1));
				mCommentData.setMood(data.getIntExtra("gluco_mood", -1));
				mCommentData.setText(data.getStringExtra("gluco_comment"));
			}
		}
	}
    
    /**
     * A database failure shows an alert, but the activity still closes afterwards, so the reading
     * is not kept in that case.
     */
    public void onContinueButton(View aView) {
		SoundManager.getInstance().play(6);
		try{
			MainDBManager.getInstance()
				.addEvent(mEventData);
			SyncManager.getInstance().goToMainMenuAndAutoSyncAfterMeasurmentChangesIfCan(this);
			
		}catch(DataBaseException ex){
			Alert.showExceptionAlert(this, ex);
		}
		closeActivity();
    }
    
    /**
     * Does nothing when the bubble holds a valid BMI; otherwise it explains why no BMI is shown.
     */
    public void onBMIClick(View aView) {
    	if (!wBMIBubble.isReportedValueValid()) {
    		showVitadockDialog(NO_BMI_DIALOG);
    	}
    }
    
    private final IMelratoCommunicationProtocolListener mMCPListener = new BasicMCPListener() {

		@Override
		protected void onError(GLErrorID aErrorID) {
		}
		
		// Stepping on starts the polling loop in mLiveMeasurmentsListener with user ID 0.
		@Override
		protected void onUserSteppedOnAccessory() {
			super.onUserSteppedOnAccessory();
			if (mMCP != null) {
				mMCP.getTargetScaleModule().requestAccessoryLiveMeasurements((short) 0, mLiveMeasurmentsListener);
			}
		}
		
		@Override
		protected void onUserSteppedOffAccessory() {
			// After a final reading the started flag is kept, so stepping off does not turn a
			// finished weighing into a failure.
			super.onUserSteppedOffAccessory();
			if (!mMeasurementSuccessfull) {
				mMeasurementStarted = false;
			}
		}
		
		@Override
		protected void onTargetScaleError(TSErrorID aErrorID) {
		}
		
		@Override
		protected void onAccessoryLowPowerLevel() {
			super.onAccessoryLowPowerLevel();
		}

		@Override
		protected void onAccessoryPowerOff() {
			super.onAccessoryPowerOff();
			// Clears the engine before the failure check so that closeActivity, if triggered,
			// finds it already cleared, and nulls mMCP so no further requests are sent.
			DeviceManager.getInstance().clearEngine(CommonConstants.TYPE_TARGET);
			checkIfMeasurementFailed();
			mMCP = null;
		}
		
		@Override
		protected void onTargetScaleRequestsToDisplayText(String aText) {
		}
		
		@Override
		public void onConnectionUnavailable() {
			super.onConnectionUnavailable();
			DeviceManager.getInstance().clearEngine(CommonConstants.TYPE_TARGET);
			checkIfMeasurementFailed();
			mMCP = null;
		}
		
		@Override
		public void onConnectionAvailable() {
			// Opening the session is the first step of the handshake; its success callback sends
			// the user information.
			super.onConnectionAvailable();
			if (mMCP != null) {
				mMCP.openSession(mOpenSessionListener);
			}
		}
	};
    
	private final ILowLevelResponseListener<DeviceRequestOpenSession> mOpenSessionListener = new ILowLevelResponseListener<DeviceRequestOpenSession>() {

		@Override
		public void onResponseSuccess(DeviceRequestOpenSession aCommand, ILowLevelResponse aCommandResponse) {
			ProfileData profile = ProfileManager.getInstance().getCurrentLoggedProfile();
			SettingsTarget settings = SettingsManager.getInstance().getTargetSettings();
			if (mMCP != null) {
				long now = Calendar.getInstance().getTimeInMillis();
				
				short ageInYears = 0;
				if(profile.wasBirthDateSet()){
					long birthDate = profile.getBirthDate();
					// Whole years from elapsed milliseconds divided by a 365-day year, truncated:
					// 10,000 days since birth gives 10000 / 365 = 27.
					ageInYears = (short) ((now - birthDate) / (1000L * 60L * 60L * 24L * 365L) & 0xFFFF);
				}
				
				short height = 0;
				if(profile.wasHeightSet()){
					// Fractional centimetres are dropped by the int cast, so 178.6 cm is sent as
					// 178.
					height = (short) (((int)profile.getHeightInCm()) & 0xFFFF);
				}
				
				byte sexByte = 0x0;
				if(profile.wasSexSet()){
					sexByte = (byte)(profile.getSex() & 0xFF);
				}
				
				String name = "";
				// Name and surname are joined with a space when at least one is present; otherwise
				// an empty name is sent.
				if(profile.getName() != null || profile.getSurname() != null){
					name = profile.getName() + " " + profile.getSurname();
				}
				
				int targetValueGramms = 0;
				boolean isAthleteMode = false;
				if(settings.wasSettingsSet()) {
					// The scale takes the target in grams, so 72.5 kg becomes
					// 72500. The fraction below one gram is truncated by the int cast.
					targetValueGramms = (int) (settings.getAimedValue(0) * 1000);
					isAthleteMode = settings.getIsAthleteMode();
				}
				mMCP.getTargetScaleModule().requestAccessorySetUserInformations((short) 0, name, ageInYears, height, targetValueGramms, sexByte, isAthleteMode, mSetUserDataListener);
			}
		}

		@Override
		public void onResponseFailure(Throwable aException, DeviceRequestOpenSession aCommand) {
			checkIfMeasurementFailed();
			mMCP = null;
			Log.e(TAG, "Error while opening session", aException);
		}
	};
	
    private final IMelratoCommunicationProtocolResponseListener<TSRequestSetUserInformations, TSResponseAcknowlagedUserInformations> mSetUserDataListener = new IMelratoCommunicationProtocolResponseListener<TSRequestSetUserInformations, TSResponseAcknowlagedUserInformations>() {

		@Override
		public void onResponse(TSRequestSetUserInformations aCommand, TSResponseAcknowlagedUserInformations aResponse) {
			// If the scale does not acknowledge every field, the session is treated as failed and
			// the handle is dropped.
			if (!aResponse.isAllAcknowladged()) {
				checkIfMeasurementFailed();
				mMCP = null;
			}
		}

		@Override
		public void onException(TSRequestSetUserInformations aCommand, Throwable aException) {
			checkIfMeasurementFailed();
			mMCP = null;
		}
	};

    
	private final IMelratoCommunicationProtocolResponseListener<TSRequestLiveMeasurements, TSResponseLiveMeasurments> mLiveMeasurmentsListener = new IMelratoCommunicationProtocolResponseListener<TSRequestLiveMeasurements, TSResponseLiveMeasurments>() {
		
		// Remembers whether a valid BMI was shown, so the bubble is reset to invalid only once
		// when a later reading has no BMI.
		private boolean onceSetBMI = false;
		@Override
		public void onResponse(TSRequestLiveMeasurements aCommand, TSResponseLiveMeasurments aResponse) {
			mMeasurementStarted = true;
			long now = Calendar.getInstance().getTimeInMillis();
			SettingsTarget settings = SettingsManager.getInstance().getTargetSettings();
			ProfileData profile = ProfileManager.getInstance().getCurrentLoggedProfile();
			EventData eventData = aResponse.getEventData();
			// The reading is stamped with the phone's current time.
			eventData.setDate(now);
			TargetData targetData = (TargetData) eventData.getMeasurment();
			if(!targetData.isAimedValueSet()) {
				// The aimed value is filled in only when the scale did not report one, preferring
				// the value from the settings.
				if(TargetUtils.isWeightSet(mAimedValueKG, 0)) {
					targetData.setAimedValue(mAimedValueKG, 0);
				} else {
					// no aimed value known: use the measured weight instead
					targetData.setAimedValue(targetData.getWeightInUnits(0), 0); 
				}
			}
			// -1 means no BMI; it is replaced only when the profile has what TargetHelper needs.
			double bmi = -1;
			if(TargetHelper.isBMICalculable(profile)) {
				bmi = TargetHelper.calculateBMI(targetData.getWeightInUnits(0), profile);
			}
			
			if(!targetData.isKcalSet()) {
				double kcal = TargetHelper.calculateKCal(ProfileManager.getInstance().getCurrentLoggedProfile(), targetData.getWeightInUnits(0), System.currentTimeMillis());
				targetData.setKcal(kcal);
			}
			
			if(!targetData.isIsAthleteMode()) {
				targetData.setIsAthleteMode(settings.getIsAthleteMode());
			}
			
			wTargetDetails.displayTargetData(eventData, (TargetData) eventData.getMeasurment());
			String timeString = Utils.formatDateTime(now, TargetLiveMeasurementActivity.this);
			setSubHeaderText(timeString);
			wTargetBubble.setReportedValue(eventData.getMeasurment(), targetData.getWeightInUnits(settings.getUnit()));
			if (TargetUtils.isBmiSet(bmi)) {
				onceSetBMI = true;
				wBMIBubble.setReportedValue(eventData.getMeasurment(), bmi, now);
			} else if (onceSetBMI) {
				wBMIBubble.setReportedValueInvalid();
				onceSetBMI = false;
			}
        
			// Non-final readings request the next one with the same user ID, forming a polling
			// loop that ends at the first final reading. Only that first final reading is stored,
			// and only it triggers the buttons.
			if (aResponse.isFinalLiveMeasurment()) {
				if (!mMeasurementSuccessfull) {
					mEventData = eventData;
        			mMeasurementSuccessfull = true;
        			onMeasurementSuccessful();
				}
			} else {
				if (mMCP != null) {
					mMCP.getTargetScaleModule().requestAccessoryLiveMeasurements(aCommand.getUserID(), mLiveMeasurmentsListener);
				}
			}
		}

		@Override
		public void onException(TSRequestLiveMeasurements aCommand, Throwable aException) {
			// Unlike the other failures, the handle is kept here, so a later step-on can request
			// readings again if the activity is still open.
			checkIfMeasurementFailed();
		}
	};

}
