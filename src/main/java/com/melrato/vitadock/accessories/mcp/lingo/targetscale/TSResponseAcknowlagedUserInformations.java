package com.melrato.vitadock.accessories.mcp.lingo.targetscale;

import com.melrato.vitadock.accessories.TargetHexUtils;
import com.melrato.vitadock.accessories.llcp.LowLevelException;
import com.melrato.vitadock.accessories.llcp.LowLevelStatus;
import com.melrato.vitadock.accessories.mcp.MelratoCommunicationProtocolLingo;

import java.nio.ByteBuffer;

/**
 * Reply to REQUEST_SET_USER_INFO carrying one acknowledgment status per profile field.
 */
public class TSResponseAcknowlagedUserInformations implements ITSResponse
{
	public static final TSCommandID						COMMAND_ID				= TSCommandID.ACKNOWLEDGE_USER_INFO;
	
	public static final MelratoCommunicationProtocolLingo	LINGO					= MelratoCommunicationProtocolLingo.TARGET_SCALE;
	
	public static final TSCommandID						RESPONSE_TO_COMMAND_ID	= TSCommandID.REQUEST_SET_USER_INFO;
	
	private short	 mUserID;
	private boolean		 mUserIDAcknowlaged;
	private boolean		 mNameAcknowlaged;
	private boolean		 mAgeAcknowlaged;
	private boolean		 mHeightAcknowlaged;
	private boolean		 mTargetWeightAcknowlaged;
	private boolean		 mSexAcknowlaged;
	private boolean		 mAthleticsAcknowlaged;
	
	/***
	 * Pre-conditions : <br />
	 * <br />
	 * Let: <br />
	 * <b>Request payload (aBuffer) length > 2</b> <br />
	 * <br />
	 * The payload must be parsed as follows : <br />
	 * <br />
	 * <code>
	 * | User ID : <b>short</b> <br />
	 * | NumberOfFields : byte <br />
	 * | Field Information : <br />
	 * |-FieldType : byte <br />
	 * |-Field Status : byte <br />
	 * ...
	 * </code>
	 * 
	 * The types of fields can be :
	 * <ul>
	 * <li><code>0x00</code> => the User ID.</li>
	 * <li><code>0x01</code> => the name.</li>
	 * <li><code>0x02</code> => the age.</li>
	 * <li><code>0x03</code> => the sex.</li>
	 * <li><code>0x04</code> => the height.</li>
	 * <li><code>0x05</code> => the target weight.</li>
	 * <li><code>0x06</code> => the athletics.</li>
	 * </ul>
	 * 
	 * The acknowledgment status (0x00 is OK, anything else is an error) for that field follows the field type.
	 * 
	 * Fields not present in the payload are considered acknowledged.
	 * 
	 * @param aBuffer
	 *            the ByteBuffer holding the payload.
	 * @return null if the aBuffer is null.
	 * @throws LowLevelException
	 *             if the aBuffer is not null but does not respect the pre-conditions.
	 */
	public static final TSResponseAcknowlagedUserInformations createFromByteBuffer(ByteBuffer aBuffer) throws LowLevelException
	{
		if (aBuffer != null)
		{
			// At least 3 bytes are needed for the user id and the count. Pair bytes are not
			// checked against remaining(), so a short list raises a BufferUnderflowException from
			// ByteBuffer.
			if (aBuffer.remaining() <= 2)
			{
				throw new LowLevelException(LowLevelStatus.BAD_PARAMETER);
			}
			
			short userID = aBuffer.getShort();
			// The count is a signed byte. Values of 0x80 and above are negative, so the loop reads
			// no pairs.
			byte numOfAck =  aBuffer.get();
			// Every flag starts acknowledged, so a field missing from the list counts as OK.
			boolean userIDAck = true;
			boolean nameAck = true;
			boolean ageAck = true;
			boolean heightAck = true;
			boolean targetWeightAck = true;
			boolean sexAck = true;
			boolean athleticsAck = true;
			
			// Each entry is 2 bytes: a type, then a status where only 0x00 means acknowledged. If
			// a type repeats, the last entry for it wins.
			for (byte i = 0; i < numOfAck; i++)
			{
				byte type = aBuffer.get();
				byte status = aBuffer.get();
				
				switch (type)
				{
					case (byte) 0x00:
						if (status == (byte) 0x00)
						{
							userIDAck = true;
						}
						else
						{
							userIDAck = false;
						}
						break;
						
					case (byte) 0x01:
						if (status == (byte) 0x00)
						{
							nameAck = true;
						}
						else
						{
							nameAck = false;
						}
						break;
						
					case (byte) 0x02:
						if (status == (byte) 0x00)
						{
							ageAck = true;
						}
						else
						{
							ageAck = false;
						}
						break;
						
					case (byte) 0x03:
						// The type codes here differ from the set-request field codes. For
						// example, 0x03 is sex in this message but height in the request.
						if (status == (byte) 0x00)
						{
							sexAck = true;
						}
						else
						{
							sexAck = false;
						}
						break;
						
					case (byte) 0x04:
						if (status == (byte) 0x00)
						{
							heightAck = true;
						}
						else
						{
							heightAck = false;
						}
						break;
						
					case (byte) 0x05:
						if (status == (byte) 0x00)
						{
							targetWeightAck = true;
						}
						else
						{
							targetWeightAck = false;
						}
						break;
						
					case (byte) 0x06:
						if (status == (byte) 0x00)
						{
							athleticsAck = true;
						}
						else
						{
							athleticsAck = false;
						}
						break;
						
					// Unknown types still consume their 2 bytes, so the following pairs stay
					// aligned.
					default:
						break;
				}
			}
			
			return new TSResponseAcknowlagedUserInformations(userID, userIDAck, nameAck, ageAck, heightAck, targetWeightAck, sexAck, athleticsAck);
		}
		
		return null;
	}
	
