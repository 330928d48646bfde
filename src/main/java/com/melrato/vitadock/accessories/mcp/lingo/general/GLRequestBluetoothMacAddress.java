/*
 * Builds the general-lingo request for the Bluetooth MAC address, which has no payload. The static
 * factory checks and decodes received bytes, and toByteBuffer writes the one-byte lingo and the
 * two-byte command ID. Both values are fixed constants, so all instances are interchangeable.
 */
package com.melrato.vitadock.accessories.mcp.lingo.general;

import com.melrato.vitadock.accessories.llcp.LowLevelException;
import com.melrato.vitadock.accessories.llcp.LowLevelStatus;
import com.melrato.vitadock.accessories.mcp.MelratoCommunicationProtocolLingo;

import java.nio.ByteBuffer;

public class GLRequestBluetoothMacAddress implements IGLRequest {
    public static final GLCommandID COMMAND_ID = GLCommandID.REQUEST_BLUETOOTH_MAC_ADDRESS;
    public static final MelratoCommunicationProtocolLingo LINGO = MelratoCommunicationProtocolLingo.GENERAL;

    /**
     * Returns null for a null buffer. A non-empty buffer is rejected with BAD_PARAMETER because
     * the request defines no body bytes, and the method never reads from the buffer.
     */
    public static final GLRequestBluetoothMacAddress createFromByteBuffer(ByteBuffer aBuffer) throws LowLevelException {
        GLRequestBluetoothMacAddress instance = null;
        if (aBuffer != null) {
            if (aBuffer.remaining() != 0) {
                throw new LowLevelException(LowLevelStatus.BAD_PARAMETER);
            }
            instance = new GLRequestBluetoothMacAddress();
        }
        return instance;
    }

    public GLRequestBluetoothMacAddress() {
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
        // The header takes three bytes (one byte plus one short), and the short follows the
        // buffer's byte order. A buffer with less room throws BufferOverflowException.
        aBuffer.put(getLingo().asByte());
        aBuffer.putShort(getCommandID().asShort());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        // The two lines are joined by one newline and the last line has no terminator.
        sb.append("  |- MCP LINGO : ").append(getLingo()).append("\n");
        sb.append("  |- MCP COMMAND : ").append(getCommandID());

        return sb.toString();
    }

    @Override
    public int sinceProtocolVersion() {
        // Returns 0, while each other request in this package returns a nonzero value.
        return 0;
    }
}
