/*
 * A connection from which a plain or a data input stream can be opened.
 */
package javax.microedition.io;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public interface InputConnection extends Connection {

	InputStream openInputStream() throws IOException;

	DataInputStream openDataInputStream() throws IOException;
}
