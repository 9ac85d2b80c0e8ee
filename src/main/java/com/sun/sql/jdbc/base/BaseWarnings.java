package com.sun.sql.jdbc.base;

import java.sql.SQLWarning;

/*
 * The chain of warnings of a connection.
 */

public class BaseWarnings {

	// Gives the numbered warning texts
	private BaseExceptions exceptions;

	// The first warning of the chain, or null
	private SQLWarning first;

	// The constructor
	public BaseWarnings(BaseExceptions exceptions) {
		this.exceptions = exceptions;
	}

	// Appends a numbered warning to the chain
	public void add(int id, String[] args) {
		SQLWarning warning = new SQLWarning(exceptions.getMessage(id, args), null, id);
		if (first == null) {
			first = warning;
		} else {
			first.setNextWarning(warning);
		}
	}

	// Returns the first warning, or null
	public SQLWarning get() {
		return first;
	}
}
