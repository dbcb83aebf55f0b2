/*
 * Root of all classes, with identity equality, native hashing and monitors, and waits that go
 * through Thread.waitOn after the timeout is normalized.
 */
package java.lang;

public class Object {


	public Object() {
	}

	public boolean equals(Object o) {
		return this == o;
	}

	public final native Class getClass();

	public native int hashCode();

	public final native void notify();

	public final native void notifyAll();
	
	public String toString() {
		return getClass().getName() + '@'+ Integer.toHexString(hashCode());
	}

	public final void wait() throws InterruptedException {
		wait(0L);
	}

	public final void wait(long millis, int nanos) throws InterruptedException {
		if ((nanos < 0) || (nanos > 999999)) {
			throw new IllegalArgumentException("nanos out of range");
		}
		// A sub-millisecond wait rounds up to 1 ms because nanos are otherwise dropped; wait(5,
		// 300) becomes wait(5).
		if ((millis == 0) && (nanos > 0)) {
			millis += 1;
		}
		wait(millis);
	}

	public final void wait(long millis) throws InterruptedException {
		Thread.currentThread().waitOn(this, millis);
	}
	
	final native void wait0(long millis);
}
