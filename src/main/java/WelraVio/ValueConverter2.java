/*
 * Converts values between Java and JDBC types and their text forms, under one object's settings
 * for dates, times, numbers and binary data. The static factories copy defaultInstance and then
 * apply client or server settings. convertWithFlag picks a branch from a java.sql.Types code. Each
 * convertX method sends String input through convertText and convertTextValue to the parse
 * helpers, and casts other objects with the toX methods. toText and formatValue go the other way
 * and choose a date, time or date-time pattern from the value's tag. Parsing and formatting change
 * the instance's own DecimalFormat and NumberFormat, so copy() clones those two. defaultInstance
 * can only be copied once its static block has set its locale and formats.
 */
package WelraVio;

import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.sql.Clob;
import java.sql.Time;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.time.LocalDateTime;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * A converter is configured through its setters after fromSettings, fromServerSettings or copy();
 * every conversion reads those fields at call time, so a setter changes the results of later
 * calls.
 */
public class ValueConverter2 implements Converter
{
	/**
	 * Builds a client-side converter. It starts from a copy of defaultInstance, so it keeps that
	 * locale and those formats. Empty format settings fall back to fixed patterns, and the
	 * preferred date and time lists are cleared.
	 */
	public static ValueConverter2 fromSettings(Settings settings) {

		ValueConverter2 converter2 = defaultInstance.copy();

		converter2.setUseGmtForDates(settings.getBoolean(SettingKey.UseGMTForDates,false));

		// reportsGmtTime and convertToGmt both read the same "convertdatetimetogmt" key. Turning
		// it on makes convert() parse timestamps as UTC and also shift the results to UTC.
		converter2.setReportsGmtTime(getBooleanSetting(settings,"convertdatetimetogmt", false));

		converter2.setConvertToGmt(getBooleanSetting(settings, "convertdatetimetogmt", false));

		// settings.get may give null or "". Both fall back to the pattern below through
		// isNullOrEmpty.
		String dateTimeFormat = settings.get("DateTimeStringFormat");
		if (StringUtils.isNullOrEmpty(dateTimeFormat))
			dateTimeFormat = "yyyy-MM-dd'T'HH:mm:ss.fffzzz";
		converter2.setDateTimeFormat(dateTimeFormat);

		String dateFormat = settings.get("DateStringFormat");
		if (StringUtils.isNullOrEmpty(dateFormat))
			dateFormat = "yyyy-MM-dd";
		converter2.setDateFormat(dateFormat);

		String timeFormat = settings.get("TimeStringFormat");
		if (StringUtils.isNullOrEmpty(timeFormat))
			timeFormat = "HH:mm:ss.fff";
		converter2.setTimeFormat(timeFormat);

		// An empty array rather than null. setPreferredDateFormats also resets epochUnit to 0
		// here, so a client converter never reads epoch numbers.
		converter2.setPreferredDateFormats(new String[0]);
		converter2.setPreferNetDateFormat(settings.getBoolean(SettingKey.PreferNETDateFormat, true));

		converter2.setPreferredTimeFormats(new String[0]);
		converter2.setPreferNetTimeFormat(settings.getBoolean(SettingKey.PreferNETTimeFormat, true));

		converter2.setSource(ValueConverter2.ValueSource.Client);
		converter2.setBooleanAsBit(getBooleanSetting(settings, "BooleanAsBit", false));
		// Three fractional-second digits means parseDateValue does not truncate milliseconds for
		// client converters.
		converter2.setDefaultTimestampScale(3);
		converter2.setUseRsbTime(settings.getBoolean(SettingKey.UseRSBTime, false));

		converter2.setInvariantDecimalString(getBooleanSetting(settings, "invariantdecimalstring", false));
		converter2.setAppendZeroSuffixToDecimal(getBooleanSetting(settings, "AppendZeroSuffixToDecimal", true));
		// parseRoundingMode gives HALF_EVEN for a missing setting, so only an explicit "HalfUp"
		// changes how decimals are rounded.
		converter2.setRoundingMode(parseRoundingMode(settings.get("DecimalRoundingMode")));

		return converter2;
	}
	/**
	 * Comparisons against this locale choose the fast Integer/Long/Short/Byte parse paths and the
	 * invariant decimal format. It is declared above defaultInstance so that it is already set
	 * when the static block reads it; declared below, the block would see null.
	 */
	private static Locale DEFAULT_LOCALE = Locale.US; // SUPPRESS CHECKSTYLE


	/**
	 * Builds a server-side converter. Unlike the client factory, it reads the preferred date and
	 * time format lists, the base date, the timestamp scale, numeric date range checks and the
	 * invalid-value policies from the settings.
	 */
	public static ValueConverter2 fromServerSettings(Settings settings)
	{
		ValueConverter2 converter2 = defaultInstance.copy();
		converter2.setUseGmtForDates(settings.getBoolean(SettingKey.UseGMTForDates,false));
		converter2.setUseTimeZoneForTime(settings.getBoolean(SettingKey.UseTimeZoneForTime,true));
		converter2.setConvertToGmt(getBooleanSetting(settings, "convertdatetimetogmt", false));
		converter2.setReportsGmtTime(settings.getBoolean(SettingKey.ReportsGMTTime, true));

		// The helper returns null when neither the typed nor the legacy setting has text.
		// setPreferredDateFormats accepts null and then leaves epochUnit at 0.
		converter2.setPreferredDateFormats(preferredDateFormats(settings));
		converter2.setPreferredTimeFormats(preferredTimeFormats(settings));

		converter2.setPreferNetDateFormat(settings.getBoolean(SettingKey.PreferNETDateFormat,true));		
		converter2.setPreferNetTimeFormat(settings.getBoolean(SettingKey.PreferNETTimeFormat,true));

		converter2.setDateFormat("yyyy-MM-dd");
		converter2.setLocalDateTimeFormat(settings.getString(SettingKey.SourceLocalDatetimeStringFormat, "yyyy-MM-dd'T'HH:mm:ss.SSS"));

		converter2.setReplaceInvalidDatesWithNull(getBooleanSetting(settings, "replaceinvaliddateswithnull", false));

		// Either key alone turns the flag on. Both default to false.
		converter2.setReplaceInvalidValuesWithNull(getBooleanSetting(settings, "ReplaceInvalidValuesWithNull", false) ||
				getBooleanSetting(settings, "ReplaceInvalidTypesWithNull", false));

		converter2.setSource(ValueConverter2.ValueSource.Server);
		converter2.setDefaultTimestampScale(getIntSetting(settings, "defaulttimestampscale", 3));

		// defaultIfEmpty turns "" into null. parseBaseDate then gives -1, and getBaseTime falls
		// back to SystemClock.baseTime on first use.
		converter2.setBaseDate(StringUtils.defaultIfEmpty(settings.get("EmptyDateValue"), null));
		converter2.setUseRsbTime(settings.getBoolean(SettingKey.UseRSBTime, false));

		converter2.setCheckNumericDateRanges(settings.getBoolean(SettingKey.CheckNumericDateRanges, true));

		converter2.setAppendZeroSuffixToDecimal(getBooleanSetting(settings, "AppendZeroSuffixToDecimal", true));
		converter2.setRoundingMode(parseRoundingMode(settings.get("DecimalRoundingMode")));

		converter2.setDateTimeFormat(settings.getString(SettingKey.SourceDatetimeStringFormat, "yyyy-MM-dd'T'HH:mm:ss.fffzzz"));

		// This must run after setUseTimeZoneForTime above, because it reads the field that call
		// set. The options object comes fresh from defaultOptions, so changing it does not touch
		// other converters.
		TimeOfDay.TimeOptions options = TimeOfDay.defaultOptions();
		options.ignoreTimeZone = !converter2.useTimeZoneForTime;
		converter2.setTimeOptions(options);

		return converter2;
	}

	/**
	 * Only "HalfUp" (matched by sameText) selects HALF_UP. Null, "", "HalfEven" and any other text
	 * give HALF_EVEN.
	 */
	public static  RoundingMode parseRoundingMode(String value){
		if (StringUtils.sameText(value, "HalfUp"))
			return RoundingMode.HALF_UP;
		else
			return RoundingMode.HALF_EVEN;
	}

	/**
	 * Turns the enum into the legacy int constant that the two-argument BigDecimal.setScale(int,
	 * int) in roundDecimal expects. Any mode other than HALF_UP, including null, maps to
	 * ROUND_HALF_EVEN.
	 */
	private int roundingModeCode(RoundingMode mode) {
		if (mode == RoundingMode.HALF_UP ) return  BigDecimal.ROUND_HALF_UP;
		else return  BigDecimal.ROUND_HALF_EVEN;
	}

	/**
	 * Tag 1 marks the value as date-only. toText then formats it with dateFormat, and
	 * convertDateOnly returns it without rebuilding it.
	 */
	public static DateTimeValue createDate(int year, int month, int day) {
		DateTimeValue dt = new DateTimeValue(year, month, day);
		dt.setTag(1);
		return dt;
	}

	/**
	 * The date part is fixed at year 1, month 1, day 1. Tag 2 marks it as time-only, so toText
	 * picks timeFormat.
	 */
	public static DateTimeValue createTime(int hour, int minute, int second, int millis) {
		DateTimeValue dt = new DateTimeValue(1, 1, 1, hour, minute, second, millis);
		dt.setTag(2);
		return dt;
	}

	/**
	 * Leaves locale, decimalFormat and numberFormat null. Only the static block fills them, and
	 * only for defaultInstance. copy() clones the source's formats, so the source must have both
	 * set.
	 */
	private ValueConverter2()
	{
		this.reportsGmtTime = false;
		this.convertToGmt = false;
		this.preferredDateFormats = new String[0];
		this.preferredTimeFormats = new String[0];

		// Read from the global settings at each construction. copy() calls this constructor and
		// does not overwrite the flag, so a copy takes the global value at copy time, and the
		// factories then set it from their own settings.
		this.useGmtForDates = GlobalSettings.current.getBoolean(SettingKey.UseGMTForDates,false);
		this.useTimeZoneForTime = true;
		this.timeOptions = TimeOfDay.defaultOptions();
		this.replaceInvalidValuesWithNull = false;

		this.dateTimeFormat = "yyyy-MM-dd'T'HH:mm:ss.fffzzz";
		// Decides how parseBinary decodes text: "BASE64", "HEXTEXT", or anything else as raw
		// ISO-8859-1 bytes.
		this.binaryDataFormat = GlobalSettings.current.getString(SettingKey.BinaryDataFormat, "BASE64");

		this.defaultTimestampScale = 3;
		this.source = ValueSource.Other;
		this.booleanAsBit = false; 
		this.epochUnit = 0; // 0 - Undefined, 1 - TimeTicks, 2 - UnixMilis 
	}

	/**
	 * Copies the configuration into a new instance. The arrays, the TimeOptions object and the
	 * locale are assigned by reference, so changing a shared TimeOptions object affects both
	 * instances. Fields not assigned here, such as useRsbTime, preferNetDateFormat,
	 * replaceInvalidDatesWithNull, defaultTimestampScale, roundingMode and
	 * appendZeroSuffixToDecimal, take the constructor's values or their initializers, and the
	 * factories set them again afterwards.
	 */
	public ValueConverter2 copy()
	{
		ValueConverter2 copy = new ValueConverter2();

		copy.reportsGmtTime = this.reportsGmtTime;
		copy.useTimeZoneForTime = this.useTimeZoneForTime;
		copy.timeOptions = this.timeOptions;
		copy.convertToGmt = this.convertToGmt;
		copy.preferredDateFormats = this.preferredDateFormats;
		copy.preferredTimeFormats = this.preferredTimeFormats;
		copy.locale = this.locale;
		copy.replaceInvalidValuesWithNull = this.replaceInvalidValuesWithNull;
		copy.dateTimeFormat = this.dateTimeFormat;
		copy.binaryDataFormat = this.binaryDataFormat;
		copy.source = this.source;
		copy.booleanAsBit = this.booleanAsBit; 
		copy.baseTime = this.baseTime;
		copy.epochUnit = this.epochUnit;

		// Cloned because parseDecimal and formatValue change settings such as maximum fraction
		// digits and BigDecimal parsing on these objects. Sharing them would carry those changes
		// between converters.
		copy.decimalFormat = (DecimalFormat)this.decimalFormat.clone();
		copy.numberFormat = (NumberFormat)this.numberFormat.clone();

		copy.dateFormat = this.dateFormat;
		copy.timeFormat = this.timeFormat;

		return copy;
	}

