package WelraVio;

import java.sql.Time;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A time of day without a date: hour, minute, second and millisecond.
 */
public class TimeOfDay
{
	/**
	 * Options for {@link TimeOfDay#parse}.
	 */
	public static class TimeOptions
	{
		/** When set, a trailing offset is accepted but the time is not moved to this machine's zone. */
		public boolean ignoreTimeZone;
	}

	// H:mm[:ss[.fraction]] [AM|PM] [Z|+hh:mm|-hhmm]
	private static final Pattern TIME_PATTERN = Pattern.compile(
		"(\\d{1,2}):(\\d{2})(?::(\\d{2})(?:\\.(\\d+))?)?(?:\\s*([AP])M)?\\s*(Z|[+-]\\d{2}:?\\d{2})?",
		Pattern.CASE_INSENSITIVE);

	private final int hour;
	private final int minute;
	private final int second;
	private final int millisecond;

	private TimeOfDay(int hour, int minute, int second, int millisecond) {
		this.hour = hour;
		this.minute = minute;
		this.second = second;
		this.millisecond = millisecond;
	}

	public static TimeOptions defaultOptions() {
		return new TimeOptions();
	}

	/**
	 * The fields are kept as given; hours are not wrapped at 24.
	 */
	public static TimeOfDay of(int hour, int minute, int second, int millis) {
		return new TimeOfDay(hour, minute, second, millis);
	}

	/**
	 * Takes the local clock fields of the time.
	 */
	public static TimeOfDay fromTime(Time time) {
		return fromDate(time);
	}

	/**
	 * Reads "H:mm[:ss[.fraction]]" with an optional AM/PM and an optional trailing offset ("Z",
	 * "+hh:mm", "-hhmm"). Unless options.ignoreTimeZone is set, an offset moves the time from that
	 * offset to this machine's zone.
	 */
	public static TimeOfDay parse(String text, TimeOptions options) throws ConversionException {
		Matcher m = TIME_PATTERN.matcher(text.trim());
		if (!m.matches())
			throw error(text);

		int hour = Integer.parseInt(m.group(1));
		int minute = Integer.parseInt(m.group(2));
		int second = m.group(3) == null ? 0 : Integer.parseInt(m.group(3));
		// The fraction is cut or padded to 3 digits of milliseconds: ".5" gives 500.
		int millis = m.group(4) == null ? 0 : Integer.parseInt((m.group(4) + "00").substring(0, 3));

		if (m.group(5) != null) {
			// With AM/PM the hour must be 1 to 12: 12 AM gives 0, 12 PM stays 12, 3 PM gives 15.
			if (hour < 1 || hour > 12)
				throw error(text);
			hour = hour % 12 + (m.group(5).equalsIgnoreCase("P") ? 12 : 0);
		}
		// This also applies without AM/PM, so "24:00" and "7:60" are rejected. The regex alone
		// lets hours up to 99 through.
		if (hour > 23 || minute > 59 || second > 59)
			throw error(text);

		LocalTime time = LocalTime.of(hour, minute, second, millis * 1000000);
		if (m.group(6) != null && !options.ignoreTimeZone) {
			// ZoneOffset.of takes only an upper-case "Z", while the pattern matches either case.
			String offset = m.group(6).equalsIgnoreCase("Z") ? "Z" : m.group(6);
			try {
				// The offset is applied on today's date, so today's daylight-saving rule sets the
				// shift. The result may cross midnight, and the date is dropped.
				time = LocalDate.now().atTime(time).atOffset(ZoneOffset.of(offset))
					.atZoneSameInstant(ZoneId.systemDefault()).toLocalTime();
			} catch (RuntimeException e) {
				// ZoneOffset.of rejects offsets outside its range, such as "+25:00".
				throw error(text);
			}
		}
		return of(time.getHour(), time.getMinute(), time.getSecond(), time.getNano() / 1000000);
	}

	/**
	 * Uses the first format that reads the whole text. With translatePatternCodes each format is
	 * translated from the .NET-style pattern first, as DateTimeValue does. With no match this
	 * throws when throwIfFailed is set, else returns null.
	 */
	public static TimeOfDay parseAnyOf(String text, String[] formats, boolean throwIfFailed,
			boolean translatePatternCodes, Locale locale) throws ConversionException {
		if (formats != null) {
			// Order matters: the first format that reads the whole text wins.
			for (String format : formats) {
				String pattern = translatePatternCodes ? DateTimeValue.toJavaPattern(format) : format;
				TimeOfDay result;
				try {
					// The SimpleDateFormat constructor throws IllegalArgumentException for an
					// invalid pattern.
					result = parseWith(new SimpleDateFormat(pattern, locale), text);
				} catch (IllegalArgumentException e) {
					// not a date pattern, such as "TIMETICKS"
					continue;
				}
				if (result != null)
					return result;
			}
		}
		if (throwIfFailed)
			throw error(text);
		return null;
	}

	/**
	 * Tries the locale's short and medium time styles, then {@link #parse} with default options.
	 */
	public static TimeOfDay parseWithLocale(String text, Locale locale) throws ConversionException {
		TimeOfDay result = parseWith(DateFormat.getTimeInstance(DateFormat.SHORT, locale), text);
		if (result == null)
			result = parseWith(DateFormat.getTimeInstance(DateFormat.MEDIUM, locale), text);
		if (result == null)
			result = parse(text, defaultOptions());
		return result;
	}

	public int getHour() {
		return hour;
	}

	public int getMinute() {
		return minute;
	}

	public int getSecond() {
		return second;
	}

	public int getMillisecond() {
		return millisecond;
	}

	/**
	 * "HH:mm:ss.fff", for example "10:20:30.000".
	 */
	@Override
	public String toString() {
		return String.format("%02d:%02d:%02d.%03d", hour, minute, second, millisecond);
	}

	/**
	 * Returns null unless the format reads the whole text.
	 */
	private static TimeOfDay parseWith(DateFormat format, String text) {
		// Strict mode, so out-of-range fields such as "25:00" fail instead of rolling over.
		format.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		Date date = format.parse(text, pos);
		if (date == null || pos.getIndex() != text.length())
			return null;
		return fromDate(date);
	}

	private static TimeOfDay fromDate(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// The date part is dropped. Fields are read in this machine's default zone.
		return of(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND),
			cal.get(Calendar.MILLISECOND));
	}

	private static ConversionException error(String text) {
		return new DateException("Error parsing time value [" + text + "].");
	}
}
