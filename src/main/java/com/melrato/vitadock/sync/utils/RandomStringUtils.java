package com.melrato.vitadock.sync.utils;

import java.security.SecureRandom;

/**
 * Random strings for OAuth nonces, drawn from a SecureRandom (which is thread-safe).
 */
public final class RandomStringUtils {

	private static final String ALPHANUMERIC = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	private static final SecureRandom RANDOM = new SecureRandom();

	private RandomStringUtils() {
	}

	/**
	 * Returns aCount characters, each an ASCII letter or digit.
	 */
	public static String randomAlphanumeric(int aCount) {
		// aCount 0 gives an empty string; a negative count throws when the array is made.
		char[] chars = new char[aCount];
		for (int i = 0; i < aCount; i++) {
			// Each of the 62 characters is equally likely.
			chars[i] = ALPHANUMERIC.charAt(RANDOM.nextInt(ALPHANUMERIC.length()));
		}
		return new String(chars);
	}
}
