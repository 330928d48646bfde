/*
 * Holds one live measurement sent by a target-scale device: the user ID, the event data, and
 * whether this is the final live reading. createFromByteBuffer reads the user ID itself and passes
 * the rest of the buffer to TargetScaleLingoUtils.readLiveEventDataFromByteBuffer, which also
 * supplies the final flag through an ObjectHolder. toByteBuffer mirrors this: it writes the header
 * bytes and the user ID, then hands the event data and the flag to writeLiveEventDataToByteBuffer.
 * The fields are only set in the constructor.
 */
package com.melrato.vitadock.accessories.mcp.lingo.targetscale;

import com.melrato.vitadock.accessories.TargetHexUtils;
import com.melrato.vitadock.accessories.llcp.LowLevelException;
import com.melrato.vitadock.accessories.llcp.LowLevelStatus;
import com.melrato.vitadock.accessories.mcp.MelratoCommunicationProtocolLingo;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.utils.ObjectHolder;

import java.nio.ByteBuffer;

public class TSResponseLiveMeasurments implements ITSResponse {

    public static final MelratoCommunicationProtocolLingo LINGO = MelratoCommunicationProtocolLingo.TARGET_SCALE;
    public static final TSCommandID COMMAND_ID = TSCommandID.RESPONSE_LIVE_MEASUREMENT;
    public static final TSCommandID RESPONSE_TO_COMMAND_ID = TSCommandID.REQUEST_LIVE_MEASUREMENT;

    private boolean mLast;
    private short mUserID;
    private EventData mEventData;

    public static final TSResponseLiveMeasurments createFromByteBuffer(ByteBuffer aBuffer) throws LowLevelException {
        TSResponseLiveMeasurments tsResponseLiveMeasurments = null;

        if (aBuffer != null) {
            // Returns null for a null buffer, and four or fewer remaining bytes throw
            // BAD_PARAMETER. The check only guarantees the two-byte user ID plus at least three
            // more bytes; how many bytes the event data needs is left to the reader.
            if (aBuffer.remaining() > 4) {
                // Read in the buffer's byte order, big-endian unless the caller changed it. The
                // read advances the position, so the event reader starts right after the ID.
                short userID = aBuffer.getShort();

                // Receives whether this is the final live measurement
                ObjectHolder<Boolean> liveEventDataHolder = new ObjectHolder<Boolean>(true);

                // The holder starts as true, so if the reader never sets it, the response counts
                // as the final live measurement.
                EventData eventData = TargetScaleLingoUtils.readLiveEventDataFromByteBuffer(aBuffer, liveEventDataHolder);

                tsResponseLiveMeasurments = new TSResponseLiveMeasurments(
                        userID,
                        eventData,
                        liveEventDataHolder.get());
            } else {
                throw new LowLevelException(LowLevelStatus.BAD_PARAMETER);
            }
        }

        return tsResponseLiveMeasurments;
    }

    public TSResponseLiveMeasurments(short aUserID, EventData aEventData, boolean aIsLast) {
        super();

        mUserID = aUserID;
        mEventData = aEventData;
        mLast = aIsLast;
    }

    @Override
    public int sinceProtocolVersion() {
        return 66560;
    }

    public EventData getEventData() {
        return mEventData;
    }

    public short getUserID() {
        return mUserID;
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

    public boolean isFinalLiveMeasurment() {
        return mLast;
    }

    @Override
    public void toByteBuffer(ByteBuffer aBuffer) {
        aBuffer.put(getLingo().asByte());
        aBuffer.put(getCommandID().asByte());

        aBuffer.putShort(getUserID());

        // The mLast flag is passed to the writer together with the event data. This matches the
        // reader, which returns the flag through the holder rather than as a separate field in the
        // buffer layout read here.
        TargetScaleLingoUtils.writeLiveEventDataToByteBuffer(aBuffer, getEventData(), mLast);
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
        sb.append("  |- MCP USER ID : ").append("0x").append(TargetHexUtils.toHex(getUserID()));
        sb.append("\n");
        sb.append("  |- MCP LAST EVENT DATA : ").append(isFinalLiveMeasurment());
        sb.append("\n");
        sb.append("  |- MCP EVENT DATA : ").append(getEventData());

        return sb.toString();
    }
}
