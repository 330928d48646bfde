/*
 * Defines the contract for starting a Bluetooth connection off the calling thread. Subclasses
 * implement the connect and stop methods. A subclass stores its listener through the protected
 * setter and reads it back to hand over the device and the opened socket once a connection
 * succeeds.
 */
package com.melrato.vitadock.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;

public abstract class BluetoothConnectionInitializator {

	public interface ConnectionListener {
		public void onConnectionInitialized(final BluetoothDevice aDevice, final BluetoothSocket aSocket) throws IOException;
	}

	private ConnectionListener mConnectionListener;

	public abstract boolean asyncConnect(BluetoothDevice aDevice);

	public abstract boolean asyncConnect(int aTries, BluetoothDevice aDevice);

	public abstract void asyncStopConnectionRetrying();

	protected void setConnectionListener(final ConnectionListener aConnectionListener) {
		mConnectionListener = aConnectionListener;
	}

	protected ConnectionListener getConnectionListener() {
		return mConnectionListener;
	}

}
