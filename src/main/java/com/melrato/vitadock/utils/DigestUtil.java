package com.melrato.vitadock.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests stored and compared as text (profile passwords, the sync device id).
 */
public final class DigestUtil {

	private DigestUtil() {
	}

	/**
	 * SHA-256 of the UTF-8 bytes of aText as 64 lower-case hex digits.
	 */
	public static String getSHA256HexDigest(String aText) throws NoSuchAlgorithmException {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(aText.getBytes(Charset.forName("UTF-8")));
		StringBuilder sb = new StringBuilder(digest.length * 2);
		for (byte b : digest) {
			// The & 0xF drops the sign extension of negative bytes: byte -1 (0xFF) gives "ff". The
			// high digit comes first.
			sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
		}
		return sb.toString();
	}
}
