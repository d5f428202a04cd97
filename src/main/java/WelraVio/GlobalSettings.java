package WelraVio;

/**
 * The process-wide settings. ValueConverter2 reads them when it builds its default instance, so
 * they must be set before that class is first used.
 */
public class GlobalSettings
{
	/**
	 * Starts empty, so every setting is absent until it is set.
	 */
	public static Settings current = new Settings();
}
