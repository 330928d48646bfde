/*
 * Maps each boot-loader command to the single byte that names it on the wire, and maps that byte
 * back to the command. Each request has an even ID, and its response has the next odd ID, so 0x30
 * pairs with 0x31. fromByte decodes with its own switch, so it must be kept in step with the
 * constants. toString adds the hex ID for logs.
 */
package com.melrato.vitadock.accessories.mcp.lingo.bootloader;

import com.melrato.vitadock.accessories.TargetHexUtils;

/**
 * This enum defines all Firmware Update Lingo Melrato MCP message command IDs.
 */
public enum BLCommandID
{
	REQUEST_LINGO_VERSION((byte) 0x00),
	RESPONSE_LINGO_VERSION((byte) 0x01),
	REQUEST_SYSTEM_VERSION((byte) 0x02),
	RESPONSE_SYSTEM_VERSION((byte) 0x03),
	REQUEST_MAX_FLASH_SIZE((byte) 0x10),
	RESPONSE_MAX_FLASH_SIZE((byte) 0x11),
	
	REQUEST_FIRMWARE_STATUS((byte) 0x20),
	RESPONSE_FIRMWARE_STATUS((byte) 0x21),
	REQUEST_INITIALIZE_FIRMWARE_UPLOAD((byte) 0x30),
	RESPONSE_INITIALIZE_FIRMWARE_UPLOAD((byte) 0x31),
	REQUEST_SEND_FIRMWARE_PACKET((byte) 0x32),
	RESPONSE_SEND_FIRMWARE_PACKET((byte) 0x33),
	;

	/**
	 * Wire value of this command; only the constructor sets it.
	 */
	private byte mID;

	private BLCommandID(byte aID)
	{
		mID = aID;
	}

	/**
	 * The ID of the command.
	 */
	public byte asByte()
	{
		return mID;
	}

	/**
	 * Returns the command with the given ID, or null if the ID is unknown.
	 */
	public static BLCommandID fromByte(byte aID)
	{
		// Stays null for any byte without a case, such as 0x04 or 0x12, so callers must check the
		// result before using it.
		BLCommandID ret = null;

		switch (aID)
		{
			case 0x00:
				ret = REQUEST_LINGO_VERSION;
				break;
			case 0x01:
				ret = RESPONSE_LINGO_VERSION;
				break;
			case 0x02:
				ret = REQUEST_SYSTEM_VERSION;
				break;
			case 0x03:
				ret = RESPONSE_SYSTEM_VERSION;
				break;
			case 0x10:
				ret = REQUEST_MAX_FLASH_SIZE;
				break;
			case 0x11:
				ret = RESPONSE_MAX_FLASH_SIZE;
				break;
			
			case 0x20:
				ret = REQUEST_FIRMWARE_STATUS;
				break;
			case 0x21:
				ret = RESPONSE_FIRMWARE_STATUS;
				break;
			case 0x30:
				ret = REQUEST_INITIALIZE_FIRMWARE_UPLOAD;
				break;
			case 0x31:
				ret = RESPONSE_INITIALIZE_FIRMWARE_UPLOAD;
				break;
			case 0x32:
				ret = REQUEST_SEND_FIRMWARE_PACKET;
				break;
			case 0x33:
				ret = RESPONSE_SEND_FIRMWARE_PACKET;
				break;
		}

		return ret;
	}

	@Override
	public String toString()
	{
		// Appends the hex form of the wire ID to the constant name, so log lines show both.
		return super.toString() + " (0x" + TargetHexUtils.toHex(asByte()) + ")";
	}
}
