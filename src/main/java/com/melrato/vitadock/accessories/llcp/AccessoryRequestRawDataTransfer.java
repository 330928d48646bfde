/*
 * Decodes and encodes an accessory data transfer whose body is a two-byte session ID followed by
 * raw payload bytes. createFromByteBuffer reads the session, copies everything that remains into a
 * new array and resolves the session through LowLevelSession. toByteBuffer writes the same layout
 * back through the base class. The payload array is stored and returned by reference.
 */
package com.melrato.vitadock.accessories.llcp;

import com.melrato.vitadock.accessories.TargetHexUtils;

import java.nio.ByteBuffer;

public final class AccessoryRequestRawDataTransfer extends AbstractAccessoryDataTransferRequest {

    private byte[] mTransferData;

    /**
     * Returns null for a null buffer; otherwise it consumes every remaining byte.
     */
    public static AccessoryRequestRawDataTransfer createFromByteBuffer(final ByteBuffer aBuffer) throws LowLevelException {
        AccessoryRequestRawDataTransfer sReturnValue = null;

        if (aBuffer != null) {
            // More than the two session bytes are needed, so an empty payload is rejected. For
            // example, 5 remaining bytes give a session plus a 3-byte payload, while 2 bytes raise
            // BAD_PARAMETER.
            if (aBuffer.remaining() <= 2) {
                throw new LowLevelException(LowLevelStatus.BAD_PARAMETER);
            }

            final short session = aBuffer.getShort();

            final byte[] data = new byte[aBuffer.remaining()];
            aBuffer.get(data);

            // If the session lookup yields null, the base constructor throws NullPointerException.
            sReturnValue = new AccessoryRequestRawDataTransfer(LowLevelSession.lookForSessionWithID(session), data);
        }

        return sReturnValue;

    }

    public AccessoryRequestRawDataTransfer(final LowLevelSession aSession, final byte[] aTransferData) {
        super(aSession);

        if (aTransferData == null) {
            throw new NullPointerException("Transfer data cannot be null");
        }

        mTransferData = aTransferData;
    }

    public void setTransferData(final byte[] aTransferData) {
        if (aTransferData == null) {
            throw new NullPointerException("Transfer data cannot be null");
        }

        mTransferData = aTransferData;
    }

    public byte[] getTransferData() {
        return mTransferData;
    }

    @Override
    public String toString() {
        return "COMMAND: " + getID() + "\n" + "  |- TRANSFER DATA: " + TargetHexUtils.toHex(getTransferData());
    }

    @Override
    public boolean equals(final Object aObject) {
        boolean sReturnValue = false;

        if (aObject != null && aObject instanceof AccessoryRequestRawDataTransfer) {
            final AccessoryRequestRawDataTransfer o = (AccessoryRequestRawDataTransfer) aObject;
            // Lengths are compared first, so the byte loop below never indexes past either array.
            sReturnValue = o.getSession().equals(getSession()) && o.getTransferData().length == getTransferData().length;

            if (sReturnValue) {
                final byte[] oData = o.getTransferData();
                final byte[] tData = getTransferData();

                for (int i = 0; i < oData.length; i++) {
                    if (oData[i] != tData[i]) {
                        sReturnValue = false;
                        break;
                    }
                }
            }
        }

        return sReturnValue;
    }

    @Override
    public void toByteBuffer(final ByteBuffer aByteBuffer) {
        // The session is written before the payload, matching the order createFromByteBuffer
        // reads.
        super.toByteBuffer(aByteBuffer);

        aByteBuffer.put(getTransferData());
    }


}
