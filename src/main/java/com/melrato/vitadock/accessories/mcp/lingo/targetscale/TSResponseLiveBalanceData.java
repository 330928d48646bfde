/*
 * Carries four balance percentages (left, right, top, bottom) that a target-scale device sends in
 * answer to a balance data request. createFromByteBuffer reads exactly four bytes and hands them
 * to the constructor, which clamps each one into 0..100 before storing it. toByteBuffer writes the
 * lingo and command bytes, then the four values in the same order they were read. toString lists
 * the values in a different order: L, T, R, B.
 */
package com.melrato.vitadock.accessories.mcp.lingo.targetscale;

import com.melrato.vitadock.accessories.llcp.LowLevelException;
import com.melrato.vitadock.accessories.llcp.LowLevelStatus;
import com.melrato.vitadock.accessories.mcp.MelratoCommunicationProtocolLingo;

import java.nio.ByteBuffer;

public class TSResponseLiveBalanceData implements ITSResponse {

    public static final MelratoCommunicationProtocolLingo LINGO = MelratoCommunicationProtocolLingo.TARGET_SCALE;
    public static final TSCommandID COMMAND_ID = TSCommandID.RESPONSE_BALANCE_DATA;
    public static final TSCommandID RESPONSE_TO_COMMAND_ID = TSCommandID.REQUEST_BALANCE_DATA;

    /**
     * The fields are declared in a different order from the wire order, which is left, right, top,
     * bottom. The constructor and toByteBuffer both follow the wire order.
     */
    private byte mBottomPercentage, mTopPercentage, mLeftPercentage, mRightPercentage;

    /**
     * Returns null for a null buffer. Any remaining count other than four, including an empty or a
     * longer buffer, throws BAD_PARAMETER and reads nothing. Java evaluates the four get()
     * arguments left to right, so the first byte becomes left and the last becomes bottom.
     */
    public static final TSResponseLiveBalanceData createFromByteBuffer(ByteBuffer aBuffer) throws LowLevelException {
        TSResponseLiveBalanceData tsResponseLiveBalanceData = null;

        if (aBuffer != null) {
            if (aBuffer.remaining() == 4) {
                tsResponseLiveBalanceData = new TSResponseLiveBalanceData(
                        aBuffer.get(),
                        aBuffer.get(),
                        aBuffer.get(),
                        aBuffer.get()
                );
            } else {
                throw new LowLevelException(LowLevelStatus.BAD_PARAMETER);
            }
        }

        return tsResponseLiveBalanceData;
    }

    /**
     * The bytes are signed, so a raw value from 0x80 to 0xFF arrives negative and is clamped to 0,
     * while 101 to 127 become 100. Example: raw bytes 0x32, 0x69, 0xC8, 0x00 store left 50, right
     * 100 (from 105), top 0 (0xC8 is -56) and bottom 0.
     */
    public TSResponseLiveBalanceData(byte aLeftPercentage, byte aRightPercentage, byte aTopPercentage, byte aBottomPercentage) {
        super();

        // Clamp each percentage to the range 0..100
        if (aLeftPercentage < 0) {
            aLeftPercentage = 0;
        } else if (aLeftPercentage > 100) {
            aLeftPercentage = 100;
        }

        if (aTopPercentage < 0) {
            aTopPercentage = 0;
        } else if (aTopPercentage > 100) {
            aTopPercentage = 100;
        }

        if (aRightPercentage < 0) {
            aRightPercentage = 0;
        } else if (aRightPercentage > 100) {
            aRightPercentage = 100;
        }

        if (aBottomPercentage < 0) {
            aBottomPercentage = 0;
        } else if (aBottomPercentage > 100) {
            aBottomPercentage = 100;
        }

        mLeftPercentage = aLeftPercentage;
        mTopPercentage = aTopPercentage;
        mRightPercentage = aRightPercentage;
        mBottomPercentage = aBottomPercentage;
    }

    @Override
    public int sinceProtocolVersion() {
        return 66560;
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

    public byte getLeftPercentage() {
        return mLeftPercentage;
    }

    public byte getTopPercentage() {
        return mTopPercentage;
    }

    public byte getRightPercentage() {
        return mRightPercentage;
    }

    public byte getBottomPercentage() {
        return mBottomPercentage;
    }

    @Override
    public void toByteBuffer(ByteBuffer aBuffer) {
        // Writes six bytes, so the buffer needs that much room or put throws
        // BufferOverflowException. The values written are the clamped ones, so a round trip does
        // not restore a raw byte outside 0..100.
        aBuffer.put(getLingo().asByte());
        aBuffer.put(getCommandID().asByte());

        aBuffer.put(getLeftPercentage());
        aBuffer.put(getRightPercentage());
        aBuffer.put(getTopPercentage());
        aBuffer.put(getBottomPercentage());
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
        sb.append("  |- MCP BALANCE DATA : ")
                .append("L ").append(getLeftPercentage()).append("%, ")
                .append("T ").append(getTopPercentage()).append("%, ")
                .append("R ").append(getRightPercentage()).append("%, ")
                .append("B ").append(getBottomPercentage()).append("%");

        return sb.toString();
    }
}
