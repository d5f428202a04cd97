package WelraVio;

import java.nio.charset.Charset;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Text helpers shared by the converters and the date parser.
 */
public class StringUtils
{
	public static boolean isNullOrEmpty(String value) {
		return value == null || value.isEmpty();
	}

	public static String defaultIfEmpty(String value, String defaultValue) {
		return isNullOrEmpty(value) ? defaultValue : value;
	}

	public static boolean equalsIgnoreCase(String first, String second) {
		// Null equals only null; a non-null first value against a null second gives false.
		return first == null ? second == null : first.equalsIgnoreCase(second);
	}

	public static boolean sameText(String first, String second) {
		return equalsIgnoreCase(first, second);
	}

	public static boolean textEquals(String first, String second) {
		return equalsIgnoreCase(first, second);
	}

	/**
	 * Splits at the separator. With trim set, the parts are trimmed and empty parts dropped.
	 */
	public static String[] split(String value, boolean trim, char separator) {
		if (value == null)
			return new String[0];
		List<String> parts = new ArrayList<String>();
		// The quoted separator is taken literally, and limit -1 keeps trailing empty parts: "a,
		// ,b," gives a and b when trimming, and "a", " ", "b", "" when not.
		for (String part : value.split(Pattern.quote(String.valueOf(separator)), -1)) {
			if (trim) {
				part = part.trim();
				if (part.isEmpty())
					continue;
			}
			parts.add(part);
		}
		return parts.toArray(new String[0]);
	}

	public static String[] split(String value, String separator) {
		// Without a limit, trailing empty parts are dropped: "a;b;;" split at ";" gives a and b.
		return value.split(Pattern.quote(separator));
	}

	/**
	 * Digits only, with at most one '.' when allowDecimalPoint is set. No sign.
	 */
	public static boolean isNumeric(String value, boolean allowDecimalPoint) {
		if (isNullOrEmpty(value))
			return false;
		boolean point = false;
		boolean digit = false;
		for (int i = 0; i < value.length(); i++) {
			char ch = value.charAt(i);
			if (ch >= '0' && ch <= '9')
				digit = true;
			else if (ch == '.' && allowDecimalPoint && !point)
				point = true;
			else
				return false;
		}
		// A lone "." has no digit and gives false, while "1." and ".5" give true.
		return digit;
	}

	/**
	 * An optional sign followed by digits.
	 */
	public static boolean isInteger(String value) {
		if (isNullOrEmpty(value))
			return false;
		// One leading sign is stripped: "-" alone leaves empty text and gives false, and "+-1"
		// gives false.
		String digits = value.charAt(0) == '-' || value.charAt(0) == '+' ? value.substring(1) : value;
		return isNumeric(digits, false);
	}

	/**
	 * Gives the default for text that is no number, and throws for a decimal number such as
	 * "1700000000.5", which callers then read through toDouble.
	 */
	public static long toLong(String value, long defaultValue) throws ConversionException {
		if (value == null)
			return defaultValue;
		String text = value.trim();
		try {
			return Long.parseLong(text);
		} catch (NumberFormatException e) {
			String digits = text.startsWith("-") || text.startsWith("+") ? text.substring(1) : text;
			// "1700000000.5" and a too-large "99999999999999999999" both pass the digit check and
			// throw; text such as "abc" gives the default.
			if (isNumeric(digits, true))
				throw new ConversionException("The value [" + value + "] is not a long integer.", e);
			return defaultValue;
		}
	}

	public static double toDouble(String value, double defaultValue) {
		try {
			// Null text fails on trim, and that failure is caught as well, so null also gives the
			// default.
			return Double.parseDouble(value.trim());
		} catch (RuntimeException e) {
			return defaultValue;
		}
	}

	public static int toInt(String value) throws ConversionException {
		try {
			// Null or non-integer text, including too-large values, becomes a ConversionException.
			return Integer.parseInt(value.trim());
		} catch (RuntimeException e) {
			throw new ConversionException("The value [" + value + "] is not an integer.", e);
		}
	}

	public static String valueOf(long value) {
		return String.valueOf(value);
	}

	/**
	 * true/false, 1/0 and yes/no, ignoring case. Null gives the default; other text throws.
	 */
	public static boolean parseBoolean(String value, boolean defaultValue) throws ConversionException {
		if (value == null)
			return defaultValue;
		String text = value.trim();
		// The text is trimmed, so " Yes " is true; "1" and "0" must match exactly after trimming.
		if (text.equalsIgnoreCase("true") || text.equals("1") || text.equalsIgnoreCase("yes"))
			return true;
		if (text.equalsIgnoreCase("false") || text.equals("0") || text.equalsIgnoreCase("no"))
			return false;
		throw new ConversionException("Error parsing boolean value [" + value + "].");
	}

