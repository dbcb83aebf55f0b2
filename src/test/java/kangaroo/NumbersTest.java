/*
 * Checks Long's parsing and formatting across radixes and at both limits, as well as its equals,
 * hashCode and value. Bad text must throw NumberFormatException with the text as the message.
 */
package kangaroo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;

import vm.VmRunner;

@RunWith(VmRunner.class)
public class NumbersTest {

	@Test
	public void parsesAndFormats() {
		assertEquals(-1234, Long.parseLong("-1234"));
		assertEquals(255, Long.parseLong("fF", 16));
		assertEquals(Long.MAX_VALUE, Long.parseLong("9223372036854775807"));
		assertEquals(Long.MIN_VALUE, Long.parseLong("-9223372036854775808"));
		assertEquals("-1234", Long.toString(-1234));
		assertEquals("-9223372036854775808", Long.toString(Long.MIN_VALUE));
		assertEquals("zz", Long.toString(1295, 36));
		// A negative number keeps its sign in any radix: -5 in radix 2 is -101.
		assertEquals("-101", Long.toString(-5, 2));
		// The test expects radix 99 to act as radix 10.
		assertEquals("12", Long.toString(12, 99));
	}

	@Test
	public void equalsHashCodeAndValue() {
		Long five = new Long(5);
		assertTrue(five.equals(new Long(5)));
		assertFalse(five.equals(new Long(6)));
		assertFalse(five.equals("5"));
		// The value 0x100000001 has 1 in each 32-bit half, and the expected hash of 0 means the
		// halves cancel.
		assertEquals(0, new Long((1L << 32) | 1).hashCode());
		assertEquals(5, five.longValue());
		assertEquals("5", five.toString());
	}

	@Test
	public void rejectsBadText() {
		// The bad inputs are empty text, a lone sign, a bad digit, 8 in radix 8, values one past
		// each limit, and values far past both.
		String[] bad = { "", "-", "12a", "8", "9223372036854775808", "-9223372036854775809", "21000000000000000000",
				"-21000000000000000000" };
		for (String s : bad) {
			try {
				Long.parseLong(s, s.equals("8") ? 8 : 10);
				fail(s);
			} catch (NumberFormatException e) {
				assertEquals(s, e.getMessage());
			}
		}
	}
}
