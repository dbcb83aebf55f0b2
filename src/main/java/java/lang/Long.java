/*
 * Boxes a long and converts between long values and text in a given radix. Parsing accumulates
 * digits with an exact overflow test, and formatting builds the digits backwards in a fixed
 * buffer.
 */
package java.lang;

public final class Long  {

    private final long value;

    public static final long MIN_VALUE = 0x8000000000000000L;
    public static final long MAX_VALUE = 0x7fffffffffffffffL;


    public Long(long value) {
        this.value = value;
    }

    public boolean equals(Object obj) {
        return (obj instanceof Long) && ((Long) obj).value == this.value;
    }

    public int hashCode() {
        // Folds the high 32 bits into the low 32 bits with XOR.
        return (int) (value ^ (value >>> 32));
    }

    public long longValue() {
        return value;
    }


    public static long parseLong(String s) throws NumberFormatException {
        return parseLong(s, 10);
    }

    public static long parseLong(String s, int radix) throws NumberFormatException {
        long result = 0;
        boolean negative = false;
        int i = 0;
        int max = s.length();

        if (max > 0) {
            // A lone "-" isn't taken as a sign, so it fails as a bad digit; empty input fails
            // below.
            if (s.charAt(0) == '-' && max > 1) {
                negative = true;
                i++;
            }
            while (i < max) {
                int digit = Character.digit(s.charAt(i++), radix);
                if (digit == -1) {
                    throw new NumberFormatException(s);
                }
                // Negative numbers accumulate downward, so MIN_VALUE, which has no positive
                // counterpart, can be reached.
                long next = result * radix + (negative ? -digit : digit);
                // Overflow is detected when the previous value is past the limit that the digit
                // leaves for it.
                if ((!negative && result > (MAX_VALUE - digit) / radix)
                        || (negative && result < (MIN_VALUE + digit) / radix)) {
                    // For "9223372036854775808" the previous value 922337203685477580 exceeds
                    // (MAX_VALUE - 8) / 10 = 922337203685477579, so parsing throws; a final 7
                    // instead of 8 passes.
                    throw new NumberFormatException(s);
                }

                result = next;
            }
        } else {
            throw new NumberFormatException(s);
        }

        return result;
    }

    public String toString() {
        return toString(value);
    }

    public static String toString(long i) {
        return toString(i, 10);
    }

    public static String toString(long i, int radix) {
        // 64 slots hold the most digits a long can need (radix 2), plus one slot for the sign.
        char buf[] = new char[65];
        int charPos = 64;
        boolean negative = (i < 0);

        if (radix < 2 || radix > 36) {
            radix = 10;
        }

        if (!negative) {
            // The work happens on the non-positive side because negating MIN_VALUE would overflow.
            i = -i;
        }

        // For 255 in radix 16, i = -255 stores digit 15 and becomes -15; the loop then stops and
        // digit 15 is stored again.
        while (i <= -radix) {
            buf[charPos--] = Integer.digits[(int)(-(i % radix))];
            i = i / radix;
        }
        buf[charPos] = Integer.digits[(int) (-i)];

        if (negative) {
            buf[--charPos] = '-';
        }

        return new String(buf, charPos, (65 - charPos));
    }
    
    public final static Class TYPE = Class.getPrimitiveClass("long");
}
