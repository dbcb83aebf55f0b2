/*
 * Tests the abstract modifier bit and declares the native newInstance that Class.newInstance calls
 * after its own checks.
 */
package de.quarador.kangaroo.lang.reflect;

public class CombReflect {

	private Class clazz;
	private int slot;

	public static final int ABSTRACT = 1024;
	
	private CombReflect() {
	}

	public static boolean isAbstract(int modifiers) {
		return ((modifiers & ABSTRACT) != 0);
	}

	public native Object newInstance() throws InstantiationException,IllegalArgumentException;

}
