package WelraVio;

/**
 * A value could not be converted, parsed or formatted.
 */
public class ConversionException extends Exception
{
	public ConversionException(String message) {
		super(message);
	}

	/**
	 * The underlying exception is kept as the cause, so its stack trace stays available.
	 */
	public ConversionException(String message, Throwable cause) {
		super(message, cause);
	}
}
