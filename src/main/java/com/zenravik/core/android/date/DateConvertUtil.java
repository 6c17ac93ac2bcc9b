/*
 * Converts between java.util.Date and ThreeTen backport date types by way of epoch milliseconds
 * and an Instant. Overloads without a zone use ZoneId.systemDefault(). LocalDate values are
 * anchored at the start of their day in the chosen zone. The conversion methods return null for a
 * null argument.
 */
package com.zenravik.core.android.date;

import java.util.Date;

import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

public class DateConvertUtil {

	public static LocalDate asLocalDate(Date date) { return asLocalDate(date, ZoneId.systemDefault()); }

	public static LocalDate asLocalDate(Date date, ZoneId zone) {
		if (date == null) return null;
		// A Date holds only epoch millis, so the zone picks the calendar day: 23:30 in UTC is
		// already the next day in UTC+2.
		return Instant.ofEpochMilli(date.getTime()).atZone(zone).toLocalDate();
	}

	public static LocalDateTime asLocalDateTime(Date date) {
		return asLocalDateTime(date, ZoneId.systemDefault());
	}

	public static LocalDateTime asLocalDateTime(Date date, ZoneId zone) {
		if (date == null) return null;
		return Instant.ofEpochMilli(date.getTime()).atZone(zone).toLocalDateTime();
	}

	public static Instant asInstant(Date date) {
		if (date == null) return null;
		return Instant.ofEpochMilli(date.getTime());
	}

	public static ZonedDateTime asZonedDateTime(Date date) {
		return asZonedDateTime(date, ZoneId.systemDefault());
	}

	public static ZonedDateTime asZonedDateTime(Date date, ZoneId zoneId) {
		if (date == null) return null;
		return asInstant(date).atZone(zoneId);
	}

	public static ZonedDateTime asZonedDateTime(LocalDate localDate) {
		if (localDate == null) return null;
		// Takes the first instant of that day in the system zone, which is later than midnight
		// when a transition skips midnight.
		return localDate.atStartOfDay(ZoneId.systemDefault());
	}

	public static Instant asInstant(LocalDate localDate) {
		return asInstant(localDate, ZoneId.systemDefault());
	}

	public static Instant asInstant(LocalDate localDate, ZoneId zone) {
		if (localDate == null) return null;
		return localDate.atStartOfDay(zone).toInstant();
	}

	public static Date asDate(LocalDate localDate) {
		Instant instant = asInstant(localDate);
		if (instant == null) return null;
		// toEpochMilli truncates, so sub-millisecond precision is lost.
		return new Date(instant.toEpochMilli());
	}

	public static Date asDate(ZonedDateTime zonedDateTime) {
		if (zonedDateTime == null) return null;
		Instant instant = zonedDateTime.toInstant();
		if (instant == null) return null;
		return new Date(instant.toEpochMilli());
	}

	/**
	 * Returns date with the same date as given, but time 00:00:00.
	 */
	public static Date asSameDay(ZonedDateTime zonedDateTime) {
		if (zonedDateTime == null) return null;

		// Keeps the calendar day as seen in the value's own zone but takes midnight in the system
		// zone: 00:30 in UTC+9 keeps its UTC+9 day even though in UTC that instant falls on the
		// previous day.
		Instant instant = LocalDate.ofYearDay(zonedDateTime.getYear(), zonedDateTime.getDayOfYear())
				.atStartOfDay(ZoneId.systemDefault())
				.toInstant();

		return new Date(instant.toEpochMilli());
	}

	/**
	 * A null argument throws NullPointerException here.
	 */
	public static LocalDate toTomorrow(LocalDate localDate) { return localDate.plusDays(1); }

}
