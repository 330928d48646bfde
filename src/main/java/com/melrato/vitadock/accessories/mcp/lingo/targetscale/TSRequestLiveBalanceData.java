/*
 * Represents a request for balance data with a single flag, carried as one payload byte. When
 * parsing, any non-zero byte counts as true. When serialising, the flag is written back as exactly
 * 0x01 or 0x00 after the lingo and command bytes. A parsed message may therefore serialise with a
 * different flag byte than the one it was read from.
 */
package com.melrato.vitadock.accessories.mcp.lingo.targetscale;

import com.melrato.vitadock.accessories.llcp.LowLevelException;
import com.melrato.vitadock.accessories.llcp.LowLevelStatus;
import com.melrato.vitadock.accessories.mcp.MelratoCommunicationProtocolLingo;

import java.nio.ByteBuffer;

/**
 * BALANCE_DATA
 * 
 *
 */
public class TSRequestLiveBalanceData implements ITSRequest {
	
	public static final TSCommandID COMMAND_ID = TSCommandID.REQUEST_BALANCE_DATA;
	public static final MelratoCommunicationProtocolLingo LINGO = MelratoCommunicationProtocolLingo.TARGET_SCALE;
	
	/**
	 * Reads the payload only, after the lingo and command bytes. A null buffer returns null, and a
	 * payload that is not exactly one byte throws BAD_PARAMETER.
	 */
	public static final TSRequestLiveBalanceData createFromByteBuffer(ByteBuffer aBuffer)
			throws LowLevelException {
		
		final TSRequestLiveBalanceData result;
		if (aBuffer != null) {
			
			if (aBuffer.remaining() != 1)
				throw new LowLevelException(LowLevelStatus.BAD_PARAMETER);
			
			result = new TSRequestLiveBalanceData(
					aBuffer.get() != 0
			);
		}
		else
			result = null;
		
		return result;
	}
	
	/**
	 * Set by the constructor and by setContinous, and read only through isContinous when
	 * serialising.
	 */
	private boolean mContinous;
	
	public TSRequestLiveBalanceData(boolean aIsContinous) {
		mContinous = aIsContinous;
	}
	
	public boolean isContinous() {
		return mContinous;
	}
	
	public void setContinous(boolean aContinous) {
		mContinous = aContinous;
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
		// Normalises the flag to 0x01 for true and 0x00 for false, so this command always takes
		// exactly three bytes.
		aBuffer.put((isContinous() ? ((byte)0x01) : ((byte)0x00)));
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