	public static int parseInt(String value, int defaultValue) throws ConversionException {
		if (value == null)
			return defaultValue;
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			throw new ConversionException("Error parsing int value [" + value + "].", e);
		}
	}

	public static double parseDouble(String value, double defaultValue) throws ConversionException {
		if (value == null)
			return defaultValue;
		try {
			return Double.parseDouble(value);
		} catch (NumberFormatException e) {
			throw new ConversionException("Error parsing double value [" + value + "].", e);
		}
	}

	public static float parseFloat(String value, float defaultValue) throws ConversionException {
		if (value == null)
			return defaultValue;
		try {
			return Float.parseFloat(value);
		} catch (NumberFormatException e) {
			throw new ConversionException("Error parsing float value [" + value + "].", e);
		}
	}

	/**
	 * Parses with the locale's number format. The whole text must be read.
	 */
	private static Number parseLocale(String value, Locale locale) throws ConversionException {
		ParsePosition position = new ParsePosition(0);
		Number number = NumberFormat.getInstance(locale).parse(value, position);
		// Parsing stops at the first unreadable character, so a short index rejects trailing text:
		// with Locale.US "12abc" stops at 2 of 5 and throws, while "1,234.5" reads as 1234.5.
		if (number == null || position.getIndex() != value.length())
			throw new ConversionException("Error parsing number value [" + value + "].");
		return number;
	}

	private static long parseWholeLocale(String value, long min, long max, Locale locale) throws ConversionException {
		Number number = parseLocale(value, locale);
		double d = number.doubleValue();
		// Fractions fail the rint check with the same message as range errors: "3.5" gives 3.5
		// against 4.0 and throws, and "40000" for a short exceeds 32767 and throws.
		if (d != Math.rint(d) || d < min || d > max)
			throw new ConversionException("The value [" + value + "] is out of range.");
		return number.longValue();
	}

	public static int parseIntLocale(String value, int defaultValue, Locale locale) throws ConversionException {
		return value == null ? defaultValue : (int)parseWholeLocale(value, Integer.MIN_VALUE, Integer.MAX_VALUE, locale);
	}

	public static short parseShortLocale(String value, short defaultValue, Locale locale) throws ConversionException {
		return value == null ? defaultValue : (short)parseWholeLocale(value, Short.MIN_VALUE, Short.MAX_VALUE, locale);
	}

	public static byte parseByteLocale(String value, byte defaultValue, Locale locale) throws ConversionException {
		return value == null ? defaultValue : (byte)parseWholeLocale(value, Byte.MIN_VALUE, Byte.MAX_VALUE, locale);
	}

	public static double parseDoubleLocale(String value, double defaultValue, Locale locale) throws ConversionException {
		return value == null ? defaultValue : parseLocale(value, locale).doubleValue();
	}

	public static float parseFloatLocale(String value, float defaultValue, Locale locale) throws ConversionException {
		if (value == null)
			return defaultValue;
		double d = parseLocale(value, locale).doubleValue();
		// A finite value beyond the float range throws; an infinite result passes and becomes
		// float infinity.
		if (Math.abs(d) > Float.MAX_VALUE && !Double.isInfinite(d))
			throw new ConversionException("The value [" + value + "] is out of range.");
		return (float)d;
	}

	public static String getErrorMessage(Exception e) {
		// Falls back to the class name when the exception has no message.
		return e.getMessage() != null ? e.getMessage() : e.getClass().getName();
	}

	public static String bytesToText(byte[] bytes) {
		return Base64.getEncoder().encodeToString(bytes);
	}

	public static byte[] decodeBase64(String value) throws ConversionException {
		try {
			// The MIME decoder skips line breaks and other characters outside the Base64 alphabet;
			// bad padding still throws.
			return Base64.getMimeDecoder().decode(value);
		} catch (IllegalArgumentException e) {
			throw new ConversionException("Error parsing base64 value [" + value + "].", e);
		}
	}

	/**
	 * Turns ASCII hex digits, two a byte, into bytes.
	 */
	public static byte[] decodeHex(byte[] hex) throws ConversionException {
		if (hex.length % 2 != 0)
			throw new ConversionException("The hex text has an odd number of digits.");
		byte[] bytes = new byte[hex.length / 2];
		for (int i = 0; i < bytes.length; i++) {
			// Upper- and lower-case digits are both read; "4A" gives high 4 and low 10, so the
			// byte is 0x4A.
			int high = Character.digit(hex[2 * i], 16);
			int low = Character.digit(hex[2 * i + 1], 16);
			if (high < 0 || low < 0)
				throw new ConversionException("The hex text holds a character that is not a hex digit.");
			bytes[i] = (byte)((high << 4) | low);
		}
		return bytes;
	}

	public static byte[] getBytes(String value, String charsetName) {
		// An unknown charset name makes Charset.forName throw.
		return value.getBytes(Charset.forName(charsetName));
	}

	public static byte[] encodeString(String value, Charset charset) {
		return value.getBytes(charset);
	}

	public static String replace(String value, String target, String replacement) {
		// Replaces every literal occurrence; target is not a regular expression.
		return value.replace(target, replacement);
	}
}