	public void setUseGmtForDates(boolean useGmtForDates) { this.useGmtForDates = useGmtForDates; }
	public void setUseTimeZoneForTime(boolean useTimeZoneForTime) { this.useTimeZoneForTime = useTimeZoneForTime; }


	public void setReportsGmtTime(boolean reportsGmtTime) { this.reportsGmtTime = reportsGmtTime; }
	public void setConvertToGmt(boolean convertToGmt) { this.convertToGmt = convertToGmt; }

	public void setUseRsbTime(boolean useRsbTime) { this.useRsbTime = useRsbTime; }

	public void setCheckNumericDateRanges(boolean checkNumericDateRanges) { this.checkNumericDateRanges = checkNumericDateRanges; }

	public void setTimeOptions(TimeOfDay.TimeOptions timeOptions) { this.timeOptions = timeOptions; }

	public void setReplaceInvalidValuesWithNull(boolean replaceInvalidValuesWithNull) { this.replaceInvalidValuesWithNull = replaceInvalidValuesWithNull; }
	public void setReplaceInvalidDatesWithNull(boolean replaceInvalidDatesWithNull) { this.replaceInvalidDatesWithNull = replaceInvalidDatesWithNull; }

	/**
	 * Also derives epochUnit from the list. The entries are scanned in order, and the first exact,
	 * case-sensitive "TIMETICKS" (unit 1) or "UNIXMILIS" (unit 2) wins. For example {"UNIXMILIS",
	 * "TIMETICKS"} gives 2, and null or a list with neither gives 0.
	 */
	public void setPreferredDateFormats(String[] preferredDateFormats)
	{
		this.preferredDateFormats = preferredDateFormats;
		this.epochUnit = 0;
		if (null != this.preferredDateFormats)
		{
			for (int i=0; i < this.preferredDateFormats.length; i++)
				if ("TIMETICKS".equals(this.preferredDateFormats[i]))
				{
					this.epochUnit = 1 /*timeticks*/;
					break;
				}
				else if ("UNIXMILIS".equals(this.preferredDateFormats[i]))
				{
					this.epochUnit = 2 /*unixmilis*/;
					break;
				}
		}
	}
	public void setPreferNetDateFormat(boolean preferNetDateFormat) { this.preferNetDateFormat = preferNetDateFormat; }

	public void setPreferredTimeFormats(String[] preferredTimeFormats) { this.preferredTimeFormats = preferredTimeFormats; }
	public void setPreferNetTimeFormat(boolean preferNetTimeFormat) { this.preferNetTimeFormat = preferNetTimeFormat; }

	public void setDateTimeFormat(String dateTimeFormat) { this.dateTimeFormat = dateTimeFormat; }
	public void setLocalDateTimeFormat(String localDateTimeFormat) { this.localDateTimeFormat = localDateTimeFormat; }

	public void setDateFormat(String dateFormat) { this.dateFormat = dateFormat; }
	public void setTimeFormat(String timeFormat) { this.timeFormat = timeFormat; }
	public void setDefaultTimestampScale(int defaultTimestampScale) { this.defaultTimestampScale = defaultTimestampScale; }

	/**
	 * Text that is empty or does not match "MMM/dd/yyyy" stores -1, which getBaseTime treats as
	 * unset.
	 */
	public void setBaseDate(String baseDate) { this.baseTime = parseBaseDate(baseDate); }

	public void setSource(ValueSource value) { this.source = value; }

	/**
	 * Rebuilds both format objects from the new locale. numberFormat uses the US locale only if
	 * invariantDecimalString is already true, so setInvariantDecimalString must be called first
	 * for that to take effect. formatValue reads the flag again on each BigDecimal.
	 */
	public void setLocale(Locale locale) {
		this.locale=locale;
		this.decimalFormat = (DecimalFormat)DecimalFormat.getInstance(this.locale);
		this.numberFormat = NumberFormat.getInstance(this.invariantDecimalString?DEFAULT_LOCALE:this.locale);
	}

	public void setCustomHandler(TypeHandler customHandler) { this.customHandler = customHandler; }

	public void setBooleanAsBit(Boolean booleanAsBit) { this.booleanAsBit = booleanAsBit; }

	public void setInvariantDecimalString(boolean invariantDecimalString) { this.invariantDecimalString = invariantDecimalString; }

	public void setStripTrailingZeros(boolean stripTrailingZeros) { this.stripTrailingZeros = stripTrailingZeros; }
	public void setAppendZeroSuffixToDecimal(boolean appendZeroSuffixToDecimal) { this.appendZeroSuffixToDecimal = appendZeroSuffixToDecimal; }
	public void setRoundingMode(RoundingMode mode) { this.roundingMode = mode; }

	@Override
	public Object convert(Object value, int sqlType, int scale) throws ConversionException  {
		// reportsGmtTime becomes the inUtcTime flag. It matters only for TIMESTAMP conversions.
		return convertWithFlag(value,sqlType, scale, this.reportsGmtTime);
	}

	/**
	 * Null input gives null for every sqlType. A failure in any branch ends in the outer catch:
	 * the result is null when replaceInvalidValuesWithNull is set, and otherwise the error is
	 * wrapped. DATE and TIMESTAMP first apply their own replaceInvalidDatesWithNull check.
	 */
	public Object convertWithFlag(Object value, int sqlType, int scale, boolean inUtcTime) throws ConversionException  {
		if (null == value)
			return null;

		try {
			switch (sqlType) {
				case Types.BIGINT:
					return convertLong(value, 0);
				case Types.DECIMAL:
				case Types.NUMERIC:
					// The scale from the caller reaches roundDecimal. The BigDecimal.ZERO fallback
					// is never used here, because null input has already returned.
					return this.convertDecimalScale(value, BigDecimal.ZERO, scale);
				case Types.BOOLEAN:
					return convertBoolean(value, false);
				case Types.CHAR:
				case Types.VARCHAR:
					return convertString(value, null);
				case Types.FLOAT:
					return convertFloatScale(value, 0, scale);
				case Types.TINYINT:
					return convertByte(value, (byte) 0);
				case Types.SMALLINT:
					return convertShort(value, (short) 0);
				case Types.INTEGER:
					return convertInt(value, 0);
				case Types.DOUBLE:
					return convertDoubleScale(value, 0, scale);
				// Each unsigned type maps to the next wider signed type so its full range fits.
				// For example, an unsigned int goes to long and an unsigned long goes to
				// BigDecimal with scale -1, which leaves it unrounded.
				case 5000: // unsigned tiny int
					return convertShort(value, (short) 0);
				case 5001: // unsigned short
					return convertInt(value, 0);
				case 5002: // unsigned int
					return convertLong(value, 0);
				case 5003: // unsigned long
					return convertDecimal(value, BigDecimal.ZERO);
				case 66647: // UUID
					return convertUuid(value);
				case 132183: // LocalDateTime
					return convertLocalDateTime(value);
				case Types.BINARY:
				case Types.VARBINARY:
				case Types.LONGVARBINARY:
				case Types.BLOB:
					return convertBinary(value, null);
				case Types.DATE:
					try
					{
						return convertDateOnly(value, null);
					}
					catch (Exception e)
					{
						// When this flag is off, the wrapped error goes on to the outer catch,
						// where replaceInvalidValuesWithNull can still turn it into null.
						if (this.replaceInvalidDatesWithNull)
							return null;

						throw ErrorFactory.createWithCause(ErrorCode.CORE, e, "Error parsing date value [{0}].", new Object[] { toText(value) });
					}
				case Types.TIME:
					// TIME keeps DateTimeValue and TimeOfDay inputs as they are. String input goes
					// through parseTemporal by way of convertText.
					return convertDateTime(value, null);
				case Types.TIMESTAMP:
					try {
						// String input reaches convertTextValue, which already applies
						// convertToGmt. The check below skips strings so they are not shifted to
						// UTC twice.
						DateTimeValue value2 = (DateTimeValue) convertDateWithFlag(value, null, inUtcTime);
						// Convert only if it's not coming back as a string.
						if(!(value instanceof String)) {
							if (this.convertToGmt && value2 != null) {
								value2 = value2.toUtc();
							}
						}
						return value2;
					}
					catch (Exception e)
					{
						if (this.replaceInvalidDatesWithNull)
							return null;

						throw ErrorFactory.createWithCause(ErrorCode.CORE, e, "Error parsing date value [{0}].", new Object[] { toText(value) });
					}
				case Types.NULL:
					return null;
				default:
					// Any other sqlType is first turned into text and then handled by
					// convertTextValue. There an unknown type code returns that text unchanged.
					String data;
					if (value instanceof String) {
						data = (String) value;
					} else {
						data = toText(value);
					}
					return convertText(data,sqlType, scale);
			}
		}
		catch (Exception e)
		{
			if (this.replaceInvalidValuesWithNull)
				return null;

			throw ErrorFactory.wrap(e, ErrorCode.CORE);
		}
	}

	public Object convertText(String value, int sqlType, int scale) throws ConversionException
    {
		// Uses reportsGmtTime as the UTC flag, the same default that convert() uses.
		return convertTextValue(value, sqlType, scale, this.reportsGmtTime);
	}

	/**
	 * CHAR and VARCHAR return the text unchanged, even null. Other types give null for null input,
	 * and give null for "" only when replaceInvalidValuesWithNull is set. Otherwise "" reaches the
	 * parsers, most of which return zero: "" for INTEGER gives 0, and "" for DECIMAL gives
	 * BigDecimal.ZERO.
	 */
	private Object convertTextValue(String value, int sqlType, int scale, boolean inUtcTime) throws ConversionException {
		if (sqlType == Types.VARCHAR || sqlType == Types.CHAR) {
	        return value;
		}else if ( value != null && (!this.replaceInvalidValuesWithNull || !"".equals(value))) {
	        try {
	            switch (sqlType) {
	                case Types.BIGINT:
	                    return parseLongValue(value, "Error parsing long value [{0}].");
	                case Types.BINARY:
	                case Types.VARBINARY:
	                case Types.LONGVARBINARY:
	                case Types.BLOB:
	                    return parseBinary(value);
	                case Types.BOOLEAN:
	                    return parseBoolean(value);
	                case Types.DECIMAL:
	                case Types.NUMERIC:
	                    return parseDecimal(value, scale);
	                case Types.NULL:
	                    return null;
	                case Types.FLOAT:
	                    return parseFloat(value, scale);
	                case Types.INTEGER:
	                    return parseIntValue(value, "Error parsing int value [{0}].");
	                case Types.TINYINT:
	                    return parseByte(value);
	                case Types.SMALLINT:
	                    return parseShort(value,"Error parsing short value [{0}].");
	                case Types.DOUBLE:
	                    return parseDouble(value, scale);
	                case Types.DATE:
	                    try
	                    {
	                        // Parsed as date-only with tag 1, never as UTC, using the preferred
	                        // date formats before the built-in parsing.
	                        return parseDateValue(value, false, this.preferredDateFormats, true);
	                    }
	                    catch (ConversionException e)
	                    {
	                        if (this.replaceInvalidDatesWithNull)
	                            return null;

	                        throw ErrorFactory.createWithCause(ErrorCode.CORE, e, "Error parsing date value [{0}].", new Object[] { value });
	                    }
	                case Types.TIME:
						 // TIME has no replaceInvalidDatesWithNull check. A parse failure goes
						 // straight to the outer catch below.
						 return parseTemporal(value, this.preferredTimeFormats);
	                case Types.TIMESTAMP:
	                    try
	                    {
	                         // dt is a DateTimeValue with tag 0, and its milliseconds are already
	                         // cut to defaultTimestampScale by parseDateValue.
	                         Object dt = parseDateValue(value, inUtcTime, this.preferredDateFormats, false);
	                    	if (this.convertToGmt && dt != null) {
								dt = ((DateTimeValue)dt).toUtc();
							}
							return  dt;
	                    }
	                    catch (ConversionException e)
	                    {
	                        if (this.replaceInvalidDatesWithNull)
	                            return null;

	                        throw ErrorFactory.createWithCause(ErrorCode.CORE, e, "Error parsing date value [{0}].", new Object[] { value });
	                    }
	                case 5000: // unsigned tiny int
	                    return parseShort(value, "Error parsing unsigned tiny int value [{0}].");
	                case 5001: // unsigned short
	                    return parseIntValue(value, "Error parsing unsigned short value [{0}].");
	                case 5002: // unsigned int
	                    return parseLongValue(value, "Error parsing unsigned int value [{0}].");
	                case 5003: // unsigned long
	                    // Reached only when convertText is called with 5003 directly;
	                    // convertWithFlag sends unsigned long text through convertDecimal, which
	                    // uses DECIMAL with scale -1. Scale 0 rounds with roundingMode, so under
	                    // HALF_EVEN "2.5" becomes 2 and "3.5" becomes 4.
	                    return parseDecimal(value, 0);
	                case 66647: // UUID
	                    // A malformed UUID throws from UUID.fromString, and the outer catch below
	                    // handles it.
	                    return parseUuid(value);
					case 132183: // LocalDateTime
						return parseLocalDateTime(value);
	                default:
	                    return value;
	            }
	        }
	        catch (Exception e)
	        {
	            if (this.replaceInvalidValuesWithNull)
	                return null;

	            throw ErrorFactory.wrap(e, ErrorCode.CORE);
	           }
	    }
	    else
	        return null;
	}


