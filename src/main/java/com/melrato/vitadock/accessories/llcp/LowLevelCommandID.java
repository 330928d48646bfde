package com.melrato.vitadock.accessories.llcp;

import com.melrato.vitadock.accessories.TargetHexUtils;

/**
 * Enumeration with all known low level command identifier.<br>
 */
public enum LowLevelCommandID {

    // commands

    /**
     * Not officially defined command.
     */
    REQUEST_IDENTIFY((byte) 0x00),

    /**
     * Message with which the device identifies itself.
     */
    IDENTIFY((byte) 0x01),

    /**
     * Not officially defined command.<br>
     *
     * <pre><code>package: finished LowLevelCommandFrame
     * type: 1-byte member enumeration
     * context: container
     * purpose: acknowledge of the device
     * requirement: none
     * </code></pre>
     */
    DEVICE_ACKNOWLEDGED((byte) 0x02),

    /**
     * request first extended interface established memember</br>
     *
     * <pre><code>package: finished 0-byte package, without body
     * type: 1-byte member enumeration
     * context: container
     * purpose: request for a member and registered transferagent
     * requirement: none
     * </code></pre>
     */
    REQUEST_EXTENDED_INTERFACE_MODE((byte) 0x03),

    /**
     * response to the request for the extended interface mode</br>
     *
     * <pre><code>package: finished 0-byte package, without body
     * type: 1-byte member enumeration
     * context: container
     * purpose: response for a member and registered transferagent
     * requirement: none
     * </code></pre>
     */
    RESPONSE_EXTENDED_INTERFACE_MODE((byte) 0x04),

    // command 0x5 undefiend

    /**
     * exit memember request frame, request all connected memembers to exit
     */
    REQUEST_EXIT_EXTENDED_INTERFACE_MODE((byte) 0x06),

    /**
     * get the device name (model name, e.g. iPhone 4).
     */
    REQUEST_DEVICE_NAME((byte) 0x07),
    /**
     * Answer to REQUEST_DEVICE_NAME; each response ID here is its request ID plus one.
     */
    RESPONSE_DEVICE_NAME((byte) 0x08),

    /**
     * get the device software-version.
     */
    REQUEST_DEVICE_SOFTWARE_VERSION((byte) 0x09),
    /**
     * Answer to REQUEST_DEVICE_SOFTWARE_VERSION, one above the request ID.
     */
    RETURN_DEVICE_SOFTWARE_VERSION((byte) 0x0A),

    /**
     * Get the serial number.
     */
    REQUEST_DEVICE_SERIAL_NAME((byte) 0x0B),
    /**
     * Answer to REQUEST_DEVICE_SERIAL_NAME, one above the request ID.
     */
    RESPONSE_DEVICE_SERIAL_NAME((byte) 0x0C),

    /**
     * command 0xD, 0xE undefined
     */
    REQUEST_PROTOCOL_VERSION((byte) 0x0F),
    /**
     * Answer to REQUEST_PROTOCOL_VERSION, one above the request ID.
     */
    RESPONSE_PROTOCOL_VERSION((byte) 0x10),

    /**
     * Not officially defined command.
     *
     * <pre><code>package: finished short ID package
     * type: 1-byte member enumeration
     * context: container
     * purpose: request max package size amount
     * requirement: none
     * </code></pre>
     */
    REQUEST_TRANSPORT_MAX_PAYLOAD_SIZE((byte) 0x11),

    /**
     * Not officially defined command.
     *
     * <pre><code>package: finished short ID package
     * type: 1-byte member enumeration
     * context: container
     * purpose: return max package size amount
     * requirement: none
     * </code></pre>
     */
    RETURN_TRANSPORT_MAX_PAYLOAD_SIZE((byte) 0x12),

    /**
     * ID 0x13 is left out, so fromByte returns null for it.
     */
    REQUEST_ACCESSORY_AUTHENTICATION_INFO((byte) 0x14),
    /**
     * Answer to REQUEST_ACCESSORY_AUTHENTICATION_INFO, one above the request ID.
     */
    RESPONSE_ACCESSORY_AUTHENTICATION_INFO((byte) 0x15),

    /**
     * begin authentication
     */
    REQUEST_START_AUTHENTICATION((byte) 0x38),

    /**
     * Response to the start of the authentication.
     */
    RESPONSE_START_AUTHENTICATION((byte) 0xAD),

    /**
     * The authentication IDs break the sequence: 0x38 starts, 0xAD answers and 0x3B ends, so the
     * order of the enum constants does not follow their byte values.
     */
    REQUEST_END_AUTHENTICATION((byte) 0x3B),

    REQUEST_OPEN_DATA_SESSION((byte) 0x3F),

