/*
 * Represents the target-scale request for a free user ID, a command with no parameters. Parsing
 * accepts only an empty payload and returns null for a null buffer. Serialising writes only the
 * lingo byte followed by the command byte.
 */
package com.melrato.vitadock.accessories.mcp.lingo.targetscale;

import com.melrato.vitadock.accessories.llcp.LowLevelException;
import com.melrato.vitadock.accessories.llcp.LowLevelStatus;
import com.melrato.vitadock.accessories.mcp.MelratoCommunicationProtocolLingo;

import java.nio.ByteBuffer;

/**
 * FREE_USER_ID
 * 
 *
 */
public class TSRequestNewUserID implements ITSRequest {
	
	public static final TSCommandID COMMAND_ID = TSCommandID.REQUEST_FREE_USER_ID;
	public static final MelratoCommunicationProtocolLingo LINGO = MelratoCommunicationProtocolLingo.TARGET_SCALE;
	
	public static final TSRequestNewUserID createFromByteBuffer(ByteBuffer aBuffer)
			throws LowLevelException {
		
		final TSRequestNewUserID result;
		if (aBuffer != null) {

			// Any leftover payload byte is rejected with BAD_PARAMETER, because the command has no
			// fields.
			if (aBuffer.remaining() != 0) {
				throw new LowLevelException(LowLevelStatus.BAD_PARAMETER);
			}

			result = new TSRequestNewUserID();
		}
		else {
			result = null;
		}
		
		return result;
	}
	
	public TSRequestNewUserID() {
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
	 * Needs two free bytes in the buffer, and the message ends after the command byte.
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
		return 0x010D00;
	}
}
