/**
 * Example program for the VM: numbers parsed and formatted by the library's Long, printed through
 * its PrintStream, and what the library's Class tells of a few classes.
 */
public class Example {

	public static void main(String[] args) {
		long n = Long.parseLong("-9000000000");
		System.out.println("parsed -9000000000: " + n);
		System.out.println("255 in radix 16: " + Long.toString(255, 16));
		System.out.println("ff in radix 16: " + Long.parseLong("ff", 16));
		System.out.println("zz in radix 36: " + Long.parseLong("zz", 36));
		System.out.println(Long.class + ", primitive: " + Long.class.isPrimitive());
		System.out.println(Runnable.class + ", interface: " + Runnable.class.isInterface());
		System.out.println(Long.TYPE + ", primitive: " + Long.TYPE.isPrimitive());
		System.out.println(long[].class.getName() + ", array of " + long[].class.getComponentType());
	}
}
