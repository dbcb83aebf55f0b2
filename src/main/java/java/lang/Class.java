/*
 * Runtime type handle whose queries are mostly native. Its Java code resolves resource names
 * against the class's package and loader, checks that a type can be instantiated before calling
 * the native constructor handle, and formats the type for printing.
 */
package java.lang;

import de.quarador.kangaroo.lang.reflect.CombReflect;

import java.io.IOException;
import java.io.InputStream;

public final class Class {
	
	private Class() {
	}

	public static Class forName(String className) throws ClassNotFoundException {
		// Initializes the class and uses the caller's class loader.
		return forName(className, /* initialize */true, CallStack.getCallersClassLoader());
	}

	public native static Class forName(String className, boolean initialize, ClassLoader loader)throws ClassNotFoundException;

	public ClassLoader getClassLoader(){
	    return getClassLoader0();
	}
	
	private native ClassLoader getClassLoader0();

	public native Class getComponentType();

	public native int getModifiers();
	
	public native String getName();
	
	static native Class getPrimitiveClass(String name);

	public InputStream getResourceAsStream(String name) {

        try {
            // A leading slash marks an absolute name and is dropped; otherwise the package path is
            // prefixed, so "x.txt" on class a.b.C becomes "a/b/x.txt".
            if (name.length () > 0 && name.charAt (0) == '/') {
                name = name.substring(1);
            }
            else {
		String className = getName();
		int i = className.lastIndexOf('.');
		if (i >= 0) {
		    name = className.substring(0, i + 1).replace('.', '/') + name;
		}
	    }
	    ClassLoader cl = getClassLoader();

	    // A null loader means the system resource lookup is used.
	    if (cl == null) {
	        return ClassLoader.getSystemResourceInputStream(name);
	    }
	    else {
	        return cl.getResourceInputStream(name);
	    }
	    } catch (IOException e) {
	        // Open failures become null instead of an exception.
	        return null;
	    }
	}

	public native boolean isArray();

	public native boolean isAssignableFrom(Class cls);

	public native boolean isInstance(Object object);

	public native boolean isInterface();

	public native boolean isPrimitive();
	
	public Object newInstance() throws InstantiationException, IllegalAccessException {
		int modifiers = getModifiers();
		// Abstract classes, interfaces and primitive types all give an InstantiationException
		// carrying the type name.
		if (CombReflect.isAbstract(modifiers) || isInterface()|| isPrimitive()) {
			throw new InstantiationException(getName());
		}
		return getConstructor().newInstance();
	}

	private native CombReflect getConstructor();

	public String toString() {
		// Primitive types print by bare name, such as "long".
		return (isInterface() ? "interface " : (isPrimitive() ? "" : "class "))+ getName();
	}
}
