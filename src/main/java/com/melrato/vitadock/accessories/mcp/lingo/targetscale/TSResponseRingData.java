/*
 * Describes the state of one ring as a target-scale device reports it: the ring's number, whether
 * it is on, and a 32-bit color value. createFromByteBuffer parses a six-byte payload. toByteBuffer
 * writes the lingo and command bytes, then the same six-byte layout.
 */
package com.melrato.vitadock.accessories.mcp.lingo.targetscale;

import com.melrato.vitadock.accessories.TargetHexUtils;
import com.melrato.vitadock.accessories.llcp.LowLevelException;
import com.melrato.vitadock.accessories.llcp.LowLevelStatus;
import com.melrato.vitadock.accessories.mcp.MelratoCommunicationProtocolLingo;

import java.nio.ByteBuffer;

public class TSResponseRingData implements ITSResponse {

    public static final MelratoCommunicationProtocolLingo LINGO = MelratoCommunicationProtocolLingo.TARGET_SCALE;
    public static final TSCommandID COMMAND_ID = TSCommandID.RESPONSE_RING_DATA;
    public static final TSCommandID RESPONSE_TO_COMMAND_ID = TSCommandID.REQUEST_GET_RING_DATA;

    private byte mRingNumber;
    private boolean mRingOn;
    private int mColor;

    public static final TSResponseRingData createFromByteBuffer(ByteBuffer aBuffer) throws LowLevelException {
        TSResponseRingData tsResponseRingData = null;

        if (aBuffer != null) {
            // Returns null for a null buffer, and any length other than six throws BAD_PARAMETER.
            // The arguments are read left to right: a one-byte ring number, a one-byte state, then
            // a four-byte int color in the buffer's byte order.
            if (aBuffer.remaining() == 6) {
                tsResponseRingData = new TSResponseRingData(
                        aBuffer.get(),
                        aBuffer.get() != 0,
                        aBuffer.getInt()
                );
            } else {
                throw new LowLevelException(LowLevelStatus.BAD_PARAMETER);
            }
        }

        return tsResponseRingData;
    }

    public TSResponseRingData(byte aRingNumber, boolean aRingState, int aColor) {
        super();

        mRingNumber = aRingNumber;
        mRingOn = aRingState;
        mColor = aColor;
    }

    @Override
    public int sinceProtocolVersion() {
        return 66560;
    }

    public byte getRingNumber() {
        return mRingNumber;
    }

    public boolean isRingOn() {
        return mRingOn;
    }

    public int getColor() {
        return mColor;
    }

    @Override
    public MelratoCommunicationProtocolLingo getLingo() {
        return LINGO;
    }

    @Override
    public TSCommandID getCommandID() {
        return COMMAND_ID;
    }

    @Override
    public TSCommandID getCorrespondingCommandID() {
        return RESPONSE_TO_COMMAND_ID;
    }

    @Override
    public void toByteBuffer(ByteBuffer aBuffer) {
        aBuffer.put(getLingo().asByte());
        aBuffer.put(getCommandID().asByte());

        aBuffer.put(getRingNumber());
        // On is always written as 127, so a received state of 0x01 goes back out as 0x7F. Off
        // stays 0.
        aBuffer.put(isRingOn() ? (byte) 127 : (byte) 0);
        // Eight bytes are written in all, so the buffer needs that much room or put throws
        // BufferOverflowException.
        aBuffer.putInt(getColor());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("  |- MCP LINGO : ").append(getLingo());
        sb.append("\n");
        sb.append("  |- MCP COMMAND : ").append(getCommandID());
        sb.append("\n");
        sb.append("  |- MCP ACKNOWLADGED COMMAND : ").append(getCorrespondingCommandID());
        sb.append("\n");
        sb.append("  |- MCP RING NUMBER : ").append(getRingNumber());
        sb.append("\n");
        sb.append("  |- MCP RING STATE : ").append(isRingOn() ? "On" : "Off");
        sb.append("\n");
        // Unlike the user ID lines in the other responses, no "0x" prefix is added here.
        sb.append("  |- MCP RING COLOR : ").append(TargetHexUtils.toHex(getColor()));

        return sb.toString();
    }
}
