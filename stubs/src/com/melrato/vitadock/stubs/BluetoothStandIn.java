package com.melrato.vitadock.stubs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Replaces a real Bluetooth device for the app under Robolectric (test class path only): it bonds a device
 * of the given name and address in Robolectric's Bluetooth adapter (Bluetooth switched on), and when the app
 * connects a socket to that device it speaks the device's side over the socket's streams, on a thread of
 * its own, one thread per connection. When that thread ends the link is lost: the app's reads and writes on
 * the socket then fail as on a dropped link (the pipes report a dead peer).
 * <p>
 * Robolectric 4.18.1 creates the sockets the app asks for (createInsecureRfcommSocketToServiceRecord and
 * createRfcommSocket, called by reflection, run Android's own code; its shadow gives each socket a pair of
 * pipes) but tells nobody when one connects. {@link Socket}, a shadow to name in
 * {@code @Config(shadows = BluetoothStandIn.Socket.class)}, hands each connected socket to the stand-in
 * bonded under its device's address.
 */
public abstract class BluetoothStandIn {

	private static final Map<String, BluetoothStandIn> sBonded = new ConcurrentHashMap<String, BluetoothStandIn>();

	private final BluetoothDevice mDevice;

	protected BluetoothStandIn(String aName, String aAddress) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		ShadowBluetoothAdapter shadowAdapter = Shadow.extract(adapter);
		shadowAdapter.setEnabled(true);
		mDevice = adapter.getRemoteDevice(aAddress);
		ShadowBluetoothDevice shadowDevice = Shadow.extract(mDevice);
		shadowDevice.setName(aName);
		shadowDevice.setBondState(BluetoothDevice.BOND_BONDED);
		Set<BluetoothDevice> bonded = new HashSet<BluetoothDevice>();
		if (adapter.getBondedDevices() != null) {
			bonded.addAll(adapter.getBondedDevices());
		}
		bonded.add(mDevice);
		shadowAdapter.setBondedDevices(bonded);
		sBonded.put(aAddress, this);
	}

	public BluetoothDevice getDevice() {
		return mDevice;
	}

	/**
	 * Speaks the device's side of one connection; returning (or throwing) ends the link.
	 *
	 * @param aFromApp what the app writes to its socket
	 * @param aToApp what the app reads from its socket
	 */
	protected abstract void serve(InputStream aFromApp, OutputStream aToApp) throws Exception;

	private void onConnect(ShadowBluetoothSocket aSocket) throws IOException {
		// The shadow's own pipe from the app wakes its reader only on flush (else once a second), and the
		// app's writers do not flush, as a socket's stream needs none; so the app gets a pipe that does.
		final PipedInputStream fromApp = new PipedInputStream();
		aSocket.setOutputStream(new PipedOutputStream(fromApp) {
			@Override
			public void write(byte[] aBytes, int aOffset, int aLength) throws IOException {
				super.write(aBytes, aOffset, aLength);
				flush();
			}
		});
		final OutputStream toApp = aSocket.getInputStreamFeeder();
		Thread link = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					serve(fromApp, toApp);
				} catch (Exception e) {
					// what the app sent broke the device's side (a malformed frame, say): the link drops
					e.printStackTrace();
				}
			}
		}, "stand-in " + mDevice.getAddress());
		link.setDaemon(true);
		link.start();
	}

	/** Reads exactly aLength bytes of what the app sent. */
	protected static byte[] readFully(InputStream aIn, int aLength) throws IOException {
		byte[] b = new byte[aLength];
		int n = 0;
		while (n < aLength) {
			int r = aIn.read(b, n, aLength - n);
			if (r < 0) {
				throw new IOException("the app closed the link after " + n + " of " + aLength + " bytes");
			}
			n += r;
		}
		return b;
	}

	/** Robolectric's socket shadow, which also tells the bonded stand-in when the app connects. */
	@Implements(BluetoothSocket.class)
	public static class Socket extends ShadowBluetoothSocket {

		@RealObject
		private BluetoothSocket mSocket;

		@Implementation
		@Override
		protected void connect() throws IOException {
			super.connect();
			BluetoothStandIn standIn = sBonded.get(mSocket.getRemoteDevice().getAddress());
			if (standIn != null) {
				standIn.onConnect(this);
			}
		}
	}
}
