package com.melrato.vitadock.utils;

import java.security.InvalidKeyException;

/**
 * AES helpers that TokenSecret calls to keep OAuth tokens and secrets only in encrypted hex form.
 * <p>
 * What they would decode are the app's own credentials, which the code hides from a reader
 * (SyncManager.getTargetAppTokenSecret), and the key TokenSecret passes ("YOUR_HEX_AES_KEY") is a
 * withheld placeholder. By this project's rule no working cipher is written here, no key is
 * invented and nothing is decoded: both methods end in an exception that says the key is withheld.
 * TokenSecret turns it into a TokenException, and the sync screens take their own error path.
 */
public final class CipherUtil {

	/**
	 * The same message for both methods, so callers can report either failure the same way.
	 */
	private static final String KEY_WITHHELD = "The AES key for the stored tokens is withheld";

	private CipherUtil() {
	}

	/**
	 * Always throws: the key is withheld, so nothing is encrypted.
	 */
	public static String encryptAESEncodeHex(String aHexKey, String aPlainText) throws InvalidKeyException {
		// Arguments are ignored; each call ends in this exception.
		throw new InvalidKeyException(KEY_WITHHELD);
	}

	/**
	 * Always throws: the key is withheld, so nothing is decrypted.
	 */
	public static String decryptAESDecodedHex(String aHexKey, String aHexCipherText) throws InvalidKeyException {
		// Arguments are ignored; each call ends in this exception.
		throw new InvalidKeyException(KEY_WITHHELD);
	}
}
