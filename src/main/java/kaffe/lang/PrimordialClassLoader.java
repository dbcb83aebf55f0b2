package kaffe.lang;

/**
 * The VM's boot loader: finds classes on the VM's own class path.
 */
public class PrimordialClassLoader extends ClassLoader {

	private static final PrimordialClassLoader singleton = new PrimordialClassLoader();

	private PrimordialClassLoader() {
		super(null);
	}

	public static PrimordialClassLoader getSingleton() {
		return singleton;
	}

	public Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
		Class clazz = findClass(name);
		if (resolve) {
			resolveClass(clazz);
		}
		return clazz;
	}

	protected native Class findClass(String name) throws ClassNotFoundException;
}
