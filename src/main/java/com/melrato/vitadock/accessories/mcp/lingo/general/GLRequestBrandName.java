/*
 * Builds the general-lingo request that asks for the brand name; unlike GLRequestSetBrandName, it
 * carries no string. The factory accepts only an empty payload, and toByteBuffer writes the
 * three-byte header. Lingo and command ID are static constants.
 */
package com.melrato.vitadock.accessories.mcp.lingo.general;

import com.melrato.vitadock.accessories.llcp.LowLevelException;
import com.melrato.vitadock.accessories.llcp.LowLevelStatus;
import com.melrato.vitadock.accessories.mcp.MelratoCommunicationProtocolLingo;

import java.nio.ByteBuffer;

public class GLRequestBrandName implements IGLRequest {
    public static final GLCommandID COMMAND_ID = GLCommandID.REQUEST_BRAND_NAME;
    public static final MelratoCommunicationProtocolLingo LINGO = MelratoCommunicationProtocolLingo.GENERAL;

    /**
     * A null buffer gives null. With a non-null buffer, remaining() must be zero, so a payload
     * that holds a name raises BAD_PARAMETER here.
     */
    public static final GLRequestBrandName createFromByteBuffer(ByteBuffer aBuffer) throws LowLevelException {
        GLRequestBrandName instance = null;
        if (aBuffer != null) {
            if (aBuffer.remaining() != 0) {
                throw new LowLevelException(LowLevelStatus.BAD_PARAMETER);
            }
            instance = new GLRequestBrandName();
        }
        return instance;
    }

    public GLRequestBrandName() {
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

        // Two lines: the lingo, then the command, with no trailing newline.
        sb.append("  |- MCP LINGO : ").append(getLingo()).append("\n");
        sb.append("  |- MCP COMMAND : ").append(getCommandID());

        return sb.toString();
    }

    @Override
    public void toByteBuffer(ByteBuffer aBuffer) {
        // One lingo byte, then the command ID as a short in the buffer's byte order. At least
        // three bytes of space are required.
        aBuffer.put(getLingo().asByte());
        aBuffer.putShort(getCommandID().asShort());
    }

    @Override
    public int sinceProtocolVersion() {
        // Fixed value, shared with most sibling requests.
        return 131072;
    }
}
