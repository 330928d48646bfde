/*
 * Builds the general-lingo request for the accessory bootloader version, a message with no body.
 * Decoding only confirms that the received payload is empty, and encoding emits the fixed lingo
 * byte and command short. toString gives an indented, two-line description.
 */
package com.melrato.vitadock.accessories.mcp.lingo.general;

import com.melrato.vitadock.accessories.llcp.LowLevelException;
import com.melrato.vitadock.accessories.llcp.LowLevelStatus;
import com.melrato.vitadock.accessories.mcp.MelratoCommunicationProtocolLingo;

import java.nio.ByteBuffer;

public class GLRequestBootloaderVersion implements IGLRequest {
    public static final GLCommandID COMMAND_ID = GLCommandID.REQUEST_ACCESSORY_BOOTLOADER_VERSION;
    public static final MelratoCommunicationProtocolLingo LINGO = MelratoCommunicationProtocolLingo.GENERAL;

    /**
     * A null input returns null. Any remaining byte is treated as malformed and raises
     * BAD_PARAMETER. On success the buffer position is not moved, because nothing is consumed.
     */
    public static final GLRequestBootloaderVersion createFromByteBuffer(ByteBuffer aBuffer) throws LowLevelException {
        GLRequestBootloaderVersion instance = null;
        if (aBuffer != null) {
            if (aBuffer.remaining() != 0) {
                throw new LowLevelException(LowLevelStatus.BAD_PARAMETER);
            }
            instance = new GLRequestBootloaderVersion();
        }
        return instance;
    }

    public GLRequestBootloaderVersion() {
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
        // Order matters for parsers on the other side: the lingo byte comes first, then the
        // two-byte command ID, three bytes in total.
        aBuffer.put(getLingo().asByte());
        aBuffer.putShort(getCommandID().asShort());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        // Indented layout with a newline between lines and none at the end.
        sb.append("  |- MCP LINGO : ").append(getLingo()).append("\n");
        sb.append("  |- MCP COMMAND : ").append(getCommandID());

        return sb.toString();
    }

    @Override
    public int sinceProtocolVersion() {
        // Same fixed value as most requests in this package.
        return 131072;
    }
}
