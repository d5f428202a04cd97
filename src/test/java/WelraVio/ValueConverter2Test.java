/*
 * Exercises ValueConverter2 built from string settings through fromSettings (client) or
 * fromServerSettings (server). It checks convert against SQL type codes, the output of toText and
 * formatValue, and the static parsers. The settings cover rounding, boolean and binary text, date
 * formats, GMT conversion and the handling of invalid input. Expected times assume the New York
 * zone named in the comments below.
 */
package WelraVio;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Time;
import java.sql.Types;
import java.time.LocalDateTime;
import java.util.Locale;
import java.util.UUID;
import org.junit.jupiter.api.Test;

public class ValueConverter2Test
{
	/**
	 * Type codes passed to convert where the tests expect a LocalDateTime or a UUID back.
	 */
	private static final int LOCAL_DATE_TIME = 132183;
	private static final int UUID_TYPE = 66647;

	/**
	 * Takes name-value pairs; an odd count fails on the missing value.
	 */
	private static Settings raw(String... nameValues) {
		Settings settings = new Settings();
		for (int i = 0; i < nameValues.length; i += 2)
			settings.set(nameValues[i], nameValues[i + 1]);
		return settings;
	}

	private static ValueConverter2 client(String... rawNameValues) {
		return ValueConverter2.fromSettings(raw(rawNameValues));
	}

	private static ValueConverter2 server(String... rawNameValues) {
		return ValueConverter2.fromServerSettings(raw(rawNameValues));
	}

	private static String minutes(ValueConverter2 vc, Object value) {
		return vc.formatValue(value, "yyyy-MM-dd HH:mm");
	}

	@Test
	void numbersAndDecimals() throws Exception {
		ValueConverter2 vc = client();
		// Scale 3 pads 1.5 to 1.500.
		assertEquals(new BigDecimal("1.500"), vc.convert("1.5", Types.DECIMAL, 3));
		// The default rounding is half-even: 1.225 to two places gives 1.22, while HalfUp gives
		// 1.23.
		assertEquals(new BigDecimal("1.22"), vc.convert("1.225", Types.DECIMAL, 2));
		assertEquals(new BigDecimal("1.23"), client("DecimalRoundingMode", "HalfUp").convert("1.225", Types.DECIMAL, 2));
		// Grouping commas are accepted, and a zero fraction still fits BIGINT, unlike 12.5 further
		// down.
		assertEquals(1234, vc.convert("1,234", Types.INTEGER, 0));
		assertEquals(12L, vc.convert("12.0", Types.BIGINT, 0));
		assertEquals(2.35, vc.convert("2.345", Types.DOUBLE, 2));
		assertEquals(BigDecimal.ONE, vc.convert("true", Types.DECIMAL, 0));
	}

	@Test
	void booleans() throws Exception {
		ValueConverter2 vc = client();
		// Words such as yes and numbers such as 0 are read as booleans.
		assertEquals(true, vc.convert("yes", Types.BOOLEAN, 0));
		assertEquals(false, vc.convert(0, Types.BOOLEAN, 0));
		assertEquals("true", vc.toText(true));
		ValueConverter2 bit = client("BooleanAsBit", "true");
		assertEquals("1", bit.toText(true));
		assertEquals("0", bit.toText(false));
	}

	@Test
	void binaryIsBase64ByDefault() throws Exception {
		ValueConverter2 vc = client();
		byte[] bytes = (byte[])vc.convert("AQID", Types.VARBINARY, 0);
		assertArrayEquals(new byte[] { 1, 2, 3 }, bytes);
		assertEquals("AQID", vc.toText(bytes));
	}

	@Test
	void binaryIsHexTextWhenSetBeforeFirstUse() throws Exception {
		// BinaryDataFormat is read once, when ValueConverter2 builds defaultInstance, and copied
		// from it. A fresh class loader lets the global setting come first, as a caller must do.
		URL classes = ValueConverter2.class.getProtectionDomain().getCodeSource().getLocation();
		// With the platform class loader as parent, this loader defines WelraVio's classes afresh,
		// so their static fields start unset. Every call goes through reflection because those
		// classes differ from the ones the test was compiled against.
		try (URLClassLoader loader = new URLClassLoader(new URL[] { classes }, ClassLoader.getPlatformClassLoader())) {
			Class<?> key = loader.loadClass("WelraVio.SettingKey");
			Class<?> settings = loader.loadClass("WelraVio.Settings");
			Object global = loader.loadClass("WelraVio.GlobalSettings").getField("current").get(null);
			settings.getMethod("set", key, Object.class).invoke(global, key.getField("BinaryDataFormat").get(null), "HEXTEXT");
			Class<?> vc = loader.loadClass("WelraVio.ValueConverter2");
			Object converter = vc.getMethod("fromSettings", settings).invoke(null, settings.getConstructor().newInstance());
			Object bytes = vc.getMethod("convert", Object.class, int.class, int.class).invoke(converter, "0aFF", Types.BINARY, 0);
			// Hex text is read in pairs regardless of case: 0a is 10 and FF is the signed byte -1.
			assertArrayEquals(new byte[] { 10, -1 }, (byte[])bytes);
		}
	}

