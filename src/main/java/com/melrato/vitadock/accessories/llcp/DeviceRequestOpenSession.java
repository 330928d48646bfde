/*
 * Represents the request to open a data session, encoded as a two-byte session ID followed by one
 * protocol byte. Decoding checks the length and that the protocol byte matches the single accepted
 * value before resolving the session. Encoding always writes that same protocol value. Unlike the
 * other decoders here, it reports bad input with IllegalArgumentException and rejects a null
 * buffer instead of returning null.
 */
package com.melrato.vitadock.accessories.llcp;

import java.nio.ByteBuffer;

public final class DeviceRequestOpenSession implements ILowLevelSessionBasedRequest
{
    /**
     * The only protocol value the decoder accepts and the encoder writes.
     */
    public static final byte SESSION_FOR_PROTOCOL_DE_MELRATO_COMMUNICATION_PROTOCOL = 0x00;

    public static final LowLevelCommandID COMMAND_ID = LowLevelCommandID.REQUEST_OPEN_DATA_SESSION;

    private LowLevelSession mSession;

    public static DeviceRequestOpenSession createFromByteBuffer(final ByteBuffer aBuffer) throws IllegalArgumentException, NullPointerException
    {
        DeviceRequestOpenSession sReturnValue;

        if (aBuffer != null)
        {
            // The body is fixed at three bytes: two for the session and one for the protocol.
            if (aBuffer.remaining() != 3)
            {
                throw new IllegalArgumentException("ByteBuffer remaining bytes is not equal 3!");
            }

            final short session = aBuffer.getShort();

            final byte protocol = aBuffer.get();

            // Checked before the session lookup, so a wrong protocol fails even when the session
            // ID is valid.
            if (protocol != SESSION_FOR_PROTOCOL_DE_MELRATO_COMMUNICATION_PROTOCOL)
            {
                throw new IllegalArgumentException("ByteBuffer session protocol id is invalid!");
            }

            // A null lookup result makes the constructor throw NullPointerException.
            sReturnValue = new DeviceRequestOpenSession(LowLevelSession.lookForSessionWithID(session));
        } else
        {
            throw new NullPointerException("ByteBuffer cannot be null!");
        }

        return sReturnValue;

    }

    public DeviceRequestOpenSession(final LowLevelSession aSession)
    {
        super();

        if (aSession == null)
        {
            throw new NullPointerException("AccessorySession cannot be null");
        }

        mSession = aSession;
    }

    public LowLevelSession getSession()
    {
        return mSession;
    }

    public void setSession(final LowLevelSession aSession)
    {
        if (aSession == null)
        {
            throw new NullPointerException("AccessorySession cannot be null");
        }

        mSession = aSession;
    }

    @Override
    public boolean equals(final Object aObject)
    {
        if (aObject != null && aObject instanceof DeviceRequestOpenSession)
        {
            final DeviceRequestOpenSession o = (DeviceRequestOpenSession) aObject;
            return o.getSession().equals(getSession());
        }

        return false;
    }

    @Override
    public String toString()
    {
        return "COMMAND: " + getID();
    }

    @Override
    public LowLevelCommandID getID()
    {
        return COMMAND_ID;
    }

    @Override
    public long getTimeout()
    {
        return 500L;
    }

    @Override
    public void toByteBuffer(final ByteBuffer aBuffer)
    {
        // Order matches createFromByteBuffer: session short first, then the protocol byte.
        aBuffer.putShort(getSession().asShort());
        aBuffer.put(SESSION_FOR_PROTOCOL_DE_MELRATO_COMMUNICATION_PROTOCOL);
    }
}
