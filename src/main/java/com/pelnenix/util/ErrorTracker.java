/*
 * Wraps the New Relic agent for error and crash reporting. initTracker looks up an application
 * token from the environment string resource, notes whether tracking is enabled, and starts the
 * agent with crash reporting and a build id. The build id joins a build version, read once from a
 * raw resource and cached, with three string resources. openTracker, closeTracker and
 * logSilentException do nothing until initTracker has succeeded, so initTracker must run first.
 * simulateCrash skips that check.
 */
package com.pelnenix.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnenix.bearing.R;
import com.newrelic.agent.android.NewRelic;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

/**
 * Static class that wraps the New Relic agent for us to send errors.
 */
public abstract class ErrorTracker {

    private static final String TAG = ErrorTracker.class.getSimpleName();
    /**
     * Written only by initTracker: true once a token was found and the agent started without an
     * IllegalArgumentException.
     */
    private static boolean initialized = false;
    /**
     * Written as a side effect of getErrorTrackerKey, so it reflects the last environment looked
     * up; initTracker reads it straight after that call.
     */
    private static boolean errorTrackerIsEnabled = false;

    // Read lazily from the bundled buildversion raw resource
    private static String buildVersion;

    /**
     * Returns the ErrorTracker Key for the passed in environment
     * @param environment
     * @return String either the ErrorTracker Key or null
     */
    @Nullable
    private static String getErrorTrackerKey(@Nullable final String environment) {
        String errorTrakerKey =  null;
        // An empty or null environment skips the switch and leaves the key null.
        if (!TextUtils.isEmpty(environment)) {
            switch (Environment.fromString(environment)) {
                case QA:
                    // UX QA
                    errorTrakerKey = "NEW_RELIC_QA_TOKEN_PLACEHOLDER";
                    break;

                case STAGING:
                    // UX Staging
                    errorTrakerKey = "NEW_RELIC_STAGING_TOKEN_PLACEHOLDER";
                    break;

                case HOTFIX:
                    // Hot Fix
                    errorTrakerKey = "NEW_RELIC_HOTFIX_TOKEN_PLACEHOLDER";
                    break;

                case PRODUCTION:
                    // UX Production
                    errorTrakerKey = "NEW_RELIC_PRODUCTION_TOKEN_PLACEHOLDER";
                    break;

                // Any environment value without its own case also leaves the key null.
                default:
                    break;
            }
        }

        // A null key disables tracking here, which in turn keeps initTracker from starting the
        // agent.
        errorTrackerIsEnabled = !TextUtils.isEmpty(errorTrakerKey);
        return errorTrakerKey;
    }

    private static String getBuildVersion(Context context) {
        // A null result from the loader is not remembered, so the raw resource is read again on
        // the next call.
        if (null == buildVersion) {
            buildVersion = loadBuildVersionFromBundle(context);
        }
        return buildVersion;
    }

    public static Toast getBuildVersionToast(@NonNull Context context) {
        return Toast.makeText(context, context.getString(R.string.build_version) + getBuildVersion(context), Toast.LENGTH_LONG);
    }

    /**
     * Creates the new relic build ID from cc properties.
     * @return string composed of [cc_build_version]-[cc_environment]-[app_oid]-[cc_release_version]
     */
    public static String generateAppBuildId(Context context) {
        // String concatenation turns a null build version into the text "null" inside the id.
        return (getBuildVersion(context) + "-" + context.getString(R.string.cc_environment) + "-" +
                context.getString(R.string.cc_application_oid) + "-" + context.getString(R.string.cc_release_version));
    }

    public static void initTracker(@NonNull Context context) {

        // Must come before the errorTrackerIsEnabled check, because this call is what sets that
        // flag.
        String errorTrackerKey = getErrorTrackerKey(context.getString(R.string.cc_environment));
        if (errorTrackerIsEnabled) {
            try {
                NewRelic.withApplicationToken(errorTrackerKey)
                        .withCrashReportingEnabled(true)
                        .withApplicationBuild(generateAppBuildId(context))
                        .start(context.getApplicationContext());
            } catch(IllegalArgumentException iae) {
                // If the agent rejects its arguments, initialization stops here and the tracker
                // stays inactive.
                CCLogger.error(TAG, "initTracker", String.format("Error! Error message = %s", iae.getLocalizedMessage()), iae);
                initialized = false;
                return;
            }
        } else {
            CCLogger.warn(TAG, "initTracker", "NewRelic is not configured for development. Skipping NewRelic initialization");
        }
        // Reached on success or when disabled; in both cases the enabled flag decides the final
        // state.
        initialized = errorTrackerIsEnabled;
    }

    public static void openTracker(Context context) {

        if (!initialized)
            return;

        // Uses the context's class name as the interaction name.
        NewRelic.startInteraction(context.getClass().getName());
    }

    public static void closeTracker(Context context) {

        if (!initialized)
            return;

        NewRelic.endInteraction(context.toString());
    }

    public static void simulateCrash () {
        // Runs even if initTracker never succeeded.
        NewRelic.crashNow();
    }

    public static void logSilentException (Exception silentException, Map<String, Object> customFields) {

        if (!initialized)
            return;

        NewRelic.recordHandledException(silentException, customFields);
    }

    public static String loadBuildVersionFromBundle(Context context) {
        BufferedReader reader = null;
        InputStream input = null;
        String buildVersion = null;

        try {
            input = context.getResources().openRawResource(R.raw.buildversion);
            if (input != null) {
                reader = new BufferedReader(new InputStreamReader(input));
                String line;
                while ((line = reader.readLine()) != null) {
                    // Only the first line containing "BUILD" is used; its first six characters are
                    // dropped and the rest is kept.
                    if (line.contains("BUILD")) {
                        buildVersion = line.substring(6);
                        break;
                    }
                }
            }
        }
        catch (FileNotFoundException e) {
            CCLogger.warn(TAG, "loadBuildVersionFromBundle: ", "build version file could not be found.");
        }
        catch (IOException e) {
            CCLogger.warn(TAG, "loadBuildVersionFromBundle: ", "encountered IOException while trying to read the buildversion file.");
        }
        finally {
            // Close errors are ignored so that a version already read is still returned.
            try {
                if (reader != null) {
                    reader.close();
                }
                if (input != null) {
                    input.close();
                }
            }
            catch (IOException e) {}
        }
        return buildVersion;
    }
}
