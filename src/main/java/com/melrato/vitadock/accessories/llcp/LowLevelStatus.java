package com.melrato.vitadock.accessories.llcp;

import com.melrato.vitadock.accessories.TargetHexUtils;

/**
 * Every response from a device has a status byte. Depending on the command type, a status of 0 (SUCCESS)
 * is required for advancing to the next step in the communication with the device. Any other status byte
 * indicates a failure and the communication with that device must be aborted. The possible values for
 * status bytes in a response are 0x00 (SUCCESS) to 0x18 (INCOMPATIBLE_SETTINGS) plus some specific
 * error codes, as listed below.
 */
public enum LowLevelStatus {

    /**
     * No error has occurred.
     */
    SUCCESS((byte) 0x00),

    /**
     * Can be caused by parameters for a media file, such as track index or playlist, that are referred to in a file I/O operation.
     */
    UNKNOWN_DATABASE_CATEGORY_OR_SESSION_ID((byte) 0x01),

    /**
     * General error. The action could not be accomplished.
     */
    COMMAND_FAILED((byte) 0x02),

    /**
     * For example, the remote authentication chip does not have enough memory to store more certificate data.
     */
    DEVICE_OUT_OF_RESOURCES((byte) 0x03),

    /**
     * Parameter values of a command are out of range.
     */
    BAD_PARAMETER((byte) 0x04),

    /**
     * A numerical ID, such as an object handle, was not found.
     */
    UNKNOWN_ID((byte) 0x05),

    /**
     * The command that was sent is pending and will be answered with a subsequent response.
     */
    COMMAND_PENDING((byte) 0x06),

    /**
     * General authentication error.
     */
    NOT_AUTHENTICATED((byte) 0x07),

    /**
     * The accessory device and the accessory have negotiated an unknown version of the protocol. The current implementation can fail.
     */
    BAD_AUTHENTICATION_VERSION((byte) 0x08),

    /**
     * The accessory device cannot go to the specified power mode.
     */
    ACCESSORY_POWER_MODE_REQUEST_FAILED((byte) 0x09),

    /**
     * Certificate is not valid, possibly because of timestamps or dates outside acceptable ranges or wrong signature formats.
     */
    CERTIFICATE_INVALID((byte) 0x0A),

    /**
     * Certificate did not permit the operation.
     */
    CERTIFICATE_PERMISSIONS_INVALID((byte) 0x0B),

    /**
     * A file is already being written or read.
     */
    FILE_IN_USE((byte) 0x0C),

    /**
     * The file handle was no longer valid at the time of the request.
     */
    INVALID_FILE_HANDLE((byte) 0x0D),

    /**
     * Directory on deletion was not empty.
     */
    DIRECTORY_NOT_EMPTY((byte) 0x0E),

    /**
     * File I/O operation or communication with an accessory device timed out.
     */
    OPERATION_TIMED_OUT((byte) 0x0F),

    /**
     * Command was disabled because the accessory device was transitioning between modes (negotiated, Genius, idle)
     */
    COMMAND_UNAVAILABLE_IN_THIS_DEVICE_MODE((byte) 0x10),

    /**
     * Accessory detected an invalid accessory identify resistor value.
     */
    INVALID_ACCESSORY_IDENTIFY_RESISTOR((byte) 0x11),

    /**
     * Accessory has determined that it is not a Genius accessory.
     */
    SELECTION_NOT_GENIUS((byte) 0x12),

    /**
     * Multisection data received. Counted as success.
     */
    SECTION_OF_MULTISECTION_DATA_RECEIVED((byte) 0x13),

    /**
     * Indicates that a lingo is unable to field a command at this time.
     */
    LINGO_BUSY((byte) 0x14),

    /**
     * Set Event Notification Mask failed because the accessory device does not support additional simultaneous connections.
     */
    MAXIMUM_NUMBER_OF_CONNECTIONS_REACHED((byte) 0x15),

    /**
     * The HID Get Report command was asked for a HID report descriptor index that is already in use.
     */
    HID_DESCRIPTOR_INDEX_ALREADY_IN_USE((byte) 0x16),

    /**
     * The accessory device has dropped data that has been sent by the accessory.
     */
    DROPPED_DATA((byte) 0x17),

    /**
     * Arguments in a set of related commands are invalid.
     */
    INCOMPATIBLE_SETTINGS((byte) 0x18),

    /**
     * Proprietary response. Skip authentication.
     */
    SKIP_AUTHENTICATION((byte) 0xAD),

    /**
     * Generic failure. Not defined!
     */
    UNKNOWN_ERROR((byte) 0xFF);

    /**
     * The wire value of the status; it is set only by the constructor.
     */
    private byte mID;

    /**
     * Creates a new status with its byte value.
     * @param aID byte identifier.
     */
    private LowLevelStatus(byte aID) {
        mID = aID;
    }

