/*
 * Exposes one shared UTC TimeZone constant, obtained once via TimeZone.getTimeZone.
 */
package com.pelnenix.util.date;

import java.util.TimeZone;

public interface DateFormatterConstants {

    public static final TimeZone UTC_TZ = TimeZone.getTimeZone("UTC");
}