	@Test
	void uuids() throws Exception {
		ValueConverter2 vc = client();
		UUID id = UUID.fromString("123e4567-e89b-12d3-a456-426614174000");
		assertEquals(id, vc.convert("123e4567-e89b-12d3-a456-426614174000", UUID_TYPE, 0));
		byte[] bytes = new byte[16];
		bytes[0] = 0x12;
		bytes[15] = 0x01;
		// Bytes map in order onto the UUID text, byte 0 to the first pair and byte 15 to the last;
		// 15 bytes are rejected below.
		assertEquals(UUID.fromString("12000000-0000-0000-0000-000000000001"), vc.convert(bytes, UUID_TYPE, 0));
	}

	@Test
	void localDateTimes() throws Exception {
		ValueConverter2 vc = client();
		LocalDateTime value = (LocalDateTime)vc.convert("2024-03-05T10:20:30", LOCAL_DATE_TIME, 0);
		assertEquals(LocalDateTime.of(2024, 3, 5, 10, 20, 30), value);
		// toText writes milliseconds even when they are zero.
		assertEquals("2024-03-05T10:20:30.000", vc.toText(value));
	}

	@Test
	void dates() throws Exception {
		assertEquals("2024-03-05", client().toText(client().convert("March 5, 2024", Types.DATE, 0)));
		ValueConverter2 us = client("DateStringFormat", "MM/dd/yyyy");
		// DateStringFormat sets the text that toText writes for a date.
		assertEquals("03/05/2024", us.toText(us.convert("2024-03-05", Types.DATE, 0)));
	}

	@Test
	void timesWithAndWithoutRsbTime() throws Exception {
		ValueConverter2 vc = client();
		Object onBaseDate = vc.convert("3:45 pm", Types.TIME, 0);
		// By default a TIME value lands on 1970-01-01, the base date of SystemClock.
		// EmptyDateValue moves it to 2000-01-01, and toText prints only the time.
		assertEquals("1970-01-01 15:45", minutes(vc, onBaseDate));
		ValueConverter2 y2k = server("EmptyDateValue", "Jan/01/2000");
		assertEquals("2000-01-01 10:20", minutes(y2k, y2k.convert("10:20:30", Types.TIME, 0)));
		assertEquals("15:45:00.000", vc.toText(onBaseDate));

		Settings settings = new Settings();
		// UseRSBTime is set through its typed key; with it, TIME values come back as TimeOfDay.
		settings.set(SettingKey.UseRSBTime, true);
		ValueConverter2 rsb = ValueConverter2.fromSettings(settings);
		Object timeOfDay = rsb.convert("3:45 pm", Types.TIME, 0);
		assertInstanceOf(TimeOfDay.class, timeOfDay);
		assertEquals("15:45:00.000", rsb.toText(timeOfDay));
	}

	@Test
	void timestampsWithConvertToGmt() throws Exception {
		DateTimeValue local = new DateTimeValue(2024, 3, 5, 10, 20, 30);
		ValueConverter2 vc = client();
		assertEquals("2024-03-05T10:20:30.000-05:00", vc.toText(vc.convert(local, Types.TIMESTAMP, 0)));
		ValueConverter2 gmt = client("convertdatetimetogmt", "true");
		// 10:20:30 at -05:00 is 15:20:30 at +00:00.
		assertEquals("2024-03-05T15:20:30.000+00:00", gmt.toText(gmt.convert(local, Types.TIMESTAMP, 0)));
		// The client's text is read as GMT already.
		assertEquals("2024-03-05T10:20:30.000+00:00", gmt.toText(gmt.convert("2024-03-05 10:20:30", Types.TIMESTAMP, 0)));
	}

