/*
 * Single shared runtime: exit passes the status to the native layer and then destroys the calling
 * thread, and the memory queries are native.
 */
package java.lang;

public class Runtime {

	private static Runtime currentRuntime = new Runtime();
	
	private Runtime() {
	}
	
	public void exit(int status) {
		exitInternal(status);
		Thread.currentThread().destroy();		
	}

	private native void exitInternal(int status);
	
	public native long freeMemory();
	
	public native void gc();

	public static Runtime getRuntime() {
		return currentRuntime;
	}

		public native long totalMemory();
}
