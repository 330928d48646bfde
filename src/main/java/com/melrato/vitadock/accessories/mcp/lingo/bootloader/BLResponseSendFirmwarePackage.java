/*
 * Wraps the one-byte status the boot loader returns for a firmware package. createFromByteBuffer
 * maps the single payload byte through BLFirmwarePackageStatus.fromByte, and the constructor
 * substitutes UNKNOWN_ERROR for a null status. toByteBuffer writes a 3-byte frame: lingo, command
 * ID, status.
 */
package com.melrato.vitadock.accessories.mcp.lingo.bootloader;

import com.melrato.vitadock.accessories.llcp.LowLevelException;
import com.melrato.vitadock.accessories.llcp.LowLevelStatus;
import com.melrato.vitadock.accessories.mcp.MelratoCommunicationProtocolLingo;

import java.nio.ByteBuffer;

public class BLResponseSendFirmwarePackage
        implements IBLResponse
{

    public static final BLCommandID COMMAND_ID = BLCommandID.RESPONSE_SEND_FIRMWARE_PACKET;
    public static final MelratoCommunicationProtocolLingo LINGO = MelratoCommunicationProtocolLingo.BOOT_LOADER;
    public static final BLCommandID RESPONSE_TO_COMMAND_ID = BLCommandID.REQUEST_SEND_FIRMWARE_PACKET;

    public static final BLResponseSendFirmwarePackage createFromByteBuffer
            (ByteBuffer
                    aBuffer)
            throws LowLevelException {
        BLResponseSendFirmwarePackage result = null;
        if (aBuffer != null) {
            // A null buffer yields null. A payload that is not exactly one byte, including an
            // empty one, throws BAD_PARAMETER.
            if (aBuffer.remaining() == 1) {
                BLFirmwarePackageStatus status =
                        BLFirmwarePackageStatus.fromByte(aBuffer.get());
                result = new BLResponseSendFirmwarePackage(status);
            }
            else {
                throw new LowLevelException(LowLevelStatus.BAD_PARAMETER);
            }
        }
        return result;
    }

    private BLFirmwarePackageStatus mStatus;

    public BLResponseSendFirmwarePackage(BLFirmwarePackageStatus aStatus) {
        // Defaulting here keeps getStatus non-null, which both toString and toByteBuffer rely on.
        mStatus = (aStatus == null) ? BLFirmwarePackageStatus.UNKNOWN_ERROR : aStatus;
    }

    public BLFirmwarePackageStatus getStatus()
    {
        return mStatus;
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

    @Override
    public String toString() {
        // After the lingo, command and acknowledged-command lines, a fourth line shows the package
        // status name.
        return "  |- MCP LINGO : " + getLingo() + "\n" +
                "  |- MCP COMMAND : " + getCommandID() + "\n" +
                "  |- MCP ACKNOWLADGED COMMAND : " + getCorrespondingCommandID() + "\n" +
                "  |- MCP FIRMWARE SEND PACKAGE STATUS : " + getStatus();
    }

    @Override
    public void toByteBuffer(ByteBuffer aBuffer) {
        aBuffer.put(getLingo().asByte());
        aBuffer.put(getCommandID().asByte());
        // The status goes last and is the same single byte createFromByteBuffer reads, so a
        // written frame minus its two header bytes parses back.
        aBuffer.put(getStatus().asByte());
    }

    @Override
    public int sinceProtocolVersion() {
        return 0x10000;
    }
}
