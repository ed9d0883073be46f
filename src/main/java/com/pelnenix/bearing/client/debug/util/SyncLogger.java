package com.pelnenix.bearing.client.debug.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.date.DateFormatterConstants;
import com.pelnenix.util.date.DateUtility;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;

/**
 * Keeps a log of the down syncs (start and end, raw responses, errors) in the file {@value #LOG_FILE_NAME} of the
 * app's files directory, for debugging. Only debuggable builds have a sync logger; errors go to the system log in
 * every build.
 */
public class SyncLogger {
    private static final String TAG = SyncLogger.class.getSimpleName();

    static final String LOG_FILE_NAME = "sync_log.txt";

    /** The log is started anew once it is bigger than this. */
    private static final long MAX_LOG_LENGTH = 2 * 1024 * 1024;

    private static volatile SyncLogger instance;

    private final File logFile;
    private long startTime;

    private SyncLogger(@NonNull File logFile) {
        this.logFile = logFile;
    }

    /**
     * @return the sync logger, or null when the build is not debuggable
     */
    @Nullable
    public static SyncLogger getSyncLogger() {
        if (instance == null) {
            Context context = ApplicationDelegate.getContext();
            if (context == null || (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
                return null;
            }
            synchronized (SyncLogger.class) {
                if (instance == null) {
                    instance = new SyncLogger(new File(context.getFilesDir(), LOG_FILE_NAME));
                }
            }
        }
        return instance;
    }

    /** @return the sync log's file, or null when the build is not debuggable */
    @Nullable
    public static File getLogFile() {
        SyncLogger logger = getSyncLogger();
        return logger == null ? null : logger.logFile;
    }

    public static void logError(String tag, String method, String message) {
        logError(tag, method, message, null);
    }

    /**
     * Logs a sync error to the system log and, in debuggable builds, to the sync log.
     */
    public static void logError(String tag, String method, String message, @Nullable Exception e) {
        CCLogger.error(tag, method, message, e, false);
        SyncLogger logger = getSyncLogger();
        if (logger != null) {
            logger.write(String.format("ERROR %s.%s: %s%s", tag, method, message, e == null ? "" : " - " + e));
        }
    }

    public void logStartTime(long time) {
        startTime = time;
        write("----- Sync started -----");
    }

    public void logEndTime(long time) {
        write(String.format(Locale.US, "----- Sync finished after %d ms -----", time - startTime));
    }

    /**
     * Logs the raw rows a sync request returned.
     */
    public void logResponse(String url, @NonNull JSONArray response) {
        write(String.format(Locale.US, "GET %s -> %d rows%n%s", url, response.length(), response));
    }

    private synchronized void write(String entry) {
        boolean append = logFile.length() < MAX_LOG_LENGTH;
        try (Writer writer = new FileWriter(logFile, append)) {
            writer.write(DateUtility.localDateStringForDateAndFormat(new Date(), DateUtility.HUB_DATE_FORMATTER, DateFormatterConstants.UTC_TZ));
            writer.write(' ');
            writer.write(entry);
            writer.write('\n');
        } catch (IOException e) {
            CCLogger.warn(TAG, "write", "Could not write the sync log: " + e.getMessage());
        }
    }
}
