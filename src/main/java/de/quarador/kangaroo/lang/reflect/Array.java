/*
 * Creates arrays whose component type is chosen at run time: reference types go to native
 * newArray, and each handled primitive type gets a matching Java array allocation.
 */
package de.quarador.kangaroo.lang.reflect;

public final class Array {

	public static Object newInstance(Class componentType, int length)
	throws NegativeArraySizeException {
		checkComponentType (componentType);
		
		// The null and length checks both come before any allocation.
		if (length < 0) {
			throw new NegativeArraySizeException();
		}
		if (!componentType.isPrimitive()) {
			return newArray(componentType, length);
		}

		if (componentType == boolean.class) {
			return new boolean[length];
		}
		if (componentType == byte.class) {
			return new byte[length];
		}
		if (componentType == short.class) {
			return new short[length];
		}
		if (componentType == char.class) {
			return new char[length];
		}
		if (componentType == int.class) {
			return new int[length];
		}
		if (componentType == long.class) {
			return new long[length];
		}

		// Any primitive type not matched above, such as float, double or void, ends here.
		throw new Error();
	}

	private static void checkComponentType(Class componentType) {
		if (componentType == null) {
			throw new NullPointerException();
		}
	}

	private static native Object newArray(Class componentType, int length);
	
}
