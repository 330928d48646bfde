package com.melrato.vitadock.sync;

/**
 * Constants shared by the OAuth requests to the sync server.
 */
public final class ServerConstants {

	/**
	 * Length of the oauth_nonce of each request (letters and digits). The code does not fix the
	 * value; 32 characters give far more combinations than a request can repeat.
	 */
	public static final int NONCE_LENGTH = 32;

	/**
	 * Holds constants only, so it is never instantiated.
	 */
	private ServerConstants() {
	}
}
