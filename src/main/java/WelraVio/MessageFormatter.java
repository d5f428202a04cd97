package WelraVio;

/**
 * Fills the placeholders {0}, {1}, ... of a message. The text around them is taken literally, so
 * apostrophes such as in "doesn't" or "'{0}'" stay as written.
 */
public class MessageFormatter
{
	public static String format(String pattern, Object... args) {
		if (pattern == null || args == null)
			return pattern;
		String result = pattern;
		for (int i = 0; i < args.length; i++)
			result = result.replace("{" + i + "}", String.valueOf(args[i]));
		return result;
	}

	public static Exception createError(String category, String pattern, Object[] args) {
		return new ConversionException(format(pattern, args));
	}
}
