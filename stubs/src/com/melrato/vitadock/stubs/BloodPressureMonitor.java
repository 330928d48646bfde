package com.melrato.vitadock.stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stands in for the Bluetooth blood pressure monitor, bonded in Robolectric's
 * Bluetooth adapter and reached over serial port profile. Its side of the protocol: once the app is
 * connected and the user sends the memory ({@link #transfer}), it sends the header, the data index and one
 * 7-byte block per record built from the readings given (three current slots, then the history), then
 * reads the app's 11-byte acknowledgement, checks its header and checksum and keeps the time it carries.
 */
public class BloodPressureMonitor extends BluetoothStandIn {

	/** Error codes an error record carries in its pulse byte. */
	public static final int WEAK_SIGNAL = 1, CUFF_NOISE = 2, NO_PRESSURE = 3, ABNORMAL = 5, LOW_BATTERY = 0x42;

	/** One record: pressures and pulse, the time it was taken, its MAM and arrhythmia bits. */
	public static final class Reading {
		final int mSys, mDia, mPulse;
		final Calendar mTime;
		final boolean mMam, mArrhythmia;

		public Reading(int aSys, int aDia, int aPulse, Calendar aTime, boolean aMam, boolean aArrhythmia) {
			mSys = aSys;
			mDia = aDia;
			mPulse = aPulse;
			mTime = aTime;
			mMam = aMam;
			mArrhythmia = aArrhythmia;
		}

		/** The record the monitor keeps when a measurement failed: SYS 0x45, DIA 0x72, the code as pulse. */
		public static Reading error(int aCode, Calendar aTime) {
			return new Reading(0x45, 0x72, aCode, aTime, false, false);
		}
	}

	private final BlockingQueue<byte[]> mTransfers = new LinkedBlockingQueue<byte[]>();
	private volatile boolean mBrokenOff;
	private volatile Calendar mAcknowledged;

	public BloodPressureMonitor(String aName, String aAddress) {
		super(aName, aAddress);
	}

	/**
	 * The user sends the memory: in normal mode one current reading, in MAM mode the three of the series,
	 * then the history records.
	 */
	public void transfer(boolean aMam, Reading[] aCurrent, Reading... aHistory) {
		mTransfers.add(build(aMam, aCurrent, aHistory));
	}

	/** As {@link #transfer}, but the link is lost after the first aBytes bytes. */
	public void transferBrokenOff(int aBytes, boolean aMam, Reading[] aCurrent, Reading... aHistory) {
		mBrokenOff = true;
		mTransfers.add(Arrays.copyOf(build(aMam, aCurrent, aHistory), aBytes));
	}

	/** The phone's time that the app's acknowledgement carried, or null before a valid one came. */
	public Calendar getAcknowledged() {
		return mAcknowledged;
	}

	@Override
	protected void serve(InputStream aIn, OutputStream aOut) throws Exception {
		byte[] data = mTransfers.take();
		aOut.write(data);
		aOut.flush();
		if (mBrokenOff) {
			return;
		}
		byte[] ack = readFully(aIn, 11);
		int sum = 0;
		for (int i = 0; i < 10; i++) {
			sum += ack[i] & 0xFF;
		}
		if ((ack[0] & 0xFF) != 0x4D || (ack[1] & 0xFF) != 0xFF || ack[2] != 8 || (byte) sum != ack[10]) {
			throw new IOException("bad acknowledgement " + Arrays.toString(ack));
		}
		Calendar time = Calendar.getInstance();
		time.clear();
		time.set(2000 + ack[4], ack[5] - 1, ack[6], ack[7], ack[8], ack[9]);
		mAcknowledged = time;
	}

	private static byte[] build(boolean aMam, Reading[] aCurrent, Reading[] aHistory) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int blocks = 3 + aHistory.length;
		// header: 4D 30, the count of the bytes that follow, command 0x0C
		out.write(0x4D);
		out.write(0x30);
		out.write((1 + 7 + 7 * blocks) & 0xFF);
		out.write(0x0C);
		// data index: mode 01 normal / 03 MAM, number of history records
		out.write(new byte[] {0x00, (byte) (aMam ? 0x03 : 0x01), (byte) aHistory.length, 0, 0, 0, 0}, 0, 7);
		for (int i = 0; i < 3; i++) {
			out.write(i < aCurrent.length ? block(aCurrent[i]) : new byte[7], 0, 7);
		}
		for (Reading r : aHistory) {
			out.write(block(r), 0, 7);
		}
		return out.toByteArray();
	}

	/** One record; the month's low two bits go with the day, its high two bits with the hour. */
	private static byte[] block(Reading aReading) {
		Calendar t = aReading.mTime;
		int month = t.get(Calendar.MONTH) + 1;
		return new byte[] {
				(byte) aReading.mSys,
				(byte) aReading.mDia,
				(byte) aReading.mPulse,
				(byte) (((month & 0x03) << 6) | t.get(Calendar.DAY_OF_MONTH)),
				(byte) (((month >> 2) << 6) | t.get(Calendar.HOUR_OF_DAY)),
				(byte) t.get(Calendar.MINUTE),
				(byte) ((aReading.mMam ? 0x80 : 0) | (aReading.mArrhythmia ? 0x40 : 0) | (t.get(Calendar.YEAR) - 2000))};
	}
}
