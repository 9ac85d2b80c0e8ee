package com.sun.sql.util;

import java.nio.charset.Charset;

/*
 * Maps one code page to Java strings.
 */

public class UtilTransliterator {

	// The Java charset of the code page
	public Charset charset;

	// The constructor
	public UtilTransliterator(Charset charset) {
		this.charset = charset;
	}
}
