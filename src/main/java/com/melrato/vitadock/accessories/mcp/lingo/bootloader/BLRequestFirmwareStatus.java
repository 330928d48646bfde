package com.melrato.vitadock.accessories.mcp.lingo.bootloader;

import com.melrato.vitadock.accessories.llcp.LowLevelException;
import com.melrato.vitadock.accessories.llcp.LowLevelStatus;
import com.melrato.vitadock.accessories.mcp.MelratoCommunicationProtocolLingo;

import java.nio.ByteBuffer;

/**
 * An Melrato MCP command request from APP to the accessory.
 * <p/>
 * This object requests the firmware status of the accessory.
 */
public class BLRequestFirmwareStatus implements IBLRequest
{
	/** This commands ID */
	public static final BLCommandID COMMAND_ID = BLCommandID.REQUEST_FIRMWARE_STATUS;
	/** This commands LINGO */
	public static final MelratoCommunicationProtocolLingo LINGO = MelratoCommunicationProtocolLingo.BOOT_LOADER;
	
	// #######
	// STATIC
	// #######
	
	/**
	 * Create {@link BLRequestFirmwareStatus} from {@link ByteBuffer}
	 */
	public static final BLRequestFirmwareStatus createFromByteBuffer(ByteBuffer aBuffer) throws LowLevelException
	{
		// A null buffer gives back null rather than throwing an exception.
		BLRequestFirmwareStatus ret = null;

		if (aBuffer != null)
		{
			// Check
			if (aBuffer.remaining() != 0)
				throw new LowLevelException(LowLevelStatus.BAD_PARAMETER);

			// Create
			ret = new BLRequestFirmwareStatus();
		}

		return ret;
	}
	
	// ###########
	// CONSTRUCTOR
	// ###########

	public BLRequestFirmwareStatus()
	{
	}
	
	// ############
	// PUBLIC API
	// ############
	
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
	 * The output is exactly 2 bytes: the lingo, then the command ID. It goes to the buffer's
	 * current position, which must have room for both.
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
	}

	@Override
	public String toString()
	{
		StringBuilder ret = new StringBuilder();

		ret.append("  |- MCP LINGO : ")
		   .append(getLingo())
		   .append("\n  |- MCP COMMAND : ")
		   .append(getCommandID());

		return ret.toString();
	}

	@Override
	public int sinceProtocolVersion()
	{
		// The protocol version is returned as an int. This request and the others in this lingo
		// return the same value.
		return 65536;
	}
}