	@Test
	void toTextAndFormatValue() throws Exception {
		ValueConverter2 vc = client();
		assertNull(vc.toText(null));
		// The text of a BigDecimal keeps its scale and trailing zero.
		assertEquals("1234567.50", vc.toText(new BigDecimal("1234567.50")));
		assertEquals("2.5", vc.toText(2.5d));
		assertEquals("1.1", vc.toText(1.1f));
		assertEquals("2024/03/05 10:20", vc.formatValue(new DateTimeValue(2024, 3, 5, 10, 20, 30), "yyyy/MM/dd HH:mm"));
		// Unknown SQL types come back as the value's text.
		assertEquals("1.50", vc.convert(new BigDecimal("1.50"), Types.OTHER, 0));
	}

	@Test
	void parseDateDropsTheTime() throws Exception {
		ValueConverter2 vc = client();
		assertEquals("2024-03-05 00:00", minutes(vc, vc.parseDate("2024-03-05 10:20:30")));
		assertEquals("2024-03-05 00:00", minutes(vc, vc.parseDate("Tuesday, March 5, 2024 10:20 PM")));
		// Empty text gives null, while unreadable text throws.
		assertNull(vc.parseDate(""));
		assertThrows(ConversionException.class, () -> vc.parseDate("nonsense"));
	}

	@Test
	void parseIntervalTime() throws Exception {
		ValueConverter2 vc = client();
		long base = SystemClock.baseTime;
		// The leading 1. is one day, so 02:30:15.5 lands on 1970-01-02 with 500 ms.
		assertEquals("1970-01-02 02:30:15.500",
				vc.formatValue(ValueConverter2.parseIntervalTime("1.02:30:15.5", base, true), "yyyy-MM-dd HH:mm:ss.fff"));
		assertEquals("1970-01-01 15:45", minutes(vc, ValueConverter2.parseIntervalTime("3:45 pm", base, true)));
		// Without useTimeZone the meridian is ignored.
		assertEquals("1970-01-01 03:45", minutes(vc, ValueConverter2.parseIntervalTime("3:45 pm", base, false)));
		// 10:00 at +02:00 is 08:00 UTC, 03:00 in New York.
		assertEquals("1970-01-01 03:00", minutes(vc, ValueConverter2.parseIntervalTime("10:00:00 +02:00", base, true)));
		// Four digits with no separator are rejected.
		assertThrows(ConversionException.class, () -> ValueConverter2.parseIntervalTime("1030", base, true));
	}

	@Test
	void parseUsLocale() throws Exception {
		assertEquals(Locale.US, ValueConverter2.parseUsLocale(""));
		// Empty text gives the US locale, a language-country tag gives its locale, and an unknown
		// tag is an error.
		assertEquals(Locale.GERMANY, ValueConverter2.parseUsLocale("de-DE"));
		assertThrows(ConversionException.class, () -> ValueConverter2.parseUsLocale("xx-YY"));
	}

	@Test
	void preferredDateFormatsJoinRawAndTypedSettings() throws Exception {
		Settings settings = new Settings();
		settings.set("PreferredDateFormats", "dd|MM|yyyy");
		settings.set(SettingKey.PreferredDateFormats, new String[] { "yyyy~dd~MM" });
		// Both the raw pipe-separated pattern and the typed ~ pattern are used, so neither setting
		// replaces the other.
		ValueConverter2 vc = ValueConverter2.fromServerSettings(settings);
		// Day 25 keeps the fallback parsers from reading either text.
		assertEquals("2024-03-25", vc.toText(vc.convert("25|03|2024", Types.DATE, 0)));
		assertEquals("2024-03-25", vc.toText(vc.convert("2024~25~03", Types.DATE, 0)));
	}

	@Test
	void unparsableFlagsFallBackToTheDefault() throws Exception {
		// Flags that do not parse as booleans act as unset: there is no GMT shift, and true is
		// written as true.
		ValueConverter2 vc = client("convertdatetimetogmt", "maybe", "BooleanAsBit", "maybe");
		assertEquals("2024-03-05T10:20:30.000-05:00", vc.toText(vc.convert(new DateTimeValue(2024, 3, 5, 10, 20, 30), Types.TIMESTAMP, 0)));
		assertEquals("true", vc.toText(true));
	}

	@Test
	void roundingModeIgnoresCaseAndDefaultsToHalfEven() throws Exception {
		// Mode names ignore case: halfup rounds 2.5 to 3 and HalfDown rounds it to 2.
		assertEquals(new BigDecimal("3"), server("DecimalRoundingMode", "halfup").convert("2.5", Types.DECIMAL, 0));
		assertEquals(new BigDecimal("2"), server("DecimalRoundingMode", "HalfDown").convert("2.5", Types.DECIMAL, 0));
	}

