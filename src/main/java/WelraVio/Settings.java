package WelraVio;

import java.util.EnumMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Settings handed to a converter. Typed settings are named by a {@link SettingKey}; raw settings
 * are text read by name, with names compared ignoring case. The two kinds are kept apart.
 */
public class Settings implements SettingLookup
{
	private final Map<SettingKey, Object> typed = new EnumMap<SettingKey, Object>(SettingKey.class);
	/**
	 * Names compare without case, so "TimeZone" and "timezone" are one raw setting and the later
	 * set wins.
	 */
	private final Map<String, String> raw = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

	public void set(SettingKey key, Object value) {
		typed.put(key, value);
	}

	public void set(String name, String value) {
		raw.put(name, value);
	}

	@Override
	public String get(String name) {
		return raw.get(name);
	}

	/**
	 * A Boolean value is returned as is; text such as "true" or "0" is parsed. Absent or
	 * unparsable values give the default.
	 */
	public boolean getBoolean(SettingKey key, boolean def) {
		Object value = typed.get(key);
		if (value instanceof Boolean)
			return (Boolean)value;
		try {
			// "yes" gives true. Text such as "maybe" gives the default instead of throwing.
			return StringUtils.parseBoolean(value == null ? null : value.toString(), def);
		} catch (ConversionException e) {
			return def;
		}
	}

	public String getString(SettingKey key, String def) {
		Object value = typed.get(key);
		return value == null ? def : value.toString();
	}

	public String[] getStringArray(SettingKey key, String[] def) {
		Object value = typed.get(key);
		// The value must be a String[]. Any other type throws ClassCastException.
		return value == null ? def : (String[])value;
	}
}
