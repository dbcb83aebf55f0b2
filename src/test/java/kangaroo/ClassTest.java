/*
 * Checks, under VmRunner, what Class reports for a class, an interface, a primitive and an array
 * type. It covers names, kind tests, instance and assignment checks, component types and toString.
 */
package kangaroo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import vm.VmRunner;

@RunWith(VmRunner.class)
public class ClassTest {

	@Test
	public void answersClassQueries() {
		assertEquals("java.lang.Long", Long.class.getName());
		assertEquals("kangaroo.ClassTest", ClassTest.class.getName());
		// Arrays of long take the descriptor name [J, while the primitive itself is named long.
		assertEquals("[J", long[].class.getName());
		assertTrue(long[].class.isArray());
		assertFalse(Long.class.isArray());
		assertTrue(Runnable.class.isInterface());
		assertFalse(Long.class.isInterface());
		assertTrue(Long.TYPE.isPrimitive());
		assertFalse(Long.class.isPrimitive());
		assertTrue(Long.class.isInstance(new Long(1)));
		assertFalse(Long.class.isInstance("1"));
		assertTrue(Object.class.isAssignableFrom(Long.class));
		assertFalse(Long.class.isAssignableFrom(Object.class));
		// assertSame needs the component type of long[] to be the very object Long.TYPE, not just
		// an equal one.
		assertSame(Long.TYPE, long[].class.getComponentType());
		assertNull(Long.class.getComponentType());
		assertEquals("long", Long.TYPE.getName());
	}

	@Test
	public void printsKindAndName() {
		// A class or interface prints its kind before the name, while a primitive prints only its
		// bare name.
		assertEquals("class java.lang.Long", Long.class.toString());
		assertEquals("interface java.lang.Runnable", Runnable.class.toString());
		assertEquals("int", int.class.toString());
	}
}
