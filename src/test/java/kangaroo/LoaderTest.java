/*
 * Checks class lookup. Class.forName must find library and program classes, run static
 * initializers and reject unknown names. A custom loader must have the system loader as parent,
 * and loadClass must ask the parents before calling findClass.
 */
package kangaroo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;

import kaffe.lang.AppClassLoader;
import vm.VmRunner;

@RunWith(VmRunner.class)
public class LoaderTest {

	/**
	 * Only Init's static initializer sets this, so it shows whether forName initialized the class.
	 */
	static boolean initialized;

	public static class Init {
		static {
			initialized = true;
		}
	}

	static class Loader extends ClassLoader {
		int finds;

		protected Class findClass(String name) {
			finds++;
			// Returning null for kangaroo.Missing lets the test check that a null from findClass
			// ends in ClassNotFoundException.
			return name.equals("kangaroo.Missing") ? null : Long.class;
		}

		Class load(String name) throws ClassNotFoundException {
			return loadClass(name, true);
		}
	}

	@Test
	public void findsByName() throws ClassNotFoundException {
		assertSame(Long.class, Class.forName("java.lang.Long"));
		assertSame(String.class, Class.forName("java.lang.String"));
		assertFalse(initialized);
		assertSame(Init.class, Class.forName("kangaroo.LoaderTest$Init"));
		assertTrue(initialized);
	}

	@Test(expected = ClassNotFoundException.class)
	public void rejectsUnknownName() throws ClassNotFoundException {
		Class.forName("kangaroo.Unknown");
	}

	@Test
	public void delegatesToParents() throws ClassNotFoundException {
		assertSame(AppClassLoader.getSingleton(), ClassLoader.getSystemClassLoader());
		assertSame(ClassLoader.getSystemClassLoader(), LoaderTest.class.getClassLoader());
		// Library classes report no loader.
		assertNull(Long.class.getClassLoader());
		Loader loader = new Loader();
		assertSame(ClassLoader.getSystemClassLoader(), loader.getParent());
		assertSame(LoaderTest.class, loader.load("kangaroo.LoaderTest"));
		assertSame(String.class, loader.load("java.lang.String"));
		// The parents found both names, so findClass has not been called yet.
		assertEquals(0, loader.finds);
		assertSame(Long.class, loader.load("kangaroo.Other"));
		assertSame(Long.class, loader.load("kangaroo.Other"));
		// The test expects the second load of kangaroo.Other to be answered without findClass, so
		// the count stays at one.
		assertEquals(1, loader.finds);
		try {
			loader.load("kangaroo.Missing");
			fail();
		} catch (ClassNotFoundException e) {
		}
	}
}
