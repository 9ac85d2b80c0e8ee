/*
 * Connects through DRDACommunication, sets up its transliterators, maps a server description,
 * makes a reader and closes. No DB2 server runs here: a loopback ServerSocket stands in
 * for its listener, reached through alternateServers after the primary port refuses.
 */

import com.sun.sql.jdbc.base.BaseExceptions;
import com.sun.sql.jdbc.db2.DB2ImplConnection;
import com.sun.sql.jdbc.db2.drda.DRDACommunication;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

public class Example {

	public static void main(String[] args) throws Exception {
		// Binding port 0 lets the system choose a free port; closing it right away leaves a port
		// with no listener, so the first connect attempt is refused.
		ServerSocket refused = new ServerSocket(0);
		int refusedPort = refused.getLocalPort();
		refused.close();
		// The try-with-resources block keeps the listener open for the whole run and closes it at
		// the end.
		try (ServerSocket server = new ServerSocket(0)) {
			Map<String, String> connectProps = new HashMap<String, String>();
			connectProps.put("socketBufferSize", "64");
			// UtilSocketCreator splits this list at commas and each entry at its last colon, so an
			// entry reads host:port.
			connectProps.put("alternateServers", "localhost:" + server.getLocalPort());
			BaseExceptions exceptions = new BaseExceptions();
			DB2ImplConnection implConn = new DB2ImplConnection(connectProps, exceptions);

			DRDACommunication comm = new DRDACommunication(implConn, "localhost", Integer.toString(refusedPort), exceptions);
			System.out.println("connected to port " + comm.getSocket().getPort() + ", buffer " + comm.socketBuffer.length + " bytes");
			// Only the first warning of the chain is printed.
			System.out.println("warning: " + implConn.warnings.get().getMessage());

			// Client-side transliteration must be set up first, because the test expects the
			// server-side call to fail with SQLState 08001 without it.
			comm.setClientSideTransliteration();
			comm.setServerSideTransliteration();
			System.out.println("CCSIDs sbcs " + comm.sbcs + ", dbcs " + comm.dbcs + ", mbcs " + comm.mbcs);

			// These description fields are set before setServerInfo and fixSQLAMLevels, in the
			// same order the test's describe helper uses.
			comm.ServerClassName = "QDB2/LINUX";
			comm.ServerTypDefname = "QTDSQLX86";
			comm.serverMajorVersion = 7;
			comm.setServerInfo();
			comm.fixSQLAMLevels();
			System.out.println("serverOS " + comm.serverOS + ", serverType " + comm.serverType + ", SQLAMLevel " + comm.SQLAMLevel
					+ ", big endian " + comm.isServerBigEndianOS);

			// With no buffer, the reader reads the data stream and uses the default CCSID
			// transliterator.
			System.out.println("reader charset " + comm.createReader().transliterator.charset);
			comm.close();
			// getSocket still returns the socket after close, so its closed state can be read.
			System.out.println("closed " + comm.getSocket().isClosed());
		}
	}
}
