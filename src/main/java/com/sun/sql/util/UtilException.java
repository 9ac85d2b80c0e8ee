package com.sun.sql.util;

/*
 * A failure in the utility classes, such as a code page with no Java charset.
 */

public class UtilException extends Exception {

	// The constructor
	public UtilException(String message) {
		super(message);
	}
}
