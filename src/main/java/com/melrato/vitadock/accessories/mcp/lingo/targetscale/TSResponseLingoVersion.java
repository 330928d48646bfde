/*
 * Holds the three version bytes a target-scale device reports in reply to a lingo protocol version
 * request, and converts them to and from a ByteBuffer. createFromByteBuffer reads the payload into
 * an instance whose fields are never changed afterwards. The getters expose the bytes raw, as a
 * dotted string, or packed into one int. toByteBuffer writes the lingo and command bytes followed
 * by the same three bytes. getLingo and getCommandID return the static LINGO and COMMAND_ID
 * constants, so every instance reports the same header.
 */
package com.melrato.vitadock.accessories.mcp.lingo.targetscale;

import android.util.Log;

import com.melrato.vitadock.accessories.llcp.LowLevelException;
import com.melrato.vitadock.accessories.llcp.LowLevelStatus;
import com.melrato.vitadock.accessories.mcp.IMelratoCommunicationProtocolResponseLingoVersion;
import com.melrato.vitadock.accessories.mcp.MelratoCommunicationProtocolLingo;

import java.nio.ByteBuffer;

public class TSResponseLingoVersion implements ITSResponse, IMelratoCommunicationProtocolResponseLingoVersion {

    private static final String TAG = "TSResponseLingoVersion";

    public static final MelratoCommunicationProtocolLingo LINGO = MelratoCommunicationProtocolLingo.TARGET_SCALE;
    public static final TSCommandID COMMAND_ID = TSCommandID.RESPONSE_LINGO_PROTOCOL_VERSION;
    public static final TSCommandID RESPONSE_TO_COMMAND_ID = TSCommandID.REQUEST_LINGO_PROTOCOL_VERSION;

    private byte mMajorProtocolVersion, mMiddleProtocolVersion, mMinorProtocolVersion;

    /**
     * Returns null for a null buffer rather than throwing. It reads major, middle and minor in
     * that order from the buffer's current position. With more than three bytes remaining it logs
     * a warning and still reads only the first three, leaving the rest unread and the position
     * advanced by three. Fewer than three remaining bytes, including an empty buffer, throw
     * BAD_PARAMETER before anything is consumed.
     */
    public static final TSResponseLingoVersion createFromByteBuffer(ByteBuffer aBuffer) throws LowLevelException {
        TSResponseLingoVersion tsResponseLingoVersion = null;

        if (aBuffer != null) {
            if (aBuffer.remaining() == 3) {
                tsResponseLingoVersion = new TSResponseLingoVersion(
                        aBuffer.get(),
                        aBuffer.get(),
                        aBuffer.get()
                );
            } else if (aBuffer.remaining() > 3) {
                Log.w(TAG, "Remaining bytes are more than assumed 3! Remaining bytes = " + aBuffer.remaining() + ". Skipping...");

                tsResponseLingoVersion = new TSResponseLingoVersion(
                        aBuffer.get(),
                        aBuffer.get(),
                        aBuffer.get()
                );
            } else {
                Log.e(TAG, "Remaining bytes are less than assumed 3! Remaining bytes: " + aBuffer.remaining());

                throw new LowLevelException(LowLevelStatus.BAD_PARAMETER);
            }
        }

        return tsResponseLingoVersion;
    }

    public TSResponseLingoVersion(byte aMajorProtocolVersion, byte aMiddleProtocolVersion, byte aMinorProtocolVersion) {
        super();

        mMajorProtocolVersion = aMajorProtocolVersion;
        mMiddleProtocolVersion = aMiddleProtocolVersion;
        mMinorProtocolVersion = aMinorProtocolVersion;
    }

    @Override
    public int sinceProtocolVersion() {
        // A fixed value, the same one returned by the balance, live, ring and stored responses in
        // this package.
        return 66560;
    }

    @Override
    public byte getMajorProtocolVersion() {
        return mMajorProtocolVersion;
    }

    @Override
    public byte getMiddleProtocolVersion() {
        return mMiddleProtocolVersion;
    }

    @Override
    public byte getMinorProtocolVersion() {
        return mMinorProtocolVersion;
    }

    @Override
    public String getProtocolVersionString() {
        // The bytes are signed, so a part of 0x80 or above prints as negative: parts 2, 0x81 and 5
        // give "2.-127.5".
        return getMajorProtocolVersion() + "." + getMiddleProtocolVersion() + "." + getMinorProtocolVersion();
    }

    /**
     * @return the three version bytes packed as 0x00MMmmnn.
     */
    @Override
    public int getCombinedProtocolVersion() {
        // Shift binds tighter than &, so each part is shifted first and then masked. The masks
        // drop the sign bits a negative byte brings in when it is widened to int. Example: parts
        // 2, 0x81 (-127) and 5 give 0x020000 | 0x8100 | 0x05 = 0x028105.
        return (int)getMajorProtocolVersion() << 16 & 0xff0000
                | (int)getMiddleProtocolVersion() << 8 & 0xff00
                | (int)getMinorProtocolVersion() & 0xff;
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
        // Writes five bytes in all, so the buffer needs that much room or put throws
        // BufferOverflowException. The three bytes after the two header bytes match the layout
        // createFromByteBuffer reads.
        aBuffer.put(getLingo().asByte());
        // As in the other responses, the command ID is written as a single byte before the payload.
        aBuffer.put(getCommandID().asByte());

        aBuffer.put(getMajorProtocolVersion());
        aBuffer.put(getMiddleProtocolVersion());
        aBuffer.put(getMinorProtocolVersion());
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
        sb.append("  |- MCP PROTOCOL VERSION : ").append(getProtocolVersionString());

        return sb.toString();
    }
}
