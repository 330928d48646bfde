/*
 * Start screen for a cardio measurement that offers two routes: a Bluetooth button that opens
 * BluetoothCardioMeasurementActivity, and the base class's manual-entry button. The manual button
 * launches a queue of dialpad screens for systole, diastole and pulse, followed by the finished
 * screen. Closing this screen through finish() also stops the device manager's cardio engine
 * initialization in client mode.
 */
package com.melrato.vitadock.ui.activities.cardio;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.managers.DeviceManager;
import com.melrato.vitadock.sound.SoundManager;
import com.melrato.vitadock.ui.activities.common.NewMeasurementActivity;
import com.melrato.vitadock.ui.widgets.VDButton;
import com.melrato.vitadock.ui.widgets.nmanims.NMAnimDockBT;
import com.melrato.vitadock.utils.ActivitiesQueue;

public class NewCardioMeasurementActivity extends NewMeasurementActivity implements View.OnClickListener {

	private VDButton btButton;
	
	private int mBTConnectingImage;
	
	private boolean mRequested;

	/**
	 * Order matters here: EnterDiaActivity reads the "sysValue" extra written by EnterSysActivity,
	 * so the systolic screen must come before the diastolic one.
	 */
	public final static ActivitiesQueue createManualMeasurementsActivityQueue() {
		ActivitiesQueue activitiesQueue = new ActivitiesQueue();
		activitiesQueue.addActivity(EnterSysActivity.class);
		activitiesQueue.addActivity(EnterDiaActivity.class);
		activitiesQueue.addActivity(EnterPulseActivity.class);
		activitiesQueue.addActivity(CardioMeasurementFinishedActivity.class);
		return activitiesQueue;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHeader(R.string.cardio_pairing_header);
		setMainMessage(R.string.cardio_connect);
		setSecondaryMessage(R.string.insert_manually_info);
		setButtonDescription(R.string.insert_manually_btn);

		mBTConnectingImage = registerImageView(new NMAnimDockBT(this));
		setImageViewId(mBTConnectingImage);
		
		btButton = (VDButton)findViewById(R.id.bt_button);
		btButton.setVisibility(View.VISIBLE);
		btButton.setOnClickListener(this);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// mRequested survives activity recreation under this key and is restored in
		// onRestoreInstanceState, with false as the default.
		outState.putBoolean("REQUESTED BLUETOOTH DEVICE", mRequested);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mRequested = savedInstanceState.getBoolean("REQUESTED BLUETOOTH DEVICE", false);
	}
	
	@Override
	public void finish() {
		// Any call to finish(), including the one in onButtonPressed, stops the cardio engine
		// initialization before the base class closes the screen.
		DeviceManager.getInstance().stopEngineInitializationInClientMode(CommonConstants.TYPE_CARDIO);
		super.finish();
	}

	@Override
	protected void onButtonPressed() {
		//go to the activities queue
		createManualMeasurementsActivityQueue().goToNextActivity(this);
		overridePendingTransition(R.anim.hold_behind, R.anim.fade_out);

		// Runs after the queue has started its first screen, so this screen leaves the back stack
		// and its overridden finish() stops the engine initialization.
		finish();

		SoundManager.getInstance().play(13);
	}

	@Override
	protected void onActivityClosed() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_button:
			Intent intent = new Intent(this, BluetoothCardioMeasurementActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