	@Override
	public String toText(Object value) {

	    String pattern = this.dateTimeFormat;
	    if (value instanceof DateTimeValue) {
	        // see if we can determine how to pad this based on date / time
	        int tag = ((DateTimeValue)value).getTag();
	        if (tag == 1) // date only
	        {
	            if (! StringUtils.isNullOrEmpty(this.dateFormat))
	                pattern = this.dateFormat;
	        }
	        else if (tag == 2) // time only
	        {
	            if (! StringUtils.isNullOrEmpty(this.timeFormat))
	                pattern = this.timeFormat;
	        }
	    } else if (value instanceof TimeOfDay)
        {
            if (! StringUtils.isNullOrEmpty(this.timeFormat))
                pattern = this.timeFormat;
        } else if (value instanceof LocalDateTime) {
			if (! StringUtils.isNullOrEmpty(this.localDateTimeFormat))
				pattern = this.localDateTimeFormat;
		}

	    return formatValue(value, pattern);
	}

	/**
	 * The checks run in order, and a type that matches none of them ends at value.toString(). A
	 * Clob whose read fails also falls through to the later checks and then prints through
	 * toString.
	 */
	public String formatValue(Object value, final String pattern) {

		if (value == null) {
			return null;
		} else if (value instanceof BigDecimal) {
			// Any scale above 255, for example 300, skips NumberFormat and prints in engineering
			// notation.
			if (((BigDecimal)value).scale() > 255)
				return ((BigDecimal)value).toEngineeringString();
			else {
				// A new NumberFormat is made on each call, so the digit settings below do not
				// persist. invariantDecimalString selects the US locale and otherwise this.locale
				// is used.
				NumberFormat instance = NumberFormat.getInstance(this.invariantDecimalString?DEFAULT_LOCALE:this.locale);
				// Increase the maximumFractionDigits
				instance.setMaximumFractionDigits(Integer.MAX_VALUE);
				instance.setGroupingUsed(false);
				// A minimum equal to the scale keeps trailing zeros. 1.50 (scale 2) prints as
				// "1.50", and with stripTrailingZeros set or appendZeroSuffixToDecimal cleared it
				// prints as "1.5".
				if (!this.stripTrailingZeros && appendZeroSuffixToDecimal) {
					instance.setMinimumFractionDigits(((BigDecimal) value).scale());
				}
				return instance.format(value);
			}
		} else if (value instanceof Float || value instanceof Double) {
			// This is the instance's own shared object, so these settings stay on it after the
			// call. copy() clones it, so other converters keep their own copies.
			NumberFormat format = this.numberFormat;
			format.setMaximumFractionDigits(Integer.MAX_VALUE);
			format.setGroupingUsed(false);
			// A float is read through its own digits, so 1.1f prints as "1.1".
			return format.format(value instanceof Float ? Double.valueOf(value.toString()) : value);
		} else if (value instanceof DateTimeValue) {
			DateTimeValue dtv = (DateTimeValue)value;
			// Only tag 0 (date and time) values are shifted to UTC. Date-only and time-only values
			// are formatted unchanged.
			if (this.convertToGmt && dtv.getTag() == 0) {
				DateTimeValue gmtVal = dtv.toUtc();
				int toAdjustAt = -1;
				// Walks back from the end over trailing 'z' and 'Z' characters. With "…ss.fffzzz",
				// toAdjustAt ends at the first 'z' of that run. The run is cut off and "+00:00" is
				// appended after formatting. A pattern with no trailing z leaves toAdjustAt at -1,
				// and nothing is appended.
				for (int i=pattern.length()-1; i >=  0; i--) {
					char c = pattern.charAt(i);
					if (c == 'Z' || c == 'z') {
						toAdjustAt = i;
					} else {
						break;
					}
				}
				// strip off the trailing z characters ...
				String uses = pattern;
				if (toAdjustAt > -1) {
					uses = uses.substring(0, toAdjustAt);
				}
				String temp = gmtVal.formatWithLocale(uses, false, this.locale);
				if (toAdjustAt != -1) {
					temp += "+00:00"; // add utc zero offset info
				}
				return temp;
			}
			else
				return dtv.formatWithLocale(pattern, false, this.locale);
		} else if (value instanceof TimeOfDay) {
			return ((TimeOfDay)value).toString();
		} else if (value instanceof LocalDateTime) {
			return DateTimeUtil.format((LocalDateTime) value, pattern, this.locale);
		}
		else if (value instanceof Clob) {
			Clob clb = (Clob)value;
			StringBuffer str = new StringBuffer();
			Reader r = null;
			try
			{	
				r = clb.getCharacterStream();
				// Reads the character stream in 255-character chunks until read returns -1. The
				// finally block closes the reader whether or not reading failed.
				char[] cc = new char[255];
				int nRead;
 				while( (nRead=r.read(cc)) != -1)
 				{
    				str.append(cc,0,nRead);
				}
 			 	return str.toString();
			}
			catch (Exception e){}
			finally
			{
      			try							
      			{
      				if(r != null )
      					r.close();
      			} 
      			catch (IOException e){}
			}
		} 
		// When booleanAsBit is off, a Boolean falls through to toString and prints "true" or
		// "false".
		if (value instanceof Boolean  && this.booleanAsBit ) {
			return (Boolean)value ? "1" : "0";
		}
		if(value instanceof byte[]){
			byte[] bytes = (byte[])value;
			return StringUtils.bytesToText(bytes);
		}

		return value.toString();
	}

	/**
	 * Returns null for null or "". The trimmed text is tried first. If it is shorter than 6
	 * characters, the method throws so the catch retries with the full text. The parsed value is
	 * rebuilt with createDate, which drops any time part and sets tag 1. Every failure becomes a
	 * formatted "Error convert" exception.
	 */
	public DateTimeValue parseDate(String value) throws ConversionException {
		if (StringUtils.isNullOrEmpty(value)) return null;
		try {
			DateTimeValue dateTimeValue;

			try {
				String trimmedDate = trimDateString(value);
				if (trimmedDate.length() < 6)
				{
					throw ErrorFactory.create(ErrorCode.CORE,
							"Trimmed date is invalid, try parsing without being trimmed in the catch block");
				}
				dateTimeValue = parseDateValue(trimmedDate, false, this.preferredDateFormats, true);
			} catch (Exception ex){
				dateTimeValue = parseDateValue(value, false, this.preferredDateFormats, true);
			}

			return createDate(dateTimeValue.getYear(), dateTimeValue.getMonth(), dateTimeValue.getDayOfMonth());
		} catch (Exception ex) {
			throw ErrorFactory.createFormatted(ErrorCode.CORE,
					"Error convert '{0}' value to Date. Details: {1}", new Object[]{value, StringUtils.getErrorMessage(ex)});
		}
	}

	/**
	 * Milliseconds come from whole nanoseconds divided by a million, so 123456789 ns gives 123 ms.
	 * setNanos then keeps the full nanosecond precision.
	 */
	public static DateTimeValue fromLocalDateTime(LocalDateTime localDateTime) {
		DateTimeValue dt = new DateTimeValue(localDateTime.getYear(), localDateTime.getMonthValue(),
				localDateTime.getDayOfMonth(), localDateTime.getHour(), localDateTime.getMinute(),
				localDateTime.getSecond(), localDateTime.getNano()/1000000
		);
		dt.setNanos(localDateTime.getNano());
		return dt;
	}

	/**
	 * Serves as the default inUtcTime for convert() and convertText().
	 */
	private boolean reportsGmtTime;
	/**
	 * When true, TIMESTAMP results are shifted to UTC, and tag 0 values are formatted in UTC with
	 * a "+00:00" suffix.
	 */
	private boolean convertToGmt;
	/**
	 * Can be null when it comes from server settings. It is tried before the built-in date
	 * parsing, and it also drives epochUnit.
	 */
	private String[] preferredDateFormats;
	private String[] preferredTimeFormats;
	private boolean preferNetDateFormat;
	private boolean preferNetTimeFormat;
	private String dateTimeFormat;
	private String dateFormat;
	private String timeFormat;
	private Locale locale;
	private boolean replaceInvalidValuesWithNull;
	private boolean replaceInvalidDatesWithNull;
	private boolean useGmtForDates;
	private boolean useTimeZoneForTime;
	/**
	 * Passed to DateTimeValue.parseAnyOf when dates are parsed.
	 */
	private boolean checkNumericDateRanges;
	private String	binaryDataFormat;


	/**
	 * If the lookup or StringUtils.parseBoolean throws ConversionException, defaultValue is
	 * returned.
	 */
	private static boolean getBooleanSetting(SettingLookup lookup, String name, boolean defaultValue)
	{
		try
		{
			String value = lookup.get(name);

			return StringUtils.parseBoolean(value, defaultValue);
		}
		catch (ConversionException e)
		{
			return defaultValue;
		}
	}


	/**
	 * Read only in parseDateWithOptions, where Client and Other allow UTC reading of short date
	 * strings.
	 */
	private ValueSource source;
	/**
	 * When true, formatValue writes Boolean values as "1" or "0".
	 */
	private Boolean booleanAsBit;

	public enum ValueSource { Client, Server, Other }
	/**
	 * This is a public mutable template, and every factory call copies it. Changing its fields
	 * affects every converter created afterwards.
	 */
	public static ValueConverter2 defaultInstance = new ValueConverter2();

	static {
		defaultInstance.locale = DEFAULT_LOCALE;
		defaultInstance.decimalFormat = (DecimalFormat)DecimalFormat.getInstance(defaultInstance.locale);
		defaultInstance.numberFormat = NumberFormat.getInstance(defaultInstance.locale);
	}


	/**
	 * -1 means unset. getBaseTime fills it the first time it is needed.
	 */
	private long baseTime = -1;
	private int epochUnit; // 0 - Undefined, 1 - TimeTicks, 2 - UnixMilis

