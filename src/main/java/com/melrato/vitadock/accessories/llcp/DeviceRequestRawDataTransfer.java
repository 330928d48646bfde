/*
 * Decodes and encodes a device data transfer laid out as a two-byte session ID followed by raw
 * payload bytes. The static decoder takes the session and then all remaining bytes as payload.
 * toByteBuffer lets the base class write the session and then appends the payload. Equality
 * requires equal sessions and identical payload bytes, and the payload array is kept by reference,
 * not copied.
 */
package com.melrato.vitadock.accessories.llcp;

import com.melrato.vitadock.accessories.TargetHexUtils;

import java.nio.ByteBuffer;

public final class DeviceRequestRawDataTransfer extends AbstractDeviceDataTransferRequest
{

    private byte[] mTransferData;

    /**
     * Returns null when given a null buffer and reads the buffer to its end otherwise.
     */
    public static DeviceRequestRawDataTransfer createFromByteBuffer(final ByteBuffer aBuffer) throws LowLevelException
    {
        DeviceRequestRawDataTransfer sReturnValue = null;

        if (aBuffer != null)
        {
            // At least one payload byte is required. For example, a 4-byte body yields a session
            // and 2 payload bytes, while a 2-byte body raises BAD_PARAMETER.
            if (aBuffer.remaining() <= 2)
            {
                throw new LowLevelException(LowLevelStatus.BAD_PARAMETER);
            }

            final short session = aBuffer.getShort();

            // Sized from what remains after the session, so the whole rest of the buffer becomes
            // the payload.
            final byte[] data = new byte[aBuffer.remaining()];
            aBuffer.get(data);

            // The base constructor throws NullPointerException if the lookup yields no session.
            sReturnValue = new DeviceRequestRawDataTransfer(LowLevelSession.lookForSessionWithID(session), data);
        }

        return sReturnValue;
    }

    public DeviceRequestRawDataTransfer(final LowLevelSession aSession, final byte[] aTransferData)
    {
        super(aSession);

        if (aTransferData == null)
        {
            throw new NullPointerException("Transfer data cannot be null");
        }

        mTransferData = aTransferData;

    }

    @Override
    public String toString()
    {
        return "COMMAND: " + getID() + "\n" + "  |- TRANSFER DATA: " + TargetHexUtils.toHex(getTransferData());
    }

    public void setTransferData(final byte[] aTransferData)
    {
        if (aTransferData == null)
        {
            throw new NullPointerException("Transfer data cannot be null");
        }

        mTransferData = aTransferData;
    }

    public byte[] getTransferData()
    {
        return mTransferData;
    }

    @Override
    public boolean equals(final Object aObject)
    {
        boolean sReturnValue = false;

        if (aObject != null && aObject instanceof DeviceRequestRawDataTransfer)
        {
            final DeviceRequestRawDataTransfer o = (DeviceRequestRawDataTransfer) aObject;
            // Equal lengths are required before the element loop, which keeps both indexes in
            // range.
            sReturnValue = o.getSession().equals(getSession()) && o.getTransferData().length == getTransferData().length;

            if (sReturnValue)
            {
                final byte[] oData = o.getTransferData();
                final byte[] tData = getTransferData();

                for (int i = 0; i < oData.length; i++)
                {
                    if (oData[i] != tData[i])
                    {
                        sReturnValue = false;
                        break;
                    }
                }
            }
        }

        return sReturnValue;
    }

    @Override
    public void toByteBuffer(final ByteBuffer aBuffer)
    {
        // The base class writes the session first, so the payload follows it as the decoder
        // expects.
        super.toByteBuffer(aBuffer);
        aBuffer.put(getTransferData());
    }
}
