package com.melrato.vitadock.accessories.mcp.lingo.bootloader;

import com.melrato.vitadock.accessories.TargetHexUtils;

/**
 * This enum defines all response status broadcasted back from accessory
 * when initializing the firmware upload.
 */
public enum BLFirmwareUploadInitializeStatus
{
	OK((byte) 0x00),
	FILE_TO_BIG((byte) 0x01),
	LOW_BATTERY((byte) 0x02),
	DEVICE_ERROR((byte) 0x03),
	
	UNKNOWN_ERROR((byte) 0xFF)
	;

	private byte mID;

	private BLFirmwareUploadInitializeStatus(byte aID)
	{
		mID = aID;
	}

	/**
	 * The ID of the status.
	 */
	public byte asByte()
	{
		return mID;
	}

	/**
	 * Returns the status with the given ID.
	 */
	public static BLFirmwareUploadInitializeStatus fromByte(byte aID)
	{
		BLFirmwareUploadInitializeStatus ret;

		// Unlisted bytes fall to UNKNOWN_ERROR, so the result is never null. For example, 0x04
		// decodes as UNKNOWN_ERROR.
		switch (aID)
		{
			case 0x00:
				ret = OK;
				break;
			case 0x01:
				ret = FILE_TO_BIG;
				break;
			case 0x02:
				ret = LOW_BATTERY;
				break;
			case 0x03:
				ret = DEVICE_ERROR;
				break;
			
			default:
			// The cast is needed because 0xFF is an int literal that is out of range for a byte
			// switch. The value it matches is (byte) -1.
			case (byte) 0xFF:
				ret = UNKNOWN_ERROR;
				break;
		}

		return ret;
	}

	@Override
	public String toString()
	{
		return super.toString() + " (0x" + TargetHexUtils.toHex(asByte()) + ")";
	}
}