	/**
	 * Basic constructor.
	 * 
	 * @param aUserID
	 *            the user id.
	 * @param aIsUserIDAcknowlaged
	 *            whether the user id is acknowledged.
	 * @param aIsNameAcknowlaged
	 *            whether the name is acknowledged.
	 * @param aIsAgeAcknowlaged
	 *            whether the age is acknowledged.
	 * @param aIsHeightAcknowlaged
	 *            whether the height is acknowledged.
	 * @param aIsWeightAcknowlaged
	 *            whether the target weight is acknowledged.
	 * @param aIsSexAcknowlaged
	 *            whether the sex is acknowledged.
	 * @param aIsAthleticsAcknowlaged
	 *            whether the athletics is acknowledged.
	 */
	public TSResponseAcknowlagedUserInformations(short aUserID, boolean aIsUserIDAcknowlaged, boolean aIsNameAcknowlaged, boolean aIsAgeAcknowlaged, boolean aIsHeightAcknowlaged, boolean aIsWeightAcknowlaged, boolean aIsSexAcknowlaged, boolean aIsAthleticsAcknowlaged)
	{
		mUserID = aUserID;
		mUserIDAcknowlaged = aIsUserIDAcknowlaged;
		mNameAcknowlaged = aIsNameAcknowlaged;
		mAgeAcknowlaged = aIsAgeAcknowlaged;
		mHeightAcknowlaged = aIsHeightAcknowlaged;
		mTargetWeightAcknowlaged = aIsWeightAcknowlaged;
		mSexAcknowlaged = aIsSexAcknowlaged;
		mAthleticsAcknowlaged = aIsAthleticsAcknowlaged;
	}

	public boolean isUserIDAcknowlaged()
	{
		return mUserIDAcknowlaged;
	}

	public boolean isAgeAcknowlaged()
	{
		return mAgeAcknowlaged;
	}

	public boolean isAthleticsAcknowlaged()
	{
		return mAthleticsAcknowlaged;
	}

	public boolean isHeightAcknowlaged()
	{
		return mHeightAcknowlaged;
	}

	public boolean isNameAcknowlaged()
	{
		return mNameAcknowlaged;
	}

