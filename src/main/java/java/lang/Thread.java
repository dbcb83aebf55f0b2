/*
 * Gives the current thread, and waits on an object by calling its wait0.
 */
package java.lang;

public class Thread {

	private Thread() {
	}

	public static native Thread currentThread();

	void waitOn(Object obj, long millis) throws InterruptedException {
		obj.wait0(millis);
	}

	public native void destroy();
}
