/*
 * Parses free-form date text in two passes. First the regex finds the first time of day and cuts
 * it out, so its digits are not taken for the date. Then the rest is scanned into digit runs and
 * words, where one month name sets the month, weekday names are skipped and any other word fails.
 * The numbers are assigned by count and by whether the first has four digits. Any runtime failure
 * while building the value becomes a DateException.
 */
package WelraVio;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Last-resort parser for free-form dates such as "Tuesday, March 5, 2024 10:20 PM",
 * "5 March 2024" or "2024.03.05 10:20:30". It reads numbers, English month names (full or
 * short), weekday names (skipped), and an optional time with AM/PM and zone offset. Numeric dates
 * are year-month-day when the first number has four digits, else month-day-year.
 */
public class DateParser
{
	private static final String[] MONTHS = { "january", "february", "march", "april", "may", "june",
		"july", "august", "september", "october", "november", "december" };
	private static final String[] WEEKDAYS = { "sunday", "monday", "tuesday", "wednesday", "thursday",
		"friday", "saturday" };

	// H:mm[:ss[.fraction]] [AM|PM] [Z|+hh:mm|-hhmm]
	private static final Pattern TIME_PATTERN = Pattern.compile(
		"\\b(\\d{1,2}):(\\d{2})(?::(\\d{2})(?:\\.(\\d+))?)?(?:\\s*([AP])M\\b)?(?:\\s*(Z\\b|[+-]\\d{2}:?\\d{2}))?",
		Pattern.CASE_INSENSITIVE);

	private final Date result;

	private DateParser(Date result) {
		this.result = result;
	}

	public Date getResult() {
		return result;
	}

	public static DateParser parse(String text) throws DateException {
		String rest = text;
		int hour = 0;
		int minute = 0;
		int second = 0;
		int millis = 0;
		String meridian = null;
		String offset = null;

		Matcher m = TIME_PATTERN.matcher(text);
		if (m.find()) {
			hour = Integer.parseInt(m.group(1));
			minute = Integer.parseInt(m.group(2));
			second = m.group(3) == null ? 0 : Integer.parseInt(m.group(3));
			// The fraction is padded and cut to three digits: ".5" gives 500 ms, ".123456" gives
			// 123.
			millis = m.group(4) == null ? 0 : Integer.parseInt((m.group(4) + "00").substring(0, 3));
			meridian = m.group(5);
			offset = m.group(6);
			// The cut-out time is replaced by a space, so the tokens on either side cannot merge
			// into one number.
			rest = text.substring(0, m.start()) + " " + text.substring(m.end());
		}

		// The rest must hold the date: numbers, at most one month name, and weekday names.
		int month = 0;
		List<String> numbers = new ArrayList<String>();
		int i = 0;
		while (i < rest.length()) {
			int start = i;
			char ch = rest.charAt(i);
			if (Character.isDigit(ch)) {
				while (i < rest.length() && Character.isDigit(rest.charAt(i)))
					i++;
				numbers.add(rest.substring(start, i));
			} else if (Character.isLetter(ch)) {
				while (i < rest.length() && Character.isLetter(rest.charAt(i)))
					i++;
				String word = rest.substring(start, i).toLowerCase();
				int monthIndex = indexOfName(MONTHS, word);
				// A second month name is no weekday either, so it throws; "mar" and "march" both
				// give 3.
				if (monthIndex >= 0 && month == 0)
					month = monthIndex + 1;
				else if (indexOfName(WEEKDAYS, word) < 0)
					throw error(text);
			} else {
				i++;
			}
		}

		try {
			int year;
			int day;
			if (month != 0) {
				if (numbers.size() != 2)
					throw error(text);
				// "2024 March 5" reads year 2024 and day 5; "5 March 24" reads day 5 and year 2024
				// through toYear.
				boolean yearFirst = numbers.get(0).length() == 4;
				year = toYear(numbers.get(yearFirst ? 0 : 1));
				day = Integer.parseInt(numbers.get(yearFirst ? 1 : 0));
			} else {
				if (numbers.size() != 3)
					throw error(text);
				boolean yearFirst = numbers.get(0).length() == 4;
				year = toYear(numbers.get(yearFirst ? 0 : 2));
				month = Integer.parseInt(numbers.get(yearFirst ? 1 : 0));
				day = Integer.parseInt(numbers.get(yearFirst ? 2 : 1));
			}

			if (meridian != null) {
				if (hour < 1 || hour > 12)
					throw error(text);
				// 12 AM becomes 0, 12 PM stays 12, and 1 PM becomes 13.
				hour = hour % 12 + (meridian.equalsIgnoreCase("P") ? 12 : 0);
			}

			// An invalid month or day makes LocalDateTime.of throw a DateTimeException, which the
			// catch below turns into a DateException.
			LocalDateTime dateTime = LocalDateTime.of(year, month, day, hour, minute, second, millis * 1000000);
			// Without an offset, the time is read in the system default zone.
			if (offset == null)
				return new DateParser(Date.from(dateTime.atZone(ZoneId.systemDefault()).toInstant()));
			// Upper-casing lets a lower-case "z" be read as UTC.
			return new DateParser(Date.from(dateTime.toInstant(ZoneOffset.of(offset.toUpperCase()))));
		} catch (RuntimeException e) {
			throw error(text);
		}
	}

	/**
	 * Matches the full name or its first three letters.
	 */
	private static int indexOfName(String[] names, String word) {
		for (int i = 0; i < names.length; i++)
			if (word.equals(names[i]) || word.equals(names[i].substring(0, 3)))
				return i;
		return -1;
	}

	/**
	 * Two-digit years fall in 1950 to 2049.
	 */
	private static int toYear(String digits) {
		int year = Integer.parseInt(digits);
		// Only one or two digits are widened: "24" gives 2024, "50" gives 1950, "075" stays 75.
		if (digits.length() <= 2)
			year += year < 50 ? 2000 : 1900;
		return year;
	}

	private static DateException error(String text) {
		return new DateException("Error parsing Date value [" + text + "].");
	}
}
