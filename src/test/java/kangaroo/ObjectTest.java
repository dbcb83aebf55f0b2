/*
 * Checks Object's toString, equals and getClass. It also checks the monitor rules for wait and
 * notify: timed waits inside synchronized, and errors for bad nanos or a monitor that is not held.
 */
package kangaroo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;

import vm.VmRunner;

@RunWith(VmRunner.class)
public class ObjectTest {

	@Test
	public void namesAndCompares() {
		ObjectTest t = new ObjectTest();
		assertEquals("kangaroo.ObjectTest@" + Integer.toHexString(t.hashCode()), t.toString());
		Object o = new Object();
		assertEquals("java.lang.Object@" + Integer.toHexString(o.hashCode()), o.toString());
		assertTrue(o.equals(o));
		assertFalse(o.equals(new Object()));
		assertSame(Object.class, o.getClass());
	}

	@Test(timeout = 5000)
	public void waitsWithTheMonitor() throws InterruptedException {
		Object o = new Object();
		synchronized (o) {
			long start = System.nanoTime();
			o.wait(30);
			// 30 ms is 30000000 ns, and the wait must last at least that long.
			assertTrue(System.nanoTime() - start >= 30000000L);
			// 0 ms with 1 ns must return, not wait forever; the 5 s timeout catches a hang.
			o.wait(0, 1);
			o.notify();
			o.notifyAll();
		}
	}

	@Test
	public void rejectsBadWaits() throws InterruptedException {
		Object o = new Object();
		// Nanos must lie in 0 to 999999, and -1 and 1000000 are just outside that range.
		int[] nanos = { -1, 1000000 };
		for (int n : nanos) {
			try {
				o.wait(0, n);
				fail();
			} catch (IllegalArgumentException e) {
			}
		}
		// Outside synchronized, both wait and notify must throw IllegalMonitorStateException.
		try {
			o.wait(1);
			fail();
		} catch (IllegalMonitorStateException e) {
		}
		try {
			o.notify();
			fail();
		} catch (IllegalMonitorStateException e) {
		}
	}
}
