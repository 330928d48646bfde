/*
 * Base for device-side data transfer requests, built the same way as the accessory variant but
 * reporting REQUEST_DEVICE_DATA_TRANSFER. It keeps a session that cannot be null, returns a fixed
 * timeout of 500 and writes only the two-byte session ID. Subclasses append their payload after
 * that ID.
 */
package com.melrato.vitadock.accessories.llcp;

import java.nio.ByteBuffer;

public abstract class AbstractDeviceDataTransferRequest implements ILowLevelSessionBasedRequest
{
    public static final LowLevelCommandID COMMAND_ID = LowLevelCommandID.REQUEST_DEVICE_DATA_TRANSFER;

    private LowLevelSession mSession;

    protected AbstractDeviceDataTransferRequest(final LowLevelSession aSession)
    {
        super();

        if (aSession == null)
        {
            throw new NullPointerException("AccessorySession cannot be null");
        }

        mSession = aSession;
    }

    @Override
    public String toString()
    {
        return "COMMAND: " + getID();
    }

    @Override
    public LowLevelSession getSession()
    {
        return mSession;
    }

    @Override
    public void setSession(final LowLevelSession aSession)
    {
        if (aSession == null)
        {
            throw new NullPointerException("AccessorySession cannot be null");
        }

        mSession = aSession;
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
        // Always the first field of the body, so subclasses must call this before writing anything
        // of their own.
        aBuffer.putShort(getSession().asShort());
    }
}
