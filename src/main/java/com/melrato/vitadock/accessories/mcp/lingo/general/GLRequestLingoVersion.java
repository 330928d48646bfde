/*
 * Builds the general-lingo request for the lingo protocol version. Besides IGLRequest, it
 * implements IMelratoCommunicationProtocolRequestLingoVersion, so code working through that
 * interface can also handle it. It has no payload: decoding only checks emptiness, and encoding
 * writes the lingo byte and command short.
 */
package com.melrato.vitadock.accessories.mcp.lingo.general;

import com.melrato.vitadock.accessories.llcp.LowLevelException;
import com.melrato.vitadock.accessories.llcp.LowLevelStatus;
import com.melrato.vitadock.accessories.mcp.IMelratoCommunicationProtocolRequestLingoVersion;
import com.melrato.vitadock.accessories.mcp.MelratoCommunicationProtocolLingo;

import java.nio.ByteBuffer;

public class GLRequestLingoVersion implements IGLRequest, IMelratoCommunicationProtocolRequestLingoVersion {
    public static final GLCommandID COMMAND_ID = GLCommandID.REQUEST_LINGO_PROTOCOL_VERSION;
    public static final MelratoCommunicationProtocolLingo LINGO = MelratoCommunicationProtocolLingo.GENERAL;

    /**
     * A null buffer returns null. Leftover bytes raise BAD_PARAMETER, since the request has no
     * fields to fill, and nothing is consumed on success.
     */
    public static final GLRequestLingoVersion createFromByteBuffer(ByteBuffer aBuffer) throws LowLevelException {
        GLRequestLingoVersion instance = null;
        if (aBuffer != null) {
            if (aBuffer.remaining() != 0) {
                throw new LowLevelException(LowLevelStatus.BAD_PARAMETER);
            }
            instance = new GLRequestLingoVersion();
        }
        return instance;
    }

    public GLRequestLingoVersion() {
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

        // Lingo and command on separate indented lines, with no final newline.
        sb.append("  |- MCP LINGO : ").append(getLingo()).append("\n");
        sb.append("  |- MCP COMMAND : ").append(getCommandID());

        return sb.toString();
    }

    @Override
    public void toByteBuffer(ByteBuffer aBuffer) {
        // Header only: one byte for the lingo, then the command ID as a two-byte short in the
        // buffer's byte order.
        aBuffer.put(getLingo().asByte());
        aBuffer.putShort(getCommandID().asShort());
    }

    @Override
    public int sinceProtocolVersion() {
        // Fixed value, the same as most requests in this package.
        return 131072;
    }
}
