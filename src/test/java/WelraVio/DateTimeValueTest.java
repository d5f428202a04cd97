/*
 * Checks DateTimeValue parsing, formatting, arithmetic, zone conversion and equality, plus
 * ErrorFactory.wrap, with expected values worked out for the zone and locale named below. Most
 * tests build a value, transform it and compare formatted text or epoch milliseconds.
 */
package WelraVio;

import static org.junit.jupiter.api.Assertions.*;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.junit.jupiter.api.Test;

// Surefire runs these in America/New_York with an en_US locale.
public class DateTimeValueTest
{
	private static final String FMT = "yyyy-MM-dd HH:mm:ss";

	@Test
	void parseDetectsFormat() throws Exception {
		assertEquals("2024-03-05 10:20:30", DateTimeValue.parseDate("2024-03-05T10:20:30").format(FMT));
		assertEquals("2024-03-05 00:00:00", DateTimeValue.parseDate("03/05/2024").format(FMT));
	}

	@Test
	void parseNormalizesOffsetsAndFractions() throws Exception {
		assertEquals(1709634030000L, DateTimeValue.parseDate("2024-03-05T10:20:30Z").getEpochMillis());
		DateTimeValue d = DateTimeValue.parseDate("2024-03-05T10:20:30.1234567+01:00");
		// The +01:00 offset puts this instant one hour before 10:20:30Z: 1709634030000 - 3600000,
		// plus 123 ms from the fraction, whose seven digits survive in getFullNanos.
		assertEquals(1709630430123L, d.getEpochMillis());
		assertEquals(123456700, d.getFullNanos());
		assertEquals(500, DateTimeValue.parseDate("2024-03-05T10:20:30.5").getMillisecond());
	}

	@Test
	void parseWithPattern() throws Exception {
		assertEquals("2024-03-05 14:07:00", DateTimeValue.parseWithFormat("05/03/2024 14:07", "dd/MM/yyyy HH:mm").format(FMT));
		// a pattern that does not match falls back to automatic detection
		assertEquals("2024-03-05 10:20:30", DateTimeValue.parseWithFormat("2024-03-05T10:20:30", "dd/MM/yyyy").format(FMT));
	}

	@Test
	void parseErrors() {
		assertThrows(DateException.class, () -> DateTimeValue.parseDate(""));
		assertThrows(DateException.class, () -> DateTimeValue.parseDate("not a date"));
		assertThrows(DateException.class, () -> DateTimeValue.parseWithFormat("not a date", "dd/MM/yyyy"));
		// without the fallback, a date that no pattern matches is an error
		assertThrows(DateException.class, () -> DateTimeValue.parseAnyOfLenient("2024-03-05T10:20:30",
				new String[] {"dd/MM/yyyy"}, false, true, true, Locale.US, false, false, false));
	}

	@Test
	void formatWithPattern() {
		DateTimeValue d = new DateTimeValue(2024, 3, 5, 14, 7, 9, 45);
		assertEquals("2024-03-05 14:07:09.045", d.format("yyyy-MM-dd HH:mm:ss.fff"));
		// These are .NET-style codes: fff is zero-padded milliseconds, dddd and ddd the full and
		// short day, h the 12-hour clock and tt the AM/PM mark.
		assertEquals("Tuesday, Tue 2:07 PM", d.format("dddd, ddd h:mm tt"));
	}

	@Test
	void formatOffsetsAndFractions() throws Exception {
		DateTimeValue d = new DateTimeValue(2024, 3, 5, 14, 7, 9);
		assertEquals("2024-03-05T14:07:09-05:00", d.toString());
		// A Z in the pattern writes the UTC instant: 14:07:09 at -05:00 is 19:07:09Z.
		assertEquals("2024-03-05T19:07:09Z", d.format("yyyy-MM-dd'T'HH:mm:ssZ"));
		DateTimeValue p = DateTimeValue.parseWithFormat("2024-03-05 10:20:30.1234567", "yyyy-MM-dd HH:mm:ss.fffffff");
		assertEquals("10:20:30.1234567", p.format("HH:mm:ss.fffffff"));
	}

