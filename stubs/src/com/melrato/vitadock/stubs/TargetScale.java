package com.melrato.vitadock.stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the Bluetooth body scale "TargetScale", bonded in Robolectric's
 * Bluetooth adapter. Its side of the protocol: low-level frames {@code 55 LL 00 CMD TXID body CS} (checksum
 * checked on every frame of the app, made on every frame it sends); it starts authentication, acknowledges
 * the app's requests and the session it opens, takes the user info the app sends and acknowledges each
 * field, then the user steps on and each live measurement request gets the next of the readings given,
 * the last one final.
 */
public class TargetScale extends BluetoothStandIn {

	/** Statuses of the scale's acknowledgements. */
	private static final int SUCCESS = 0x00, REFUSED = 0x01;

	/** One live reading: weight and bone in kg, fat, water and muscle in %; 0 means not measured yet. */
	public static final class Reading {
		final double mWeight, mFat, mWater, mMuscle, mBone, mBmi;

		public Reading(double aWeight, double aFat, double aWater, double aMuscle, double aBone, double aBmi) {
			mWeight = aWeight;
			mFat = aFat;
			mWater = aWater;
			mMuscle = aMuscle;
			mBone = aBone;
			mBmi = aBmi;
		}

		public Reading(double aWeight) {
			this(aWeight, 0, 0, 0, 0, 0);
		}
	}

	private final Reading[] mReadings;
	private int mRefusedField = -1;
	private int mReadingsBeforeLoss = -1;
	private boolean mNoisyStart;

	private int mTx;
	private int mSession;
	private int mSent;
	private final List<String> mAcks = new CopyOnWriteArrayList<String>();
	private volatile int mBadFrames;
	private volatile String mUserInfo;

	/** A scale that reports the given readings to the app's live measurement requests, the last one final. */
	public TargetScale(String aAddress, Reading... aReadings) {
		super("TargetScale", aAddress);
		mReadings = aReadings;
	}

	/**
	 * The scale refuses one field of the user info, by its acknowledgement code: 0 user id, 1 name, 2 age,
	 * 3 sex, 4 height, 5 target weight, 6 athlete.
	 */
	public void refuseUserInfoField(int aAckType) {
		mRefusedField = aAckType;
	}

	/** The link is lost once this many readings were sent; with 0, before the user steps on. */
	public void loseLinkAfter(int aReadings) {
		mReadingsBeforeLoss = aReadings;
	}

	/** Before its first frame the line carries a stray byte and a copy of that frame with a broken checksum. */
	public void noisyStart() {
		mNoisyStart = true;
	}

	/** The app's acknowledgements so far, as "CMD STATUS txN" in hex, e.g. "38 AD tx2". */
	public List<String> getAcks() {
		return new ArrayList<String>(mAcks);
	}

	/** Frames from the app whose checksum was wrong. */
	public int getBadFrames() {
		return mBadFrames;
	}

	/** The user info the app sent, as "name|age|sex|height cm|target g|athlete", or null. */
	public String getUserInfo() {
		return mUserInfo;
	}

	@Override
	protected void serve(InputStream aIn, OutputStream aOut) throws Exception {
		byte[] start = frame(0x38, ++mTx);
		if (mNoisyStart) {
			byte[] broken = start.clone();
			broken[broken.length - 1] ^= 0x5A;
			aOut.write(0x13);
			aOut.write(broken);
			start = frame(0x38, ++mTx);
		}
		aOut.write(start);
		aOut.flush();
		for (;;) {
			ByteBuffer f = readFrame(aIn);
			int cmd = f.get() & 0xFF;
			int tx = f.getShort() & 0xFFFF;
			switch (cmd) {
			case 0x02:
				int status = f.get() & 0xFF;
				mAcks.add(String.format("%02X %02X tx%d", f.get() & 0xFF, status, tx));
				break;
			case 0x3F:
				mSession = f.getShort();
				aOut.write(frame(0x41, tx, (byte) SUCCESS, (byte) 0x3F));
				break;
			case 0x43:
				aOut.write(frame(0x41, tx, (byte) SUCCESS, (byte) 0x43));
				f.getShort();
				if (!onMessage(f, aOut)) {
					aOut.close(); // the app reads the end of the stream
					return;
				}
				break;
			default:
				break;
			}
			aOut.flush();
		}
	}

	/** Answers one MCP message of the app; false when the link is lost after it. */
	private boolean onMessage(ByteBuffer aMsg, OutputStream aOut) throws IOException {
		int lingo = aMsg.get();
		int cmd = lingo == 0 ? aMsg.getShort() & 0xFFFF : aMsg.get() & 0xFF;
		if (lingo == 0x04 && cmd == 0x12) {
			send(aOut, acknowledgeUserInfo(aMsg));
		} else if (lingo == 0x00 && cmd == 0x0020) {
			aMsg.get();
			int ackLingo = aMsg.get();
			int ackCmd = aMsg.getShort();
			if (ackLingo == 0x04 && ackCmd == 0x12) {
				if (mReadingsBeforeLoss == 0) {
					return false;
				}
				// the user steps on
				send(aOut, (byte) 0x00, (byte) 0x00, (byte) 0x50, (byte) 0x04);
			}
		} else if (lingo == 0x04 && cmd == 0x22 && mSent < mReadings.length) {
			short user = aMsg.getShort();
			send(aOut, liveMeasurement(user, mReadings[mSent], mSent == mReadings.length - 1));
			mSent++;
			return mSent != mReadingsBeforeLoss;
		}
		return true;
	}

