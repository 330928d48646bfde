/*
 * Represents a request to delete one user record on the scale, identified by a 16-bit user ID.
 * createFromByteBuffer builds it from a two-byte payload. toByteBuffer writes the lingo byte, the
 * command byte and then the ID as a short. Both directions use the buffer's current byte order, so
 * the sender and the receiver must agree on it.
 */
package com.melrato.vitadock.accessories.mcp.lingo.targetscale;

import com.melrato.vitadock.accessories.TargetHexUtils;
import com.melrato.vitadock.accessories.llcp.LowLevelException;
import com.melrato.vitadock.accessories.llcp.LowLevelStatus;
import com.melrato.vitadock.accessories.mcp.MelratoCommunicationProtocolLingo;

import java.nio.ByteBuffer;

/**
 * DELETE_USER_INFO
 * 
 *
 */
public class TSRequestDeleteUserInformations implements ITSRequest {
	
	public static final TSCommandID COMMAND_ID = TSCommandID.REQUEST_DELETE_USER_INFO;
	public static final MelratoCommunicationProtocolLingo LINGO = MelratoCommunicationProtocolLingo.TARGET_SCALE;
	
	/**
	 * Expects the buffer to be positioned at the payload, after the lingo and command bytes. A
	 * null buffer returns null.
	 */
	public static final TSRequestDeleteUserInformations createFromByteBuffer(ByteBuffer aBuffer)
			throws LowLevelException {
		
		final TSRequestDeleteUserInformations result;
		if (aBuffer != null) {
			
			// The payload must be exactly the two bytes of the short. For example, a three-byte
			// payload throws BAD_PARAMETER instead of ignoring the extra byte.
			if (aBuffer.remaining() != 2)
				throw new LowLevelException(LowLevelStatus.BAD_PARAMETER);
			
			result = new TSRequestDeleteUserInformations(
					aBuffer.getShort()
			);
		}
		else
			result = null;
		
		return result;
	}
	
	/**
	 * A signed short, so IDs from 0x8000 upward are held as negative values but keep the same two
	 * bytes on the wire.
	 */
	private short mUserIDToDelete;
	
	public TSRequestDeleteUserInformations(short aUserIDToDelete) {
		mUserIDToDelete = aUserIDToDelete;
	}
	
	public short getUserIDToDelete() {
		return mUserIDToDelete;
	}
	
	public void setUserIDToDelete(short aUserIDToDelete) {
		mUserIDToDelete = aUserIDToDelete;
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
	 * Writes four bytes in total: the lingo, the command and the two ID bytes. The ID's byte order
	 * follows the buffer's order setting.
	 */
	@Override
	public void toByteBuffer(ByteBuffer aBuffer) {
		aBuffer.put(getLingo().asByte());
		aBuffer.put(getCommandID().asByte());
		aBuffer.putShort(getUserIDToDelete());

	}
	
	@Override
	public String toString() {
		return "  |- MCP LINGO : " + getLingo() + "\n"
			 + "  |- MCP COMMAND : " + getCommandID() + "\n"
			 + "  |- MCP USER ID TO DELETE : 0x" + TargetHexUtils.toHex(getUserIDToDelete());
	}

	@Override
	public int sinceProtocolVersion() {
		return 0x010500;
	}
}
