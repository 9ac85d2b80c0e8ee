package com.sun.sql.jdbc.base;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ResourceBundle;

/*
 * Makes the driver's SQLExceptions, numbered ones from the texts in BaseMessages.properties.
 */

public class BaseExceptions {

	// The numbered message texts
	private static ResourceBundle messages = ResourceBundle.getBundle("com.sun.sql.jdbc.base.BaseMessages");

	// Returns the text of a numbered message with its arguments filled in
	public String getMessage(int id, String[] args) {
		return MessageFormat.format(messages.getString(Integer.toString(id)), (Object[]) args);
	}

	public SQLException getException(int id) {
		return getException(id, null, null);
	}

	// The vendor code is the message number
	public SQLException getException(int id, String[] args, String sqlState) {
		return new SQLException(getMessage(id, args), sqlState, id);
	}

	public SQLException getException(Exception e) {
		return getException(e, null);
	}

	// Wraps an exception, which keeps its message and becomes the cause
	public SQLException getException(Exception e, String sqlState) {
		return new SQLException(e.getMessage(), sqlState, e);
	}
}
