package WelraVio;

/**
 * Static conversions through the shared default converter.
 */
public class ValueConverter
{
	public static String asString(Object value, String defaultValue) throws Exception {
		// Uses the shared default converter, so its settings apply here.
		return ValueConverter2.defaultInstance.convertString(value, defaultValue);
	}
}
