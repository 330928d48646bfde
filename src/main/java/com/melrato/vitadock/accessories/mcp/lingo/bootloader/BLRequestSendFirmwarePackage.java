package com.melrato.vitadock.accessories.mcp.lingo.bootloader;

import com.melrato.vitadock.accessories.TargetHexUtils;
import com.melrato.vitadock.accessories.llcp.LowLevelException;
import com.melrato.vitadock.accessories.llcp.LowLevelStatus;
import com.melrato.vitadock.accessories.mcp.MelratoCommunicationProtocolLingo;
import com.melrato.vitadock.accessories.mcp.MelratoCommunicationProtocolUtils;

import java.nio.ByteBuffer;

/**
 * An Melrato MCP command request from APP to the accessory.
 * <p/>
 * Here is provided package with firmware to the accessory.
 * <p/>
 * {@link #getPackageData()} must be 128 bytes long.
 */
public class BLRequestSendFirmwarePackage implements IBLRequest
{
	/** This commands ID */
	public static final BLCommandID COMMAND_ID = BLCommandID.REQUEST_SEND_FIRMWARE_PACKET;
	/** This commands LINGO */
	public static final MelratoCommunicationProtocolLingo LINGO = MelratoCommunicationProtocolLingo.BOOT_LOADER;

	// #######
	// STATIC
	// #######

	/**
	 * Create {@link BLRequestSendFirmwarePackage} from {@link ByteBuffer}
	 */
	public static final BLRequestSendFirmwarePackage createFromByteBuffer(ByteBuffer aBuffer) throws LowLevelException
	{
		BLRequestSendFirmwarePackage ret = null;

		if (aBuffer != null)
		{
			// Check
			if (aBuffer.remaining() != 132)
				throw new LowLevelException(LowLevelStatus.BAD_PARAMETER);

			// Masking reads the short as unsigned, so 0xFFFF becomes 65535 instead of -1.
			int tPackageIndex = aBuffer.getShort() & 0xFFFF;
			int tPackageCRC = aBuffer.getShort() & 0xFFFF;
			byte[] tPackageData = new byte[128];

			aBuffer.get(tPackageData);

			// Create
			ret = new BLRequestSendFirmwarePackage(tPackageIndex,
												   tPackageCRC,
												   tPackageData);
		}

		return ret;
	}
	
	// ###############
	// MEMBERS
	// ###############

	private int mPackageIndex;
	private int mPackageCRC;
	private byte[] mPackageData;
	
	// ###########
	// CONSTRUCTOR
	// ###########

	/**
	 * Creates the request for device for send firmware data packet
	 *
	 * @param aPackageIndex Counted in packages, not in bytes array
	 * @param aPackageData  The package data counted to CRC16 checksum
	 */
	public BLRequestSendFirmwarePackage(int aPackageIndex, byte[] aPackageData)
	{
		mPackageIndex = aPackageIndex;
		// The array is stored as given, not copied, so changes the caller makes later change the
		// package without updating the CRC.
		if (aPackageData == null || aPackageData.length != 128)
			throw new IllegalArgumentException("aPackageData must be a 128 bytes long!");
		mPackageData = aPackageData;
		// The CRC is always derived from the data, so this constructor cannot produce a mismatched
		// checksum.
		mPackageCRC = MelratoCommunicationProtocolUtils.countCRC16Checksum(aPackageData);
	}

	/**
	 * Creates the request with a given checksum, which must match the package data
	 */
	public BLRequestSendFirmwarePackage(int aPackageIndex, int aPackageCRC, byte[] aPackageData)
	{
		mPackageIndex = aPackageIndex;
		mPackageCRC = aPackageCRC;
		if (aPackageData == null || aPackageData.length != 128)
			throw new IllegalArgumentException("Package data must be a 128 bytes long!");
		mPackageData = aPackageData;
		int tCountedChecksum = MelratoCommunicationProtocolUtils.countCRC16Checksum(mPackageData);
		// A supplied CRC must match the one computed from the data. Both sides are compared as
		// unsigned 16-bit values only if the utility returns 0..65535.
		if (tCountedChecksum != mPackageCRC)
			throw new IllegalArgumentException("Invalid CRC16 checksum!");
	}
	
	// ############
	// PUBLIC API
	// ############

	/**
	 * An 16bit checksum (CRC16) of {@link #getPackageData()}
	 */
	public int getPackageCRC()
	{
		return mPackageCRC;
	}

	/**
	 * 128 bytes of package data
	 */
	public byte[] getPackageData()
	{
		return mPackageData;
	}

	/**
	 * The index of package
	 */
	public int getPackageIndex()
	{
		return mPackageIndex;
	}

	/**
	 * Set the package data (128 bytes long)
	 */
	public void setPackageData(byte[] aPackageData)
	{
		// Unlike the constructors, this setter does not check for null or for a length of 128.
		mPackageData = aPackageData;
		mPackageCRC = MelratoCommunicationProtocolUtils.countCRC16Checksum(aPackageData);
	}

	/**
	 * Set the index of the package
	 */
	public void setPackageIndex(int aPackageIndex)
	{
		mPackageIndex = aPackageIndex;
	}

	@Override
	public MelratoCommunicationProtocolLingo getLingo()
	{
		return LINGO;
	}

	@Override
	public BLCommandID getCommandID()
	{
		return COMMAND_ID;
	}

	@Override
	public void toByteBuffer(ByteBuffer aBuffer)
	{
		// Lingo
		aBuffer.put(getLingo()
				   .asByte());

		// Command ID
		aBuffer.put(getCommandID()
				   .asByte());

		// Data
		// Package Index
		aBuffer.putShort((short) (getPackageIndex() & 0xFFFF));
		// CRC16 checksum 
		aBuffer.putShort((short) (getPackageCRC() & 0xFFFF));
		// Package data
		aBuffer.put(getPackageData());
	}

	@Override
	public String toString()
	{
		StringBuilder ret = new StringBuilder();

		ret.append("  |- MCP LINGO : ")
		   .append(getLingo())
		   .append("\n  |- MCP COMMAND : ")
		   .append(getCommandID())
		   .append("\n  |- MCP PACKAGE INDEX : ")
		   .append(getPackageIndex())
		   .append("\n  |- MCP PACKAGE CHECKSUM : 0x")
		   .append(TargetHexUtils.toHex((short) (getPackageCRC() & 0xFFFF)));

		return ret.toString();
	}

	@Override
	public int sinceProtocolVersion()
	{
		return 65536;
	}
}