    /**
     * Returning the byte identifier from this status.
     * @return identifier value.
     */
    public byte asByte() {
        return mID;
    }

    /**
     * Both SUCCESS and SECTION_OF_MULTISECTION_DATA_RECEIVED count as success, so callers
     * expecting more sections must test for 0x13 themselves. A null status returns false.
     */
    public static boolean isSuccess(LowLevelStatus aStatus) {
        return SUCCESS.equals(aStatus) || SECTION_OF_MULTISECTION_DATA_RECEIVED.equals(aStatus);
    }

    /**
     * This is the byte form of the test above, so callers can check the status without decoding it
     * first. It gives the same result for 0x00 and 0x13.
     */
    public static boolean isSuccess(byte aStatusID) {
        return SUCCESS.asByte() == aStatusID || SECTION_OF_MULTISECTION_DATA_RECEIVED.asByte() == aStatusID;
    }

    /**
     * Returns the appropriate {@link LowLevelStatus} to the byte value.
     * @param aRawID {@link Byte} value of the {@link LowLevelStatus} to be returned.
     * @return {@link LowLevelStatus} value according to the {@link Byte} value.
     */
    public static LowLevelStatus fromByte(byte aRawID) {
        LowLevelStatus useCaseID;
        // The cases must be kept in step with the constants above, or a new status will decode as
        // UNKNOWN_ERROR.
        switch (aRawID) {
            case (byte) 0x00:
                useCaseID = SUCCESS;
                break;
            case (byte) 0x01:
                useCaseID = UNKNOWN_DATABASE_CATEGORY_OR_SESSION_ID;
                break;
            case (byte) 0x02:
                useCaseID = COMMAND_FAILED;
                break;
            case (byte) 0x03:
                useCaseID = DEVICE_OUT_OF_RESOURCES;
                break;
            case (byte) 0x04:
                useCaseID = BAD_PARAMETER;
                break;
            case (byte) 0x05:
                useCaseID = UNKNOWN_ID;
                break;
            case (byte) 0x06:
                useCaseID = COMMAND_PENDING;
                break;
            case (byte) 0x07:
                useCaseID = NOT_AUTHENTICATED;
                break;
            case (byte) 0x08:
                useCaseID = BAD_AUTHENTICATION_VERSION;
                break;
            case (byte) 0x09:
                useCaseID = ACCESSORY_POWER_MODE_REQUEST_FAILED;
                break;
            case (byte) 0x0A:
                useCaseID = CERTIFICATE_INVALID;
                break;
            case (byte) 0x0B:
                useCaseID = CERTIFICATE_PERMISSIONS_INVALID;
                break;
            case (byte) 0x0C:
                useCaseID = FILE_IN_USE;
                break;
            case (byte) 0x0D:
                useCaseID = INVALID_FILE_HANDLE;
                break;
            case (byte) 0x0E:
                useCaseID = DIRECTORY_NOT_EMPTY;
                break;
            case (byte) 0x0F:
                useCaseID = OPERATION_TIMED_OUT;
                break;
            case (byte) 0x10:
                useCaseID = COMMAND_UNAVAILABLE_IN_THIS_DEVICE_MODE;
                break;
            case (byte) 0x11:
                useCaseID = INVALID_ACCESSORY_IDENTIFY_RESISTOR;
                break;
            case (byte) 0x12:
                useCaseID = SELECTION_NOT_GENIUS;
                break;
            case (byte) 0x13:
                useCaseID = SECTION_OF_MULTISECTION_DATA_RECEIVED;
                break;
            case (byte) 0x14:
                useCaseID = LINGO_BUSY;
                break;
            case (byte) 0x15:
                useCaseID = MAXIMUM_NUMBER_OF_CONNECTIONS_REACHED;
                break;
            case (byte) 0x16:
                useCaseID = HID_DESCRIPTOR_INDEX_ALREADY_IN_USE;
                break;
            case (byte) 0x17:
                useCaseID = DROPPED_DATA;
                break;
            case (byte) 0x18:
                useCaseID = INCOMPATIBLE_SETTINGS;
                break;
            // 0xAD is the same byte as RESPONSE_START_AUTHENTICATION in LowLevelCommandID, so its
            // meaning depends on whether it is read as a command or as a status.
            case (byte) 0xAD:
                useCaseID = SKIP_AUTHENTICATION;
                break;
            // Any unlisted byte, such as 0x19, decodes as UNKNOWN_ERROR. This never returns null,
            // unlike LowLevelCommandID.fromByte, and an input of 0xFF also gives UNKNOWN_ERROR.
            default:
                useCaseID = UNKNOWN_ERROR;
        }
        return useCaseID;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Appends the raw byte to the name for logs, for example "SUCCESS (0x00)".
        return super.toString() + " (0x" + TargetHexUtils.toHex(asByte()) + ")";
    }
}
