package com.melrato.vitadock.accessories.mcp.lingo.targetscale;

import com.melrato.vitadock.accessories.TargetHexUtils;
import com.melrato.vitadock.accessories.llcp.LowLevelException;
import com.melrato.vitadock.accessories.llcp.LowLevelStatus;
import com.melrato.vitadock.accessories.mcp.MelratoCommunicationProtocolLingo;

import java.nio.ByteBuffer;

/**
 * Request that sets one ring's on/off state and color, sent on the target-scale lingo under the
 * RESPONSE_RING_DATA command id.
 */
public class TSRequestSetRingData implements ITSRequest
{
	public static final TSCommandID						COMMAND_ID			= TSCommandID.RESPONSE_RING_DATA;
	public static final MelratoCommunicationProtocolLingo	LINGO				= MelratoCommunicationProtocolLingo.TARGET_SCALE;
	
	private byte										mRingNumber;
	private boolean										mRingOn;
	private int											mColor;
	
	/***
	 * Pre-conditions : <br />
	 * <br />
	 * Let: <br />
	 * <b>Request payload (aBuffer) length = 6</b> <br />
	 * <br />
	 * The payload must be parsed as follows : <br />
	 * <br />
	 * <code>
	 * | Ring Number : <b>byte</b> <br />
	 * | Ring State : <b>byte<b> (non-zero is on) <br />
	 * | Ring Color : <b>int<b> <br />
	 * </code>
	 * 
	 * @param aBuffer
	 *            the ByteBuffer holding the payload.
	 * @return null if the aBuffer is null.
	 * @throws LowLevelException
	 *             if the aBuffer is not null but does not respect the pre-conditions.
	 */
	public static final TSRequestSetRingData createFromByteBuffer(ByteBuffer aBuffer) throws LowLevelException
	{
		if (aBuffer != null)
		{
			// The payload is exactly 6 bytes: ring number (1), state (1) and color (4). Any other
			// length is rejected before any byte is read.
			if (aBuffer.remaining() != 6)
			{
				throw new LowLevelException(LowLevelStatus.BAD_PARAMETER);
			}
			
			// Java evaluates arguments left to right, so the reads happen in wire order: number,
			// state, then color. Reordering the arguments would scramble the fields.
			return new TSRequestSetRingData(aBuffer.get(), aBuffer.get() != 0, aBuffer.getInt());
		}
		
		return null;
	}
	
	/**
	 * Basic constructor.
	 * 
	 * @param aRingNumber
	 *            The ring number - This value will be clamped between [0..2].
	 * @param aRingOn
	 *            Whether or not the ring is on.
	 * @param aRingColor
	 *            The color to set the ring.
	 */
	public TSRequestSetRingData(byte aRingNumber, boolean aRingOn, int aRingColor)
	{
		// Ring numbers are clamped to 0..2, so a parsed byte of 5 becomes 2 and -1 becomes 0
		// instead of being rejected.
		if (aRingNumber < 0)
		{
			aRingNumber = 0x00;
		}
		else if (aRingNumber > 0x02)
		{
			aRingNumber = 0x02;
		}
		
		mRingNumber = aRingNumber;
		mRingOn = aRingOn;
		mColor = aRingColor;
	}
	
	/**
	 * @param aRingNumber
	 *            The ring number to set. This value will be clamped between [0..2].
	 */
	public void setRingNumber(byte aRingNumber)
	{
		if (aRingNumber < 0)
		{
			aRingNumber = 0x00;
		}
		else if (aRingNumber > 0x02)
		{
			aRingNumber = 0x02;
		}
		
		mRingNumber = aRingNumber;
	}
	
	/**
	 * @return the ring number.
	 */
	public byte getRingNumber()
	{
		return mRingNumber;
	}
	
	/**
	 * @param aRingOn
	 *            whether the ring is on or off.
	 */
	public void setRingOn(boolean aRingOn)
	{
		mRingOn = aRingOn;
	}
	
	/**
	 * @return the ring status.
	 */
	public boolean isRingOn()
	{
		return mRingOn;
	}
	
	/**
	 * @return the color.
	 */
	public int getColor()
	{
		return mColor;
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
	 * The wire layout is lingo, command, ring number, state byte and 4-byte color, matching the
	 * layout that createFromByteBuffer reads after the header.
	 */
	@Override
	public void toByteBuffer(ByteBuffer aBuffer)
	{
		aBuffer.put(getLingo().asByte());
		aBuffer.put(getCommandID().asByte());
		
		aBuffer.put(getRingNumber());
		// On is sent as 0x7F. The parser accepts any non-zero value as on, so round trips keep the
		// state.
		aBuffer.put((byte) (isRingOn() ? 0x7F : 0x00));
		aBuffer.putInt(getColor());
	}
	
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		
		sb.append("  |- MCP LINGO : ");
		sb.append(getLingo());
		
		sb.append("\n  |- MCP COMMAND : ");
		sb.append(getCommandID());
		
		sb.append("\n  |- MCP RING NUMBER : ");
		sb.append(getRingNumber());
		
		sb.append("\n  |- MCP RING STATE : ");
		sb.append(isRingOn() ? "On" : "Off");
		
		sb.append("\n  |- MCP RING COLOR : ");
		sb.append(TargetHexUtils.toHex(getColor()));
		
		return sb.toString();
	}

	@Override
	public int sinceProtocolVersion()
	{
		// Minimum protocol version for this request, in packed hex form.
		return 0x00010400;
	}
}
