/*
 * Models the general-lingo reply listing the lingos the accessory supports, answering the identify
 * lingos request. On the wire the payload is one count byte followed by one byte per lingo.
 * createFromByteBuffer checks that the count matches the bytes left and maps each byte through
 * MelratoCommunicationProtocolLingo.fromByte. toByteBuffer writes the lingo byte, the two-byte
 * command ID, then the count and the entries. Both constructors reject a null or empty input with
 * NullPointerException.
 */
package com.melrato.vitadock.accessories.mcp.lingo.general;

import com.melrato.vitadock.accessories.llcp.LowLevelException;
import com.melrato.vitadock.accessories.llcp.LowLevelStatus;
import com.melrato.vitadock.accessories.mcp.MelratoCommunicationProtocolLingo;

import java.nio.ByteBuffer;
import java.util.List;

public class GLResponseIdentifyLingos implements IGLResponse {

    public static final GLCommandID COMMAND_ID = GLCommandID.RESPONSE_IDENTIFY_LINGOS;

    public static final MelratoCommunicationProtocolLingo LINGO = MelratoCommunicationProtocolLingo.GENERAL;

    public static final GLCommandID RESPONSE_TO_COMMAND_ID = GLCommandID.REQUEST_IDENTIFY_LINGOS;

    public static final GLResponseIdentifyLingos createFromByteBuffer(ByteBuffer aBuffer) throws LowLevelException {
        // A null buffer yields null; fewer than two bytes, a count plus at least one entry, fails
        // with BAD_PARAMETER.
        if(aBuffer == null)
            return null;
        else if(aBuffer.remaining() <= 1)
            throw new LowLevelException(LowLevelStatus.BAD_PARAMETER);
        // The count is a signed byte; since at least one byte remains after it, a zero or negative
        // count never matches and is rejected below.
        final int lingoCount = aBuffer.get();
        // The count must equal the bytes left exactly, e.g. payload 02 xx yy passes while 02 xx
        // fails, so trailing or missing entries are rejected.
        if(lingoCount != aBuffer.remaining())
            throw new LowLevelException(LowLevelStatus.BAD_PARAMETER);
        MelratoCommunicationProtocolLingo[] lingos = new MelratoCommunicationProtocolLingo[lingoCount];
        for(int pos = 0; pos < lingoCount; pos++)
            lingos[pos] = MelratoCommunicationProtocolLingo.fromByte(aBuffer.get());
        return new GLResponseIdentifyLingos(lingos);
    }

    private MelratoCommunicationProtocolLingo[] mSupportedLingos;

    public GLResponseIdentifyLingos(MelratoCommunicationProtocolLingo[] aSupportedLingos) {
        if(aSupportedLingos == null || aSupportedLingos.length < 1)
            throw new NullPointerException("Spoken lingos cannot be null or empty!");
        // The array is stored as given, and getSupportedLingos returns it as is, so callers share
        // the same array.
        mSupportedLingos = aSupportedLingos;
    }

    public GLResponseIdentifyLingos(List<MelratoCommunicationProtocolLingo> aSupportedLingos) {
        if(aSupportedLingos == null || aSupportedLingos.isEmpty())
            throw new NullPointerException("Spoken lingos cannot be null or empty!");
        // The list is copied into a new array sized to the list, so later changes to the list do
        // not affect this response.
        mSupportedLingos = new MelratoCommunicationProtocolLingo[aSupportedLingos.size()];
        int pos = 0;
        for(MelratoCommunicationProtocolLingo lingo : aSupportedLingos)
            mSupportedLingos[pos++] = lingo;
    }


    @Override
    public MelratoCommunicationProtocolLingo getLingo() {
        return LINGO;
    }

    public MelratoCommunicationProtocolLingo[] getSupportedLingos() {
        return mSupportedLingos;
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
    public void toByteBuffer(ByteBuffer aBuffer) {
        aBuffer.put(getLingo().asByte());
        aBuffer.putShort(getCommandID().asShort());
        final MelratoCommunicationProtocolLingo[] lingos = getSupportedLingos();
        // Null entries are skipped both in this count and in the loop below, so the count byte
        // matches the entries written; e.g. three entries with a null in the middle write count 2
        // and two lingo bytes.
        int supportedLingos = 0;
        for(int pos = 0; pos < lingos.length; pos++)
            if(lingos[pos] != null)
                supportedLingos++;
        aBuffer.put((byte)(supportedLingos & 0xFF)); // number of lingos
        for(int pos = 0; pos < lingos.length; pos++) {
            if(lingos[pos] == null)
                continue;
            aBuffer.put(mSupportedLingos[pos].asByte());
        }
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
        sb.append("\n  |- SUPPORTED LINGOS : ");
        // Null entries are not skipped here; StringBuilder prints them as null.
        for(MelratoCommunicationProtocolLingo lingo : getSupportedLingos()) {
            sb.append("\n    |- ");
            sb.append(lingo);
        }
        return sb.toString();
    }

    @Override
    public int sinceProtocolVersion() {
        return 0x20000;
    }
}
