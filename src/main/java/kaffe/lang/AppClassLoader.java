package kaffe.lang;

/**
 * The system class loader: finds the program's classes on the application class path.
 */
public class AppClassLoader extends ClassLoader {

	private static final AppClassLoader singleton = new AppClassLoader();

	private AppClassLoader() {
		// No parent: lookups go to the primordial loader first.
		super(null);
	}

	public static AppClassLoader getSingleton() {
		return singleton;
	}

	protected native Class findClass(String name) throws ClassNotFoundException;
}
