package WelraVio;

/**
 * Reads a raw setting by name.
 */
public interface SettingLookup
{
	/**
	 * Returns the text of the named setting, or null when it is absent.
	 */
	String get(String name);
}
