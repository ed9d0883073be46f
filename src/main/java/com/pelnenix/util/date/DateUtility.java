package com.pelnenix.util.date;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.util.CCLogger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parsing, formatting and comparing of dates. The shared formatters are not thread safe: lock on them while
 * changing their time zone and using them (as {@code SyncDateHelper} does).
 */
public final class DateUtility implements DateFormatterConstants {

    private static final String TAG = "DateUtility";

    /** Date-times as the databases and the hub store them, e.g. {@code 2024-05-01 13:30:00.000}. */
    public static final SimpleDateFormat HUB_DATE_FORMATTER = utcFormatter("yyyy-MM-dd HH:mm:ss.SSS");
    /** Dates without a time, e.g. an event's {@code start_date}. */
    public static final SimpleDateFormat DATE_ONLY_FORMATTER_DB = utcFormatter("yyyy-MM-dd");
    /** ISO 8601 with milliseconds and a numeric offset, e.g. {@code 2024-05-01T13:30:00.000+0000}. */
    public static final SimpleDateFormat ISO8601_FULL_FORMATTER = utcFormatter("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    /** UTC date-times as the server sends them, e.g. {@code 2024-05-01T13:30:00Z}. */
    public static final SimpleDateFormat ZULU_DATE_FORMATTER = utcFormatter("yyyy-MM-dd'T'HH:mm:ss'Z'");

    private static final String REST_URL_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    /** An HTTP {@code Date} header, e.g. {@code Fri, 11 Dec 2026 07:26:09 GMT}. */
    private static final String HTTP_DATE_FORMAT = "EEE, dd MMM yyyy HH:mm:ss zzz";
    private static final long DAYS_SHOWN_AS_ELAPSED = 7;
    // date [T| ]time[.fraction] [Z|+hh[:]mm]
    private static final Pattern DATE_TIME = Pattern.compile(
            "^(\\d{4})-(\\d{1,2})-(\\d{1,2})(?:[T ](\\d{1,2}):(\\d{2})(?::(\\d{2})(?:[.,](\\d+))?)?)?\\s*(Z|[+-]\\d{2}(?::?\\d{2})?)?$");

    private DateUtility() {
    }

    private static SimpleDateFormat utcFormatter(String pattern) {
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.US);
        formatter.setTimeZone(UTC_TZ);
        return formatter;
    }

    // region parse

    /**
     * Parses the date-time formats the server and the databases use (hub, ISO 8601 with {@code T}, fraction and
     * {@code Z} or an offset, date only) and HTTP {@code Date} headers. Values without an offset are read as UTC.
     *
     * @return the date, or null if the string is empty or not a date
     */
    @Nullable
    public static Date stringToDate(@Nullable String dateString) {
        return stringToDate(dateString, UTC_TZ);
    }