	public boolean isSexAcknowlaged()
	{
		return mSexAcknowlaged;
	}

	public boolean isTargetWeightAcknowlaged()
	{
		return mTargetWeightAcknowlaged;
	}
	
	/**
	 * @return generic state of the response.
	 */
	public boolean isAllAcknowladged()
	{
		// This returns true only when all seven fields are acknowledged.
		return (isAgeAcknowlaged()) && 
				(isAthleticsAcknowlaged()) && 
				(isHeightAcknowlaged()) && 
				(isNameAcknowlaged()) && 
				(isSexAcknowlaged()) && 
				(isTargetWeightAcknowlaged()) &&
				(isUserIDAcknowlaged());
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
	
	@Override
	public TSCommandID getCorrespondingCommandID()
	{
		return RESPONSE_TO_COMMAND_ID;
	}
	
	@Override
	public void toByteBuffer(ByteBuffer aBuffer)
	{
		aBuffer.put(getLingo().asByte());
		aBuffer.put(getCommandID().asByte());

		aBuffer.putShort(getUserID());
		
		// All 7 pairs are always written, so this count is fixed. It must change together with the
		// pairs below.
		aBuffer.put((byte) 7);

		aBuffer.put((byte) 0x00);
		// A rejected field is encoded as 0x02. The parser treats any non-zero status as rejected.
		aBuffer.put(isUserIDAcknowlaged() ? (byte) 0x00 : (byte) 0x02);
		
		aBuffer.put((byte) 0x01);
		aBuffer.put(isNameAcknowlaged() ? (byte) 0x00 : (byte) 0x02);

		aBuffer.put((byte) 0x02);
		aBuffer.put(isAgeAcknowlaged() ? (byte) 0x00 : (byte) 0x02);

		aBuffer.put((byte) 0x03);
		aBuffer.put(isSexAcknowlaged() ? (byte) 0x00 : (byte) 0x02);

		aBuffer.put((byte) 0x04);
		aBuffer.put(isHeightAcknowlaged() ? (byte) 0x00 : (byte) 0x02);

		aBuffer.put((byte) 0x05);
		aBuffer.put(isTargetWeightAcknowlaged() ? (byte) 0x00 : (byte) 0x02);

		aBuffer.put((byte) 0x06);
		aBuffer.put(isAthleticsAcknowlaged() ? (byte) 0x00 : (byte) 0x02);
	}
	
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		
		sb.append("  |- MCP LINGO : ");
		sb.append(getLingo());
		
		sb.append("\n  |- MCP COMMAND : ");
		sb.append(getCommandID());
		
		sb.append("\n  |- MCP ACKNOWLADGED COMMAND : ");
		sb.append(getCorrespondingCommandID());
		
		sb.append("\n  |- MCP USER ID : ");
		sb.append("0x");
		sb.append(TargetHexUtils.toHex(getUserID()));

		sb.append("\n  |- MCP USER ID ACKNOWLADGED : ");
		sb.append(isUserIDAcknowlaged());
		
		sb.append("\n  |- MCP USER NAME ACKNOWLADGED : ");
		sb.append(isNameAcknowlaged());

		sb.append("\n  |- MCP USER AGE ACKNOWLADGED : ");
		sb.append(isAgeAcknowlaged());

		sb.append("\n  |- MCP USER SEX ACKNOWLADGED : ");
		sb.append(isSexAcknowlaged());

		sb.append("\n  |- MCP USER HEIGHT ACKNOWLADGED : ");
		sb.append(isHeightAcknowlaged());

		sb.append("\n  |- MCP USER TARGET WEIGHT ACKNOWLADGED : ");
		sb.append(isTargetWeightAcknowlaged());

		sb.append("\n  |- MCP USER IS ATHLET ACKNOWLADGED : ");
		sb.append(isAthleticsAcknowlaged());
		
		return sb.toString();
	}

	@Override
	public int sinceProtocolVersion()
	{
		// Minimum protocol version for this response, in packed hex form.
		return 0x00010A00;
	}
}
