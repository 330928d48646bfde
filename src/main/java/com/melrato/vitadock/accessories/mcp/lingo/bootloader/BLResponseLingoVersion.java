/*
 * Carries the boot loader lingo version as three bytes: major, middle and minor.
 * createFromByteBuffer reads exactly those three payload bytes, and the getters expose them
 * unchanged. Two derived views exist: a dotted string, and an int that packs the parts into
 * 0xMMmmnn. toByteBuffer writes the lingo byte, the command ID byte, then the three parts in the
 * same order they are read.
 */
package com.melrato.vitadock.accessories.mcp.lingo.bootloader;

import com.melrato.vitadock.accessories.llcp.LowLevelException;
import com.melrato.vitadock.accessories.llcp.LowLevelStatus;
import com.melrato.vitadock.accessories.mcp.MelratoCommunicationProtocolLingo;

import java.nio.ByteBuffer;

public class BLResponseLingoVersion
        implements IBLResponse
{


    public static final BLCommandID COMMAND_ID = BLCommandID.RESPONSE_LINGO_VERSION;
    public static final MelratoCommunicationProtocolLingo LINGO = MelratoCommunicationProtocolLingo.BOOT_LOADER;
    public static final BLCommandID RESPONSE_TO_COMMAND_ID = BLCommandID.REQUEST_LINGO_VERSION;


    public static final BLResponseLingoVersion createFromByteBuffer
            (ByteBuffer aBuffer)
            throws LowLevelException
    {
        BLResponseLingoVersion result = null;
        if (aBuffer != null) {
            // A null buffer returns null; any payload length other than 3 throws BAD_PARAMETER.
            if (aBuffer.remaining() == 3) {
                byte
                        majorVersion =
                        aBuffer.get();
                byte
                        middleVersion =
                        aBuffer.get();
                byte
                        minorVersion =
                        aBuffer.get();
                result = new BLResponseLingoVersion(majorVersion, middleVersion, minorVersion);
            }
            else {
                throw new LowLevelException(LowLevelStatus.BAD_PARAMETER);
            }
        }
        return result;
    }

    private byte mMajorProtocolVersion;
    private byte mMiddleProtocolVersion;
    private byte mMinorProtocolVersion;

    public BLResponseLingoVersion(byte aMajorProtocolVersion, byte aMiddleProtocolVersion, byte aMinorProtocolVersion) {
        mMajorProtocolVersion = aMajorProtocolVersion;
        mMiddleProtocolVersion = aMiddleProtocolVersion;
        mMinorProtocolVersion = aMinorProtocolVersion;
    }

    public byte getMajorProtocolVersion() {
        return mMajorProtocolVersion;
    }

    public byte getMiddleProtocolVersion() {
        return mMiddleProtocolVersion;
    }

    public byte getMinorProtocolVersion() {
        return mMinorProtocolVersion;
    }

    public String getProtocolVersionString()
    {
        // The parts are concatenated as signed Java bytes, so a part stored as 0xFF prints as -1,
        // giving for example 1.2.-1.
        String result = getMajorProtocolVersion() + "." + getMiddleProtocolVersion() + "." + getMinorProtocolVersion();
        return result;
    }

    public int getCombinedProtocolVersion() {
        // Each signed byte is widened to int, shifted, then masked to its own 8-bit slot, which
        // strips the sign extension. Major 1, middle 2 and minor 3 give 0x010203. A major of 0xFF
        // (-1) still lands as 0xFF0000 rather than making the int negative.
        return 0x000000 | (((int)getMajorProtocolVersion() << 16) & 0xFF0000) | (((int)getMiddleProtocolVersion() << 8) & 0x00FF00) | ((int)getMinorProtocolVersion() & 0x0000FF);
    }

    @Override
    public MelratoCommunicationProtocolLingo getLingo() {
        return LINGO;
    }

    @Override
    public BLCommandID getCommandID() {
        return COMMAND_ID;
    }

    public BLCommandID getCorrespondingCommandID() {
        return RESPONSE_TO_COMMAND_ID;
    }
    @Override
    public String toString() {
        return "  |- MCP LINGO : " + getLingo() + "\n" +
                "  |- MCP COMMAND : " + getCommandID() + "\n" +
                "  |- MCP ACKNOWLADGED COMMAND : " + getCorrespondingCommandID() + "\n" +
                "  |- MCP PROTOCOL VERSION : " + getProtocolVersionString();
    }

    @Override
    public void toByteBuffer(ByteBuffer aBuffer) {
        aBuffer.put(getLingo().asByte());
        aBuffer.put(getCommandID().asByte());
        aBuffer.put(getMajorProtocolVersion());
        aBuffer.put(getMiddleProtocolVersion());
        aBuffer.put(getMinorProtocolVersion());
    }

    @Override
    public int sinceProtocolVersion() {
        // In the layout getCombinedProtocolVersion produces, 0x10000 reads as major 1, middle 0,
        // minor 0.
        return 0x10000;
    }
}
