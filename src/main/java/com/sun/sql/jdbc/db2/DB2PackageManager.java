package com.sun.sql.jdbc.db2;

import com.sun.sql.jdbc.db2.drda.DRDACommunication;

/*
 * Controls creation and execution of DB2 packages.
 */

public class DB2PackageManager {

	// The communication layer of the connection
	private DRDACommunication comm;

	// The connection
	private DB2ImplConnection implConn;

	// The constructor
	public DB2PackageManager(DRDACommunication comm, DB2ImplConnection implConn) {
		this.comm = comm;
		this.implConn = implConn;
	}
}