	@Test
	void invalidValuesThrow() {
		ValueConverter2 vc = client();
		assertThrows(ConversionException.class, () -> vc.convert("abc", Types.INTEGER, 0));
		// Text left over after the number is an error, not a prefix match.
		assertThrows(ConversionException.class, () -> vc.convert("12abc", Types.DECIMAL, 2));
		assertThrows(ConversionException.class, () -> vc.convert("12.5", Types.BIGINT, 0));
		assertThrows(ConversionException.class, () -> vc.convert("not a date", Types.DATE, 0));
		assertThrows(ConversionException.class, () -> vc.convert("ten", Types.TIME, 0));
		// A UUID needs exactly 16 bytes.
		assertThrows(ConversionException.class, () -> vc.convert(new byte[15], UUID_TYPE, 0));
	}

	@Test
	void invalidValuesBecomeNullWhenSet() throws Exception {
		// ReplaceInvalidValuesWithNull turns a failed conversion into null, for integers and dates
		// alike.
		ValueConverter2 values = server("ReplaceInvalidValuesWithNull", "true");
		assertNull(values.convert("abc", Types.INTEGER, 0));
		assertNull(values.convert("not a date", Types.DATE, 0));
		ValueConverter2 dates = server("replaceinvaliddateswithnull", "true");
		// This setting nulls only bad dates and timestamps; bad integers still throw.
		assertNull(dates.convert("not a date", Types.DATE, 0));
		assertNull(dates.convert("not a date", Types.TIMESTAMP, 0));
		assertThrows(ConversionException.class, () -> dates.convert("abc", Types.INTEGER, 0));
	}

	@Test
	void sqlTimeIsReadAsUnixMillis() throws Exception {
		// 36,000,000 ms is 10:00 UTC on 1970-01-01, 05:00 in New York.
		ValueConverter2 vc = client();
		assertEquals("1970-01-01 05:00", minutes(vc, vc.convert(new Time(36000000L), Types.TIMESTAMP, 0)));
		assertEquals("1970-01-01 05:00", minutes(vc, vc.convert(new Time(36000000L), Types.TIME, 0)));
	}

	@Test
	void dateConversionsAreTaggedDateOnly() throws Exception {
		DateTimeValue lateEvening = new DateTimeValue(2024, 3, 5, 23, 30, 0);
		ValueConverter2 vc = client();
		// The time of day is dropped, so 23:30 does not carry into the text.
		assertEquals("2024-03-05", vc.toText(vc.convert(lateEvening, Types.DATE, 0)));
		assertEquals("2024-03-05", vc.toText(vc.parseDate("2024-03-05 10:20:30")));
		// convertdatetimetogmt moves only untagged (date-time) values to GMT.
		ValueConverter2 gmt = client("convertdatetimetogmt", "true");
		// Shifted to GMT, 23:30 at -05:00 would be 04:30 on 6 March; the date-only value keeps 5
		// March.
		assertEquals("2024-03-05", gmt.toText(gmt.convert(lateEvening, Types.DATE, 0)));
	}

	@Test
	void parseIntervalTimeAtTwelveOClock() throws Exception {
		ValueConverter2 vc = client();
		assertEquals("1970-01-01 12:30", minutes(vc, ValueConverter2.parseIntervalTime("12:30 pm", SystemClock.baseTime, true)));
		// 12 pm stays 12 and 12 am becomes hour 0.
		assertEquals("1970-01-01 00:15", minutes(vc, ValueConverter2.parseIntervalTime("12:15 am", SystemClock.baseTime, true)));
	}

	@Test
	void floatRoundsFromItsDecimalText() throws Exception {
		ValueConverter2 vc = client();
		// The float nearest 1.005 lies just below it, so only rounding its decimal text 1.005
		// gives 1.01.
		assertEquals(1.01f, vc.convert(1.005f, Types.FLOAT, 2));
		assertEquals(1.01f, vc.convert("1.005", Types.FLOAT, 2));
	}

	@Test
	void byteToDecimalHasNoFraction() throws Exception {
		ValueConverter2 vc = client();
		// Scale -1 on a byte or short gives a BigDecimal with no fractional digits, 5 rather than
		// 5.0.
		assertEquals(new BigDecimal("5"), vc.convert((byte)5, Types.DECIMAL, -1));
		assertEquals(new BigDecimal("5"), vc.convert((short)5, Types.DECIMAL, -1));
	}
}
