/*
 * Lists the protocol's lingos, each tied to one identifying byte; asByte and fromByte convert
 * between the two, and toString appends the byte in hex.
 */
package com.melrato.vitadock.accessories.mcp;

import android.util.Log;

import com.melrato.vitadock.accessories.TargetHexUtils;

/**
 * Enum which contains all lingos supported by the Melrato Communication Protocol (MCP).
 */
public enum MelratoCommunicationProtocolLingo {
    GENERAL((byte) 0), TARGET_SCALE((byte) 0x04), BOOT_LOADER((byte) 0x10);

    public byte asByte() {
        return mID;
    }

    public static MelratoCommunicationProtocolLingo fromByte(byte aID) {
        MelratoCommunicationProtocolLingo lingo = null;

        switch (aID) {
        case 0:
            lingo = GENERAL;
            break;
        case 0x04:
            lingo = TARGET_SCALE;
            break;
        case 0x10:
            lingo = BOOT_LOADER;
            break;
        // Any byte other than the three known IDs is logged and yields null, so callers must check
        // the result.
        default:
            Log.e("MCPLingo.fromByte", "Could not identify lingo with id = "
                    + aID);
            break;
        }

        return lingo;
    }

    @Override
    public String toString() {

        return super.toString() + " (0x" + TargetHexUtils.toHex(asByte()) + ")";
    }

    /**
     * Set once by the constructor and returned by asByte.
     */
    private byte mID;

    MelratoCommunicationProtocolLingo(final byte aID) {
        mID = aID;
    }
}
