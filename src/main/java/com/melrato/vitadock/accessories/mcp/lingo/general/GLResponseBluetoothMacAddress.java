/*
 * Models the general-lingo reply carrying the accessory's six-byte Bluetooth MAC address,
 * answering the MAC address request. createFromByteBuffer copies exactly six payload bytes into a
 * new array for the constructor. toByteBuffer writes the lingo byte, the two-byte command ID and
 * the six address bytes, and toString prints the address in hex.
 */
package com.melrato.vitadock.accessories.mcp.lingo.general;

import com.melrato.vitadock.accessories.TargetHexUtils;
import com.melrato.vitadock.accessories.llcp.LowLevelException;
import com.melrato.vitadock.accessories.llcp.LowLevelStatus;
import com.melrato.vitadock.accessories.mcp.MelratoCommunicationProtocolLingo;

import java.nio.ByteBuffer;

public class GLResponseBluetoothMacAddress implements IGLResponse {

    public static final GLCommandID COMMAND_ID = GLCommandID.RESPONSE_BLUETOOTH_MAC_ADDRESS;

    public static final MelratoCommunicationProtocolLingo LINGO = MelratoCommunicationProtocolLingo.GENERAL;

    public static final GLCommandID RESPONSE_TO_COMMAND_ID = GLCommandID.REQUEST_BLUETOOTH_MAC_ADDRESS;

    public static final GLResponseBluetoothMacAddress createFromByteBuffer(ByteBuffer aBuffer) throws LowLevelException {
        // A null buffer yields null; any payload other than exactly six bytes, with the header
        // already consumed, fails with BAD_PARAMETER.
        if(aBuffer == null)
            return null;
        else if(aBuffer.remaining() != 6)
            throw new LowLevelException(LowLevelStatus.BAD_PARAMETER);
        // Only a six-byte payload passes the check above, so this read consumes the whole
        // remaining buffer.
        byte[] macAddress = new byte[6];
        aBuffer.get(macAddress);
        return new GLResponseBluetoothMacAddress(macAddress);
    }

    private byte[] mMACAddress;

    /**
     * A null or wrong-length array is replaced by six zero bytes, so toByteBuffer always writes
     * exactly six address bytes; a valid array is stored as given, not copied.
     */
    public GLResponseBluetoothMacAddress(byte[] aMACAddress) {
        if(aMACAddress == null || aMACAddress.length != 6)
            aMACAddress = new byte[6];
        mMACAddress = aMACAddress;
    }

    /**
     * Returns the stored array itself, so changes a caller makes to it show up in later encoding
     * and toString output.
     */
    public byte[] getMACAddress() {
        return mMACAddress;
    }

    @Override
    public MelratoCommunicationProtocolLingo getLingo() {
        return LINGO;
    }

    @Override
    public GLCommandID getCommandID() {
        return COMMAND_ID;
    }

    @Override
    public GLCommandID getCorrespondingCommandID() {
        return RESPONSE_TO_COMMAND_ID;
    }

    @Override
    public void toByteBuffer(ByteBuffer aBuffer) {
        aBuffer.put(getLingo().asByte());
        aBuffer.putShort(getCommandID().asShort());
        aBuffer.put(getMACAddress());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("  |- MCP LINGO : ");
        sb.append(getLingo());
        sb.append("\n  |- MCP COMMAND : ");
        sb.append(getCommandID());
        sb.append("\n  |- MCP ACKNOWLADGED COMMAND : ");
        sb.append(getCorrespondingCommandID());
        sb.append("\n  |- MCP BLUETOOTH MAC ADDRESS : ");
        sb.append(TargetHexUtils.toHex(getMACAddress()));
        return sb.toString();
    }

    @Override
    public int sinceProtocolVersion() {
        return 0x20000;
    }
}
