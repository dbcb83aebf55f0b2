/*
 * Checks what PrintStream writes for each print and println overload, and its bounds check on
 * write. It also checks flush, close and checkError over a buffered stream.
 */
package kangaroo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;

import vm.VmRunner;

@RunWith(VmRunner.class)
public class PrintStreamTest {

	@Test
	public void printsEachKind() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		PrintStream out = new PrintStream(bytes);
		out.print("a");
		// A null String prints as null.
		out.print((String) null);
		out.print(true);
		out.print('c');
		out.print(new char[] { 'd', 'e' });
		out.print(12);
		out.print(-34L);
		out.print((Object) "o");
		out.println();
		out.println("s");
		out.println(false);
		out.println('x');
		out.println(new char[] { 'y' });
		out.println(5);
		out.println(6L);
		out.println((Object) null);
		out.write('w');
		// Writes 2 bytes of abc from offset 1, which gives bc.
		out.write(new byte[] { 'a', 'b', 'c' }, 1, 2);
		// println ends each line with the line.separator property, so the expected text is built
		// from it.
		String nl = System.getProperty("line.separator");
		assertEquals("anulltruecde12-34o" + nl + "s" + nl + "false" + nl + "x" + nl + "y" + nl + "5" + nl + "6" + nl
				+ "null" + nl + "wbc", bytes.toString());
	}

	@Test
	public void checksWriteRange() {
		PrintStream out = new PrintStream(new ByteArrayOutputStream());
		// A negative offset, a negative length, and an offset plus length past the 3 bytes must
		// each throw.
		int[][] ranges = { { -1, 1 }, { 0, -1 }, { 2, 2 } };
		for (int[] r : ranges) {
			try {
				out.write(new byte[3], r[0], r[1]);
				fail(r[0] + "," + r[1]);
			} catch (IndexOutOfBoundsException e) {
			}
		}
	}

	@Test
	public void flushesAndReportsClose() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		PrintStream out = new PrintStream(new BufferedOutputStream(bytes));
		out.print(7);
		// Nothing reaches bytes before flush, since the BufferedOutputStream still holds the 7.
		assertEquals(0, bytes.size());
		out.flush();
		assertEquals("7", bytes.toString());
		assertFalse(out.checkError());
		out.close();
		// Printing after close must set the error flag and write nothing more.
		out.print(8);
		assertTrue(out.checkError());
		assertEquals("7", bytes.toString());
	}
}
