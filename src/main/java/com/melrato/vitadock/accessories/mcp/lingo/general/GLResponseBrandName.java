/*
 * Models the general-lingo reply carrying the brand name as a length-prefixed string, answering
 * the brand name request. createFromByteBuffer reads the length byte and hands the rest of the
 * buffer to MelratoCommunicationProtocolUtils.readStringFromByteBuffer. toByteBuffer writes the
 * lingo byte, the two-byte command ID, a count byte and the string bytes through
 * writeStringToByteBuffer.
 */
package com.melrato.vitadock.accessories.mcp.lingo.general;

import com.melrato.vitadock.accessories.llcp.LowLevelException;
import com.melrato.vitadock.accessories.llcp.LowLevelStatus;
import com.melrato.vitadock.accessories.mcp.MelratoCommunicationProtocolLingo;
import com.melrato.vitadock.accessories.mcp.MelratoCommunicationProtocolUtils;

import java.nio.ByteBuffer;

public class GLResponseBrandName implements IGLResponse {

    public static final GLCommandID COMMAND_ID = GLCommandID.RESPONSE_BRAND_NAME;

    public static final MelratoCommunicationProtocolLingo LINGO = MelratoCommunicationProtocolLingo.GENERAL;

    public static final GLCommandID RESPONSE_TO_COMMAND_ID = GLCommandID.REQUEST_BRAND_NAME;

    public static final GLResponseBrandName createFromByteBuffer(ByteBuffer aBuffer) throws LowLevelException {
        if(aBuffer == null)
            return null;
        else if(aBuffer.remaining() <= 1)
            throw new LowLevelException(LowLevelStatus.BAD_PARAMETER);
        // The check above needs at least two bytes, a length byte plus string data; the inner get
        // consumes the length byte and passes it as the count for the read.
        return new GLResponseBrandName(MelratoCommunicationProtocolUtils.readStringFromByteBuffer(aBuffer, aBuffer.get()));
    }

    private String mBrandName;

    /**
     * Null becomes an empty string, so getBrandName and toString never return or print null.
     */
    public GLResponseBrandName(String aBrandName) {
        if(aBrandName == null)
            aBrandName = "";
        mBrandName = aBrandName;
    }

    public String getBrandName() {
        return mBrandName;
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
        String brandName = getBrandName();
        if(brandName == null)
            brandName = "";
        // The byte count is known only after the string is written, so a zero placeholder reserves
        // its slot here and its position is kept for patching.
        int countPosition = aBuffer.position();
        aBuffer.put((byte)0);
        // Passes 0x3F through to the writer and keeps the number of bytes it reports written.
        int bytesWritten = MelratoCommunicationProtocolUtils.writeStringToByteBuffer(aBuffer, brandName, 0x3F);
        // The absolute put overwrites the placeholder without moving the buffer position, which
        // stays after the string bytes; the count keeps only its low eight bits.
        aBuffer.put(countPosition, (byte)(bytesWritten & 0xFF));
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
        sb.append("\n  |- MCP BRAND NAME: ");
        sb.append(getBrandName());
        return sb.toString();
    }

    @Override
    public int sinceProtocolVersion() {
        return 0x20000;
    }
}