	/**
	 * The number of fractional-second digits kept when TIMESTAMP text is parsed. Values 0 to 2
	 * truncate milliseconds, and other values leave them unchanged.
	 */
	private int defaultTimestampScale;
	/**
	 * Chooses the result type for TIME text: TimeOfDay when true, and a DateTimeValue on the base
	 * date when false.
	 */
	private boolean useRsbTime;
	private boolean invariantDecimalString;
	private boolean stripTrailingZeros = false;
	private boolean appendZeroSuffixToDecimal = true;
	private TimeOfDay.TimeOptions timeOptions;
	/**
	 * Used only by roundDecimal, and only when the target scale is not greater than the value's
	 * scale. Double and float rounding always use HALF_UP.
	 */
	private RoundingMode roundingMode = RoundingMode.HALF_EVEN;
	private TypeHandler customHandler;

	/**
	 * decimalFormat is used only by parseDecimal. numberFormat is used for Float and Double output
	 * in formatValue.
	 */
	private DecimalFormat decimalFormat;
	private NumberFormat numberFormat;
	private String localDateTimeFormat = "yyyy-MM-dd'T'HH:mm:ss.SSS";

	/**
	 * Joins the legacy string and then the typed array items with ';', and adds no extra ';' when
	 * the text already ends with one. Legacy "a;" with {"b"} gives "a;b", and legacy "a" with
	 * {"b","c"} gives "a;b;c". If both are empty the result is null rather than an empty array.
	 */
	private static String[] preferredDateFormats(Settings settings)
	{
		String[] preferredFormats = settings.getStringArray(SettingKey.PreferredDateFormats, new String[0]) ;
		String preferredDateLegacy = settings.get("PreferredDateFormats");

		StringBuilder sb = new StringBuilder();
		sb.append(preferredDateLegacy == null ? "" : preferredDateLegacy);
		for(String format: preferredFormats) {
			if (sb.length() > 0 && sb.charAt(sb.length() - 1) != ';') {
				sb.append(";");
			}
			sb.append(format);
		}
		if (sb.length()== 0 ) {
			return null;
		}

		return StringUtils.split(sb.toString(), ";");
	}

	/**
	 * Follows the same joining rules as preferredDateFormats, using the time format keys.
	 */
	private static String[] preferredTimeFormats(Settings settings)
	{
		String[] preferredFormats = settings.getStringArray(SettingKey.PreferredTimeFormats, new String[0]) ;
		String preferredTimeLegacy = settings.get("PreferredTimeFormats");

		StringBuilder sb = new StringBuilder();
		sb.append(preferredTimeLegacy == null ? "" : preferredTimeLegacy);
		for(String format: preferredFormats) {
			if (sb.length() > 0 && sb.charAt(sb.length() - 1) != ';') {
				sb.append(";");
			}
			sb.append(format);
		}
		if (sb.length()== 0 ) {
			return null;
		}

		return StringUtils.split(sb.toString(), ";");
	}


	/**
	 * If the lookup or StringUtils.parseInt throws ConversionException, defaultValue is returned.
	 */
	private static int getIntSetting(SettingLookup lookup, String name, int defaultValue)
	{
		try
		{
			String value = lookup.get(name);

			return StringUtils.parseInt(value, defaultValue);
		}
		catch (ConversionException e)
		{
			return defaultValue;
		}
	}



	// Cuts a trailing time part off the date string.
	private static String trimDateString(String dateString)
	{
		// The text is trimmed first, so trailing spaces do not count as separators.
		dateString = dateString.trim();

		int pos = dateString.length()-1;
		int colonCount = 0;
		int lastSpacePos = -1;
		// Scans from the end. A 'T' stops the scan and marks the cut. A space stops it only after
		// two colons have been seen to its right. Otherwise the scan records the leftmost space.
		// For "D 10:20:30" the space stops with colonCount 2 and the result is "D". For "D 10:20"
		// the scan reaches -1, and the recorded space gives the same cut.
		for (; pos >= 0; pos--)
		{
			char ch = dateString.charAt(pos);
			if (ch == 'T')
			{
				break;
			}
			if (ch == ':')
			{
				colonCount++;
			}
			else if (Character.isSpaceChar(ch))
			{
				if (colonCount == 2)
					break;
				lastSpacePos = pos;
			}
		}

		if (pos == -1 && lastSpacePos != -1)
		{
			pos = lastSpacePos;
		}

		// A cut at position 0 or a scan with no mark leaves the text whole, so a value without 'T'
		// or spaces is returned unchanged.
		if (pos > 0)
		{
			dateString = dateString.substring(0, pos);
		}

		return dateString;
	}

	/**
	 * Parses the text as an int. Empty text gives 0, "true" gives 1 and "false" gives 0.
	 * Otherwise a {@link ConversionException} is thrown.
	 *
	 * @param dataObject
	 *            the data value.
	 * @return the datum as an int.
	 * @throws ConversionException
	 *             if the text can not be converted to a number.
	 */
	private int parseIntValue(String dataObject, String errorMessage)
			throws ConversionException
	{
		if (dataObject == null || dataObject.equals(""))
		{
			return 0;
		}
		try
		{
			// Locales other than US go straight to the locale parser. US first tries
			// Integer.parseInt and falls back to the locale parser only for text that parseInt
			// rejects.
			if(!locale.equals(DEFAULT_LOCALE)){
				return StringUtils.parseIntLocale(dataObject, 0, locale);
			}else {
				try {
				return Integer.parseInt(dataObject);}
				catch (Exception e) {
					return StringUtils.parseIntLocale(dataObject, 0, locale); 
				}	
			}
		}
		catch (ConversionException e)
		{
			// "true" and "false" (any case) are accepted only after number parsing has failed with
			// ConversionException.
			if (StringUtils.equalsIgnoreCase(dataObject, "true"))
			{
				return 1;
			}
			else if (StringUtils.equalsIgnoreCase(dataObject, "false"))
			{
				return 0;
			}
			else
			{
				throw e;
			}
		}
	}

	/**
	 * Tries the parsers in turn. For the US locale it tries Long.parseLong, then
	 * BigInteger.longValue, which keeps the low 64 bits of larger integers. Then it tries a
	 * locale-aware double parse that accepts only whole results, and last it tries "true" or
	 * "false". The errorMessage pattern is used only when every attempt fails.
	 */
	private long parseLongValue(String dataObject, String errorMessage)
			throws ConversionException
	{
		if (dataObject == null || dataObject.equals(""))
		{
			return 0;
		}

		if(locale.equals(DEFAULT_LOCALE)){
			try 
			{
				return Long.parseLong(dataObject);
			}
			catch (Exception e)
			{
				try 
				{
					return new BigInteger(dataObject).longValue();
				}
				catch (Exception ignore) {}
			}
		}

		try {
			double d = StringUtils.parseDoubleLocale(dataObject, 0.0, locale);
			// Only whole values pass: "12.0" gives 12, while "12.5" goes on to the true/false
			// check. Infinity and NaN give NaN for % 1, so they fail this test too.
			if( (d % 1)  == 0) {
				return (long)d;
			}
		}
		catch (Exception e) {}

		if (StringUtils.equalsIgnoreCase(dataObject, "true"))
		{
			return 1;
		}
		else if (StringUtils.equalsIgnoreCase(dataObject, "false"))
		{
			return 0;
		}
		else
		{
			throw ErrorFactory.createFormatted(ErrorCode.CORE, errorMessage, new Object[] { dataObject });
		}
	}

	/**
	 * Converts the text to a boolean.
	 *
	 * @param dataObject
	 *            the data value.
	 * @return the datum as a boolean.
	 * @throws ConversionException
	 *             if the text can not be converted to a boolean.
	 */
	private boolean parseBoolean(String dataObject)
			throws ConversionException
	{
		// Anything StringUtils.parseBoolean cannot read surfaces as its ConversionException.
		return StringUtils.parseBoolean(dataObject, false);
	}

	/**
	 * Returns ZERO for null or text that is blank after trimming, and null for "NaN". Text is
	 * uppercased so that a lowercase exponent such as "1e5" matches DecimalFormat's "E". The parse
	 * must use the whole text, and the result is rounded to scale by roundDecimal.
	 */
	private BigDecimal parseDecimal(String dataObject, int scale) throws ConversionException
	{
		if (dataObject != null)
			dataObject = dataObject.trim();

		if (dataObject == null || dataObject.equals(""))
		{
			return BigDecimal.ZERO;
		}
		if (dataObject.equalsIgnoreCase("NaN"))
		{
			return null;
		}

		dataObject = dataObject.toUpperCase();

		DecimalFormat df = this.decimalFormat;
		// These settings stay on the instance's shared DecimalFormat. setParseBigDecimal makes
		// parse return BigDecimal, which the casts below rely on.
		df.setMaximumFractionDigits(Integer.MAX_VALUE);
		df.setParseBigDecimal(true);
		BigDecimal decimalValue = null;

		ParsePosition pp = new ParsePosition(0);
		try
		{
			decimalValue = (BigDecimal) df.parse(dataObject, pp);

			// DecimalFormat stops at an exponent with an explicit '+'. "1.5E+3" first parses only
			// "1.5", so the retry removes the '+' and parses "1.5E3" as 1500.
			if (pp.getIndex() != dataObject.length())
			{
				dataObject = dataObject.replace("E+", "E");

				pp = new ParsePosition(0);
				decimalValue = (BigDecimal) df.parse(dataObject, pp);
			}
			// DecimalFormat gives null instead of throwing when the text starts with no number.
			if (decimalValue == null)
				throw new NumberFormatException(dataObject);
		}
		catch (Exception e)
		{
			if (StringUtils.equalsIgnoreCase(dataObject, "true"))
			{
				decimalValue = new BigDecimal(1);
			}
			else if (StringUtils.equalsIgnoreCase(dataObject, "false"))
			{
				decimalValue = new BigDecimal(0);
			}
			else
			{
				throw ErrorFactory.createFormatted(ErrorCode.CORE, "Error parsing decimal value [{0}].", new Object[] { dataObject });
			}
			// Moves the position to the end so the full-length check below accepts the boolean
			// result.
			pp.setIndex(dataObject.length());
		}

		// A partly parsed value fails here. "12abc" gives 12 with the index at 2, so it raises the
		// decimal parse error.
		if (pp.getIndex() != dataObject.length())
		{
			throw ErrorFactory.createFormatted(ErrorCode.CORE, "Error parsing decimal value [{0}].", new Object[] { dataObject });
		}

		decimalValue = roundDecimal(scale, decimalValue);

		return decimalValue;
	}



	/**
	 * Returns 0 for null or "". US text uses the plain parser and other locales use the
	 * locale-aware one. Rounding is HALF_UP only when scale is above 0, so "2.345" with scale 2
	 * gives 2.35.
	 */
	private double parseDouble(String dataObject, int scale) throws ConversionException
	{
		if (dataObject == null || dataObject.equals(""))
		{
			return 0;
		}
		try
		{

			Double result;
			if(locale.equals(DEFAULT_LOCALE))
				result = StringUtils.parseDouble(dataObject, 0.0);
			else
				result = StringUtils.parseDoubleLocale(dataObject, 0.0, locale);
			return roundDouble(scale, result);
		}
		catch (ConversionException e)
		{
			if (StringUtils.equalsIgnoreCase(dataObject, "true"))
			{
				return 1;
			}
			else if (StringUtils.equalsIgnoreCase(dataObject, "false"))
			{
				return 0;
			}
			else
			{
				throw e;
			}
		}
	}

