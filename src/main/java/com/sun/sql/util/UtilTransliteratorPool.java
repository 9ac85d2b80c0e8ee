package com.sun.sql.util;

import java.nio.charset.Charset;
import java.util.HashMap;

/*
 * Holds one transliterator per code page.
 */

public class UtilTransliteratorPool {

	// The transliterators made so far, by code page
	private HashMap<String, UtilTransliterator> transliterators;

	// The constructor
	public UtilTransliteratorPool(int size) {
		transliterators = new HashMap<String, UtilTransliterator>(size);
	}

	// Returns the transliterator for an IBM CCSID, made on first use
	public UtilTransliterator getTransliteratorForCodePage(String codePage) throws UtilException {
		UtilTransliterator transliterator = transliterators.get(codePage);
		if (transliterator == null) {
			// Java names most CCSIDs ibm-N, but not UTF-16 (1200) and UTF-8 (1208)
			String name = codePage.equals("1200") ? "UTF-16BE" : codePage.equals("1208") ? "UTF-8" : "ibm-" + codePage;
			try {
				transliterator = new UtilTransliterator(Charset.forName(name));
			} catch (IllegalArgumentException e) {
				throw new UtilException("No transliterator for code page " + codePage);
			}
			transliterators.put(codePage, transliterator);
		}
		return transliterator;
	}
}
