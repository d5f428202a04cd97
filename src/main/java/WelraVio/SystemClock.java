package WelraVio;

/**
 * Clock values shared by the converters.
 */
public class SystemClock
{
	/**
	 * The date that time-only values are placed on, 1970-01-01 00:00 (as java.sql.Time uses), in
	 * ticks of 100 ns since 0001-01-01 as DateTimeValue.getTicks counts them.
	 */
	public static long baseTime = 621355968000000000L;
}
