/*
 * Checked exception that adds nothing beyond a serial version id.
 */
package com.melrato.vitadock.sync.exceptions;

public class AccessTokenFailedException extends Exception {
	private static final long serialVersionUID = 1L;
}
