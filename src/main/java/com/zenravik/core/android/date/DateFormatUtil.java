package com.zenravik.core.android.date;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.threeten.bp.DateTimeUtils;
import org.threeten.bp.DayOfWeek;
import org.threeten.bp.Duration;
import org.threeten.bp.LocalDate;
import org.threeten.bp.Month;
import org.threeten.bp.Year;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.TextStyle;

public class DateFormatUtil {

	/**
	 * Returns the day of month, between 1 and 31.
	 */
	public static int formatDayNumber(Date day) {
		// Formats with pattern "d" and parses the result back, giving 1 to 31 in the system
		// default zone.
		return Integer.parseInt(getDayNumberFormatter().format(DateConvertUtil.asLocalDate(day)));
	}

	/**
	 * Returns the day of month, between 1 and 31.
	 */
	public static int formatDayNumber(ZonedDateTime day) { return formatDayNumber(DateConvertUtil.asDate(day)); }

	/**
	 * Returns three letter day name of specified day
	 */
	public static String formatDayName(Date day) {
		return DayOfWeek
				.from(DateConvertUtil.asLocalDate(day))
				.getDisplayName(TextStyle.SHORT, getLocale());
	}

	/**
	 * Returns full day name of specified day
	 */
	public static String formatFullDayName(ZonedDateTime day) {
		return DayOfWeek
				.from(day)
				.getDisplayName(TextStyle.FULL, getLocale());
	}

	public static String formatDayName(ZonedDateTime day) { return formatDayName(DateConvertUtil.asDate(day)); }

	public static String toRelativeDayNameFormat(Context context, ZonedDateTime day) {
		// LocalDate.from uses the argument's own zone, while LocalDate.now() uses the system zone.
		// Yesterday, today and tomorrow return the full weekday name.
		LocalDate localDate = LocalDate.from(day);
		if (localDate.isEqual(LocalDate.now()) || localDate.isEqual(LocalDate.now().plusDays(1)) || localDate.isEqual(LocalDate.now().minusDays(1)))
			return formatFullDayName(day);

		// Any other day gets a relative span string, rounded to whole days.
		return DateUtils.getRelativeTimeSpanString(
				DateTimeUtils.toDate(day.toInstant()).getTime(),
				DateTimeUtils.toDate(ZonedDateTime.now().toInstant()).getTime(),
				DateUtils.DAY_IN_MILLIS,
				DateUtils.FORMAT_ABBREV_WEEKDAY).toString();
	}

	public static String formatMonthName(Date day) {
		return Month.from(DateConvertUtil.asLocalDate(day)).getDisplayName(TextStyle.FULL, getLocale());
	}

	public static String formatMonthName(ZonedDateTime day) { return formatMonthName(DateConvertUtil.asDate(day)); }

	/**
	 * Returns three letter month name of specified day
	 */
	public static String formatShortMonthName(Date day) {
		return Month.from(DateConvertUtil.asLocalDate(day)).getDisplayName(TextStyle.SHORT, getLocale());
	}

	/**
	 * Returns three letter month name of specified day
	 */
	public static String formatShortMonthName(ZonedDateTime day) {
		return Month.from(day).getDisplayName(TextStyle.SHORT, getLocale());
	}

	public static String formatYear(ZonedDateTime day) { return Year.from(day).toString(); }

	/**
	 * Formats the time duration between the given instances using the given unit names.<br/>
	 * Example: Start: 25.06.2018 15:00 Uhr, End: 26.06.2018 16:10 Uhr, result: 1 Tag 1 Stunden 10 Minuten<br/>
	 * If one unit is zero, then it isn't included in the result.
	 */
	public static String formatDuration(
			ZonedDateTime start,
			ZonedDateTime end,
			String dayUnit,
			String hourUnit,
			String minuteUnit) {

		if (start == null || end == null) return "";

		// Sub-second parts are dropped.
		Duration diff = Duration.between(start, end);
		long diffAsSeconds = diff.getSeconds();

		// Worked example: 90,600 s gives 1 day. Then 25 h minus 24 h leaves 1 hour, and 1,510 min
		// minus 1,440 minus 60 leaves 10 minutes.
		long diffInDays = TimeUnit.DAYS.convert(diffAsSeconds, TimeUnit.SECONDS);
		long diffInHours = TimeUnit.HOURS.convert(diffAsSeconds, TimeUnit.SECONDS)
				- TimeUnit.HOURS.convert(diffInDays, TimeUnit.DAYS);
		long diffInMinutes = TimeUnit.MINUTES.convert(diffAsSeconds, TimeUnit.SECONDS)
				- TimeUnit.MINUTES.convert(diffInDays, TimeUnit.DAYS)
				- TimeUnit.MINUTES.convert(diffInHours, TimeUnit.HOURS);

		// Each unit name is appended right after its number with no space, so "1", "d" gives "1d".
		StringBuilder str = new StringBuilder();
		appendUnit(str, diffInDays, dayUnit);
		appendUnit(str, diffInHours, hourUnit);
		appendUnit(str, diffInMinutes, minuteUnit);

		return str.toString();
	}

	// region Private Stuff
	private static Locale getLocale() { return Locale.getDefault(); }

	private static DateTimeFormatter getDayNumberFormatter() { return DateTimeFormatter.ofPattern("d", getLocale()); }

	private static void appendUnit(StringBuilder str, long unitValue, String unitName) {
		// Zero and negative values are skipped. So if end is not after start, or the gap is under
		// a minute, the result is "".
		if (unitValue > 0) {
			// Adds a space only between units, never before the first one.
			if (!str.toString().isEmpty()) str.append(" ");
			str.append(unitValue);
			str.append(unitName);
		}
	}
	// endregion Private Stuff
}
