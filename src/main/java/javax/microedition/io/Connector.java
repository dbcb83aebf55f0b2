package javax.microedition.io;

import java.io.IOException;
import java.io.InputStream;

import de.quarador.kangaroo.io.ResourceConnection;

public class Connector {

	public static final int READ = 1;
	public static final int WRITE = 2;

	private Connector() {
	}

	/**
	 * Opens the named connection, takes its input stream and closes the connection; the stream
	 * keeps the descriptor until it is closed too.
	 */
	public static InputStream openInputStream(String name) throws IOException {
		if (!name.startsWith("resource:")) {
			throw new IOException("unknown protocol: " + name);
		}
		InputConnection con = new ResourceConnection(name.substring(9));
		try {
			return con.openInputStream();
		} finally {
			con.close();
		}
	}
}
