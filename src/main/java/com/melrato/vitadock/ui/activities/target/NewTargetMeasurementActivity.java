/*
 * First screen of a new target measurement. It shows the pairing texts and an animation while the
 * target device engine is started in client mode, and offers a button to enter values by hand
 * instead. The start happens once, on the first window focus. mRequested is kept across recreation
 * so the search does not start again. Every way of closing goes through finish, which stops the
 * engine start.
 */
package com.melrato.vitadock.ui.activities.target;

import android.os.Bundle;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.managers.DeviceManager;
import com.melrato.vitadock.sound.SoundManager;
import com.melrato.vitadock.ui.activities.common.NewMeasurementActivity;
import com.melrato.vitadock.ui.widgets.nmanims.NMAnimTargetBT;
import com.melrato.vitadock.utils.ActivitiesQueue;

public class NewTargetMeasurementActivity extends NewMeasurementActivity {
	
    /**
     * True once the engine start has been requested; saved and restored with the instance state.
     */
    private boolean mRequested;
    /**
     * Id returned when registering the animation view, used to make that view the shown image.
     */
    private int mBTConnectingImage;
    
    public static final ActivitiesQueue createManualMeasurementsActivityQueue() {
    	
		ActivitiesQueue activitiesQueue = new ActivitiesQueue();
		activitiesQueue.addActivity(EnterWeightActivity.class);
		return activitiesQueue;
    }


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setHeader(R.string.target_pairing_header);
		setMainMessage(R.string.target_pairing);
		setSecondaryMessage(R.string.common_searching);
		setButtonDescription(R.string.insert_manually_btn);
		
		mBTConnectingImage = registerImageView(new NMAnimTargetBT(this));
    	setImageViewId(mBTConnectingImage);
	}
	
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus);
    	
    	// Start the device search only once
    	if (!mRequested) {
    		mRequested = true;

    		DeviceManager.getInstance().initializeEngineInClientMode(CommonConstants.TYPE_TARGET, null);
    	}
    }
    
    @Override
    protected void onSaveInstanceState(Bundle aBundle) {
    	
        // The same key is read back in onRestoreInstanceState.
        aBundle.putBoolean("REQUESTED BLUETOOTH DEVICE", mRequested);
    	super.onSaveInstanceState(aBundle);
    }

    @Override
    protected void onRestoreInstanceState(Bundle aBundle) {
    	super.onRestoreInstanceState(aBundle);
        mRequested = aBundle.getBoolean("REQUESTED BLUETOOTH DEVICE", false);
    }


	@Override
	protected void onButtonPressed() {

		// The manual path begins with the weight screen, which appends the following screens
		// itself.
		final ActivitiesQueue queue = createManualMeasurementsActivityQueue();
		queue.goToNextActivity(this);
		
		// The transition is set right after the next screen starts. This screen then finishes,
		// which also stops the engine start.
		overridePendingTransition(R.anim.hold_behind, R.anim.fade_out);

		finish();
		
		SoundManager.getInstance().play(13);
	}
	
	@Override
	protected void onActivityClosed() {
	}

    @Override
    public void finish() {

    	// Stopped before the base finish so the device search ends with this screen whichever way
    	// it closes.
    	DeviceManager.getInstance().stopEngineInitializationInClientMode(CommonConstants.TYPE_TARGET);
    	
    	super.finish();
	}
}
