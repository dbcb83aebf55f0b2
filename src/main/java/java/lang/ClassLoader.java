package java.lang;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.io.Connector;

import kaffe.lang.AppClassLoader;
import kaffe.lang.PrimordialClassLoader;

/**
 * <code>ClassLoader</code> is an abstract class defining operations
 * for a class loader. Sub-classes of this class should override the
 * {@link #loadClass} method to implement non-standard class loading.
 */
public abstract class ClassLoader  {
	
	private final Hashtable loadedClasses = new Hashtable();
	private final ClassLoader parent;


	/**
	 * Creates a new class loader with the default parent
	 */
	protected ClassLoader() {
		// The default parent is the application loader singleton.
		this(getSystemClassLoader());
	}

	
	/**
	 * Creates a new class loader
	 */
	protected ClassLoader(ClassLoader parent) {
		super();
		this.parent = parent;
	}

	/**
	 * Loads the class with the given name.
	 */
	protected Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
		// Order is cache, then parent (or the primordial loader when there is no parent), then
		// findClass.
		Class clazz = findLoadedClass(name);
		
		if (clazz == null) {
			try {
				if (this.parent != null) {
					// A parent failure is swallowed so that findClass still gets a chance.
					clazz = parent.loadClass(name, resolve);
				}
				else {
					clazz = PrimordialClassLoader.getSingleton().loadClass(name, resolve);
				}
			} 
			catch(ClassNotFoundException e) {
				/* ignored */
			}
		}
		if (clazz == null) {
			clazz = findClass(name);
			// A findClass that returns null instead of throwing is still reported as
			// ClassNotFoundException.
			if (clazz == null) {
				throw new ClassNotFoundException(name);
			}
			loadedClasses.put(name, clazz);
		}
		if (resolve) {
			resolveClass(clazz);
		}

		return clazz;
	}
	
	/**
	 * Loads the class with the specified name. The method should
	 * be overridden by class loader implementation that follow the
	 * delegation model for loading classes.
	 * Can throw <code>ClassNotFoundException</code> 
	 */
	protected Class findClass(String name) throws ClassNotFoundException {
		throw new ClassNotFoundException(name);
	}
	
	/**
	 * Links the specified class.
	 */
	protected final void resolveClass(Class cls) {
		resolveClass0(cls);
	}
	
	/**
	 * Returns the parent of this classloader
	 */
	public final ClassLoader getParent() {
		return this.parent;
	}
	
	/**
	 * Returns the value if the class <code>name</code> has already been loaded.
	 */
	protected final Class findLoadedClass(String name) {
		// Only classes stored in this table are found.
		return (Class)	loadedClasses.get(name);
	}

  /** 
   * Returns a new input stream to a specified resource. 
   *
   * @param aResource The name of the resource.
   * @return          The input stream.
   */
	public InputStream getResourceInputStream(String aResource)
		throws IOException {
	
		// Resources are opened through Connector's "resource:" scheme, the same lookup used by
		// getSystemResourceInputStream.
		return Connector.openInputStream("resource:"+aResource);
	}
	
  /** 
   * Returns a new input stream to a specified resource. 
   *
   * @param aResource The name of the resource.
   * @return          The input stream.
   */
	public static InputStream getSystemResourceInputStream(String aResource) throws IOException {
		return Connector.openInputStream("resource:"+aResource);
	}
	
	
	/**
	 * Returns the system class loader
	 */
	public static ClassLoader getSystemClassLoader() {
		return AppClassLoader.getSingleton();
	}
	
	private native void resolveClass0(Class cls);
}
