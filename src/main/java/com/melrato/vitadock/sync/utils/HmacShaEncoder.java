package com.melrato.vitadock.sync.utils;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.SignatureException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * RFC 2104 HMAC with SHA-256, the oauth_signature_method the requests announce.
 */
public final class HmacShaEncoder {

	private static final String HMAC_SHA256_ALGORITHM = "HmacSHA256";
	private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

	private HmacShaEncoder() {
	}

	/**
	 * Returns the HMAC-SHA256 of aData under aKey (both taken as UTF-8) as lower-case hex. Hex, because
	 * Signer calls getBytes() on the result and Base64-encodes those bytes: the result must be text
	 * that getBytes() keeps intact (raw MAC bytes in a String would not survive it) and not Base64
	 * already (Signer adds that itself).
	 */
	public static String calculateRFC2104HMAC(String aData, String aKey)
			throws SignatureException, UnsupportedEncodingException {
		byte[] rawHmac;
		try {
			Mac mac = Mac.getInstance(HMAC_SHA256_ALGORITHM);
			// Key and data both go in as UTF-8 bytes, so non-ASCII text signs the same on every
			// device.
			mac.init(new SecretKeySpec(aKey.getBytes("UTF-8"), HMAC_SHA256_ALGORITHM));
			rawHmac = mac.doFinal(aData.getBytes("UTF-8"));
		} catch (GeneralSecurityException e) {
			// Every crypto failure, such as a missing algorithm or a bad key, reaches callers as
			// one SignatureException.
			throw new SignatureException("Failed to generate HMAC: " + e.getMessage(), e);
		}
		// Two hex digits per byte: SHA-256 gives 32 bytes, so 64 characters.
		char[] hex = new char[rawHmac.length * 2];
		for (int i = 0; i < rawHmac.length; i++) {
			// The mask undoes sign extension: byte 0xA7 is -89, -89 >> 4 is -6, and -6 & 0x0f is
			// 10, so 'a', then 7 gives '7'.
			hex[2 * i] = HEX_DIGITS[(rawHmac[i] >> 4) & 0x0f];
			hex[2 * i + 1] = HEX_DIGITS[rawHmac[i] & 0x0f];
		}
		return new String(hex);
	}
}