	@Test
	void arithmetic() throws Exception {
		DateTimeValue d = new DateTimeValue(2024, 1, 10, 8, 0, 0);
		DateTimeValue start = (DateTimeValue) d.clone();
		d.addDays(5);
		// Unit codes as these assertions use them: 0 is days, 1 is hours (5 x 24 = 120), 6 is
		// months; 5 is weeks below, and 9 is rejected.
		assertEquals(5, d.differenceIn(start, 0));
		assertEquals(120, d.differenceIn(start, 1));
		DateTimeValue m = new DateTimeValue(2024, 1, 31);
		m.addMonths(1);
		// Adding a month to 31 January clamps to the last day of February, the 29th in the leap
		// year 2024.
		assertEquals("2024-02-29", m.format("yyyy-MM-dd"));
		assertEquals(1, m.differenceIn(start, 6));
	}

	@Test
	void differenceInWeeksAndErrors() throws Exception {
		// the 14 days from 5 to 19 March span the DST start, one hour short of two weeks
		assertEquals(2, new DateTimeValue(2024, 3, 19).differenceIn(new DateTimeValue(2024, 3, 5), 5));
		assertThrows(DateException.class, () -> new DateTimeValue(2024, 3, 5).differenceIn(new DateTimeValue(2024, 3, 5), 9));
	}

	@Test
	void utcConversion() {
		DateTimeValue local = new DateTimeValue(2024, 1, 15, 10, 0, 0);
		DateTimeValue utc = local.toUtc();
		// toUtc shifts the wall clock by the -05:00 offset, from 10:00 to 15:00, while getTicks
		// stays the same.
		assertEquals("2024-01-15 15:00:00", utc.format(FMT));
		assertEquals("2024-01-15 10:00:00", utc.toLocal().format(FMT));
		assertEquals(local.getTicks(), utc.getTicks());
		// Another zone reads as that zone's wall clock, EDT here.
		DateTimeValue edt = new DateTimeValue(2024, 3, 10, 14, 30, 15);
		// 14:30:15 on 10 March 2024 in New York is daylight time, 18:30:15 UTC, which is 03:30:15
		// the next day at Tokyo's +09:00.
		assertEquals("2024-03-11 03:30:15", edt.toZone(TimeZone.getTimeZone("Asia/Tokyo")).format(FMT));
	}

	@Test
	void epochAndTicks() {
		DateTimeValue d = DateTimeValue.fromUnixMillis(1700000000123L, true);
		// Ticks are SystemClock.baseTime plus 10,000 per millisecond: 621355968000000000 +
		// 1700000000123 x 10000 = 638355968001230000.
		assertEquals(638355968001230000L, d.getTicks());
		assertEquals(1700000000123L, DateTimeValue.fromTicks(d.getTicks(), true).getEpochMillis());
		assertEquals(1700000000000L, DateTimeValue.fromUnixSeconds(1700000000L, true).getEpochMillis());
		// Ticks finer than a millisecond, here 4567 units of 100 ns, are kept through fromTicks.
		assertEquals(638355968001234567L, DateTimeValue.fromTicks(638355968001234567L, true).getTicks());
	}

	@Test
	void jsonDate() {
		assertEquals(1700000000000L, DateTimeValue.parseJsonDate("/Date(1700000000000)/", false).getEpochMillis());
		assertEquals(-1000L, DateTimeValue.parseJsonDate("/Date(-1000)/", false).getEpochMillis());
	}

	@Test
	void wrapErrors() {
		ConversionException ce = new DateException("bad date");
		assertSame(ce, ErrorFactory.wrap(ce, ErrorCode.CORE));
		IllegalStateException ise = new IllegalStateException("boom");
		ConversionException wrapped = ErrorFactory.wrap(ise, ErrorCode.CORE);
		assertEquals("boom", wrapped.getMessage());
		assertSame(ise, wrapped.getCause());
		assertEquals("java.lang.NullPointerException", ErrorFactory.wrap(new NullPointerException(), ErrorCode.CORE).getMessage());
	}

