/*
 * Represents a request for the ring data of one ring, identified by a one-byte ring number.
 * createFromByteBuffer takes that single payload byte as the number. toByteBuffer writes the lingo
 * byte, the command byte and the ring number, so a parsed request serialises back to the same
 * bytes. The number is an unvalidated raw byte, and its range is not checked here.
 */
package com.melrato.vitadock.accessories.mcp.lingo.targetscale;

import com.melrato.vitadock.accessories.TargetHexUtils;
import com.melrato.vitadock.accessories.llcp.LowLevelException;
import com.melrato.vitadock.accessories.llcp.LowLevelStatus;
import com.melrato.vitadock.accessories.mcp.MelratoCommunicationProtocolLingo;

import java.nio.ByteBuffer;

/**
 * GET_RING_DATA
 * 
 *
 */
public class TSRequestRingData implements ITSRequest {
	
	public static final TSCommandID COMMAND_ID = TSCommandID.REQUEST_GET_RING_DATA;
	public static final MelratoCommunicationProtocolLingo LINGO = MelratoCommunicationProtocolLingo.TARGET_SCALE;
	
	/**
	 * Reads only the payload, after the lingo and command bytes. A null buffer gives null instead
	 * of an exception.
	 */
	public static final TSRequestRingData createFromByteBuffer(ByteBuffer aBuffer)
			throws LowLevelException {
		
		final TSRequestRingData result;
		if (aBuffer != null) {

			// The payload must be exactly one byte, so an empty or a two-byte payload throws
			// BAD_PARAMETER.
			if (aBuffer.remaining() != 1) {
				throw new LowLevelException(LowLevelStatus.BAD_PARAMETER);
			}

			result = new TSRequestRingData(aBuffer.get());
		}
		else {
			result = null;
		}
		
		return result;
	}
	
	/**
	 * A signed Java byte, so a ring number of 0x80 is held as -128 but is written back as the same
	 * byte. toString shows it in hex to avoid the negative value.
	 */
	private byte mRingNumber;
	
	public TSRequestRingData(byte aRingNumber) {
		mRingNumber = aRingNumber;
	}
	
	public byte getRingNumber() {
		return mRingNumber;
	}
	
	public void setRingNumber(byte aRingNumber) {
		mRingNumber = aRingNumber;
	}
	
	@Override
	public MelratoCommunicationProtocolLingo getLingo() {
		return LINGO;
	}
	
	@Override
	public TSCommandID getCommandID() {
		return COMMAND_ID;
	}
	
	@Override
	public void toByteBuffer(ByteBuffer aBuffer) {
		aBuffer.put(getLingo().asByte());
		aBuffer.put(getCommandID().asByte());
		aBuffer.put(getRingNumber());
	}
	
	@Override
	public String toString() {
		return "  |- MCP LINGO : " + getLingo() + "\n"
			 + "  |- MCP COMMAND : " + getCommandID() + "\n"
			 + "  |- MCP RING NUMBER : 0x" + TargetHexUtils.toHex(getRingNumber());
	}

	@Override
	public int sinceProtocolVersion() {
		return 0x010500;
	}
}
