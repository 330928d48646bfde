package com.melrato.vitadock.accessories.mcp.lingo.targetscale;

import android.util.Log;

import com.melrato.vitadock.accessories.TargetHexUtils;
import com.melrato.vitadock.accessories.llcp.LowLevelException;
import com.melrato.vitadock.accessories.llcp.LowLevelStatus;
import com.melrato.vitadock.accessories.mcp.MelratoCommunicationProtocolLingo;
import com.melrato.vitadock.accessories.mcp.MelratoCommunicationProtocolUtils;

import java.nio.ByteBuffer;

/**
 * Request that sets a user's profile as a counted list of typed, length-prefixed fields. Zero or
 * empty values and UNKOWN_SEX mean that the field is not sent.
 */
public class TSRequestSetUserInformations implements ITSRequest
{
	private static final String			TAG					= "TSCommandResponseUserInformations";
	
	public static final TSCommandID		COMMAND_ID			= TSCommandID.REQUEST_SET_USER_INFO;
	
	public static final MelratoCommunicationProtocolLingo	LINGO				= MelratoCommunicationProtocolLingo.TARGET_SCALE;
	
	public static final short							UNKNOWN_AGE				= 0;
	public static final short							UNKNOWN_HEIGHT			= 0;
	public static final int								UNKNOWN_TARGET_WEIGHT	= 0;
	
	public static final byte							UNKOWN_SEX				= -1;
	public static final byte							MALE					= 0x00;
	public static final byte							FEMALE					= 0x01;
	
	public static final String							UNKOWN_NAME				= "";
	
	private short										mUserID;
	private boolean										mAthletics;
	private short										mHeight;
	private short										mAge;
	private byte										mSex;
	private int											mTargetWeight;
	private String										mName;
	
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
	 * | NumberOfFields : unsigned byte <br />
	 * | Field Information : <br />
	 * |-Field Length : byte <br />
	 * |-FieldType : byte <br />
	 * DataField0 : <br />
	 * ... <br />
	 * Field length 0<br />
	 * DatafieldX : <br />
	 * ... <br />
	 * Field length i
	 * </code>
	 * 
	 * The types of fields can be :
	 * <ul>
	 * <li><code>0x00</code> => The name data : a string.</li>
	 * <li><code>0x01</code> => The age data : a byte.</li>
	 * <li><code>0x02</code> => The sex data : a byte.</li>
	 * <li><code>0x03</code> => The height data : a short.</li>
	 * <li><code>0x04</code> => The target weight data : an int.</li>
	 * <li><code>0x05</code> => The athletics data : a byte.</li>
	 * </ul>
	 * 
	 * The packet has to be correctly formatted, with the right length for the associated field type.
	 * 
	 * @param aBuffer
	 *            the ByteBuffer holding the payload.
	 * @return null if the aBuffer is null.
	 * @throws LowLevelException
	 *             if the aBuffer is not null but does not respect the pre-conditions.
	 */
	public static final TSRequestSetUserInformations createFromByteBuffer(ByteBuffer aBuffer) throws LowLevelException
	{
		if (aBuffer != null)
		{
			// At least 3 bytes are needed for the user id and the field count. Field bodies are
			// not length-checked against remaining(), so a short body raises a
			// BufferUnderflowException from ByteBuffer.
			if (aBuffer.remaining() <= 2)
			{
				throw new LowLevelException(LowLevelStatus.BAD_PARAMETER);
			}
			
			short userID = aBuffer.getShort();
			
			// The count is read as unsigned, giving 0..255 fields.
			int numberOfFields = aBuffer.get() & 0xFF;
			
			// These defaults equal the UNKNOWN_ and UNKOWN_ constants, so fields that are absent
			// stay unknown.
			String name = "";
			short age = 0;
			short height = 0;
			int targetWeight = 0;
			byte sex = -1;
			boolean athletics = false;
			
			byte len, fieldType, value;
			
			for (int i = 0; i < numberOfFields; i++)
			{
				// The length byte counts the type byte plus the data. For example, a name of 4
				// bytes has len 5, and age has len 2.
				len = aBuffer.get();
				fieldType = aBuffer.get();
				
				switch (fieldType)
				{
					case (byte) 0x00:
						// A name field with len 1 or less carries no text and leaves name empty.
						if (len > 1)
						{
							len--;
							name = MelratoCommunicationProtocolUtils.readStringFromByteBuffer(aBuffer, len);
						}
						break;
					
					case (byte) 0x01:
						// Age is an unsigned byte widened to short, giving 0..255.
						age = (short) (aBuffer.get() & 0xFF);
						break;
					
					case (byte) 0x02:
						value = aBuffer.get();
						// Any non-zero sex byte is read as FEMALE, so the result is only ever MALE
						// or FEMALE.
						if (value != 0)
						{
							sex = FEMALE;
						}
						else
						{
							sex = MALE;
						}
						break;
					
					case (byte) 0x03:
						height = aBuffer.getShort();
						break;
					
					case (byte) 0x04:
						targetWeight = aBuffer.getInt();
						break;
					
					case (byte) 0x05:
						value = aBuffer.get();
						if (value != 0)
						{
							athletics = true;
						}
						else
						{
							athletics = false;
						}
						break;
					
					default:
						Log.e(TAG, "Unknown field type : 0x" + TargetHexUtils.toHex(fieldType));
						// skip the data of the unknown field
						len--;
						// For an unknown type, only len minus 1 data bytes are skipped, because
						// the type byte was already read. A len of 0 or 1 skips nothing.
						if (len > 0)
						{
							byte[] buf = new byte[len];
							aBuffer.get(buf);
						}
						break;
				}
			}
			
			return new TSRequestSetUserInformations(userID, name, age, height, targetWeight, sex, athletics);
		}
		
		return null;
	}
	
