/*
 * Checks that DRDACommunication connects, reads its connect properties, falls back to alternate
 * servers, sets up client and server transliterators, maps a server description to OS, type, flags
 * and SQLAM level, makes readers and closes. Before each test, setUp opens a listening port and
 * finds a refused one; tearDown closes the listener. The open helper builds connect properties
 * from name/value pairs. assertRefused checks the vendor code and SQLState of the SQLException
 * that a failed open throws. describe sets the server description and then calls setServerInfo
 * before fixSQLAMLevels.
 */
package com.sun.sql.jdbc.db2.drda;

import static org.junit.Assert.*;

import com.sun.sql.jdbc.base.BaseExceptions;
import com.sun.sql.jdbc.db2.DB2ImplConnection;
import com.sun.sql.util.UtilPagedTempBuffer;

import java.net.ServerSocket;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/*
 * Tests DRDACommunication; a loopback ServerSocket stands in for the DB2 server.
 */

public class DRDACommunicationTest {

	/**
	 * This listener accepts the test connections and is made anew for each test.
	 */
	private ServerSocket server;
	private String port;
	private String refusedPort;

	@Before
	public void setUp() throws Exception {
		server = new ServerSocket(0);
		port = Integer.toString(server.getLocalPort());
		// The port is bound and then closed at once, so nothing listens on refusedPort and
		// connects to it are refused.
		ServerSocket closed = new ServerSocket(0);
		refusedPort = Integer.toString(closed.getLocalPort());
		closed.close();
	}

	@After
	public void tearDown() throws Exception {
		server.close();
	}

	// Opens a DRDACommunication to port with the given connect properties
	private DRDACommunication open(String port, String... props) throws SQLException {
		Map<String, String> connectProps = new HashMap<String, String>();
		// props is read as name, value pairs, so an odd count throws
		// ArrayIndexOutOfBoundsException on the last name.
		for (int i = 0; i < props.length; i += 2) {
			connectProps.put(props[i], props[i + 1]);
		}
		BaseExceptions exceptions = new BaseExceptions();
		// Each call makes its own BaseExceptions, which the connection's warnings and the
		// communication share.
		return new DRDACommunication(new DB2ImplConnection(connectProps, exceptions), "localhost", port, exceptions);
	}

	// Asserts that opening fails with the given vendor code and SQLState
	private void assertRefused(int code, String sqlState, String port, String... props) {
		try {
			open(port, props);
			// fail throws an AssertionError, not an SQLException, so the catch below lets it
			// through and the test fails.
			fail("connected");
		} catch (SQLException e) {
			assertEquals(code, e.getErrorCode());
			assertEquals(sqlState, e.getSQLState());
		}
	}

	@Test
	public void connectSetsBufferAndSendStreamAsBlob() throws Exception {
		DRDACommunication comm = open(port);
		assertTrue(comm.getSocket().isConnected());
		// Without socketBufferSize the buffer is 32767 bytes; with "64" it is 65536 bytes, which
		// is 64 × 1024.
		assertEquals(32767, comm.socketBuffer.length);
		assertFalse(comm.sendStreamAsBlob);
		comm = open(port, "socketBufferSize", "64", "sendStreamAsBlob", "TRUE");
		assertEquals(65536, comm.socketBuffer.length);
		assertTrue(comm.sendStreamAsBlob);
		// Only "true", in any case, turns sendStreamAsBlob on; "yes" leaves it off.
		assertFalse(open(port, "sendStreamAsBlob", "yes").sendStreamAsBlob);
		// Sizes 0 and 2049 are both rejected with vendor code 7099 and no SQLState.
		assertRefused(7099, null, port, "socketBufferSize", "0");
		assertRefused(7099, null, port, "socketBufferSize", "2049");
	}

	@Test
	public void refusedConnectTriesAlternateServers() throws Exception {
		// A refused primary with no alternateServers, or with an empty value, gives vendor code
		// 6001 and SQLState 08001.
		assertRefused(6001, "08001", refusedPort);
		assertRefused(6001, "08001", refusedPort, "alternateServers", "");
		String alternates = "localhost:" + refusedPort + ",localhost:" + port;
		// The first alternate is refused as well, so the list is walked on until the listening
		// port accepts.
		DRDACommunication comm = open(refusedPort, "alternateServers", alternates);
		assertEquals(server.getLocalPort(), comm.getSocket().getPort());
		// Connecting through an alternate adds warning 7098, whose message ends with the host:port
		// that accepted.
		assertEquals(7098, comm.implConn.warnings.get().getErrorCode());
		assertTrue(comm.implConn.warnings.get().getMessage().endsWith("localhost:" + port));
		// When every alternate is refused, the expected error has vendor code 0 and no SQLState.
		assertRefused(0, null, refusedPort, "alternateServers", "localhost:" + refusedPort);
	}

