package com.melrato.vitadock.accessories.mcp.lingo.general;

import com.melrato.vitadock.accessories.llcp.LowLevelException;
import com.melrato.vitadock.accessories.llcp.LowLevelStatus;
import com.melrato.vitadock.accessories.mcp.MelratoCommunicationProtocolLingo;

import java.nio.ByteBuffer;

/**
 * A command for indicating that an general error has occured.
 *
 */
public class GLCommandError implements IGLRequest
{
    /** The command ID */
    public static final GLCommandID COMMAND_ID = GLCommandID.GENERAL_ERROR;
    
    /** The lingo */
    public static final MelratoCommunicationProtocolLingo LINGO = MelratoCommunicationProtocolLingo.GENERAL;
    
    /**
     * Creates a <code>GLCommandError</code> from <code>aBuffer</code>.
     * 
     * @param aBuffer The {@link ByteBuffer}
     * @return The <code>GLCommandError</code>
     * @throws LowLevelException Invalid input.
     */
    public static final GLCommandError createFromByteBuffer(ByteBuffer aBuffer) throws LowLevelException
    {
        // Stays null only when aBuffer is null, so a null buffer yields a null command instead of
        // an exception.
        GLCommandError sRet = null;
        
        if (null != aBuffer)
        {
            // The payload must be exactly one byte, the error ID; an empty buffer or any trailing
            // byte is rejected rather than ignored.
            if (1 == aBuffer.remaining())
            {
                // GLErrorID.fromByte maps every unrecognised byte to UNKNOWN_ERROR, so the parse
                // fails only on length, never on value.
                sRet = new GLCommandError(GLErrorID.fromByte(aBuffer.get()));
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
    
    /** The error ID */
    private GLErrorID mError;
    
    // ---------------------------------------------------------------------
    // ---------------------------------------------------------------------
    // Construction / Destruction / Clone
    // ---------------------------------------------------------------------
    // ---------------------------------------------------------------------
    
    /**
     * Creates an instance of <code>GLCommandError</code> with the corresponding
     * {@link GLErrorID}.
     * 
     * If <code>aError</code> is <code>null</code> the <code>GLErrorID</code> will be set
     * to {@link GLErrorID#UNKNOWN_ERROR}.
     * 
     * @param aError The {@link GLErrorID}
     */
    public GLCommandError(GLErrorID aError)
    {
        // Defaulting here keeps mError non-null, which toByteBuffer depends on when it calls
        // asByte without a null check.
        mError = (null != aError) ? aError : GLErrorID.UNKNOWN_ERROR;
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
     * The error ID.
     * 
     * @return The {@link GLErrorID}
     */
    public GLErrorID getErrorID()
    {
        return (mError);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        // The error ID is read through the getter, so the text shows UNKNOWN_ERROR whenever a null
        // was passed to the constructor.
        return ("  |- MCP LINGO : " + this.getLingo() + //
                "\n  |- MCP COMMAND : " + this.getCommandID() + //
                "\n  |- MCP ERROR : " + this.getErrorID());
    }
    
    /*
     * (non-Javadoc)
     * @see com.melrato.vitadock.accessories.IByteBufferSerializable#toByteBuffer(java.nio.ByteBuffer)
     */
    @Override
    public void toByteBuffer(ByteBuffer aBuffer)
    {
        // Fill buffer
        aBuffer.put(this.getLingo().asByte());
        // The command ID goes out as two bytes in the buffer's byte order; GENERAL_ERROR's 0x0030
        // is written as 0x00 0x30 under the default big-endian order.
        aBuffer.putShort(this.getCommandID().asShort());
        // Adds one byte, so the whole message is 4 bytes: lingo, two command bytes and the error
        // byte.
        aBuffer.put(this.getErrorID().asByte());
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.melrato.vitadock.accessories.mcp.IMelratoCommunicationProtocolMessage#sinceProtocolVersion()
     */
    @Override
    public int sinceProtocolVersion()
    {
        // The returned version is 0x00020000, and the same value is returned by every message in
        // this lingo.
        return (0x00020000);
    }
}
