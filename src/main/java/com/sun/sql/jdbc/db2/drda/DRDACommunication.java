package com.sun.sql.jdbc.db2.drda;

import com.sun.sql.jdbc.base.BaseExceptions;
import com.sun.sql.jdbc.db2.DB2ImplConnection;
import com.sun.sql.jdbc.db2.DB2PackageManager;
import com.sun.sql.util.UtilException;
import com.sun.sql.util.UtilPagedTempBuffer;
import com.sun.sql.util.UtilSocketCreator;
import com.sun.sql.util.UtilTransliterator;
import com.sun.sql.util.UtilTransliteratorPool;

import java.io.IOException;
import java.net.Socket;
import java.sql.SQLException;

/*
 * Holds the socket, buffer, transliterators and server capabilities
 * used by a DRDA connection.
 */

public class DRDACommunication {

	// Library literals
	//
	static private String footprint = "$Revision:   3.17.1.6  $";

	// Server socket
	private Socket socket;

	// Buffer for communication with Server
	public byte[] socketBuffer;

	// Socket Buffer Size Property Handling
	private String socketBufferSizeStr;
	public int socketBufferSize;

	// sendStreamAsBlob Property Handling
	public String sendStreamAsBlobStr;
	public boolean sendStreamAsBlob;

	// A reference to the database exceptions handler
	public BaseExceptions exceptions;

	// The Transliterator Pool
	public UtilTransliteratorPool transliteratorPool;

	// The Transliterator used to communicate with the server.
	public UtilTransliterator defaultCCSIDTransliterator;

	// DRDA data streams need to send three CCSID values to the server...

	// The Server CCSID SBCS value
	public int sbcs;

	// The Server CCSID DBCS value
	public int dbcs;

	// The Server CCSID MBCS Value
	public int mbcs;

	// The Transliterators used to map between server side and Java UNICODE strings
	public UtilTransliterator SingleByteServerTransliterator; // server SBCS to UNICODE
	public UtilTransliterator DoubleByteServerTransliterator; // server DBCS to UNICODE
	public UtilTransliterator MultiByteServerTransliterator;  // server MBCS to UNICODE

	// The client CCSID SBCS,DBCS and MBCS Values
	public int clientSBCS = 1252;
	public int clientDBCS = 1200;
	public int clientMBCS = 1208;

	// The Transliterators used to map between client side and Java UNICODE strings
	public UtilTransliterator SingleByteClientTransliterator; // client SBCS to UNICODE
	public UtilTransliterator DoubleByteClientTransliterator; // client DBCS to UNICODE
	public UtilTransliterator MultiByteClientTransliterator;  // client MBCS to UNICODE

	public int DDMAgentLevel = 0;    // client has no agent level list...
	public int SQLAMLevel = 0;       // set in ACCRDBACK (if client sends 0) or ACCSECACK

	public int SYNCPTMGRLevel = 0;   // always 0 client does no commit/rollback
	public int RSYNCMGRLevel = 0; 	 // always 0 client does not support
	public int CCSIDMGRLevel = 0; 	 // always 0.   No UCS2 client should take effect

	public int SECMGRLevel = 0;      // always 0 (will be set in ACCSECACK if client library changes)
	public int CMNTCPIPLevel = 0;    // always 0 (will be set in ACCSECACK if client library changes)
	public int RDBLevel = 0;         // always 0 (will be set in ACCSECACK if client library changes)

	// The Server's External Name set in EXCSATACK
	public String ServerExternalName = null;

	// The Server's Class Name set in EXCSATACK
	public String ServerClassName = null;

	// The Server's name set in EXCSATACK
	public String ServerName = null;

	// The Server's Release Level set in EXCSATACK
	public String ServerReleaseLevel = null;

	// The Server's product id set in EXCSATACK
	public String ServerProductID = null;

	// The Server Data Length Type set in EXCSATACK
	public String ServerTypDefname = null;

	// Is the server big Endian or not
	public boolean isServerBigEndianOS;