	/**
	 * Basic constructor.
	 * 
	 * @param aUserID
	 *            the user id.
	 * @param aName
	 *            the name of the user.
	 * @param aAge
	 *            the age of the user.
	 * @param aHeight
	 *            the height of the user.
	 * @param aWeight
	 *            the target weight of the user.
	 * @param aSex
	 *            the sex of the user.
	 * @param aIsAthletics
	 *            whether the user is an athlete.
	 */
	public TSRequestSetUserInformations(short aUserID, String aName, short aAge, short aHeight, int aWeight, byte aSex, boolean aIsAthletics)
	{
		mUserID = aUserID;
		mName = aName;
		mAge = aAge;
		mHeight = aHeight;
		mTargetWeight = aWeight;
		mSex = aSex;
		mAthletics = aIsAthletics;
	}
	
	/**
	 * @param aAge
	 *            the age of the user.
	 */
	public void setAge(short aAge)
	{
		// Non-positive ages are stored as 0, which means unknown, so the field is left out on
		// write.
		if (aAge <= 0)
		{
			aAge = 0;
		}
		
		mAge = aAge;
	}
	
	/**
	 * @param aHeight
	 *            the height of the user.
	 */
	public void setHeight(short aHeight)
	{
		if (aHeight <= 0)
		{
			aHeight = 0;
		}
		
		mHeight = aHeight;
	}
	
