/*
 * Wraps the user ID that a target-scale device hands out in reply to a free user ID request.
 * createFromByteBuffer decodes the two-byte ID, toByteBuffer encodes it after the lingo and
 * command bytes, and toString prints it in hex after a "0x" prefix.
 */
package com.melrato.vitadock.accessories.mcp.lingo.targetscale;

import android.util.Log;

import com.melrato.vitadock.accessories.TargetHexUtils;
import com.melrato.vitadock.accessories.llcp.LowLevelException;
import com.melrato.vitadock.accessories.llcp.LowLevelStatus;
import com.melrato.vitadock.accessories.mcp.MelratoCommunicationProtocolLingo;

import java.nio.ByteBuffer;

public class TSResponseNewUserID implements ITSResponse {

    private static final String TAG = "TSResponseNewUserID";

    public static final MelratoCommunicationProtocolLingo LINGO = MelratoCommunicationProtocolLingo.TARGET_SCALE;
    public static final TSCommandID COMMAND_ID = TSCommandID.RESPONSE_FREE_USER_ID;
    public static final TSCommandID RESPONSE_TO_COMMAND_ID = TSCommandID.REQUEST_FREE_USER_ID;

    private short mNewUserID;

    /**
     * Returns null for a null buffer. With exactly two bytes remaining it reads the ID. With more,
     * it logs a warning and still reads only the first two, leaving the rest unread. With fewer,
     * including none, it logs an error and throws BAD_PARAMETER.
     */
    public static final TSResponseNewUserID createFromByteBuffer(ByteBuffer aBuffer) throws LowLevelException {
        TSResponseNewUserID tsResponseNewUserID = null;

        if (aBuffer != null) {
            if (aBuffer.remaining() == 2) {
                tsResponseNewUserID = new TSResponseNewUserID(
                        aBuffer.getShort()
                );
            } else if (aBuffer.remaining() > 2) {
                Log.w(TAG, "Remaining bytes are more than assumed 2! Remaining bytes = " + aBuffer.remaining() + ". Skipping...");

                tsResponseNewUserID = new TSResponseNewUserID(
                        aBuffer.getShort()
                );
            } else {
                Log.e(TAG, "Remaining bytes are less than assumed 2! Remaining bytes: " + aBuffer.remaining());

                throw new LowLevelException(LowLevelStatus.BAD_PARAMETER);
            }
        }

        return tsResponseNewUserID;
    }

    public TSResponseNewUserID(short aNewUserID) {
        super();

        mNewUserID = aNewUserID;
    }

    @Override
    public int sinceProtocolVersion() {
        // Differs from the 66560 returned by the other responses in this package.
        return 68864;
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

    public short getNewUserID() {
        return mNewUserID;
    }

    @Override
    public void toByteBuffer(ByteBuffer aBuffer) {
        aBuffer.put(getLingo().asByte());
        aBuffer.put(getCommandID().asByte());

        // Writes four bytes in total: lingo, command, and the ID in the buffer's byte order. The
        // buffer needs that much room or put throws BufferOverflowException.
        aBuffer.putShort(getNewUserID());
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
        sb.append("  |- MCP NEW USER ID : ").append("0x").append(TargetHexUtils.toHex(getNewUserID()));

        return sb.toString();
    }
}
