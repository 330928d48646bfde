/*
 * Models the general-lingo reply that reports the accessory's state as a GLStateID, answering the
 * state request. createFromByteBuffer maps the single payload byte through GLStateID.fromByte.
 * toByteBuffer writes the lingo byte, the two-byte command ID and the state's byte, and toString
 * shows the fields as an indented tree.
 */
package com.melrato.vitadock.accessories.mcp.lingo.general;

import com.melrato.vitadock.accessories.llcp.LowLevelException;
import com.melrato.vitadock.accessories.llcp.LowLevelStatus;
import com.melrato.vitadock.accessories.mcp.MelratoCommunicationProtocolLingo;

import java.nio.ByteBuffer;

public class GLResponseState implements IGLResponse {

    public static final GLCommandID COMMAND_ID = GLCommandID.RESPONSE_STATE;

    public static final MelratoCommunicationProtocolLingo LINGO = MelratoCommunicationProtocolLingo.GENERAL;

    public static final GLCommandID RESPONSE_TO_COMMAND_ID = GLCommandID.REQUEST_STATE;

    public static final GLResponseState createFromByteBuffer(ByteBuffer aBuffer) throws LowLevelException {
        // A null buffer yields null rather than an exception.
        if(aBuffer == null)
            return null;
        // The buffer must hold exactly the one state byte, with the header already consumed; any
        // other length fails with BAD_PARAMETER.
        if(aBuffer.remaining() != 1)
            throw new LowLevelException(LowLevelStatus.BAD_PARAMETER);
        return new GLResponseState(GLStateID.fromByte(aBuffer.get()));
    }

    private GLStateID mState;

    public GLResponseState(GLStateID aStateID) {
        // A null state falls back to BUSY, so getStateID never returns null and toByteBuffer can
        // call asByte on it directly.
        mState = aStateID == null ? GLStateID.BUSY : aStateID;
    }

    public GLStateID getStateID() {
        return mState;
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
    public void toByteBuffer(ByteBuffer aBuffer) {
        aBuffer.put(getLingo().asByte());
        aBuffer.putShort(getCommandID().asShort());
        aBuffer.put(getStateID().asByte());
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
        sb.append("\n  |- MCP STATE : ");
        sb.append(getStateID());
        return sb.toString();
    }

    @Override
    public int sinceProtocolVersion() {
        // Packed major, middle, minor version value, where 0x20000 reads as 2.0.0.
        return 0x20000;
    }
}
