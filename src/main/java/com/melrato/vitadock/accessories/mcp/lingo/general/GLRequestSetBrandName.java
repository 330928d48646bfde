/*
 * Builds the request that sets a brand name. On the wire it is the three-byte header, one length
 * byte, then the string bytes. createFromByteBuffer decodes a received payload into an instance
 * and toByteBuffer writes one out. The constructor and setter map null to an empty string, so
 * mBrandName is never null.
 */
package com.melrato.vitadock.accessories.mcp.lingo.general;

import com.melrato.vitadock.accessories.llcp.LowLevelException;
import com.melrato.vitadock.accessories.llcp.LowLevelStatus;
import com.melrato.vitadock.accessories.mcp.MelratoCommunicationProtocolLingo;
import com.melrato.vitadock.accessories.mcp.MelratoCommunicationProtocolUtils;

import java.nio.ByteBuffer;

public class GLRequestSetBrandName implements IGLRequest {
    public static final GLCommandID COMMAND_ID = GLCommandID.REQUEST_SET_BRAND_NAME;
    public static final MelratoCommunicationProtocolLingo LINGO = MelratoCommunicationProtocolLingo.GENERAL;

    /**
     * A null buffer returns null. A payload of zero or one byte is rejected, so at least a length
     * byte and one more byte must be present. The first byte is read with get() and passed as the
     * length, together with the advanced buffer, to readStringFromByteBuffer.
     */
    public static final GLRequestSetBrandName createFromByteBuffer(ByteBuffer aBuffer) throws LowLevelException {
        GLRequestSetBrandName instance = null;
        if (aBuffer != null) {
            if (aBuffer.remaining() <= 1) {
                throw new LowLevelException(LowLevelStatus.BAD_PARAMETER);
            }
            instance = new GLRequestSetBrandName(
                    MelratoCommunicationProtocolUtils.readStringFromByteBuffer(aBuffer, aBuffer.get())
            );
        }
        return instance;
    }
    // --- Fields --- //
    private String mBrandName;

    public GLRequestSetBrandName(String aBrandName) {
        super();
        // Mapping null to "" lets getBrandName, toByteBuffer and toString skip null handling.
        this.mBrandName = (aBrandName == null) ? "" : aBrandName;
    }

    public String getBrandName() {
        return this.mBrandName;
    }

    public void setBrandName(String aBrandName) {
        // Keeps the same non-null rule as the constructor.
        this.mBrandName = (aBrandName == null) ? "" : aBrandName;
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
        aBuffer.put(getLingo().asByte());
        aBuffer.putShort(getCommandID().asShort());

        String brandName = getBrandName();
        if (brandName == null) {
            brandName = "";
        }
        // Reserve the length byte, write the string, then patch in the actual length
        int preIndex = aBuffer.position();
        aBuffer.put((byte)0);
        // Passes 63 to writeStringToByteBuffer, and its returned count is what the length byte
        // records.
        int written = MelratoCommunicationProtocolUtils.writeStringToByteBuffer(aBuffer, brandName, 63);
        // The absolute put leaves the position after the string bytes. Masking with 0xff keeps
        // only the low byte of the count, so a count of 5 is stored as 0x05 in the slot reserved
        // before the string.
        aBuffer.put(preIndex, (byte)(written & 0xff));
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("  |- MCP LINGO : ").append(getLingo()).append("\n");
        sb.append("  |- MCP COMMAND : ").append(getCommandID()).append("\n");
        // A third line, so the line above now ends with a newline.
        sb.append("  |- MCP SET BRAND NAME : ").append(getBrandName());

        return sb.toString();
    }

    @Override
    public int sinceProtocolVersion() {
        // Fixed value shared with most requests here.
        return 131072;
    }
}
