/*
 * Carries a single general-lingo event notification. createFromByteBuffer turns a one-byte payload
 * into a GLEventID, and toByteBuffer writes the lingo byte, the command ID short and the event
 * byte, four bytes in all. Parsing never rejects an unknown event byte, but it does reject a
 * payload of the wrong length. The event stays unchecked until it is written, which is where a
 * missing event is handled.
 */
package com.melrato.vitadock.accessories.mcp.lingo.general;

import com.melrato.vitadock.accessories.llcp.LowLevelException;
import com.melrato.vitadock.accessories.llcp.LowLevelStatus;
import com.melrato.vitadock.accessories.mcp.MelratoCommunicationProtocolLingo;

import java.nio.ByteBuffer;

/**
 * A command to {@link IGLRequest} an event occurance.
 */
public class GLCommandEventMessage implements IGLRequest
{
    /** The command ID */
    public static final GLCommandID COMMAND_ID = GLCommandID.EVENT_MESSAGE;
    
    /** The lingo */
    public static final MelratoCommunicationProtocolLingo LINGO = MelratoCommunicationProtocolLingo.GENERAL;
    
    /**
     * Creates an instance of <code>GLCommandEventMessage</code> from <code>aBuffer</code>.
     * 
     * @param aBuffer The {@link ByteBuffer}
     * @return The <code>GLCommandEventMessage</code>
     * @throws LowLevelException Invalid input
     */
    public static final GLCommandEventMessage createFromByteBuffer(ByteBuffer aBuffer) throws LowLevelException
    {
        GLCommandEventMessage sRet = null;
        
        // A null buffer yields null instead of an exception, so callers must check the result
        // before using it.
        if (null != aBuffer)
        {
            // Exactly one byte must remain. An empty payload or a two-byte payload is rejected
            // with BAD_PARAMETER rather than being partly read.
            if (1 == aBuffer.remaining())
            {
                // Unknown bytes do not fail here, because GLEventID.fromByte maps them to a
                // default. For example, 0x04 gives USER_STEPPED_ON, while 0x09 gives
                // LOW_CHARGE_WARNING.
                sRet = new GLCommandEventMessage(GLEventID.fromByte(aBuffer.get()));
            }
            else
            {
                throw new LowLevelException(LowLevelStatus.BAD_PARAMETER);
            }
        }
        
        return (sRet);
    }
    
    // ---------------------------------------------------------------------
    // ---------------------------------------------------------------------
    // Members
    // ---------------------------------------------------------------------
    // ---------------------------------------------------------------------
    
    /** The event */
    protected GLEventID mEvent;
    
    // ---------------------------------------------------------------------
    // ---------------------------------------------------------------------
    // Construction / Destruction / Clone
    // ---------------------------------------------------------------------
    // ---------------------------------------------------------------------
    
    /**
     * Creates an instance of <code>GLCommandEventMessage</code> with the corresponding
     * event.
     * 
     * @param aEvent The {@link GLEventID}
     */
    public GLCommandEventMessage(GLEventID aEvent)
    {
        // No null check is done here, so mEvent may be null; toString then prints "null", and
        // toByteBuffer substitutes a byte when writing.
        mEvent = aEvent;
    }
    
    // ---------------------------------------------------------------------
    // ---------------------------------------------------------------------
    // Methods
    // ---------------------------------------------------------------------
    // ---------------------------------------------------------------------
    
    /*
     * (non-Javadoc)
     * @see
     * com.melrato.vitadock.accessories.mcp.IMelratoCommunicationProtocolRequest#getLingo
     * ()
     */
    @Override
    public MelratoCommunicationProtocolLingo getLingo()
    {
        return (LINGO);
    }
    
    /*
     * (non-Javadoc)
     * @see
     * com.melrato.vitadock.accessories.mcp.IMelratoCommunicationProtocolRequest#getCommandID
     * ()
     */
    @Override
    public GLCommandID getCommandID()
    {
        return (COMMAND_ID);
    }
    
    /**
     * The event ID.
     * 
     * @return The {@link GLEventID}
     */
    public GLEventID getEventID()
    {
        return (mEvent);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        // Reads mEvent directly, so a null event shows as "null" here instead of the substituted
        // byte that toByteBuffer writes.
        return ("  |- MCP LINGO : " + this.getLingo() + //
                "\n  |- MCP COMMAND : " + this.getCommandID() + //
                "\n  |- MCP EVENT : " + mEvent);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.melrato.vitadock.accessories.IByteBufferSerializable#toByteBuffer(java.nio.ByteBuffer)
     */
    @Override
    public void toByteBuffer(ByteBuffer aBuffer)
    {
        // Fill buffer
        aBuffer.put(this.getLingo().asByte());
        // The ID is written as a two-byte short in the buffer's byte order, which is big-endian
        // unless the caller changed it. The whole record needs 1 + 2 + 1 = 4 free bytes, or
        // ByteBuffer throws an overflow exception.
        aBuffer.putShort(this.getCommandID().asShort());
        // A null event is written as GLErrorID.UNKNOWN_ERROR, which is (byte)-1, so the record
        // keeps its four bytes. Parsed back through GLEventID.fromByte, that byte falls to the
        // default and becomes LOW_CHARGE_WARNING.
        aBuffer.put((getEventID() != null) ? getEventID().asByte() : GLErrorID.UNKNOWN_ERROR.asByte());
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.melrato.vitadock.accessories.mcp.IMelratoCommunicationProtocolMessage#sinceProtocolVersion()
     */
    @Override
    public int sinceProtocolVersion()
    {
        return (0x00020000);
    }
}
