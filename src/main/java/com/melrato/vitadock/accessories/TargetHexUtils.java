/*
 * Formats bytes, shorts, ints, byte arrays and byte buffers as fixed-width uppercase hex text. The
 * array and buffer overloads reuse the single-byte formatter and separate the bytes with dots.
 */
package com.melrato.vitadock.accessories;

import java.nio.ByteBuffer;

/**
 * Utils which transforms binary data to hex representation.
 */

public final class TargetHexUtils {
    /**
     * Masking makes negative bytes print as two digits, for example -1 gives "FF", and small
     * values are left-padded, for example 5 gives "05".
     */
    public static final String toHex(byte aByte) {
        if (aByte == 0) {
            return "00";
        }
        String result = Integer.toHexString(0xFF & aByte);
        if (result.length() < 2) {
            result = "0" + result;
        }
        else if (result.length() > 2) {
            result = result.substring(result.length() - 2, result.length());
        }
        return result.toUpperCase();
    }

    /**
     * The value is masked to 16 bits and padded to four digits, for example (short) -2 gives
     * "FFFE" and 0x1A gives "001A".
     */
    public static final String toHex(short aShort) {
        if (aShort == 0) {
            return "0000";
        }
        String result = Integer.toHexString(0xFFFF & aShort);
        if (result.length() < 4) {
            do {
                result = "0" + result;
            } while (result.length() < 4);
        }
        else if (result.length() > 4) {
            result = result.substring(result.length() - 4, result.length());
        }
        return result.toUpperCase();
    }

    /**
     * Negative values already produce eight two's-complement digits, so only positive values need
     * padding.
     */
    public static final String toHex(int aInt) {
        if (aInt == 0) {
            return "00000000";
        }
        String result = Integer.toHexString(aInt);
        if (result.length() < 8) {
            do {
                result = "0" + result;
            } while (result.length() < 8);
        }
        return result.toUpperCase();
    }

    public static final String toHex(byte[] aData) {
        if (aData == null) {
            return "@null";
        }
        StringBuilder result = new StringBuilder();
        for (byte b : aData) {
            result.append(toHex(b));
            result.append('.');
        }
        if (result.length() > 0) {
            result.setCharAt(result.length() - 1, ' ');
        }
        else {
            result.append("@empty");
        }
        return result.toString();
    }

    /**
     * Reads the bytes from position to limit with get(), which leaves the buffer with no remaining
     * bytes. Callers must rewind or duplicate it to read it again.
     */
    public static final String toHex(ByteBuffer aData) {
        if (aData == null) {
            return "@null";
        }
        StringBuilder result = new StringBuilder();
        while (aData.hasRemaining()) {
            result.append(toHex(aData.get()));
            result.append('.');
        }
        if (result.length() > 0) {
            result.setCharAt(result.length() - 1, ' ');
        }
        else {
            result.append("@empty");
        }
        return result.toString();
    }


}
