/*
 * Builds the request that sets the accessory's system time from a Date. Its body is a seven-byte
 * timestamp after the three-byte header, decoded by readTimestampFromByteBuffer and encoded by
 * writeTimestampToByteBuffer. The constructor and setter replace null with the current time, so
 * mDate is never null when encoded or printed.
 */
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

public class GLRequestSetSystemTime implements IGLRequest {
    public static final GLCommandID COMMAND_ID = GLCommandID.REQUEST_SET_SYSTEM_TIME;
    public static final MelratoCommunicationProtocolLingo LINGO = MelratoCommunicationProtocolLingo.GENERAL;

    /**
     * A null buffer returns null. A non-null buffer must have exactly seven bytes remaining: six
     * or eight both raise BAD_PARAMETER, and the seven bytes are handed to
     * readTimestampFromByteBuffer.
     */
    public static final GLRequestSetSystemTime createFromByteBuffer(ByteBuffer aBuffer) throws LowLevelException {
        GLRequestSetSystemTime instance = null;
        if (aBuffer != null) {
            if (aBuffer.remaining() != 7) {
                throw new LowLevelException(LowLevelStatus.BAD_PARAMETER);
            }
            instance = new GLRequestSetSystemTime(MelratoCommunicationProtocolUtils.readTimestampFromByteBuffer(aBuffer));
        }
        return instance;
    }
    // --- Fields --- //
    private Date mDate;

    public GLRequestSetSystemTime(Date aDate) {
        super();
        // A null date becomes the time at construction. That value is captured once, so it does
        // not advance while the request waits to be sent.
        this.mDate = (aDate == null) ? Calendar.getInstance().getTime() : aDate;
    }

    public Date getDate() {
        return this.mDate;
    }

    public void setDate(Date aDate) {
        // Same null rule as the constructor: null is taken as the moment setDate is called.
        this.mDate = (aDate == null) ? Calendar.getInstance().getTime() : aDate;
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

        // The timestamp follows directly after the lingo byte and the command short, and its byte
        // layout is defined by writeTimestampToByteBuffer.
        MelratoCommunicationProtocolUtils.writeTimestampToByteBuffer(aBuffer, getDate());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // A new formatter is created on each call, because SimpleDateFormat instances cannot be
        // shared safely between threads. It formats in the JVM's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        sb.append("  |- MCP LINGO : ").append(getLingo()).append("\n");
        sb.append("  |- MCP COMMAND : ").append(getCommandID()).append("\n");
        sb.append("  |- MCP SET SYSTEM TIME TO : ").append(sdf.format(getDate()));

        return sb.toString();
    }

    @Override
    public int sinceProtocolVersion() {
        // Fixed value shared with most requests in this package.
        return 131072;
    }
}
