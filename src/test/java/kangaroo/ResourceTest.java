/*
 * Checks resources read through Class.getResourceAsStream and through a ResourceConnection
 * directly. It also checks how the connection limits input streams and reports that it is closed.
 */
package kangaroo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;

import de.quarador.kangaroo.io.ResourceConnection;
import vm.VmRunner;

@RunWith(VmRunner.class)
public class ResourceTest {

	@Test
	public void readsResources() throws IOException {
		// A relative name resolves against the class's package, and an absolute name works the
		// same from a library class.
		InputStream[] ins = { ResourceTest.class.getResourceAsStream("data.txt"),
				ResourceTest.class.getResourceAsStream("/kangaroo/data.txt"),
				Long.class.getResourceAsStream("/kangaroo/data.txt") };
		for (InputStream in : ins) {
			assertEquals(3, in.available());
			assertEquals('a', in.read());
			byte[] b = new byte[4];
			// Asks for 3 bytes at offset 1, but only 2 remain after the a, so 2 come back.
			assertEquals(2, in.read(b, 1, 3));
			assertEquals('c', b[2]);
			assertEquals(-1, in.read());
			in.close();
		}
		assertNull(ResourceTest.class.getResourceAsStream("missing.txt"));
	}

	@Test
	public void streamHoldsTheDescriptor() throws IOException {
		ResourceConnection con = new ResourceConnection("kangaroo/data.txt");
		con.openInputStream().close();
		// After one stream is opened and closed, one more may open, and a further attempt while it
		// is open must fail.
		InputStream in = con.openInputStream();
		try {
			con.openInputStream();
			fail();
		} catch (IOException e) {
			assertEquals("no more input streams available", e.getMessage());
		}
		try {
			con.openOutputStream();
			fail();
		} catch (IOException e) {
			assertEquals("Connection not open for writing", e.getMessage());
		}
		// Closing the connection leaves the open stream readable, but after that no stream can be
		// opened.
		con.close();
		assertEquals('a', in.read());
		in.close();
		try {
			con.openInputStream();
			fail();
		} catch (IOException e) {
			assertEquals("Connection closed", e.getMessage());
		}
	}
}
