/*
 * Holds three 32-bit version values reported by the boot loader: hardware, user firmware and boot
 * firmware. createFromByteBuffer reads them from a 12-byte payload in that order, and toByteBuffer
 * writes them in the same order after the lingo and command ID bytes. toString renders each value
 * in hex through TargetHexUtils.
 */
package com.melrato.vitadock.accessories.mcp.lingo.bootloader;

import com.melrato.vitadock.accessories.TargetHexUtils;
import com.melrato.vitadock.accessories.llcp.LowLevelException;
import com.melrato.vitadock.accessories.llcp.LowLevelStatus;
import com.melrato.vitadock.accessories.mcp.MelratoCommunicationProtocolLingo;

import java.nio.ByteBuffer;

public class BLResponseSystemInformations
        implements IBLResponse
{


    public static final BLCommandID COMMAND_ID = BLCommandID.RESPONSE_SYSTEM_VERSION;
    public static final MelratoCommunicationProtocolLingo LINGO = MelratoCommunicationProtocolLingo.BOOT_LOADER;
    public static final BLCommandID RESPONSE_TO_COMMAND_ID = BLCommandID.REQUEST_SYSTEM_VERSION;

    public static final BLResponseSystemInformations createFromByteBuffer
            (ByteBuffer
                    aBuffer)
            throws LowLevelException
    {
        BLResponseSystemInformations result = null;
        if (aBuffer != null) {
            // The payload must be exactly 12 bytes, three ints. A null buffer returns null and any
            // other length throws BAD_PARAMETER.
            if (aBuffer.remaining() == 12) {
                // The read order is hardware, user, boot, and the constructor takes the same
                // order. Swapping these lines would silently mix up the versions.
                int hardwareVersion = aBuffer.getInt();
                int userVersion = aBuffer.getInt();
                int bootVersion = aBuffer.getInt();
                result = new BLResponseSystemInformations(hardwareVersion, userVersion, bootVersion);
            }
            else {
                throw new LowLevelException(LowLevelStatus.BAD_PARAMETER);
            }
        }
        return result;
    }

    private int mHardwareVersion;
    private int mUserVersion;
    private int mBootVersion;


    /**
     * All three arguments are positional ints of one type, so the compiler cannot catch a swapped
     * user and boot version; keep the order hardware, user, boot.
     */
    public BLResponseSystemInformations(int aHardwareVersion, int aUserVersion, int aBootVersion) {
        mHardwareVersion = aHardwareVersion;
        mUserVersion = aUserVersion;
        mBootVersion = aBootVersion;
    }

    public MelratoCommunicationProtocolLingo getLingo()
    {
        return LINGO;
    }

    public BLCommandID getCommandID()
    {
        return COMMAND_ID;
    }

    public BLCommandID getCorrespondingCommandID()
    {
        return RESPONSE_TO_COMMAND_ID;
    }

    public int getHardwareVersion()
    {
        return mHardwareVersion;
    }

    public int getBootFirmwareVersion()
    {
        return mBootVersion;
    }

    public int getUserFirmwareVersion()
    {
        return mUserVersion;
    }

    @Override
    public void toByteBuffer(ByteBuffer aBuffer) {
        aBuffer.put(getLingo().asByte());
        aBuffer.put(getCommandID().asByte());
        aBuffer.putInt(getHardwareVersion());
        // The user version precedes the boot version on the wire. This matches the read order in
        // createFromByteBuffer, not the order the getters are declared in.
        aBuffer.putInt(getUserFirmwareVersion());
        aBuffer.putInt(getBootFirmwareVersion());
    }

    @Override
    public String toString() {
        // Each version is prefixed with 0x and formatted by TargetHexUtils.toHex rather than
        // printed in decimal.
        return "  |- MCP LINGO : " + getLingo() + "\n" +
                "  |- MCP COMMAND : " + getCommandID() + "\n" +
                "  |- MCP ACKNOWLADGED COMMAND : " + getCorrespondingCommandID() + "\n" +
                "  |- MCP HARDWARE VERSION : 0x" + TargetHexUtils.toHex(getHardwareVersion()) + "\n" +
                "  |- MCP USER FIRMWARE VERSION : 0x" + TargetHexUtils.toHex(getUserFirmwareVersion()) + "\n" +
                "  |- MCP BOOT FIRMWARE VERSION : 0x" + TargetHexUtils.toHex(getBootFirmwareVersion());
    }

    @Override
    public int sinceProtocolVersion() {
        return 0x10000;
    }
}
