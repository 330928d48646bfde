/*
 * Static helpers for the protocol's payload formats: a seven-byte timestamp, zero-terminated
 * strings and a 16-bit CRC. Reads and writes advance the buffer's position, so fields must be
 * handled in the order they appear.
 */
package com.melrato.vitadock.accessories.mcp;

import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.Date;

/**
 * Helper class that covers general stuff that is specific to the VitaDock Communication Protocol.
 */
public final class MelratoCommunicationProtocolUtils {

    public static final Date readTimestampFromByteBuffer(final ByteBuffer aPayload) {
        Calendar calendar = Calendar.getInstance();
        // the year is sent as two bytes: century and year of century
        short year = aPayload.getShort();
        // For a century byte C and a year byte Y the result is C * 100 + Y.
        year = (short) (((byte) ((year >>> 8) & 0xFF) * 100 + (byte) (year & 0xFF)) & 0xFFFF);
        // Arguments are evaluated left to right, so the next five bytes are month, day, hour,
        // minute, second; the month is decremented because Calendar months start at zero.
        calendar.set(year, aPayload.get() - 1, aPayload.get(), aPayload.get(), aPayload.get(), aPayload.get());

        return calendar.getTime();
    }

    public static final void writeTimestampToByteBuffer(final ByteBuffer aPayload, final Date aDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(aDate);

        int year = calendar.get(Calendar.YEAR) & 0xFFFF;
        aPayload.put((byte) ((year / 100) & 0xFF));
        aPayload.put((byte) ((year % 100) & 0xFF));
        aPayload.put((byte) ((calendar.get(Calendar.MONTH) + 1) & 0xFF));
        aPayload.put((byte) (calendar.get(Calendar.DAY_OF_MONTH) & 0xFF));
        aPayload.put((byte) (calendar.get(Calendar.HOUR_OF_DAY) & 0xFF));
        aPayload.put((byte) (calendar.get(Calendar.MINUTE) & 0xFF));
        aPayload.put((byte) (calendar.get(Calendar.SECOND) & 0xFF));
    }

    public static final String readStringFromByteBuffer(final ByteBuffer aPayload, final int aStringBytesLength) {
        // The length counts the terminator: with 6, five text bytes are read, one byte is skipped,
        // and the text is decoded with the platform default charset.
        byte[] utf8String = new byte[aStringBytesLength - 1];
        aPayload.get(utf8String);
        aPayload.get();

        return new String(utf8String);
    }

    public static final int writeStringToByteBuffer(final ByteBuffer aPayload, final String aStringData, final int aBytesLimit) {
        byte[] utf8StringData = aStringData.getBytes();

        int stringByteslength = utf8StringData.length;
        int byteLimit = aBytesLimit - 1;

        // A limit of zero or less means no truncation; otherwise text is cut to limit minus one
        // bytes, e.g. "abcdef" with limit 4 writes "abc" plus 0 and returns 4.
        if (byteLimit > -1 && stringByteslength > byteLimit) {
            stringByteslength = byteLimit;
        }

        aPayload.put(utf8StringData, 0, stringByteslength);
        // zero terminator
        aPayload.put((byte) 0);

        return stringByteslength + 1;
    }

    public static int countCRC16Checksum(byte[] aData) {
        final int length = aData.length;

        // init crc with 0xFFFF (one's complemented 0)
        int crc = 0xFFFF;
        int byteIndex;
        int bitIndex;
        int crcByte;
        int xorResult;

        for (byteIndex = 0; byteIndex < length; byteIndex++) {
            crcByte = (0x000000FF & aData[byteIndex]);
            for (bitIndex = 0; bitIndex < 8; bitIndex++) {
                // Bits go in most significant first: when the crc's top bit differs from the data
                // bit, the shifted crc is XORed with 0x1021; with no final XOR, an empty array
                // yields 0xFFFF.
                xorResult = ((0x00008000 & crc) >> 15) ^ ((0x00000080 & crcByte) >> 7);
                crc = ((0x0000FFFF & crc) << 1) & 0x0000FFFF;
                if (xorResult > 0x00000000) {
                    crc = ((0x0000FFFF & crc) ^ 0x00001021) & 0x0000FFFF;
                }
                crcByte = ((0x000000FF & crcByte) << 1) & 0x000000FF;
            }
        }

        return crc;
    }
}
