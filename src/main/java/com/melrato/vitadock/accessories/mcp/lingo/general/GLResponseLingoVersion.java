/*
 * Models the general-lingo reply that reports the lingo's protocol version as three bytes, major,
 * middle and minor, answering the lingo protocol version request. It also implements
 * IMelratoCommunicationProtocolResponseLingoVersion, so the version getters, the dotted string and
 * the packed int are reachable through that interface. createFromByteBuffer reads the three
 * payload bytes in order into the constructor. toByteBuffer writes them back in that order after
 * the lingo byte and the two-byte command ID.
 */
package com.melrato.vitadock.accessories.mcp.lingo.general;

import com.melrato.vitadock.accessories.llcp.LowLevelException;
import com.melrato.vitadock.accessories.llcp.LowLevelStatus;
import com.melrato.vitadock.accessories.mcp.IMelratoCommunicationProtocolResponseLingoVersion;
import com.melrato.vitadock.accessories.mcp.MelratoCommunicationProtocolLingo;

import java.nio.ByteBuffer;

public class GLResponseLingoVersion implements IGLResponse, IMelratoCommunicationProtocolResponseLingoVersion {

    public static final GLCommandID COMMAND_ID = GLCommandID.RESPONSE_LINGO_PROTOCOL_VERSION;
    public static final GLCommandID RESPONSE_TO_COMMAND_ID = GLCommandID.REQUEST_LINGO_PROTOCOL_VERSION;

    public static final MelratoCommunicationProtocolLingo LINGO = MelratoCommunicationProtocolLingo.GENERAL;

    public static final GLResponseLingoVersion createFromByteBuffer(ByteBuffer aBuffer) throws LowLevelException {
        // A null buffer yields null rather than an exception.
        if(aBuffer == null)
            return null;
        // Exactly three payload bytes must remain, with the header already consumed; any other
        // length fails with BAD_PARAMETER.
        if(aBuffer.remaining() != 3)
            throw new LowLevelException(LowLevelStatus.BAD_PARAMETER);
        // Arguments are evaluated left to right, so the gets yield major, middle and minor in wire
        // order.
        return new GLResponseLingoVersion(aBuffer.get(), aBuffer.get(), aBuffer.get());
    }

    private byte mMajorProtocolVersion;
    private byte mMiddleProtocolVersion;
    private byte mMinorProtocolVersion;

    public GLResponseLingoVersion(byte aMajorProtocolVersion, byte aMiddleProtocolVersion, byte aMinorProtocolVersion) {
        super();
        mMajorProtocolVersion = aMajorProtocolVersion;
        mMiddleProtocolVersion = aMiddleProtocolVersion;
        mMinorProtocolVersion = aMinorProtocolVersion;
    }

    @Override
    public byte getMajorProtocolVersion() {
        return mMajorProtocolVersion;
    }

    @Override
    public byte getMiddleProtocolVersion() {
        return mMiddleProtocolVersion;
    }

    @Override
    public byte getMinorProtocolVersion() {
        return mMinorProtocolVersion;
    }

    @Override
    public String getProtocolVersionString() {
        // Each byte is appended as a decimal number, e.g. bytes 2, 1 and 0 give "2.1.0".
        return getMajorProtocolVersion() + "." + getMiddleProtocolVersion() + "." + getMinorProtocolVersion();
    }
    @Override
    public int getCombinedProtocolVersion() {
        // Packs into 0x00MMmmnn; masking after each shift keeps a byte above 0x7F, sign-extended
        // on promotion, from setting higher bits. For example 2.1.0 gives 0x020100, which compares
        // as an int against values such as sinceProtocolVersion.
        return ((getMajorProtocolVersion() << 16) & 0x00FF0000) | ((getMiddleProtocolVersion() << 8) & 0x0000FF00) | (getMinorProtocolVersion() & 0x000000FF);
    }

    @Override
    public MelratoCommunicationProtocolLingo getLingo() {
        return LINGO;
    }

    @Override
    public GLCommandID getCommandID() {
        return COMMAND_ID;
    }

    @Override
    public GLCommandID getCorrespondingCommandID() {
        return RESPONSE_TO_COMMAND_ID;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("  |- MCP LINGO : ");
        sb.append(getLingo());
        sb.append("\n  |- MCP COMMAND : ");
        sb.append(getCommandID());
        sb.append("\n  |- MCP ACKNOWLADGED COMMAND : ");
        sb.append(getCorrespondingCommandID());
        sb.append("\n  |- MCP PROTOCOL VERSION : ");
        sb.append(getProtocolVersionString());
        return sb.toString();
    }

    @Override
    public void toByteBuffer(ByteBuffer aBuffer) {
        aBuffer.put(getLingo().asByte());
        aBuffer.putShort(getCommandID().asShort());
        aBuffer.put(getMajorProtocolVersion());
        aBuffer.put(getMiddleProtocolVersion());
        aBuffer.put(getMinorProtocolVersion());
    }

    @Override
    public int sinceProtocolVersion() {
        // Uses the packed layout of getCombinedProtocolVersion, in which 0x20000 is 2.0.0.
        return 0x20000;
    }
}
