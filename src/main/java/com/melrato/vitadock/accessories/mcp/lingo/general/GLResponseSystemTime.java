package com.melrato.vitadock.accessories.mcp.lingo.general;

import com.melrato.vitadock.accessories.llcp.LowLevelException;
import com.melrato.vitadock.accessories.llcp.LowLevelStatus;
import com.melrato.vitadock.accessories.mcp.MelratoCommunicationProtocolLingo;
import com.melrato.vitadock.accessories.mcp.MelratoCommunicationProtocolUtils;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The Response accessory return this command with the current system time.
 */
public class GLResponseSystemTime
    implements IGLResponse {

    /** The corresponding command id to this class. */
    public static final GLCommandID COMMAND_ID = GLCommandID.RESPONSE_SYSTEM_TIME;

    /** The corresponding lingo id to this class. */
    public static final MelratoCommunicationProtocolLingo LINGO = MelratoCommunicationProtocolLingo.GENERAL;

    /** The corresponding command id to respond to with this class. */
    public static final GLCommandID RESPONSE_TO_COMMAND_ID = GLCommandID.REQUEST_SYSTEM_TIME;

    /**
     * Extracts the response from a specified buffer/packet.
     *
     * @param aBuffer
     *            The buffer/packet that contains the response. <code>null</code> will not throw any exception but
     *            create a null pointer response.
     *
     * @return The extracted system time response. <code>null</code> if <code>aBuffer</code> was <code>null</code>.
     *
     * @throws LowLevelException
     */
    public static final GLResponseSystemTime createFromByteBuffer(final ByteBuffer aBuffer)
            throws LowLevelException {
        GLResponseSystemTime response;

        if (aBuffer != null) {
            // The timestamp payload must be exactly 7 bytes; any other length is rejected before
            // reading, so readTimestampFromByteBuffer only ever sees that size.
            if (aBuffer.remaining() != 7) {
                throw new LowLevelException(LowLevelStatus.BAD_PARAMETER);
            }

            response = new GLResponseSystemTime(MelratoCommunicationProtocolUtils.readTimestampFromByteBuffer(aBuffer));
        } else {
            // A null buffer gives a null response, not an exception.
            response = null;
        }

        return response;
    }

    /** The system date and time. */
    private Date mDate;

    /**
     * A null date is replaced by the current local time at construction, which is why getDate
     * never returns null.
     */
    public GLResponseSystemTime(final Date aDate) {
        if (aDate == null) {
            mDate = Calendar.getInstance().getTime();
        } else {
            mDate = aDate;
        }
    }

    /**
     * Get the system time and date.
     *
     * @return The system time and date. <b>Never</b> <code>null</code>.
     */
    public Date getDate() {
        return mDate;
    }

    @Override
    public MelratoCommunicationProtocolLingo getLingo() {
        return GLResponseSystemTime.LINGO;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melrato.vitadock.accessories.mcp.lingo.general.IGLRequest#getCommandID ()
     */
    @Override
    public GLCommandID getCommandID() {
        return GLResponseSystemTime.COMMAND_ID;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melrato.vitadock.accessories.mcp.lingo.general.IGLResponse#getCorrespondingCommandID
     * ()
     */
    @Override
    public GLCommandID getCorrespondingCommandID() {
        return GLResponseSystemTime.RESPONSE_TO_COMMAND_ID;
    }

    @Override
    public void toByteBuffer(final ByteBuffer aBuffer) {
        aBuffer.put(getLingo().asByte());
        aBuffer.putShort(getCommandID().asShort());

        // Written after the 1-byte lingo and 2-byte command id, so a full packet is those 3 bytes
        // plus the timestamp bytes.
        MelratoCommunicationProtocolUtils.writeTimestampToByteBuffer(aBuffer, getDate());
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        StringBuilder builder;

        builder = new StringBuilder();
        builder.append("  |- MCP LINGO : ");
        builder.append(getLingo());
        builder.append("\n  |- MCP COMMAND : ");
        builder.append(getCommandID());
        builder.append("\n  |- MCP ACKNOWLADGED COMMAND : ");
        builder.append(getCorrespondingCommandID());

        builder.append("\n  |- MCP SYSTEM TIME : ");
        // A fixed pattern with the US locale keeps the digits and layout the same on every device;
        // the default time zone is used.
        builder.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(getDate()));

        return builder.toString();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melrato.vitadock.accessories.mcp.IMelratoCommunicationProtocolResponse#sinceProtocolVersion()
     */
    @Override
    public int sinceProtocolVersion() {
        /*
         * MCP version 02.00
         */
        return 0x020000;
    }

}
