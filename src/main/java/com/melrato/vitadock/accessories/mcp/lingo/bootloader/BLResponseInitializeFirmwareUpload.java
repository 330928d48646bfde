/*
 * Decodes and encodes the boot loader's reply to a firmware upload initialization. The reply's
 * payload is 3 bytes: an unsigned 16-bit packages count followed by one status byte.
 * createFromByteBuffer reads that payload from a buffer positioned just past the command ID, and
 * the constructor normalises the status. toByteBuffer writes the full frame back, with the lingo
 * and command ID bytes in front of the payload.
 */
package com.melrato.vitadock.accessories.mcp.lingo.bootloader;

import com.melrato.vitadock.accessories.llcp.LowLevelException;
import com.melrato.vitadock.accessories.llcp.LowLevelStatus;
import com.melrato.vitadock.accessories.mcp.MelratoCommunicationProtocolLingo;

import java.nio.ByteBuffer;

public class BLResponseInitializeFirmwareUpload
        implements IBLResponse
{

    public static final BLCommandID COMMAND_ID = BLCommandID.RESPONSE_INITIALIZE_FIRMWARE_UPLOAD;
    public static final MelratoCommunicationProtocolLingo LINGO = MelratoCommunicationProtocolLingo.BOOT_LOADER;
    public static final BLCommandID RESPONSE_TO_COMMAND_ID = BLCommandID.REQUEST_INITIALIZE_FIRMWARE_UPLOAD;

    public static final BLResponseInitializeFirmwareUpload createFromByteBuffer
            (ByteBuffer
                    aBuffer)
            throws LowLevelException
    {
        BLResponseInitializeFirmwareUpload result = null;
        // A null buffer yields null instead of an exception. A non-null buffer must hold exactly 3
        // bytes; a shorter or longer payload throws BAD_PARAMETER.
        if (aBuffer != null) {
            if (aBuffer.remaining() == 3) {
                int
                        packagesCount =
                        aBuffer.getShort() & 0xFFFF;
                BLFirmwareUploadInitializeStatus status =
                        BLFirmwareUploadInitializeStatus.fromByte(aBuffer.get());
                result = new BLResponseInitializeFirmwareUpload(packagesCount, status);
            }
            else {
                throw new LowLevelException(LowLevelStatus.BAD_PARAMETER);
            }
        }
        return result;
    }

    private BLFirmwareUploadInitializeStatus mStatus;
    private int mPackagesCount;

    public BLResponseInitializeFirmwareUpload(int aPackagesCount, BLFirmwareUploadInitializeStatus aStatus) {
        // Null is replaced by UNKNOWN_ERROR, so getStatus never returns null and toByteBuffer
        // always has a status to call asByte on.
        mStatus = (aStatus == null) ? BLFirmwareUploadInitializeStatus.UNKNOWN_ERROR : aStatus;
        mPackagesCount = aPackagesCount;
    }

    public int getPackagesCount()
    {
        return mPackagesCount;
    }

    public BLFirmwareUploadInitializeStatus getStatus()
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
    public void toByteBuffer(ByteBuffer aBuffer) {
        aBuffer.put(getLingo().asByte());
        aBuffer.put(getCommandID().asByte());
        // Only the low 16 bits are written, so a count above 65535 wraps; for example, 65536 is
        // sent as 0.
        aBuffer.putShort((short)(getPackagesCount() & 0xFFFF));
        aBuffer.put(getStatus().asByte());
    }

    @Override
    public String toString() {
        return "  |- MCP LINGO : " + getLingo() + "\n" +
                "  |- MCP COMMAND : " + getCommandID() + "\n" +
                "  |- MCP ACKNOWLADGED COMMAND : " + getCorrespondingCommandID();
    }

    @Override
    public int sinceProtocolVersion() {
        return 0x10000;
    }
}
