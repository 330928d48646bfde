/*
 * Keeps at most one Bluetooth connection initializer and one connected engine for each device type
 * key, and turns a finished connection into a protocol object plus a request to open the matching
 * live-measurement screen. initialize must run before any other call because it creates both
 * sparse arrays, and destroy nulls them again. initializeEngineInClientMode drops the old engine
 * for the type, reuses or creates an initializer, and starts an asynchronous connect. When the
 * listener gets a socket, createEngine wraps its streams, stores the engine under the type, and
 * broadcasts the activity request. Screens then read the engine with getEngine.
 */
package com.melrato.vitadock.managers;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import com.melrato.vitadock.accessories.CardioCommunicationProtocol;
import com.melrato.vitadock.accessories.mcp.MelratoCommunicationProtocol;
import com.melrato.vitadock.bluetooth.BluetoothConnectionInitializator;
import com.melrato.vitadock.bluetooth.CardioConnectionInitializator;
import com.melrato.vitadock.bluetooth.TargetConnectionInitializator;
import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.ui.activities.cardio.CardioLiveMeasurementActivity;
import com.melrato.vitadock.ui.activities.target.TargetLiveMeasurementActivity;

import java.io.IOException;
import java.nio.channels.Channels;

public final class DeviceManager {


	/**
	 * volatile lets the double-checked locking in getInstance publish a fully built instance to
	 * other threads.
	 */
	private static volatile DeviceManager INSTANCE = null;

	private Context mApplicationContext;

	private SparseArray<BluetoothConnectionInitializator> mBluetoothConnectionInitializers;
	private SparseArray<IEngine> mRegisteredEngines;


	private DeviceManager() {

	}

	public static DeviceManager getInstance() {
		// The first check skips the lock once the instance exists, and the second check inside the
		// lock stops two racing threads from each creating one.
		if (INSTANCE == null) {
			synchronized (DeviceManager.class) {
				if (INSTANCE == null) {
					INSTANCE = new DeviceManager();
				}
			}
		}
		return INSTANCE;
	}

	/**
	 * Only the first call takes effect, and later contexts are ignored until destroy clears
	 * mApplicationContext.
	 */
	public synchronized void initialize(Context aApplicationContext) {
		if (mApplicationContext == null) {
			mApplicationContext = aApplicationContext;
			mRegisteredEngines = new SparseArray<IEngine>();
			mBluetoothConnectionInitializers = new SparseArray<BluetoothConnectionInitializator>();
		}
	}

	/**
	 * After this call, every method that reads the arrays needs initialize to run again first.
	 */
	public synchronized void destroy() {
		mApplicationContext = null;

		if (mRegisteredEngines != null) {
			mRegisteredEngines.clear();
		}
		mRegisteredEngines = null;

		if (mBluetoothConnectionInitializers != null) {

			// Stop all initializers
			final int keys = mBluetoothConnectionInitializers.size();
			// Walks the array by index with keyAt because SparseArray has no iterator, and the
			// array is not changed until the loop ends.
			for (int i=0; i<keys; i++) {
				final int key = mBluetoothConnectionInitializers.keyAt(i);
				mBluetoothConnectionInitializers.get(key).asyncStopConnectionRetrying();
			}

			mBluetoothConnectionInitializers.clear();
		}
		mBluetoothConnectionInitializers = null;
	}

	public synchronized IEngine getEngine(int aType) {
		// Returns null when no engine is registered for the type, which includes the time while a
		// connection for it is still pending.
		return mRegisteredEngines.get(aType);
	}

	public synchronized void clearEngine(int aType) {
		mRegisteredEngines.delete(aType);

		stopEngineInitializationInClientMode(aType);
	}


	/**
	 * Only TYPE_TARGET and TYPE_CARDIO produce an engine, and any other type returns null;
	 * aEngineData must be a BluetoothSocket.
	 */
	protected IEngine createEngine(int aType, Object aEngineData) throws IOException {
		IEngine engine = null;

		switch (aType) {
		case CommonConstants.TYPE_TARGET:
			engine = new TargetScaleEngine((BluetoothSocket)aEngineData);
			break;
		case CommonConstants.TYPE_CARDIO:
			engine = new CardioEngine((BluetoothSocket)aEngineData);
			break;
		}

		return engine;
	}


