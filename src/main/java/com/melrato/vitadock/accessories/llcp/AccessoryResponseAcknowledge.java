/*
 * Carries the accessory's acknowledgement of a command: a status byte followed by the ID of the
 * command being answered. createFromByteBuffer decodes both bytes and toByteBuffer writes them in
 * the same order. The constructor replaces missing values, so both fields are non-null for the
 * getters, equals and toByteBuffer. Its timeout is zero, unlike the requests.
 */
package com.melrato.vitadock.accessories.llcp;

import java.nio.ByteBuffer;

public final class AccessoryResponseAcknowledge implements ILowLevelResponse {
	public static final LowLevelCommandID COMMAND_ID = LowLevelCommandID.RESPONSE_ACCESSORY_ACKNOWLEDGED;

	private LowLevelCommandID mAcknowledgedCommandID;
	private LowLevelStatus mStatus;

	public static AccessoryResponseAcknowledge createFromByteBuffer(final ByteBuffer aBuffer) throws LowLevelException {
        AccessoryResponseAcknowledge sReturnValue = null;

        if (aBuffer != null) {
            // The body must be exactly two bytes; anything shorter or longer raises BAD_PARAMETER.
            // A null buffer returns null.
            if (aBuffer.remaining() != 2) {
                throw new LowLevelException(LowLevelStatus.BAD_PARAMETER);
            }

            // Status is read first and the acknowledged command ID second; swapping them would
            // misdecode both fields.
            final LowLevelStatus status = LowLevelStatus.fromByte(aBuffer.get());
            final LowLevelCommandID acknowledgedCommandID = LowLevelCommandID.fromByte(aBuffer.get());

            sReturnValue = new AccessoryResponseAcknowledge(acknowledgedCommandID, status);
        }

        return sReturnValue;
	}

	public AccessoryResponseAcknowledge(final LowLevelCommandID aAcknowledgedCommandID, final LowLevelStatus aCommandStatus) {
		super();

		mAcknowledgedCommandID = aAcknowledgedCommandID;
		mStatus = aCommandStatus;

		// A missing status is treated as COMMAND_FAILED.
		if (mStatus == null) {
			mStatus = LowLevelStatus.COMMAND_FAILED;
		}

		// With no acknowledged command given, it falls back to this response's own command ID.
		if (mAcknowledgedCommandID == null) {
			mAcknowledgedCommandID = COMMAND_ID;
		}

	}

	@Override
	public LowLevelCommandID getAcknowledgedCommandID() {
		return mAcknowledgedCommandID;
	}

	@Override
	public LowLevelStatus getStatus() {
		return mStatus;
	}

	@Override
	public LowLevelCommandID getID() {
		return COMMAND_ID;
	}

	@Override
	public long getTimeout() {
		return 0;
	}

	@Override
	public String toString() {
		return "COMMAND: " + getID() + "\n" + "  |- ANSWER STATUS: " + getStatus() + "\n" + "  |- TO COMMAND: " + getAcknowledgedCommandID();
	}

	@Override
	public boolean equals(final Object aObject) {
		boolean sReturnValue = false;

		if (aObject != null && aObject instanceof AccessoryResponseAcknowledge) {
			final AccessoryResponseAcknowledge o = (AccessoryResponseAcknowledge) aObject;

			// Both fields are non-null after construction, so these equals calls cannot throw.
			sReturnValue = o.getAcknowledgedCommandID().equals(getAcknowledgedCommandID()) && o.getStatus().equals(getStatus());
		}

		return sReturnValue;
	}

	@Override
	public void toByteBuffer(final ByteBuffer aByteBuffer) {
		// Same order the decoder expects: status byte, then acknowledged command byte.
		aByteBuffer.put(mStatus.asByte());
		aByteBuffer.put(mAcknowledgedCommandID.asByte());
	}
}
