/*
 * Finds a bonded Bluetooth device by MAC address, or by name if no address matches. It opens an
 * RFCOMM socket to that device on channel 1 in a background AsyncTask and delivers the device and
 * socket to the listener on the main thread. mRetry is the shared run flag: asyncConnect sets it,
 * and the worker loops while it stays true. It is cleared when the mTries countdown ends, when
 * asyncStopConnectionRetrying runs, or when the listener accepts a connection. If a pass ends
 * without a socket, or the listener throws, onPostExecute schedules a new task while mRetry is
 * still set.
 */
package com.melrato.vitadock.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.AsyncTask;
import android.util.Log;

import com.melrato.vitadock.utils.BlockingObjectHolder;

import java.lang.reflect.Method;
import java.util.Set;

public class TargetConnectionInitializator extends BluetoothConnectionInitializator {

	private static final String TAG = "TargetConnectionInitializator";

	/**
	 * Some constant, equal to Integer.MAX_VALUE
	 */
	public static final int INFINITE = 2147483647;

	/**
	 * Flag telling whether connection attempts are in progress
	 */
	private BlockingObjectHolder<Boolean> mRetry;

	/**
	 * Number of connection retries
	 */
	private int mTries;

	/**
	 * MAC address of device to search for
	 */
	private String mMACAddress;

	/**
	 * Name of device to search for
	 */
	private String mDeviceName;

	public TargetConnectionInitializator(final String aMACAddress, final String aDeviceName, final ConnectionListener aConnectionListener) {
		// Matching tries the MAC address first and the name second, so either key alone is enough,
		// but at least one is required.
		if (aMACAddress == null && aDeviceName == null) {
			throw new NullPointerException("Both device name and device MAC address cannot be null!");
		}
		mRetry = new BlockingObjectHolder<Boolean>(false);
		mMACAddress = aMACAddress;
		mDeviceName = aDeviceName;
		setConnectionListener(aConnectionListener);
	}

	@Override
	public boolean asyncConnect(final BluetoothDevice pDevice) {
		boolean lSuccess;
		// A second start is refused while a search is running. The device argument is ignored
		// because the target is chosen from the bonded list.
		if (!mRetry.get()) {
			mRetry.set(true);
			mTries = INFINITE;
			asyncExecute();
			lSuccess = true;
		} else {
			lSuccess = false;
		}

		return lSuccess;
	}

	@Override
	public boolean asyncConnect(final int aTries, final BluetoothDevice pDevice) {
		boolean lSuccess;
		if (!mRetry.get()) {
			mRetry.set(true);
			mTries = aTries;
			asyncExecute();
			lSuccess = true;
		} else {
			lSuccess = false;
		}

		return lSuccess;
	}

	/**
	 * This method actually performs searching
	 */
	protected void asyncExecute() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		ConnectionListener cl = getConnectionListener();
		if (cl != null) {
			AsyncTask<Object, Object, Object[]> async = new AsyncTask<Object, Object, Object[]>() {
				@Override
				protected Object[] doInBackground(Object... aParams) {
					BluetoothDevice device = null;
					BluetoothSocket socket = null;
					final Object result[] = new Object[2];
					try {
						if (mRetry.get()) {
							Log.i(TAG, "Initializing connection to bluetooth device...");
							final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
							// Enable bluetooth
							if (!adapter.isEnabled()) {
								adapter.enable();
							}
							// Get bonded devices
							final Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();

							// Searching for already bonded device
							while (socket == null && mRetry.get()) {
								try {
									for (BluetoothDevice btDevice : pairedDevices) {
										// device is reset for each entry so that a failed match or
										// connect does not carry over into the result.
										device = null;
										// Filtering bonded devices by MAC
										// address (the best way)
										if (mMACAddress != null) {
											String dvMAC = btDevice.getAddress();
											// Hex digits of an address may come in either case.
											if (dvMAC != null && dvMAC.equalsIgnoreCase(mMACAddress)) {
												device = btDevice;
											}
										}

										// Filtering bonded devices by device
										// name (the worst way)
										if (device == null && mDeviceName != null) {
											String name = btDevice.getName();
											if (name != null && name.equals(mDeviceName)) {
												device = btDevice;
											}
										}

										if (device != null) {
											try {
												// createRfcommSocket(int) is looked up by reflection
												// and called with channel 1, connecting on that
												// channel directly. Any failure, including the
												// method being absent, is caught below.
												Method createIBTsokcet = device.getClass().getMethod("createRfcommSocket", int.class);
												socket = (BluetoothSocket) createIBTsokcet.invoke(device, 1);
												socket.connect();
												// Scanning stops at the first connected socket, and
												// the non-null socket then ends the while loop.
												break;
											} catch (final Throwable aT) {
												// On failure the socket is closed and cleared, so
												// the scan moves on to the next bonded device with
												// nothing held open.
												device = null;
												if (socket != null) {
													try {
														socket.close();
													} catch (final Throwable aCloseError) {
													}
												}
												socket = null;
												continue;
											}
										}
									}
								} catch (final Throwable aT) {
									device = null;
									socket = null;
								}

								// Connection has been tried earlier,
								// decrementing tries and trying again
								if (mTries != INFINITE) {
									mTries--;
								}
								if (mTries < 0) {
									mRetry.set(false);
								}
							}
						}
					} catch (final Throwable aT) {
						Log.e(getClass().getCanonicalName(), "Connection failed!", aT);
					}
					// After a failed pass both slots are null, because device and socket are
					// cleared together on every failure path.
					result[0] = device;
					result[1] = socket;
					return result;
				}

				@Override
				protected void onPostExecute(final Object[] aResult) {
					// A result with both entries counts as connected. mRetry is cleared only after
					// the listener accepts it, so a throwing listener leaves the flag set and
					// starts another search.
					if (aResult != null && aResult.length == 2 && aResult[0] != null && aResult[1] != null) {
						final BluetoothDevice device = (BluetoothDevice) aResult[0];
						final BluetoothSocket socket = (BluetoothSocket) aResult[1];
						try {
							getConnectionListener().onConnectionInitialized(device, socket);
							mRetry.set(false);
						} catch (final Throwable aT) {
							Log.e(getClass().getCanonicalName(), "Unexpected error", aT);
							// Connection failed for some reason, retry if can
							if (mRetry.get()) {
								asyncExecute();
							}
						}
					} else {
						// Some issues with connection, trying again
						if (mRetry.get()) {
							// A new AsyncTask is built on each call because a task can execute
							// only once. The chain stops when mRetry becomes false.
							asyncExecute();
						}
					}
				}

			};
			async.execute();
		}
	}

	@Override
	public void asyncStopConnectionRetrying() {
		// This only clears the flag. A running pass still finishes its scan and may still deliver
		// a socket, but no further task is scheduled afterwards.
		mRetry.set(false);
	}

	public boolean isTrying() {
		return mRetry.get();
	}

}
