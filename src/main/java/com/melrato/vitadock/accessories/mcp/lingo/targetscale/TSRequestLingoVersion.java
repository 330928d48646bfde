/*
 * Represents the target-scale request for the lingo protocol version, a message with no payload.
 * Parsing accepts only an empty payload. Serialising writes just the lingo byte and the command
 * byte. The class also implements the general lingo-version request interface, so code that
 * queries versions for any lingo can handle it.
 */
package com.melrato.vitadock.accessories.mcp.lingo.targetscale;

import com.melrato.vitadock.accessories.llcp.LowLevelException;
import com.melrato.vitadock.accessories.llcp.LowLevelStatus;
import com.melrato.vitadock.accessories.mcp.IMelratoCommunicationProtocolRequestLingoVersion;
import com.melrato.vitadock.accessories.mcp.MelratoCommunicationProtocolLingo;

import java.nio.ByteBuffer;

public class TSRequestLingoVersion implements ITSRequest, IMelratoCommunicationProtocolRequestLingoVersion {
	
	public static final TSCommandID COMMAND_ID = TSCommandID.REQUEST_LINGO_PROTOCOL_VERSION;
	public static final MelratoCommunicationProtocolLingo LINGO = MelratoCommunicationProtocolLingo.TARGET_SCALE;
	
	/**
	 * The buffer is expected to hold only the payload that follows the lingo and command bytes. A
	 * null buffer returns null.
	 */
	public static final TSRequestLingoVersion createFromByteBuffer(ByteBuffer aBuffer)
			throws LowLevelException {
		
		final TSRequestLingoVersion result;
		if (aBuffer != null) {
			
			// Any byte left in the payload throws BAD_PARAMETER, because this command takes no
			// parameters.
			if (aBuffer.remaining() != 0)
				throw new LowLevelException(LowLevelStatus.BAD_PARAMETER);
			
			result = new TSRequestLingoVersion();
		}
		else
			result = null;
		
		return result;
	}
	
	public TSRequestLingoVersion() {
	}
	
	@Override
	public MelratoCommunicationProtocolLingo getLingo() {
		return LINGO;
	}
	
	@Override
	public TSCommandID getCommandID() {
		return COMMAND_ID;
	}
	
	/**
	 * Writes exactly two bytes, and no payload follows them.
	 */
	@Override
	public void toByteBuffer(ByteBuffer aBuffer) {
		aBuffer.put(getLingo().asByte());
		aBuffer.put(getCommandID().asByte());
	}
	
	@Override
	public String toString() {
		return "  |- MCP LINGO : " + getLingo() + "\n"
			 + "  |- MCP COMMAND : " + getCommandID();
	}

	@Override
	public int sinceProtocolVersion() {
		return 0x010400;
	}
}
