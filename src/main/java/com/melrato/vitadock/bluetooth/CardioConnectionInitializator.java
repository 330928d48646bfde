/*
 * Opens an RFCOMM socket to a given Bluetooth device on a background AsyncTask and hands the
 * connected device and socket to the listener on the main thread. It retries either a bounded or
 * an unbounded number of times. asyncConnect creates a fresh Connector only when none is running.
 * The Connector reads the tries and stop fields of the outer instance, and
 * asyncStopConnectionRetrying sets stop from the caller's thread. decrementTries counts retries
 * down, except when the count is INFINITE.
 */
package com.melrato.vitadock.bluetooth;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.util.Set;
import java.util.UUID;

public class CardioConnectionInitializator extends BluetoothConnectionInitializator {

	private static final String TAG = "CardioConnectionInitializator";

	/**
	 * Some constant, equal to Integer.MAX_VALUE
	 */
	private static final int INFINITE = 2147483647;

	private Connector connector;
	private int tries;
	private boolean stop;
	private String deviceName;

	private static final UUID CUSTOM_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	public CardioConnectionInitializator(final String pDeviceName, final ConnectionListener pConnectionListener) {
		deviceName = pDeviceName;
		setConnectionListener(pConnectionListener);
	}

	@Override
	public boolean asyncConnect(final BluetoothDevice pDevice) {
		return asyncConnect(INFINITE, pDevice);
	}

	@Override
	public boolean asyncConnect(final int pTries, final BluetoothDevice pDevice) {
		boolean started = false;
		// A task starts only when there is no previous one or it has finished, and only on API 10
		// or later, which the insecure RFCOMM call needs. Otherwise the method returns false and
		// leaves tries unchanged.
		if ((connector == null || connector.getStatus() == AsyncTask.Status.FINISHED) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
			tries = pTries;
			connector = new Connector();
			connector.execute(pDevice);
			started = true;
		}
		return started;
	}

	@Override
	public void asyncStopConnectionRetrying() {
		stop = true;
		if (connector != null) {
			connector.cancel(true);
			connector = null;
		}
	}

	private class Connector extends AsyncTask<BluetoothDevice, Void, Boolean> {

		BluetoothAdapter adapter;
		BluetoothDevice device;
		BluetoothSocket socket;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			adapter = BluetoothAdapter.getDefaultAdapter();
		}

		@Override
		protected Boolean doInBackground(BluetoothDevice... params) {
			// enable() only starts turning the radio on, so the first attempts may fail while it
			// powers up and then be retried by the loop.
			if (!adapter.isEnabled()) {
				adapter.enable();
			}
			device = params[0];
			if (device != null)
				return connect();
			else
				return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// This runs on the main thread. The listener gets the device and socket only when
			// connect() reported success, and an IOException it throws is logged rather than
			// propagated.
			if (result) {
				ConnectionListener cl = getConnectionListener();
				if (cl != null) {
					try {
						cl.onConnectionInitialized(device, socket);
					} catch (IOException e) {
						e.printStackTrace();
						Log.e(getClass().getCanonicalName(), "Unexpected error", e);
					}
				}
			}
		}

		@Deprecated
		private BluetoothDevice getBoundedDevice() {
			Log.i(TAG, "Getting bounded device...");
			Set<BluetoothDevice> pairedDevs = adapter.getBondedDevices();
			if (!pairedDevs.isEmpty()) {
				for (BluetoothDevice device : pairedDevs) {
					if (device != null) {
						return device;
					}
				}
			}
			return null;
		}

		@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
		private boolean connect() {
			Exception ex = null;
			// The loop runs while tries >= 0, so a count of 2 gives three attempts at 2, 1 and 0,
			// and the drop to -1 ends it. Each failed create or connect spends one try, and
			// success breaks out at the bottom check.
			while (tries >= 0) {
				// Create socket
				if (socket == null) {
					try {
						Log.i(TAG, "Creating socket...");
						socket = device.createInsecureRfcommSocketToServiceRecord(CUSTOM_UUID);
					} catch (IOException e) {
						ex = e;
						Log.e(TAG, "Unable to create socket");
						decrementTries();
						if (stop)
							break;
						continue;
					}
				}

				// Connect socket
				try {
					Log.i(TAG, "Opening socket...");
					socket.connect();
					ex = null;
				} catch (IOException e) {
					ex = e;
					Log.e(TAG, "Unable to open socket");
					// Close socket, decrement tries count and re-try
					try {
						// A failed socket is closed and dropped so that the next pass builds a new
						// one. If close itself throws, socket stays set and the next pass
						// reconnects the same object.
						socket.close();
						socket = null;
					} catch (IOException e1) {
						Log.e(TAG, "Closing socket failed");
						decrementTries();
						if (stop)
							break;
						continue;
					}
					decrementTries();
				}
				if (ex == null || stop)
					break;
			}
			// ex holds the exception from the last failed step and is set back to null only by a
			// successful connect().
			return (ex == null);
		}

		private void decrementTries() {
			// INFINITE is never decremented, so an unbounded loop ends only through success or the
			// stop flag.
			if (tries != INFINITE) {
				tries--;
			}
		}
	}
}
