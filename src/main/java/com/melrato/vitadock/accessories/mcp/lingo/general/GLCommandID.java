package com.melrato.vitadock.accessories.mcp.lingo.general;

import com.melrato.vitadock.accessories.TargetHexUtils;

/**
 * All available MCP commands for MCP GENERAL LINGO.
 */
public enum GLCommandID
{
    /**
     * Requests the lingo protocol version as default handshake operation.
     */
    REQUEST_LINGO_PROTOCOL_VERSION((short)0x0000),
    
    /**
     * Responses the lingo protocol version as default handshake operation.
     */
    RESPONSE_LINGO_PROTOCOL_VERSION((short)0x0001),
    
    /**
     * Requests the available lingos of the Melrato product as information for
     * communication settings.
     */
    REQUEST_IDENTIFY_LINGOS((short)0x0002),
    
    /**
     * Responses the available lingos of the Melrato product as information for
     * communication settings.
     */
    RESPONSE_IDENTIFY_LINGOS((short)0x0003),
    
    /**
     * Requests the product informations as serial number and software version of the
     * Baseband / ARM core.
     */
    REQUEST_SYSTEM_INFORMATIONS((short)0x0004),
    
    /**
     * Responses the product informations as serial number and software version of the
     * Baseband / ARM core.
     */
    RESPONSE_SYSTEM_INFORMATIONS((short)0x0005),
    
    /**
     * Requests the brand name of the accessory. This name can be set via
     * {@link #REQUEST_SET_BRAND_NAME}
     */
    REQUEST_BRAND_NAME((short)0x0010),
    
    /**
     * Responses the brand name of the accessory. Can be set via
     * {@link #REQUEST_SET_BRAND_NAME}
     */
    RESPONSE_BRAND_NAME((short)0x0011),
    
    /**
     * Requests to set a new brand name for the product. <b>This might be not possible on
     * all accessories.</b>
     */
    REQUEST_SET_BRAND_NAME((short)0x0012),
    
    /**
     * Indicates that an command has been successfully executed on the accessory
     * transmitted as a pack. The same command can be sent as a pack if you need to get a
     * command approved (e.g. for firmware update). <b>This packs ONLY one command!</b>
     * Multiple commands need multiple packs.
     */
    MC_PACK((short)0x0020),
    
    /**
     * Indicates a general error.
     */
    GENERAL_ERROR((short)0x0030),
    
    /**
     * Requests the current state of the accessory.
     */
    REQUEST_STATE((short)0x0040),
    
    /**
     * Responses the current state of the accessory.
     */
    RESPONSE_STATE((short)0x0041),
    
    /**
     * An event has occured.
     */
    EVENT_MESSAGE((short)0x0050),
    
    /**
     * Requests the time of the accessory.
     */
    REQUEST_SYSTEM_TIME((short)0x0060),
    
    /**
     * Responses the time of the accessory.
     */
    RESPONSE_SYSTEM_TIME((short)0x0061),
    
    /**
     * Requests to set the time of the accessory.
     */
    REQUEST_SET_SYSTEM_TIME((short)0x0062),
    
    /**
     * Requests the current battery charge in %.
     */
    REQUEST_BATTERY_CHARGE_PERCENTAGE((short)0x0070),
    
    /**
     * Responses the current battery charge in %.
     */
    RESPONSET_BATTERY_CHARGE_PERCENTAGE((short)0x0071),
    
    /**
     * Requests the last 3 bytes of the bluetooth MAC address.
     */
    REQUEST_BLUETOOTH_MAC_ADDRESS((short)0x83),
    
    /**
     * Responses the last 3 bytes of the bluetooth MAC address.
     */
    RESPONSE_BLUETOOTH_MAC_ADDRESS((short)0x84),
    
    /**
     * Requests the accessory bootloader version.
     */
    REQUEST_ACCESSORY_BOOTLOADER_VERSION((short)0xFFF0),
    
    /**
     * Responses the accessory bootloader version.
     */
    RESPONSE_ACCESSORY_BOOTLOADER_VERSION((short)0xFFF1),
    
    /**
     * Bootloader command to the accessory.
     */
    REQUEST_ACCESS_ACCESSORY_BOOTLOADER((short)0xFFF2),
    
