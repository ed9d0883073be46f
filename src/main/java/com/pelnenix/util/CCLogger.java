/*
 * Each overload resolves its tag and message through the two private helpers, then writes at one
 * level: error, warn, debug (log), info or verbose. The one-argument error and warn overloads use
 * the fixed tag "CCLogger". Only the five-argument error overload can forward to ErrorTracker; the
 * four-argument one calls it with report set to true.
 */
package com.pelnenix.util;

import android.util.Log;

/**
 * Static logger for the app: every call goes to {@link Log}, tagged with the caller's tag or class.
 * Errors that carry an exception are also handed to the {@link ErrorTracker} unless the caller says not to.
 */
public final class CCLogger {

    private CCLogger() {
    }

    /**
     * A Class tag becomes its simple name, so CCLogger.class gives "CCLogger"; any other tag goes
     * through String.valueOf, so a null tag logs as "null".
     */
    private static String tag(Object tag) {
        return tag instanceof Class ? ((Class<?>) tag).getSimpleName() : String.valueOf(tag);
    }

    /**
     * With method "launchSurvey" and message "no survey", the result is "launchSurvey: no survey";
     * a null method leaves just the message.
     */
    private static String message(String method, String message) {
        return method == null ? String.valueOf(message) : method + ": " + message;
    }

    public static void error(String message) {
        Log.e("CCLogger", String.valueOf(message));
    }

    public static void error(Object tag, String message) {
        Log.e(tag(tag), String.valueOf(message));
    }

    public static void error(Object tag, String method, String message) {
        Log.e(tag(tag), message(method, message));
    }

    public static void error(Object tag, String method, String message, Throwable throwable) {
        error(tag, method, message, throwable, true);
    }

    public static void error(Object tag, String method, String message, Throwable throwable, boolean report) {
        Log.e(tag(tag), message(method, message), throwable);
        // Only Exceptions are forwarded: an Error or a null throwable is written to Log but fails
        // the instanceof test.
        if (report && throwable instanceof Exception) {
            ErrorTracker.logSilentException((Exception) throwable, null);
        }
    }

    public static void warn(String message) {
        Log.w("CCLogger", String.valueOf(message));
    }

    public static void warn(Object tag, String message) {
        Log.w(tag(tag), String.valueOf(message));
    }

    public static void warn(Object tag, String method, String message) {
        Log.w(tag(tag), message(method, message));
    }

    public static void log(Object tag, String method, String message) {
        Log.d(tag(tag), message(method, message));
    }

    public static void info(Object tag, String method, String message) {
        Log.i(tag(tag), message(method, message));
    }

    public static void verbose(Object tag, String method, String message) {
        Log.v(tag(tag), message(method, message));
    }
}