	/**
	 * Works like parseDouble, but rounds through Float.toString so the decimal digits are the ones
	 * the float prints. 1.005f reads as "1.005", and scale 2 gives 1.01.
	 */
	private float parseFloat(String dataObject, int scale) throws ConversionException
	{
		if (dataObject == null || dataObject.equals(""))
		{
			return 0;
		}
		try
		{

			Float result;
			if(locale.equals(DEFAULT_LOCALE))
				result = StringUtils.parseFloat(dataObject, 0.0f);
			else
				result = StringUtils.parseFloatLocale(dataObject, 0.0f, locale);
			if (scale > 0 && ! result.isInfinite() && ! result.isNaN())
			{
				result = new BigDecimal(Float.toString(result)).setScale(scale, RoundingMode.HALF_UP).floatValue();
			}
			return result;
		}
		catch (ConversionException e)
		{
			if (StringUtils.equalsIgnoreCase(dataObject, "true"))
			{
				return 1;
			}
			else if (StringUtils.equalsIgnoreCase(dataObject, "false"))
			{
				return 0;
			}
			else
			{
				throw e;
			}
		}
	}


	/**
	 * Uses the same order as parseIntValue: for US, Short.parseShort and then the locale parser;
	 * for other locales, the locale parser only. The true/false fallback comes only after a
	 * ConversionException, and errorMessage is not used.
	 */
	private short parseShort(String dataObject, String errorMessage) throws ConversionException
	{
		if (dataObject == null || dataObject.equals(""))
		{
			return 0;
		}

		try
		{
			if(!locale.equals(DEFAULT_LOCALE))
				return StringUtils.parseShortLocale(dataObject, (short)0, locale);

			try
			{
				return Short.parseShort(dataObject);
			}
			catch (Exception e) {
				return StringUtils.parseShortLocale(dataObject, (short)0, locale);
			}
		}
		catch (ConversionException e)
		{
			if (StringUtils.equalsIgnoreCase(dataObject, "true"))
			{
				return 1;
			}
			else if (StringUtils.equalsIgnoreCase(dataObject, "false"))
			{
				return 0;
			}
			else
			{
				throw e;
			}
		}
	}

	/**
	 * Parses the text as a byte. Empty text gives 0.
	 * Otherwise a {@link ConversionException} is thrown if the text is not a number.
	 *
	 * @param dataObject
	 *            the data value.
	 * @return the datum as a byte.
	 * @throws ConversionException
	 *             if the text can not be converted to a number.
	 */
	private byte parseByte(String dataObject)
			throws ConversionException
	{
		// Unlike the other integer parsers, there is no "true"/"false" fallback, so those words
		// fail as bytes.
		if (dataObject == null || dataObject.equals(""))
		{
			return 0;
		}

		if(locale.equals(DEFAULT_LOCALE)){
			try{
				return Byte.parseByte(dataObject);
			} catch (Exception e) { 
				return StringUtils.parseByteLocale(dataObject, (byte)0, locale);  
			}
		}
		return StringUtils.parseByteLocale(dataObject, (byte)0, locale);  

	}

	/**
	 * Returns null for null or "". It tries parseDateWithOptions first, and DateParser only if
	 * that throws. A DateParser failure propagates to the caller. The tag records whether the
	 * value is date-only.
	 */
	private DateTimeValue parseDateValue(String str, boolean inUtcTime, String[] preferredFormats, boolean dateOnly) throws ConversionException
	{
		if (str == null || str.equals(""))
		{
			return null;
		}
		else
		{
			DateTimeValue dtv = null;
			try
			{
				dtv = parseDateWithOptions(str, inUtcTime, preferredFormats, dateOnly);
			}
			catch (Exception e)
			{
				DateParser dp = DateParser.parse(str);
				dtv = new DateTimeValue(dp.getResult());
			}
			// tag: 1 - date only, 0 - date and time
			if (dateOnly)
				dtv.setTag(1);
			else
				dtv.setTag(0);

			// truncate the milliseconds to the default timestamp scale
			if ( ! dateOnly && this.defaultTimestampScale > -1 && this.defaultTimestampScale < 3 )
			{
				// The divisor is 10^(3 - scale). With scale 1 and 456 ms, 456 % 100 = 56 is
				// subtracted, leaving 400. With scale 0 all milliseconds are removed.
				dtv.addMillis(0 - dtv.getMillisecond() % (int)Math.pow(10.0, 3 - this.defaultTimestampScale));
			}

			return dtv;
		}
	}

	/**
	 * Returns null for null or "". The first parser in the chain that succeeds wins, and if all of
	 * them fail the method throws one "Error parsing date value" error. Only the useRsbTime branch
	 * uses the preferred time formats.
	 */
	private Object parseTemporal(String value, String[] preferredTimeFormats) throws ConversionException{
		if (value == null || value.equals(""))
		{
			return null;
		}
		if (this.useRsbTime)
		{
			TimeOfDay timeValue = null;
			// Epoch numbers are tried only when a preferred date format named an epoch unit.
			// Non-numeric text gives null here and drops to the next parser.
			if (this.epochUnit != 0)
			{
				try
				{
					timeValue = parseTimeValue(value, this.epochUnit);
				}
				catch (Exception e) {} // just try the original
			}

			if ( timeValue == null )
			{
				try
				{
					timeValue = TimeOfDay.parse(value, this.timeOptions);
				}
				catch (Exception ignore) { }
			}

			if (timeValue == null)
			{
				try
				{
					timeValue = parseDurationTime(value);
				}
				catch (Exception ignore) { }
			}

			if (timeValue == null)
			{
				try
				{
					timeValue = parseTimeWithFormats(value, preferredTimeFormats);
				}
				catch (Exception ignore) { }
			}

			if (timeValue == null)
				throw ErrorFactory.createFormatted(ErrorCode.CORE, "Error parsing date value [{0}].", new Object[] { value });

			return timeValue;
		}
		else
		{
			DateTimeValue dtv = null;
			if ( this.epochUnit != 0 )
			{
				try
				{
					dtv = parseIntervalValue(value, getBaseTime(), this.epochUnit);
				}
 				catch (Exception ignore)  { } // just try the original
			}
			if ( dtv == null )
			{
				try
				{
					// Reads clock text such as "10:20:30.5 pm" added to the base date; see
					// parseIntervalTime.
					dtv = parseIntervalTime(value, getBaseTime(), this.useTimeZoneForTime);
				}
				catch (Exception ignore) { }
			}
			if ( dtv == null )
			{
				try
				{
					dtv = parseDuration(value, getBaseTime());
				}
				catch (Exception ignore) { }
			}
			if (dtv == null)
				throw ErrorFactory.createFormatted(ErrorCode.CORE, "Error parsing date value [{0}].", new Object[] { value });
			// Every successful result in this branch is marked time-only so toText uses
			// timeFormat.
			dtv.setTag(2); // time only

			return dtv;
		}
	}

	private byte[] parseBinary(String dataObject) throws ConversionException
	{
		if (dataObject == null)
			return null;

		// The format name is compared ignoring case. Any format other than BASE64 or HEXTEXT
		// returns the string's ISO-8859-1 bytes unchanged.
		if(StringUtils.equalsIgnoreCase("BASE64",binaryDataFormat))
		{
			return StringUtils.decodeBase64(dataObject);
		}
		else if(StringUtils.equalsIgnoreCase("HEXTEXT",binaryDataFormat))
			return StringUtils.decodeHex(StringUtils.getBytes(dataObject,"ISO-8859-1"));
		else	
			return StringUtils.getBytes(dataObject,"ISO-8859-1");	
	}

	public UUID parseUuid(String dataObject) throws Exception
	{
		return UUID.fromString(dataObject);
	}

	/**
	 * Uses the preferred date format list and the locale. A null list is passed through to
	 * DateTimeUtil.
	 */
	public LocalDateTime parseLocalDateTime(String dataObject) throws Exception
	{
		return DateTimeUtil.parse(dataObject, this.preferredDateFormats, this.locale);
	}

	/**
	 * Falls back to SystemClock.baseTime while the stored value is negative. The first call stores
	 * it, and later calls return that stored value.
	 */
	public long getBaseTime() {
		if (this.baseTime < 0 )
			this.baseTime = SystemClock.baseTime;
		return this.baseTime;
	}

	/**
	 * The date must match "MMM/dd/yyyy" and is read as UTC, so its ticks are its clock time, as
	 * SystemClock.baseTime's are. Text that is empty or fails to parse gives -1, which means unset.
	 */
	private static long parseBaseDate(String baseDateStr) {

		if (StringUtils.isNullOrEmpty(baseDateStr))
			return -1;

		try
		{
			// A ConversionException gives -1 below. Other exceptions from parseWithFormatUtc
			// propagate.
			return DateTimeValue.parseWithFormatUtc(baseDateStr, "MMM/dd/yyyy", true).getTicks();
		}
		catch (ConversionException ce)
		{
			return -1;
		}
	}


	private DateTimeValue parseDateWithOptions(String dataObject, boolean inUtcTime, String[] preferredFormats, boolean dateOnly) throws ConversionException
	{
		DateTimeValue dtv = null;
		// With UseGmtForDates, short values without a time part from a client are read as UTC.
		if(!dateOnly && this.useGmtForDates && (source == ValueSource.Client || source == ValueSource.Other) && !StringUtils.isNullOrEmpty(dataObject) && dataObject.length() <= 10 && dataObject.indexOf(':') == -1)
			inUtcTime = true;

		// Errors from parseAnyOf are dropped and treated like a null result. The fallback's own
		// exception is the one the caller sees.
		try
		{
			dtv = DateTimeValue.parseAnyOf(dataObject, preferredFormats, inUtcTime, preferNetDateFormat, true, this.locale, dateOnly, checkNumericDateRanges);
		}
		catch (Exception ignore) {}

		if (dtv == null)
			dtv = DateTimeValue.parseWithLocaleFlag(dataObject, inUtcTime, this.locale);

		return dtv;
	}

	/**
	 * Tries the preferred formats first. If that fails or gives null, parseWithLocale runs and its
	 * exception propagates.
	 */
	private TimeOfDay parseTimeWithFormats(String dataObject, String[] preferredFormats) throws ConversionException
	{
		TimeOfDay tod = null;
		try
		{
			tod = TimeOfDay.parseAnyOf(dataObject, preferredFormats, this.preferNetTimeFormat, true, this.locale);
		}
		catch (Exception ignore) {}

		if (tod == null)
			tod = TimeOfDay.parseWithLocale(dataObject, this.locale);

		return tod;
	}

