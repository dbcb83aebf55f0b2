package java.lang;

class CallStack {

	/**
	 * The loader of the class that called Class.forName, null for the library's own classes.
	 */
	static native ClassLoader getCallersClassLoader();
}
