package WelraVio;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

/**
 * Formats and parses LocalDateTime values with java.time patterns.
 */
public class DateTimeUtil
{
	public static String format(LocalDateTime value, String pattern, Locale locale) {
		// The pattern is compiled on every call. An invalid pattern throws
		// IllegalArgumentException.
		return DateTimeFormatter.ofPattern(pattern, locale).format(value);
	}

	/**
	 * Uses the first preferred format that reads the whole text, else ISO local date-time.
	 * Formats that are null, invalid or do not match are skipped. Unparsable text throws.
	 */
	public static LocalDateTime parse(String text, String[] preferredFormats, Locale locale) throws Exception {
		if (preferredFormats != null) {
			for (String format : preferredFormats) {
				try {
					// A format that leaves text unread throws, so the next format is tried.
					return LocalDateTime.parse(text, DateTimeFormatter.ofPattern(format, locale));
				} catch (RuntimeException e) {
					// try the next format
				}
			}
		}
		// The ISO form needs a 'T', as in "2024-03-05T10:20:30". A space there throws
		// DateTimeParseException.
		return LocalDateTime.parse(text);
	}
}
