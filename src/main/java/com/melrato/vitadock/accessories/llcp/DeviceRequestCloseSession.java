/*
 * Represents the request to close a data session, whose body is only the two-byte session ID.
 * Decoding reads that ID and resolves it through LowLevelSession, and encoding writes it back.
 * Equality depends only on the session.
 */
package com.melrato.vitadock.accessories.llcp;

import java.nio.ByteBuffer;

public final class DeviceRequestCloseSession implements ILowLevelSessionBasedRequest {

	public static final LowLevelCommandID COMMAND_ID = LowLevelCommandID.REQUEST_CLOSE_DATA_SESSION;

	private LowLevelSession mSession;

	public static DeviceRequestCloseSession createFromByteBuffer(final ByteBuffer aBuffer) throws LowLevelException {
		DeviceRequestCloseSession sReturnValue = null;

		if (aBuffer != null) {
			// Exactly two bytes are accepted; a 3-byte body, for example, raises BAD_PARAMETER. A
			// null buffer returns null.
			if (aBuffer.remaining() != 2) {
				throw new LowLevelException(LowLevelStatus.BAD_PARAMETER);
			}

			final short session = aBuffer.getShort();

			// A null lookup result makes the constructor throw NullPointerException rather than
			// build a request without a session.
			sReturnValue = new DeviceRequestCloseSession(LowLevelSession.lookForSessionWithID(session));

		}

		return sReturnValue;
	}

	public DeviceRequestCloseSession(final LowLevelSession aSession) {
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
	public boolean equals(final Object aObject) {
		if (aObject != null && aObject instanceof DeviceRequestCloseSession) {
			final DeviceRequestCloseSession o = (DeviceRequestCloseSession) aObject;
			// Two close requests are equal when their sessions are equal, whatever the instance.
			return o.getSession().equals(getSession());
		}

		return false;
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
	public void toByteBuffer(final ByteBuffer aBuffer) {
		aBuffer.putShort(getSession().asShort());
	}
}
