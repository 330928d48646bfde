/*
 * Represents the start-authentication request, a command with an empty body. Decoding accepts only
 * a buffer with nothing left to read, and encoding writes nothing. Since the class has no state,
 * any two instances compare equal.
 */
package com.melrato.vitadock.accessories.llcp;

import java.nio.ByteBuffer;

public final class AccessoryRequestStartAuthentication implements ILowLevelRequest {
	public static final LowLevelCommandID COMMAND_ID = LowLevelCommandID.REQUEST_START_AUTHENTICATION;

	public static AccessoryRequestStartAuthentication createFromByteBuffer(final ByteBuffer aBuffer) throws LowLevelException {
        AccessoryRequestStartAuthentication sReturnValue = null;

        if (aBuffer != null) {
            // Any leftover byte means a malformed body and raises BAD_PARAMETER; a null buffer
            // instead yields null.
            if (aBuffer.remaining() != 0) {
                throw new LowLevelException(LowLevelStatus.BAD_PARAMETER);
            }

            sReturnValue = new AccessoryRequestStartAuthentication();
        }

        return sReturnValue;
	}

	@Override
	public boolean equals(final Object aObject) {
		if (aObject != null && aObject instanceof AccessoryRequestStartAuthentication) {
			return true;
		}

		return false;

	}

	@Override
	public String toString() {
		return "COMMAND: " + getID();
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
	public void toByteBuffer(final ByteBuffer aBuffer) {
		// There is nothing to pack. AccessoryRequestStartAuthentication has no payload data.
	}
}
