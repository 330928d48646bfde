/*
 * Builds the general-lingo request for system information, a message with no body.
 * createFromByteBuffer checks that the payload is empty, toByteBuffer writes the lingo byte and
 * command short, and toString prints them. It is the one request in this package whose
 * sinceProtocolVersion is above the shared 131072.
 */
package com.melrato.vitadock.accessories.mcp.lingo.general;

import com.melrato.vitadock.accessories.llcp.LowLevelException;
import com.melrato.vitadock.accessories.llcp.LowLevelStatus;
import com.melrato.vitadock.accessories.mcp.MelratoCommunicationProtocolLingo;

import java.nio.ByteBuffer;

public class GLRequestSystemInformations implements IGLRequest {
    public static final GLCommandID COMMAND_ID = GLCommandID.REQUEST_SYSTEM_INFORMATIONS;
    public static final MelratoCommunicationProtocolLingo LINGO = MelratoCommunicationProtocolLingo.GENERAL;

    /**
     * Returns null for a null buffer, and throws BAD_PARAMETER when any byte remains, because
     * there are no fields to decode.
     */
    public static final GLRequestSystemInformations createFromByteBuffer(ByteBuffer aBuffer) throws LowLevelException {
        GLRequestSystemInformations instance = null;
        if (aBuffer != null) {
            if (aBuffer.remaining() != 0) {
                throw new LowLevelException(LowLevelStatus.BAD_PARAMETER);
            }
            instance = new GLRequestSystemInformations();
        }
        return instance;
    }

    public GLRequestSystemInformations() {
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
    public void toByteBuffer(ByteBuffer aBuffer) {
        // Three bytes in total: the lingo, then the command ID as a short in the buffer's byte
        // order.
        aBuffer.put(getLingo().asByte());
        aBuffer.putShort(getCommandID().asShort());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        // Newline between the two lines only.
        sb.append("  |- MCP LINGO : ").append(getLingo()).append("\n");
        sb.append("  |- MCP COMMAND : ").append(getCommandID());

        return sb.toString();
    }

    @Override
    public int sinceProtocolVersion() {
        // Larger than the 131072 most siblings return, and the only such value in this package.
        return 132352;
    }
}
