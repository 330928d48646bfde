/*
 * Builds and checks the general-lingo request that asks the accessory to open its bootloader. The
 * request holds no fields of its own; its whole payload is the fixed BOOTLOADER_KEY.
 * createFromByteBuffer accepts a payload only if it has the key's length and matches the key byte
 * for byte. toByteBuffer writes a three-byte header followed by the key, so the bytes after that
 * header are exactly what createFromByteBuffer accepts.
 */
package com.melrato.vitadock.accessories.mcp.lingo.general;

import com.melrato.vitadock.accessories.llcp.LowLevelException;
import com.melrato.vitadock.accessories.llcp.LowLevelStatus;
import com.melrato.vitadock.accessories.mcp.MelratoCommunicationProtocolLingo;

import java.nio.ByteBuffer;

/**
 * Request for accessing the accessory bootloader via {@link GLCommandID#REQUEST_ACCESS_ACCESSORY_BOOTLOADER}
 */
public class GLRequestAccessBootloader implements IGLRequest
{
    /** CommandID for {@link IGLRequest} */
    public static final GLCommandID COMMAND_ID = GLCommandID.REQUEST_ACCESS_ACCESSORY_BOOTLOADER;
    
    /** Lingo for {@link IGLRequest} */
    public static final MelratoCommunicationProtocolLingo LINGO = MelratoCommunicationProtocolLingo.GENERAL;
    
    /** Default key for bootloader entry */
    private static final byte[] BOOTLOADER_KEY = {
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
            };
    
    /**
     * Creates a <code>GLRequestAccessBootloader</code> object from <code>aBuffer</code>.
     * 
     * @param aBuffer The {@link ByteBuffer}.
     * @return The newly created <code>GLRequestAccessBootloader</code>
     * @throws LowLevelException If the BOOTLOADER_KEY does not match.
     */
    public static final GLRequestAccessBootloader createFromByteBuffer(ByteBuffer aBuffer) throws LowLevelException
    {
        GLRequestAccessBootloader sRet = null;
        
        // A null buffer returns null without throwing, so callers must handle a null result.
        if (null != aBuffer)
        {
            // The remaining length must equal the key length of 16 bytes. A 15-byte or 17-byte
            // payload is rejected before anything is consumed.
            if (aBuffer.remaining() == BOOTLOADER_KEY.length)
            {
                // Check for BOOTLOADER_KEY
                byte[] tmp = new byte[BOOTLOADER_KEY.length];
                // Reads all remaining bytes, so the buffer's position ends at its limit whether or
                // not the key matches.
                aBuffer.get(tmp);
                
                boolean tIsEqual = true;
                // Compares position by position and stops at the first differing byte; only a full
                // match leaves tIsEqual true.
                for (int i = 0; i < tmp.length; i++)
                {
                    if (BOOTLOADER_KEY[i] != tmp[i])
                    {
                        tIsEqual = false;
                        break;
                    }
                }
                
                if (tIsEqual)
                {
                    // The instance carries no state, so every accepted payload produces an
                    // equivalent request.
                    sRet = new GLRequestAccessBootloader();
                }
                else
                {
                    // A wrong key is reported with the same BAD_PARAMETER status as a wrong
                    // length, so callers cannot tell the two apart.
                    throw new LowLevelException(LowLevelStatus.BAD_PARAMETER);
                }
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
    // Construction / Destruction / Clone
    // ---------------------------------------------------------------------
    // ---------------------------------------------------------------------
    
    /**
     * Creates a <code>GLRequestAccessBootloader</code>
     */
    public GLRequestAccessBootloader()
    {
        // NOP
    }
    
    // ---------------------------------------------------------------------
    // ---------------------------------------------------------------------
    // Methods
    // ---------------------------------------------------------------------
    // ---------------------------------------------------------------------
    
    /*
     * (non-Javadoc)
     * 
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
     * 
     * @see
     * com.melrato.vitadock.accessories.mcp.IMelratoCommunicationProtocolRequest#getCommandID
     * ()
     */
    @Override
    public GLCommandID getCommandID()
    {
        return (COMMAND_ID);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.melrato.vitadock.accessories.IByteBufferSerializable#toByteBuffer(java.nio.ByteBuffer)
     */
    @Override
    public void toByteBuffer(ByteBuffer aBuffer)
    {
        // Writes 1 + 2 + 16 = 19 bytes in total; the buffer must have that much room or ByteBuffer
        // throws an overflow exception.
        aBuffer.put(getLingo().asByte());
        // The command ID is a two-byte short written in the buffer's current byte order.
        aBuffer.putShort(getCommandID().asShort());
        
        // BOOTLOADER_KEY
        aBuffer.put(BOOTLOADER_KEY);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        // The key is left out of the text form, so logs show only the lingo and the command ID.
        return ("  |- MCP LINGO : " + this.getLingo() + //
                "\n  |- MCP COMMAND : " + this.getCommandID());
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
