/*
 * Carries the device's acknowledgement of a command as two bytes: a status, then the ID of the
 * acknowledged command. Decoding and encoding use that same order. The constructor fills in
 * defaults for missing values and logs an error through Android's Log for each one, so every later
 * getter returns non-null. Its timeout is zero and equality compares both fields.
 */
package com.melrato.vitadock.accessories.llcp;

import android.util.Log;

import java.nio.ByteBuffer;

public final class DeviceResponseAcknowledge implements ILowLevelResponse
{

    public static final LowLevelCommandID COMMAND_ID = LowLevelCommandID.DEVICE_ACKNOWLEDGED;

    private LowLevelCommandID mAcknowledgedCommandID;
    private LowLevelStatus mStatus;

    public static DeviceResponseAcknowledge createFromByteBuffer(final ByteBuffer aBody) throws LowLevelException
    {
        DeviceResponseAcknowledge sReturnValue = null;

        if (aBody != null)
        {
            // Only a body of exactly two bytes is valid; other sizes raise BAD_PARAMETER, and a
            // null body returns null.
            if (aBody.remaining() != 2)
            {
                throw new LowLevelException(LowLevelStatus.BAD_PARAMETER);
            }

            // Status comes before the acknowledged command ID; the order must match toByteBuffer.
            final LowLevelStatus status = LowLevelStatus.fromByte(aBody.get());
            final LowLevelCommandID acknowledgedCommandID = LowLevelCommandID.fromByte(aBody.get());

            sReturnValue = new DeviceResponseAcknowledge(acknowledgedCommandID, status);
        }

        return sReturnValue;
    }

    public DeviceResponseAcknowledge(final LowLevelCommandID aAcknowledgedCommandID, final LowLevelStatus aCommandStatus)
    {
        super();

        mAcknowledgedCommandID = aAcknowledgedCommandID;
        mStatus = aCommandStatus;

        // A missing status is logged and replaced by COMMAND_FAILED.
        if (mStatus == null)
        {
            // The tag combines the runtime class name with a constructor label so the log line
            // shows where the fallback happened.
            final String TAG = this.getClass().getCanonicalName() + " " + "@ constructor(byte, AccessoryCommandStatus)";

            Log.e(TAG, "AccessoryCommandStatus == null, assuming AccessoryCommandStatus.CommandFailed");
            mStatus = LowLevelStatus.COMMAND_FAILED;
        }

        // A missing acknowledged command is logged and replaced.
        if (mAcknowledgedCommandID == null)
        {
            final String TAG = this.getClass().getCanonicalName() + " " + "@ constructor(AccessoryCommandID, AccessoryCommandStatus)";

            Log.e(TAG, "AccessoryCommandID == null, assuming AccessoryCommandID.StartAuthentication");
            // Unlike the accessory acknowledgement, which falls back to its own ID, the fallback
            // here is REQUEST_START_AUTHENTICATION.
            mAcknowledgedCommandID = LowLevelCommandID.REQUEST_START_AUTHENTICATION;
        }
    }

    @Override
    public LowLevelCommandID getAcknowledgedCommandID()
    {
        return mAcknowledgedCommandID;
    }

    @Override
    public LowLevelStatus getStatus()
    {
        return mStatus;
    }

    @Override
    public LowLevelCommandID getID()
    {
        return COMMAND_ID;
    }

    @Override
    public long getTimeout()
    {
        return 0;
    }

    @Override
    public String toString()
    {
        return "COMMAND: " + getID() + "\n" + "  |- ANSWER STATUS: " + getStatus() + "\n" + "  |- TO COMMAND: " + getAcknowledgedCommandID();
    }

    @Override
    public boolean equals(final Object aObject)
    {
        boolean sReturnValue = false;

        if (aObject != null && aObject instanceof DeviceResponseAcknowledge)
        {
            final DeviceResponseAcknowledge o = (DeviceResponseAcknowledge) aObject;

            // Both fields were made non-null in the constructor, so neither equals call can throw.
            sReturnValue = o.getAcknowledgedCommandID().equals(getAcknowledgedCommandID()) && o.getStatus().equals(getStatus());
        }

        return sReturnValue;
    }

    @Override
    public void toByteBuffer(final ByteBuffer aBuffer)
    {
        // Written through the getters in decode order: status byte, then acknowledged command
        // byte.
        aBuffer.put(getStatus().asByte());
        aBuffer.put(getAcknowledgedCommandID().asByte());
    }

}
