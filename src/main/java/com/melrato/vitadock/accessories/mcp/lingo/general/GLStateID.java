package com.melrato.vitadock.accessories.mcp.lingo.general;

import com.melrato.vitadock.accessories.TargetHexUtils;

/**
 * This IDs specifies a state of the accessory.
 */
public enum GLStateID {

    /** The accessory hardware is ready. */
    READY((byte) 0x00),

    /** The accessory is internally currently busy in processing and cannot run another application right now. */
    BUSY((byte) 0x01),

    /** Some application is currently running on that accessory. */
    RUNNING((byte) 0x02),

    /** The accessory hardware is currently in stand by mode. */
    STAND_BY((byte) 0x03),

    /** The accessory hardware is charging its batteries. */
    CHARGING((byte) 0x04),

    ;

    private byte mID;

    private GLStateID(final byte aID) {
        mID = aID;
    }

    public byte asByte() {
        return mID;
    }

    /**
     * Must stay in step with the constants above; adding a state means adding a case here too.
     */
    public static final GLStateID fromByte(final byte aID) {
        switch (aID) {
            // Any byte outside 0x00 to 0x04, including negative values, falls through to BUSY
            // below, so an unknown state never yields null and is read as not ready.
            case 0x00:
                return GLStateID.READY;
            case 0x01:
                return GLStateID.BUSY;
            case 0x02:
                return GLStateID.RUNNING;
            case 0x03:
                return GLStateID.STAND_BY;
            case 0x04:
                return GLStateID.CHARGING;
        }

        // unknown states are treated as busy
        return GLStateID.BUSY;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        StringBuilder builder;

        builder = new StringBuilder();
        // super.toString gives the constant name, so READY prints as READY (0x00).
        builder.append(super.toString());
        builder.append(" (0x");
        builder.append(TargetHexUtils.toHex(asByte()));
        builder.append(')');

        return builder.toString();
    }

}
