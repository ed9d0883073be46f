/*
 * Converts between date strings and Date objects using formatters shared through DateUtility,
 * locking each formatter while its time zone is set and it is used. getDate tries the hub
 * date-time pattern, then, for UTC only, a zulu pattern, then a date-only pattern; it logs only
 * when all of them fail. isTimeWithinWindow builds on getDate. formatForDB writes with the same
 * hub formatter and zone, so getDate can read its output back. Creating an instance resets the
 * shared formatters to UTC.
 */
package com.pelnenix.bearing.client.model;

import com.pelnenix.util.CCLogger;
import com.pelnenix.util.date.DateFormatterConstants;
import com.pelnenix.util.date.DateUtility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class SyncDateHelper
{
    private static final String TAG = SyncDateHelper.class.getSimpleName();

    SyncDateHelper()
    {
        initHubDateFormatter();
    }

    /**
     * A null string returns null without logging, and a null zone means UTC. The zone is set and
     * the parse done under one lock on the shared formatter, because another thread could
     * otherwise change its zone between the two calls.
     */
    public static Date getDate(String dateTimeString, TimeZone tz)
    {
        if (dateTimeString == null)
        {
            return null;
        }

        Date date;
        synchronized (DateUtility.HUB_DATE_FORMATTER)
        {
            if (tz == null)
            {
                tz = DateFormatterConstants.UTC_TZ;
            }
            DateUtility.HUB_DATE_FORMATTER.setTimeZone(tz);
            date = parseDateTimeString(dateTimeString, DateUtility.HUB_DATE_FORMATTER);
        }
        // The date-only fallback runs after the hub lock is released and takes its own lock on the
        // date-only formatter.
        if (date == null)
        {
            // try date-only format
            date = parseDateOnlyString(dateTimeString, tz);
        }

        if (date == null)
        {
            CCLogger.error(TAG, "getDate: failed to parse string to date.  string= " + dateTimeString);
        }
        return date;
    }

    /**
     * The window is half-open: for start 1000 and end 2000, millis 1000 is inside and 2000 is
     * outside. If either bound cannot be parsed, the result is false.
     */
    public static boolean isTimeWithinWindow(long millis, String startString, String endString, TimeZone tz)
    {
        Date start = getDate(startString, tz);
        Date end = getDate(endString, tz);
        return (start != null && end != null && millis >= start.getTime() && millis < end.getTime());
    }

    private static Date parseDateTimeString(String dateTimeString, SimpleDateFormat formatter)
    {
        Date date = null;
        if (dateTimeString == null)
        {
            return null;
        }
        try
        {
            date = formatter.parse(dateTimeString);
        }
        catch (ParseException ignore)
        {
            // try ZULU format if the formatter is using UTC time zone
            if (formatter.getTimeZone().equals(DateFormatterConstants.UTC_TZ))
            {
                // The zulu retry happens only when the hub formatter's zone equals UTC, so a
                // caller passing any other zone gets no second pattern. The zulu formatter is
                // given that same zone before it parses.
                SimpleDateFormat zuluFormatter = DateUtility.ZULU_DATE_FORMATTER;
                try
                {
                    // use the time zone provided for the HUB_DATE_FORMATTER
                    zuluFormatter.setTimeZone(formatter.getTimeZone());
                    date = zuluFormatter.parse(dateTimeString);
                }
                catch (ParseException e)
                {
                    // ignore
                }
            }
        }
        // Returns null when both attempts fail. The parse errors are swallowed so that getDate can
        // go on to the date-only pattern.
        return date;
    }

    private static Date parseDateOnlyString(String dateTimeString, TimeZone tz)
    {
        if (dateTimeString == null)
        {
            return null;
        }
        if (tz == null)
        {
            tz = DateFormatterConstants.UTC_TZ;
        }
        Date date = null;
        synchronized (DateUtility.DATE_ONLY_FORMATTER_DB)
        {
            try
            {
                DateUtility.DATE_ONLY_FORMATTER_DB.setTimeZone(tz);
                date = DateUtility.DATE_ONLY_FORMATTER_DB.parse(dateTimeString);
            }
            catch (ParseException e)
            {
                // A string that matches no pattern is logged twice, once here and again in
                // getDate.
                CCLogger.error(TAG, "parseDateTimeString",  String.format("Error [dateTimeString=%s, Error message = %s", dateTimeString, e.getLocalizedMessage()), e);
            }
        }
        return date;
    }

    /**
     * A null zone means UTC, matching getDate, so a string written here reads back with the same
     * zone.
     */
    public static String formatForDB(Date date, TimeZone tz)
    {
        if (tz == null)
        {
            tz = DateFormatterConstants.UTC_TZ;
        }
        synchronized (DateUtility.HUB_DATE_FORMATTER)
        {
            DateUtility.HUB_DATE_FORMATTER.setTimeZone(tz);
            return DateUtility.HUB_DATE_FORMATTER.format(date);
        }
    }

    /**
     * Returns the String representation of the provided date in "yyyy-MM-dd" format,
     * using the device default time zone.
     */
    protected String formatForDbDateOnly(Date date)
    {
        // A new formatter is built on each call and never shared, so no lock is taken. Unlike the
        // other methods, it uses the device default zone.
        SimpleDateFormat localFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        localFormatter.setTimeZone(TimeZone.getDefault());
        return localFormatter.format(date);
    }


    /**
     * Each shared formatter's zone is changed only when it is not already UTC.
     */
    private void initHubDateFormatter()
    {
        TimeZone utcTZ = DateFormatterConstants.UTC_TZ;
        // ensure that the shared formatters use UTC
        // if not, lock and set it
        if (!DateUtility.HUB_DATE_FORMATTER.getTimeZone().equals(utcTZ)) {
            synchronized (this) {
                DateUtility.HUB_DATE_FORMATTER.setTimeZone(utcTZ);
            }
        }
        if (!DateUtility.DATE_ONLY_FORMATTER_DB.getTimeZone().equals(utcTZ)) {
            synchronized (this) {
                DateUtility.DATE_ONLY_FORMATTER_DB.setTimeZone(utcTZ);
            }
        }
        if (!DateUtility.ISO8601_FULL_FORMATTER.getTimeZone().equals(utcTZ)) {
            synchronized (this) {
                DateUtility.ISO8601_FULL_FORMATTER.setTimeZone(utcTZ);
            }
        }
    }
}
