/*
 * Decodes the status byte an accessory sends back for a firmware packet into a named status, and
 * encodes it again. Unlike BLCommandID.fromByte, this decoding never yields null: any byte without
 * its own case, such as 0x07, becomes UNKNOWN_ERROR.
 */
package com.melrato.vitadock.accessories.mcp.lingo.bootloader;

import com.melrato.vitadock.accessories.TargetHexUtils;

/**
 * This enum defines all response status broadcasted back from accessory
 * when sending firmware package.
 */
public enum BLFirmwarePackageStatus
{
	OK_PACKAGE_RECEIVED((byte) 0x00),
	OK_ACCESSORY_WILL_REBOOT_TO_INSTALL_NEW_FIRMWARE((byte) 0x01),
	CRC_ERROR((byte) 0x02),
	DEVICE_ERROR((byte) 0x03),
	PACKAGES_OUT_OF_ORDER_ERROR((byte) 0x04),
	TIMEOUT_ERROR((byte) 0x05),
	NO_INITIALIZE_FIRMWARE_UPLOAD_ERROR((byte) 0x06),
	
	/**
	 * 0xFF is a real wire value and also the catch-all result of fromByte.
	 */
	UNKNOWN_ERROR((byte) 0xFF)
	;

	private byte mID;

	private BLFirmwarePackageStatus(byte aID)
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
	public static BLFirmwarePackageStatus fromByte(byte aID)
	{
		BLFirmwarePackageStatus ret;

		switch (aID)
		{
			case 0x00:
				ret = OK_PACKAGE_RECEIVED;
				break;
			case 0x01:
				ret = OK_ACCESSORY_WILL_REBOOT_TO_INSTALL_NEW_FIRMWARE;
				break;
			case 0x02:
				ret = CRC_ERROR;
				break;
			case 0x03:
				ret = DEVICE_ERROR;
				break;
			case 0x04:
				ret = PACKAGES_OUT_OF_ORDER_ERROR;
				break;
			case 0x05:
				ret = TIMEOUT_ERROR;
				break;
			case 0x06:
				ret = NO_INITIALIZE_FIRMWARE_UPLOAD_ERROR;
				break;
			
			// default shares this branch with 0xFF, so unlisted bytes and 0xFF both give
			// UNKNOWN_ERROR. The cast turns 0xFF into the byte -1 so it fits the byte switch.
			default:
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