	@Test
	void parseAutoReturnsLocaleShortDate() throws Exception {
		// a fresh thread, so that the per-thread pattern cache cannot supply the answer
		ExecutorService ex = Executors.newSingleThreadExecutor();
		try {
			// The French short date puts the day first, so 05/03/2024 is 5 March; the German
			// two-digit year 24 reads as 2024.
			assertEquals("2024-03-05", ex.submit(() -> DateTimeValue.parseAuto("05/03/2024", false, Locale.FRANCE, true)).get().format("yyyy-MM-dd"));
			assertEquals(2024, ex.submit(() -> DateTimeValue.parseAuto("05.03.24", false, Locale.GERMANY, true)).get().getYear());
		} finally {
			ex.shutdown();
		}
	}

	@Test
	void parseWithPatternList() throws Exception {
		// Patterns are separated by semicolons; UNIX matches here and reads 1700000000 as seconds,
		// giving 1700000000000 ms.
		assertEquals(1700000000000L, DateTimeValue.parseWithFormat("1700000000", "UNIX;yyyy-MM-dd").getEpochMillis());
		assertEquals("2024-03-05", DateTimeValue.parseWithFormatOptions("05 mars 2024", "yyyy-MM-dd;dd MMMM yyyy", false, true, Locale.FRANCE).format("yyyy-MM-dd"));
	}

	@Test
	void todayIsLocalMidnight() {
		long before = midnight(LocalDate.now());
		DateTimeValue today = DateTimeValue.today();
		long after = midnight(LocalDate.now());
		// Midnight is taken both before and after today(), so the test still passes if the date
		// changes during the call.
		assertTrue(today.getEpochMillis() == before || today.getEpochMillis() == after, today.format(FMT));
	}

	@Test
	void addLongBelowIntRange() {
		DateTimeValue d = new DateTimeValue(2024, 3, 5);
		long start = d.getEpochMillis();
		d.addMillisLong(-3_000_000_000L);
		// -3,000,000,000 ms lies below the int range. It is 34 days 17:20, and 2024-03-05 00:00
		// minus that is 2024-01-30 06:40, with no DST change in between.
		assertEquals("2024-01-30 06:40:00", d.format(FMT));
		DateTimeValue s = new DateTimeValue(2024, 3, 5);
		s.addSecondsLong(-3_000_000_000L);
		assertEquals(start - 3_000_000_000_000L, s.getEpochMillis());
	}

	@Test
	void standardFormatZoneIsRestored() {
		DateTimeValue d = new DateTimeValue(2024, 3, 5, 14, 7, 9);
		// U shows UTC, 19:07:09 on a 12-hour clock; F shows local 14:07:09.
		assertTrue(d.format("U").contains(" 7:07:09"));
		assertTrue(d.format("F").contains(" 2:07:09"), d.format("F"));
		// Formatting a UTC-based value must not leave its zone in effect for the later F
		// formatting of d.
		new DateTimeValue(d.getTicks(), false, false).format("F");
		assertTrue(d.format("F").contains(" 2:07:09"), d.format("F"));
	}

	@Test
	void sameInstantInTwoZonesIsEqual() {
		DateTimeValue local = DateTimeValue.fromUnixMillis(1700000000123L, true);
		DateTimeValue utc = new DateTimeValue(local.getTicks(), false, false);
		assertEquals(0, local.compareTo(utc));
		assertTrue(local.sameInstant(utc));
		// Equality and hashCode follow the instant, whether the value is local, UTC or built from
		// a Date.
		assertEquals(local, utc);
		assertEquals(local.hashCode(), utc.hashCode());
		DateTimeValue readOnly = new DateTimeValue(new java.util.Date(1700000000123L), true);
		assertEquals(local, readOnly);
		assertEquals(local.hashCode(), readOnly.hashCode());
	}

	private static long midnight(LocalDate day) {
		return day.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}
}
