/*
 * Models the general-lingo reply that carries a battery charge level, answering the battery charge
 * request. createFromByteBuffer decodes a one-byte payload into an instance. toByteBuffer writes
 * the lingo byte, the two-byte command ID and that charge byte, and toString renders the fields as
 * an indented tree. The constructor clamps the value into the range -1 (NO_BATTERY) to 100.
 */
package com.melrato.vitadock.accessories.mcp.lingo.general;

import com.melrato.vitadock.accessories.llcp.LowLevelException;
import com.melrato.vitadock.accessories.llcp.LowLevelStatus;
import com.melrato.vitadock.accessories.mcp.MelratoCommunicationProtocolLingo;

import java.nio.ByteBuffer;

public class GLResponseBatteryChargeInformations implements IGLResponse {

    /**
     * Sentinel charge value meaning no battery is present; it is also the lower clamp bound in the
     * constructor and the value toString prints as NO BATTERY.
     */
    public static final byte NO_BATTERY = (byte)-1;

    public static final GLCommandID COMMAND_ID = GLCommandID.RESPONSET_BATTERY_CHARGE_PERCENTAGE;

    public static final MelratoCommunicationProtocolLingo LINGO = MelratoCommunicationProtocolLingo.GENERAL;

    public static final GLCommandID RESPONSE_TO_COMMAND_ID = GLCommandID.REQUEST_BATTERY_CHARGE_PERCENTAGE;

    public static final GLResponseBatteryChargeInformations createFromByteBuffer(ByteBuffer aBuffer) throws LowLevelException {
        // A null buffer yields null rather than an exception, so callers must check the result.
        if(aBuffer == null)
            return null;
        // The buffer must hold exactly the one payload byte, so the lingo and command header must
        // already have been consumed; any other length fails with BAD_PARAMETER.
        if(aBuffer.remaining() != 1)
            throw new LowLevelException(LowLevelStatus.BAD_PARAMETER);
        return new GLResponseBatteryChargeInformations(aBuffer.get());
    }

    public byte mChargePercentage;

    public GLResponseBatteryChargeInformations(byte aChargePercentage) {
        // A byte tops out at 127, so only 101 to 127 reach this clamp, e.g. 120 becomes 100;
        // values below -1, e.g. -5, become NO_BATTERY.
        if(aChargePercentage > 100)
            aChargePercentage = 100;
        if(aChargePercentage < NO_BATTERY)
            aChargePercentage = NO_BATTERY;
        mChargePercentage = aChargePercentage;
    }

    public byte getChargePercentage() {
        return mChargePercentage;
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
    public int sinceProtocolVersion() {
        return 0x20000;
    }

    @Override
    public GLCommandID getCorrespondingCommandID() {
        return RESPONSE_TO_COMMAND_ID;
    }

    @Override
    public void toByteBuffer(ByteBuffer aBuffer) {
        aBuffer.put(getLingo().asByte());
        aBuffer.putShort(getCommandID().asShort());
        aBuffer.put(getChargePercentage());
    }

    @Override
    public String toString() {
        final byte chargePercentage = getChargePercentage();
        final StringBuilder sb = new StringBuilder();
        sb.append("  |- MCP LINGO : "); sb.append(getLingo());
        sb.append("\n  |- MCP COMMAND : "); sb.append(getCommandID());
        sb.append("\n  |- MCP ACKNOWLADGED COMMAND : "); sb.append(getCorrespondingCommandID());
        sb.append("\n  |- MCP BATTERY CHARGE PERCENTAGE : "); sb.append(chargePercentage != NO_BATTERY ? String.valueOf(chargePercentage) : "NO BATTERY");
        return sb.toString();
    }
}
