/*
 * Computes a request signature. The key is the consumer secret plus "&", followed by the token
 * secret when one is given. The base string is HMAC-signed with that key, and the result is
 * Base64-encoded without line wraps and then URL-encoded as UTF-8.
 */
package com.melrato.vitadock.sync.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SignatureException;

public class Signer {
	
	public String calculateSignature (String baseSignatureString, String consumerSecret, String oauthTokenSecret) throws SignatureException, UnsupportedEncodingException
	{
		String signedKey = consumerSecret + "&";
		// A null or empty token secret leaves the key ending in "&".
		if(oauthTokenSecret != null && oauthTokenSecret.length() > 0)
		{
			signedKey = signedKey + oauthTokenSecret;
		}
		String signature = HmacShaEncoder.calculateRFC2104HMAC(baseSignatureString, signedKey);
		String encodedSignature = Base64.encodeToString(signature.getBytes(), Base64.NO_WRAP);
		String urlEncodedSignature = URLEncoder.encode(encodedSignature, "UTF-8");
		return urlEncodedSignature;
	}
}
