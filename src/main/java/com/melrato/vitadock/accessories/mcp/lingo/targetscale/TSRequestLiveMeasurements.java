/*
 * Represents a live-measurement request for one user, whose 16-bit ID makes up the whole two-byte
 * payload. createFromByteBuffer reads the ID with getShort, and toByteBuffer writes the lingo
 * byte, the command byte and then putShort of the ID. Both calls use the buffer's byte order, so
 * the order must match on both sides.
 */
package com.melrato.vitadock.accessories.mcp.lingo.targetscale;

import com.melrato.vitadock.accessories.TargetHexUtils;
import com.melrato.vitadock.accessories.llcp.LowLevelException;
import com.melrato.vitadock.accessories.llcp.LowLevelStatus;
import com.melrato.vitadock.accessories.mcp.MelratoCommunicationProtocolLingo;

import java.nio.ByteBuffer;

/**
 * LIVE_MEASUREMENT
 * 
 *
 */
public class TSRequestLiveMeasurements implements ITSRequest {
	
	public static final TSCommandID COMMAND_ID = TSCommandID.REQUEST_LIVE_MEASUREMENT;
	public static final MelratoCommunicationProtocolLingo LINGO = MelratoCommunicationProtocolLingo.TARGET_SCALE;
	
	/**
	 * The buffer must be positioned at the payload after the lingo and command bytes. A null
	 * buffer returns null.
	 */
	public static final TSRequestLiveMeasurements createFromByteBuffer(ByteBuffer aBuffer)
			throws LowLevelException {
		
		final TSRequestLiveMeasurements result;
		if (aBuffer != null) {
			
			// Exactly two bytes are required. One byte is too short for getShort, and a third byte
			// would be left unread, so both cases throw BAD_PARAMETER.
			if (aBuffer.remaining() != 2)
				throw new LowLevelException(LowLevelStatus.BAD_PARAMETER);
			
			result = new TSRequestLiveMeasurements(
					aBuffer.getShort()
			);
		}
		else
			result = null;
		
		return result;
	}
	
	/**
	 * Held as a signed short, so an ID of 0xFFFF is stored as -1 but still shows as FFFF in
	 * toString's hex output and on the wire.
	 */
	private short mUserID;
	
	public TSRequestLiveMeasurements(short aUserID) {
		mUserID = aUserID;
	}
	
	public void setUserID(short aUserID) {
		mUserID = aUserID;
	}
	
	public short getUserID() {
		return mUserID;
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
	 * Writes four bytes, so the destination needs at least four bytes free or ByteBuffer throws
	 * BufferOverflowException.
	 */
	@Override
	public void toByteBuffer(ByteBuffer aBuffer) {
		aBuffer.put(getLingo().asByte());
		aBuffer.put(getCommandID().asByte());
		aBuffer.putShort(getUserID());
	}
	
	@Override
	public String toString() {
		return "  |- MCP LINGO : " + getLingo() + "\n"
			 + "  |- MCP COMMAND : " + getCommandID() + "\n"
			 + "  |- MCP USER ID : 0x" + TargetHexUtils.toHex(getUserID());
	}

	@Override
	public int sinceProtocolVersion() {
		return 0x010A00;
	}
}
