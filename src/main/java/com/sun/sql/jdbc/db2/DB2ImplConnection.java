package com.sun.sql.jdbc.db2;

import com.sun.sql.jdbc.base.BaseExceptions;
import com.sun.sql.jdbc.base.BaseWarnings;

import java.util.Map;

/*
 * The implementation of a DB2 connection: its connect properties and warnings.
 */

public class DB2ImplConnection {

	// The connect properties
	public Map<String, String> connectProps;

	// The connection's warnings
	public BaseWarnings warnings;

	// The constructor
	public DB2ImplConnection(Map<String, String> connectProps, BaseExceptions exceptions) {
		this.connectProps = connectProps;
		warnings = new BaseWarnings(exceptions);
	}

	// True when the "udbCompatible" property is "true", in any case
	public boolean isUDBCompatible() {
		return "true".equalsIgnoreCase(connectProps.get("udbCompatible"));
	}
}