	/**
	 * Reads [days.]hours:minutes[:seconds[.fraction]], optionally preceded by 'T', then spaces,
	 * then an optional sign with am/pm or an offset. Ticks are added to baseDate and whole days
	 * are added afterwards. For example "2:30:15.5 pm" gives 2:30:15.500 plus 12 hours, that is
	 * 14:30:15.500 on the base date. Null or "" returns baseDate itself, and text without ':'
	 * throws.
	 */
	public static DateTimeValue parseIntervalTime(String objStr, long baseDate, boolean useTimeZone) throws ConversionException
	{
		if (StringUtils.isNullOrEmpty(objStr))
		{
			return new DateTimeValue(baseDate);
		}

		int strLen = objStr.length();
		int colonPos = objStr.indexOf(':');
		if ( colonPos == -1 )
			throw ErrorFactory.createFormatted(ErrorCode.CORE, "Error parsing date value [{0}].", new Object[] { objStr });

		int i = colonPos+1;
		// a period before the first colon separates the days
		int periodPos = objStr.indexOf('.');
		// A '.' after the first colon belongs to the seconds fraction and not to the days.
		if (periodPos > colonPos)
			periodPos = -1;

		int secondColonPos = objStr.indexOf(':',i);
		if (secondColonPos > -1)
		{
			i = secondColonPos + 1;
		}
		int decimalPos = -1;
		int fractionEnd = -1;

		// Scans the digits after the last colon, notes the last '.', and stops at a space or any
		// non-digit.
		while ( i < strLen )
		{
			char currChar = objStr.charAt(i);
			if (currChar == '.')
				decimalPos = i;
			else if (currChar == ' ' || currChar < '0' || currChar > '9')
				break;
			i++;
		}

		if (decimalPos == -1)
		{
			// With no fraction, the scan end marks the last field. "10:20" takes it as the second
			// colon, so "20" becomes minutes. "10:20:30" takes it as the decimal point, so "30"
			// becomes seconds.
			if (secondColonPos == -1)
				secondColonPos = i;
			else
				decimalPos = i;
		}
		else
			fractionEnd = i;

		// Skip the spaces before the meridian or offset
		while (i < strLen && objStr.charAt(i) == ' ')  i++;

		int sign = '+';
		if ( i < strLen )
		{
			if ( objStr.charAt(i) == '-' )
			{
				sign = '-';
				i++;
			}
			else if ( objStr.charAt(i) == '+' )
			{
				i++;
			}
		}

		String meridianStr = null;
		if ( i < strLen )
			meridianStr = objStr.substring(i,strLen);

		int dayPos =0;
		int timePos = objStr.indexOf('T');
		if ( timePos > 0 && timePos < colonPos)
		{
			dayPos = timePos + 1;
		}
		String daysStr = null;
		String minsStr = null;
		String secsStr = null;
		String millisStr = null;

		if ( periodPos > 0 )
		{
			daysStr = objStr.substring(dayPos, periodPos);
			dayPos =  periodPos + 1;
		}

		String hoursStr = objStr.substring(dayPos, colonPos);
		int spacePos = hoursStr.lastIndexOf(" ");
		// Only the text after the last space is kept as hours, so a leading date part such as "D
		// 10:20" is dropped.
		if (spacePos > -1)
			hoursStr = hoursStr.substring(spacePos + 1);

		int pos = colonPos + 1;
		if ( secondColonPos > 0 )
		{
			minsStr = objStr.substring(pos, secondColonPos);
			pos = secondColonPos + 1;
		}

		if ( decimalPos > 0 )
		{
			secsStr = objStr.substring(pos, decimalPos);
			pos = decimalPos + 1;
		}

		if ( fractionEnd > 0 )
		{
			String fraction = objStr.substring(pos, fractionEnd);

			// The fraction is padded or cut to three digits of milliseconds: ".5" gives 500 and
			// ".1234" gives 123.
			char arr[] = new char[3];
			for(int a = 0; a < 3 ; a++ )
				if (a< fraction.length())
					arr[a] = fraction.charAt(a);
				else
					arr[a] = '0';
			millisStr = new String(arr);
		}

		try {
			// Days become hours, so "1.02:00" gives 26 hours. The ticks use 26 % 24 = 2, and
			// addDays adds 26 / 24 = 1 day.
			int days = daysStr == null ? 0 : Integer.parseInt(daysStr);
			int hours = Integer.parseInt(hoursStr) + days*24;
			int mins = minsStr == null ? 0 : Integer.parseInt(minsStr);
			int secs = secsStr == null ? 0 : Integer.parseInt(secsStr);
			int millis = millisStr == null ? 0 : Integer.parseInt(millisStr);

			// ticks of 100 nanoseconds
			long timeTicks = hours % 24 * 10000000L * 3600L + mins * 10000000L * 60L +
					secs * 10000000L + millis * 10000L + baseDate;

			DateTimeValue temp = new DateTimeValue(timeTicks,false,true);
			temp.addDays(hours/24);
			// am/pm and offsets apply only when useTimeZone is set. "pm" adds 12 hours before
			// noon, "am" takes 12 hours off at 12 o'clock, and anything else is read as an offset.
			if ( useTimeZone && ! StringUtils.isNullOrEmpty(meridianStr) )
			{
				// "pm" adds 12 hours before noon, so "2:00 pm" becomes 14:00. "am" at hour 12
				// takes 12 hours off, so "12:15 am" becomes 0:15.
				if (StringUtils.equalsIgnoreCase("pm", meridianStr))
				{
					if (hours % 24 < 12)
						temp.addHours(12);
				}
				else if ( ! StringUtils.equalsIgnoreCase("am", meridianStr) )
				{
					// check timezone
					if(StringUtils.equalsIgnoreCase("z", meridianStr))
						meridianStr = "0000";
					// strip the colon
					String offsetStr = StringUtils.replace(meridianStr, ":", "");
					if (offsetStr.length() > 4)
						throw ErrorFactory.createFormatted(ErrorCode.CORE, "Error parsing date value [{0}].", new Object[] { objStr });

					char arr1[] = new char[4];
					for(int a = 0; a < 4 ; a++ )
						if (a< offsetStr.length())
							arr1[a] = offsetStr.charAt(a);
						else
							arr1[a] = '0';
					offsetStr = new String(arr1);

					int mtoff = Integer.parseInt(offsetStr.substring(0,2));
					int moff = Integer.parseInt(offsetStr.substring(2,4));

					if ( sign == '-' )
					{
						mtoff = -mtoff;
						moff = -moff;
					}
					temp = temp.withOffset(mtoff, moff, 0);
				}
				else if (hours % 24 == 12)
				{
					temp.addHours(-12);
				}
			}
			return temp;
		}
		catch (Exception ex)
		{
			throw ErrorFactory.createWithCause(ErrorCode.CORE, ex,"Error parsing date value [{0}].",new Object[]{objStr});
		}
	}

	/**
	 * Non-numeric text returns null so parseTemporal can try its next parser. Unit 1 counts 100 ns
	 * ticks from year 1, turned into milliseconds by dividing by 10000. Unit 2 reads Unix
	 * milliseconds as UTC. Any other unit gives null.
	 */
	private static DateTimeValue parseIntervalValue(String dataObject, long baseDate, int unit) throws ConversionException
	{
		long timeTicks;
		try
		{
			timeTicks = Long.parseLong(dataObject);
		} catch (NumberFormatException nfe) {
			return null;
		}

		if (1 == unit)
		{
			DateTimeValue dtv = new DateTimeValue(1,1,1,0,0,0);
			dtv.addMillisLong(timeTicks/10000L);
			return dtv;
		}
		else if ( 2 == unit )
		{
			return DateTimeValue.fromUnixMillis(timeTicks, true);  // use UTC since that is what epoch time is in
		}
		else
			return null;
	}

	/**
	 * Non-numeric text or an unknown unit gives null. For unit 1, 36000000000 ticks are 3600000
	 * ms, which is 1:00:00.000. Unit 2 goes through java.sql.Time with the number as Unix
	 * milliseconds.
	 */
	private static  TimeOfDay parseTimeValue(String dataObject, int unit) throws ConversionException
	{
		long timeTicks;
		try
		{
			timeTicks = Long.parseLong(dataObject);
		} catch (NumberFormatException nfe) {
			return null;
		}

		if (1 == unit)
		{
			long ms = timeTicks/ 10000L;
			return TimeOfDay.of((int) (ms / 1000 / 3600), (int) ((ms / 1000 % 3600) / 60),
					(int) ((ms / 1000 % 3600) % 60), (int) (ms % 1000));

		}
		else if ( 2 == unit )
		{
			Time t = new Time(timeTicks);
			return TimeOfDay.fromTime(t);
		}
		else
			return null;
	}

	/**
	 * Only the hour, minute, second and millisecond parts are used. Hours of 24 or more roll over
	 * as whole days, as in parseIntervalTime.
	 */
	private static DateTimeValue parseDuration(String objStr, long baseDate) throws ConversionException
	{
		int[] parts = splitIntervalParts(objStr);
		int hours = parts[4];
		int mins = parts[5];
		int secs = parts[6];
		int millis = parts[7];
		long timeTicks = hours % 24 * 10000000L * 3600L + mins * 10000000L * 60L +
				secs * 10000000L + millis * 10000L + baseDate;
		DateTimeValue dtv = new DateTimeValue(timeTicks, false, true);
		dtv.addDays(hours / 24);
		return dtv;
	}

	/**
	 * Passes the duration's hour, minute, second and millisecond parts to TimeOfDay.of unchanged.
	 * The sign, year, month and day are not used.
	 */
	private static TimeOfDay parseDurationTime(String objStr) throws ConversionException
	{
		int[] parts = splitIntervalParts(objStr);
		return TimeOfDay.of(parts[4], parts[5], parts[6], parts[7]);
	}

   public static Locale parseDefaultLocale(String localeString) throws ConversionException {
		return findLocale(localeString,Locale.getDefault());
	}

	public static Locale parseUsLocale(String localeString) throws ConversionException {
	
		 return findLocale(localeString,Locale.US);
	}
	
	/**
	 * Null or "" returns defaultLocale, and "Current" (any case) returns the JVM default.
	 * Otherwise '-' becomes '_' and the text is compared, ignoring case, with each available
	 * locale's toString, so "en-US" matches en_US. No match throws "not supported".
	 */
	private static Locale findLocale(String localeString,Locale defaultLocale) throws ConversionException{
		// 	Current = Default, returning default if empty or null
		boolean isEmpty = StringUtils.isNullOrEmpty(localeString);
		if(isEmpty)
			return defaultLocale;
        
		if (localeString.equalsIgnoreCase("Current")) {
			return Locale.getDefault();
		}
		localeString = localeString.replace("-", "_");
		Locale[] locArray = Locale.getAvailableLocales();
        for(Locale loc : locArray){
        	if(localeString.equalsIgnoreCase(loc.toString())) {
        		return loc;
        	}
        }
	    throw ErrorFactory.createFormatted(ErrorCode.CORE, "The culture setting [{0}] is not supported.", new Object[] { localeString });
	}
	

	// Splits an ISO 8601 duration (P...) into sign, year, month, day, hour, minute, second and millisecond.
	private static int[] splitIntervalParts(String objStr) throws ConversionException
	{
		if (StringUtils.isNullOrEmpty(objStr))
			throw ErrorFactory.createFormatted(ErrorCode.CORE, "Error parsing date value [{0}].", new Object[] { "" });
		String normalized = objStr.trim().toUpperCase();

		if (!normalized.startsWith("P") && !normalized.startsWith("-P"))
			throw ErrorFactory.createFormatted(ErrorCode.CORE, "Error parsing date value [{0}].", new Object[] { objStr });

		int tsign = 0;
		int year = 0;
		int month = 0;
		int day = 0;
		int hour = 0;
		int min = 0;
		int sec = 0;
		int milli = 0;
		boolean istime = false;

		StringBuilder tmpBuff = new StringBuilder();
		char[] charArray = normalized.toCharArray();
		// The digits collect in the buffer until a designator letter reads them. 'M' means months
		// before 'T' and minutes after it. "PT1H30M15.25S" gives hour 1, minute 30, second 15 and
		// millisecond 250. A '-' anywhere sets the sign, and a letter that is not a designator is
		// buffered and makes the next number parse fail.
		for(char c : charArray) {
			if(c == '-')
				tsign = 1;
			else if(c=='P') {
				//do no action
			}
			else if(c=='Y') {
				year = Integer.parseInt(tmpBuff.toString());
				tmpBuff.delete(0, tmpBuff.length());
			}
			else if(c=='M' && !istime) {
				month = Integer.parseInt(tmpBuff.toString());
				tmpBuff.delete(0, tmpBuff.length());
			}
			else if(c=='D') {
				day = Integer.parseInt(tmpBuff.toString());
				tmpBuff.delete(0, tmpBuff.length());
			}
			else if(c=='T'){
				istime = true;
			}
			else if(c=='H') {
				hour = Integer.parseInt(tmpBuff.toString());
				tmpBuff.delete(0, tmpBuff.length());
			}
			else if(c=='M' && istime) {
				min = Integer.parseInt(tmpBuff.toString());
				tmpBuff.delete(0, tmpBuff.length());
			}
			else if(c=='S') {
				String tmpStr = tmpBuff.toString();
				int indx = tmpStr.indexOf(".");
				if(indx > -1) {
					sec = Integer.parseInt(tmpStr.substring(0, indx));
					milli = (int)(Double.parseDouble("0"+tmpStr.substring(indx, tmpStr.length()))*1000);
				}
				else {
					sec = Integer.parseInt(tmpStr);
				}
				tmpBuff.delete(0, tmpBuff.length());
			}
			else
				tmpBuff.append(c);
		}

		return new int[]{tsign, year, month,  day, hour, min, sec, milli};


	}

