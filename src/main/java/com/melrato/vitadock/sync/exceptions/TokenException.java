/*
 * Checked exception with a no-argument form and one that wraps another exception as its cause.
 */
package com.melrato.vitadock.sync.exceptions;

public class TokenException extends Exception {
	private static final long serialVersionUID = -7563442380074470780L;

	public TokenException() {

	}

	public TokenException(Exception e) {
		super(e);
	}
}
