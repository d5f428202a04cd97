/*
 * Holds one date-time value, either a GregorianCalendar or a java.util.Date that is turned into
 * one when first needed, plus a nanosecond part below the millisecond. It supplies parsing,
 * formatting, arithmetic, zone conversion and tick conversion for that value. Parsing normalizes
 * the text and tries any explicit patterns. Failing that, automatic detection tries patterns this
 * thread remembered for the same input length, the locale's short format, whole numbers as ticks,
 * the knownPatterns list and the locale's built-in styles. Formatting maps letter codes to shared
 * locale formats or translates custom patterns through toJavaPattern, then formats a clone. Zone
 * conversions return read-only values whose default-zone reading shows the target wall clock, and
 * toZone, toLocal, getTicks and formatting all test that flag.
 */
package WelraVio;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class DateTimeValue {
    /**
     * The live value once a calendar exists. It is null only while the instance still holds the
     * Date it was built from. The adders and field getters call ensureCalendar before touching it.
     */
    private GregorianCalendar calendar = null;

    /**
     * Set only by the Date constructors and by clone. The instance keeps this reference as given
     * until ensureCalendar builds a calendar from it and sets it back to null.
     */
    private Date date;

    /**
     * Marks a value that is already a converted reading, as produced by toZone and toUtc or passed
     * to the two-argument Date constructor. toZone returns such a value unchanged, toLocal shifts
     * only such values, getTicks adds the zone offset for them, and formatWithZone treats them as
     * already in UTC for patterns ending in Z.
     */
    private boolean readOnly = false;

    /**
     * Nanoseconds below the millisecond, kept apart because Calendar and Date stop at
     * milliseconds. setNanos keeps it under 1,000,000, and getFullNanos joins it back to the
     * millisecond field.
     */
    private int nanos;

    /**
     * Used by toString and whenever a format pattern is null or empty. After toJavaPattern the
     * trailing zzz becomes ZZZ, and formatWithZone then puts a colon into the offset, giving text
     * such as 2020-01-02T03:04:05+02:00.
     */
    private static String defaultPattern = "yyyy-MM-dd'T'HH:mm:sszzz";

    /**
     * Caller-defined integer carried with the value and copied by clone. Equality, ordering,
     * hashing and formatting ignore it.
     */
    private int tag = 0;

    /**
     * Shared formats for the single-letter codes in formatWithZone, created on first use by
     * initStandardFormats. Indices 0 to 15 hold date-time style pairs, 16 to 19 date-only styles
     * and 20 to 23 time-only styles.
     */
    private static DateFormat[] standardFormats = null;

    /**
     * The zone used for every UTC operation in this class. Comparing a format's or calendar's zone
     * against it with equals decides whether that object is already in UTC.
     */
    private static TimeZone utcZone = TimeZone.getTimeZone("GMT");

    /**
     * Memo of toJavaPattern results keyed by the source pattern. Entries are only ever added, and
     * all threads share the concurrent map.
     */
    private static ConcurrentHashMap javaPatternCache = new ConcurrentHashMap();

    /**
     * Java zone IDs mapped to Windows zone names, filled once by initZoneMaps.
     */
    private static HashMap<String, String> ianaToWindowsZones;

    /**
     * Windows zone names mapped to one Java zone ID each. resolveZoneAlias reads it for names that
     * TimeZone itself does not recognise.
     */
    private static HashMap<String, String> windowsToIanaZones;

    /**
     * Other spellings of Windows zone names mapped to the spelling used as a key in
     * windowsToIanaZones. resolveZoneAlias consults it first.
     */
    private static HashMap<String, String> zoneAliases;

    /**
     * Zone abbreviations mapped to fixed offsets written as +HHMM text, filled by initZoneMaps.
     */
    private static HashMap abbreviationOffsets;

    /**
     * Per-thread SimpleDateFormat reused by cachedFormat. SimpleDateFormat is not thread-safe, so
     * each thread keeps its own instance.
     */
    private static ThreadLocal<SimpleDateFormat> threadFormat = new ThreadLocal();
    /**
     * Locale the thread's cached format was built for. cachedFormat sets it together with
     * threadFormat, and a call with a different locale makes it build a new format.
     */
    private static ThreadLocal<Locale> threadLocale = new ThreadLocal();
    /**
     * Per-thread map from the length of an input string to a Vector of Java patterns that have
     * parsed input of that length before. parseAuto tries these first, and entries are only ever
     * added.
     */
    private static ThreadLocal<HashMap> threadPatternCache = new ThreadLocal();

    /**
     * Patterns tried in this order by parseAuto once its faster attempts fail. The first pattern
     * that consumes the whole normalized text wins, so an earlier entry takes precedence over a
     * later one that would also match. parseExact normalizes the raw text itself before each try.
     * That normalization cuts or pads a fraction after a colon-separated time to three digits,
     * which the .SSS entries match.
     */
    protected static final String[] knownPatterns =
    {
        "yyyy-MM-dd'T'HH:mm:sszzz",
        "yyyyMMdd'T'HHmmss",
        "yyyy-MM-dd'T'HH:mm:ss ZZZZ",
        "yyyy-MM-dd'T'HH:mm:ss ZZZ",
        "yyyy-MM-dd'T'HH:mm:ss ZZ",
        "yyyy-MM-dd'T'HH:mm:ss Z",
        "yyyy-MM-dd'T'HH:mm:ssZZZZ",
        "yyyy-MM-dd'T'HH:mm:ssZZZ",
        "yyyy-MM-dd'T'HH:mm:ssZZ",
        "yyyy-MM-dd'T'HH:mm:ssZ",
        "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZ",
        "yyyy-MM-dd'T'HH:mm:ss.SSSZZZ",
        "yyyy-MM-dd'T'HH:mm:ss.SSSZZ",
        "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
        "yyyy-MM-dd'T'HH:mm:ss.SSS",
        "yyyy-MM-dd'T'HH:mm:ss",
        "yyyy-MM-dd'T'HHmmss.SSSZZZZ",
        "yyyy-MM-dd'T'HHmmss.SSSZZZ",
        "yyyy-MM-dd'T'HHmmss.SSSZZ",
        "yyyy-MM-dd'T'HHmmss.SSSZ",
        "yyyy-MM-dd'T'HHmmss.SSS",
        "yyyy-MM-dd'T'HH:mmZZZZ",
        "yyyy-MM-dd'T'HH:mmZZZ",
        "yyyy-MM-dd'T'HH:mmZZ",
        "yyyy-MM-dd'T'HH:mmZ",
        "yyyy-MM-dd'T'HH:mm",
        "yyyy-MM-dd hh:mm:ss.SSS a",
        "yyyy-MM-dd hh:mm:ss.SSS a ZZZZ",
        "yyyy-MM-dd hh:mm:ss.SSS a ZZZ",
        "yyyy-MM-dd hh:mm:ss.SSS a ZZ",
        "yyyy-MM-dd hh:mm:ss.SSS a Z",
        "yyyy-MM-dd hh:mm:ss a",
        "yyyy-MM-dd hh:mm:ss aZZZZ",
        "yyyy-MM-dd hh:mm:ss aZZZ",
        "yyyy-MM-dd hh:mm:ss aZZ",
        "yyyy-MM-dd hh:mm:ss aZ",
        "MM/dd/yy hh:mm:ss.SSS a",
        "MM/dd/yy hh:mm:ss.SSS aZZZZ",
        "MM/dd/yy hh:mm:ss.SSS aZZZ",
        "MM/dd/yy hh:mm:ss.SSS aZZ",
        "MM/dd/yy hh:mm:ss.SSS aZ",
        "MM/dd/yy HH:mm:ss.SSS a",
        "MM/dd/yy HH:mm:ss.SSS aZZZZ",
        "MM/dd/yy HH:mm:ss.SSS aZZZ",
        "MM/dd/yy HH:mm:ss.SSS aZZ",
        "MM/dd/yy HH:mm:ss.SSS aZ",
        "MM/dd/yy HH:mm:ss a",
        "MM/dd/yy HH:mm:ss aZZZZ",
        "MM/dd/yy HH:mm:ss aZZZ",
        "MM/dd/yy HH:mm:ss aZZ",
        "MM/dd/yy HH:mm:ss aZ",
        "MM/dd/yy hh:mm:ss a",
        "MM/dd/yy hh:mm:ss aZZZZ",
        "MM/dd/yy hh:mm:ss aZZZ",
        "MM/dd/yy hh:mm:ss aZZ",
        "MM/dd/yy hh:mm:ss aZ",
        "MM/dd/yy HH:mm:ss.SSS",
        "MM/dd/yy HH:mm:ss.SSSZZZZ",
        "MM/dd/yy HH:mm:ss.SSSZZZ",
        "MM/dd/yy HH:mm:ss.SSSZZ",
        "MM/dd/yy HH:mm:ss.SSSZ",
        "MM/dd/yy HH:mm:ss",
        "MM/dd/yy HH:mm:ssZZZZ",
        "MM/dd/yy HH:mm:ssZZZ",
        "MM/dd/yy HH:mm:ssZZ",
        "MM/dd/yy HH:mm:ssZ",
        "MM/dd/yy HH:mm",
        "MM/dd/yy",
        "MM/dd/yyyy hh:mm:ss.SSS a",
        "MM/dd/yyyy hh:mm:ss.SSS aZZZZ",
        "MM/dd/yyyy hh:mm:ss.SSS aZZZ",
        "MM/dd/yyyy hh:mm:ss.SSS aZZ",
        "MM/dd/yyyy hh:mm:ss.SSS aZ",
        "MM/dd/yyyy hh:mm:ss a",
        "MM/dd/yyyy hh:mm:ss a ZZZZ",
        "MM/dd/yyyy hh:mm:ss a ZZZ",
        "MM/dd/yyyy hh:mm:ss a ZZ",
        "MM/dd/yyyy hh:mm:ss a Z",
        "MM/dd/yyyy hh:mm a",
        "MM/dd/yyyy HH:mm:ss.SSS a",
        "MM/dd/yyyy HH:mm:ss.SSS aZZZZ",
        "MM/dd/yyyy HH:mm:ss.SSS aZZZ",
        "MM/dd/yyyy HH:mm:ss.SSS aZZ",
        "MM/dd/yyyy HH:mm:ss.SSS aZ",
        "MM/dd/yyyy HH:mm:ss a",
        "MM/dd/yyyy HH:mm:ss aZZZZ",
        "MM/dd/yyyy HH:mm:ss aZZZ",
        "MM/dd/yyyy HH:mm:ss aZZ",
        "MM/dd/yyyy HH:mm:ss aZ",
        "MM/dd/yyyy HH:mm:ss.SSS",
        "MM/dd/yyyy HH:mm:ss.SSSZZZZ",
        "MM/dd/yyyy HH:mm:ss.SSSZZZ",
        "MM/dd/yyyy HH:mm:ss.SSSZZ",
        "MM/dd/yyyy HH:mm:ss.SSSZ",
        "MM/dd/yyyy HH:mm:ss",
        "MM/dd/yyyy HH:mm:ssZZZZ",
        "MM/dd/yyyy HH:mm:ssZZZ",
        "MM/dd/yyyy HH:mm:ssZZ",
        "MM/dd/yyyy HH:mm:ssZ",
        "MM/dd/yyyy HH:mm",
        "MM/dd/yyyy",
        "MMM dd, yyyy",
        "MMM dd yyyy",
        "MMM dd yyyy hh:mma",
        "MMM dd yyyy hh:mmaZZZZ",
        "MMM dd yyyy hh:mmaZZZ",
        "MMM dd yyyy hh:mmaZZ",
        "MMM dd yyyy hh:mmaZ",
        "MMM dd yyyy hh:mm a",
        "MMM dd yyyy hh:mm aZZZZ",
        "MMM dd yyyy hh:mm aZZZ",
        "MMM dd yyyy hh:mm aZZ",
        "MMM dd yyyy hh:mm aZ",
        "MMM dd yyyy h:mm a ZZZ",
        "MMM dd HH:mm",
        "yyyy-MM-dd HH:mm:ss ZZZZ",
        "yyyy-MM-dd HH:mm:ss ZZZ",
        "yyyy-MM-dd HH:mm:ss ZZ",
        "yyyy-MM-dd HH:mm:ss Z",
        "yyyy-MM-dd HH:mm:ssZZZZ",
        "yyyy-MM-dd HH:mm:ssZZZ",
        "yyyy-MM-dd HH:mm:ssZZ",
        "yyyy-MM-dd HH:mm:ssZ",
        "yyyy-MM-dd HH:mm:ss.SSSZZZZ",
        "yyyy-MM-dd HH:mm:ss.SSSZZZ",
        "yyyy-MM-dd HH:mm:ss.SSSZZ",
        "yyyy-MM-dd HH:mm:ss.SSSZ",
        "yyyy-MM-dd HH:mm:ss.SSS",
        "yyyy-MM-dd HH:mm:ss",
        "yyyy-MM-dd HHmmss.SSSZZZZ",
        "yyyy-MM-dd HHmmss.SSSZZZ",
        "yyyy-MM-dd HHmmss.SSSZZ",
        "yyyy-MM-dd HHmmss.SSSZ",
        "yyyy-MM-dd HHmmss.SSS",
        "yyyy-MM-dd HH:mmZZZZ",
        "yyyy-MM-dd HH:mmZZZ",
        "yyyy-MM-dd HH:mmZZ",
        "yyyy-MM-dd HH:mmZ",
        "yyyy-MM-dd HH:mm",
        "yyyy-MM-dd",
        "yyyy-MM-dd z",
        "yyyy/MM/dd HH:mm:ss ZZZ",
        "yyyy/MM/dd HH:mm:ssZZZ",
        "yyyy/MM/dd HH:mm:ss",
        "yyyy/MM/dd'T'HH:mm:ss ZZZ",
        "yyyy/MM/dd'T'HH:mm:ssZZZ",
        "yyyy/MM/dd'T'HH:mm:ss",
        "yyyy/MM/dd",
        "yyyy/MM/dd z",
        "MM-dd-yy HH:mm:ss a",
        "MM-dd-yy HH:mm:ss",
        "MM-dd-yy hh:mmaa",
        "MM-dd-yy HH:mm",
        "MM-dd-yy",
        "MM-dd-yyyy hh:mm:ss a",
        "MM-dd-yyyy HH:mm:ss a",
        "MM-dd-yyyy HH:mm:ss",
        "MM-dd-yyyy HH:mm",
        "MM-dd-yyyy",
        "d-MMM-yy",
        "HH:mm:ss",
        "EEE, dd MMM yyyy HH:mm:ss.SSSSSSS ZZZZ",
        "EEE, dd MMM yyyy HH:mm:ss.SSSSSS ZZZZ",
        "EEE, dd MMM yyyy HH:mm:ss.SSSSS ZZZZ",
        "EEE, dd MMM yyyy HH:mm:ss.SSSS ZZZZ",
        "EEE, dd MMM yyyy HH:mm:ss.SSS ZZZZ",
        "EEE, dd MMM yyyy HH:mm:ss.SS ZZZZ",
        "EEE, dd MMM yyyy HH:mm:ss.S ZZZZ",
        "EEE, dd MMM yyyy HH:mm:ss.S ZZZ",
        "EEE, dd MMM yyyy HH:mm:ss.S ZZ",
        "EEE, dd MMM yyyy HH:mm:ss ZZZZ",
        "EEE, dd MMM yyyy HH:mm:ss ZZZ",
        "EEE, dd MMM yyyy HH:mm:ss ZZ",
        "EEE, dd MMM yy HH:mm:ss.SSSSSSS ZZZZ",
        "EEE, dd MMM yy HH:mm:ss.SSSSSS ZZZZ",
        "EEE, dd MMM yy HH:mm:ss.SSSSS ZZZZ",
        "EEE, dd MMM yy HH:mm:ss.SSSS ZZZZ",
        "EEE, dd MMM yy HH:mm:ss.SSS ZZZZ",
        "EEE, dd MMM yy HH:mm:ss.SSS ZZZ",
        "EEE, dd MMM yy HH:mm:ss.SSS ZZ",
        "EEE, dd MMM yy HH:mm:ss.SS ZZZZ",
        "EEE, dd MMM yy HH:mm:ss.S ZZZZ",
        "EEE, dd MMM yy HH:mm:ss ZZZZ",
        "EEE, dd MMM yy HH:mm:ss ZZZ",
        "EEE, dd MMM yy HH:mm:ss ZZ",
        "EEE, d MMM yyyy HH:mm:ss.SSSSSSS ZZZZ",
        "EEE, d MMM yyyy HH:mm:ss.SSSSSS ZZZZ",
        "EEE, d MMM yyyy HH:mm:ss.SSSSS ZZZZ",
        "EEE, d MMM yyyy HH:mm:ss.SSSS ZZZZ",
        "EEE, d MMM yyyy HH:mm:ss.SSS ZZZZ",
        "EEE, d MMM yyyy HH:mm:ss.SSS ZZZ",
        "EEE, d MMM yyyy HH:mm:ss.SSS ZZ",
        "EEE, d MMM yyyy HH:mm:ss.SS ZZZZ",
        "EEE, d MMM yyyy HH:mm:ss.S ZZZZ",
        "EEE, d MMM yyyy HH:mm:ss ZZZZ",
        "EEE, d MMM yyyy HH:mm:ss ZZZ",
        "EEE, d MMM yyyy HH:mm:ss ZZ",
        "EEE, d MMM yy HH:mm:ss.SSSSSSS ZZZZ",
        "EEE, d MMM yy HH:mm:ss.SSSSSS ZZZZ",
        "EEE, d MMM yy HH:mm:ss.SSSSS ZZZZ",
        "EEE, d MMM yy HH:mm:ss.SSSS ZZZZ",
        "EEE, d MMM yy HH:mm:ss.SSS ZZZZ",
        "EEE, d MMM yy HH:mm:ss.SSS ZZZ",
        "EEE, d MMM yy HH:mm:ss.SSS ZZ",
        "EEE, d MMM yy HH:mm:ss.SS ZZZZ",
        "EEE, d MMM yy HH:mm:ss.S ZZZZ",
        "EEE, d MMM yy HH:mm:ss ZZZZ",
        "EEE, d MMM yy HH:mm:ss ZZZ",
        "EEE, d MMM yy HH:mm:ss ZZ",
        "EEE dd MMM yyyy HH:mm:ss ZZZZ",
        "EEE dd MMM yyyy HH:mm:ss ZZZ",
        "EEE dd MMM yyyy HH:mm:ss ZZ",
        "EEE dd MMM yyyy HH:mm:ss Z",
        "EEE dd MMM yyyy HH:mm:ss",
        "EEE, dd MMM yy HH:mm ZZZZ",
        "EEE, dd MMM yy HH:mm ZZZ",
        "EEE, dd MMM yy HH:mm ZZ",
        "EEE, dd MMM yy HH:mm Z",
        "EEE, dd MMM yy HH:mm:ss ZZZZ",
        "EEE, dd MMM yy HH:mm:ss ZZZ",
        "EEE, dd MMM yy HH:mm:ss ZZ",
        "EEE, dd MMM yy HH:mm:ss Z",
        "EEE, dd MMM yyyy HH:mm:ss ZZZZ",
        "EEE, dd MMM yyyy HH:mm:ss ZZZ",
        "EEE, dd MMM yyyy HH:mm:ss ZZ",
        "EEE, dd MMM yyyy HH:mm:ss Z",
        "EEE, dd MMM yy HH:mm:ss ZZZ",
        "EEE, dd MMM yy HH:mm:ss ZZ",
        "EEE, dd MMM yy HH:mm:ss Z",
        "EEE, dd MMM yy HH:mm:ss",
        "EEE, MMM dd yy HH:mm:ss ZZZ",
        "EEE, MMM dd yy HH:mm:ss ZZ",
        "EEE, MMM dd yy HH:mm:ss Z",
        "EEE, MMM dd yy HH:mm:ss",
        "dd MMM yy HH:mm:ss ZZZ",
        "dd MMM yy HH:mm:ss ZZ",
        "dd MMM yy HH:mm:ss Z",
        "dd MMM yy HH:mm ZZZZ",
        "dd MMM yy HH:mm ZZZ",
        "dd MMM yy HH:mm ZZ",
        "dd MMM yy HH:mm Z",
        "dd MMM yyyy HH:mm:ss ZZZZ",
        "dd MMM yyyy HH:mm:ss ZZZ",
        "dd MMM yyyy HH:mm:ss ZZ",
        "dd MMM yyyy HH:mm:ss Z",
        "dd MMM yyyy HH:mm ZZZZ",
        "dd MMM yyyy HH:mm ZZZ",
        "dd MMM yyyy HH:mm ZZ",
        "dd MMM yyyy HH:mm Z",
        "EEE MMM d HH:mm:ss ZZZ yyyy",
        "dd.MM.yyyy",
    };

    /**
     * Builds the zone lookup maps once, when the class is initialized, so resolveTimeZone and
     * resolveZoneAlias can read them without checking for null.
     */
    static
    {
        initZoneMaps();
    }

    /**
     * Initializes a new instance of <see cref="DateTimeValue">DateTime</see>
     * to the current date and time.
     */
    public DateTimeValue()
    {
        // Starts at the current instant in the default zone and locale.
        calendar = new GregorianCalendar();
        // Every calendar that becomes an instance's value gets the same week rules, so
        // getWeekOfYear agrees across the different construction paths.
        configureWeekRules();
    }

    /**
     * Initializes a new instance of <see cref="DateTimeValue">DateTime</see>
     * to the specified ticks date and time.
     */
    public DateTimeValue(long ticks)
    {
        // Plain ticks rather than FILETIME. The calendar is converted through ticksToUnixMillis
        // and stays in the default zone.
        this(ticks, false);
    }

    /**
     * Initializes a new instance of <see cref="DateTimeValue">DateTime</see>
     * to the specified FILETIME or ticks date and time.
     */
    public DateTimeValue(long ticks, boolean fileTime)
    {
        // The fixed start date is only a placeholder. setTimeInMillis below replaces the instant
        // while the default zone and the week rules stay.
        calendar = new GregorianCalendar(2000, 0, 1, 0, 0, 0);
        configureWeekRules();

        // The flag picks which fixed origin offset the tick count is converted with. Both paths
        // divide by 10,000 to reach milliseconds.
        if (fileTime)
        {
            // FILETIME path: ticksToFileTime divides by 10,000 and subtracts its own fixed offset
            // between the two origins.
            calendar.setTimeInMillis(ticksToFileTime(ticks));
            // ticks % 10,000,000 is the remainder within a second in 100-ns units, and multiplying
            // by 100 gives nanoseconds. setNanos then keeps only the part below the millisecond.
            // Example: a remainder of 1,234,567 gives 123,456,700 ns and keeps 456,700, while the
            // 123 ms already came through the division.
            setNanos(((int) (ticks % 10000000L)) * 100);
        }
        else
        {
            // Same conversion for plain ticks, through ticksToUnixMillis.
            calendar.setTimeInMillis(ticksToUnixMillis(ticks));
            setNanos(((int) (ticks % 10000000L)) * 100);
        }
    }

    /**
     * Initializes a new instance of <see cref="DateTimeValue">DateTime</see>
     * to the specified FILETIME or ticks date and time, shifted by the
     * local zone offset if indicated.
     */
    public DateTimeValue(long ticks, boolean fileTime, boolean localZone)
    {
        this(ticks, fileTime);

        // With localZone the ticks are read as a local wall clock rather than a UTC one.
        // Subtracting the raw offset moves the instant so that the local reading matches the tick
        // fields. Example: in a +01:00 zone outside daylight time, ticks for 12:00 become the
        // instant 11:00 UTC, which reads 12:00 locally.
        if (localZone)
        {
            calendar.setTimeZone(TimeZone.getDefault());
            addMillis(-1 * TimeZone.getDefault().getRawOffset());

            // The daylight-time test is made on the instant after the raw-offset shift. Only then
            // is the DST saving subtracted as well.
            if (calendar.getTimeZone().inDaylightTime(calendar.getTime()))
            {
                addMillis(-1 * TimeZone.getDefault().getDSTSavings());
            }
        }
        else
        {
            // Without localZone the instant is kept and only the calendar's zone changes, so field
            // getters read UTC and formatWithZone formats in UTC.
            calendar.setTimeZone(DateTimeValue.utcZone);
        }
    }

    /**
     * Initializes a new instance of <see cref="DateTime">DateTime</see>
     * from a specified java.util.Date instance.
     */
    public DateTimeValue(Date date)
    {
        // No calendar is built here; ensureCalendar makes one from this Date on first need. A null
        // Date is accepted, but such a value throws NullPointerException once ensureCalendar calls
        // setTime.
        this.date = date;

        if (date instanceof Timestamp)
        {
            // A Timestamp keeps the whole fraction of a second in getNanos, while its getTime
            // already carries the milliseconds. Only the remainder below a millisecond is kept, so
            // 123,456,789 gives 456,789.
            nanos = ((Timestamp) date).getNanos() % 1000000;
        }
    }

   /**
    * Initializes a new instance of <see cref="DateTime">DateTime</see>
    * from a specified java.util.Date instance.
    */
    public DateTimeValue(Date date, boolean readOnly)
    {
        this(date);
        // Setting readOnly marks the Date as an already converted reading, so later conversions
        // treat it as described at the field.
        this.readOnly = readOnly;
    }

    /**
     * Initializes a new instance of <see cref="DateTime">DateTime</see>
     * to the specified year, month and day.
     */
    public DateTimeValue(int year, int month, int day)
    {
        // The month is 1-based here and 0-based in Calendar, hence month - 1. The calendar is
        // lenient by default, so day 32 of January rolls into February 1 when fields are computed
        // instead of failing.
        calendar = new GregorianCalendar(year, month - 1, day);
        configureWeekRules();
    }

    /**
     * Initializes a new instance of <see cref="DateTime">DateTime</see>
     * to the specified year, month, day, hour, minute and second.
     */
    public DateTimeValue(int year, int month, int day, int hour, int minute,
      int second)
    {

        // The fields are read in the default zone, and the milliseconds start at zero.
        calendar = new GregorianCalendar(year, month - 1, day, hour, minute,
            second);

        configureWeekRules();
    }

    /**
     * Initializes a new instance of <see cref="DateTime">DateTime</see>
     * to the specified year, month, day, hour, minute, second and millisecond.
     */
    public DateTimeValue(int year, int month, int day, int hour, int minute,
      int second, int millisecond)
    {

        calendar = new GregorianCalendar(year, month - 1, day, hour, minute,
            second);

        // Milliseconds are set separately because this GregorianCalendar constructor has no
        // millisecond argument.
        calendar.set(Calendar.MILLISECOND, millisecond);
        configureWeekRules();
    }

    /**
     * Turns Calendar's era and year into one signed year: AD years stay as they are, 1 BC becomes
     * 0 and 2 BC becomes -1. setCalendarFields reverses the mapping.
     */
    private static int eraYear(Calendar cal)
    {
        int year = cal.get(Calendar.YEAR);

        if (cal.get(Calendar.ERA) == GregorianCalendar.BC)
        {
            year = 1 - year;
        }

        return year;
    }

    private static final ThreadLocal<Calendar> threadCalendar =
        new ThreadLocal<Calendar>();

    /**
     * Returns this thread's reusable Calendar, created on the first call with the default zone and
     * locale of that moment. Later changes to the default zone do not reach an instance that
     * already exists.
     */
    private static Calendar getThreadCalendar()
    {
        Calendar cal = threadCalendar.get();

        if (cal == null)
        {
            cal = Calendar.getInstance();
            threadCalendar.set(cal);
        }

        return cal;
    }

    /**
     * Sets a full date-time on cal from a signed year and a 1-based month. Years of zero or below
     * become BC with 1 - year, so 0 maps to 1 BC and -1 to 2 BC, mirroring eraYear.
     */
    private static void setCalendarFields(Calendar cal, int year, int month,
       int day, int hour, int minute, int second, int millisecond)
    {
        if (year <= 0)
        {
            cal.set(Calendar.ERA, GregorianCalendar.BC);
            cal.set(Calendar.YEAR, 1 - year);
        }
        else
        {
            cal.set(Calendar.ERA, GregorianCalendar.AD);
            cal.set(Calendar.YEAR, year);
        }

        cal.set(Calendar.MONTH, month - 1);
        cal.set(Calendar.DAY_OF_MONTH, day);

        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, second);
        cal.set(Calendar.MILLISECOND, millisecond);
    }

    /**
     * Converts wall-clock fields to epoch milliseconds in the zone of the thread calendar.
     */
    private static long fieldsToMillis(int year, int month,
        int day, int hour, int minute, int second, int millisecond)
    {
        Calendar cal = getThreadCalendar();
        // clear resets every field first, so nothing left from the calendar's previous use on this
        // thread, such as a week or offset field, leaks into the result.
        cal.clear();

        setCalendarFields(cal, year, month, day, hour, minute, second,
            millisecond);

        return cal.getTime().getTime();
    }

    /**
     * Returns midnight, in the thread calendar's zone, of the calendar date that d has in cal's
     * zone. The clone keeps the caller's calendar unchanged. Example: d at 23:30 UTC on March 1
     * with cal in UTC gives March 1 00:00 in the thread's zone, even where that zone already reads
     * March 2.
     */
    public static java.sql.Date truncateToDate(java.util.Date d, Calendar cal)
    {
        cal  = (Calendar) cal.clone();
        cal.setTimeInMillis(d.getTime());

        long timeMillis = fieldsToMillis(
            eraYear(cal),
            cal.get(Calendar.MONTH) + 1,
            cal.get(Calendar.DAY_OF_MONTH),
            0, 0, 0, 0);

        return new java.sql.Date(timeMillis);
    }

    /**
     * Keeps the wall-clock reading of sourceDate in srcCal's zone and rebuilds it in the thread
     * calendar's zone, so the instant moves by the difference between the zones. Example: 12:00
     * UTC read through a UTC srcCal comes back as 12:00 in a +02:00 default zone, which is 10:00
     * UTC.
     */
    public static Timestamp reinterpretTimestamp(Timestamp sourceDate,
        Calendar srcCal)
    {
        srcCal  = (Calendar) srcCal.clone();
        srcCal.setTimeInMillis(sourceDate.getTime());

        long timeMillis = fieldsToMillis(
            eraYear(srcCal),
            srcCal.get(Calendar.MONTH) + 1,
            srcCal.get(Calendar.DAY_OF_MONTH),
            srcCal.get(Calendar.HOUR_OF_DAY),
            srcCal.get(Calendar.MINUTE),
            srcCal.get(Calendar.SECOND),
            srcCal.get(Calendar.MILLISECOND));

        Timestamp result = new Timestamp(timeMillis);
        // Timestamp.setNanos replaces the whole fraction of a second. This restores the source's
        // sub-millisecond digits, which fieldsToMillis cannot carry, alongside the same
        // milliseconds.
        result.setNanos(sourceDate.getNanos());

        return result;
    }

    /**
     * Creates this thread's length-to-patterns map on first use. rememberPattern and parseAuto
     * both go through here, so they share one map per thread.
     */
    private static HashMap getPatternCache()
    {
        if (threadPatternCache.get() == null)
        {
            threadPatternCache.set(new HashMap());
        }

        return threadPatternCache.get();
    }

    /**
     * Parses the specified <paramref name="value" /> and tries to convert it
     * to a DateTime. If the conversion is not successful, a
     * DateException is thrown.
     */
    public static DateTimeValue parseDate(String value)
        throws ConversionException
    {
        // Automatic detection with the US locale and without forcing UTC. It throws when no
        // pattern or style matches.
        return parseWithUtcFlag(value, false);
    }

    public static DateTimeValue parseWithZoneFlags(String value, boolean
        utc, boolean userLocale) throws ConversionException
    {
        // userLocale selects the JVM default locale; otherwise month and weekday names are
        // expected in their US forms.
        return parseWithLocale(value, utc,
            userLocale ? Locale.getDefault() : Locale.US);
    }

    public static DateTimeValue parseWithUtcFlag(String value, boolean utc)
        throws ConversionException
    {
        // Fixed to the US locale, so MMM and EEE fields match English month and weekday names.
        return parseWithLocale(value, utc, Locale.US);
    }

    public static DateTimeValue parseWithLocale(String value, boolean utc,
        Locale locale) throws ConversionException
    {
        // Goes on to parseAuto with throwIfFailed set, through parseWithLocaleFlag.
        return parseWithLocaleFlag(value, utc, locale);
    }

    /**
     * Parses the specified <paramref name="value" /> and tries to convert it
     * to a DateTime using the specified <paramref name="pattern" />.
     * If the conversion is not successful, a <see cref="DateException"></see>
     * is thrown.
     */
    public static DateTimeValue parseWithFormat(String value, String pattern)
        throws ConversionException
    {
        // Parses with the given pattern without forcing UTC. The pattern may hold several
        // alternatives separated by ';'.
        return parseWithFormatUtc(value, pattern, false);
    }

    public static DateTimeValue parseWithFormatUtc(String value, String
        pattern, boolean utc) throws ConversionException
    {
        // Pattern-code translation is on, failures are reported, and names are read in the US
        // locale.
        return parseWithFormatOptions(value, pattern, utc, true, Locale.US);
    }

    public static DateTimeValue parseWithFormatOptions(String value, String
        pattern, boolean utc, boolean throwIfFailed, Locale locale)
        throws ConversionException
    {
        // Translation of pattern codes stays on here.
        return parseWithFormatFlags(value, pattern, utc, throwIfFailed, true,
            locale);
    }

    public static DateTimeValue parseWithFormatFlags(String value, String
        pattern, boolean utc, boolean throwIfFailed, boolean
        translatePatternCodes, Locale locale) throws ConversionException
    {
        // dotNetPatterns is off, which makes parseUnixNumber's epoch keywords keep the instant and
        // switch to the default zone.
        return parseWithFormatAll(value, pattern, utc, throwIfFailed,
            translatePatternCodes, locale, false);
    }

    public static DateTimeValue parseWithFormatAll(String value, String
        pattern, boolean utc, boolean throwIfFailed, boolean
        translatePatternCodes, Locale locale, boolean dotNetPatterns)
        throws ConversionException
    {
        // value must not be null, since its length is read first. The length of the original text,
        // before normalization, is the key under which a successful pattern is remembered, which
        // is the key parseAuto looks up.
        int len = value.length();

        // Normalization evens out fraction digits and trailing zone offsets before any parse, and
        // the numeric keywords test the normalized text as well.
        String normalizedValue = DateTimeValue.normalizeDateString(value);
        DateTimeValue dtOut = null;
        // Holds the error from the last failed alternative, and a success clears it. It is used
        // only to decide whether dtOut may be returned.
        DateException parseError = null;

        if (!StringUtils.isNullOrEmpty(pattern))
        {
            // Alternatives are separated by ';' and tried from left to right until one of them
            // parses the whole value.
            String[] patternArray = StringUtils.split(pattern, true, ';');
            SimpleDateFormat format;

            for (int p = 0; p < patternArray.length; p++)
            {
                try
                {
                    String nextPattern = patternArray[p];

                    // These keywords read the value as a count from an epoch instead of matching a
                    // date pattern.
                    if (nextPattern.equals("UNIX") ||
                        nextPattern.equals("UNIXMILIS") ||
                        nextPattern.equals("TICKS") ||
                        nextPattern.equals("FILETICKS"))
                    {
                        boolean isNumber = StringUtils.isNumeric(normalizedValue, true);

                        // A leading sign is allowed by repeating the number test on the text after
                        // it.
                        if (!isNumber && normalizedValue.length() > 1 &&
                            (normalizedValue.charAt(0) == '-' || normalizedValue.charAt(0) == '+'))
                        {
                            isNumber =
                                StringUtils.isNumeric(normalizedValue.substring(1), true);
                        }

                        if (!isNumber)
                        {
                            parseError = new DateException("Error parsing Date value [" +
                                normalizedValue + "].");
                        }
                        else
                        {
                            // A result equal to the 0.5 passed in counts as unreadable and is
                            // skipped, including a literal 0.5. The cast to long drops any
                            // fraction, which parseUnixNumber reads again from the raw text for
                            // UNIX.
                            double unixSeconds =
                                StringUtils.toDouble(normalizedValue, 0.5);

                            if (unixSeconds != 0.5)
                            {
                                // userLocale is passed as true, so parseUnixNumber's magnitude
                                // checks apply. A null result lets the loop go on to the next
                                // alternative.
                                dtOut = parseUnixNumber(nextPattern, (long) unixSeconds,
                                    dotNetPatterns, value, true);

                                if (dtOut != null)
                                {
                                    return dtOut;
                                }
                            }
                        }
                    }
                    else if (nextPattern.equals("ODATA"))
                    {
                        // ODATA only accepts text that contains Date(; otherwise the loop moves on
                        // with dtOut unchanged.
                        if (!StringUtils.isNullOrEmpty(normalizedValue) &&
                           (normalizedValue.indexOf("Date(") > -1))
                        {
                            return parseJsonDate(normalizedValue, false);
                        }
                    }
                    else
                    {
                        if (translatePatternCodes)
                        {
                            // Translation happens for each alternative separately, and it is the
                            // translated form that gets remembered.
                            nextPattern = toJavaPattern(nextPattern);
                        }

                        ParsePosition pos = new ParsePosition(0);
                        // A fresh SimpleDateFormat is built for every alternative and set
                        // non-lenient, so out-of-range fields fail instead of rolling over.
                        format = new SimpleDateFormat(nextPattern, locale);
                        format.setLenient(false);

                        if (utc)
                        {
                            // Without utc, text that carries no zone is read in the default zone.
                            format.setTimeZone(DateTimeValue.utcZone);
                        }

                        // parse with a ParsePosition returns null instead of throwing on a
                        // mismatch. The wrapper accepts null, and the length check below then
                        // discards it.
                        dtOut = new DateTimeValue(format.parse(
                            normalizedValue, pos));

                        // Text left unconsumed counts as a mismatch. For example, the pattern
                        // yyyy-MM-dd against 2020-01-02 10:00 stops after the date.
                        if (normalizedValue.length() != pos.getIndex())
                        {
                            dtOut = null;
                            // The error is recorded only when throwIfFailed is set; otherwise the
                            // loop just continues.
                            parseError = (throwIfFailed) ?
                                new DateException("Error parsing Date value [" +
                                normalizedValue + "].") : null;
                        }
                        else
                        {
                            // Fraction digits beyond the milliseconds are read from the raw value,
                            // because normalization cut the fraction to three digits.
                            applyFractionalSeconds(dtOut, value,
                                nextPattern);
                        }

                        if (dtOut != null)
                        {
                            // Stored in Java form under the original length, so that later
                            // automatic parses of input with the same length try this pattern
                            // first.
                            rememberPattern(len, nextPattern);
                            parseError = null;
                            break;
                        }
                    }
                }
                catch (Exception e)
                {
                    // Any exception from an alternative, such as IllegalArgumentException from the
                    // SimpleDateFormat constructor on a bad pattern, records an error and moves
                    // on.
                    parseError = new DateException("Error parsing Date value [" +
                       normalizedValue + "].");
                }
            }
        }

        // A parsed value with an error still recorded is not returned. That happens when
        // applyFractionalSeconds throws after a full parse and no later alternative succeeds.
        if (dtOut != null && parseError == null)
        {
            return dtOut;
        }

        // When no alternative succeeds, automatic detection runs with the US locale, whatever
        // locale and throwIfFailed were given.
        return parseWithUtcFlag(value, utc);
    }

    public static DateTimeValue parseWithLocaleFlag(String value, boolean
        utc, Locale locale) throws ConversionException
    {
        return parseAuto(value, utc, locale, true);
    }

    public static DateTimeValue parseAuto(String value, boolean utc,
        Locale locale, boolean throwIfFailed) throws ConversionException
    {
        // Null or empty input fails before any pattern is tried.
        if (StringUtils.isNullOrEmpty(value))
        {
            throw new DateException("The date value is null or empty");
        }

        String orig = value;
        int len = orig.length();
        String normalizedValue = DateTimeValue.normalizeDateString(value);

        DateTimeValue dtOut = null;
        DateFormat format;
        HashMap threadMap = getPatternCache();

        // First pass: the patterns that parsed input of the same length earlier on this thread, in
        // the order they were learned.
        if (threadMap.containsKey(len))
        {
            Vector pList = ((Vector) threadMap.get(len));

            if (pList != null)
            {
                for (int p = 0; p < pList.size(); p++)
                {
                    try
                    {
                        String pattern = ((String) pList.get(p));
                        // parseExact throws on any mismatch, and the empty catch turns that into a
                        // try of the next remembered pattern. Translation is off because
                        // remembered patterns are already in Java form.
                        return (parseExact(value, pattern, utc, false,
                            locale));
                    }
                    catch (Exception e)
                    {
                    }
                }
            }
        }

        ParsePosition pos = new ParsePosition(0);

        try
        {
            // Second pass: the locale's SHORT date format, non-lenient.
            format = defaultDateFormat(locale);
            format.setLenient(false);

            if (utc)
            {
                format.setTimeZone(DateTimeValue.utcZone);
            }

            // A mismatch gives a wrapper around a null Date, and the length check below clears it.
            dtOut = new DateTimeValue(format.parse(normalizedValue, pos));

            if (normalizedValue.length() != pos.getIndex())
            {
                dtOut = null;
            }
            else
            {
                String pattern = ((SimpleDateFormat) format).toPattern();
                // The pattern read back from the successful format is remembered under the
                // original length, so the next input of the same length goes straight to
                // parseExact with it.
                rememberPattern(len, pattern);
                applyFractionalSeconds(dtOut, orig, pattern);

                return dtOut;
            }
        }
        catch (Exception e)
        {
        }

        try
        {
            // Third pass: a whole positive number is taken as FILETIME ticks through the fileTime
            // constructor. Zero, negative numbers and other text fall through to the next pass.
            if (StringUtils.isInteger(normalizedValue))
            {
                long dValue = StringUtils.toLong(normalizedValue, -1L);

                if (dValue > 0)
                {
                    return new DateTimeValue(dValue, true);
                }
            }
        }
        catch (Exception e)
        {
        }

        // Fourth pass: the knownPatterns list in order. The raw text is passed because parseExact
        // normalizes it itself.
        for (int p = 0; p < DateTimeValue.knownPatterns.length; p++)
        {
            try
            {
                return (parseExact(orig, DateTimeValue.knownPatterns[p],
                    utc, false, locale));
            }
            catch (Exception e)
            {
            }
        }

        // Fifth pass: the locale's date-time styles. Both loops run from SHORT down to FULL, so 16
        // style pairs are tried with the date style changing slowest.
        for (int s = DateFormat.SHORT; s >= DateFormat.FULL; s--)
        {
            for (int t = DateFormat.SHORT; t >= DateFormat.FULL; t--)
            {
                format = DateFormat.getDateTimeInstance(s, t, locale);

                format.setLenient(false);
                // The shared ParsePosition is reset before each try, because an earlier partial
                // match leaves its index advanced.
                pos.setIndex(0);

                if (utc)
                {
                    format.setTimeZone(DateTimeValue.utcZone);
                }

                dtOut = new DateTimeValue(format.parse(normalizedValue, pos));

                if (normalizedValue.length() != pos.getIndex())
                {
                    dtOut = null;
                }
                else
                {
                    // The pattern is read back so that it can be remembered and used for the
                    // fraction check like any other.
                    String pattern = ((SimpleDateFormat) format).toPattern();
                    rememberPattern(len, pattern);
                    applyFractionalSeconds(dtOut, orig, pattern);

                    return dtOut;
                }
            }
        }

        // Sixth pass: date-only styles, from SHORT to FULL.
        for (int s = DateFormat.SHORT; s >= DateFormat.FULL; s--)
        {
            format = DateFormat.getDateInstance(s, locale);
            format.setLenient(false);
            pos.setIndex(0);

            if (utc)
            {
                format.setTimeZone(DateTimeValue.utcZone);
            }

            dtOut = new DateTimeValue(format.parse(normalizedValue, pos));

            if (normalizedValue.length() != pos.getIndex())
            {
                dtOut = null;
            }
            else
            {
                String pattern = ((SimpleDateFormat) format).toPattern();
                rememberPattern(len, pattern);
                applyFractionalSeconds(dtOut, orig, pattern);

                return dtOut;
            }
        }

        // Seventh pass: time-only styles, from SHORT to FULL.
        for (int s = DateFormat.SHORT; s >= DateFormat.FULL; s--)
        {
            format = DateFormat.getTimeInstance(s, locale);
            format.setLenient(false);
            pos.setIndex(0);

            if (utc)
            {
                format.setTimeZone(DateTimeValue.utcZone);
            }

            dtOut = new DateTimeValue(format.parse(normalizedValue, pos));

            if (normalizedValue.length() != pos.getIndex())
            {
                dtOut = null;
            }
            else
            {
                String pattern = ((SimpleDateFormat) format).toPattern();
                rememberPattern(len, pattern);
                applyFractionalSeconds(dtOut, orig, pattern);

                return dtOut;
            }
        }

        // Each pass above either returns or leaves dtOut null, so reaching this point means every
        // attempt failed and the exception is thrown.
        if (dtOut == null)
        {
            throw new DateException("Error parsing Date value [" + orig +
                "].");
        }

        return dtOut;
    }

    public static DateTimeValue parseExact(String value, String pattern, boolean utc,
        boolean translatePatternCodes, Locale locale) throws ConversionException
    {
        String orig = value;
        // The original length is the key under which the pattern is remembered.
        int len = orig.length();

        DateTimeValue dtOut = null;
        SimpleDateFormat format;

        String normalizedValue = DateTimeValue.normalizeDateString(value);

        // With translation, codes such as fff and tt become SSS and aa before the format is built.
        pattern = (translatePatternCodes) ?
            DateTimeValue.toJavaPattern(pattern) :
            pattern;

        // cachedFormat hands back this thread's shared instance with the pattern applied and the
        // zone reset to the default. The settings made below change that shared instance.
        format = cachedFormat(pattern, locale);
        format.setLenient(false);

        ParsePosition pos = new ParsePosition(0);

        // utc reads zone-less text as UTC; otherwise a UTC zone left on the shared instance is put
        // back to the default.
        if (utc)
        {
            format.setTimeZone(DateTimeValue.utcZone);
        }
        else if (format.getTimeZone().equals(DateTimeValue.utcZone))
        {
            format.setTimeZone(TimeZone.getDefault());
        }

        dtOut = new DateTimeValue(format.parse(normalizedValue, pos));

        // A mismatch throws here. The callers that loop over patterns catch it and move on to the
        // next pattern.
        if (normalizedValue.length() != pos.getIndex())
        {
            throw new DateException("Error parsing Date value [" +
                normalizedValue + "].");
        }
        else
        {
            applyFractionalSeconds(dtOut, orig, pattern);
        }

        // Reached only on success. Remembering a pattern that is already stored does nothing.
        rememberPattern(len, pattern);

        return dtOut;
    }

    /**
     * Adds the pattern to this thread's list for the input length unless it is already there. This
     * keeps the order in which patterns were first learned, which is the order parseAuto retries
     * them in.
     */
    private static void rememberPattern(int len, String pattern)
    {
        HashMap threadMap = getPatternCache();

        // The int key is boxed to Integer, the same as in the containsKey lookup in parseAuto, so
        // the two match.
        if (!threadMap.containsKey(len))
        {
            Vector newList = new Vector();
            newList.add(pattern);
            threadMap.put(len, newList);
        }
        else
        {
            Vector sList = ((Vector) threadMap.get(len));

            if (!sList.contains(pattern))
            {
                sList.add(pattern);
            }
        }
    }

    /**
     * Returns a new non-lenient SHORT date format for the locale. The cast expects the factory to
     * return a SimpleDateFormat.
     */
    private static SimpleDateFormat defaultDateFormat(Locale locale)
    {
        SimpleDateFormat format = (SimpleDateFormat)
            DateFormat.getDateInstance(DateFormat.SHORT, locale);
        format.setLenient(false);

        return format;
    }

    /**
     * Returns this thread's SimpleDateFormat set to the pattern and the default zone, rebuilding
     * it only when the thread has none or the locale differs from the last one. Callers share the
     * instance for the rest of the thread, so a zone they set stays until the next call resets it.
     * formatWithZone clones the instance before changing its zone.
     */
    private static SimpleDateFormat cachedFormat(String pattern, Locale locale)
    {
        SimpleDateFormat format;

        format = threadFormat.get();
        Locale cachedLocale = threadLocale.get();

        // threadFormat and threadLocale are only ever set together here, so they always describe
        // the same instance.
        if (format == null || !cachedLocale.equals(locale))
        {
            format = (SimpleDateFormat)
                DateFormat.getDateInstance(DateFormat.SHORT, locale);

            format.setLenient(false);

            threadFormat.set(format);
            threadLocale.set(locale);
        }

        // The zone is reset on every call, which undoes a UTC zone that a previous caller on this
        // thread left behind.
        format.setTimeZone(TimeZone.getDefault());

        String current = format.toPattern();

        // applyPattern runs only when the pattern changes, since the same instance is reused
        // across calls.
        if (!current.equals(pattern))
        {
            format.applyPattern(pattern);
        }

        return format;
    }

    /**
     * Parses <paramref name="value"/> with the first of the supplied
     * <paramref name="formats"/> that matches it, falling back to
     * automatic detection when none does.
     */
    public static DateTimeValue parseAnyOf(String value, String[] formats,
        boolean utc, boolean throwIfFailed, boolean translatePatternCodes,
        Locale locale, boolean dotNetPatterns, boolean userLocale)
        throws ConversionException
    {
        // Same as parseAnyOfLenient, with automatic detection allowed after the listed formats
        // fail.
        return parseAnyOfLenient(value, formats, utc, throwIfFailed,
            translatePatternCodes, locale, dotNetPatterns, userLocale, true);
    }

    public static DateTimeValue parseAnyOfLenient(String value, String[] formats,
        boolean utc, boolean throwIfFailed, boolean translatePatternCodes,
        Locale locale, boolean dotNetPatterns, boolean userLocale,
        boolean allowFallback)
        throws ConversionException
    {
        String orig = value;
        // The original length is the key used when a format is remembered.
        int len = orig.length();

        String normalizedValue = DateTimeValue.normalizeDateString(value);

        DateTimeValue dtOut = null;
        SimpleDateFormat format;

        // A null formats array goes straight to the fallback decision below.
        if (formats != null)
        {
            for (int p = 0; p < formats.length; p++)
            {
                try
                {
                    String nextPattern = formats[p];

                    // UNIX_17 is accepted here as well as the keywords that parseWithFormatAll
                    // knows.
                    if (nextPattern.equals("UNIX") ||
                        nextPattern.equals("UNIXMILIS") ||
                        nextPattern.equals("UNIX_17") ||
                        nextPattern.equals("TICKS") ||
                        nextPattern.equals("FILETICKS"))
                    {
                        boolean isNumber = StringUtils.isNumeric(normalizedValue, true);

                        if (!isNumber && normalizedValue.length() > 1 &&
                            (normalizedValue.indexOf('-') == 0 || normalizedValue.indexOf('+') == 0))
                        {
                            isNumber = StringUtils.isNumeric(normalizedValue.substring(1), true);
                        }

                        if (isNumber)
                        {
                            try
                            {
                                // A result equal to the -1 passed in counts as unreadable and
                                // moves on to the next format, so the literal value -1 is never
                                // accepted this way.
                                long unixSeconds =
                                    StringUtils.toLong(normalizedValue, -1L);

                                if (unixSeconds == -1L)
                                {
                                    continue;
                                }

                                // userLocale decides whether parseUnixNumber checks its magnitude
                                // ranges. A null result means the value is out of range, and the
                                // next format is tried.
                                dtOut = parseUnixNumber(nextPattern, unixSeconds,
                                    dotNetPatterns, value, userLocale);

                                if (dtOut == null)
                                {
                                    continue;
                                }
                                else
                                {
                                    break;
                                }
                            }
                            catch (ConversionException ex)
                            {
                                // If the long path throws ConversionException, the text is tried
                                // again as a double truncated to long, with 0.5 again counting as
                                // unreadable. An exception from this retry reaches the outer
                                // catch.
                                double unixSeconds =
                                    StringUtils.toDouble(normalizedValue, 0.5);

                                if (unixSeconds != 0.5)
                                {
                                    dtOut = parseUnixNumber(nextPattern, (long) unixSeconds,
                                        dotNetPatterns, value, userLocale);

                                    if (dtOut != null)
                                    {
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    else if (nextPattern.equals("ODATA"))
                    {
                        // ODATA needs Date( in the text. When it is present, the JSON form is
                        // parsed and returned at once, without being remembered.
                        if (StringUtils.isNullOrEmpty(normalizedValue) ||
                            normalizedValue.indexOf("Date(") <= -1)
                        {
                            continue;
                        }

                        return parseJsonDate(normalizedValue, false);
                    }
                    else
                    {
                        if (translatePatternCodes)
                        {
                            nextPattern = toJavaPattern(nextPattern);
                        }

                        // Unlike parseWithFormatAll, this uses the thread's shared format from
                        // cachedFormat, so its zone is set again on every attempt.
                        format = cachedFormat(nextPattern, locale);
                        ParsePosition pos = new ParsePosition(0);

                        if (utc)
                        {
                            format.setTimeZone(DateTimeValue.utcZone);
                        }
                        else if (format.getTimeZone().equals(DateTimeValue.utcZone))
                        {
                            format.setTimeZone(TimeZone.getDefault());
                        }

                        dtOut = new DateTimeValue(format.parse(normalizedValue, pos));

                        // Only a parse that consumes the whole normalized text counts.
                        if (pos.getIndex() != normalizedValue.length())
                        {
                            dtOut = null;
                        }
                        else
                        {
                            // The raw value is passed so that fraction digits cut during
                            // normalization can still be read.
                            applyFractionalSeconds(dtOut, value, nextPattern);
                        }

                        if (dtOut != null)
                        {
                            rememberPattern(len, nextPattern);
                            break;
                        }
                    }
                }
                catch (Exception e)
                {
                    // Clears a value parsed in the same alternative before the exception, for
                    // example when applyFractionalSeconds throws.
                    dtOut = null;
                }
            }
        }

        if (dtOut == null)
        {
            // Automatic detection runs only when allowFallback is set; without it, no match is an
            // error.
            if (!allowFallback)
            {
                throw new DateException("Error parsing Date value [" + orig + "].");
            }

            // The raw value, utc and locale go to automatic detection. The listed formats are not
            // tried again there.
            return parseAuto(value, utc, locale, allowFallback);
        }

        return dtOut;
    }

    /**
     * Converts a number given in the UNIX, UNIXMILIS, UNIX_17, TICKS or
     * FILETICKS <paramref name="pattern"/>. Returns null when the pattern is
     * not one of these or the number is out of the range checked for it.
     */
    public static DateTimeValue parseUnixNumber(String pattern,
        long unixSeconds, boolean dotNetPatterns, String value, boolean
        userLocale) throws ConversionException
    {
        // Stays null when the pattern matches no branch or the number is outside that branch's
        // range, and callers treat null as a cue to try the next format.
        DateTimeValue dtOut = null;

        // The magnitude checks apply only when userLocale is true; with it false, any value is
        // accepted for the named keyword. UNIX then requires a value below 10,000,000,000.
        if (pattern.equals("UNIX") && (!userLocale ||
            (unixSeconds < 10000000000L)))
        {
            // The inverted dotNetPatterns becomes fromUnixSeconds' utc argument. true keeps the
            // instant and switches to the default zone, while false returns toUtc's read-only
            // reading.
            dtOut = fromUnixSeconds(unixSeconds, !dotNetPatterns);

            // Exponent notation leaves the text's characters out of line with the fraction
            // positions read below, so that reading is skipped.
            boolean incomplete = ((value.contains("E")) || (value.contains("e")));

            // Fraction digits are read only when the '.' stands exactly eight characters from the
            // end, that is, with seven fraction digits. For 1600000000.1234567, 123 is added as
            // milliseconds, and 4567 times 100 gives 456,700 ns.
            if (dotNetPatterns || incomplete ||
                value.indexOf('.') != value.length() - 8)
            {
                ;
            }
            else
            {
                dtOut.addMillis(StringUtils.toInt(
                    value.substring(value.length() - 7, value.length() - 4)));

                dtOut.setNanos(StringUtils.toInt(
                    value.substring(value.length() - 4)) * 100);
            }
        }
        else if (pattern.equals("UNIXMILIS") && (!userLocale ||
            (unixSeconds < 10000000000000L)))
        {
            // UNIXMILIS values, below 10,000,000,000,000 when checked, go to fromUnixMillis
            // unchanged.
            dtOut = fromUnixMillis(unixSeconds, !dotNetPatterns);
        }
        else if (pattern.equals("UNIX_17") && (!userLocale ||
            (unixSeconds < 100000000000000000L)))
        {
            // UNIX_17 divides by 10,000 before treating the value as milliseconds, so it counts
            // units of 100 ns. The checked range is below 10^17.
            dtOut = fromUnixMillis(unixSeconds / 10000,
                !dotNetPatterns);
        }
        else if (pattern.equals("TICKS") && (!userLocale ||
            (unixSeconds > 500000000000000000L)))
        {
            // TICKS requires more than 5 × 10^17 when checked and goes through fromTicks.
            dtOut = fromTicks(unixSeconds, !dotNetPatterns);
        }
        else if (pattern.equals("FILETICKS") && (!userLocale ||
            (unixSeconds > 50000000000000000L &&
             unixSeconds < 200000000000000000L)))
        {
            // FILETICKS must lie strictly between 5 × 10^16 and 2 × 10^17 when checked. It uses
            // the FILETIME constructor, which keeps the default zone and takes no utc flag.
            dtOut = new DateTimeValue(unixSeconds, true);
        }

        return dtOut;
    }

    public static void applyFractionalSeconds(DateTimeValue dateOut, String
        value, String pattern) throws ConversionException
    {
        // The first three fraction digits are the milliseconds; the next
        // six are kept as the sub-millisecond part.
        int digitsToRead = 3;
        // Starts at 6 and drops by one for each sub-millisecond digit read. So 6 minus it is the
        // count read, and what remains is the number of zeros the padding step adds.
        int digitsRead = 6;
        int readValue = 0;

        // Only patterns with a fraction field after '.' or ',', or the UNIX keyword, look for
        // digits; any other pattern leaves nanos alone.
        if (pattern.indexOf(".S") > -1 || pattern.indexOf(",S") > -1 ||
            pattern.equals("UNIX"))
        {
            // The last '.' or ',' in the raw text is taken as the fraction separator.
            int ms = Math.max(value.lastIndexOf('.'), value.lastIndexOf(','));

            if (value != null && ms > -1)
            {
                ms += 1;

                for (int msIdx = ms; msIdx < value.length(); msIdx++)
                {
                    char digit = value.charAt(msIdx);

                    // The first non-digit ends the fraction, for example the '+' of a trailing
                    // zone offset.
                    if (digit < '0' || digit > '9')
                    {
                        break;
                    }

                    // The three millisecond digits are skipped because the parse already placed
                    // them in the calendar.
                    if (digitsToRead > 0)
                    {
                        digitsToRead -= 1;
                    }
                    else if (digitsRead > 0)
                    {
                        digitsRead -= 1;
                        readValue = (readValue * 10) + (digit - '0');
                    }
                    else
                    {
                        // Digits after the ninth are ignored.
                        break;
                    }
                }
            }
        }

        // Make value zero-padded to six places.
        if (digitsRead < 6)
        {
            // A reading of zero leaves nanos unchanged, whether the sub-millisecond digits were
            // all zeros or missing.
            if (readValue != 0)
            {
                // Example: the fraction 1234567 reads 4567 with two slots left, so it becomes 4567
                // × 100 = 456,700 ns.
                while (digitsRead > 0)
                {
                    digitsRead -= 1;
                    readValue *= 10;
                }

                dateOut.setNanos(readValue);
            }
        }
    }

    /**
     * Returns the current local date and time on this computer.
     */
    public static DateTimeValue now()
    {
        // The current instant in the default zone.
        return new DateTimeValue();
    }

    public static DateTimeValue today()
    {
        DateTimeValue now = new DateTimeValue();
        // Rebuilds the value from year, month and day only, so the time is midnight at the start
        // of today in the default zone.
        return new DateTimeValue(now.getYear(), now.getMonth(), now.getDayOfMonth());
    }

    /**
     * Returns whether the specified
     * year is a leap year.
     */
    public static boolean isLeapYear(int year) throws ConversionException
    {
        // Years outside 1 to 9999 raise DateException instead of returning an answer.
        if (year < 1 || year > 9999)
        {
            throw new DateException("The year is out of range. (0 < " +
                "year < 9999)");
        }

        // Divisible by 4 is required, but century years count only when divisible by 400. So 2024
        // and 2000 are leap years, and 1900 is not.
        if ((year % 4) != 0)
        {
            return false;
        }

        if ((year % 100) == 0)
        {
            return ((year % 400) == 0);
        }

        return true;
    }

    /**
     * Adds the specified number of days to
     * this DateTime instance.
     */
    public void addDays(int days)
    {
        ensureCalendar();
        // Adding to DAY_OF_YEAR rolls across year ends, so December 31 plus one day gives January
        // 1 of the next year, and the wall-clock time is kept.
        calendar.add(Calendar.DAY_OF_YEAR, days);
    }

    /**
     * Adds the specified number of hours
     * to this <see cref="DateTime">DateTime</see> instance.
     */
    public void addHours(int hours)
    {
        ensureCalendar();
        // GregorianCalendar adds hours as elapsed time, so across a daylight-saving change the
        // wall clock moves by one hour more or less than the count.
        calendar.add(Calendar.HOUR_OF_DAY, hours);
    }

    /**
     * Adds the specified number of milliseconds to
     * this DateTime instance.
     */
    public void addMillis(int millis)
    {
        ensureCalendar();
        // Negative amounts move back. The localZone constructor and parseJsonDate apply their zone
        // corrections through this method.
        calendar.add(Calendar.MILLISECOND, millis);
    }

    public void addMillisLong(long millis)
    {
        ensureCalendar();

        // Adds in steps of Integer.MAX_VALUE or Integer.MIN_VALUE because Calendar.add takes an
        // int.
        while (millis > Integer.MAX_VALUE)
        {
            // Example: 3,000,000,000 ms takes one step of 2,147,483,647 and then adds the
            // remaining 852,516,353.
            calendar.add(Calendar.MILLISECOND, Integer.MAX_VALUE);
            millis -= Integer.MAX_VALUE;
        }

        while (millis < Integer.MIN_VALUE)
        {
            calendar.add(Calendar.MILLISECOND, Integer.MIN_VALUE);
            // Subtracting MIN_VALUE moves a negative remainder toward zero, mirroring the loop
            // above.
            millis -= Integer.MIN_VALUE;
        }

        calendar.add(Calendar.MILLISECOND, (int) millis);
    }

    /**
     * Adds the specified number of minutes
     * to this <see cref="DateTime">DateTime</see> instance.
     */
    public void addMinutes(int minutes)
    {
        ensureCalendar();
        calendar.add(Calendar.MINUTE, minutes);
    }

    /**
     * Adds the specified number of months
     * to this <see cref="DateTime">DateTime</see> instance.
     */
    public void addMonths(int months)
    {
        ensureCalendar();
        // A day past the end of the target month is clamped, so January 31 plus one month gives
        // February 28 or 29.
        calendar.add(Calendar.MONTH, months);
    }

    /**
     * Adds the specified number of seconds
     * to this <see cref="DateTime">DateTime</see> instance.
     */
    public void addSeconds(int seconds)
    {
        ensureCalendar();
        calendar.add(Calendar.SECOND, seconds);
    }

    public void addSecondsLong(long seconds)
    {
        ensureCalendar();

        // The amount is added in int-sized steps because Calendar.add takes an int, in the same
        // way as addMillisLong.
        while (seconds > Integer.MAX_VALUE)
        {
            calendar.add(Calendar.SECOND, Integer.MAX_VALUE);
            seconds -= Integer.MAX_VALUE;
        }

        while (seconds < Integer.MIN_VALUE)
        {
            calendar.add(Calendar.SECOND, Integer.MIN_VALUE);
            seconds -= Integer.MIN_VALUE;
        }

        calendar.add(Calendar.SECOND, (int) seconds);
    }

    /**
     * Sets the sub-millisecond part (in nanoseconds) of this
     * <see cref="DateTime">DateTime</see> instance.
     */
    public void setNanos(int nanos)
    {
        // Only the part below a millisecond is kept, so 123,456,789 keeps 456,789. A negative
        // input stays negative under %.
        this.nanos = nanos % 1000000;
    }

    public int  getFullNanos()
    {
        // Joins the millisecond field and nanos into nanoseconds within the second, so 123 ms and
        // 456,789 give 123,456,789. The most it can reach is 999,999,999, which fits in an int.
        return getMillisecond() * 1000000 + nanos;
    }

    public void addYears(int years)
    {
        ensureCalendar();
        // February 29 plus one year is clamped to February 28.
        calendar.add(Calendar.YEAR, years);
    }

    /**
     * Compares the value of this instance to a specified
     * <see cref="DateTimeValue">DateTime</see>
     * instance and returns an indication of their relative values.
     */
    public int compareTo(DateTimeValue value)
    {
        // Both sides need calendars. Calendar.compareTo compares epoch milliseconds, so nanos and
        // zones have no effect on the order.
        ensureCalendar();
        value.ensureCalendar();

        return calendar.compareTo(value.calendar);
    }

    public boolean sameInstant(DateTimeValue value)
    {
        // ensureCalendar changes both values, replacing any Date they hold with a calendar.
        ensureCalendar();
        value.ensureCalendar();

        // Only the instant counts, not the zone or week settings, as in compareTo.
        return calendar.getTimeInMillis() == value.calendar.getTimeInMillis() &&
            nanos == value.nanos;
    }

    @Override
    public boolean equals(Object value)
    {
        // Any other type, including null, is unequal.
        if (value instanceof DateTimeValue)
        {
            return sameInstant((DateTimeValue) value);
        }

        return false;
    }

    @Override
    public int hashCode()
    {
        // Derived from the instant alone, as equals is, so values equal under sameInstant hash alike.
        ensureCalendar();
        // The 64-bit tick count is folded into 32 bits by XOR of its high and low halves.
        long serialTime = unixMillisToTicks(calendar.getTimeInMillis(), nanos / 100);
        return ((int) (serialTime >>> 32)) ^ ((int) serialTime);
    }

    /**
     * Returns the difference (in specified units of measure) between this
     * date and <paramref name="value"/>.
     * <p>
     *   Interval types: 0 days, 1 hours, 2 minutes, 3 seconds,
     *   4 milliseconds, 5 weeks, 6 months, 7 quarters, 8 years.
     * </p>
     * @param value
     *   represents the date subtracted from this one.
     * @param intervalType
     *   represents the units of difference.
     * @throws DateException
     *   for an unsupported interval type.
     * @return
     *   The difference between this date and <paramref name="value"/>.
     */
    public long differenceIn(DateTimeValue value, int intervalType)
        throws DateException
    {
        ensureCalendar();
        value.ensureCalendar();

        // Plain elapsed milliseconds, positive when this date is later. The first five cases
        // divide it with truncation toward zero, so 36 hours gives 1 day and -36 hours gives -1.
        long elapsedMillis = this.calendar.getTimeInMillis() -
            value.calendar.getTimeInMillis();

        switch (intervalType)
        {
            case 0:
                return elapsedMillis / 86400000L;

            case 1:
                return elapsedMillis / 3600000L;

            case 2:
                return elapsedMillis / 60000L;

            case 3:
                return elapsedMillis / 1000L;

            case 4:
                return elapsedMillis;

            case 5:
            {
                // Compensate for one of the two dates lying in daylight
                // saving time and the other not.

                boolean startInDst =
                    (TimeZone.getDefault().inDaylightTime(this.toDate()));

                boolean endInDst =
                    (TimeZone.getDefault().inDaylightTime(value.toDate()));

                // The daylight-time test uses the default zone for both dates, whatever zone each
                // calendar has.
                if (startInDst && !endInDst)
                {
                    elapsedMillis += 3600000L;
                }
                else if (!startInDst && endInDst)
                {
                    elapsedMillis -= 3600000L;
                }

                // A positive span counts one more week when this date's weekday number is lower
                // than value's, that is, when the span crosses a Sunday-started week. Monday minus
                // the Saturday before is 2 days, but since Monday gives 1 and Saturday 6, the
                // result is 1.
                if (elapsedMillis > 0 && this.getDayOfWeek() <
                    value.getDayOfWeek())
                {
                    return (elapsedMillis / 604800000L) + 1L;
                }
                else if (elapsedMillis < 0 && this.getDayOfWeek() >
                    value.getDayOfWeek())
                {
                    // Mirror case for negative spans: the result moves one week further from zero.
                    return (elapsedMillis / 604800000L) - 1L;
                }
                else
                {
                    return elapsedMillis / 604800000L;
                }
            }

            case 6:
                // Counts calendar-month boundaries and ignores days. January 31 minus December 1
                // of the year before gives 1 - 12 + 12 = 1.
                return (getMonth() - value.getMonth() +
                    ((getYear() - value.getYear()) * 12));

            case 7:
                // Quarter boundaries are counted the same way, so Q1 minus Q4 of the year before
                // gives 1 - 4 + 4 = 1.
                return (getQuarter() - value.getQuarter() +
                    ((getYear() - value.getYear()) * 4));

            case 8:
                // Compares calendar years only, so January 1 minus December 31 of the year before
                // gives 1.
                return getYear() - value.getYear();

            default:
                // Any type outside 0 to 8 raises DateException.
                throw new DateException("An unsupported interval " +
                    "type was specified.");
        }
    }

    /**
     * Provides a string representation of the current
     * <see cref="DateTime">DateTime</see> object using the specified format.
     */
    public String format(String pattern)
    {
        // Default-zone reading in the US locale, with pattern codes translated.
        return formatWithUtc(pattern, false);
    }

    public String formatWithLocale(String pattern, boolean utc,
        Locale locale)
    {
        // Pattern-code translation is always on through this entry.
        return formatWithOptions(pattern, utc, true, locale);
    }

    public String formatWithOptions(String pattern, boolean utc, boolean
        makePatternJavaCompatible, Locale locale)
    {
        // No zone ID, so the zone comes from utc, the letter code or the calendar.
        return formatWithZone(pattern, utc, makePatternJavaCompatible,
            locale, null);
    }

    public String formatWithZone(String pattern, boolean utc, boolean
        makePatternJavaCompatible, Locale locale, String zoneId)
    {
        if (StringUtils.isNullOrEmpty(pattern))
        {
            // An empty or null pattern means the default pattern, whose offset gets a colon.
            pattern = defaultPattern;
        }

        boolean utcFormat = false;
        DateFormat format;

        // Creates the shared standard formats on first use. They were made without a locale
        // argument, so the letter codes that use them ignore the locale passed in.
        initStandardFormats();

        // Set when a converted copy is to be formatted instead of this value, as for a trailing Z.
        DateTimeValue calendarClone = null;

        // The calendar is built before any path reads it, which also sets any held Date to null.
        ensureCalendar();

        // Letter codes select standard formats. The matches are case-sensitive, except for r,
        // short and full.
        if (pattern.equals("d") || pattern.equalsIgnoreCase("short"))
        {
            format = standardFormats[16];
        }
        else if (pattern.equals("D") || pattern.equalsIgnoreCase("full"))
        {
            format = standardFormats[19];
        }
        else if (pattern.equals("f"))
        {
            format = standardFormats[12];
        }
        else if (pattern.equals("F"))
        {
            format = standardFormats[13];
        }
        else if (pattern.equals("g"))
        {
            format = standardFormats[0];
        }
        else if (pattern.equals("G"))
        {
            format = standardFormats[1];
        }
        else if (pattern.equalsIgnoreCase("r"))
        {
            // r builds a fixed pattern with English names on each call and switches to UTC, so
            // weekday and month names stay English whatever locale was passed.
            format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z",
                new DateFormatSymbols(Locale.ENGLISH));

            utc = true;
        }
        else if (pattern.equals("s"))
        {
            // s is a sortable pattern without a zone, taken from the thread's cached format in the
            // given locale.
            format = cachedFormat("yyyy-MM-dd'T'HH:mm:ss", locale);
        }
        else if (pattern.equals("t"))
        {
            format = standardFormats[20];
        }
        else if (pattern.equals("T"))
        {
            format = standardFormats[21];
        }
        else if (pattern.equals("u"))
        {
            // u writes a literal Z and forces UTC, so the digits show the UTC wall clock.
            format = cachedFormat("yyyy-MM-dd HH:mm:ss'Z'", locale);
            utc = true;
        }
        else if (pattern.equals("U"))
        {
            // U uses the full-date, medium-time standard format, in UTC.
            format = standardFormats[13];
            utc = true;
        }
        else
        {
            // The keyword outputs skip formatting. UNIX gives epoch seconds after integer
            // division, and UNIXMILIS gives epoch milliseconds.
            if (StringUtils.textEquals(pattern, "UNIX"))
            {
                return String.valueOf(getUnixSeconds());
            }

            if (StringUtils.textEquals(pattern, "UNIXMILIS"))
            {
                return String.valueOf(getEpochMillis());
            }

            // file in any letter case prints ticks from fileTimeToTicks, with nanos/100 adding the
            // sub-millisecond part in 100-ns units.
            if (pattern.toLowerCase().equals("file"))
            {
                return StringUtils.valueOf(fileTimeToTicks(this.calendar.getTimeInMillis(),
                    nanos / 100));
            }

            if (makePatternJavaCompatible)
            {
                String tempPattern = pattern;
                pattern = toJavaPattern(pattern);

                // A pattern whose untranslated form ends in Z is cut at its first Z and closed
                // with a literal 'Z'. For example, yyyy-MM-dd'T'HH:mm:ssZ becomes
                // yyyy-MM-dd'T'HH:mm:ss'Z', and any text after that first Z is dropped.
                if (tempPattern.endsWith("Z"))
                {
                    int index = pattern.indexOf('Z');
                    pattern = pattern.substring(0, index) + "'Z'";

                    // A read-only value is taken to show UTC already, and any other value is
                    // converted by toUtc below. So utcFormat ends true on both paths, which later
                    // keeps utc from setting the zone again.
                    utcFormat = readOnly;

                    // Convert this to UTC before formatting.
                    if (!utcFormat)
                    {
                        calendarClone = toUtc();
                        utcFormat = true;
                    }
                }
            }

            // The fraction is written from this value's own millisecond and nanos fields, since
            // SimpleDateFormat's S counts milliseconds and cannot show finer digits.
            if (pattern.contains(".S"))
            {
                String oldpat = ".SSSSSSSSS";

                // The probe shrinks from nine S characters until it is found, so the longest
                // fraction run in the pattern is the one replaced.
                while (oldpat.length() > 1 && !pattern.contains(oldpat))
                {
                    oldpat = oldpat.substring(0, oldpat.length() - 1);
                }

                if (oldpat.length() > 1)
                {
                    // The run becomes literal digits: the 3-digit milliseconds and 6-digit nanos
                    // cut to the run's length. 123 ms and 456,700 ns under .SSSSSSS give .1234567.
                    // Digits are not pattern letters, so SimpleDateFormat copies them as they are.
                    pattern = pattern.replace(oldpat,
                        ("." + (String.format("%03d", getMillisecond()) +
                        String.format("%06d", nanos)).substring(0, oldpat.length() - 1)));
                }
            }

            // With a locale, a new format is built on each call; without one, the thread's cached
            // US format is used.
            if (locale != null)
            {
                format = new SimpleDateFormat(pattern, locale);
            }
            else
            {
                // Return the custom format.
                format = cachedFormat(pattern, Locale.US);
            }
        }

        String returnValue = null;

        // A copy is formatted, so neither the zone set below nor concurrent use reaches a shared
        // or cached format.
        format = (DateFormat) format.clone();

        if (utcFormat && pattern.equals("u"))
        {
            calendarClone = toLocal();
        }
        else if (!StringUtils.isNullOrEmpty(zoneId))
        {
            // Factor zone ID into calculation.
            try
            {
                // A zoneId that cannot be resolved is ignored, and the format keeps its zone.
                format.setTimeZone(DateTimeValue.resolveTimeZone(zoneId));
            }
            catch (Exception tnf)
            {
            }
        }
        else if (!utcFormat && utc)
        {
            // utc forces UTC only when no converted copy already carries the UTC reading.
            format.setTimeZone(DateTimeValue.utcZone);
        }
        else if (this.calendar.getTimeZone().equals(DateTimeValue.utcZone))
        {
            // A calendar that is already in UTC, as after the ticks constructor with localZone
            // false, is formatted in UTC too.
            format.setTimeZone(DateTimeValue.utcZone);
        }

        if (calendarClone != null)
        {
            // A copy from toUtc holds a Date and no calendar, so whichever of the two is present
            // gets formatted.
            if (calendarClone.date != null)
            {
                returnValue = format.format(calendarClone.date);
            }
            else
            {
                returnValue = format.format(calendarClone.calendar.getTime());
            }
        }
        else
        {
            if (date != null)
            {
                returnValue = format.format(date);
            }
            else
            {
                returnValue = format.format(calendar.getTime());
            }
        }

        // For patterns ending in ZZZ or zzz, an offset such as +0200 becomes +02:00 by inserting a
        // colon before the last two characters.
        if (pattern.endsWith("zzz") || pattern.endsWith("ZZZ"))
        {
            returnValue = returnValue.substring(0,
                returnValue.length() - 2) + ":" + returnValue.substring(
                returnValue.length() - 2);
        }

        return returnValue;
    }

    /**
     * Provides a string representation of the current
     * <see cref="DateTime">DateTime</see> object using the specified
     * <paramref name="pattern"/>.
     */
    public String formatWithUtc(String pattern, boolean utc)
    {
        // The US locale with translation on; this is the path that format takes.
        return formatWithLocale(pattern, utc, Locale.US);
    }

    /**
     * Converts the value of the current <see cref="DateTime">DateTime</see>
     * object to a string using the default pattern.
     */
    @Override
    public String toString()
    {
        // Formats with the default pattern in the default zone, giving text such as
        // 2020-01-02T03:04:05+02:00 for a +02:00 zone.
        return format(DateTimeValue.defaultPattern);
    }

    /**
     * Converts the value of the current <see cref="DateTime">DateTime</see>
     * object to UTC.
     */
    public DateTimeValue toUtc()
    {
        // A null target means UTC in toZone.
        return toZone(null);
    }

    /**
     * Converts the value of the current <see cref="DateTime">DateTime</see>
     * object to the given timezone.
     */
    public DateTimeValue toZone(Object targetZone)
    {
        // A read-only value is already a converted reading and comes back as it is, so converting
        // twice changes nothing more.
        if (readOnly)
        {
            return this;
        }

        ensureCalendar();

        Date dtTime;
        Calendar zoneCalendar = Calendar.getInstance();

        // UTC case: the instant's UTC fields are rebuilt through the Timestamp field constructor,
        // which reads them in the default zone. The result's default-zone wall clock therefore
        // shows UTC time. Example: 12:00 at +02:00, which is 10:00 UTC, becomes a value that reads
        // 10:00 locally.
        if (targetZone == null)
        {
            zoneCalendar.setTimeZone(DateTimeValue.utcZone);
            zoneCalendar.setTimeInMillis(this.calendar.getTimeInMillis());

            dtTime = new Timestamp(
                zoneCalendar.get(Calendar.YEAR) - 1900,
                zoneCalendar.get(Calendar.MONTH),
                zoneCalendar.get(Calendar.DAY_OF_MONTH),
                zoneCalendar.get(Calendar.HOUR_OF_DAY),
                zoneCalendar.get(Calendar.MINUTE),
                zoneCalendar.get(Calendar.SECOND),
                (zoneCalendar.get(Calendar.MILLISECOND) * 1000000));
        }
        else
        {
            // targetZone must be a TimeZone here; any other object fails on this cast.
            zoneCalendar.setTimeZone((TimeZone) targetZone);
            zoneCalendar.setTime(this.calendar.getTime());
            // Adding the target zone's offsets and taking off the default zone's moves the instant
            // so that its default-zone reading matches the target's wall clock.
            zoneCalendar.add(Calendar.MILLISECOND,
                (zoneCalendar.get(Calendar.DST_OFFSET) +
                zoneCalendar.get(Calendar.ZONE_OFFSET)) -
                TimeZone.getDefault().getOffset(zoneCalendar.getTimeInMillis()));

            // Example: with a +01:00 default zone, a +09:00 target and no DST, the instant moves
            // forward 8 hours and then reads locally as the target's clock.
            dtTime = zoneCalendar.getTime();
        }

        DateTimeValue dtOut = new DateTimeValue(dtTime, true);

        // Sub-millisecond nanos are carried over, since the new Date holds only whole
        // milliseconds.
        if (nanos > 0)
        {
            dtOut.setNanos(nanos);
        }

        return dtOut;
    }

    /**
     * Converts the value of the current <see cref="DateTime">DateTime</see>
     * object to local time.
     */
    public DateTimeValue toLocal()
    {
        // Only read-only values, as produced by toZone or toUtc, are shifted. Any other value
        // comes back unchanged.
        if (!readOnly)
        {
            return this;
        }

        ensureCalendar();

        Timestamp dtTime;
        Calendar zoneCalendar = Calendar.getInstance();
        zoneCalendar.setTimeZone(TimeZone.getDefault());
        zoneCalendar.setTime(this.calendar.getTime());

        // Adds back the default zone's offset that toUtc took off. In a +02:00 zone, a UTC reading
        // of 10:00 becomes 12:00 local again, the original instant.
        zoneCalendar.add(Calendar.MILLISECOND,
            (zoneCalendar.get(Calendar.DST_OFFSET) +
            zoneCalendar.get(Calendar.ZONE_OFFSET)));

        dtTime = new Timestamp(zoneCalendar.get(Calendar.YEAR)-1900,
            zoneCalendar.get(Calendar.MONTH),
            zoneCalendar.get(Calendar.DAY_OF_MONTH),
            zoneCalendar.get(Calendar.HOUR_OF_DAY),
            zoneCalendar.get(Calendar.MINUTE),
            zoneCalendar.get(Calendar.SECOND),
            (zoneCalendar.get(Calendar.MILLISECOND) * 1000000));

        // The result is not read-only, so toZone will convert it again when asked.
        DateTimeValue dtOut = new DateTimeValue(dtTime, false);

        if (nanos > 0)
        {
            dtOut.setNanos(nanos);
        }

        return dtOut;
    }

    public DateTimeValue withOffset(int hours, int mins, int secs)
    {
        ensureCalendar();

        Calendar zoneCalendar = Calendar.getInstance();
        zoneCalendar.setTime(this.calendar.getTime());
        // Shifts the instant by the default zone's offset minus the given one, so the current wall
        // clock is read again as being at that offset. With a +01:00 default, 12:00 with offset
        // +05:30 moves back 4.5 hours to 07:30 local, which is the instant 12:00+05:30.
        zoneCalendar.add(Calendar.MILLISECOND,
            (zoneCalendar.get(Calendar.DST_OFFSET) +
            zoneCalendar.get(Calendar.ZONE_OFFSET)) -
            ((hours * 60 * 60 * 1000) +
            (mins * 60 * 1000) +
            (secs * 1000)));

        // The result holds a Date and is not read-only.
        DateTimeValue dtOut =
            new DateTimeValue(zoneCalendar.getTime());

        if (nanos > 0)
        {
            dtOut.setNanos(nanos);
        }

        return dtOut;
    }

    /**
     * Provides a short date representation of the current
     * <see cref="DateTime">DateTime</see> object.
     */
    public String formatShortDate()
    {
        // The d code, the default locale's SHORT date format.
        return format("d");
    }

    /**
     * Returns the number of ticks that represent
     * the date and time of the current <see cref="DateTime">DateTime</see>
     * object.
     */
    public long getTicks()
    {
        ensureCalendar();

        // For a read-only (converted) value, add the calendar's zone and
        // DST offset.
        int tzOffset = readOnly ?
            calendar.get(Calendar.ZONE_OFFSET) +
            calendar.get(Calendar.DST_OFFSET) :
            0;

        // nanos/100 adds the sub-millisecond part in 100-ns units, so 456,700 ns adds 4,567 ticks.
        return unixMillisToTicks(calendar.getTimeInMillis() +
            tzOffset, nanos / 100);
    }

    /**
     * Returns the year component of the date represented by this
     * <see cref="DateTime">DateTime</see> object.
     */
    public int getYear()
    {
        ensureCalendar();
        // Calendar's YEAR is the year within its era, so BC dates give positive numbers here.
        return calendar.get(Calendar.YEAR);
    }

    /**
     * Returns the ISO 8601 week-based year for the date represented by this
     * DateTime object, taken as the year of the Thursday of its week.
     */
    public int getIsoYear()
    {
        // A copy is built from getTicks, so the addDays below leaves this value untouched.
        DateTimeValue dtOut = new DateTimeValue(this.getTicks());
        // Moves to the Thursday of the Monday-based week, and that day's calendar year is the
        // result. Sunday 2017-01-01 has ISO day 7, moves back 3 days to Thursday 2016-12-29, and
        // so gives 2016.
        dtOut.addDays(4 - dtOut.getIsoDayOfWeek());

        return dtOut.getYear();
    }

    /**
     * Returns the quarter component of the date represented by this
     * <see cref="DateTime">DateTime</see> object.
     */
    public int getQuarter()
    {
        int month = getMonth();

        // Months 1 to 3 give 1, 4 to 6 give 2, 7 to 9 give 3 and 10 to 12 give 4.
        if (month >= 10)
        {
            return 4;
        }
        else if (month >= 7)
        {
            return 3;
        }
        else if (month >= 4)
        {
            return 2;
        }

        return 1;
    }

    /**
     * Returns the month component of the date represented by this
     * <see cref="DateTime">DateTime</see> object.
     */
    public int getMonth()
    {
        ensureCalendar();
        // Calendar months are 0-based, so this returns 1 to 12.
        return calendar.get(Calendar.MONTH) + 1;
    }

    /**
     * Returns the day-of-month component of the date represented
     * by this <see cref="DateTime">DateTime</see> object.
     */
    public int getDayOfMonth()
    {
        ensureCalendar();
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Returns the day-of-week component of the date represented
     * by this <see cref="DateTime">DateTime</see> object.
     */
    public int getDayOfWeek()
    {
        ensureCalendar();
        // Calendar's Sunday=1 to Saturday=7 becomes 0 for Sunday through 6 for Saturday.
        return calendar.get(Calendar.DAY_OF_WEEK) - 1;
    }

    /**
     * Returns the ISO 8601 day-of-week number for the date represented by this
     * DateTime object.
     *
     * 1 = Monday, 2 = Tuesday, 3 = Wednesday, 4 = Thursday,
     * 5 = Friday, 6 = Saturday, 7 = Sunday
     */
    public int getIsoDayOfWeek()
    {
        int result = this.getDayOfWeek();

        // Only Sunday changes, from 0 to 7.
        if (result == 0)
        {
            result = 7;
        }

        return result;
    }

    /**
     * Returns the week of year component of the date represented
     * by this <see cref="DateTime">DateTime</see> object.
     */
    public int getWeekOfYear()
    {
        ensureCalendar();
        // Follows the calendar's week rules: the first day of the week comes from the calendar's
        // locale, and configureWeekRules makes week 1 the first week that lies wholly inside the
        // year.
        return calendar.get(Calendar.WEEK_OF_YEAR);
    }

    /**
     * Returns the ISO 8601 week-of-year number (1 to 53) for the date
     * represented by this DateTime object.
     */
    public int getIsoWeekOfYear()
    {
        // (day of year − ISO weekday + 10) / 7. Friday 2021-01-01 gives (1 − 5 + 10) / 7 = 0, so
        // the method falls back to 2020-12-31, a Thursday: (366 − 4 + 10) / 7 = 53. That is kept
        // because its ISO year is 2020.
        int result = (this.getDayOfYear() - this.getIsoDayOfWeek() + 10) / 7;

        // Example for the 53 case: Tuesday 2019-12-31 gives (365 − 2 + 10) / 7 = 53, but its
        // Thursday is 2020-01-02, so it is reported as week 1.
        if (result == 0)
        {
            // The date belongs to the last week of the previous year.
            return (new DateTimeValue(this.getYear() - 1, 12, 31, 00, 00, 00))
                .getIsoWeekOfYear();
        }
        else if (result == 53)
        {
            // Week 53 is week 1 of the next ISO year unless the ISO year
            // matches the calendar year.
            return (this.getIsoYear() != this.getYear()) ? 1 : result;
        }
        else
        {
            return result;
        }
    }

    /**
     * Returns the day-of-year component of the date represented
     * by this <see cref="DateTime">DateTime</see> object.
     */
    public int getDayOfYear()
    {
        ensureCalendar();
        return calendar.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Returns the number of days within the current month represented
     * by this <see cref="DateTime">DateTime</see> object.
     */
    public int getDaysInMonth()
    {
        ensureCalendar();
        // The actual maximum follows leap years, so February 2024 gives 29.
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Returns the hour component of the date represented by this
     * <see cref="DateTime">DateTime</see> object.
     */
    public int getHour()
    {
        ensureCalendar();
        // 24-hour clock, from 0 to 23.
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Returns the minute component of the date represented
     * by this <see cref="DateTime">DateTime</see> object.
     */
    public int getMinute()
    {
        ensureCalendar();
        return calendar.get(Calendar.MINUTE);
    }

    /**
     * Returns the second component of the date represented
     * by this <see cref="DateTime">DateTime</see> object.
     */
    public int getSecond()
    {
        ensureCalendar();
        return calendar.get(Calendar.SECOND);
    }

    /**
     * Returns the millisecond component of the date represented
     * by this <see cref="DateTime">DateTime</see> object.
     */
    public int getMillisecond()
    {
        ensureCalendar();
        // From 0 to 999; the finer part is kept in nanos.
        return calendar.get(Calendar.MILLISECOND);
    }

    /**
     * Gets the java.util.Date represented by this
     * <see cref="DateTime">DateTime</see> object.
     */
    public Date toDate()
    {
        // Returns the held Date object itself, so changes to that object reach this value.
        if (date != null)
        {
            return date;
        }

        // Otherwise a new Date is built from the calendar. Nanos are not part of it.
        return calendar.getTime();
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public int getTag() {
        return tag;
    }

    private static String normalizeDateString(String normalizedValue)
    {
        if (StringUtils.isNullOrEmpty(normalizedValue))
        {
            // Null and empty text pass through unchanged.
            return normalizedValue;
        }

        // Surrounding whitespace is trimmed before any other rule runs.
        normalizedValue = normalizedValue.trim();

        // Cut or pad the fraction of a second to three digits.
        if (normalizedValue.length() > 10 &&
            !(StringUtils.isNumeric(normalizedValue, true) &&
            !StringUtils.isNumeric(normalizedValue, false)))
        {
            // First digit after the period/comma with a colon
            // in front of it?
            int secondFrac = Math.max(normalizedValue.lastIndexOf('.'),
                normalizedValue.lastIndexOf(','));

            // Steps from the separator to the first fraction digit. With no separator the index
            // becomes 0, and the check below fails.
            secondFrac += 1;

            // A colon three or four characters before the first digit means the separator follows
            // seconds, as in 10:30:45.1234567 or 10:30:5.12. Dots elsewhere, as in 02.01.2020
            // 10:30, are left alone.
            if (secondFrac > 3 && (normalizedValue.charAt(secondFrac - 4) ==
                ':' || normalizedValue.charAt(secondFrac - 3) == ':'))
            {
                StringBuilder nano = new StringBuilder();
                int fractionalDigits = 0;
                int length = 0;

                for (length = secondFrac; length < normalizedValue.length(); length++)
                {
                    if (!(normalizedValue.charAt(length) >= '0' &&
                        normalizedValue.charAt(length) <= '9'))
                    {
                        break;
                    }

                    // Keeps the first three digits, while fractionalDigits counts them all so the
                    // rest can be cut.
                    if (nano.length() < 3)
                    {
                        nano.append(normalizedValue.charAt(length));
                    }

                    fractionalDigits += 1;
                }

                // Short fractions are padded with zeros, so .5 becomes .500.
                int padding = 3 - nano.length();

                for (int p = 0; p < padding; p++)
                {
                    nano.append('0');
                }

                // Rebuild the value when the fraction was cut or padded.
                if (fractionalDigits > nano.length() || padding > 0)
                {
                    // Example: 10:30:45.1234567Z becomes 10:30:45.123Z, keeping whatever follows
                    // the digits.
                    normalizedValue = normalizedValue.substring(0,
                        secondFrac) + nano.toString() +
                        (fractionalDigits + secondFrac < normalizedValue.length() ?
                        normalizedValue.substring(secondFrac + fractionalDigits) : "");
                }
            }
        }

        // The zone-offset rules look only at the last six characters.
        if (normalizedValue.length() > 10)
        {
            String sign = normalizedValue.substring(normalizedValue.length() - 6);
            int plus = sign.lastIndexOf("+");
            int minus = sign.lastIndexOf("-");
            int colon = sign.lastIndexOf(":");

            // Bring a trailing zone offset into the +HHMM form.
            if (plus == 4 || minus == 4)
            {
                // One-digit hour: a trailing +5 becomes +0500.
                sign = sign.substring(0, 5) + "0" +
                    sign.substring(5) + "00";

                normalizedValue = normalizedValue.substring(0,
                    normalizedValue.length() - 6) + sign;
            }
            else if (plus == 3 || minus == 3)
            {
                // Two-digit hour: a trailing +05 becomes +0500.
                sign += "00";
                normalizedValue = normalizedValue.substring(0,
                    normalizedValue.length() - 6) + sign;
            }
            else if ((plus == 1 || minus == 1)  && colon == 3)
            {
                // One-digit hour with minutes: +5:30 becomes +0530.
                sign = sign.substring(0, 2) + "0" +
                    sign.substring(2, 3) + sign.substring(4);

                normalizedValue = normalizedValue.substring(0,
                    normalizedValue.length() - 6) + sign;
            }
            else if ((plus == 0 || minus == 0) && colon == 3)
            {
                // Two-digit hour with a colon: +05:30 becomes +0530, unless GMT directly precedes
                // it, so GMT+05:30 is left as it is.
                if (!"GMT".equals(normalizedValue.substring(
                    normalizedValue.length() - 9,
                    normalizedValue.length() - 6)))
                {
                    sign = sign.substring(0, 3) + sign.substring(4);

                    normalizedValue = normalizedValue.substring(0,
                        normalizedValue.length() - 6) + sign;
                }
            }
            else
            {
                char zSign = sign.charAt(sign.length() - 1);

                // A trailing Z becomes +0000, so 10:30:45.123Z ends up as 10:30:45.123+0000.
                if (zSign == 'Z')
                {
                    sign = sign.substring(0, 5) + "+0000";
                    normalizedValue = normalizedValue.substring(0,
                        normalizedValue.length() - 6) + sign;
                }
            }
        }

        return normalizedValue;
    }

    /**
     * Gets a <see cref="DateTime">DateTime</see> from seconds since the Unix epoch.
     */
    public static DateTimeValue fromUnixSeconds(long unixSeconds, boolean utc)
    {
        // Multiplies by 1,000 and shares the zone handling of fromUnixMillis.
        return fromUnixMillis(unixSeconds * 1000, utc);
    }

    /**
     * Gets a <see cref="DateTime">DateTime</see> from milliseconds since the Unix epoch.
     */
    public static DateTimeValue fromUnixMillis(long unixMillis, boolean utc)
    {
        // Built from fields only to get a calendar with this class's week rules; the instant is
        // replaced just below.
        DateTimeValue dtOut =
            new DateTimeValue(1970, 1, 1, 0, 0, 0, 0);

        // UTC is set before the milliseconds, so the instant does not depend on the default zone.
        dtOut.calendar.setTimeZone(DateTimeValue.utcZone);
        dtOut.calendar.setTimeInMillis(unixMillis);

        // true keeps the instant and only switches the calendar to the default zone, so getters
        // read local time. false returns toUtc's read-only value, whose local reading shows the
        // UTC clock. Example: 0 ms reads 1970-01-01 01:00 in a +01:00 zone with true and 00:00
        // with false.
        if (utc)
        {
            dtOut.calendar.setTimeZone(TimeZone.getDefault());
        }
        else
        {
            dtOut = dtOut.toUtc();
        }

        return dtOut;
    }

    public static DateTimeValue fromTicks(long ticks, boolean utc)
    {
        // Ticks go through ticksToUnixMillis and keep their sub-millisecond nanos. The zone
        // handling matches fromUnixMillis.
        DateTimeValue dtOut = new DateTimeValue(ticks, false);
        dtOut.calendar.setTimeZone(DateTimeValue.utcZone);

        if (utc)
        {
            dtOut.calendar.setTimeZone(TimeZone.getDefault());
        }
        else
        {
            dtOut = dtOut.toUtc();
        }

        return dtOut;
    }

    /**
     * Gets the number of seconds from the Unix epoch.
     */
    public long getUnixSeconds()
    {
        // Integer division truncates toward zero, so -1,500 ms gives -1, not -2.
        return getEpochMillis() / 1000;
    }

    /**
     * Gets the number of milliseconds from the Unix epoch.
     */
    public long getEpochMillis()
    {
        ensureCalendar();
        // The calendar's instant, the same whatever its zone; nanos are left out.
        return calendar.getTimeInMillis();
    }

    @Override
    public Object clone()
    {
        // The calendar for now made by the no-argument constructor is replaced at once by a copy
        // of this one, or by null when this value still holds a Date.
        DateTimeValue dt = new DateTimeValue();
        dt.tag = tag;
        dt.calendar = (GregorianCalendar)
            ((calendar == null) ? null : calendar.clone());
        // The Date is cloned too, so changing one value's Date leaves the other alone.
        dt.date = (Date) ((date == null) ? null : date.clone());
        dt.readOnly = readOnly;
        dt.nanos = nanos;

        return dt;
    }

    public static DateTimeValue parseJsonDate(String value, boolean
        local)
    {
        DateTimeValue dtOut;

        try
        {
            long millisecondsSinceEpoch = 0;
            String millisecondString = value;
            // Accepts both a bare number and the Date(...) wrapper. With the wrapper, the text
            // between Date( and the first ')' is taken.
            int dateIndex = value.indexOf("Date(");

            if (dateIndex >= 0)
            {
                millisecondString = value.substring(dateIndex + ("Date(").length(),
                    value.indexOf(")"));
            }

            // A '+' marks a zone suffix. Without one the last '-' is used; for a negative number
            // with no suffix that '-' sits at index 0 and is not treated as a suffix.
            int timezoneOffset = millisecondString.lastIndexOf("+");
            boolean utc = false;

            int hoursOffset = 0;

            if (timezoneOffset > -1)
            {
                utc = true;
            }
            else
            {
                timezoneOffset = millisecondString.lastIndexOf("-");
            }

            if (timezoneOffset > 0)
            {
                millisecondsSinceEpoch =
                    StringUtils.toLong(millisecondString.substring(0,
                        timezoneOffset), 0L);

                // The suffix is divided by 100 to keep whole hours, so +0200 gives 2 and -0530
                // gives -5. A '-' suffix keeps its sign because the '-' is part of the parsed
                // text.
                hoursOffset =
                    StringUtils.toInt(millisecondString.substring(
                    utc ? timezoneOffset + 1 : timezoneOffset)) / 100;
            }
            else
            {
                millisecondsSinceEpoch =
                    StringUtils.toLong(millisecondString, 0L);
            }

            // The milliseconds become ticks by the same offset and factor that unixMillisToTicks
            // uses, and go to the localZone constructor, which shifts by the default zone's
            // offset.
            dtOut = new DateTimeValue((millisecondsSinceEpoch +
                62135596800000L) * 10000, false, true);

            // Compute the actual timezone (considering DST).
            int offset =
                dtOut.calendar.getTimeZone().getOffset(
                dtOut.calendar.getTime().getTime());

            if (timezoneOffset > 0)
            {
                // The suffix hours are added to the instant.
                dtOut.addHours(hoursOffset);
            }

            int newOffset = dtOut.calendar.getTimeZone().getOffset(
                dtOut.calendar.getTime().getTime());

            // Undo a change of the zone offset caused by adding the hours.
            if (newOffset != offset)
            {
                dtOut.addMillis(offset - newOffset);
            }

            if (!local)
            {
                // Unless local is requested, the final zone offset is added back, offsetting the
                // shift the localZone constructor made.
                dtOut.addMillis(newOffset);
            }
        }
        catch (Exception e)
        {
            // Any failure, such as a missing ')', gives the value for zero ticks in UTC instead of
            // an exception.
            dtOut = new DateTimeValue(0, false, false);
        }

        return dtOut;
    }

    /**
     * The resolveTimeZone function resolves a time zone string, either a Java
     * ID or a Windows time zone name, into a Java TimeZone instance.
     */
    public static TimeZone resolveTimeZone(String zoneId)
        throws ConversionException
    {
        // TimeZone.getTimeZone returns GMT for IDs it does not know. So a GMT result for input
        // other than GMT in any case, or UTC exactly, means the ID was not recognised.
        TimeZone tzResolved = TimeZone.getTimeZone(zoneId);

        if (!(zoneId.equalsIgnoreCase("GMT") || zoneId.equals("UTC"))
            && tzResolved.getID().equals("GMT"))
        {
            // Falls back to the Windows-name tables, so Tokyo Standard Time resolves to
            // Asia/Tokyo. resolveZoneAlias throws for names it does not have.
            tzResolved = TimeZone.getTimeZone(resolveZoneAlias(zoneId));

            // A mapped Java ID that the platform does not know either comes back as GMT and is
            // rejected.
            if (tzResolved.getID().equals("GMT"))
            {
                throw new DateException("Unable to resolve the timezone \"" +
                    zoneId + "\" to one recognized by the system.");
            }
        }

        return tzResolved;
    }

    private static void initZoneMaps()
    {
        // Java zone IDs, including the short three-letter IDs near the end, mapped to Windows
        // names. The keys are case-sensitive.
        ianaToWindowsZones = new HashMap<String, String>();

        ianaToWindowsZones.put("Africa/Abidjan", "Greenwich Standard Time" );
        ianaToWindowsZones.put("Africa/Accra", "Greenwich Standard Time" );
        ianaToWindowsZones.put("Africa/Addis_Ababa", "E. Africa Standard Time" );
        ianaToWindowsZones.put("Africa/Algiers", "W. Central Africa Standard Time" );
        ianaToWindowsZones.put("Africa/Asmara", "E. Africa Standard Time" );
        ianaToWindowsZones.put("Africa/Asmera", "E. Africa Standard Time" );
        ianaToWindowsZones.put("Africa/Bamako", "Greenwich Standard Time" );
        ianaToWindowsZones.put("Africa/Bangui", "W. Central Africa Standard Time" );
        ianaToWindowsZones.put("Africa/Banjul", "Greenwich Standard Time" );
        ianaToWindowsZones.put("Africa/Bissau", "Greenwich Standard Time" );
        ianaToWindowsZones.put("Africa/Blantyre", "South Africa Standard Time" );
        ianaToWindowsZones.put("Africa/Brazzaville", "W. Central Africa Standard Time" );
        ianaToWindowsZones.put("Africa/Bujumbura", "South Africa Standard Time" );
        ianaToWindowsZones.put("Africa/Cairo", "Egypt Standard Time" );
        ianaToWindowsZones.put("Africa/Casablanca", "Morocco Standard Time" );
        ianaToWindowsZones.put("Africa/Ceuta", "Romance Standard Time" );
        ianaToWindowsZones.put("Africa/Conakry", "Greenwich Standard Time" );
        ianaToWindowsZones.put("Africa/Dakar", "Greenwich Standard Time" );
        ianaToWindowsZones.put("Africa/Dar_es_Salaam", "E. Africa Standard Time" );
        ianaToWindowsZones.put("Africa/Djibouti", "E. Africa Standard Time" );
        ianaToWindowsZones.put("Africa/Douala", "W. Central Africa Standard Time" );
        ianaToWindowsZones.put("Africa/El_Aaiun", "Morocco Standard Time" );
        ianaToWindowsZones.put("Africa/Freetown", "Greenwich Standard Time" );
        ianaToWindowsZones.put("Africa/Gaborone", "South Africa Standard Time" );
        ianaToWindowsZones.put("Africa/Harare", "South Africa Standard Time" );
        ianaToWindowsZones.put("Africa/Johannesburg", "South Africa Standard Time" );
        ianaToWindowsZones.put("Africa/Juba", "E. Africa Standard Time" );
        ianaToWindowsZones.put("Africa/Kampala", "E. Africa Standard Time" );
        ianaToWindowsZones.put("Africa/Khartoum", "E. Africa Standard Time" );
        ianaToWindowsZones.put("Africa/Kigali", "South Africa Standard Time" );
        ianaToWindowsZones.put("Africa/Kinshasa", "W. Central Africa Standard Time" );
        ianaToWindowsZones.put("Africa/Lagos", "W. Central Africa Standard Time" );
        ianaToWindowsZones.put("Africa/Libreville", "W. Central Africa Standard Time" );
        ianaToWindowsZones.put("Africa/Lome", "Greenwich Standard Time" );
        ianaToWindowsZones.put("Africa/Luanda", "W. Central Africa Standard Time" );
        ianaToWindowsZones.put("Africa/Lubumbashi", "South Africa Standard Time" );
        ianaToWindowsZones.put("Africa/Lusaka", "South Africa Standard Time" );
        ianaToWindowsZones.put("Africa/Malabo", "W. Central Africa Standard Time" );
        ianaToWindowsZones.put("Africa/Maputo", "South Africa Standard Time" );
        ianaToWindowsZones.put("Africa/Maseru", "South Africa Standard Time" );
        ianaToWindowsZones.put("Africa/Mbabane", "South Africa Standard Time" );
        ianaToWindowsZones.put("Africa/Mogadishu", "E. Africa Standard Time" );
        ianaToWindowsZones.put("Africa/Monrovia", "Greenwich Standard Time" );
        ianaToWindowsZones.put("Africa/Nairobi", "E. Africa Standard Time" );
        ianaToWindowsZones.put("Africa/Ndjamena", "W. Central Africa Standard Time" );
        ianaToWindowsZones.put("Africa/Niamey", "W. Central Africa Standard Time" );
        ianaToWindowsZones.put("Africa/Nouakchott", "Greenwich Standard Time" );
        ianaToWindowsZones.put("Africa/Ouagadougou", "Greenwich Standard Time" );
        ianaToWindowsZones.put("Africa/Porto-Novo", "W. Central Africa Standard Time" );
        ianaToWindowsZones.put("Africa/Sao_Tome", "Greenwich Standard Time" );
        ianaToWindowsZones.put("Africa/Timbuktu", "Greenwich Standard Time" );
        ianaToWindowsZones.put("Africa/Tripoli", "Libya Standard Time" );
        ianaToWindowsZones.put("Africa/Tunis", "W. Central Africa Standard Time" );
        ianaToWindowsZones.put("Africa/Windhoek", "Namibia Standard Time" );
        ianaToWindowsZones.put("America/Adak", "Aleutian Standard Time" );
        ianaToWindowsZones.put("America/Anchorage", "Alaskan Standard Time" );
        ianaToWindowsZones.put("America/Anguilla", "SA Western Standard Time" );
        ianaToWindowsZones.put("America/Antigua", "SA Western Standard Time" );
        ianaToWindowsZones.put("America/Araguaina", "Tocantins Standard Time" );
        ianaToWindowsZones.put("America/Argentina/Buenos_Aires", "Argentina Standard Time" );
        ianaToWindowsZones.put("America/Argentina/Catamarca", "Argentina Standard Time" );
        ianaToWindowsZones.put("America/Argentina/ComodRivadavia", "Argentina Standard Time" );
        ianaToWindowsZones.put("America/Argentina/Cordoba", "Argentina Standard Time" );
        ianaToWindowsZones.put("America/Argentina/Jujuy", "Argentina Standard Time" );
        ianaToWindowsZones.put("America/Argentina/La_Rioja", "Argentina Standard Time" );
        ianaToWindowsZones.put("America/Argentina/Mendoza", "Argentina Standard Time" );
        ianaToWindowsZones.put("America/Argentina/Rio_Gallegos", "Argentina Standard Time" );
        ianaToWindowsZones.put("America/Argentina/Salta", "Argentina Standard Time" );
        ianaToWindowsZones.put("America/Argentina/San_Juan", "Argentina Standard Time" );
        ianaToWindowsZones.put("America/Argentina/San_Luis", "Argentina Standard Time" );
        ianaToWindowsZones.put("America/Argentina/Tucuman", "Argentina Standard Time" );
        ianaToWindowsZones.put("America/Argentina/Ushuaia", "Argentina Standard Time" );
        ianaToWindowsZones.put("America/Aruba", "SA Western Standard Time" );
        ianaToWindowsZones.put("America/Asuncion", "Paraguay Standard Time" );
        ianaToWindowsZones.put("America/Atikokan", "SA Eastern Standard Time" );
        ianaToWindowsZones.put("America/Atka", "Aleutian Standard Time" );
        ianaToWindowsZones.put("America/Bahia", "Bahia Standard Time" );
        ianaToWindowsZones.put("America/Bahia_Banderas", "Central Standard Time (Mexico)" );
        ianaToWindowsZones.put("America/Barbados", "SA Western Standard Time" );
        ianaToWindowsZones.put("America/Belem", "SA Eastern Standard Time" );
        ianaToWindowsZones.put("America/Belize", "Central America Standard Time" );
        ianaToWindowsZones.put("America/Blanc-Sablon", "SA Western Standard Time" );
        ianaToWindowsZones.put("America/Boa_Vista", "SA Western Standard Time" );
        ianaToWindowsZones.put("America/Bogota", "SA Pacific Standard Time" );
        ianaToWindowsZones.put("America/Boise", "Mountain Standard Time" );
        ianaToWindowsZones.put("America/Buenos_Aires", "Argentina Standard Time" );
        ianaToWindowsZones.put("America/Cambridge_Bay", "Mountain Standard Time" );
        ianaToWindowsZones.put("America/Campo_Grande", "Central Brazilian Standard Time" );
        ianaToWindowsZones.put("America/Cancun", "Eastern Standard Time (Mexico)" );
        ianaToWindowsZones.put("America/Caracas", "Venezuela Standard Time" );
        ianaToWindowsZones.put("America/Catamarca", "Argentina Standard Time" );
        ianaToWindowsZones.put("America/Cayenne", "SA Eastern Standard Time" );
        ianaToWindowsZones.put("America/Cayman", "SA Pacific Standard Time" );
        ianaToWindowsZones.put("America/Chicago", "Central Standard Time" );
        ianaToWindowsZones.put("America/Chihuahua", "Mountain Standard Time (Mexico)" );
        ianaToWindowsZones.put("America/Coral_Harbour", "SA Pacific Standard Time" );
        ianaToWindowsZones.put("America/Cordoba", "Argentina Standard Time" );
        ianaToWindowsZones.put("America/Costa_Rica", "Central America Standard Time" );
        ianaToWindowsZones.put("America/Creston", "US Mountain Standard Time" );
        ianaToWindowsZones.put("America/Cuiaba", "Central Brazilian Standard Time" );
        ianaToWindowsZones.put("America/Curacao", "SA Western Standard Time" );
        ianaToWindowsZones.put("America/Danmarkshavn", "UTC" );
        ianaToWindowsZones.put("America/Dawson", "Pacific Standard Time" );
        ianaToWindowsZones.put("America/Dawson_Creek", "US Mountain Standard Time" );
        ianaToWindowsZones.put("America/Denver", "Mountain Standard Time" );
        ianaToWindowsZones.put("America/Detroit", "Eastern Standard Time" );
        ianaToWindowsZones.put("America/Dominica", "SA Western Standard Time" );
        ianaToWindowsZones.put("America/Edmonton", "Mountain Standard Time" );
        ianaToWindowsZones.put("America/Eirunepe", "SA Pacific Standard Time" );
        ianaToWindowsZones.put("America/El_Salvador", "Central America Standard Time" );
        ianaToWindowsZones.put("America/Ensenada", "SA Pacific Standard Time" );
        ianaToWindowsZones.put("America/Fort_Wayne", "Eastern Standard Time" );
        ianaToWindowsZones.put("America/Fort_Nelson", "US Mountain Standard Time" );
        ianaToWindowsZones.put("America/Fortaleza", "SA Eastern Standard Time" );
        ianaToWindowsZones.put("America/Glace_Bay", "Atlantic Standard Time" );
        ianaToWindowsZones.put("America/Godthab", "Greenland Standard Time" );
        ianaToWindowsZones.put("America/Goose_Bay", "Atlantic Standard Time" );
        ianaToWindowsZones.put("America/Grand_Turk", "Turks And Caicos Standard Time" );
        ianaToWindowsZones.put("America/Grenada", "SA Western Standard Time" );
        ianaToWindowsZones.put("America/Guadeloupe", "SA Western Standard Time" );
        ianaToWindowsZones.put("America/Guatemala", "Central America Standard Time" );
        ianaToWindowsZones.put("America/Guayaquil", "SA Pacific Standard Time" );
        ianaToWindowsZones.put("America/Guyana", "SA Western Standard Time" );
        ianaToWindowsZones.put("America/Halifax", "Atlantic Standard Time" );
        ianaToWindowsZones.put("America/Havana", "Cuba Standard Time" );
        ianaToWindowsZones.put("America/Hermosillo", "US Mountain Standard Time" );
        ianaToWindowsZones.put("America/Indiana/Indianapolis", "Eastern Standard Time" );
        ianaToWindowsZones.put("America/Indiana/Knox", "Central Standard Time" );
        ianaToWindowsZones.put("America/Indiana/Marengo", "US Eastern Standard Time" );
        ianaToWindowsZones.put("America/Indiana/Petersburg", "Eastern Standard Time" );
        ianaToWindowsZones.put("America/Indiana/Tell_City", "Central Standard Time" );
        ianaToWindowsZones.put("America/Indiana/Vevay", "US Eastern Standard Time" );
        ianaToWindowsZones.put("America/Indiana/Vincennes", "Eastern Standard Time" );
        ianaToWindowsZones.put("America/Indiana/Winamac", "Eastern Standard Time" );
        ianaToWindowsZones.put("America/Indianapolis", "US Eastern Standard Time" );
        ianaToWindowsZones.put("America/Inuvik", "Mountain Standard Time" );
        ianaToWindowsZones.put("America/Iqaluit", "Eastern Standard Time" );
        ianaToWindowsZones.put("America/Jamaica", "SA Pacific Standard Time" );
        ianaToWindowsZones.put("America/Jujuy", "Argentina Standard Time" );
        ianaToWindowsZones.put("America/Juneau", "Alaskan Standard Time" );
        ianaToWindowsZones.put("America/Kentucky/Louisville", "Eastern Standard Time" );
        ianaToWindowsZones.put("America/Kentucky/Monticello", "Eastern Standard Time" );
        ianaToWindowsZones.put("America/Knox_IN", "Central America Standard Time" );
        ianaToWindowsZones.put("America/Kralendijk", "SA Western Standard Time" );
        ianaToWindowsZones.put("America/La_Paz", "SA Western Standard Time" );
        ianaToWindowsZones.put("America/Lima", "SA Pacific Standard Time" );
        ianaToWindowsZones.put("America/Los_Angeles", "Pacific Standard Time" );
        ianaToWindowsZones.put("America/Louisville", "Eastern Standard Time" );
        ianaToWindowsZones.put("America/Lower_Princes", "SA Western Standard Time" );
        ianaToWindowsZones.put("America/Maceio", "SA Eastern Standard Time" );
        ianaToWindowsZones.put("America/Managua", "Central America Standard Time" );
        ianaToWindowsZones.put("America/Manaus", "SA Western Standard Time" );
        ianaToWindowsZones.put("America/Marigot", "SA Western Standard Time" );
        ianaToWindowsZones.put("America/Martinique", "SA Western Standard Time" );
        ianaToWindowsZones.put("America/Matamoros", "Central Standard Time" );
        ianaToWindowsZones.put("America/Mazatlan", "Mountain Standard Time (Mexico)" );
        ianaToWindowsZones.put("America/Mendoza", "Argentina Standard Time" );
        ianaToWindowsZones.put("America/Menominee", "Central Standard Time" );
        ianaToWindowsZones.put("America/Merida", "Central Standard Time (Mexico)" );
        ianaToWindowsZones.put("America/Metlakatla", "Alaskan Standard Time" );
        ianaToWindowsZones.put("America/Mexico_City", "Central Standard Time (Mexico)" );
        ianaToWindowsZones.put("America/Miquelon", "Saint Pierre Standard Time" );
        ianaToWindowsZones.put("America/Moncton", "Atlantic Standard Time" );
        ianaToWindowsZones.put("America/Monterrey", "Central Standard Time (Mexico)" );
        ianaToWindowsZones.put("America/Montevideo", "Montevideo Standard Time" );
        ianaToWindowsZones.put("America/Montreal", "Eastern Standard Time" );
        ianaToWindowsZones.put("America/Montserrat", "SA Western Standard Time" );
        ianaToWindowsZones.put("America/Nassau", "Eastern Standard Time" );
        ianaToWindowsZones.put("America/New_York", "Eastern Standard Time" );
        ianaToWindowsZones.put("America/Nipigon", "Eastern Standard Time" );
        ianaToWindowsZones.put("America/Nome", "Alaskan Standard Time" );
        ianaToWindowsZones.put("America/Noronha", "UTC-02" );
        ianaToWindowsZones.put("America/North_Dakota/Beulah", "Central Standard Time" );
        ianaToWindowsZones.put("America/North_Dakota/Center", "Central Standard Time" );
        ianaToWindowsZones.put("America/North_Dakota/New_Salem", "Central Standard Time" );
        ianaToWindowsZones.put("America/Ojinaga", "Mountain Standard Time" );
        ianaToWindowsZones.put("America/Panama", "SA Pacific Standard Time" );
        ianaToWindowsZones.put("America/Pangnirtung", "Eastern Standard Time" );
        ianaToWindowsZones.put("America/Paramaribo", "SA Eastern Standard Time" );
        ianaToWindowsZones.put("America/Phoenix", "US Mountain Standard Time" );
        ianaToWindowsZones.put("America/Port-au-Prince", "Haiti Standard Time" );
        ianaToWindowsZones.put("America/Port_of_Spain", "SA Western Standard Time" );
        ianaToWindowsZones.put("America/Porto_Acre", "SA Pacific Standard Time" );
        ianaToWindowsZones.put("America/Porto_Velho", "SA Western Standard Time" );
        ianaToWindowsZones.put("America/Puerto_Rico", "SA Western Standard Time" );
        ianaToWindowsZones.put("America/Rainy_River", "Central Standard Time" );
        ianaToWindowsZones.put("America/Rankin_Inlet", "Central Standard Time" );
        ianaToWindowsZones.put("America/Recife", "SA Eastern Standard Time" );
        ianaToWindowsZones.put("America/Regina", "Canada Central Standard Time" );
        ianaToWindowsZones.put("America/Resolute", "Central Standard Time" );
        ianaToWindowsZones.put("America/Rio_Branco", "SA Pacific Standard Time" );
        ianaToWindowsZones.put("America/Rosario", "Argentina Standard Time" );
        ianaToWindowsZones.put("America/Santa_Isabel", "Pacific Standard Time (Mexico)" );
        ianaToWindowsZones.put("America/Santarem", "SA Eastern Standard Time" );
        ianaToWindowsZones.put("America/Santiago", "Pacific SA Standard Time" );
        ianaToWindowsZones.put("America/Santo_Domingo", "SA Western Standard Time" );
        ianaToWindowsZones.put("America/Sao_Paulo", "E. South America Standard Time" );
        ianaToWindowsZones.put("America/Scoresbysund", "Azores Standard Time" );
        ianaToWindowsZones.put("America/Shiprock", "US Mountain Standard Time" );
        ianaToWindowsZones.put("America/Sitka", "Alaskan Standard Time" );
        ianaToWindowsZones.put("America/St_Barthelemy", "SA Western Standard Time" );
        ianaToWindowsZones.put("America/St_Johns", "Newfoundland Standard Time" );
        ianaToWindowsZones.put("America/St_Kitts", "SA Western Standard Time" );
        ianaToWindowsZones.put("America/St_Lucia", "SA Western Standard Time" );
        ianaToWindowsZones.put("America/St_Thomas", "SA Western Standard Time" );
        ianaToWindowsZones.put("America/St_Vincent", "SA Western Standard Time" );
        ianaToWindowsZones.put("America/Swift_Current", "Canada Central Standard Time" );
        ianaToWindowsZones.put("America/Tegucigalpa", "Central America Standard Time" );
        ianaToWindowsZones.put("America/Thule", "Atlantic Standard Time" );
        ianaToWindowsZones.put("America/Thunder_Bay", "Eastern Standard Time" );
        ianaToWindowsZones.put("America/Tijuana", "Pacific Standard Time (Mexico)" );
        ianaToWindowsZones.put("America/Toronto", "Eastern Standard Time" );
        ianaToWindowsZones.put("America/Tortola", "SA Western Standard Time" );
        ianaToWindowsZones.put("America/Vancouver", "Pacific Standard Time" );
        ianaToWindowsZones.put("America/Virgin", "SA Western Standard Time" );
        ianaToWindowsZones.put("America/Whitehorse", "Pacific Standard Time" );
        ianaToWindowsZones.put("America/Winnipeg", "Central Standard Time" );
        ianaToWindowsZones.put("America/Yakutat", "Alaskan Standard Time" );
        ianaToWindowsZones.put("America/Yellowknife", "Mountain Standard Time" );
        ianaToWindowsZones.put("Antarctica/Casey", "Central Pacific Standard Time" );
        ianaToWindowsZones.put("Antarctica/Davis", "SE Asia Standard Time" );
        ianaToWindowsZones.put("Antarctica/DumontDUrville", "West Pacific Standard Time" );
        ianaToWindowsZones.put("Antarctica/Macquarie", "Central Pacific Standard Time" );
        ianaToWindowsZones.put("Antarctica/Mawson", "West Asia Standard Time" );
        ianaToWindowsZones.put("Antarctica/McMurdo", "New Zealand Standard Time" );
        ianaToWindowsZones.put("Antarctica/Palmer", "Pacific SA Standard Time" );
        ianaToWindowsZones.put("Antarctica/Rothera", "SA Eastern Standard Time" );
        ianaToWindowsZones.put("Antarctica/South_Pole", "New Zealand Standard Time" );
        ianaToWindowsZones.put("Antarctica/Syowa", "E. Africa Standard Time" );
        ianaToWindowsZones.put("Antarctica/Vostok", "Central Asia Standard Time" );
        ianaToWindowsZones.put("Arctic/Longyearbyen", "W. Europe Standard Time" );
        ianaToWindowsZones.put("Asia/Aden", "Arab Standard Time" );
        ianaToWindowsZones.put("Asia/Almaty", "Central Asia Standard Time" );
        ianaToWindowsZones.put("Asia/Amman", "Jordan Standard Time" );
        ianaToWindowsZones.put("Asia/Anadyr", "Russia Time Zone 11" );
        ianaToWindowsZones.put("Asia/Aqtau", "West Asia Standard Time" );
        ianaToWindowsZones.put("Asia/Aqtobe", "West Asia Standard Time" );
        ianaToWindowsZones.put("Asia/Ashgabat", "West Asia Standard Time" );
        ianaToWindowsZones.put("Asia/Ashkhabad", "West Asia Standard Time" );
        ianaToWindowsZones.put("Asia/Atyrau", "West Asia Standard Time" );
        ianaToWindowsZones.put("Asia/Baghdad", "Arabic Standard Time" );
        ianaToWindowsZones.put("Asia/Bahrain", "Arab Standard Time" );
        ianaToWindowsZones.put("Asia/Baku", "Azerbaijan Standard Time" );
        ianaToWindowsZones.put("Asia/Bangkok", "SE Asia Standard Time" );
        ianaToWindowsZones.put("Asia/Barnaul", "Altai Standard Time" );
        ianaToWindowsZones.put("Asia/Beirut", "Middle East Standard Time" );
        ianaToWindowsZones.put("Asia/Bishkek", "Central Asia Standard Time" );
        ianaToWindowsZones.put("Asia/Brunei", "Singapore Standard Time" );
        ianaToWindowsZones.put("Asia/Calcutta", "India Standard Time" );
        ianaToWindowsZones.put("Asia/Chita", "Transbaikal Standard Time" );
        ianaToWindowsZones.put("Asia/Choibalsan", "Ulaanbaatar Standard Time" );
        ianaToWindowsZones.put("Asia/Chongqing", "Ulaanbaatar Standard Time" );
        ianaToWindowsZones.put("Asia/Chungking", "Ulaanbaatar Standard Time" );
        ianaToWindowsZones.put("Asia/Colombo", "Sri Lanka Standard Time" );
        ianaToWindowsZones.put("Asia/Dacca", "Bangladesh Standard Time" );
        ianaToWindowsZones.put("Asia/Damascus", "Syria Standard Time" );
        ianaToWindowsZones.put("Asia/Dhaka", "Bangladesh Standard Time" );
        ianaToWindowsZones.put("Asia/Dili", "Tokyo Standard Time" );
        ianaToWindowsZones.put("Asia/Dubai", "Arabian Standard Time" );
        ianaToWindowsZones.put("Asia/Dushanbe", "West Asia Standard Time" );
        ianaToWindowsZones.put("Asia/Gaza", "West Bank Standard Time" );
        ianaToWindowsZones.put("Asia/Harbin", "China Standard Time" );
        ianaToWindowsZones.put("Asia/Hebron", "SE Asia Standard Time" );
        ianaToWindowsZones.put("Asia/Ho_Chi_Minh", "West Bank Standard Time" );
        ianaToWindowsZones.put("Asia/Hong_Kong", "China Standard Time" );
        ianaToWindowsZones.put("Asia/Hovd", "W. Mongolia Standard Time" );
        ianaToWindowsZones.put("Asia/Irkutsk", "North Asia East Standard Time" );
        ianaToWindowsZones.put("Asia/Istanbul", "SE Asia Standard Time" );
        ianaToWindowsZones.put("Asia/Jakarta", "SE Asia Standard Time" );
        ianaToWindowsZones.put("Asia/Jayapura", "Tokyo Standard Time" );
        ianaToWindowsZones.put("Asia/Jerusalem", "Israel Standard Time" );
        ianaToWindowsZones.put("Asia/Kabul", "Afghanistan Standard Time" );
        ianaToWindowsZones.put("Asia/Kamchatka", "Russia Time Zone 11" );
        ianaToWindowsZones.put("Asia/Karachi", "Pakistan Standard Time" );
        ianaToWindowsZones.put("Asia/Kashgar", "China Standard Time" );
        ianaToWindowsZones.put("Asia/Kathmandu", "Nepal Standard Time" );
        ianaToWindowsZones.put("Asia/Katmandu", "Nepal Standard Time" );
        ianaToWindowsZones.put("Asia/Khandyga", "Yakutsk Standard Time" );
        ianaToWindowsZones.put("Asia/Kolkata", "India Standard Time" );
        ianaToWindowsZones.put("Asia/Krasnoyarsk", "North Asia Standard Time" );
        ianaToWindowsZones.put("Asia/Kuala_Lumpur", "Singapore Standard Time" );
        ianaToWindowsZones.put("Asia/Kuching", "Singapore Standard Time" );
        ianaToWindowsZones.put("Asia/Kuwait", "Arab Standard Time" );
        ianaToWindowsZones.put("Asia/Macao", "China Standard Time" );
        ianaToWindowsZones.put("Asia/Macau", "China Standard Time" );
        ianaToWindowsZones.put("Asia/Magadan", "Magadan Standard Time" );
        ianaToWindowsZones.put("Asia/Makassar", "Singapore Standard Time" );
        ianaToWindowsZones.put("Asia/Manila", "Singapore Standard Time" );
        ianaToWindowsZones.put("Asia/Muscat", "Arabian Standard Time" );
        ianaToWindowsZones.put("Asia/Nicosia", "GTB Standard Time" );
        ianaToWindowsZones.put("Asia/Novokuznetsk", "North Asia Standard Time" );
        ianaToWindowsZones.put("Asia/Novosibirsk", "N. Central Asia Standard Time" );
        ianaToWindowsZones.put("Asia/Omsk", "Omsk Standard Time" );
        ianaToWindowsZones.put("Asia/Oral", "West Asia Standard Time" );
        ianaToWindowsZones.put("Asia/Phnom_Penh", "SE Asia Standard Time" );
        ianaToWindowsZones.put("Asia/Pontianak", "SE Asia Standard Time" );
        ianaToWindowsZones.put("Asia/Pyongyang", "North Korea Standard Time" );
        ianaToWindowsZones.put("Asia/Qatar", "Arab Standard Time" );
        ianaToWindowsZones.put("Asia/Qyzylorda", "Central Asia Standard Time" );
        ianaToWindowsZones.put("Asia/Rangoon", "Myanmar Standard Time" );
        ianaToWindowsZones.put("Asia/Riyadh", "Arab Standard Time" );
        ianaToWindowsZones.put("Asia/Saigon", "SE Asia Standard Time" );
        ianaToWindowsZones.put("Asia/Sakhalin", "Sakhalin Standard Time" );
        ianaToWindowsZones.put("Asia/Samarkand", "West Asia Standard Time" );
        ianaToWindowsZones.put("Asia/Seoul", "Korea Standard Time" );
        ianaToWindowsZones.put("Asia/Shanghai", "China Standard Time" );
        ianaToWindowsZones.put("Asia/Singapore", "Singapore Standard Time" );
        ianaToWindowsZones.put("Asia/Srednekolymsk", "Russia Time Zone 10" );
        ianaToWindowsZones.put("Asia/Taipei", "Taipei Standard Time" );
        ianaToWindowsZones.put("Asia/Tashkent", "West Asia Standard Time" );
        ianaToWindowsZones.put("Asia/Tbilisi", "Georgian Standard Time" );
        ianaToWindowsZones.put("Asia/Tehran", "Iran Standard Time" );
        ianaToWindowsZones.put("Asia/Tel_Aviv", "Israel Standard Time" );
        ianaToWindowsZones.put("Asia/Thimbu", "Bangladesh Standard Time" );
        ianaToWindowsZones.put("Asia/Thimphu", "Bangladesh Standard Time" );
        ianaToWindowsZones.put("Asia/Tokyo", "Tokyo Standard Time" );
        ianaToWindowsZones.put("Asia/Tomsk", "Tomsk Standard Time" );
        ianaToWindowsZones.put("Asia/Ujung_Pandang", "Singapore Standard Time" );
        ianaToWindowsZones.put("Asia/Ulaanbaatar", "Ulaanbaatar Standard Time" );
        ianaToWindowsZones.put("Asia/Ulan_Bator", "Ulaanbaatar Standard Time" );
        ianaToWindowsZones.put("Asia/Urumqi", "Central Asia Standard Time" );
        ianaToWindowsZones.put("Asia/Ust-Nera", "Vladivostok Standard Time" );
        ianaToWindowsZones.put("Asia/Vientiane", "SE Asia Standard Time" );
        ianaToWindowsZones.put("Asia/Vladivostok", "Vladivostok Standard Time" );
        ianaToWindowsZones.put("Asia/Yakutsk", "Yakutsk Standard Time" );
        ianaToWindowsZones.put("Asia/Yekaterinburg", "Ekaterinburg Standard Time" );
        ianaToWindowsZones.put("Asia/Yerevan", "Caucasus Standard Time" );
        ianaToWindowsZones.put("Atlantic/Azores", "Azores Standard Time" );
        ianaToWindowsZones.put("Atlantic/Bermuda", "Atlantic Standard Time" );
        ianaToWindowsZones.put("Atlantic/Canary", "GMT Standard Time" );
        ianaToWindowsZones.put("Atlantic/Cape_Verde", "Cape Verde Standard Time" );
        ianaToWindowsZones.put("Atlantic/Faeroe", "GMT Standard Time" );
        ianaToWindowsZones.put("Atlantic/Faroe", "GMT Standard Time" );
        ianaToWindowsZones.put("Atlantic/Jan_Mayen", "Central Europe Standard Time" );
        ianaToWindowsZones.put("Atlantic/Madeira", "GMT Standard Time" );
        ianaToWindowsZones.put("Atlantic/Reykjavik", "Greenwich Standard Time" );
        ianaToWindowsZones.put("Atlantic/South_Georgia", "UTC-02" );
        ianaToWindowsZones.put("Atlantic/St_Helena", "Greenwich Standard Time" );
        ianaToWindowsZones.put("Atlantic/Stanley", "SA Eastern Standard Time" );
        ianaToWindowsZones.put("Australia/ACT", "E. Australia Standard Time" );
        ianaToWindowsZones.put("Australia/Adelaide", "Cen. Australia Standard Time" );
        ianaToWindowsZones.put("Australia/Brisbane", "E. Australia Standard Time" );
        ianaToWindowsZones.put("Australia/Broken_Hill", "Cen. Australia Standard Time" );
        ianaToWindowsZones.put("Australia/Canberra", "E. Australia Standard Time" );
        ianaToWindowsZones.put("Australia/Currie", "Tasmania Standard Time" );
        ianaToWindowsZones.put("Australia/Darwin", "AUS Central Standard Time" );
        ianaToWindowsZones.put("Australia/Eucla", "Aus Central W. Standard Time" );
        ianaToWindowsZones.put("Australia/Hobart", "Tasmania Standard Time" );
        ianaToWindowsZones.put("Australia/LHI", "Lord Howe Standard Time" );
        ianaToWindowsZones.put("Australia/Lindeman", "E. Australia Standard Time" );
        ianaToWindowsZones.put("Australia/Lord_Howe", "Lord Howe Standard Time" );
        ianaToWindowsZones.put("Australia/Melbourne", "AUS Eastern Standard Time" );
        ianaToWindowsZones.put("Australia/NSW", "AUS Eastern Standard Time" );
        ianaToWindowsZones.put("Australia/North", "AUS Central Standard Time" );
        ianaToWindowsZones.put("Australia/Perth", "W. Australia Standard Time" );
        ianaToWindowsZones.put("Australia/Queensland", "AUS Eastern Standard Time" );
        ianaToWindowsZones.put("Australia/South", "AUS Central Standard Time" );
        ianaToWindowsZones.put("Australia/Sydney", "AUS Eastern Standard Time" );
        ianaToWindowsZones.put("Australia/Tasmania", "AUS Eastern Standard Time" );
        ianaToWindowsZones.put("Australia/Victoria", "AUS Eastern Standard Time" );
        ianaToWindowsZones.put("Australia/West", "W. Australia Standard Time" );
        ianaToWindowsZones.put("Australia/Yancowinna", "AUS Central Standard Time" );
        ianaToWindowsZones.put("Brazil/Acre", "SA Pacific Standard Time" );
        ianaToWindowsZones.put("Brazil/DeNoronha", "UTC-02" );
        ianaToWindowsZones.put("Brazil/East", "SA Eastern Standard Time" );
        ianaToWindowsZones.put("Brazil/West", "SA Western Standard Time" );
        ianaToWindowsZones.put("CET", "Central Europe Standard Time" );
        ianaToWindowsZones.put("CST6CDT", "Central Standard Time" );
        ianaToWindowsZones.put("Canada/Atlantic", "Atlantic Standard Time" );
        ianaToWindowsZones.put("Canada/Central", "Central Standard Time" );
        ianaToWindowsZones.put("Canada/East-Saskatchewan", "Central Standard Time" );
        ianaToWindowsZones.put("Canada/Eastern", "Eastern Standard Time" );
        ianaToWindowsZones.put("Canada/Mountain", "Mountain Standard Time" );
        ianaToWindowsZones.put("Canada/Newfoundland", "Newfoundland Standard Time" );
        ianaToWindowsZones.put("Canada/Pacific", "Pacific Standard Time" );
        ianaToWindowsZones.put("Canada/Saskatchewan", "Central Standard Time" );
        ianaToWindowsZones.put("Canada/Yukon", "Pacific Standard Time" );
        ianaToWindowsZones.put("Chile/Continental", "Pacific Standard Time" );
        ianaToWindowsZones.put("Chile/EasterIsland", "Pacific Standard Time" );
        ianaToWindowsZones.put("Cuba", "Cuba Standard Time" );
        ianaToWindowsZones.put("EET", "E. Europe Standard Time" );
        ianaToWindowsZones.put("EST5EDT", "Eastern Standard Time" );
        ianaToWindowsZones.put("Egypt", "Egypt Standard Time" );
        ianaToWindowsZones.put("Eire", "Greenwich Standard Time" );
        ianaToWindowsZones.put("Etc/GMT", "UTC" );
        ianaToWindowsZones.put("Etc/GMT+0", "Greenwich Standard Time" );
        ianaToWindowsZones.put("Etc/GMT+1", "Cape Verde Standard Time" );
        ianaToWindowsZones.put("Etc/GMT+10", "Hawaiian Standard Time" );
        ianaToWindowsZones.put("Etc/GMT+11", "UTC-11" );
        ianaToWindowsZones.put("Etc/GMT+12", "Dateline Standard Time" );
        ianaToWindowsZones.put("Etc/GMT+2", "UTC-02" );
        ianaToWindowsZones.put("Etc/GMT+3", "SA Eastern Standard Time" );
        ianaToWindowsZones.put("Etc/GMT+4", "SA Western Standard Time" );
        ianaToWindowsZones.put("Etc/GMT+5", "SA Pacific Standard Time" );
        ianaToWindowsZones.put("Etc/GMT+6", "Central America Standard Time" );
        ianaToWindowsZones.put("Etc/GMT+7", "US Mountain Standard Time" );
        ianaToWindowsZones.put("Etc/GMT+8", "UTC-08" );
        ianaToWindowsZones.put("Etc/GMT+9", "UTC-09" );
        ianaToWindowsZones.put("Etc/GMT-0", "UTC-09" );
        ianaToWindowsZones.put("Etc/GMT-1", "W. Central Africa Standard Time" );
        ianaToWindowsZones.put("Etc/GMT-10", "West Pacific Standard Time" );
        ianaToWindowsZones.put("Etc/GMT-11", "Central Pacific Standard Time" );
        ianaToWindowsZones.put("Etc/GMT-12", "UTC+12" );
        ianaToWindowsZones.put("Etc/GMT-13", "Tonga Standard Time" );
        ianaToWindowsZones.put("Etc/GMT-14", "Line Islands Standard Time" );
        ianaToWindowsZones.put("Etc/GMT-2", "South Africa Standard Time" );
        ianaToWindowsZones.put("Etc/GMT-3", "E. Africa Standard Time" );
        ianaToWindowsZones.put("Etc/GMT-4", "Arabian Standard Time" );
        ianaToWindowsZones.put("Etc/GMT-5", "West Asia Standard Time" );
        ianaToWindowsZones.put("Etc/GMT-6", "Central Asia Standard Time" );
        ianaToWindowsZones.put("Etc/GMT-7", "SE Asia Standard Time" );
        ianaToWindowsZones.put("Etc/GMT-8", "Singapore Standard Time" );
        ianaToWindowsZones.put("Etc/GMT-9", "Tokyo Standard Time" );
        ianaToWindowsZones.put("Etc/GMT0", "Greenwich Standard Time" );
        ianaToWindowsZones.put("Etc/Greenwich", "Greenwich Standard Time" );
        ianaToWindowsZones.put("Etc/UCT", "UTC" );
        ianaToWindowsZones.put("Etc/UTC", "UTC" );
        ianaToWindowsZones.put("Etc/Universal", "UTC" );
        ianaToWindowsZones.put("Etc/Zulu", "UTC" );
        ianaToWindowsZones.put("Europe/Amsterdam", "W. Europe Standard Time" );
        ianaToWindowsZones.put("Europe/Andorra", "W. Europe Standard Time" );
        ianaToWindowsZones.put("Europe/Astrakhan", "Astrakhan Standard Time" );
        ianaToWindowsZones.put("Europe/Athens", "GTB Standard Time" );
        ianaToWindowsZones.put("Europe/Belfast", "Greenwich Standard Time" );
        ianaToWindowsZones.put("Europe/Belgrade", "Central Europe Standard Time" );
        ianaToWindowsZones.put("Europe/Berlin", "W. Europe Standard Time" );
        ianaToWindowsZones.put("Europe/Bratislava", "Central Europe Standard Time" );
        ianaToWindowsZones.put("Europe/Brussels", "Romance Standard Time" );
        ianaToWindowsZones.put("Europe/Bucharest", "GTB Standard Time" );
        ianaToWindowsZones.put("Europe/Budapest", "Central Europe Standard Time" );
        ianaToWindowsZones.put("Europe/Busingen", "W. Europe Standard Time" );
        ianaToWindowsZones.put("Europe/Chisinau", "E. Europe Standard Time" );
        ianaToWindowsZones.put("Europe/Copenhagen", "Romance Standard Time" );
        ianaToWindowsZones.put("Europe/Dublin", "GMT Standard Time" );
        ianaToWindowsZones.put("Europe/Gibraltar", "W. Europe Standard Time" );
        ianaToWindowsZones.put("Europe/Guernsey", "GMT Standard Time" );
        ianaToWindowsZones.put("Europe/Helsinki", "FLE Standard Time" );
        ianaToWindowsZones.put("Europe/Isle_of_Man", "GMT Standard Time" );
        ianaToWindowsZones.put("Europe/Istanbul", "Turkey Standard Time" );
        ianaToWindowsZones.put("Europe/Jersey", "GMT Standard Time" );
        ianaToWindowsZones.put("Europe/Kaliningrad", "Kaliningrad Standard Time" );
        ianaToWindowsZones.put("Europe/Kiev", "FLE Standard Time" );
        ianaToWindowsZones.put("Europe/Kirov", "Russian Standard Time" );
        ianaToWindowsZones.put("Europe/Lisbon", "GMT Standard Time" );
        ianaToWindowsZones.put("Europe/Ljubljana", "Central Europe Standard Time" );
        ianaToWindowsZones.put("Europe/London", "GMT Standard Time" );
        ianaToWindowsZones.put("Europe/Luxembourg", "W. Europe Standard Time" );
        ianaToWindowsZones.put("Europe/Madrid", "Romance Standard Time" );
        ianaToWindowsZones.put("Europe/Malta", "W. Europe Standard Time" );
        ianaToWindowsZones.put("Europe/Mariehamn", "FLE Standard Time" );
        ianaToWindowsZones.put("Europe/Minsk", "Belarus Standard Time" );
        ianaToWindowsZones.put("Europe/Monaco", "W. Europe Standard Time" );
        ianaToWindowsZones.put("Europe/Moscow", "Russian Standard Time" );
        ianaToWindowsZones.put("Europe/Nicosia", "E. Europe Standard Time" );
        ianaToWindowsZones.put("Europe/Oslo", "W. Europe Standard Time" );
        ianaToWindowsZones.put("Europe/Paris", "Romance Standard Time" );
        ianaToWindowsZones.put("Europe/Podgorica", "Central Europe Standard Time" );
        ianaToWindowsZones.put("Europe/Prague", "Central Europe Standard Time" );
        ianaToWindowsZones.put("Europe/Riga", "FLE Standard Time" );
        ianaToWindowsZones.put("Europe/Rome", "W. Europe Standard Time" );
        ianaToWindowsZones.put("Europe/Samara", "Russia Time Zone 3" );
        ianaToWindowsZones.put("Europe/San_Marino", "W. Europe Standard Time" );
        ianaToWindowsZones.put("Europe/Sarajevo", "Central European Standard Time" );
        ianaToWindowsZones.put("Europe/Saratov", "Astrakhan Standard Time" );
        ianaToWindowsZones.put("Europe/Simferopol", "Russian Standard Time" );
        ianaToWindowsZones.put("Europe/Skopje", "Central European Standard Time" );
        ianaToWindowsZones.put("Europe/Sofia", "FLE Standard Time" );
        ianaToWindowsZones.put("Europe/Stockholm", "W. Europe Standard Time" );
        ianaToWindowsZones.put("Europe/Tallinn", "FLE Standard Time" );
        ianaToWindowsZones.put("Europe/Tirane", "Central Europe Standard Time" );
        ianaToWindowsZones.put("Europe/Tiraspol", "E. Europe Standard Time" );
        ianaToWindowsZones.put("Europe/Ulyanovsk", "Astrakhan Standard Time" );
        ianaToWindowsZones.put("Europe/Uzhgorod", "FLE Standard Time" );
        ianaToWindowsZones.put("Europe/Vaduz", "W. Europe Standard Time" );
        ianaToWindowsZones.put("Europe/Vatican", "W. Europe Standard Time" );
        ianaToWindowsZones.put("Europe/Vienna", "W. Europe Standard Time" );
        ianaToWindowsZones.put("Europe/Vilnius", "FLE Standard Time" );
        ianaToWindowsZones.put("Europe/Volgograd", "Russian Standard Time" );
        ianaToWindowsZones.put("Europe/Warsaw", "Central European Standard Time" );
        ianaToWindowsZones.put("Europe/Zagreb", "Central European Standard Time" );
        ianaToWindowsZones.put("Europe/Zaporozhye", "FLE Standard Time" );
        ianaToWindowsZones.put("Europe/Zurich", "W. Europe Standard Time" );
        ianaToWindowsZones.put("GB", "Greenwich Standard Time" );
        ianaToWindowsZones.put("GB-Eire", "Greenwich Standard Time" );
        ianaToWindowsZones.put("GMT", "Greenwich Standard Time" );
        ianaToWindowsZones.put("GMT0", "Greenwich Standard Time" );
        ianaToWindowsZones.put("Greenwich", "Greenwich Standard Time" );
        ianaToWindowsZones.put("Hongkong", "China Standard Time" );
        ianaToWindowsZones.put("Iceland", "Greenwich Standard Time" );
        ianaToWindowsZones.put("Indian/Antananarivo", "E. Africa Standard Time" );
        ianaToWindowsZones.put("Indian/Chagos", "Central Asia Standard Time" );
        ianaToWindowsZones.put("Indian/Christmas", "SE Asia Standard Time" );
        ianaToWindowsZones.put("Indian/Cocos", "Myanmar Standard Time" );
        ianaToWindowsZones.put("Indian/Comoro", "E. Africa Standard Time" );
        ianaToWindowsZones.put("Indian/Kerguelen", "West Asia Standard Time" );
        ianaToWindowsZones.put("Indian/Mahe", "Mauritius Standard Time" );
        ianaToWindowsZones.put("Indian/Maldives", "West Asia Standard Time" );
        ianaToWindowsZones.put("Indian/Mauritius", "Mauritius Standard Time" );
        ianaToWindowsZones.put("Indian/Mayotte", "E. Africa Standard Time" );
        ianaToWindowsZones.put("Indian/Reunion", "Mauritius Standard Time" );
        ianaToWindowsZones.put("Iran", "Iran Standard Time" );
        ianaToWindowsZones.put("Israel", "Israel Standard Time" );
        ianaToWindowsZones.put("Jamaica", "Eastern Standard Time" );
        ianaToWindowsZones.put("Japan", "Tokyo Standard Time" );
        ianaToWindowsZones.put("Kwajalein", "UTC+12" );
        ianaToWindowsZones.put("Libya", "E. Europe Standard Time" );
        ianaToWindowsZones.put("MST7MDT", "Mountain Standard Time" );
        ianaToWindowsZones.put("Mexico/BajaNorte", "Pacific Standard Time" );
        ianaToWindowsZones.put("Mexico/BajaSur", "Mountain Standard Time" );
        ianaToWindowsZones.put("Mexico/General", "Central Standard Time (Mexico)" );
        ianaToWindowsZones.put("NZ", "New Zealand Standard Time" );
        ianaToWindowsZones.put("NZ-CHAT", "Chatham Islands Standard Time" );
        ianaToWindowsZones.put("Navajo", "Mountain Standard Time" );
        ianaToWindowsZones.put("PRC", "China Standard Time" );
        ianaToWindowsZones.put("Pacific/Apia", "Samoa Standard Time" );
        ianaToWindowsZones.put("Pacific/Auckland", "New Zealand Standard Time" );
        ianaToWindowsZones.put("Pacific/Bougainville", "Bougainville Standard Time" );
        ianaToWindowsZones.put("Pacific/Chatham", "Chatham Islands Standard Time" );
        ianaToWindowsZones.put("Pacific/Chuuk", "West Pacific Standard Time" );
        ianaToWindowsZones.put("Pacific/Easter", "Easter Island Standard Time" );
        ianaToWindowsZones.put("Pacific/Efate", "Central Pacific Standard Time" );
        ianaToWindowsZones.put("Pacific/Enderbury", "Tonga Standard Time" );
        ianaToWindowsZones.put("Pacific/Fakaofo", "Tonga Standard Time" );
        ianaToWindowsZones.put("Pacific/Fiji", "Fiji Standard Time" );
        ianaToWindowsZones.put("Pacific/Funafuti", "UTC+12" );
        ianaToWindowsZones.put("Pacific/Galapagos", "Central America Standard Time" );
        ianaToWindowsZones.put("Pacific/Gambier", "UTC-09" );
        ianaToWindowsZones.put("Pacific/Guadalcanal", "Central Pacific Standard Time" );
        ianaToWindowsZones.put("Pacific/Guam", "West Pacific Standard Time" );
        ianaToWindowsZones.put("Pacific/Honolulu", "Hawaiian Standard Time" );
        ianaToWindowsZones.put("Pacific/Johnston", "Hawaiian Standard Time" );
        ianaToWindowsZones.put("Pacific/Kiritimati", "Line Islands Standard Time" );
        ianaToWindowsZones.put("Pacific/Kosrae", "Central Pacific Standard Time" );
        ianaToWindowsZones.put("Pacific/Kwajalein", "UTC+12" );
        ianaToWindowsZones.put("Pacific/Majuro", "UTC+12" );
        ianaToWindowsZones.put("Pacific/Marquesas", "Marquesas Standard Time" );
        ianaToWindowsZones.put("Pacific/Midway", "UTC-11" );
        ianaToWindowsZones.put("Pacific/Nauru", "UTC+12" );
        ianaToWindowsZones.put("Pacific/Niue", "UTC-11" );
        ianaToWindowsZones.put("Pacific/Norfolk", "Norfolk Standard Time" );
        ianaToWindowsZones.put("Pacific/Noumea", "Central Pacific Standard Time" );
        ianaToWindowsZones.put("Pacific/Pago_Pago", "UTC-11" );
        ianaToWindowsZones.put("Pacific/Palau", "Tokyo Standard Time" );
        ianaToWindowsZones.put("Pacific/Pitcairn", "UTC-08" );
        ianaToWindowsZones.put("Pacific/Pohnpei", "Central Pacific Standard Time" );
        ianaToWindowsZones.put("Pacific/Ponape", "Central Pacific Standard Time" );
        ianaToWindowsZones.put("Pacific/Port_Moresby", "West Pacific Standard Time" );
        ianaToWindowsZones.put("Pacific/Rarotonga", "Hawaiian Standard Time" );
        ianaToWindowsZones.put("Pacific/Saipan", "West Pacific Standard Time" );
        ianaToWindowsZones.put("Pacific/Samoa", "UTC-11" );
        ianaToWindowsZones.put("Pacific/Tahiti", "Hawaiian Standard Time" );
        ianaToWindowsZones.put("Pacific/Tarawa", "UTC+12" );
        ianaToWindowsZones.put("Pacific/Tongatapu", "Tonga Standard Time" );
        ianaToWindowsZones.put("Pacific/Truk", "West Pacific Standard Time" );
        ianaToWindowsZones.put("Pacific/Wake", "UTC+12" );
        ianaToWindowsZones.put("Pacific/Wallis", "UTC+12" );
        ianaToWindowsZones.put("Pacific/Yap", "West Pacific Standard Time" );
        ianaToWindowsZones.put("PST8PDT", "Pacific Standard Time" );
        ianaToWindowsZones.put("Poland", "Central European Standard Time" );
        ianaToWindowsZones.put("Portugal", "GMT Standard Time" );
        ianaToWindowsZones.put("ROK", "Korea Standard Time" );
        ianaToWindowsZones.put("Singapore", "Singapore Standard Time" );
        ianaToWindowsZones.put("SystemV/AST4", "Atlantic Standard Time" );
        ianaToWindowsZones.put("SystemV/AST4ADT", "Atlantic Standard Time" );
        ianaToWindowsZones.put("SystemV/CST6", "Central Standard Time" );
        ianaToWindowsZones.put("SystemV/CST6CDT", "Central Standard Time" );
        ianaToWindowsZones.put("SystemV/EST5", "Eastern Standard Time" );
        ianaToWindowsZones.put("SystemV/EST5EDT", "Eastern Standard Time" );
        ianaToWindowsZones.put("SystemV/HST10", "Hawaiian Standard Time" );
        ianaToWindowsZones.put("SystemV/MST7", "Mountain Standard Time" );
        ianaToWindowsZones.put("SystemV/MST7MDT", "Mountain Standard Time" );
        ianaToWindowsZones.put("SystemV/PST8", "Pacific Standard Time" );
        ianaToWindowsZones.put("SystemV/PST8PDT", "Pacific Standard Time" );
        ianaToWindowsZones.put("SystemV/YST9", "Alaskan Standard Time" );
        ianaToWindowsZones.put("SystemV/YST9YDT", "Alaskan Standard Time" );
        ianaToWindowsZones.put("Turkey", "Turkey Standard Time" );
        ianaToWindowsZones.put("UCT", "UTC" );
        ianaToWindowsZones.put("US/Alaska", "Alaskan Standard Time" );
        ianaToWindowsZones.put("US/Aleutian", "Aleutian Standard Time" );
        ianaToWindowsZones.put("US/Arizona", "Mountain Standard Time" );
        ianaToWindowsZones.put("US/Central", "Central Standard Time" );
        ianaToWindowsZones.put("US/East-Indiana", "Eastern Standard Time" );
        ianaToWindowsZones.put("US/Eastern", "Eastern Standard Time" );
        ianaToWindowsZones.put("US/Hawaii", "Hawaiian Standard Time" );
        ianaToWindowsZones.put("US/Indiana-Starke", "Central Standard Time" );
        ianaToWindowsZones.put("US/Michigan", "Eastern Standard Time" );
        ianaToWindowsZones.put("US/Mountain", "Mountain Standard Time" );
        ianaToWindowsZones.put("US/Pacific", "Pacific Standard Time" );
        ianaToWindowsZones.put("US/Pacific-New", "Pacific Standard Time" );
        ianaToWindowsZones.put("US/Samoa", "Samoa Standard Time" );
        ianaToWindowsZones.put("UTC", "UTC" );
        ianaToWindowsZones.put("Universal", "UTC" );
        ianaToWindowsZones.put("W-SU", "Russian Standard Time" );
        ianaToWindowsZones.put("WET", "W. Europe Standard Time" );
        ianaToWindowsZones.put("Zulu", "UTC" );
        ianaToWindowsZones.put("EST", "Eastern Standard Time");
        ianaToWindowsZones.put("HST", "Hawaiian Standard Time");
        ianaToWindowsZones.put("MST", "Mountain Standard Time");
        ianaToWindowsZones.put("ACT", "Central Standard Time");
        ianaToWindowsZones.put("AET", "Eastern Standard Time");
        ianaToWindowsZones.put("AGT", "Argentina Standard Time");
        ianaToWindowsZones.put("ART", "E. Europe Standard Time");
        ianaToWindowsZones.put("AST", "Alaskan Standard Time");
        ianaToWindowsZones.put("BET", "E. South America Standard Time");
        ianaToWindowsZones.put("BST", "Bangladesh Standard Time");
        ianaToWindowsZones.put("CAT", "W. Central Africa Standard Time");
        ianaToWindowsZones.put("CNT", "Newfoundland Standard Time");
        ianaToWindowsZones.put("CST", "Central Standard Time");
        ianaToWindowsZones.put("CTT", "China Standard Time");
        ianaToWindowsZones.put("EAT", "E. Africa Standard Time");
        ianaToWindowsZones.put("ECT", "Central European Standard Time");
        ianaToWindowsZones.put("IET", "Eastern Standard Time");
        ianaToWindowsZones.put("IST", "India Standard Time");
        ianaToWindowsZones.put("JST", "Tokyo Standard Time");
        ianaToWindowsZones.put("MIT", "Samoa Standard Time");
        ianaToWindowsZones.put("NET", "Caucasus Standard Time");
        ianaToWindowsZones.put("NST", "New Zealand Standard Time");
        ianaToWindowsZones.put("PLT", "Pakistan Standard Time");
        ianaToWindowsZones.put("PNT", "Mountain Standard Time");
        ianaToWindowsZones.put("PRT", "Atlantic Standard Time");
        ianaToWindowsZones.put("PST", "Pacific Standard Time");
        ianaToWindowsZones.put("SST", "Central Pacific Standard Time");
        ianaToWindowsZones.put("SAST", "South Africa Standard Time");
        ianaToWindowsZones.put("VST", "SE Asia Standard Time");

        // The reverse direction, with one representative Java ID for each Windows name. This is
        // the table resolveZoneAlias reads.
        windowsToIanaZones = new HashMap<String, String>();

        windowsToIanaZones.put("Afghanistan Standard Time", "Asia/Kabul");
        windowsToIanaZones.put("Alaskan Standard Time", "America/Anchorage");
        windowsToIanaZones.put("Aleutian Standard Time", "America/Adak");
        windowsToIanaZones.put("Altai Standard Time", "Asia/Barnaul");
        windowsToIanaZones.put("Arab Standard Time", "Asia/Riyadh");
        windowsToIanaZones.put("Arabian Standard Time", "Asia/Dubai");
        windowsToIanaZones.put("Arabic Standard Time", "Asia/Baghdad");
        windowsToIanaZones.put("Argentina Standard Time", "America/Buenos_Aires");
        windowsToIanaZones.put("Astrakhan Standard Time", "Europe/Astrakhan");
        windowsToIanaZones.put("Atlantic Standard Time", "America/Halifax");
        windowsToIanaZones.put("AUS Central Standard Time", "Australia/Darwin");
        windowsToIanaZones.put("Aus Central W. Standard Time", "Australia/Eucla");
        windowsToIanaZones.put("AUS Eastern Standard Time", "Australia/Sydney");
        windowsToIanaZones.put("Azerbaijan Standard Time", "Asia/Baku");
        windowsToIanaZones.put("Azores Standard Time", "Atlantic/Azores");
        windowsToIanaZones.put("Bahia Standard Time", "America/Bahia");
        windowsToIanaZones.put("Bangladesh Standard Time", "Asia/Dhaka");
        windowsToIanaZones.put("Belarus Standard Time", "Europe/Minsk");
        windowsToIanaZones.put("Bougainville Standard Time", "Pacific/Bougainville");
        windowsToIanaZones.put("Canada Central Standard Time", "America/Regina");
        windowsToIanaZones.put("Cape Verde Standard Time", "Atlantic/Cape_Verde");
        windowsToIanaZones.put("Caucasus Standard Time", "Asia/Yerevan");
        windowsToIanaZones.put("Cen. Australia Standard Time", "Australia/Adelaide");
        windowsToIanaZones.put("Central America Standard Time", "America/Guatemala");
        windowsToIanaZones.put("Central Asia Standard Time", "Asia/Almaty");
        windowsToIanaZones.put("Central Brazilian Standard Time", "America/Cuiaba");
        windowsToIanaZones.put("Central Europe Standard Time", "Europe/Budapest");
        windowsToIanaZones.put("Central European Standard Time", "Europe/Warsaw");
        windowsToIanaZones.put("Central Pacific Standard Time", "Pacific/Guadalcanal");
        // The (Mexico) variant and the plain name are separate keys, so lookups need the exact
        // spelling, including the suffix in parentheses.
        windowsToIanaZones.put("Central Standard Time (Mexico)", "America/Mexico_City");
        windowsToIanaZones.put("Central Standard Time", "America/Chicago");
        windowsToIanaZones.put("Chatham Islands Standard Time", "Pacific/Chatham");
        windowsToIanaZones.put("China Standard Time", "Asia/Shanghai");
        windowsToIanaZones.put("Cuba Standard Time", "America/Havana");
        windowsToIanaZones.put("Dateline Standard Time", "Etc/GMT+12");
        windowsToIanaZones.put("E. Africa Standard Time", "Africa/Nairobi");
        windowsToIanaZones.put("E. Australia Standard Time", "Australia/Brisbane");
        windowsToIanaZones.put("E. Europe Standard Time", "Europe/Chisinau");
        windowsToIanaZones.put("E. South America Standard Time", "America/Sao_Paulo");
        windowsToIanaZones.put("Easter Island Standard Time", "Pacific/Easter");
        windowsToIanaZones.put("Eastern Standard Time (Mexico)", "America/Cancun");
        windowsToIanaZones.put("Eastern Standard Time", "America/New_York");
        windowsToIanaZones.put("Egypt Standard Time", "Africa/Cairo");
        windowsToIanaZones.put("Ekaterinburg Standard Time", "Asia/Yekaterinburg");
        windowsToIanaZones.put("Fiji Standard Time", "Pacific/Fiji");
        windowsToIanaZones.put("FLE Standard Time", "Europe/Kiev");
        windowsToIanaZones.put("Georgian Standard Time", "Asia/Tbilisi");
        windowsToIanaZones.put("GMT Standard Time", "Europe/London");
        windowsToIanaZones.put("Greenland Standard Time", "America/Godthab");
        windowsToIanaZones.put("Greenwich Standard Time", "Atlantic/Reykjavik");
        windowsToIanaZones.put("GTB Standard Time", "Europe/Bucharest");
        windowsToIanaZones.put("Haiti Standard Time", "America/Port-au-Prince");
        windowsToIanaZones.put("Hawaiian Standard Time", "Pacific/Honolulu");
        windowsToIanaZones.put("India Standard Time", "Asia/Calcutta");
        windowsToIanaZones.put("Iran Standard Time", "Asia/Tehran");
        windowsToIanaZones.put("Israel Standard Time", "Asia/Jerusalem");
        windowsToIanaZones.put("Jordan Standard Time", "Asia/Amman");
        windowsToIanaZones.put("Kaliningrad Standard Time", "Europe/Kaliningrad");
        windowsToIanaZones.put("Korea Standard Time", "Asia/Seoul");
        windowsToIanaZones.put("Libya Standard Time", "Africa/Tripoli");
        windowsToIanaZones.put("Line Islands Standard Time", "Pacific/Kiritimati");
        windowsToIanaZones.put("Lord Howe Standard Time", "Australia/Lord_Howe");
        windowsToIanaZones.put("Magadan Standard Time", "Asia/Magadan");
        windowsToIanaZones.put("Marquesas Standard Time", "Pacific/Marquesas");
        windowsToIanaZones.put("Mauritius Standard Time", "Indian/Mauritius");
        windowsToIanaZones.put("Middle East Standard Time", "Asia/Beirut");
        windowsToIanaZones.put("Montevideo Standard Time", "America/Montevideo");
        windowsToIanaZones.put("Morocco Standard Time", "Africa/Casablanca");
        windowsToIanaZones.put("Mountain Standard Time (Mexico)", "America/Chihuahua");
        windowsToIanaZones.put("Mountain Standard Time", "America/Denver");
        windowsToIanaZones.put("Myanmar Standard Time", "Asia/Rangoon");
        windowsToIanaZones.put("N. Central Asia Standard Time", "Asia/Novosibirsk");
        windowsToIanaZones.put("Namibia Standard Time", "Africa/Windhoek");
        windowsToIanaZones.put("Nepal Standard Time", "Asia/Katmandu");
        windowsToIanaZones.put("New Zealand Standard Time", "Pacific/Auckland");
        windowsToIanaZones.put("Newfoundland Standard Time", "America/St_Johns");
        windowsToIanaZones.put("Norfolk Standard Time", "Pacific/Norfolk");
        windowsToIanaZones.put("North Asia East Standard Time", "Asia/Irkutsk");
        windowsToIanaZones.put("North Asia Standard Time", "Asia/Krasnoyarsk");
        windowsToIanaZones.put("North Korea Standard Time", "Asia/Pyongyang");
        windowsToIanaZones.put("Omsk Standard Time", "Asia/Omsk");
        windowsToIanaZones.put("Pacific SA Standard Time", "America/Santiago");
        windowsToIanaZones.put("Pacific Standard Time (Mexico)", "America/Tijuana");
        windowsToIanaZones.put("Pacific Standard Time", "America/Los_Angeles");
        windowsToIanaZones.put("Pakistan Standard Time", "Asia/Karachi");
        windowsToIanaZones.put("Paraguay Standard Time", "America/Asuncion");
        windowsToIanaZones.put("Romance Standard Time", "Europe/Paris");
        windowsToIanaZones.put("Russia Time Zone 10", "Asia/Srednekolymsk");
        windowsToIanaZones.put("Russia Time Zone 11", "Asia/Kamchatka");
        windowsToIanaZones.put("Russia Time Zone 3", "Europe/Samara");
        windowsToIanaZones.put("Russian Standard Time", "Europe/Moscow");
        windowsToIanaZones.put("SA Eastern Standard Time", "America/Cayenne");
        windowsToIanaZones.put("SA Pacific Standard Time", "America/Bogota");
        windowsToIanaZones.put("SA Western Standard Time", "America/La_Paz");
        windowsToIanaZones.put("Saint Pierre Standard Time", "America/Miquelon");
        windowsToIanaZones.put("Sakhalin Standard Time", "Asia/Sakhalin");
        windowsToIanaZones.put("Samoa Standard Time", "Pacific/Apia");
        windowsToIanaZones.put("SE Asia Standard Time", "Asia/Bangkok");
        windowsToIanaZones.put("Singapore Standard Time", "Asia/Singapore");
        windowsToIanaZones.put("South Africa Standard Time", "Africa/Johannesburg");
        windowsToIanaZones.put("Sri Lanka Standard Time", "Asia/Colombo");
        windowsToIanaZones.put("Syria Standard Time", "Asia/Damascus");
        windowsToIanaZones.put("Taipei Standard Time", "Asia/Taipei");
        windowsToIanaZones.put("Tasmania Standard Time", "Australia/Hobart");
        windowsToIanaZones.put("Tocantins Standard Time", "America/Araguaina");
        windowsToIanaZones.put("Tokyo Standard Time", "Asia/Tokyo");
        windowsToIanaZones.put("Tomsk Standard Time", "Asia/Tomsk");
        windowsToIanaZones.put("Tonga Standard Time", "Pacific/Tongatapu");
        windowsToIanaZones.put("Transbaikal Standard Time", "Asia/Chita");
        windowsToIanaZones.put("Turkey Standard Time", "Europe/Istanbul");
        windowsToIanaZones.put("Turks And Caicos Standard Time", "America/Grand_Turk");
        windowsToIanaZones.put("Ulaanbaatar Standard Time", "Asia/Ulaanbaatar");
        windowsToIanaZones.put("US Eastern Standard Time", "America/Indianapolis");
        windowsToIanaZones.put("US Mountain Standard Time", "America/Phoenix");
        // UTC and the UTC±hh Windows names map to Etc IDs, whose sign runs opposite to the offset,
        // so UTC+12 maps to Etc/GMT-12.
        windowsToIanaZones.put("UTC", "Etc/GMT");
        windowsToIanaZones.put("UTC+12", "Etc/GMT-12");
        windowsToIanaZones.put("UTC-02", "Etc/GMT+2");
        windowsToIanaZones.put("UTC-08", "Etc/GMT+8");
        windowsToIanaZones.put("UTC-09", "Etc/GMT+9");
        windowsToIanaZones.put("UTC-11", "Etc/GMT+11");
        windowsToIanaZones.put("Venezuela Standard Time", "America/Caracas");
        windowsToIanaZones.put("Vladivostok Standard Time", "Asia/Vladivostok");
        windowsToIanaZones.put("W. Australia Standard Time", "Australia/Perth");
        windowsToIanaZones.put("W. Central Africa Standard Time", "Africa/Lagos");
        windowsToIanaZones.put("W. Europe Standard Time", "Europe/Berlin");
        windowsToIanaZones.put("W. Mongolia Standard Time", "Asia/Hovd");
        windowsToIanaZones.put("West Asia Standard Time", "Asia/Tashkent");
        windowsToIanaZones.put("West Bank Standard Time", "Asia/Hebron");
        windowsToIanaZones.put("West Pacific Standard Time", "Pacific/Port_Moresby");
        windowsToIanaZones.put("Yakutsk Standard Time", "Asia/Yakutsk");

        // Other spellings mapped to the key form used in windowsToIanaZones, such as Jerusalem
        // Standard Time to Israel Standard Time.
        zoneAliases = new HashMap<String, String>();

        zoneAliases.put("Turks and Caicos Standard Time", "Turks And Caicos Standard Time");
        zoneAliases.put("Cabo Verde Standard Time", "Cape Verde Standard Time");
        zoneAliases.put("Coordinated Universal Time", "UTC");
        zoneAliases.put("West Bank Gaza Standard Time", "West Bank Standard Time");
        zoneAliases.put("Jerusalem Standard Time", "Israel Standard Time");
        zoneAliases.put("Russia TZ 1 Standard Time", "Kaliningrad Standard Time");
        zoneAliases.put("Russia TZ 2 Standard Time", "Russian Standard Time");
        zoneAliases.put("Russia TZ 3 Standard Time", "Russia Time Zone 3");
        zoneAliases.put("Russia TZ 4 Standard Time", "Ekaterinburg Standard Time");
        zoneAliases.put("Russia TZ 6 Standard Time", "North Asia Standard Time");
        zoneAliases.put("Russia TZ 7 Standard Time", "North Asia East Standard Time");
        zoneAliases.put("Russia TZ 8 Standard Time", "Yakutsk Standard Time");
        zoneAliases.put("Russia TZ 9 Standard Time", "Vladivostok Standard Time");
        zoneAliases.put("Russia TZ 10 Standard Time", "Russia Time Zone 10");
        zoneAliases.put("Russia TZ 11 Standard Time", "Russia Time Zone 11");
        zoneAliases.put("Novosibirsk Standard Time", "N. Central Asia Standard Time");
        zoneAliases.put("Malay Peninsula Standard Time", "Singapore Standard Time");

        // Abbreviations mapped to fixed offsets, in the same +HHMM text form that
        // normalizeDateString produces.
        abbreviationOffsets = new HashMap();

        abbreviationOffsets.put("ACDT", "+1030");
        abbreviationOffsets.put("ACST", "+0930");
        abbreviationOffsets.put("ADT", "-0300");
        abbreviationOffsets.put("AEDT", "+1100");
        abbreviationOffsets.put("AEST", "+1000");
        abbreviationOffsets.put("AHDT", "-0900");
        abbreviationOffsets.put("AHST", "-1000");
        abbreviationOffsets.put("AST", "-0400");
        abbreviationOffsets.put("AT", "-0200");
        abbreviationOffsets.put("AWDT", "+0900");
        abbreviationOffsets.put("AWST", "+0800");
        abbreviationOffsets.put("BAT", "+0300");
        abbreviationOffsets.put("BDST", "+0200");
        abbreviationOffsets.put("BET", "-1100");
        abbreviationOffsets.put("BST", "-0300");
        abbreviationOffsets.put("BT", "+0300");
        abbreviationOffsets.put("BZT2", "-0300");
        abbreviationOffsets.put("CADT", "+1030");
        abbreviationOffsets.put("CAST", "+0930");
        abbreviationOffsets.put("CAT", "-1000");
        abbreviationOffsets.put("CCT", "+0800");
        abbreviationOffsets.put("CDT", "-0500");
        abbreviationOffsets.put("CED", "+0200");
        abbreviationOffsets.put("CET", "+0100");
        abbreviationOffsets.put("CEST", "+0200");
        abbreviationOffsets.put("CST", "-0600");
        abbreviationOffsets.put("EAST", "+1000");
        abbreviationOffsets.put("EDT", "-0400");
        abbreviationOffsets.put("EED", "+0300");
        abbreviationOffsets.put("EET", "+0200");
        abbreviationOffsets.put("EEST", "+0300");
        abbreviationOffsets.put("EST", "-0500");
        abbreviationOffsets.put("FST", "+0200");
        abbreviationOffsets.put("FWT", "+0100");
        abbreviationOffsets.put("GMT", "+0000");
        abbreviationOffsets.put("GST", "+1000");
        abbreviationOffsets.put("HDT", "-0900");
        abbreviationOffsets.put("HST", "-1000");
        abbreviationOffsets.put("IDLE", "+1200");
        abbreviationOffsets.put("IDLW", "-1200");
        abbreviationOffsets.put("IST", "+0530");
        abbreviationOffsets.put("IT", "+0330");
        abbreviationOffsets.put("JST", "+0900");
        abbreviationOffsets.put("JT", "+0700");
        abbreviationOffsets.put("MDT", "-0600");
        abbreviationOffsets.put("MED", "+0200");
        abbreviationOffsets.put("MET", "+0100");
        abbreviationOffsets.put("MEST", "+0200");
        abbreviationOffsets.put("MEWT", "+0100");
        abbreviationOffsets.put("MST", "-0700");
        abbreviationOffsets.put("MT", "+0800");
        abbreviationOffsets.put("NDT", "-0230");
        abbreviationOffsets.put("NFT", "-0330");
        abbreviationOffsets.put("NT", "-1100");
        abbreviationOffsets.put("NST", "+0630");
        abbreviationOffsets.put("NZ", "+1100");
        abbreviationOffsets.put("NZST", "+1200");
        abbreviationOffsets.put("NZDT", "+1300");
        abbreviationOffsets.put("NZT", "+1200");
        abbreviationOffsets.put("PDT", "-0700");
        abbreviationOffsets.put("PST", "-0800");
        abbreviationOffsets.put("ROK", "+0900");
        abbreviationOffsets.put("SAD", "+1000");
        abbreviationOffsets.put("SAST", "+0900");
        abbreviationOffsets.put("SAT", "+0900");
        abbreviationOffsets.put("SDT", "+1000");
        abbreviationOffsets.put("SST", "+0200");
        abbreviationOffsets.put("SWT", "+0100");
        abbreviationOffsets.put("USZ3", "+0400");
        abbreviationOffsets.put("USZ4", "+0500");
        abbreviationOffsets.put("USZ5", "+0600");
        abbreviationOffsets.put("USZ6", "+0700");
        abbreviationOffsets.put("UT", "-0000");
        abbreviationOffsets.put("UTC", "-0000");
        abbreviationOffsets.put("UZ10", "+1100");
        abbreviationOffsets.put("WAT", "-0100");
        abbreviationOffsets.put("WET", "-0000");
        abbreviationOffsets.put("WST", "+0800");
        abbreviationOffsets.put("YDT", "-0800");
        abbreviationOffsets.put("YST", "-0900");
        abbreviationOffsets.put("ZP4", "+0400");
        abbreviationOffsets.put("ZP5", "+0500");
        abbreviationOffsets.put("ZP6", "+0600");
    }

    public static String resolveZoneAlias(String zoneAlias)
        throws ConversionException
    {
        String targetZone = zoneAlias;

        // An alternative spelling is replaced by its key form first. Cabo Verde Standard Time
        // becomes Cape Verde Standard Time and then Atlantic/Cape_Verde.
        if (zoneAliases.containsKey(targetZone))
        {
            targetZone = zoneAliases.get(targetZone);
        }

        // Map a Windows time zone name to its Java ID.
        if (windowsToIanaZones.containsKey(targetZone))
        {
            targetZone = windowsToIanaZones.get(targetZone);
            return targetZone;
        }

        // A name found in neither table raises DateException, naming the name as it stands after
        // any alias swap.
        throw new DateException("Unable to resolve the timezone \"" +
            targetZone + "\" to one recognized by the system.");
    }

    private static synchronized void initStandardFormats()
    {
        // Lazy creation, synchronized so that no thread sees the array before its slots are
        // filled. The shared DateFormat instances are copied before use, in formatWithZone.
        if (standardFormats == null)
        {
            // Index = 4 × date style + time style for 0 to 15, each style counted from SHORT as 0
            // to FULL as 3. So 13 is FULL date with MEDIUM time, and 1 is SHORT date with MEDIUM
            // time. Indices 16 to 19 are date-only and 20 to 23 time-only styles, each from SHORT
            // to FULL.
            standardFormats = new DateFormat[24];

            standardFormats[0] = DateFormat.getDateTimeInstance(
                DateFormat.SHORT, DateFormat.SHORT);

            standardFormats[1] = DateFormat.getDateTimeInstance(
                DateFormat.SHORT, DateFormat.MEDIUM);

            standardFormats[2] = DateFormat.getDateTimeInstance(
                DateFormat.SHORT, DateFormat.LONG);

            standardFormats[3] = DateFormat.getDateTimeInstance(
                DateFormat.SHORT, DateFormat.FULL);

            standardFormats[4] = DateFormat.getDateTimeInstance(
                DateFormat.MEDIUM, DateFormat.SHORT);

            standardFormats[5] = DateFormat.getDateTimeInstance(
                DateFormat.MEDIUM, DateFormat.MEDIUM);

            standardFormats[6] = DateFormat.getDateTimeInstance(
                DateFormat.MEDIUM, DateFormat.LONG);

            standardFormats[7] = DateFormat.getDateTimeInstance(
                DateFormat.MEDIUM, DateFormat.FULL);

            standardFormats[8] = DateFormat.getDateTimeInstance(
                DateFormat.LONG, DateFormat.SHORT);

            standardFormats[9] = DateFormat.getDateTimeInstance(
                DateFormat.LONG, DateFormat.MEDIUM);

            standardFormats[10] = DateFormat.getDateTimeInstance(
                DateFormat.LONG, DateFormat.LONG);

            standardFormats[11] = DateFormat.getDateTimeInstance(
                DateFormat.LONG, DateFormat.FULL);

            standardFormats[12] = DateFormat.getDateTimeInstance(
                DateFormat.FULL, DateFormat.SHORT);

            standardFormats[13] = DateFormat.getDateTimeInstance(
                DateFormat.FULL, DateFormat.MEDIUM);

            standardFormats[14] = DateFormat.getDateTimeInstance(
                DateFormat.FULL, DateFormat.LONG);

            standardFormats[15] = DateFormat.getDateTimeInstance(
                DateFormat.FULL, DateFormat.FULL);

            // No locale is passed, so these formats use the JVM default locale.
            standardFormats[16] = DateFormat.getDateInstance(
                DateFormat.SHORT);

            standardFormats[17] = DateFormat.getDateInstance(
                DateFormat.MEDIUM);

            standardFormats[18] = DateFormat.getDateInstance(
                DateFormat.LONG);

            standardFormats[19] = DateFormat.getDateInstance(
                DateFormat.FULL);

            standardFormats[20] = DateFormat.getTimeInstance(
                DateFormat.SHORT);

            standardFormats[21] = DateFormat.getTimeInstance(
                DateFormat.MEDIUM);

            standardFormats[22] = DateFormat.getTimeInstance(
                DateFormat.LONG);

            standardFormats[23] = DateFormat.getTimeInstance(
                DateFormat.FULL);
        }
    }

    static String toJavaPattern(String pattern)
    {
        // Null or empty patterns pass through unchanged and are not cached.
        if (StringUtils.isNullOrEmpty(pattern))
        {
            return pattern;
        }

        // A pattern seen before returns its stored translation without scanning again.
        if (javaPatternCache.containsKey(pattern))
        {
            return ((String) javaPatternCache.get(pattern));
        }

        StringBuffer javaPattern = new StringBuffer();
        int lastEnd = 0, start = -1, end;
        // isPattern alternates at each quote: segments outside quotes are translated, and quoted
        // ones are copied as they are.
        boolean isPattern = true;

        // Translate only the parts outside single quotes.
        do
        {
            // Each segment runs from the previous quote up to the next one, so a translated
            // segment starts with the quote that closed the literal before it, and the
            // replacements leave that quote alone. yyyy'T'HH splits into yyyy, 'T and 'HH.
            start = pattern.indexOf("'", start + 1);
            end = start;

            if (isPattern)
            {
                if (start == -1)
                {
                    end = pattern.length();
                }

                String patternPart = pattern.substring(lastEnd, end);

                // f and F become S, so .fff becomes .SSS.
                patternPart = patternPart.replaceAll(
                    "f", "S");

                patternPart = patternPart.replaceAll(
                    "F", "S");

                // Z becomes ZZZ before z becomes Z. In the other order, zzz would turn into ZZZ
                // and then into nine Z characters.
                patternPart = patternPart.replaceAll("Z", "ZZZ");
                patternPart = patternPart.replaceAll("z", "Z");
                // dddd is handled before ddd, which would otherwise leave EEEd.
                patternPart = patternPart.replaceAll("dddd", "EEEE");
                patternPart = patternPart.replaceAll("ddd", "EEE");
                // t becomes a, so tt becomes aa. Every t outside quotes changes, not only one in a
                // tt pair.
                patternPart = patternPart.replaceAll("t", "a");
                // g becomes G, the era field.
                patternPart = patternPart.replaceAll("g", "G");

                javaPattern.append(patternPart);
                isPattern = false;
            }
            else
            {
                javaPattern.append(pattern.substring(lastEnd, end));
                isPattern = true;
            }

            // lastEnd moves to the quote just found, and a start of -1 ends the loop after the
            // last segment.
            lastEnd = start;
        } while (start > -1);

        // Translations are memoized in a shared ConcurrentHashMap keyed by the source pattern.
        javaPatternCache.put(pattern, javaPattern.toString());

        return javaPattern.toString();
    }

    private static long ticksToUnixMillis(long ticks)
    {
        // Divides ticks of 100 ns by 10,000 to get milliseconds, truncating toward zero, then
        // subtracts the fixed offset between the two origins.
        return (ticks / 10000L) - 62135596800000L;
    }

    private static long unixMillisToTicks(long millis, int nanos)
    {
        // Inverse of ticksToUnixMillis, with nanos already in 100-ns units added as the part below
        // the millisecond.
        return ((millis + 62135596800000L) * 10000L) + nanos;
    }

    private static long ticksToFileTime(long ticks)
    {
        // The same division as ticksToUnixMillis, with a different fixed offset.
        return (ticks / 10000L) - 11644473600000L;
    }

    private static long fileTimeToTicks(long filetimeMillis, int nanos)
    {
        // Inverse of ticksToFileTime. formatWithZone uses it for the file keyword.
        return (filetimeMillis + 11644473600000L) * 10000L + nanos;
    }

    private void configureWeekRules()
    {
        // A minimum of seven days means week 1 is the first week that lies wholly inside the year.
        calendar.setMinimalDaysInFirstWeek(7);
    }

    private void ensureCalendar()
    {
        // Turns a held Date into a calendar on first need and then sets the Date to null, so
        // afterwards only the calendar is live. The Date's sub-millisecond nanos were already
        // copied by its constructor.
        if (calendar == null)
        {
            // The placeholder fields are overwritten by setTime; building the calendar this way
            // gives it the default zone.
            calendar = new GregorianCalendar(2000, 0, 1, 0, 0, 0);
            calendar.setTime(date);
            configureWeekRules();
            date = null;
        }
    }
}