	// The protocol implementation requires the connection implementation
	//
	public DB2ImplConnection implConn;

	// The type of Server OS
	public int serverOS = 0;

	// Server Major Version
	public int serverMajorVersion = 0;

	// Server Minor Version
	public int serverMinorVersion = 0;

	// The Server Type (0 is unknown)
	public int serverType = 0;

	// Properties for DB2 UDB

	// Setting this property causes the driver to try and send inline lob data
	// up to full size.
	public boolean enableFullSizeLobs;

	// If true describe param is sent ...
	public boolean enableDescribeParam;

	// If true prepared statement is sent to the server again ...
	public boolean enableRealStoredProcPrepare;

	// If true a real bigint is used
	public boolean enableRealBigint;

	// Whether the server loses prepared statement state on Commit
	public boolean losesPreparedStateOnCommit;

	// Whether the server supports cancel
	public boolean supportsCancel;

	// Whether DRDA batch emulation is supported
	public boolean supportsDRDABatchEmulation;

	// Whether the server clears the auto-gen id register on commit
	public boolean clearsAutoGenRegisterOnCommit;

	// Whether the server allows inserting into a varchar as a clob
	public boolean allowsInsertIntoVarcharAsClob;

	// Controls creation/execution of DB2 packages
	public DB2PackageManager packageManager;

	// The constructor 
	public DRDACommunication(DB2ImplConnection implConn,
			String host,
			String port,
			BaseExceptions exceptions)
	throws SQLException {

		this.exceptions = exceptions;

		enableFullSizeLobs = false;
		enableDescribeParam = false;  // Should Prepare do Describe Parameters ?
		enableRealStoredProcPrepare = false; // Should Stored procedures really be re-prepared
		enableRealBigint = false;
		losesPreparedStateOnCommit = false; // does server lose prepared state on commit
		supportsCancel = false; // supports cancel (defaults to false)
		// setServerInfo turns this off for OS/400 and for version 8 servers.
		clearsAutoGenRegisterOnCommit = true; // default to legacy behavior
		allowsInsertIntoVarcharAsClob = false; // default to legacy behavior

		// Handle the "sendStreamAsBlob" property
		sendStreamAsBlobStr = implConn.connectProps.get("sendStreamAsBlob");

		if (sendStreamAsBlobStr == null) {
			sendStreamAsBlob = false;
		} else if ("com.sun.sql".endsWith("sun") == false) {
			// Only "true", in any case, turns this on; any other value leaves it false.
			sendStreamAsBlob = sendStreamAsBlobStr.equalsIgnoreCase("true");
		} else {
			sendStreamAsBlob = false;
		}

		packageManager = new DB2PackageManager(this, implConn);

		// Handling for the "SocketBufferSize" property ...
		// the assumed default is 32767
		socketBufferSizeStr = implConn.connectProps.get("socketBufferSize");
		if (socketBufferSizeStr == null) {
			socketBufferSize = 32767;
		} else {
			// A non-numeric value throws NumberFormatException here, before any socket is opened.
			socketBufferSize = Integer.parseInt(socketBufferSizeStr);
			socketBufferSize = socketBufferSize * 1024;
			// The property is in kilobytes and is multiplied here, so "64" gives 65536 bytes;
			// accepted values are 1 to 2048 KB (1024 to 2097152 bytes). The default of 32767 is
			// already in bytes and skips this check.
			if (socketBufferSize < 1024 || socketBufferSize > (1024 * 2048)) {
				throw exceptions.getException(7099);
			}
		}

		socketBuffer = new byte[socketBufferSize];

		packageManager = new DB2PackageManager(this, implConn);

		try {
			// A non-numeric port also lands in the catch below, so it is handled like a failed
			// connect.
			socket = UtilSocketCreator.getSocket(host,
					(Integer.parseInt(port)));
		} catch (Exception e) {

			String alternateServers = implConn.connectProps.get("alternateServers");

			// An empty list counts as no list; the primary server's message is reported with
			// SQLState 08001.
			if (alternateServers == null || alternateServers.length() <= 0) {
				throw exceptions.getException(6001,
						new String[] { e.getMessage() },
						"08001");
			}

			// An alternate servers list was specified. Try other servers ...
			String warnings[] = new String[2];
			try {
				socket = UtilSocketCreator.getSocket(alternateServers, warnings);
				// Warning 7098 is added only after an alternate server has accepted the
				// connection.
				implConn.warnings.add(7098, warnings);
			} catch (Exception e1) {
				throw exceptions.getException(e1);
			}
		}

		// Set only after a socket has been opened; if every server fails, the constructor throws
		// first.
		this.implConn = implConn;

		// Create the Transliterator Pool enough to hold the set used in a DRDA connection
		transliteratorPool = new UtilTransliteratorPool(10);

	}

