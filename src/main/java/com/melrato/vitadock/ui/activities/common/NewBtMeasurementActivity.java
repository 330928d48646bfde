/*
 * Abstract base for Bluetooth measurement screens: it sets a shared layout and gives subclasses
 * setters for the header, the main and secondary messages, the button text and the icon shown in a
 * view selector. Back and close both end in closeActivity, which calls the subclass's
 * onActivityClosed before finish, and bluetoothMeasure forwards to onButtonPressed. A
 * device-selection listener can be stored for subclasses to call.
 */
package com.melrato.vitadock.ui.activities.common;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.View;

import com.melrato.vitadock.R;
import com.melrato.vitadock.sound.SoundManager;
import com.melrato.vitadock.ui.layouts.ViewSelector;
import com.melrato.vitadock.ui.widgets.VDButton;
import com.melrato.vitadock.ui.widgets.VDTextView;

public abstract class NewBtMeasurementActivity extends VitadockActivity
{
	public interface OnSelectDevice {
		
		abstract void onSelectDevice(BluetoothDevice device); 
	}
	
	/**
	 * Null until setOnSuccessListener is called; subclasses read it.
	 */
	protected OnSelectDevice mSelectDeviceListener = null;
	ViewSelector mIconSelector;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.new_bt_measurement);
		
		mIconSelector = (ViewSelector)findViewById(R.id.nm_icon_selector);
	}
	
	@Override
	public void onBackPressed() {
		
		closeActivity();
	}

	public void close(@SuppressWarnings("unused") View v)
	{
		SoundManager.getInstance().play(SoundManager.EXIT_SCREEN);
		closeActivity();
	}
	
	private void closeActivity() {
		
		// onActivityClosed runs before finish, and then the fade-out transition replaces the
		// default one.
		onActivityClosed();
		finish();
		
		overridePendingTransition(R.anim.hold_behind, R.anim.fade_out);
	}

	public void bluetoothMeasure(@SuppressWarnings("unused") View v)
	{
		onButtonPressed();
	}
	
	/**
	 * Each setter looks up its view on every call, so it works only after onCreate has set the
	 * layout.
	 */
	protected void setHeader(int textID)
	{
		VDTextView label = (VDTextView) findViewById(R.id.header_text_title_id);
		label.setText(textID);
	}
	
	protected void setMainMessage(int textID)
	{
		VDTextView msg = (VDTextView)findViewById(R.id.nm_header);
		msg.setText(textID);
	}
	
	protected void setSecondaryMessage(int textID)
	{
		VDTextView msg = (VDTextView)findViewById(R.id.nm_foot);
		msg.setText(textID);
	}
	
	protected void setButtonDescription(int textID)
	{
		VDButton btn = (VDButton)findViewById(R.id.nm_button);
		btn.setText(textID);
	}
	
	/**
	 * Returns whatever id the selector assigns to the registered view.
	 */
	protected int registerImageView(View aView) {
		
		return mIconSelector.registerView(aView);
	}
	
	protected boolean unregisterImageView(int aLayoutID) {
		
		return mIconSelector.unregisterView(aLayoutID);
	}
	
	protected void setImageViewId(int viewID) {
		mIconSelector.showView(viewID);
	}
	
	protected abstract void onActivityClosed();
	protected abstract void onButtonPressed();
	
	public void setOnSuccessListener(OnSelectDevice listener) {
		
		mSelectDeviceListener = listener;
	}
}