    REQUEST_CLOSE_DATA_SESSION((byte) 0x40),

    RESPONSE_ACCESSORY_ACKNOWLEDGED((byte) 0x41),

    /**
     * Data travels in both directions: this ID is for data sent by the accessory, and the next one
     * is for data sent by the device.
     */
    REQUEST_ACCESSORY_DATA_TRANSFER((byte) 0x42),

    REQUEST_DEVICE_DATA_TRANSFER((byte) 0x43);

    /**
     * The wire value of the command; it is set only by the constructor and never changes.
     */
    private byte mID;

    /**
     * Creates a new command with its equivalent {@link Byte} identifier.
     *
     * @param aID {@link Byte} identifier.
     */
    private LowLevelCommandID(byte aID) {
        mID = aID;
    }

    /**
     * Returns the {@link Byte} value of this command.
     * @return {@link Byte} value of this command.
     */
    public byte asByte() {
        return mID;
    }

    /**
     * Returns the appropriate enumeration to the byte value.
     * @param aRawID {@link Byte} value of the {@link LowLevelCommandID} to be returned.
     * @return {@link LowLevelCommandID} value according to the {@link Byte} value, or null if unknown.
     */
    public static LowLevelCommandID fromByte(byte aRawID) {
        LowLevelCommandID id;
        // This switch must be kept in step with the constants above; a new constant missing a case
        // here decodes to null, not to the constant. A byte such as 0xAD matches because both it
        // and the case label are cast to byte, so no sign-extension mismatch occurs.
        switch (aRawID) {
            case (byte) 0x00:
                id = REQUEST_IDENTIFY;
                break;
            case (byte) 0x01:
                id = IDENTIFY;
                break;
            case (byte) 0x02:
                id = DEVICE_ACKNOWLEDGED;
                break;
            case (byte) 0x03:
                id = REQUEST_EXTENDED_INTERFACE_MODE;
                break;
            case (byte) 0x04:
                id = RESPONSE_EXTENDED_INTERFACE_MODE;
                break;
            case (byte) 0x06:
                id = REQUEST_EXIT_EXTENDED_INTERFACE_MODE;
                break;
            case (byte) 0x07:
                id = REQUEST_DEVICE_NAME;
                break;
            case (byte) 0x08:
                id = RESPONSE_DEVICE_NAME;
                break;
            case (byte) 0x09:
                id = REQUEST_DEVICE_SOFTWARE_VERSION;
                break;
            case (byte) 0x0A:
                id = RETURN_DEVICE_SOFTWARE_VERSION;
                break;
            case (byte) 0x0B:
                id = REQUEST_DEVICE_SERIAL_NAME;
                break;
            case (byte) 0x0C:
                id = RESPONSE_DEVICE_SERIAL_NAME;
                break;
            case (byte) 0x0F:
                id = REQUEST_PROTOCOL_VERSION;
                break;
            case (byte) 0x10:
                id = RESPONSE_PROTOCOL_VERSION;
                break;
            case (byte) 0x11:
                id = REQUEST_TRANSPORT_MAX_PAYLOAD_SIZE;
                break;
            case (byte) 0x12:
                id = RETURN_TRANSPORT_MAX_PAYLOAD_SIZE;
                break;
            case (byte) 0x14:
                id = REQUEST_ACCESSORY_AUTHENTICATION_INFO;
                break;
            case (byte) 0x15:
                id = RESPONSE_ACCESSORY_AUTHENTICATION_INFO;
                break;
            case (byte) 0x38:
                id = REQUEST_START_AUTHENTICATION;
                break;
            case (byte) 0xAD:
                id = RESPONSE_START_AUTHENTICATION;
                break;
            case (byte) 0x3B:
                id = REQUEST_END_AUTHENTICATION;
                break;
            case (byte) 0x3F:
                id = REQUEST_OPEN_DATA_SESSION;
                break;
            case (byte) 0x40:
                id = REQUEST_CLOSE_DATA_SESSION;
                break;
            case (byte) 0x41:
                id = RESPONSE_ACCESSORY_ACKNOWLEDGED;
                break;
            case (byte) 0x42:
                id = REQUEST_ACCESSORY_DATA_TRANSFER;
                break;
            case (byte) 0x43:
                id = REQUEST_DEVICE_DATA_TRANSFER;
                break;
            // Unlisted bytes, such as 0x05, 0x0D, 0x0E and 0x13, give null, so callers must check
            // for null before using the result.
            default:
                id = null;
        }
        return id;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Appends the raw byte to the name for logs, for example "IDENTIFY (0x01)".
        return super.toString() + " (0x" + TargetHexUtils.toHex(asByte()) + ")";
    }
}
