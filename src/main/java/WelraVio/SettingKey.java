package WelraVio;

/**
 * Names of the typed settings held by {@link Settings}.
 */
public enum SettingKey
{
	/**
	 * These are for typed settings only. Raw settings use text names, never these keys.
	 */
	UseGMTForDates,
	UseTimeZoneForTime,
	ReportsGMTTime,
	PreferNETDateFormat,
	PreferNETTimeFormat,
	UseRSBTime,
	CheckNumericDateRanges,
	SourceDatetimeStringFormat,
	SourceLocalDatetimeStringFormat,
	BinaryDataFormat,
	PreferredDateFormats,
	PreferredTimeFormats
}
