/*
 * Checks the natives behind reflection, Runtime and URL parsing. It covers newInstance and its
 * failures, array creation for each component type, and the memory figures. It also checks the
 * exit status of a child process, and the IPv4 address and port parsed from URLs.
 */
package kangaroo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;

import de.quarador.kangaroo.io.URL;
import de.quarador.kangaroo.lang.reflect.Array;
import vm.VmRunner;

@RunWith(VmRunner.class)
public class NativesTest {

	public static class Thing {
	}

	public abstract static class Abstract {
	}

	public static class NoDefault {
		public NoDefault(int i) {
		}
	}

	public static class Exit {
		public static void main(String[] args) {
			Runtime.getRuntime().exit(3);
		}
	}

	@Test
	public void newInstance() throws Exception {
		assertTrue(Thing.class.newInstance() instanceof Thing);
		// Each of these must fail: an abstract class, an interface, a primitive, and a class
		// without a no-argument constructor. The message must be the class name.
		Class[] bad = { Abstract.class, Runnable.class, int.class, NoDefault.class };
		for (Class c : bad) {
			try {
				c.newInstance();
				fail(c.getName());
			} catch (InstantiationException e) {
				assertEquals(c.getName(), e.getMessage());
			}
		}
	}

	@Test
	public void makesArrays() {
		Class[] types = { boolean.class, byte.class, short.class, char.class, int.class, long.class, String.class };
		for (Class t : types) {
			// Primitive and reference component types alike must come back as the same Class
			// object, with the requested length.
			Object a = Array.newInstance(t, 3);
			assertSame(t, a.getClass().getComponentType());
			assertEquals(3, java.lang.reflect.Array.getLength(a));
		}
	}

	@Test(expected = NegativeArraySizeException.class)
	public void rejectsNegativeLength() {
		Array.newInstance(String.class, -1);
	}

	@Test(expected = NullPointerException.class)
	public void rejectsNullType() {
		Array.newInstance(null, 1);
	}

	@Test
	public void runtime() throws Exception {
		Runtime.getRuntime().gc();
		assertTrue(Runtime.getRuntime().freeMemory() <= Runtime.getRuntime().totalMemory());
		// Runs vm.Vm in a child JVM on Exit, whose main exits with 3, and expects that status
		// back.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "vm.Vm", Exit.class.getName()).inheritIO().start();
		assertEquals(3, p.waitFor());
	}

	@Test
	public void parsesUrls() throws IOException {
		URL u = URL.parseURL("//127.1.2.3:8080");
		assertEquals(0x7F010203, u.addr);
		assertEquals(8080, u.port);
		// An empty host gives address 0, and localhost gives 127.0.0.1.
		assertEquals(0, URL.parseURL("//:80").addr);
		assertEquals(0x7F000001, URL.parseURL("//localhost:80").addr);
		// A missing //, a missing port and a port that is not a number must each throw
		// IllegalArgumentException.
		String[] bad = { "127.0.0.1:80", "//localhost", "//1.2.3.4:x" };
		for (String s : bad) {
			try {
				URL.parseURL(s);
				fail(s);
			} catch (IllegalArgumentException e) {
			}
		}
		try {
			// A port above 65535 is rejected with IOException instead.
			URL.parseURL("//:65536");
			fail();
		} catch (IOException e) {
		}
	}
}
