package com.melrato.vitadock.accessories.mcp.lingo.bootloader;

import com.melrato.vitadock.accessories.TargetHexUtils;
import com.melrato.vitadock.accessories.llcp.LowLevelException;
import com.melrato.vitadock.accessories.llcp.LowLevelStatus;
import com.melrato.vitadock.accessories.mcp.MelratoCommunicationProtocolLingo;

import java.nio.ByteBuffer;

/**
 * An Melrato MCP command response from accessory to APP.
 * <p/>
 * This object obtain firmware status of current accessory.
 */
public class BLResponseFirmwareStatus implements IBLResponse
{
	/** This commands ID */
	public static final BLCommandID COMMAND_ID = BLCommandID.RESPONSE_FIRMWARE_STATUS;
	/** This commands LINGO */
	public static final MelratoCommunicationProtocolLingo LINGO = MelratoCommunicationProtocolLingo.BOOT_LOADER;
	/** The response with this command ID is acknowledged by this commands ID */
	public static final BLCommandID RESPONSE_TO_COMMAND_ID = BLCommandID.REQUEST_FIRMWARE_STATUS;

	// #######
	// STATIC
	// #######

	/**
	 * Create {@link BLResponseFirmwareStatus} from {@link ByteBuffer}
	 */
	public static final BLResponseFirmwareStatus createFromByteBuffer(ByteBuffer aBuffer) throws LowLevelException
	{
		BLResponseFirmwareStatus ret = null;

		if (aBuffer != null)
		{
			// Check
			if (aBuffer.remaining() != 10)
				throw new LowLevelException(LowLevelStatus.BAD_PARAMETER);

			// Create
			ret = new BLResponseFirmwareStatus(aBuffer.getInt(),
											   aBuffer.getInt(),
											   (aBuffer.get() != (byte) 0x00),
											   (aBuffer.get() != (byte) 0x00));
		}

		return ret;
	}
	
	// ###############
	// MEMBERS
	// ###############

	private int mCheckID;
	private int mFileSize;
	private boolean mNewFirmware;
	private boolean mValidFirmware;

	// ###########
	// CONSTRUCTOR
	// ###########
	
	/**
	 * @param aCheckID        Unique identifier, app can use for comparation with new firmware.
	 * @param aFileSize       File size in bytes.
	 * @param aIsNewFirmware  Flag will indicate, whether the app wants to update or it's same firmware on accessory.
	 * @param aIsValidFirmware Is accessory firmware valid.
	 */
	public BLResponseFirmwareStatus(int aCheckID, int aFileSize, boolean aIsNewFirmware, boolean aIsValidFirmware)
	{
		mCheckID = aCheckID;
		mFileSize = aFileSize;
		mNewFirmware = aIsNewFirmware;
		mValidFirmware = aIsValidFirmware;
	}
	
	// ############
	// PUBLIC API
	// ############

	/** Unique identifier, app can use for comparation with new firmware. */
	public int getCheckID()
	{
		return mCheckID;
	}

	/** File size in bytes. */
	public int getFileSize()
	{
		return mFileSize;
	}

	/** Flag will indicate, whether the app wants to update or it's same firmware on accessory. */
	public boolean isNewFirmware()
	{
		return mNewFirmware;
	}

	/** Is accessory firmware valid. */
	public boolean isValidFirmware()
	{
		return mValidFirmware;
	}

	@Override
	public MelratoCommunicationProtocolLingo getLingo()
	{
		return LINGO;
	}

	@Override
	public BLCommandID getCommandID()
	{
		return COMMAND_ID;
	}

	@Override
	public BLCommandID getCorrespondingCommandID()
	{
		return RESPONSE_TO_COMMAND_ID;
	}

	/**
	 * The output is 12 bytes: lingo, command, two ints and two flags.
	 */
	@Override
	public void toByteBuffer(ByteBuffer aBuffer)
	{
		// Lingo
		aBuffer.put(getLingo()
				   .asByte());

		// Command ID
		aBuffer.put(getCommandID()
				   .asByte());

		// Data
		// Check ID
		aBuffer.putInt(getCheckID());
		// File size
		aBuffer.putInt(getFileSize());
		// New firmware
		aBuffer.put(isNewFirmware()
					? (byte) 0x7F
					: (byte) 0x00);
		// Valid firmware
		aBuffer.put(isValidFirmware()
					? (byte) 0x7F
					: (byte) 0x00);
	}

	@Override
	public String toString()
	{
		StringBuilder ret = new StringBuilder();

		// The check ID is printed in hex, while the file size and both flags are printed as plain
		// values.
		ret.append("  |- MCP LINGO : ").append(getLingo()).append("\n  |- MCP COMMAND : ").append(getCommandID())
		   .append("\n  |- MCP ACKNOWLADGED COMMAND : ").append(getCorrespondingCommandID())
		   .append("\n  |- MCP CHECK ID : 0x").append(TargetHexUtils.toHex(getCheckID()))
		   .append("\n  |- MCP FILE SIZE : ").append(getFileSize()).append("\n  |- MCP IS NEW FIRMWARE : ")
		   .append(isNewFirmware())
		   .append("\n  |- MCP IS VALID FIRMWARE : ").append(isValidFirmware());

		return ret.toString();
	}

	@Override
	public int sinceProtocolVersion()
	{
		return 65536;
	}
}
