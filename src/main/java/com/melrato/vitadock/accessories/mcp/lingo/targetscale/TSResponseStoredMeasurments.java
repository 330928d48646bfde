/*
 * Holds one stored measurement that a target-scale device returns for a get measurements request,
 * sent in numbered packages. It keeps the user ID, this package's number, the total number of
 * packages and the event data. createFromByteBuffer reads the user ID and the two package bytes
 * itself and passes the rest to TargetScaleLingoUtils.readEventDataFromByteBuffer. toByteBuffer
 * writes the same fields in the same order and hands the event data to writeEventDataToByteBuffer.
 */
package com.melrato.vitadock.accessories.mcp.lingo.targetscale;

import com.melrato.vitadock.accessories.TargetHexUtils;
import com.melrato.vitadock.accessories.llcp.LowLevelException;
import com.melrato.vitadock.accessories.llcp.LowLevelStatus;
import com.melrato.vitadock.accessories.mcp.MelratoCommunicationProtocolLingo;
import com.melrato.vitadock.models.EventData;

import java.nio.ByteBuffer;

public class TSResponseStoredMeasurments implements ITSResponse {

    public static final MelratoCommunicationProtocolLingo LINGO = MelratoCommunicationProtocolLingo.TARGET_SCALE;
    public static final TSCommandID COMMAND_ID = TSCommandID.RESPONSE_MEASUREMENTS;
    public static final TSCommandID RESPONSE_TO_COMMAND_ID = TSCommandID.REQUEST_GET_MEASUREMENTS;

    private short mUserID;
    /**
     * Both hold unsigned byte values 0..255 widened to short, so a wire byte of 0xFF reads as 255
     * rather than -1.
     */
    private short mPackage, mPackagesNumber;

    private EventData mEventData;

    public static final TSResponseStoredMeasurments createFromByteBuffer(ByteBuffer aBuffer) throws LowLevelException {
        TSResponseStoredMeasurments tsResponseStoredMeasurments = null;

        if (aBuffer != null) {
            // Returns null for a null buffer, and four or fewer remaining bytes throw
            // BAD_PARAMETER. This leaves the event reader at least one byte after the four header
            // bytes.
            if (aBuffer.remaining() > 4) {
                short userID = aBuffer.getShort();
                // The total count comes before the package number on the wire, while the
                // constructor takes the package number first. Example: bytes 0x03 0x01 give
                // packagesNumber 3 and package 1, which toString prints as 1/3.
                short packagesNumber = (short) (aBuffer.get() & 0xff);
                short package_ = (short) (aBuffer.get() & 0xff);

                EventData eventData = TargetScaleLingoUtils.readEventDataFromByteBuffer(aBuffer);

                tsResponseStoredMeasurments = new TSResponseStoredMeasurments(
                        userID,
                        package_,
                        packagesNumber,
                        eventData
                );
            } else {
                throw new LowLevelException(LowLevelStatus.BAD_PARAMETER);
            }
        }

        return tsResponseStoredMeasurments;
    }

    public TSResponseStoredMeasurments(short aUserID, short aPackage, short aNumberOfPackages, EventData aEventData) {
        super();

        mUserID = aUserID;
        mPackage = aPackage;
        mPackagesNumber = aNumberOfPackages;
        mEventData = aEventData;
    }

    @Override
    public int sinceProtocolVersion() {
        return 66560;
    }

    public EventData getEventData() {
        return mEventData;
    }

    public short getPackage() {
        return mPackage;
    }

    public short getPackagesNumber() {
        return mPackagesNumber;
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

    @Override
    public void toByteBuffer(ByteBuffer aBuffer) {
        aBuffer.put(getLingo().asByte());
        aBuffer.put(getCommandID().asByte());

        aBuffer.putShort(getUserID());

        // Only the low eight bits are written, so a value above 255 passed to the constructor is
        // cut down: 300 is written as 44 (0x2C).
        aBuffer.put((byte) (getPackagesNumber() & 0xff));
        aBuffer.put((byte) (getPackage() & 0xff));

        TargetScaleLingoUtils.writeEventDataToByteBuffer(aBuffer, getEventData());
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
        sb.append("  |- MCP PACKAGE : ").append(getPackage()).append("/").append(getPackagesNumber());
        sb.append("\n");
        sb.append("  |- MCP EVENT DATA : ").append(getEventData());

        return sb.toString();
    }
}
