package com.melrato.vitadock.accessories.mcp.lingo.general;

import com.melrato.vitadock.accessories.TargetHexUtils;

/**
 * The general error IDs.
 *
 */
public enum GLErrorID
{
    /**
     * The corresponding accessory failed to measure.
     */
    MEASUREMENT_FAILED((byte)0x0000),
    
    /**
     * Unknown error.
     */
    UNKNOWN_ERROR((byte)-1),
    
    /**
     * Every value added here also needs a case in fromByte; otherwise it will be read back as
     * UNKNOWN_ERROR.
     */
    ;
    
    // ---------------------------------------------------------------------
    // Members
    // ---------------------------------------------------------------------
    
    /** Byte value */
    private byte mID;
    
    /**
     * Creates an instance of <code>GLErrorID</code> with a corresponding id.
     * 
     * @param aID The id
     */
    private GLErrorID(byte aID)
    {
        // The byte is signed, so UNKNOWN_ERROR's -1 goes on the wire as 0xFF.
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
     * @return The value or {@link #UNKNOWN_ERROR} if no such value exists.
     */
    public static final GLErrorID fromByte(byte aID)
    {
        GLErrorID sRet = null;
        
        switch (aID)
        {
            // Only 0x00 has a specific meaning; every other byte, 0xFF included, falls to the
            // default.
            case 0x0000:
                sRet = GLErrorID.MEASUREMENT_FAILED;
                break;
            
            default:
                // The default keeps this method from ever returning null, which GLCommandError
                // relies on.
                sRet = GLErrorID.UNKNOWN_ERROR;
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
