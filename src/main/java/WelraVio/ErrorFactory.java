package WelraVio;

/**
 * Builds the exceptions that the converters throw.
 */
public class ErrorFactory
{
	public static ConversionException create(ErrorCode code, String message) {
		return new ConversionException(message);
	}

	public static ConversionException createFormatted(ErrorCode code, String pattern, Object[] args) {
		// Placeholders are replaced literally. For example, "{0} of {1}" with {"a", 2} gives "a of
		// 2".
		return new ConversionException(MessageFormatter.format(pattern, args));
	}

	public static ConversionException createWithCause(ErrorCode code, Throwable cause, String pattern, Object[] args) {
		return new ConversionException(MessageFormatter.format(pattern, args), cause);
	}

	/**
	 * A ConversionException is returned as it is, so that its message survives.
	 */
	public static ConversionException wrap(Exception e, ErrorCode code) {
		if (e instanceof ConversionException)
			return (ConversionException)e;
		// A null message falls back to the exception class name.
		return new ConversionException(StringUtils.getErrorMessage(e), e);
	}
}
