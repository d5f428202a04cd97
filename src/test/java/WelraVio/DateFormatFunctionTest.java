/*
 * Tests the date-formatting function through a helper that passes its arguments to evaluate with a
 * new context. It covers percent codes on text and DateTimeValue input, null results, errors from
 * arguments and codes, and week numbering.
 */
package WelraVio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

public class DateFormatFunctionTest
{
	private static Object format(Object... args) throws Exception {
		return new DateFormatFunction().evaluate(new EvalContext(), args);
	}

	@Test
	void formats() throws Exception {
		String codes = "%Y-%m-%d %H:%i:%s|%a %b %e %j %p %r %W";
		// 2024 is a leap year, so 5 March is day 31 + 29 + 5 = 65, written 065 for %j; %e is not
		// padded.
		assertEquals("2024-03-05 12:07:09|Tue Mar 5 065 PM 12:07:09 PM Tuesday",
				format("2024-03-05 12:07:09", codes));
		assertEquals("2024-03-05 00:07:09|Tue Mar 5 065 AM 12:07:09 AM Tuesday",
				format(new DateTimeValue(2024, 3, 5, 0, 7, 9), codes));
	}

	@Test
	void nulls() throws Exception {
		assertNull(format(null, "%Y"));
		// An empty format gives null, not an empty string.
		assertNull(format("2024-03-05", ""));
		assertNull(format("not a date", "%Y"));
	}

	@Test
	void errors() {
		assertThrows(ExpressionException.class, () -> format("2024-03-05", "%Y %D"));
		assertThrows(ExpressionException.class, () -> format("2024-03-05"));
		assertThrows(ExpressionException.class, () -> format("2024-03-05", "%Y", "x"));
	}

	@Test
	void weeks() throws Exception {
		// %U counts Sunday-first weeks from 00 before the first Sunday; %X is the year of the %V week
		assertEquals("10 10 2024", format("2024-03-15", "%U %V %X"));
		assertEquals("01 01 2023", format("2023-01-01", "%U %V %X"));
		// 1 January 2022 is a Saturday, before that year's first Sunday.
		assertEquals("00 52 2021", format("2022-01-01", "%U %V %X"));
	}
}