	// Create a Reader on this Data Stream
	public DRDAByteOrderedDataReader createReader () {
		// defaultCCSIDTransliterator is null until setClientSideTransliteration has run.
		return new DRDAByteOrderedDataReader(defaultCCSIDTransliterator,this);
	}

	// Create a Reader on a PagedTempBuffer ...
	public DRDAByteOrderedDataReader createReader (UtilPagedTempBuffer buffer, int length) {
		return new DRDAByteOrderedDataReader(buffer,length,defaultCCSIDTransliterator,this);
	}

	// Set up the Client Side of the Transliteration
	public void setClientSideTransliteration () throws SQLException {

		try {
			// The connection initialization transport layer uses code page 500
			defaultCCSIDTransliterator = transliteratorPool.getTransliteratorForCodePage(Integer.toString(500));

			if (isUDBCompatible()) {
				// In UDB mode the single-byte client code page becomes the same as the multi-byte
				// one.
				clientSBCS = 1208; // UTF-8 client mode
			}

			SingleByteClientTransliterator = transliteratorPool.getTransliteratorForCodePage(Integer.toString(clientSBCS)); 
			DoubleByteClientTransliterator = transliteratorPool.getTransliteratorForCodePage(Integer.toString(clientDBCS)); 
			MultiByteClientTransliterator = transliteratorPool.getTransliteratorForCodePage(Integer.toString(clientMBCS));
			// Server CCSIDs start equal to the client ones, so without later changes both sides
			// use the same code pages.
			sbcs = clientSBCS;
			dbcs =	clientDBCS;
			mbcs = clientMBCS;
		} catch (UtilException e) {
			throw exceptions.getException(e,"08001");
		}
	}

	// Set up the Server Side of the Transliteration
	public void setServerSideTransliteration () throws SQLException {

		try {
			// Reads sbcs, dbcs and mbcs, which are 0 until setClientSideTransliteration sets them,
			// so that method must run first.
			SingleByteServerTransliterator = transliteratorPool.getTransliteratorForCodePage(Integer.toString(sbcs)); 
			DoubleByteServerTransliterator = transliteratorPool.getTransliteratorForCodePage(Integer.toString(dbcs)); 
			MultiByteServerTransliterator = transliteratorPool.getTransliteratorForCodePage(Integer.toString(mbcs));
		} catch (UtilException e) {
			throw exceptions.getException(e,"08001");
		}
	}

	/*
	 * This routine adjusts the SQLAM level seen from the server
	 * according to the known server type.
	 */
	public void fixSQLAMLevels () throws SQLException {

		// Types 7 and 8 are set only by setServerInfo, so this must run after it; unknown non-host
		// versions also become type 7 and so get level 5.
		if (serverType == 7 || serverType == 8) {
			SQLAMLevel = 5;
		}
	}

	// Should this driver use the IBM DB2 UDB Class Libraries or not...
	public boolean isUDBCompatible() {
		return (implConn.isUDBCompatible());
	} 

