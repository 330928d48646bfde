/*
 * Represents the boot loader's report of its maximum flash size as one 32-bit int.
 * createFromByteBuffer accepts only a 4-byte payload and reads it with getInt in the buffer's byte
 * order. toByteBuffer emits the lingo byte, the command ID byte and then that int, so a written
 * frame is 6 bytes.
 */
package com.melrato.vitadock.accessories.mcp.lingo.bootloader;

import com.melrato.vitadock.accessories.llcp.LowLevelException;
import com.melrato.vitadock.accessories.llcp.LowLevelStatus;
import com.melrato.vitadock.accessories.mcp.MelratoCommunicationProtocolLingo;

import java.nio.ByteBuffer;

public class BLResponseMaxFlashSize
       implements IBLResponse
{

    public static final BLCommandID COMMAND_ID = BLCommandID.RESPONSE_MAX_FLASH_SIZE;
    public static final MelratoCommunicationProtocolLingo LINGO = MelratoCommunicationProtocolLingo.BOOT_LOADER;
    public static final BLCommandID RESPONSE_TO_COMMAND_ID = BLCommandID.REQUEST_MAX_FLASH_SIZE;

    public static final BLResponseMaxFlashSize createFromByteBuffer
            (ByteBuffer
                    aBuffer)
            throws LowLevelException
    {
        BLResponseMaxFlashSize result = null;
        if (aBuffer != null) {
            // A null buffer gives null; a payload of any length other than 4 throws BAD_PARAMETER.
            if (aBuffer.remaining() == 4) {
                // The value is kept as a signed int, so a size of 0x80000000 or more appears
                // negative here.
                int
                        maxFlashSize =
                        aBuffer.getInt();
                result = new BLResponseMaxFlashSize(maxFlashSize);
            }
            else {
                throw new LowLevelException(LowLevelStatus.BAD_PARAMETER);
            }
        }
        return result;
    }

    private int mMaxFlashSize;

    public BLResponseMaxFlashSize(int aMaxFlashSize) {
        mMaxFlashSize = aMaxFlashSize;
    }

    public int getMaxFlashSize()
    {
        return mMaxFlashSize;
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
        // putInt writes in the target buffer's byte order, which must match the reading side's
        // order for the value to round-trip.
        aBuffer.putInt(getMaxFlashSize());
    }

    @Override
    public String toString() {
        return "  |- MCP LINGO : " + getLingo() + "\n" +
                "  |- MCP COMMAND : " + getCommandID() + "\n" +
                "  |- MCP ACKNOWLADGED COMMAND : " + getCorrespondingCommandID() + "\n" +
                "  |- MCP MAX FLASH SIZE : " + getMaxFlashSize();
    }

    @Override
    public int sinceProtocolVersion() {
        return 0x10000;
    }
}
