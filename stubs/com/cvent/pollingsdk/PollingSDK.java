/*
 * Stand-in for com.cvent.pollingsdk.PollingSDK, the maker's survey and polling SDK (not public), which talks
 * to the maker's polling server. It keeps the session it is started with and the surveys asked for, so that
 * the app's code around it runs; it shows no survey screens and syncs with no server.
 */
package com.cvent.pollingsdk;

import android.content.Context;

public final class PollingSDK {

    private static String host;
    private static String eventOid;
    private static String accessToken;
    private static long lastSyncRequest;
    private static long openedSurveyId = -1;

    private PollingSDK() {
    }

    public static synchronized void initialize(Context context, String pollingHost, String event, String token) {
        host = pollingHost;
        eventOid = event;
        accessToken = token;
    }

    public static synchronized boolean initialized() {
        return host != null && eventOid != null && accessToken != null;
    }

    public static synchronized void stop() {
        host = null;
        eventOid = null;
        accessToken = null;
    }

    public static synchronized void requestSync() {
        if (initialized()) {
            lastSyncRequest = System.currentTimeMillis();
        }
    }

    /**
     * @return whether the survey could be opened: only in an initialized session
     */
    public static synchronized boolean openSurvey(Context context, long surveyId) {
        if (!initialized()) {
            return false;
        }
        openedSurveyId = surveyId;
        return true;
    }

    public static synchronized long getOpenedSurveyId() {
        return openedSurveyId;
    }
}