	/**
	 * @param aName
	 *            the name of the user.
	 */
	public void setName(String aName)
	{
		// Null becomes an empty name, which toByteBuffer omits.
		if (aName == null)
		{
			aName = "";
		}
		
		mName = aName;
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
	 * @param aWeight
	 *            the target weight of the user.
	 */
	public void setWeight(int aWeight)
	{
		if (aWeight <= 0)
		{
			aWeight = 0;
		}
		
		mTargetWeight = aWeight;
	}
	
	/**
	 * @param aSex
	 *            <code>MALE</code>; any other value sets <code>FEMALE</code>.
	 */
	public void setSex(byte aSex)
	{
		// Any value other than MALE, including UNKOWN_SEX, is stored as FEMALE. Because of this,
		// setSex cannot mark the sex unknown; only the constructor can.
		if (aSex != MALE)
		{
			aSex = FEMALE;
		}
		else
		{
			aSex = MALE;
		}
		
		mSex = aSex;
	}
	
	/**
	 * @param aAthletics
	 *            whether athletics.
	 */
	public void setAthletics(boolean aAthletics)
	{
		mAthletics = aAthletics;
	}
	
	/**
	 * @return the age of the user.
	 */
	public short getAge()
	{
		return mAge;
	}
	
	/**
	 * @return the height of the user.
	 */
	public short getHeight()
	{
		return mHeight;
	}
	
	/**
	 * @return the name of the user.
	 */
	public String getName()
	{
		return mName;
	}
	
	/**
	 * @return the user id.
	 */
	public short getUserID()
	{
		return mUserID;
	}
	
	/**
	 * @return the target weight of the user.
	 */
	public int getTargetWeight()
	{
		return mTargetWeight;
	}
	
	/**
	 * @return the sex of the user.
	 */
	public byte getSex()
	{
		return mSex;
	}
	
	/**
	 * @return <code>true</code> if the user is an athlete.
	 */
	public boolean isAthletics()
	{
		return mAthletics;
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
	public void toByteBuffer(ByteBuffer aBuffer)
	{
		aBuffer.put(getLingo().asByte());
		aBuffer.put(getCommandID().asByte());
		
		aBuffer.putShort(getUserID());
		
		// the athletics field is always written, so the count starts at 1
		int numberOfFieldBufferPosition = aBuffer.position();
		byte numberOfFields = 1;
		aBuffer.put(numberOfFields);
		
		byte fieldLength;
		
		String name = getName();
		if ((name != null) && (!name.equals("")))
		{
			// The length byte is a placeholder until the string's byte count is known. It is then
			// overwritten with that count plus 1, for the type byte.
			int fieldLengthBufferPosition = aBuffer.position();
			aBuffer.put((byte) 0x02);
			aBuffer.put((byte) 0x00);
			
			// The name is written with a limit of 63, as passed to writeStringToByteBuffer.
			int len = MelratoCommunicationProtocolUtils.writeStringToByteBuffer(aBuffer, name, 63);
			aBuffer.put(fieldLengthBufferPosition, (byte) ((len + 1) & 0xFF));
			numberOfFields++;
		}

		short age = getAge();
		if (age != 0)
		{
			fieldLength = 0x02;
			aBuffer.put(fieldLength);
			aBuffer.put((byte) 0x01);
			aBuffer.put((byte) (age & 0xFF));
			numberOfFields++;
		}

		byte sex = getSex();
		if (sex != UNKOWN_SEX)
		{
			fieldLength = 0x02;
			aBuffer.put(fieldLength);
			aBuffer.put((byte) 0x02);
			aBuffer.put(sex);
			numberOfFields++;
		}

		short height = getHeight();
		if (height != 0)
		{
			fieldLength = 0x03;
			aBuffer.put(fieldLength);
			aBuffer.put((byte) 0x03);
			aBuffer.putShort(height);
			numberOfFields++;
		}

		int targetWeight = getTargetWeight();
		if (targetWeight != 0)
		{
			fieldLength = 0x05;
			aBuffer.put(fieldLength);
			aBuffer.put((byte) 0x04);
			aBuffer.putInt(targetWeight);
			numberOfFields++;
		}

		{
			fieldLength = 0x02;
			aBuffer.put(fieldLength);
			aBuffer.put((byte) 0x05);
			aBuffer.put(isAthletics() ? (byte) 0x01 : (byte) 0x00);
		}
		
		// The count is patched in last, once all the fields are written. The buffer position stays
		// after the final field.
		aBuffer.put(numberOfFieldBufferPosition, numberOfFields);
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
		
		sb.append("\n  |- MCP USER NAME : ");
		sb.append(getName());
		
		sb.append("\n  |- MCP USER AGE : ");
		sb.append(getAge());
		
		sb.append("\n  |- MCP USER SEX : ");
		sb.append((getSex() != MALE) ? "Female" : "Male");
		
		sb.append("\n  |- MCP USER HEIGHT : ");
		sb.append(getHeight());
		
		sb.append("\n  |- MCP USER TARGET WEIGHT : ");
		sb.append(getTargetWeight());
		
		sb.append("\n  |- MCP USER IS ATHLET : ");
		sb.append(isAthletics());
		return sb.toString();
	}

	@Override
	public int sinceProtocolVersion()
	{
		// Minimum protocol version for this request, in packed hex form.
		return 0x00010A00;
	}
}