    @Nullable
    private static Date stringToDate(@Nullable String dateString, TimeZone defaultTimeZone) {
        if (TextUtils.isEmpty(dateString)) {
            return null;
        }
        Matcher m = DATE_TIME.matcher(dateString.trim());
        if (!m.matches()) {
            return stringToDate(dateString.trim(), UTC_TZ, HTTP_DATE_FORMAT);
        }
        TimeZone tz = defaultTimeZone;
        String zone = m.group(8);
        if (zone != null) {
            tz = "Z".equals(zone) ? UTC_TZ : TimeZone.getTimeZone("GMT" + (zone.length() == 3 ? zone + ":00" : zone));
        }
        Calendar calendar = new GregorianCalendar(tz, Locale.US);
        calendar.clear();
        calendar.setLenient(false);
        String fraction = m.group(7) == null ? "0" : (m.group(7) + "00").substring(0, 3);
        calendar.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)),
                intOrZero(m.group(4)), intOrZero(m.group(5)), intOrZero(m.group(6)));
        calendar.set(Calendar.MILLISECOND, Integer.parseInt(fraction));
        try {
            return calendar.getTime();
        } catch (IllegalArgumentException e) {
            CCLogger.warn(TAG, "stringToDate", "not a valid date: " + dateString);
            return null;
        }
    }

    private static int intOrZero(@Nullable String value) {
        return value == null ? 0 : Integer.parseInt(value);
    }

    /**
     * Parses the string with the pattern in the time zone.
     *
     * @return the date, or null if the string doesn't match the pattern
     */
    @Nullable
    public static Date stringToDate(@Nullable String dateString, @Nullable TimeZone timeZone, String format) {
        return stringToDate(dateString, timeZone, new String[]{format});
    }

    /**
     * Parses the string with the first of the patterns that matches it, in the time zone (UTC if null).
     *
     * @return the date, or null if no pattern matches
     */
    @Nullable
    public static Date stringToDate(@Nullable String dateString, @Nullable TimeZone timeZone, String[] formats) {
        if (TextUtils.isEmpty(dateString) || formats == null) {
            return null;
        }
        for (String format : formats) {
            SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.US);
            formatter.setTimeZone(timeZone == null ? UTC_TZ : timeZone);
            try {
                return formatter.parse(dateString);
            } catch (ParseException ignored) {
                // try the next format
            }
        }
        CCLogger.warn(TAG, "stringToDate", String.format("%s matches none of the formats", dateString));
        return null;
    }

    /**
     * @return a calendar in the formatter's time zone set to the parsed date, or null if the string can't be parsed
     */
    @Nullable
    public static Calendar parseDate(@Nullable String dateString, SimpleDateFormat format) {
        if (TextUtils.isEmpty(dateString)) {
            return null;
        }
        synchronized (format) {
            try {
                Date date = format.parse(dateString);
                Calendar calendar = Calendar.getInstance(format.getTimeZone());
                calendar.setTime(date);
                return calendar;
            } catch (ParseException e) {
                CCLogger.warn(TAG, "parseDate", String.format("can't parse %s: %s", dateString, e.getLocalizedMessage()));
                return null;
            }
        }
    }

    // endregion
    // region format

    /**
     * Formats the date with the (shared) formatter in the time zone, leaving the formatter's time zone unchanged.
     */
    public static String localDateStringForDateAndFormat(Date date, SimpleDateFormat format, TimeZone timeZone) {
        synchronized (format) {
            TimeZone previous = format.getTimeZone();
            format.setTimeZone(timeZone == null ? UTC_TZ : timeZone);
            try {
                return format.format(date);
            } finally {
                format.setTimeZone(previous);
            }
        }
    }

    /**
     * @return the date in UTC as REST query parameters and JSON bodies carry it, e.g. {@code 2024-05-01T13:30:00Z}
     */
    public static String formatDatetimeForRESTURL(Date date) {
        return utcFormatter(REST_URL_FORMAT).format(date);
    }

    /** @return the calendar's time formatted with the formatter, or an empty string for no calendar */
    public static String formatDate(@Nullable Calendar calendar, SimpleDateFormat format) {
        return calendar == null ? "" : formatDate(calendar.getTime(), format);
    }

    /** @return the date formatted with the formatter, or an empty string for no date */
    public static String formatDate(@Nullable Date date, SimpleDateFormat format) {
        if (date == null) {
            return "";
        }
        synchronized (format) {
            return format.format(date);
        }
    }

    /** @return the date in the selected event's time zone, with the pattern in the user's locale */
    public static String formattedTimestamp(String format, Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());
        formatter.setTimeZone(Event.getSelectedEventTimeZone());
        return formatter.format(date);
    }

    /** @return the time of day in the time zone, in the device's 12/24 hour style, or an empty string for no date */
    public static String formatTimeOnly(@Nullable Date date, @Nullable TimeZone timeZone) {
        return date == null ? "" : timeFormatter(timeZone).format(date);
    }

    /**
     * Formats start and end as the databases store them ({@link #HUB_DATE_FORMATTER} pattern, in the selected event's
     * time zone), with dates.
     */
    public static String formatDisplayableStartAndEndDate(@Nullable String startDatetime, @Nullable String endDatetime) {
        TimeZone timeZone = Event.getSelectedEventTimeZone();
        return formatDisplayableStartAndEndDate(parseLocal(startDatetime, timeZone), parseLocal(endDatetime, timeZone), timeZone, true);
    }

    @Nullable
    private static Date parseLocal(@Nullable String datetime, TimeZone timeZone) {
        return stringToDate(datetime, timeZone);
    }

    /** Formats start and end with dates, e.g. {@code Wed, May 1, 1:30 PM - 2:30 PM}. */
    public static String formatDisplayableStartAndEndDate(@Nullable Date start, @Nullable Date end, @Nullable TimeZone timeZone) {
        return formatDisplayableStartAndEndDate(start, end, timeZone, true);
    }

    /**
     * Formats start and end in the time zone: {@code 1:30 PM - 2:30 PM}, led by the day ({@code Wed, May 1, })
     * if includeDate; an end on another day gets its own day. A missing start or end is left out.
     */
    public static String formatDisplayableStartAndEndDate(@Nullable Date start, @Nullable Date end, @Nullable TimeZone timeZone, boolean includeDate) {
        if (start == null && end == null) {
            return "";
        }
        SimpleDateFormat time = timeFormatter(timeZone);
        SimpleDateFormat day = new SimpleDateFormat("EEE, MMM d", Locale.getDefault());
        day.setTimeZone(time.getTimeZone());
        StringBuilder result = new StringBuilder();
        Date first = start != null ? start : end;
        if (includeDate) {
            result.append(day.format(first)).append(", ");
        }
        result.append(time.format(first));
        if (start != null && end != null) {
            result.append(" - ");
            if (!day.format(start).equals(day.format(end)) || !isSameYear(start, end, time.getTimeZone())) {
                result.append(day.format(end)).append(", ");
            }
            result.append(time.format(end));
        }
        return result.toString();
    }

    private static boolean isSameYear(Date a, Date b, TimeZone timeZone) {
        Calendar ca = Calendar.getInstance(timeZone);
        ca.setTime(a);
        Calendar cb = Calendar.getInstance(timeZone);
        cb.setTime(b);
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR);
    }

    private static SimpleDateFormat timeFormatter(@Nullable TimeZone timeZone) {
        Context context = ApplicationDelegate.getContext();
        boolean is24Hour = context != null && android.text.format.DateFormat.is24HourFormat(context);
        SimpleDateFormat formatter = new SimpleDateFormat(is24Hour ? "HH:mm" : "h:mm a", Locale.getDefault());
        formatter.setTimeZone(timeZone == null ? TimeZone.getDefault() : timeZone);
        return formatter;
    }

    // endregion
    // region compare

    /** @return the whole minutes from end to start (positive when end is before start) */
    public static int differenceInMinutes(Date start, Date end) {
        return (int) TimeUnit.MILLISECONDS.toMinutes(start.getTime() - end.getTime());
    }

    /** @return whether both calendars fall on the same day, each in its own time zone (true if both are null) */
    public static boolean isSameDay(@Nullable Calendar first, @Nullable Calendar second) {
        if (first == null || second == null) {
            return first == second;
        }
        return first.get(Calendar.ERA) == second.get(Calendar.ERA)
                && first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }

    /** @return whether the calendar's day is today in its time zone */
    public static boolean isToday(@Nullable Calendar calendar) {
        return calendar != null && isSameDay(calendar, Calendar.getInstance(calendar.getTimeZone()));
    }

    /** @return whether the calendar's day is yesterday in its time zone */
    public static boolean isYesterday(@Nullable Calendar calendar) {
        if (calendar == null) {
            return false;
        }
        Calendar yesterday = Calendar.getInstance(calendar.getTimeZone());
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        return isSameDay(calendar, yesterday);
    }

    /**
     * @return the default start of a new custom schedule item: the next full hour after the date, in the time zone
     */
    @Nullable
    public static Date getCustomActivityStartDateTime(@Nullable Date date, @Nullable TimeZone timeZone) {
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance(timeZone == null ? TimeZone.getDefault() : timeZone);
        calendar.setTime(date);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.HOUR_OF_DAY, 1);
        return calendar.getTime();
    }

    // endregion
    // region elapsed time

    private static long elapsedMillis(@Nullable Date since) {
        return since == null ? 0 : Math.max(0, System.currentTimeMillis() - since.getTime());
    }

    /** @return whole seconds since the date (0 for no date or a date in the future) */
    public static long getElapsedTimeInSecondsSinceCreation(@Nullable Date since) {
        return getElapsedTimeInSecondsSinceCreation(since, false);
    }

    /** @return seconds since the date, a started second counting as a whole one if roundUp */
    public static long getElapsedTimeInSecondsSinceCreation(@Nullable Date since, boolean roundUp) {
        long millis = elapsedMillis(since);
        return roundUp ? (millis + 999) / 1000 : millis / 1000;
    }

    public static long getElapsedTimeInMinutesSinceCreation(@Nullable Date since) {
        return TimeUnit.MILLISECONDS.toMinutes(elapsedMillis(since));
    }

    public static long getElapsedTimeInHoursSinceCreation(@Nullable Date since) {
        return TimeUnit.MILLISECONDS.toHours(elapsedMillis(since));
    }

    /**
     * @return the time since the date in its largest unit ({@code 5 minutes}, {@code 1 day}, labels from the
     * {@code timestamp_*} plurals), or the date itself once it is more than a week old; empty for no date
     */
    public static String getElapsedTimeInSmartFormat(@Nullable Date since) {
        if (since == null) {
            return "";
        }
        Context context = ApplicationDelegate.getContext();
        long millis = elapsedMillis(since);
        long days = TimeUnit.MILLISECONDS.toDays(millis);
        if (days >= DAYS_SHOWN_AS_ELAPSED) {
            return android.text.format.DateFormat.getMediumDateFormat(context).format(since);
        }
        Resources resources = context.getResources();
        if (days > 0) {
            return quantity(resources, R.plurals.timestamp_day, days);
        }
        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        if (hours > 0) {
            return quantity(resources, R.plurals.timestamp_hour, hours);
        }
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
        if (minutes > 0) {
            return quantity(resources, R.plurals.timestamp_minute, minutes);
        }
        return quantity(resources, R.plurals.timestamp_second, TimeUnit.MILLISECONDS.toSeconds(millis));
    }

    private static String quantity(Resources resources, int pluralsId, long count) {
        return count + " " + resources.getQuantityString(pluralsId, (int) count);
    }

    // endregion
}
