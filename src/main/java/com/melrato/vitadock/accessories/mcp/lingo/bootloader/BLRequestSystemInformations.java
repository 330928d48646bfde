package com.melrato.vitadock.accessories.mcp.lingo.bootloader;

import com.melrato.vitadock.accessories.llcp.LowLevelException;
import com.melrato.vitadock.accessories.llcp.LowLevelStatus;
import com.melrato.vitadock.accessories.mcp.MelratoCommunicationProtocolLingo;

import java.nio.ByteBuffer;

/**
 * An Melrato MCP command request from APP to the accessory.
 * <p/>
 * This object requests for general Bootloader information.
 */
public class BLRequestSystemInformations implements IBLRequest
{
	/** This commands ID */
	public static final BLCommandID COMMAND_ID = BLCommandID.REQUEST_SYSTEM_VERSION;
	/** This commands LINGO */
	public static final MelratoCommunicationProtocolLingo LINGO = MelratoCommunicationProtocolLingo.BOOT_LOADER;

	// #######
	// STATIC
	// #######

	/**
	 * Create {@link BLRequestSystemInformations} from {@link ByteBuffer}
	 */
	public static final BLRequestSystemInformations createFromByteBuffer(ByteBuffer aBuffer) throws LowLevelException
	{
		BLRequestSystemInformations ret = null;

		// A null buffer gives back null rather than throwing.
		if (aBuffer != null)
		{
			// Check
			if (aBuffer.remaining() != 0)
				throw new LowLevelException(LowLevelStatus.BAD_PARAMETER);

			// Create
			ret = new BLRequestSystemInformations();
		}

		return ret;
	}
	
	// ###########
	// CONSTRUCTOR
	// ###########

	public BLRequestSystemInformations()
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
	 * The output is 2 bytes: the lingo, then the command ID.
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
		// This uses the same protocol version as the other bootloader requests.
		return 65536;
	}
}