    /**
     * Every constant added above also needs a case in fromShort, or incoming frames with that ID
     * will decode to null.
     */
    ;
    
    // ---------------------------------------------------------------------
    // Members
    // ---------------------------------------------------------------------
    
    /** Short value */
    private short mID;
    
    /**
     * Creates an instance of <code>GLCommandID</code> with a corresponding id.
     * 
     * @param aID The id
     */
    private GLCommandID(short aID)
    {
        // The ID is kept as a signed short, so the IDs from 0xFFF0 upward are stored as negative
        // values.
        mID = aID;
    }
    
    /**
     * Returns the ID of <code>this</code> as short value.
     * 
     * @return The id
     */
    public short asShort()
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
     * @return The value or <code>null</code> if no such value exists.
     */
    public static final GLCommandID fromShort(short aID)
    {
        // Stays null for any ID without a case, so callers get null for an unknown command instead
        // of an exception.
        GLCommandID sRet = null;
        
        switch (aID)
        {
            // Each case value must match the constructor argument of its constant; the two lists
            // are kept in step by hand.
            case 0x0000:
                sRet = REQUEST_LINGO_PROTOCOL_VERSION;
                break;
            
            case 0x0001:
                sRet = RESPONSE_LINGO_PROTOCOL_VERSION;
                break;
            
            case 0x0002:
                sRet = REQUEST_IDENTIFY_LINGOS;
                break;
            
            case 0x0003:
                sRet = RESPONSE_IDENTIFY_LINGOS;
                break;
            
            case 0x0004:
                sRet = REQUEST_SYSTEM_INFORMATIONS;
                break;
            
            case 0x0005:
                sRet = RESPONSE_SYSTEM_INFORMATIONS;
                break;
            
            case 0x0010:
                sRet = REQUEST_BRAND_NAME;
                break;
            
            case 0x0011:
                sRet = RESPONSE_BRAND_NAME;
                break;
            
            case 0x0012:
                sRet = REQUEST_SET_BRAND_NAME;
                break;
            
            case 0x0020:
                sRet = MC_PACK;
                break;
            
            case 0x0030:
                sRet = GENERAL_ERROR;
                break;
            
            case 0x0040:
                sRet = REQUEST_STATE;
                break;
            
            case 0x0041:
                sRet = RESPONSE_STATE;
                break;
            
            case 0x0050:
                sRet = EVENT_MESSAGE;
                break;
            
            case 0x0060:
                sRet = REQUEST_SYSTEM_TIME;
                break;
            
            case 0x0061:
                sRet = RESPONSE_SYSTEM_TIME;
                break;
            
            case 0x0062:
                sRet = REQUEST_SET_SYSTEM_TIME;
                break;
            
            case 0x0070:
                sRet = REQUEST_BATTERY_CHARGE_PERCENTAGE;
                break;
            
            case 0x0071:
                sRet = RESPONSET_BATTERY_CHARGE_PERCENTAGE;
                break;
            
            // These two cases are written as 0x83 and 0x84, i.e. 0x0083 and 0x0084, matching the
            // constructor values rather than the 0x00n0 pattern used by the IDs above.
            case 0x83:
                sRet = REQUEST_BLUETOOTH_MAC_ADDRESS;
                break;
            
            case 0x84:
                sRet = RESPONSE_BLUETOOTH_MAC_ADDRESS;
                break;
            
            // The cast is required because 0xFFF0 as an int literal lies outside the short range;
            // without it the case would not compile against a short switch.
            case (short)0xFFF0:
                sRet = REQUEST_ACCESSORY_BOOTLOADER_VERSION;
                break;
            
            case (short)0xFFF1:
                sRet = RESPONSE_ACCESSORY_BOOTLOADER_VERSION;
                break;
            
            case (short)0xFFF2:
                sRet = REQUEST_ACCESS_ACCESSORY_BOOTLOADER;
                break;
            
            default:
                // Not existing command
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
        // The hex suffix shows the wire value beside the name, for example "MC_PACK (0x0020)" if
        // TargetHexUtils pads to four digits.
        return (super.toString() + " (0x" + TargetHexUtils.toHex(this.asShort()) + ")");
    }
}
