/*
 * Stand-in for New Relic's Android agent (com.newrelic.agent.android), which is not served.
 * Its wrappers make the plain call they wrap; nothing is reported anywhere.
 */
package com.newrelic.agent.android;

import android.content.Context;

import java.util.Map;

public final class NewRelic {

    private NewRelic() {
    }

    public static NewRelic withApplicationToken(String token) {
        return new NewRelic();
    }

    public NewRelic withCrashReportingEnabled(boolean enabled) {
        return this;
    }

    public NewRelic withApplicationBuild(String build) {
        return this;
    }

    public void start(Context context) {
    }

    public static String startInteraction(String name) {
        return name;
    }

    public static void endInteraction(String id) {
    }

    public static void crashNow() {
        throw new RuntimeException("NewRelic.crashNow()");
    }

    public static boolean recordHandledException(Exception exception, Map<String, Object> attributes) {
        return false;
    }
}