	/** Parses TS SetUserInfo and builds its acknowledgement: the user id, then one status per field. */
	private byte[] acknowledgeUserInfo(ByteBuffer aMsg) {
		short user = aMsg.getShort();
		int fields = aMsg.get() & 0xFF;
		String name = "";
		int age = 0, sex = 0, height = 0, target = 0, athlete = 0;
		ByteBuffer ack = ByteBuffer.allocate(5 + 2 * (fields + 1));
		ack.put((byte) 0x04).put((byte) 0x13).putShort(user).put((byte) (fields + 1));
		ack.put((byte) 0x00).put((byte) SUCCESS);
		for (int i = 0; i < fields; i++) {
			int len = aMsg.get() & 0xFF;
			int type = aMsg.get();
			switch (type) {
			case 0x00:
				byte[] text = new byte[len - 2];
				aMsg.get(text);
				aMsg.get();
				name = new String(text, StandardCharsets.UTF_8);
				break;
			case 0x01:
				age = aMsg.get() & 0xFF;
				break;
			case 0x02:
				sex = aMsg.get();
				break;
			case 0x03:
				height = aMsg.getShort();
				break;
			case 0x04:
				target = aMsg.getInt();
				break;
			case 0x05:
				athlete = aMsg.get();
				break;
			default:
				aMsg.position(aMsg.position() + len - 1);
				break;
			}
			// the acknowledgement codes are the field types shifted by one, after the user id
			ack.put((byte) (type + 1)).put((byte) (type + 1 == mRefusedField ? REFUSED : SUCCESS));
		}
		mUserInfo = name + "|" + age + "|" + sex + "|" + height + "|" + target + "|" + athlete;
		return ack.array();
	}

	/** TS LiveMeasurement response: the scale's date, the final flag and the values measured so far. */
	private static byte[] liveMeasurement(short aUser, Reading aReading, boolean aFinal) {
		ByteBuffer b = ByteBuffer.allocate(64);
		b.put((byte) 0x04).put((byte) 0x23).putShort(aUser);
		int count = b.position();
		b.put((byte) 2);
		Calendar now = Calendar.getInstance();
		b.put((byte) 8).put((byte) 0x00)
				.put((byte) (now.get(Calendar.YEAR) / 100)).put((byte) (now.get(Calendar.YEAR) % 100))
				.put((byte) (now.get(Calendar.MONTH) + 1)).put((byte) now.get(Calendar.DAY_OF_MONTH))
				.put((byte) now.get(Calendar.HOUR_OF_DAY)).put((byte) now.get(Calendar.MINUTE))
				.put((byte) now.get(Calendar.SECOND));
		b.put((byte) 2).put((byte) 0x08).put((byte) (aFinal ? 1 : 0));
		int fields = 2;
		long[][] values = {
				{0x01, 4, Math.round(aReading.mWeight * 1000)},
				{0x02, 2, Math.round(aReading.mFat * 10)},
				{0x03, 2, Math.round(aReading.mWater * 10)},
				{0x07, 2, Math.round(aReading.mMuscle * 10)},
				{0x04, 4, Math.round(aReading.mBone * 1000)},
				{0x09, 2, Math.round(aReading.mBmi * 10)}};
		for (long[] v : values) {
			if (v[2] != 0) {
				b.put((byte) (v[1] + 1)).put((byte) v[0]);
				if (v[1] == 4) {
					b.putInt((int) v[2]);
				} else {
					b.putShort((short) v[2]);
				}
				fields++;
			}
		}
		b.put(count, (byte) fields);
		return Arrays.copyOf(b.array(), b.position());
	}

	/** Sends an MCP message to the app in the session it opened (ACCESSORY_DATA_TRANSFER). */
	private void send(OutputStream aOut, byte... aMessage) throws IOException {
		ByteBuffer body = ByteBuffer.allocate(2 + aMessage.length);
		body.putShort((short) mSession).put(aMessage);
		aOut.write(frame(0x42, ++mTx, body.array()));
	}

	/** A low-level frame of the general lingo with its checksum: the negated sum from the length byte on. */
	private static byte[] frame(int aCmd, int aTx, byte... aBody) {
		int length = 4 + aBody.length;
		ByteBuffer b = ByteBuffer.allocate(length + 5);
		b.put((byte) 0x55);
		if (length > 252) {
			b.put((byte) 0).putShort((short) length);
		} else {
			b.put((byte) length);
		}
		b.put((byte) 0x00).put((byte) aCmd).putShort((short) aTx).put(aBody);
		int sum = 0;
		for (int i = 1; i < b.position(); i++) {
			sum += b.get(i);
		}
		b.put((byte) -sum);
		return Arrays.copyOf(b.array(), b.position());
	}

	/**
	 * Reads the app's next frame of the general lingo and returns its command, transaction id and body;
	 * bytes before a frame start are skipped, frames with a wrong checksum counted and dropped.
	 */
	private ByteBuffer readFrame(InputStream aIn) throws IOException {
		for (;;) {
			if (readFully(aIn, 1)[0] != 0x55) {
				continue;
			}
			int length = readFully(aIn, 1)[0] & 0xFF;
			int sum = length;
			if (length == 0) {
				byte[] l = readFully(aIn, 2);
				length = ((l[0] & 0xFF) << 8) | (l[1] & 0xFF);
				sum = l[0] + l[1];
			}
			byte[] p = readFully(aIn, length + 1);
			for (int i = 0; i < length; i++) {
				sum += p[i];
			}
			if ((byte) -sum != p[length]) {
				mBadFrames++;
			} else if (p[0] == 0x00) {
				return ByteBuffer.wrap(p, 1, length - 1);
			}
		}
	}
}
