/*
 * Runs the pairing screen for the cardio device. onCreate fills the header and messages and
 * registers an animated Bluetooth image. It then checks the platform level, asks the system to
 * enable Bluetooth when the adapter is missing or off, and opens the device picker at once.
 * Choosing a device starts the cardio engine in client mode and changes the secondary message.
 * Declining the enable request finishes the screen, and closing the activity clears the cardio
 * engine. mRequested is carried across instance-state save and restore under one fixed key.
 */
package com.melrato.vitadock.ui.activities.cardio;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.managers.DeviceManager;
import com.melrato.vitadock.ui.activities.common.NewBtMeasurementActivity;
import com.melrato.vitadock.ui.dialog.BluetoothDeviceDialog;
import com.melrato.vitadock.ui.widgets.nmanims.NMAnimDockBT;

public class BluetoothCardioMeasurementActivity extends NewBtMeasurementActivity implements NewBtMeasurementActivity.OnSelectDevice {

    /**
     * Platform API level, parsed once from Build.VERSION.SDK when the class loads.
     */
    private static int sdk = Integer.parseInt(Build.VERSION.SDK);
    private boolean mRequested;
    private int mBTConnectingImage;
    /**
     * Request code for the enable-Bluetooth prompt; onActivityResult matches on it.
     */
    public static final int REQUEST_ENABLE_BT = 61;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHeader(R.string.cardio_pairing_header2);
        setMainMessage(R.string.cardio_pairing);
        setSecondaryMessage(R.string.bluetooth_device_not_found);
        setButtonDescription(R.string.select_device);

        mBTConnectingImage = registerImageView(new NMAnimDockBT(this));
        setImageViewId(mBTConnectingImage);

        checkSupportBt();
        checkIsBTEnabled();
        onButtonPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK for the enable prompt, including a cancel, closes the
        // screen.
        if (requestCode == REQUEST_ENABLE_BT && resultCode != RESULT_OK) {
            finish();
        }
    }

    private void checkSupportBt() {
        // True below API level 10 (GINGERBREAD_MR1). For example, sdk 9 gives 10 > 9, so a short
        // toast is shown and the activity finishes.
        if (Build.VERSION_CODES.GINGERBREAD_MR1 > sdk) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Falls back to false when the bundle lacks the key. The key string must match the one
        // written in onSaveInstanceState.
        mRequested = savedInstanceState.getBoolean("REQUESTED BLUETOOTH DEVICE", false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("REQUESTED BLUETOOTH DEVICE",mRequested);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onButtonPressed() {
        // This activity is passed for both arguments; as an OnSelectDevice, it receives the pick
        // in onSelectDevice below.
        BluetoothDeviceDialog dialog = new BluetoothDeviceDialog (this, this);

        dialog.show();
    }

    @Override
    protected void onActivityClosed () {
        // 4 = cardio engine
        DeviceManager.getInstance().clearEngine(CommonConstants.TYPE_CARDIO);
    }

    private void checkIsBTEnabled () {
        // A device with no Bluetooth adapter is handled like one that is switched off. Both launch
        // the system enable request, whose result comes back with REQUEST_ENABLE_BT.
        if(null == BluetoothAdapter.getDefaultAdapter() || !BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }
    }

	public void onSelectDevice(BluetoothDevice device) {
		// The live measurement screen later fetches this engine from DeviceManager by TYPE_CARDIO.
		DeviceManager.getInstance().initializeEngineInClientMode(CommonConstants.TYPE_CARDIO, device);
        setSecondaryMessage (R.string.bluetooth_massage);
	}
}
