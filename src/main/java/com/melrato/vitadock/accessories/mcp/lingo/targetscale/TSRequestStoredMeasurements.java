package com.melrato.vitadock.accessories.mcp.lingo.targetscale;

import com.melrato.vitadock.accessories.TargetHexUtils;
import com.melrato.vitadock.accessories.llcp.LowLevelException;
import com.melrato.vitadock.accessories.llcp.LowLevelStatus;
import com.melrato.vitadock.accessories.mcp.MelratoCommunicationProtocolLingo;

import java.nio.ByteBuffer;

/**
 * Request for the stored measurements of one user, identified by a 2-byte user id.
 */
public class TSRequestStoredMeasurements implements ITSRequest
{
	public static final TSCommandID								COMMAND_ID	= TSCommandID.REQUEST_GET_MEASUREMENTS;
	public static final MelratoCommunicationProtocolLingo	LINGO		= MelratoCommunicationProtocolLingo.TARGET_SCALE;
	
	private short										mUserID;
	
	/***
	 * Pre-conditions : <br />
	 * <br />
	 * Let: <br />
	 * <b>Request payload (aBuffer) length = 2</b> <br />
	 * <br />
	 * The payload must be parsed as follows : <br />
	 * <br />
	 * <code>
	 * | UserID : <b>short</b> <br />
	 * </code>
	 * 
	 * @param aBuffer
	 *            the ByteBuffer holding the payload.
	 * @return null if the aBuffer is null.
	 * @throws LowLevelException
	 *             if the aBuffer is not null but does not respect the pre-conditions.
	 */
	public static final TSRequestStoredMeasurements createFromByteBuffer(ByteBuffer aBuffer) throws LowLevelException
	{
		if (aBuffer != null)
		{
			// The payload must be exactly the 2-byte user id. A longer or shorter buffer is
			// rejected rather than truncated.
			if (aBuffer.remaining() != 2)
			{
				throw new LowLevelException(LowLevelStatus.BAD_PARAMETER);
			}
			
			return new TSRequestStoredMeasurements(aBuffer.getShort());
		}
		
		return null;
	}
	
	/**
	 * Basic constructor.
	 * 
	 * @param aUserID
	 *            the user id.
	 */
	public TSRequestStoredMeasurements(short aUserID)
	{
		mUserID = aUserID;
	}
	
	/**
	 * @param aUserID
	 *            the user id.
	 */
	public void setUserID(short aUserID)
	{
		mUserID = aUserID;
	}
	
	/**
	 * @return the user id.
	 */
	public short getUserID()
	{
		return mUserID;
	}
	
	@Override
	public MelratoCommunicationProtocolLingo getLingo()
	{
		return LINGO;
	}
	
	@Override
	public TSCommandID getCommandID()
	{
		return COMMAND_ID;
	}
	
	/**
	 * The wire layout is lingo, command, then the user id as a short in the buffer's byte order.
	 * The payload side is the same 2 bytes that createFromByteBuffer expects.
	 */
	@Override
	public void toByteBuffer(ByteBuffer aBuffer)
	{
		aBuffer.put(getLingo().asByte());
		aBuffer.put(getCommandID().asByte());
		aBuffer.putShort(getUserID());
	}
	
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		
		sb.append("  |- MCP LINGO : ");
		sb.append(getLingo());
		
		sb.append("\n  |- MCP COMMAND : ");
		sb.append(getCommandID());
		
		sb.append("\n  |- MCP USER ID : ");
		sb.append("0x");
		sb.append(TargetHexUtils.toHex(getUserID()));
		
		return sb.toString();
	}

	@Override
	public int sinceProtocolVersion()
	{
		// Minimum protocol version for this request, in packed hex form.
		return 0x00010A00;
	}
}