	@Test
	public void clientSideTransliteration() throws Exception {
		DRDACommunication comm = open(port);
		comm.setClientSideTransliteration();
		// The defaults are IBM500 for the CCSID, windows-1252 for single byte, UTF-16BE for double
		// byte and UTF-8 for multibyte, with sbcs 1252.
		assertEquals("IBM500", comm.defaultCCSIDTransliterator.charset.name());
		assertEquals("windows-1252", comm.SingleByteClientTransliterator.charset.name());
		assertEquals("UTF-16BE", comm.DoubleByteClientTransliterator.charset.name());
		assertEquals("UTF-8", comm.MultiByteClientTransliterator.charset.name());
		assertEquals(1252, comm.sbcs);
		// "True" still counts as udbCompatible; then sbcs becomes 1208 and the single-byte and
		// multibyte transliterators are one object.
		comm = open(port, "udbCompatible", "True");
		comm.setClientSideTransliteration();
		assertEquals(1208, comm.sbcs);
		assertSame(comm.MultiByteClientTransliterator, comm.SingleByteClientTransliterator);
	}

	@Test
	public void serverSideTransliteration() throws Exception {
		DRDACommunication comm = open(port);
		try {
			// The server-side setup is called before the client-side one here and must fail with
			// 08001.
			comm.setServerSideTransliteration();
			fail("no client side");
		} catch (SQLException e) {
			assertEquals("08001", e.getSQLState());
		}
		comm.setClientSideTransliteration();
		// Setting sbcs to 37 makes the single-byte server transliterator IBM037, Java's name for
		// the ibm-37 charset.
		comm.sbcs = 37;
		comm.setServerSideTransliteration();
		assertEquals("IBM037", comm.SingleByteServerTransliterator.charset.name());
		assertSame(comm.MultiByteClientTransliterator, comm.MultiByteServerTransliterator);
	}

	// Sets the server's description, then its info and SQLAM levels
	private DRDACommunication describe(String className, int major, int minor, String typDefname) throws SQLException {
		// Each call opens a new connection, so flags from an earlier describe do not carry over.
		DRDACommunication comm = open(port);
		comm.ServerClassName = className;
		comm.serverMajorVersion = major;
		comm.serverMinorVersion = minor;
		comm.ServerTypDefname = typDefname;
		comm.setServerInfo();
		comm.fixSQLAMLevels();
		return comm;
	}

	@Test
	public void serverInfoAndSQLAMLevels() throws Exception {
		DRDACommunication comm = describe("QAS", 5, 1, "QTDSQL400");
		assertEquals(8, comm.serverOS);
		assertEquals(2, comm.serverType);
		assertTrue(comm.losesPreparedStateOnCommit && comm.enableRealBigint && comm.isServerBigEndianOS && !comm.clearsAutoGenRegisterOnCommit);
		// QAS 5.1 gives serverType 2 and qas 5.0 gives 3, and each sets a different set of flags.
		comm = describe("qas", 5, 0, "QTDSQL400");
		assertEquals(3, comm.serverType);
		assertTrue(comm.enableDescribeParam && comm.enableFullSizeLobs && !comm.losesPreparedStateOnCommit);
		comm = describe("QDB2", 6, 0, "QTDSQL370");
		assertEquals(3, comm.serverOS);
		assertEquals(5, comm.serverType);
		assertTrue(comm.losesPreparedStateOnCommit && comm.isServerBigEndianOS);
		comm = describe("QDB2/LINUX", 8, 1, "QTDSQLX86");
		assertEquals(4, comm.serverOS);
		assertEquals(9, comm.serverType);
		assertTrue(comm.supportsCancel && comm.allowsInsertIntoVarcharAsClob && !comm.clearsAutoGenRegisterOnCommit);
		assertFalse(comm.isServerBigEndianOS);
		// The Linux description at version 8.1 gets SQLAMLevel 0, while OTHER at 7.0 gets 5.
		assertEquals(0, comm.SQLAMLevel);
		comm = describe("OTHER", 7, 0, "OTHER");
		assertEquals(1, comm.serverOS);
		assertEquals(8, comm.serverType);
		assertEquals(5, comm.SQLAMLevel);
		assertFalse(comm.isServerBigEndianOS);
	}

	@Test
	public void readersBindTransliteratorAndBuffer() throws Exception {
		DRDACommunication comm = open(port);
		comm.setClientSideTransliteration();
		DRDAByteOrderedDataReader reader = comm.createReader();
		// Stream readers and buffer readers both use the default CCSID transliterator; only the
		// buffer reader holds a buffer and length.
		assertSame(comm.defaultCCSIDTransliterator, reader.transliterator);
		assertNull(reader.buffer);
		UtilPagedTempBuffer buffer = new UtilPagedTempBuffer();
		reader = comm.createReader(buffer, 42);
		assertSame(comm.defaultCCSIDTransliterator, reader.transliterator);
		assertSame(buffer, reader.buffer);
		assertEquals(42, reader.length);
	}

	@Test
	public void closeClosesTheSocket() throws Exception {
		DRDACommunication comm = open(port);
		comm.close();
		// getSocket still returns the socket after close.
		assertTrue(comm.getSocket().isClosed());
	}
}
