/*
 * Builds the general-lingo request that asks which lingos are identified, and it has no body.
 * createFromByteBuffer validates an empty payload, toByteBuffer emits the lingo byte and command
 * short, and toString prints both values. No instance state exists beyond the static constants.
 */
package com.melrato.vitadock.accessories.mcp.lingo.general;

import com.melrato.vitadock.accessories.llcp.LowLevelException;
import com.melrato.vitadock.accessories.llcp.LowLevelStatus;
import com.melrato.vitadock.accessories.mcp.MelratoCommunicationProtocolLingo;

import java.nio.ByteBuffer;

public class GLRequestIdentifyLingos implements IGLRequest {
    public static final GLCommandID COMMAND_ID = GLCommandID.REQUEST_IDENTIFY_LINGOS;
    public static final MelratoCommunicationProtocolLingo LINGO = MelratoCommunicationProtocolLingo.GENERAL;

    /**
     * Returns null when aBuffer is null. Otherwise it throws BAD_PARAMETER unless the buffer has
     * no remaining bytes, and it does not advance the position.
     */
    public static final GLRequestIdentifyLingos createFromByteBuffer(ByteBuffer aBuffer) throws LowLevelException {
        GLRequestIdentifyLingos instance = null;
        if (aBuffer != null) {
            if (aBuffer.remaining() != 0) {
                throw new LowLevelException(LowLevelStatus.BAD_PARAMETER);
            }
            instance = new GLRequestIdentifyLingos();
        }
        return instance;
    }

    public GLRequestIdentifyLingos() {
        super();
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
    public String toString() {
        StringBuilder sb = new StringBuilder();

        // Indented two-line form with no trailing newline.
        sb.append("  |- MCP LINGO : ").append(getLingo()).append("\n");
        sb.append("  |- MCP COMMAND : ").append(getCommandID());

        return sb.toString();
    }

    @Override
    public void toByteBuffer(ByteBuffer aBuffer) {
        // Three-byte encoding: the lingo byte, then the two-byte command ID. A buffer with fewer
        // than three free bytes throws BufferOverflowException.
        aBuffer.put(getLingo().asByte());
        aBuffer.putShort(getCommandID().asShort());
    }

    @Override
    public int sinceProtocolVersion() {
        // Fixed value; GLRequestSystemInformations is the one request here with a larger value.
        return 131072;
    }
}
