package com.melrato.vitadock.accessories.mcp.lingo.bootloader;

import com.melrato.vitadock.accessories.TargetHexUtils;
import com.melrato.vitadock.accessories.llcp.LowLevelException;
import com.melrato.vitadock.accessories.llcp.LowLevelStatus;
import com.melrato.vitadock.accessories.mcp.MelratoCommunicationProtocolLingo;

import java.nio.ByteBuffer;

/**
 * An Melrato MCP command request from APP to the accessory.
 * <p/>
 * Here initialize upload of a new firmware.
 */
public class BLRequestInitializeFirmwareUpload implements IBLRequest
{
	/** This commands ID */
	public static final BLCommandID COMMAND_ID = BLCommandID.REQUEST_INITIALIZE_FIRMWARE_UPLOAD;
	/** This commands LINGO */
	public static final MelratoCommunicationProtocolLingo LINGO = MelratoCommunicationProtocolLingo.BOOT_LOADER;
	
	// #######
	// STATIC
	// #######
	
	/**
	 * Create {@link BLRequestInitializeFirmwareUpload} from {@link ByteBuffer}
	 */
	public static final BLRequestInitializeFirmwareUpload createFromByteBuffer(ByteBuffer aBuffer) throws LowLevelException
	{
		BLRequestInitializeFirmwareUpload ret = null;

		if (aBuffer != null)
		{
			// Check
			if (aBuffer.remaining() != 8)
				throw new LowLevelException(LowLevelStatus.BAD_PARAMETER);

			// Create
			ret = new BLRequestInitializeFirmwareUpload(aBuffer.getInt(),
														aBuffer.getInt());
		}

		return ret;
	}
	
	// ###############
	// MEMBERS
	// ###############

	/** Unique identifier, app can use for comparation with new firmware. */
	private int mCheckID;
	/** File size in bytes. */
	private int mFileSize;
	
	// ###########
	// CONSTRUCTOR
	// ###########

	public BLRequestInitializeFirmwareUpload(int aCheckID, int aFileSize)
	{
		mCheckID = aCheckID;
		mFileSize = aFileSize;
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
	
	/**
	 * The output is 10 bytes: lingo, command, and two ints. The ints use the buffer's byte order,
	 * which must match the order used when reading them back.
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
	}

	@Override
	public String toString()
	{
		StringBuilder ret = new StringBuilder();

		// The check ID is printed in hex and the file size in decimal.
		ret.append("  |- MCP LINGO : ").append(getLingo()).append("\n  |- MCP COMMAND : ")
		   .append(getCommandID()).append("\n  |- MCP CHECK ID : 0x").append(TargetHexUtils.toHex(getCheckID()))
		   .append("\n  |- MCP FILE SIZE : ").append(getFileSize());

		return ret.toString();
	}

	@Override
	public int sinceProtocolVersion()
	{
		return 65536;
	}
}
