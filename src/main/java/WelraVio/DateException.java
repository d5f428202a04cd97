package WelraVio;

/**
 * A date or time value could not be parsed or computed.
 */
public class DateException extends ConversionException
{
	/**
	 * This is a ConversionException, so callers that catch that type also get date parse failures.
	 */
	public DateException(String message) {
		super(message);
	}
}
