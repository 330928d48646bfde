package com.melrato.vitadock.accessories.mcp.lingo.general;

import com.melrato.vitadock.accessories.TargetHexUtils;
import com.melrato.vitadock.accessories.llcp.LowLevelException;
import com.melrato.vitadock.accessories.llcp.LowLevelStatus;
import com.melrato.vitadock.accessories.mcp.MelratoCommunicationProtocolLingo;

import java.nio.ByteBuffer;

/**
 * The Response accessory return this command with some specific informations about it.
 */
public class GLResponseSystemInformations
    implements IGLResponse {

    /** The corresponding command id to this class. */
    public static final GLCommandID COMMAND_ID = GLCommandID.RESPONSE_SYSTEM_INFORMATIONS;

    /** The corresponding lingo id to this class. */
    public static final MelratoCommunicationProtocolLingo LINGO = MelratoCommunicationProtocolLingo.GENERAL;

    /** The corresponding command id to respond to with this class. */
    public static final GLCommandID RESPONSE_TO_COMMAND_ID = GLCommandID.REQUEST_SYSTEM_INFORMATIONS;

    /**
     * Extracts the response from a specified buffer/packet.
     *
     * @param aBuffer
     *            The buffer/packet that contains the response. <code>null</code> will not throw any exception but
     *            create a null pointer response.
     *
     * @return The extracted system informations response. <code>null</code> if <code>aBuffer</code> was
     *         <code>null</code>.
     *
     * @throws LowLevelException
     */
    public static final GLResponseSystemInformations createFromByteBuffer(final ByteBuffer aBuffer)
            throws LowLevelException {
        // Parsing starts at the buffer's current position and advances it by 16 bytes; byte order
        // is whatever the buffer is set to.
        GLResponseSystemInformations response;

        if (aBuffer != null) {
            // The payload must be exactly 16 bytes, four 4-byte ints; a shorter or longer payload
            // is rejected rather than partly read, so a trailing byte also fails.
            if (aBuffer.remaining() != 16) {
                throw new LowLevelException(LowLevelStatus.BAD_PARAMETER);
            }

            // Java evaluates arguments left to right, so the four reads fill hardware, user, boot
            // and serial in that order; reordering the parameters would silently swap the fields.
            response = new GLResponseSystemInformations(aBuffer.getInt(), aBuffer.getInt(), aBuffer.getInt(),
                    aBuffer.getInt());
        } else {
            // A null buffer yields a null response instead of an exception, so callers must check
            // the result.
            response = null;
        }

        return response;
    }

    /** The hardware version (see system informations). */
    private int mHardwareVersion;

    /** The user version (see system informations). */
    private int mUserVersion;

    /** The boot version (see system informations). */
    private int mBootVersion;

    /** The accessory serial number (see system informations). */
    private int mAccessorySerialNumber;

    /**
     * No range checks are made; any int, including negatives, is kept as given.
     */
    public GLResponseSystemInformations(final int aHardwareVersion, final int aUserVersion, final int aBootVersion,
            final int aAccessorySerialNumber) {
        mHardwareVersion = aHardwareVersion;
        mUserVersion = aUserVersion;
        mBootVersion = aBootVersion;
        mAccessorySerialNumber = aAccessorySerialNumber;
    }

    /**
     * Lingo and command ids are class constants, so every instance reports the same pair.
     */
    @Override
    public MelratoCommunicationProtocolLingo getLingo() {
        return GLResponseSystemInformations.LINGO;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melrato.vitadock.accessories.mcp.lingo.general.IGLRequest#getCommandID ()
     */
    @Override
    public GLCommandID getCommandID() {
        return GLResponseSystemInformations.COMMAND_ID;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melrato.vitadock.accessories.mcp.lingo.general.IGLResponse#getCorrespondingCommandID
     * ()
     */
    @Override
    public GLCommandID getCorrespondingCommandID() {
        return GLResponseSystemInformations.RESPONSE_TO_COMMAND_ID;
    }

    /**
     * Get the hardware version.
     *
     * @return The hardware version.
     */
    public int getHardwareVersion() {
        return mHardwareVersion;
    }

    /**
     * Get the accessory serial number.
     *
     * @return The accessory serial number.
     */
    public int getAccessorySerialNumber() {
        return mAccessorySerialNumber;
    }

    /**
     * Get the boot version.
     *
     * @return The boot version.
     */
    public int getBootVersion() {
        return mBootVersion;
    }

    /**
     * Get the user version.
     *
     * @return The user version.
     */
    public int getUserVersion() {
        return mUserVersion;
    }

    @Override
    public void toByteBuffer(final ByteBuffer aBuffer) {
        // The written layout is 1 lingo byte, 2 command-id bytes, then the same four ints in the
        // order createFromByteBuffer reads them, 19 bytes in all; the caller must supply that much
        // room.
        aBuffer.put(getLingo().asByte());
        aBuffer.putShort(getCommandID().asShort());
        aBuffer.putInt(getHardwareVersion());
        aBuffer.putInt(getUserVersion());
        aBuffer.putInt(getBootVersion());
        aBuffer.putInt(getAccessorySerialNumber());
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        StringBuilder builder;

        builder = new StringBuilder();
        builder.append("  |- MCP LINGO : ");
        builder.append(getLingo());
        builder.append("\n  |- MCP COMMAND : ");
        builder.append(getCommandID());
        builder.append("\n  |- MCP ACKNOWLADGED COMMAND : ");
        builder.append(getCorrespondingCommandID());

        // Each version is shown in hex, so for example a hardware version of 258 would print with
        // the 0x prefix added here.
        builder.append("\n  |- MCP HARDWARE VERSION : 0x");
        builder.append(TargetHexUtils.toHex(getHardwareVersion()));
        builder.append("\n  |- MCP USER VERSION : 0x");
        builder.append(TargetHexUtils.toHex(getUserVersion()));
        builder.append("\n  |- MCP BOOT VERSION : 0x");
        builder.append(TargetHexUtils.toHex(getBootVersion()));
        builder.append("\n  |- MCP ACCESSORY SERIAL NUMBER : 0x");
        builder.append(TargetHexUtils.toHex(getAccessorySerialNumber()));

        return builder.toString();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melrato.vitadock.accessories.mcp.IMelratoCommunicationProtocolResponse#sinceProtocolVersion()
     */
    @Override
    public int sinceProtocolVersion() {
        /*
         * MCP version 02.05
         */
        return 0x020500;
    }

}
