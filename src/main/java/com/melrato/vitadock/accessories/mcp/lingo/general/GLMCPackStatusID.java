package com.melrato.vitadock.accessories.mcp.lingo.general;

import com.melrato.vitadock.accessories.TargetHexUtils;

/**
 * The IDs of the status for the MCPack response.
 */
public enum GLMCPackStatusID
{
    /** The command has succeeded */
    SUCCESS((byte)0x0000),
    
    /** The bad command error. Either the accessory does not know the command or the command has wrong parameters */
    BAD_COMMAND((byte)0x0001),
    
    /** The command has not been executed succesfully */
    COMMAND_FAILED((byte)0x0002),
    
    /** Unknown id */
    UNKNOWN_ID((byte)0x0003),
    
    /** The authentification to the accessory failed with the corresponding id. */
    BAD_KEY((byte)0x0004), 
    
    /** The command operation has timed out. */
    OPERATION_TIMED_OUT((byte)0x0005),
    
    /** Unknown status */
    UNKNOWN_STATUS((byte)-1),
    
    /**
     * New statuses need a matching case in fromByte, otherwise they decode to UNKNOWN_STATUS.
     */
    ;
    
    // ---------------------------------------------------------------------
    // Members
    // ---------------------------------------------------------------------
    
    /** Byte value */
    private byte mID;
    
    /**
     * Creates an instance of <code>GLMCPackStatusID</code> with a corresponding id.
     * 
     * @param aID The id
     */
    private GLMCPackStatusID(byte aID)
    {
        // The byte is signed: UNKNOWN_STATUS's -1 goes on the wire as 0xFF.
        mID = aID;
    }
    
    /**
     * Returns the ID of <code>this</code> as byte value.
     * 
     * @return The byte id
     */
    public byte asByte()
    {
        return (mID);
    }
    
    // ---------------------------------------------------------------------
    // Static methods
    // ---------------------------------------------------------------------
    
    /**
     * Get the specific ID as a corresponding value.
     * 
     * @param aID The ID
     * @return The value or {@link #UNKNOWN_STATUS} if no such value exists.
     */
    public static final GLMCPackStatusID fromByte(byte aID)
    {
        // Never returned as null; each byte either matches a case or gets UNKNOWN_STATUS.
        GLMCPackStatusID sRet = null;
        
        switch (aID)
        {
            case 0x0000:
                sRet = GLMCPackStatusID.SUCCESS;
                break;
            
            case 0x0001:
                sRet = GLMCPackStatusID.BAD_COMMAND;
                break;
                
            case 0x0002:
                sRet = GLMCPackStatusID.COMMAND_FAILED;
                break;
                
            case 0x0003:
                sRet = GLMCPackStatusID.UNKNOWN_ID;
                break;
            
            case 0x0004:
                sRet = GLMCPackStatusID.BAD_KEY;
                break;
                
            case 0x0005:
                sRet = GLMCPackStatusID.OPERATION_TIMED_OUT;
                break;
            
            default:
                // The default also catches 0xFF, so the UNKNOWN_STATUS byte decodes back to
                // itself.
                sRet = UNKNOWN_STATUS;
        }
        
        return (sRet);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Enum#toString()
     */
    @Override
    public String toString()
    {
        return (super.toString() + " (0x" + TargetHexUtils.toHex(this.asByte()) + ")");
    }
}
