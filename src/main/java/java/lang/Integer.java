/*
 * Parses an int through Long.parseLong, rejecting values outside int range, and formats an int as
 * unsigned hex.
 */
package java.lang;

public final class Integer {

	static final char[] digits = "0123456789abcdefghijklmnopqrstuvwxyz".toCharArray();

	private Integer() {
	}

	public static int parseInt(String s) throws NumberFormatException {
		long l = Long.parseLong(s);
		if ((int) l != l) {
			throw new NumberFormatException(s);
		}
		return (int) l;
	}

	public static String toHexString(int i) {
		// The mask turns -1 into 4294967295, which prints as ffffffff.
		return Long.toString(i & 0xffffffffL, 16);
	}

	public final static Class TYPE = Class.getPrimitiveClass("int");
}