	/**
	 * Always HALF_UP, whatever roundingMode says. A scale of 0 or less, infinity and NaN are
	 * returned unchanged. BigDecimal.valueOf uses the double's shortest decimal form, so 2.345
	 * rounds to 2.35.
	 */
	private static double roundDouble(int scale, Double value)
	{
		if (scale > 0 && ! value.isInfinite() && ! value.isNaN())
		{
			value = BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).doubleValue();
		}
		return value;
	}

	private static float roundFloat(int scale, Float value)
	{
		if (scale > 0 && ! value.isInfinite() && ! value.isNaN())
		{
			value = new BigDecimal(Float.toString(value)).setScale(scale, RoundingMode.HALF_UP).floatValue();
		}
		return value;
	}

	/**
	 * A scale of -1 leaves the value untouched. Raising the scale is exact and happens only with
	 * appendZeroSuffixToDecimal, so 1.5 with scale 3 becomes 1.500 or stays 1.5. Lowering it
	 * rounds with roundingMode: 1.25 with scale 1 gives 1.2 under HALF_EVEN and 1.3 under HALF_UP.
	 */
	private BigDecimal roundDecimal(int scale, BigDecimal value){
		if (scale > -1 && value != null)
		{
			if (scale > value.scale()){
				if(appendZeroSuffixToDecimal)
					value = value.setScale(scale);
			}
			else
			{
				value = value.setScale(scale, roundingModeCode(roundingMode));
			}
		}
		return value;
	}

	public Object convertDecimal(Object obj, BigDecimal retValOnNull) throws Exception {
		// Scale -1 means no rounding and no padding.
		return convertDecimalScale(obj ,retValOnNull, -1);
	}


	/**
	 * Text goes through convertText as DECIMAL with the given scale. Other objects go to
	 * toBigDecimal.
	 */
	public Object convertDecimalScale(Object obj, BigDecimal retValOnNull, int scale) throws Exception {
		if (obj == null)
			return retValOnNull;
		if (obj instanceof String)
			return convertText(obj.toString(),Types.DECIMAL, scale);
		else {
			return toBigDecimal(obj, scale);
		}
	}

	/**
	 * The first chain handles BigDecimal and DateTimeValue ticks, and none of the second chain's
	 * types match those two, so they keep their value. Boolean returns ONE or ZERO without
	 * rounding. Time and Date give their milliseconds. Unsupported types throw.
	 */
	public BigDecimal toBigDecimal(Object obj, int scale) throws Exception {
		BigDecimal retVal = null;
		if (obj instanceof BigDecimal)
			retVal = (BigDecimal)obj;
		else if (obj instanceof DateTimeValue)
			 retVal = BigDecimal.valueOf(((DateTimeValue)obj).getTicks());

		if (obj instanceof Double)
			retVal = BigDecimal.valueOf((Double) obj);
		else if (obj instanceof Float)
			retVal = BigDecimal.valueOf((Float)obj);
		else if (obj instanceof Integer)
			retVal = BigDecimal.valueOf((Integer)obj);
		else if (obj instanceof Long)
			retVal = BigDecimal.valueOf((Long)obj);
		else if (obj instanceof Short)
			retVal = BigDecimal.valueOf((Short)obj);
		else if (obj instanceof Byte)
			retVal = BigDecimal.valueOf((Byte)obj);
		else if (obj instanceof Boolean)
			return (Boolean)obj ? BigDecimal.ONE : BigDecimal.ZERO;
		else if (obj instanceof Time)
			retVal = BigDecimal.valueOf((double)((Time)obj).getTime());
		else if (obj instanceof Date)
			retVal = BigDecimal.valueOf((double)((Date)obj).getTime());

		if (retVal == null)
			throw ErrorFactory.create(ErrorCode.CORE,
					MessageFormatter.format("It doesn't support to convert the '{0}' to '{1}'.",
							obj.getClass().toString(), "Decimal"));
		return roundDecimal(scale, retVal);
	}

	public Object convertDouble(Object obj, double retValOnNull) throws Exception {
		// Scale 0 means roundDouble leaves the value as it is.
		return convertDoubleScale(obj, retValOnNull, 0) ;
	}

	public Object convertDoubleScale(Object obj, double retValOnNull, int scale) throws Exception {
		if (obj == null)
			return retValOnNull;
		if (obj instanceof String)
			return convertText(obj.toString(),Types.DOUBLE,scale);
		return toDouble(obj, scale);
	}

	/**
	 * Boolean returns 1 or 0 directly and skips rounding. Other supported types become a double
	 * and then go through roundDouble.
	 */
	public double toDouble(Object obj, int scale) throws Exception {
		Double retVal = null;
		if (obj instanceof Double)
			retVal = (Double)obj;
		else if (obj instanceof DateTimeValue)
			retVal = (double)((DateTimeValue)obj).getTicks();
		else if (obj instanceof BigDecimal)
			retVal = ((BigDecimal)obj).doubleValue();
		else if (obj instanceof Float)
			retVal = (double)(Float)obj;
		else if (obj instanceof Integer)
			retVal = (double)(Integer)obj;
		else if (obj instanceof Long)
			retVal = (double)(Long)obj;
		else if (obj instanceof Short)
			retVal = (double)(Short)obj;
		else if (obj instanceof Byte)
			retVal = (double)(Byte)obj;
		else if (obj instanceof Boolean)
			return ((Boolean)obj) ? 1 : 0;
		else if (obj instanceof Time)
			retVal = (double)((Time)obj).getTime();
		else if (obj instanceof Date)
			retVal = (double)((Date)obj).getTime();

		if (retVal != null) {
			return roundDouble(scale, retVal);
		} else {
			throw ErrorFactory.create(ErrorCode.CORE,
				MessageFormatter.format("It doesn't support to convert the '{0}' to '{1}'.",
				obj.getClass().toString(), "Double"));
		}
	}

	  public Object convertFloat(Object obj, float retValOnNull) throws Exception {
		// Scale 0 leaves the float unrounded.
		return	convertFloatScale(obj, retValOnNull, 0);
	  }

	public Object convertFloatScale(Object obj, float retValOnNull, int scale) throws Exception {
		if (obj == null)
			return retValOnNull;
		if (obj instanceof String)
			return convertText(obj.toString(),Types.FLOAT,scale);
		return toFloat(obj, scale);
	}

	/**
	 * The types are checked in order, and a Boolean returns 1 or 0 unrounded. Anything not listed
	 * throws after the chain.
	 */
	public float toFloat(Object obj, int scale) throws Exception {
		Float retVal = null;
		if (obj instanceof Float) {
			retVal = (Float)obj;
		} else if (obj instanceof DateTimeValue) {
			retVal = (float)((DateTimeValue)obj).getTicks();
		} else if (obj instanceof BigDecimal) {
			retVal = ((BigDecimal)obj).floatValue();
		} else if (obj instanceof Double) {
			retVal = (float)((Double)obj).doubleValue();
		} else if (obj instanceof Short) {
			retVal = (float)((Short)obj).shortValue();
		} else if (obj instanceof Integer) {
			retVal = (float)((Integer)obj);
		} else if (obj instanceof Long) {
			retVal = (float)((Long)obj).longValue();
		} else if (obj instanceof Byte) {
			retVal = (float)((Byte)obj).byteValue();
		} else if (obj instanceof Time) {
			retVal = (float)((Time)obj).getTime();
		} else if (obj instanceof Date) {
			retVal = (float)((Date)obj).getTime();
		} else if (obj instanceof Boolean) {
			return ((Boolean)obj) ? 1 : 0;
		}

		if (retVal != null) {
			return roundFloat(scale,retVal);
		} else  {
			throw ErrorFactory.create(ErrorCode.CORE,
				MessageFormatter.format("It doesn't support to convert the '{0}' to '{1}'.",
				obj.getClass().toString(), "Float"));
		}
	}

	  /**
	   * An Integer is returned as the same object. Text is parsed as INTEGER, and other types go
	   * through toInt.
	   */
	  public Object convertInt(Object obj, int retValOnNull) throws Exception {
		if (obj == null)
			return retValOnNull;
		if (obj instanceof String)
			return convertText(obj.toString(),Types.INTEGER,0);
		if (obj instanceof Integer)
			return obj;
		return toInt(obj);
	  }

	/**
	 * Conversions follow Java's narrowing rules. Long, ticks and millisecond values keep their low
	 * 32 bits, and double and float casts truncate toward zero and clamp at the int range, so 2.9
	 * gives 2.
	 */
	public int toInt(Object obj) throws Exception {
		if (obj instanceof DateTimeValue)
			return (int)((DateTimeValue)obj).getTicks();
		else if (obj instanceof BigDecimal)
			return ((BigDecimal)obj).intValue();
		else if (obj instanceof Double)
			return (int)((Double)obj).doubleValue();
		else if (obj instanceof Float)
			return (int)((Float)obj).floatValue();
		else if (obj instanceof Long)
			return (int)((Long)obj).longValue();
		else if (obj instanceof Short)
			return ((Short)obj).shortValue();
		else if (obj instanceof Byte)
			return ((Byte)obj).byteValue();
		else if (obj instanceof Time)
			return (int)((Time)obj).getTime();
		else if (obj instanceof Date)
			return (int)((Date)obj).getTime();
		else if (obj instanceof Boolean)
			return ((Boolean)obj) ? 1 : 0;

		throw ErrorFactory.create(ErrorCode.CORE,
			MessageFormatter.format("It doesn't support to convert the '{0}' to '{1}'.",
			obj.getClass().toString(), "Integer"));
	}

	  /**
	   * A Long is returned as the same object. Text is parsed as BIGINT, and other types go
	   * through toLong.
	   */
	  public Object convertLong(Object obj, long retValOnNull) throws Exception {
		if (obj == null)
			return retValOnNull;
		if (obj instanceof String)
			return convertText(obj.toString(),Types.BIGINT,0);
		if (obj instanceof Long)
			return obj;
		return toLong(obj);
	  }

	/**
	 * Floating values truncate toward zero, so -2.9 gives -2. BigDecimal.longValue drops the
	 * fraction and keeps the low 64 bits.
	 */
	public long toLong(Object obj) throws Exception {
		if (obj instanceof DateTimeValue)
			return ((DateTimeValue)obj).getTicks();
		else if (obj instanceof BigDecimal)
			return(((BigDecimal)obj).longValue());
		else if (obj instanceof Double)
			return (long)((Double)obj).doubleValue();
		else if (obj instanceof Float)
			return (long)((Float)obj).floatValue();
		else if (obj instanceof Integer)
			return ((Integer)obj).longValue();
		else if (obj instanceof Short)
			return ((Short)obj).shortValue();
		else if (obj instanceof Byte)
			return ((Byte)obj).byteValue();
		else if (obj instanceof Time)
			return ((Time)obj).getTime();
		else if (obj instanceof Date)
			return ((Date)obj).getTime();
		else if (obj instanceof Boolean)
			return ((Boolean)obj) ? 1 : 0;
		else
			throw ErrorFactory.create(ErrorCode.CORE,
				MessageFormatter.format("It doesn't support to convert the '{0}' to '{1}'.",
				obj.getClass().toString(), "LONG"));
	}

	  /**
	   * A Short is returned as the same object. Text is parsed as SMALLINT, and other types go
	   * through toShort.
	   */
	  public Object convertShort(Object obj, short retValOnNull) throws Exception {
		if (obj == null)
			return retValOnNull;
		if (obj instanceof String)
			return convertText((String)obj,Types.SMALLINT,0);
		if (obj instanceof Short)
			return obj;
		return toShort(obj);
	  }

	/**
	 * Integral values keep their low 16 bits, so Integer 70000 gives 4464, which is 70000 - 65536.
	 */
	public short toShort(Object obj) throws Exception {
		if (obj instanceof DateTimeValue)
			return (short)((DateTimeValue)obj).getTicks();
		else if (obj instanceof BigDecimal)
			return ((BigDecimal)obj).shortValue();
		else if (obj instanceof Double)
			return (short)((Double)obj).doubleValue();
		else if (obj instanceof Float)
			return (short)((Float)obj).floatValue();
		else if (obj instanceof Integer)
			return (short)((Integer)obj).intValue();
		else if (obj instanceof Long)
			return (short)((Long)obj).longValue();
		else if (obj instanceof Byte)
			return (short)((Byte)obj).byteValue();
		else if (obj instanceof Time)
			return (short)((Time)obj).getTime();
		else if (obj instanceof Date)
			return (short)((Date)obj).getTime();
		else if (obj instanceof Boolean)
			return (short)(((Boolean)obj) ? 1 : 0);

		throw ErrorFactory.create(ErrorCode.CORE,
			MessageFormatter.format("It doesn't support to convert the '{0}' to '{1}'.",
			obj.getClass().toString(), "SHORT"));	
	}

	  /**
	   * A Byte is returned as the same object. Text is parsed as TINYINT, and other types go
	   * through toByte.
	   */
	  public Object convertByte(Object obj, byte retValOnNull) throws Exception {
		if (obj == null)
			return retValOnNull;
		if (obj instanceof String)
			return convertText(obj.toString(),Types.TINYINT,0);
		if (obj instanceof Byte)
			return obj;
		return toByte(obj);
	  }

	/**
	 * Integral values keep their low 8 bits, so Integer 300 gives 44.
	 */
	public byte toByte(Object obj) throws Exception {
		if (obj instanceof DateTimeValue)
			return (byte)((DateTimeValue)obj).getTicks();
		else if (obj instanceof BigDecimal)
			return((BigDecimal)obj).byteValue();
		else if (obj instanceof Integer)
			return (byte)(int)(Integer)obj;
		else if (obj instanceof Double)
			return (byte)((Double)obj).doubleValue();
		else if (obj instanceof Float)
			return (byte)((Float)obj).floatValue();
		else if (obj instanceof Long)
			return (byte)((Long)obj).longValue();
		else if (obj instanceof Short)
			return (byte)((Short)obj).shortValue();
		else if (obj instanceof Time)
			return (byte)((Time)obj).getTime();
		else if (obj instanceof Date)
			return (byte)((Date)obj).getTime();
		else if (obj instanceof Boolean)
			return (byte)(((Boolean)obj) ? 1 : 0);

		throw ErrorFactory.create(ErrorCode.CORE,
			MessageFormatter.format("It doesn't support to convert the '{0}' to '{1}'.",
			obj.getClass().toString(), "BYTE"));
	}

	/**
	 * Text is decoded by parseBinary according to binaryDataFormat. A single Byte becomes a
	 * one-element array.
	 */
	public Object convertBinary(Object obj, byte[] retValOnNull) throws Exception {
		if (obj == null)
			return retValOnNull;
		if (obj instanceof String)
			return convertText(obj.toString(),Types.BINARY,0);
		if (obj instanceof byte[])
			return obj;
		if (obj instanceof Byte)
			return new byte[]{(Byte)obj};

		throw ErrorFactory.create(ErrorCode.CORE,
			MessageFormatter.format("It doesn't support to convert the '{0}' to '{1}'.",
			obj.getClass().toString(), "BINARY"));
	}

   /**
    * A null charset means the platform default charset. Types other than byte[] and String raise a
    * "sql:function" error.
    */
   public byte[] toBytesWithCharset(Object obj, Charset charset, byte[] defValue) throws Exception {
      if (obj == null) {
    		return defValue;
    	}
  		if (obj instanceof byte[]) {
  			return (byte[])obj;
  		} else if (obj instanceof String){	
  			if(charset == null)
  				charset = Charset.defaultCharset();
  			return StringUtils.encodeString((String)obj, charset);
      } else {
    		throw  MessageFormatter.createError("sql:function", "Unable to cast [{0}] to a binary.", new Object[] {obj.toString()});
    	}    	
    }
	  /**
	   * A Boolean is returned as the same object. Text is parsed through StringUtils.parseBoolean,
	   * and other types go through toBoolean.
	   */
	  public Object convertBoolean(Object obj, boolean retValOnNull) throws Exception {
		if (obj == null)
			return retValOnNull;
		if (obj instanceof String)
			return convertText(obj.toString(),Types.BOOLEAN,0);
		if (obj instanceof Boolean)
			return obj;
		return toBoolean(obj);
	  }

	/**
	 * Any non-zero number, tick count or millisecond value gives true. Boolean input is not
	 * handled here because convertBoolean returns it first.
	 */
	public boolean toBoolean(Object obj) throws Exception {
		if (obj instanceof DateTimeValue)
			return ((DateTimeValue)obj).getTicks() != 0;
		else if (obj instanceof BigDecimal)
			return Double.compare(((BigDecimal)obj).doubleValue(), 0) != 0;
		else if (obj instanceof Double)
			return Double.compare(((Double)obj).doubleValue(), 0) != 0;
		else if (obj instanceof Float)
			return Float.compare(((Float)obj).floatValue(), 0) != 0;
		else if (obj instanceof Integer)
			return 0 != (Integer)obj;
		else if (obj instanceof Short)
			return 0 != (Short)obj;
		else if (obj instanceof Byte)
			return 0 != (Byte)obj;
		else if (obj instanceof Long)
			return 0 != (Long)obj;
		else if (obj instanceof Time)
			return 0 != ((Time)obj).getTime();
		else if (obj instanceof Date)
			return 0 != ((Date)obj).getTime();

		throw ErrorFactory.create(ErrorCode.CORE,
			MessageFormatter.format("It doesn't support to convert the '{0}' to '{1}'.",
			obj.getClass().toString(), "Boolean"));
	}

	public Object convertDate(Object obj, DateTimeValue retValOnNull) throws Exception {
		// Numbers are read as local ticks and text as non-UTC, because inUtcTime is false.
		return convertDateWithFlag(obj,retValOnNull, false);
      }

	/**
	 * Text takes the TIMESTAMP path of convertTextValue, which also applies convertToGmt. A
	 * TimeOfDay becomes that time on year 1 with tag 0. Numbers go through toLong, which drops any
	 * fraction, and are read as ticks. Time values are read as Unix milliseconds. Date and
	 * LocalDateTime use their own conversions.
	 */
	public Object convertDateWithFlag(Object obj, DateTimeValue retValOnNull, boolean inUtcTime) throws Exception {
		if (obj == null)
			return retValOnNull;
		if (obj instanceof String)
			return convertTextValue((String)obj,Types.TIMESTAMP,0, inUtcTime);
		if (obj instanceof DateTimeValue)
			return obj;
		if (obj instanceof TimeOfDay) {
			TimeOfDay tod = (TimeOfDay)obj;
			DateTimeValue dtv = new DateTimeValue(1,1,1,tod.getHour(), tod.getMinute(),
			tod.getSecond(), tod.getMillisecond());
			dtv.setTag(0);
			return dtv;
		}
		// check for numbers and time stamps
		if (obj instanceof Float 
			|| obj instanceof Double 
			|| obj instanceof Integer 
			|| obj instanceof Short 
			|| obj instanceof Byte
			|| obj instanceof Long)
			return DateTimeValue.fromTicks(((Long)convertLong(obj, 0)).longValue(), ! inUtcTime);
		if (obj instanceof Time)
			return DateTimeValue.fromUnixMillis(((Time)obj).getTime(), ! inUtcTime);
		if (obj instanceof Date)
			return new DateTimeValue((Date)obj);
		if (obj instanceof LocalDateTime) {

			return fromLocalDateTime((LocalDateTime) obj);
		}

		throw ErrorFactory.create(ErrorCode.CORE,
			MessageFormatter.format("It doesn't support to convert the '{0}' to '{1}'.",
			obj.getClass().toString(), "Date"));
	}

	/**
	 * Text is parsed as DATE. A DateTimeValue with tag 1 is returned as is, and any other
	 * DateTimeValue is rebuilt as date-only, which drops its time. Every other type throws,
	 * including java.util.Date.
	 */
	public Object convertDateOnly(Object obj, DateTimeValue retValOnNull) throws Exception {
		if (obj == null)
			return retValOnNull;
		if (obj instanceof String)
			return convertText((String)obj,Types.DATE,0);
		if (obj instanceof DateTimeValue) {
			DateTimeValue currDate = (DateTimeValue)obj;
			if (currDate.getTag() == 1)
				return currDate;
			else
				return createDate(currDate.getYear(), currDate.getMonth(), currDate.getDayOfMonth());
		}

		throw ErrorFactory.create(ErrorCode.CORE,
			MessageFormatter.format("It doesn't support to convert the '{0}' to '{1}'.",
			obj.getClass().toString(), "Date"));
	}

	/**
	 * DateTimeValue and TimeOfDay pass through unchanged. Text is parsed by parseTemporal, and
	 * numbers first go through toLong.
	 */
	public Object convertDateTime(Object obj, DateTimeValue retValOnNull) throws Exception {
		if (obj == null)
			return retValOnNull;
		if (obj instanceof String)
			return convertText((String)obj,Types.TIME,0);
		if (obj instanceof DateTimeValue)
			return obj;
		if (obj instanceof TimeOfDay)
			return obj;
		// check for numbers and time stamps
		if (obj instanceof Float 
			|| obj instanceof Double 
			|| obj instanceof Integer 
			|| obj instanceof Short 
			|| obj instanceof Byte
			|| obj instanceof Long) {
				return new DateTimeValue(((Long)convertLong(obj, 0)).longValue());
		}
		if (obj instanceof Time)
			return new DateTimeValue((Time)obj);
		if (obj instanceof Date)
			return new DateTimeValue((Date)obj);

		throw ErrorFactory.create(ErrorCode.CORE,
			MessageFormatter.format("It doesn't support to convert the '{0}' to '{1}'.",
			obj.getClass().toString(), "Date"));
	}


