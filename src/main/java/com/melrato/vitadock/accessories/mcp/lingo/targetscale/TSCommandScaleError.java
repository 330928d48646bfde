/*
 * Represents the scale's error report, a target-scale message whose payload is a single error
 * byte. createFromByteBuffer parses that payload, and toByteBuffer writes the lingo byte, the
 * command byte and the error byte in that order. The error is stored as a TSErrorID that is never
 * null, so serialising a message never fails on a missing error.
 */
package com.melrato.vitadock.accessories.mcp.lingo.targetscale;

import com.melrato.vitadock.accessories.llcp.LowLevelException;
import com.melrato.vitadock.accessories.llcp.LowLevelStatus;
import com.melrato.vitadock.accessories.mcp.MelratoCommunicationProtocolLingo;

import java.nio.ByteBuffer;

/**
 * SCALE_ERROR reported by the target scale
 * 
 *
 */
public class TSCommandScaleError implements ITSRequest {
	
	public static final TSCommandID COMMAND_ID = TSCommandID.SCALE_ERROR;
	public static final MelratoCommunicationProtocolLingo LINGO = MelratoCommunicationProtocolLingo.TARGET_SCALE;
	
	/**
	 * Reads only the payload, so the buffer must already be past the lingo and command bytes. A
	 * null buffer returns null instead of throwing.
	 */
	public static final TSCommandScaleError createFromByteBuffer(ByteBuffer aBuffer)
			throws LowLevelException {
		
		final TSCommandScaleError result;
		if (aBuffer != null) {
			
			// Any payload that is not exactly one byte, whether empty or longer, throws
			// BAD_PARAMETER.
			if (aBuffer.remaining() != 1)
				throw new LowLevelException(LowLevelStatus.BAD_PARAMETER);
			
			result = new TSCommandScaleError(
					TSErrorID.fromByte(
							aBuffer.get()
					)
			);
		}
		else
			result = null;
		
		return result;
	}
	
	private TSErrorID mErrorID;
	
	public TSCommandScaleError(TSErrorID aErrorID) {
		// A null argument becomes UNKNOWN_ERROR, so getErrorID and toByteBuffer can rely on a
		// non-null value.
		mErrorID = (aErrorID == null) ? (TSErrorID.UNKNOWN_ERROR) : (aErrorID);
	}
	
	public TSErrorID getErrorID() {
		return mErrorID;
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
	 * Writes three bytes at the buffer's current position, so at least three bytes must remain or
	 * ByteBuffer throws BufferOverflowException.
	 */
	@Override
	public void toByteBuffer(ByteBuffer aBuffer) {
		aBuffer.put(getLingo().asByte());
		aBuffer.put(getCommandID().asByte());
		aBuffer.put(getErrorID().asByte());
	}
	
	@Override
	public String toString() {
		return "  |- MCP LINGO : " + getLingo() + "\n"
			 + "  |- MCP COMMAND : " + getCommandID() + "\n"
			 + "  |- MCP TARGET SCALE ERROR : " + getErrorID();
	}

	@Override
	public int sinceProtocolVersion() {
		return 0x010400;
	}
}
