/*
 * Asks the accessory for its boot-loader lingo version and carries no payload.
 * createFromByteBuffer parses the request, and toByteBuffer writes a two-byte frame: the lingo
 * byte, then the command ID. toString gives an indented dump for logs.
 */
package com.melrato.vitadock.accessories.mcp.lingo.bootloader;

import com.melrato.vitadock.accessories.llcp.LowLevelException;
import com.melrato.vitadock.accessories.llcp.LowLevelStatus;
import com.melrato.vitadock.accessories.mcp.IMelratoCommunicationProtocolRequestLingoVersion;
import com.melrato.vitadock.accessories.mcp.MelratoCommunicationProtocolLingo;

import java.nio.ByteBuffer;

/**
 * An Melrato MCP command request from APP to the accessory.
 * <p/>
 * This object requests for lingo version.
 */
public class BLRequestLingoVersion implements IBLRequest, IMelratoCommunicationProtocolRequestLingoVersion
{
	/** This commands ID */
	public static final BLCommandID COMMAND_ID = BLCommandID.REQUEST_LINGO_VERSION;
	/** This commands LINGO */
	public static final MelratoCommunicationProtocolLingo LINGO = MelratoCommunicationProtocolLingo.BOOT_LOADER;

	// #######
	// STATIC
	// #######

	/**
	 * Create {@link BLRequestLingoVersion} from {@link ByteBuffer}
	 */
	public static final BLRequestLingoVersion createFromByteBuffer(ByteBuffer aBuffer) throws LowLevelException
	{
		// Stays null when the buffer is null; that case throws nothing.
		BLRequestLingoVersion ret = null;

		// toByteBuffer writes the lingo and command bytes, but this parser accepts only zero
		// remaining bytes. So the caller must already have read those two header bytes, and any
		// leftover byte throws BAD_PARAMETER.
		if (aBuffer != null)
		{
			// Check
			if (aBuffer.remaining() != 0)
				throw new LowLevelException(LowLevelStatus.BAD_PARAMETER);

			// Create
			ret = new BLRequestLingoVersion();
		}

		return ret;
	}
	
	// ###########
	// CONSTRUCTOR
	// ###########

	public BLRequestLingoVersion()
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
	 * Writes exactly two bytes at the buffer's position. With fewer than two bytes remaining,
	 * ByteBuffer throws BufferOverflowException.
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
		// Returns 65536, the same value every boot-loader message shown here returns.
		return 65536;
	}
}