public Object convertUuid(Object obj) throws Exception {
	  if (obj instanceof String)
	      return parseUuid((String)obj);
	  if (obj instanceof UUID)
	      return obj;
	  
	  // Only exactly 16 bytes are accepted. Bytes 0 to 7 form the most significant half in
	  // big-endian order, and bytes 8 to 15 form the least significant half. Any other length
	  // throws below.
	  if (obj instanceof byte[] && ((byte[])obj).length == 16) {
		  byte p[] = (byte[])obj;
		  long msb = 0;
		  long lsb = 0;
		  for (int j=0 ;j<8;j++)
			  msb = (msb << 8) | ( p[j] & 0xff);
		  for (int k = 8; k<16; k++)
			  lsb = (lsb << 8) | ( p[k] & 0xff);
		  return new UUID(msb,lsb);
	  }
	  
	  throw ErrorFactory.create(ErrorCode.CORE,
				MessageFormatter.format("It doesn't support to convert the '{0}' to '{1}'.",
						obj.getClass().toString(), "UUID"));
	}

	/**
	 * Text comes back unchanged because the VARCHAR path returns it as is. Any other object is
	 * printed by toText with the matching date, time or number pattern.
	 */
	public String convertString(Object obj, String retValOnNull) throws Exception {
		if (obj == null)
			return retValOnNull;
		if (obj instanceof String)
			return (String)convertText((String)obj, Types.VARCHAR, 0);
		return toText(obj);
	}

	/**
	 * Text is parsed with the preferred date formats and the locale, a LocalDateTime passes
	 * through, and every other type throws.
	 */
	private Object convertLocalDateTime(Object obj) throws Exception {
		if (obj == null)
			return null;
		if (obj instanceof String)
			return convertText((String)obj, 132183, 0);
		if (obj instanceof LocalDateTime)
			return obj;

		throw ErrorFactory.create(ErrorCode.CORE,
				MessageFormatter.format("It doesn't support to convert the '{0}' to '{1}'.",
						obj.getClass().toString(), "LocalDateTime"));
	}

	/**
	 * Delegates to copy(), so a clone shares the same arrays and TimeOptions with the original and
	 * gets its own format objects.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return copy();
	}


}