	// Set the Server based information as is needed ...
	public void setServerInfo () {

		// Map the Server  OS
		if (ServerClassName.equalsIgnoreCase("QDB2/NT")) {
			serverOS = 1;	// Windows NT
		} else if (ServerClassName.equalsIgnoreCase("QDB2/LINUX")) {
			serverOS = 4;	// Linux
		} else if (ServerClassName.equalsIgnoreCase("QDB2/LINUX390")) {
			serverOS = 7;	// Linux S/390
		} else if (ServerClassName.equalsIgnoreCase("QDB2/6000")) {
			serverOS = 2;	// AIX
		} else if (ServerClassName.equalsIgnoreCase("QDB2/SUN")) {
			serverOS = 5;	// SUN
		} else if (ServerClassName.equalsIgnoreCase("QDB2/HPUX")) {
			serverOS = 6;	// HPUX	
		} else if (ServerClassName.equalsIgnoreCase("QDB2")) {
			serverOS = 3;	// OS390
		} else if (ServerClassName.equalsIgnoreCase("QAS")) {
			serverOS = 8;	// OS400
		} else {
			serverOS = 1;
		}

		// Is the server OS400, if so we map the V and R to a serverType
		if (serverOS == 8) {

			// The flags here only move away from the constructor defaults; nothing is reset, so a
			// second call keeps earlier settings.
			clearsAutoGenRegisterOnCommit = false;

			// OS/400 version 5.1 maps to type 2, every other 5.x (5.0 included) to type 3, and any
			// other major version to type 1.
			if (serverMajorVersion == 5) {

				if (serverMinorVersion == 1) {

					serverType = 2;
					losesPreparedStateOnCommit = true;
				} else {

					serverType = 3;
					enableDescribeParam = true;
					enableRealStoredProcPrepare = true;
					enableFullSizeLobs = true;
				}
			} else {

				losesPreparedStateOnCommit = true;
				serverType = 1;
			}

			enableRealBigint = true;
		} else  if (serverOS == 3) {

			// Use inline LOB's and do Describe Input
			enableFullSizeLobs = true;
			enableDescribeParam = true;
			losesPreparedStateOnCommit = true;

			// Calculate the server type from the major version
			if (serverMajorVersion == 6) {
				serverType = 5; // version 6
			} else  if (serverMajorVersion == 7) {
				serverType = 6; // version 7
			} else {
				serverType = 6; // default to version 7
			}
		} else {

			// Calculate the server type from the major version
			if(serverMajorVersion == 6) {
				serverType = 7;
			} else if(serverMajorVersion == 7) {
				serverType = 8;
			} else if(serverMajorVersion == 8) {
				serverType = 9; // version 8
				enableFullSizeLobs = true;
				enableDescribeParam = true;
				enableRealStoredProcPrepare = true;
				enableRealBigint = true;
				supportsCancel = true;
				supportsDRDABatchEmulation = true;
				clearsAutoGenRegisterOnCommit = false;
				allowsInsertIntoVarcharAsClob = true;
			} else {
				serverType = 7;
			}	
		}

		// At this point we need the Server Data Type required
		if (ServerTypDefname.equalsIgnoreCase("QTDSQL370")) {
			isServerBigEndianOS = true;		// MVS Mainframe
		} else if (ServerTypDefname.equalsIgnoreCase("QTDSQL400")) {
			isServerBigEndianOS = true;		// AS/400  
		} else if (ServerTypDefname.equalsIgnoreCase("QTDSQLX86")) {
			isServerBigEndianOS = false;	// Intel
		} else if (ServerTypDefname.equalsIgnoreCase("QTDSQLASC")) {
			isServerBigEndianOS = true;		// DDM reference machine
		} else if (ServerTypDefname.equalsIgnoreCase("QTDSQLVAX")) {
			isServerBigEndianOS = false;	// DEC Vax
		} else {
			isServerBigEndianOS = false;	// Default to Intel
		}
	}

	// Returns the socket used by this DRDA communications object
	public Socket getSocket() {
		return socket;
	}

	// Close the socket used by this DRDA communications object
	public void close() {
		try {
			// Close failures are ignored so that shutdown always completes.
			socket.close();
		} catch (IOException e) {
			// Best effort
		}
	}
}
