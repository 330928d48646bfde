/*
 * Builds the general-lingo request for battery charge information, which carries no payload.
 * createFromByteBuffer turns received bytes into an instance, toByteBuffer writes the three-byte
 * header, and toString renders the message for logs. Lingo and command ID are class constants, so
 * every instance encodes to the same bytes.
 */
package com.melrato.vitadock.accessories.mcp.lingo.general;

import com.melrato.vitadock.accessories.llcp.LowLevelException;
import com.melrato.vitadock.accessories.llcp.LowLevelStatus;
import com.melrato.vitadock.accessories.mcp.MelratoCommunicationProtocolLingo;

import java.nio.ByteBuffer;

public class GLRequestBatteryChargeInformations implements IGLRequest {
    public static final GLCommandID COMMAND_ID = GLCommandID.REQUEST_BATTERY_CHARGE_PERCENTAGE;
    public static final MelratoCommunicationProtocolLingo LINGO = MelratoCommunicationProtocolLingo.GENERAL;

    /**
     * A null buffer returns null rather than throwing. Otherwise the buffer must have nothing
     * remaining, because this request has no fields, and even one leftover byte raises
     * BAD_PARAMETER. Nothing is read, so the buffer position is left unchanged.
     */
    public static final GLRequestBatteryChargeInformations createFromByteBuffer(ByteBuffer aBuffer) throws LowLevelException {
        GLRequestBatteryChargeInformations instance = null;
        if (aBuffer != null) {
            if (aBuffer.remaining() != 0) {
                throw new LowLevelException(LowLevelStatus.BAD_PARAMETER);
            }
            instance = new GLRequestBatteryChargeInformations();
        }
        return instance;
    }

    public GLRequestBatteryChargeInformations() {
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
        // Writes the lingo byte and then the two-byte command ID, in the buffer's current byte
        // order. The buffer needs at least three free bytes, or ByteBuffer throws
        // BufferOverflowException.
        aBuffer.put(getLingo().asByte());
        aBuffer.putShort(getCommandID().asShort());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        // Produces two indented lines with no trailing newline, so a caller can place the text
        // inside a larger dump.
        sb.append("  |- MCP LINGO : ").append(getLingo()).append("\n");
        sb.append("  |- MCP COMMAND : ").append(getCommandID());

        return sb.toString();
    }

    @Override
    public int sinceProtocolVersion() {
        // Returns a fixed value that nine of the eleven requests in this package share.
        return 131072;
    }
}
