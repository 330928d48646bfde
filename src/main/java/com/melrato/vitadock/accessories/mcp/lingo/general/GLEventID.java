package com.melrato.vitadock.accessories.mcp.lingo.general;

import com.melrato.vitadock.accessories.TargetHexUtils;

/**
 * All available external events for MCP GENERAL LINGO.
 */
public enum GLEventID
{
    /**
     * A new measurement is available.
     */
    NEW_MEASURMENT_AVAILABLE((byte)0x00),
    
    /**
     * The battery of the accessory is low.
     */
    LOW_CHARGE_WARNING((byte)0x01),
    
    /**
     * The charging plug has been inserted into the scale.
     */
    CHARGE_PLUG_CONNECTED((byte)0x02),
    
    /**
     * The charging plug has been removed from the scale.
     */
    CHARGE_PLUG_LOST((byte)0x03),
    
    /**
     * A user has stepped onto the scale.
     */
    USER_STEPPED_ON((byte)0x04),
    
    /**
     * A user has stepped off the scale.
     */
    USER_STEPPED_OFF((byte)0x05),
    
    /**
     * The accessory has detected a 'Power on'
     */
    POWER_ON((byte)0x06),
    
    /**
     * The accessory has detected a 'Power off'
     */
    POWER_OFF((byte)0x07),
    
    /**
     * A power on / power off cycle was too short for weight measurement.
     */
    APPLICATION_STOPPED_MEASURMENT((byte)0x08),
    
    /**
     * Every constant added here also needs a case in fromByte, or it will be read back as
     * LOW_CHARGE_WARNING.
     */
    ;
    
    /**
     * Returns the corresponding event.
     * 
     * @param aByte The byte as an identifier
     * @return The event or <code>LOW_CHARGE_WARNING</code> as default.
     */
    public static GLEventID fromByte(byte aByte)
    {
        // Never returned as null: every byte reaches a case or the default below.
        GLEventID sRet = null;
        
        switch (aByte)
        {
            case 0x00:
                sRet = NEW_MEASURMENT_AVAILABLE;
                break;
            
            case 0x01:
                sRet = LOW_CHARGE_WARNING;
                break;
            
            case 0x02:
                sRet = CHARGE_PLUG_CONNECTED;
                break;
            
            case 0x03:
                sRet = CHARGE_PLUG_LOST;
                break;
            
            case 0x04:
                sRet = USER_STEPPED_ON;
                break;
            
            case 0x05:
                sRet = USER_STEPPED_OFF;
                break;
            
            case 0x06:
                sRet = POWER_ON;
                break;
            
            case 0x07:
                sRet = POWER_OFF;
                break;
            
            case 0x08:
                sRet = APPLICATION_STOPPED_MEASURMENT;
                break;
            
            default:
                // An unrecognised byte is read as LOW_CHARGE_WARNING. That includes 0xFF, which
                // GLCommandEventMessage writes for a null event.
                sRet = LOW_CHARGE_WARNING;
        }
        
        return (sRet);
    }
    
    /**
     * Returns the corresponding byte value.
     * 
     * @return The magic identifier of the event
     */
    public byte asByte()
    {
        return (mRaw);
    }
    
    // ---------------------------------------------------------------------
    // Members
    // ---------------------------------------------------------------------
    
    /**
     * Unique byte to differentiate between events
     */
    private byte mRaw;
    
    /**
     * Creates an instance of <code>GLEventID</code> with a unique byte value attached.
     * 
     * @param aRaw The byte value
     */
    private GLEventID(byte aRaw)
    {
        // The raw byte is the wire value and must equal the case value used in fromByte.
        mRaw = aRaw;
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