	/**
	 * Only TYPE_TARGET and TYPE_CARDIO get an initializer here.
	 */
	public synchronized void initializeEngineInClientMode(int aType, BluetoothDevice device) {

		mRegisteredEngines.delete(aType);

		BluetoothConnectionInitializator bci = mBluetoothConnectionInitializers.get(aType);
		// An initializer already stored for the type is reused, so repeated calls do not start a
		// second one.
		if (bci == null) {

			switch (aType) {
			case CommonConstants.TYPE_TARGET:
				bci = new TargetConnectionInitializator(null, "TargetScale", new ConnectionListener().init(aType));
				break;

			case CommonConstants.TYPE_CARDIO:
				bci = new CardioConnectionInitializator("Microlife", new ConnectionListener().init(aType));
				break;
			}
		}

		mBluetoothConnectionInitializers.put(aType, bci);
		bci.asyncConnect(device);

	}

	
	/**
	 * Asks the application to start the given activity.
	 * @param aClass activity class to start
	 */
	protected void startNewActivity(Class<?> aClass) {
		// The receiver has to match this exact action string and extra key, and the activity class
		// travels as a Serializable extra.
		Intent i = new Intent("com.melrato.vitadock.ui.application.VitadockApplication start new activity");
		i.putExtra("MainMenuActivity: start new activity class", aClass);
		mApplicationContext.sendBroadcast(i);
	}
	

	/**
	 * init returns this so that the type can be set in the same expression that creates the
	 * listener.
	 */
	private class ConnectionListener implements BluetoothConnectionInitializator.ConnectionListener{
		int mType;

		public ConnectionListener init(int aType) {
			mType = aType;
			return this;
		}

		@Override
		public void onConnectionInitialized(BluetoothDevice aDevice, BluetoothSocket aSocket) throws IOException {
			// If creating the engine throws IOException, no engine is stored, no activity is
			// started, and the exception goes to the initializer that called back.
			final IEngine engine = createEngine(mType, aSocket);
			mRegisteredEngines.put(mType, engine);
			switch (mType) {
			case CommonConstants.TYPE_TARGET:
				startNewActivity(TargetLiveMeasurementActivity.class);
				break;
			case CommonConstants.TYPE_CARDIO:
				startNewActivity(CardioLiveMeasurementActivity.class);
				break;
			}
		}
	}

	/**
	 * Deleting the entry makes the next initializeEngineInClientMode build a new initializer
	 * instead of reusing the stopped one.
	 */
	public synchronized void stopEngineInitializationInClientMode(int aType) {
		final BluetoothConnectionInitializator btc = mBluetoothConnectionInitializers.get(aType);
		if (btc != null) {
			btc.asyncStopConnectionRetrying();
			mBluetoothConnectionInitializers.delete(aType);
		}
	}


	/** Marker interface */
	public interface IEngine {
	}


	/**
	 * Holds the cardio protocol built on the socket's raw input and output streams.
	 */
	public static class CardioEngine implements IEngine {

		private CardioCommunicationProtocol ccp;

		CardioEngine(BluetoothSocket aSocket) throws IOException {
			ccp = new CardioCommunicationProtocol(aSocket.getInputStream(), aSocket.getOutputStream());
		}

		public CardioCommunicationProtocol getCardioCommunicationProtocol() {
			return ccp;
		}
	}



	public static class TargetScaleEngine implements IEngine {

		private MelratoCommunicationProtocol mMCP;

		/**
		 * The socket streams are wrapped as NIO channels because that protocol takes channels.
		 */
		TargetScaleEngine(BluetoothSocket aSocket) throws IOException {
			mMCP = new MelratoCommunicationProtocol(Channels.newChannel(aSocket.getInputStream()),
					Channels.newChannel(aSocket.getOutputStream()));
		}

		public MelratoCommunicationProtocol getMelratoCommunicationProtocol() {
			return mMCP;
		}

	}

}
