/*
 * Base for accessory-side data transfer requests. It holds a session that can never be null,
 * reports the REQUEST_ACCESSORY_DATA_TRANSFER command ID with a fixed timeout of 500, and writes
 * the session as the first two bytes of the body. Subclasses call super.toByteBuffer first and
 * then append their own payload after it.
 */
package com.melrato.vitadock.accessories.llcp;

import java.nio.ByteBuffer;

public abstract class AbstractAccessoryDataTransferRequest implements ILowLevelSessionBasedRequest {

	public static final LowLevelCommandID COMMAND_ID = LowLevelCommandID.REQUEST_ACCESSORY_DATA_TRANSFER;

	private LowLevelSession mSession;

	protected AbstractAccessoryDataTransferRequest(final LowLevelSession aSession) {
		super();

		if (aSession == null) {
			throw new NullPointerException("AccessorySession cannot be null");
		}

		mSession = aSession;
	}

	public LowLevelSession getSession() {
		return mSession;
	}

	public void setSession(final LowLevelSession aSession) {
		if (aSession == null) {
			throw new NullPointerException("AccessorySession cannot be null");
		}

		mSession = aSession;
	}

	@Override
	public LowLevelCommandID getID() {
		return COMMAND_ID;
	}

	@Override
	public long getTimeout() {
		return 500L;
	}

	@Override
	public String toString() {
		return "COMMAND: " + getID();
	}

	@Override
	public void toByteBuffer(final ByteBuffer aByteBuffer) {
		// Written as a short in the buffer's current byte order, which is how the decoders read it
		// back with getShort.
		final short session = getSession().asShort();

		aByteBuffer.putShort(session);
	}
}
