/*
 * Collects in-app usage metrics inside an Android Service and sends them as named events to a
 * Mixpanel-backed SharedTracker. Static log methods build a TrackedParameterMap and call
 * logAction. When the service is live, logAction runs onLogAction at once; otherwise it starts the
 * service with an intent whose task number parseIntent dispatches. onLogAction adds the shared
 * fields (event, authentication, layout, release version), and track sends the JSON and bumps
 * per-session counters. Page views are buffered, so each new page logs the previous one with its
 * duration. Event sessions and the app session each gather counters that are summarized and reset
 * when they end.
 */
package com.pelnenix.bearing.analytics;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.model.Asset;
import com.pelnenix.bearing.client.model.EntityMetadata;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.LaunchItem;
import com.pelnenix.bearing.client.model.LightWeightEvent;
import com.pelnenix.bearing.client.model.OpenedEvent;
import com.pelnenix.bearing.client.model.ScheduleItem;
import com.pelnenix.bearing.client.model.ScheduleItemInvitee;
import com.pelnenix.bearing.client.model.Survey;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.util.db.DataMigrationManager;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.StringUtility;
import com.pelnenix.util.analytics.MixpanelSharedTracker;
import com.pelnenix.util.analytics.SharedTracker;
import com.pelnenix.util.analytics.TrackedActionType;
import com.pelnenix.util.analytics.TrackedParameterContext;
import com.pelnenix.util.analytics.TrackedParameterMap;
import com.pelnenix.util.analytics.TrackedParameterType;
import com.pelnenix.util.analytics.TrackedParameterValue;
import com.pelnenix.util.date.DateUtility;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.NotImplementedException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Works only through startService intents, since onBind throws. State lives partly in static
 * fields (instance, metricId, tracker, flags) and partly in fields of the running service. The
 * static fields let the log methods reach the service without holding a reference to it.
 */
@Instrumented
public class AnalyticsEngine extends Service {
    public static final String TAG = "AnalyticsEngine";
    /**
     * Published in onStartCommand and null until then. Static helpers read it to choose between
     * calling the live service directly and sending it an intent; many helpers do nothing at all
     * while it is null.
     */
    private static AnalyticsEngine instance;
    /**
     * Identity passed to the tracker's identify calls, computed lazily by resetMetricId.
     * onStartAnalytics will not log a session start while it is still null.
     */
    private static String metricId;
    /**
     * Created once by getSharedTracker and shared by all callers; protected so subclasses can read
     * or replace it.
     */
    protected static SharedTracker sharedTracker;

    /**
     * Keeps APP_SESSION_STARTED to one log between a start and a stop. onStopAnalytics clears it,
     * and tasks 6 and 7 start the session first when it is false.
     */
    private boolean hasStarted;
    /**
     * Cached text of the release-version string resource; null or empty means it has not been
     * loaded yet.
     */
    private static String releaseVersion;
    /**
     * One-shot marker that the next qualifying action came from the event guide; appendDEGContext
     * reads it and clears it.
     */
    private static boolean isActionFromDEG;

    /**
     * Start of the current app session, used for the DURATION of APP_SESSION_ENDED.
     * onStartAnalytics sets it, and track sets it when still null.
     */
    private Date appStartDate = null;
    /**
     * Start of the current event session, cleared once its duration has been logged.
     */
    private Date eventStartDate = null;
    /**
     * Per-app-session counters keyed by parameter type. track and the banner flush add to them,
     * and setTrackedParameterCounts empties them into APP_SESSION_ENDED. Hashtable synchronizes
     * each single get or put.
     */
    private final Map<TrackedParameterType, Integer> trackedParamCount = new Hashtable<>();
    /**
     * VIEW_TITLE of the buffered page. It becomes the ACTION_CONTEXT of the next page and the
     * AUTH_SOURCE of auth metrics, and a value of "event_extras" stops that page from being
     * logged.
     */
    private String currentPageTitle = null;
    /**
     * Action type used when the buffered page is flushed, and the key of its start time in
     * eventPageDuration.
     */
    private TrackedActionType currentPageViewMetricAction = null;
    /**
     * Parameters of the page on screen, held unlogged until the next page view or the end of the
     * app session.
     */
    private TrackedParameterMap bufferedPageViewParameterMap;
    /**
     * The five raw arguments of the last onPageViewed call, compared against each new call to drop
     * exact repeats.
     */
    private HashMap<String, Object> bufferedPageViewParams = new HashMap<>();
    /**
     * Start time of a page view, keyed by action type, so only one start time is kept per action
     * type.
     */
    private HashMap<TrackedActionType, Date> eventPageDuration = new HashMap<>();
    /**
     * Atomic because UI callers set it while onPageViewed reads and clears it on an AsyncTask
     * thread.
     */
    public AtomicBoolean nextPageViewFromMenu = new AtomicBoolean(false);
    /**
     * Unread-notification counters for the current event session, set back to zero when a new
     * event session starts.
     */
    private int totalUnreadNotifications;
    private int tappedUnreadNotifications;
    /**
     * Down-sync statistics that add up across one event session and are reported and reset by
     * onLogEventSessionEnded.
     */
    private ArrayList<Long> downSyncDurations = new ArrayList<>();
    private int downSyncRowChangesCount = 0;
    private int downSyncFailureCount = 0;
    private int downSyncCount = 0;
    private int bigSyncCount = 0;
    /**
     * Once true, track returns null and onStopAnalytics returns early. Nothing in this class sets
     * it back to false.
     */
    private static boolean errorOnStartup;
    /**
     * Event whose session is running; it supplies the event fields of
     * buildBaseTrackedEventParameters().
     */
    private Event activeEvent;
    /**
     * True between EVENT_SESSION_STARTED and EVENT_SESSION_ENDED.
     */
    private boolean eventStarted;
    /**
     * Listener for the user-updated local broadcast. It is registered once in onStartCommand and
     * removed in stopService.
     */
    private BroadcastReceiver receiver;
    /**
     * Banner oids shown on the buffered page, created lazily and capped at 20 by addBannerOid.
     */
    private ArrayList<String> bannersForCurrentPage;

    /**
     * Builds the tracker on first use from the environment token. The method is static
     * synchronized, so concurrent first calls create only one tracker.
     */
    protected static synchronized @Nullable
    SharedTracker getSharedTracker() {
        if (sharedTracker == null) {
            String token = tokenForCurrentEnvironment();
            sharedTracker = new MixpanelSharedTracker(MixpanelAPI.getInstance(ApplicationDelegate.getContext(), token));
            // Runs after the field is assigned, so the getSharedTracker call inside
            // registerSuperProperties gets the new tracker back instead of recursing. Java
            // monitors are reentrant, so that nested synchronized call does not deadlock.
            registerSuperProperties();
        }
        return sharedTracker;
    }

    /**
     * Super properties are attached by Mixpanel to every later event. If building the JSON fails,
     * errorOnStartup is set, which turns all tracking off.
     */
    protected static void registerSuperProperties() {
        String appOid = ApplicationDelegate.getContext().getString(R.string.cc_application_oid);
        String appShortName = ApplicationDelegate.getContext().getString(R.string.app_display_name);
        try {
            JSONObject superPropertiesJson = new JSONObject();
            superPropertiesJson.put("app_oid", appOid);
            superPropertiesJson.put("app_short_name", appShortName);
            // Smallest width in dp, which stays the same when the device rotates.
            superPropertiesJson.put("Smallest Screen Width DP", ApplicationDelegate.getContext().getResources().getConfiguration().smallestScreenWidthDp);
            superPropertiesJson.put("Language", AnalyticsEngine.getLanguageProperty());
            getSharedTracker().registerSuperProperties(superPropertiesJson);
        } catch (JSONException e) {
            errorOnStartup = true;
            CCLogger.error(TAG, "registerSuperProperties", String.format("Error registering super properties. appOid = %s, appShortName = %s. Error message = %s", appOid, appShortName, e.getLocalizedMessage()), e);
        }
    }

    /**
     * Combines the default locale into a lowercase tag. For example, "en" and "US" give "en-us",
     * "fr" with no country gives "fr", and an empty language gives "unknown". Locale.US keeps the
     * lowercasing independent of the device locale.
     */
    protected static String getLanguageProperty() {
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        String languageRepresentation = null;

        if (!TextUtils.isEmpty(language)) {
            languageRepresentation = language;
            if (!TextUtils.isEmpty(country)) {
                languageRepresentation += "-" + country;
            }
            return languageRepresentation.toLowerCase(Locale.US);
        }

        return "unknown";
    }

    protected static String tokenForCurrentEnvironment() {
        return ApplicationDelegate.getContext().getString(R.string.metrics_token);
    }

    public static @Nullable
    AnalyticsEngine getInstance() {
        return instance;
    }

    /**
     * Order matters here. The tracker comes first, then metricId, whose fallback path calls
     * identify on the tracker. Next the instance is published, then the intent is handled. The
     * receiver is registered only once per service object.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (getSharedTracker() == null) {
            CCLogger.error(TAG, "onStartCommand: ", "error initializing metrics");
            errorOnStartup = true;
        }

        // metricId must exist before parseIntent, or onStartAnalytics returns without logging the
        // session start.
        if (metricId == null) {
            resetMetricId();
        }

        // Set before parseIntent so that logAction calls made while handling the task go straight
        // to this service instead of starting another intent.
        instance = this;
        if (intent != null) {
            this.parseIntent(intent);
        }

        // A user update can change the user's metric id, so the broadcast recomputes metricId.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    resetMetricId();
                }
            };
            LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("com.pelnenix.userUpdated"));
        }
        // START_NOT_STICKY means Android does not recreate the service after killing its process;
        // the next startService call starts it again.
        return Service.START_NOT_STICKY;
    }

    /**
     * Dispatches on the task extra: 1 starts the app session, 2 stops it, 3 updates orientation, 6
     * logs an action and 7 starts an event session. A missing extra reads as 0, and 0 or any other
     * code does nothing.
     */
    private void parseIntent(Intent intent) {
        switch (intent.getIntExtra("com.crowdcopmass.analytics.task", 0)) {
            case 1:
                this.onStartAnalytics();
                break;
            case 2:
                this.onStopAnalytics();
                break;
            case 3:
                // Falls back to portrait when the extra is absent.
                this.onUpdateOrientation(intent.getIntExtra("properties", Configuration.ORIENTATION_PORTRAIT));
                break;
            // Starts the app session first when needed, so APP_SESSION_STARTED comes before the
            // queued action. The serialized map extra is copied into a fresh TrackedParameterMap,
            // and a missing extra gives an empty one.
            case 6: {
                if (!hasStarted) {
                    this.onStartAnalytics();
                }
                TrackedActionType actionType = (TrackedActionType) intent.getSerializableExtra("com.pelnenix.analytics.actionType");
                TrackedParameterMap trackedParameterMap = new TrackedParameterMap();
                @SuppressWarnings("unchecked") HashMap<TrackedParameterType, Object> extraMap = (HashMap<TrackedParameterType, Object>) intent.getSerializableExtra("com.pelnenix.trackedParameterMap");
                if (extraMap != null) {
                    trackedParameterMap.putAll(extraMap);
                }
                this.onLogAction(actionType, trackedParameterMap);
                break;
            }
            case 7:
                if (!hasStarted) {
                    this.onStartAnalytics();
                }
                // Reads the Event written by sendIntent(int, Parcelable). A missing extra gives
                // null, which onLogEventSessionStarted ignores.
                this.onLogEventSessionStarted((Event) intent.getParcelableExtra("com.crowdcopmass.analytics.msg"));
                break;
        }
    }

    /**
     * Runs when stopService is called on this service object. It ends the running app session,
     * removes the broadcast receiver so it is not registered twice on a later start, then defers
     * to the Context implementation.
     */
    @Override
    public boolean stopService(Intent name) {
        if (hasStarted) {
            this.onStopAnalytics();
        }

        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
            receiver = null;
        }

        return super.stopService(name);
    }

    /**
     * Binding is not supported; callers must use startService.
     */
    @Override
    public IBinder onBind(Intent intent) {
        throw new NotImplementedException("not implemented!");
    }

    /**
     * Carries only a task code, which is enough for start (1) and stop (2).
     */
    protected static void sendIntent(int task) {
        final Intent intent = new Intent(ApplicationDelegate.getContext(), AnalyticsEngine.class);
        intent.putExtra("com.crowdcopmass.analytics.task", task);
        ApplicationDelegate.getContext().startService(intent);
    }

    /**
     * The msg extra is added only for a non-null message.
     */
    public static void sendIntent(int task, Parcelable msg) {
        final Intent intent = new Intent(ApplicationDelegate.getContext(), AnalyticsEngine.class);
        intent.putExtra("com.crowdcopmass.analytics.task", task);
        if (msg != null) {
            intent.putExtra("com.crowdcopmass.analytics.msg", msg);
        }
        ApplicationDelegate.getContext().startService(intent);
    }

    /**
     * Used by logAction when no instance exists. A null map arrives as a missing extra, and
     * parseIntent turns that into an empty map.
     */
    private static void sendIntent(int task, TrackedActionType actionType, TrackedParameterMap trackedParameterMap) {
        final Intent intent = new Intent(ApplicationDelegate.getContext(), AnalyticsEngine.class);
        intent.putExtra("com.crowdcopmass.analytics.task", task);
        intent.putExtra("com.pelnenix.analytics.actionType", actionType);
        intent.putExtra("com.pelnenix.trackedParameterMap", trackedParameterMap);
        ApplicationDelegate.getContext().startService(intent);
    }

    /**
     * Adds EVENT_OID and EVENT_SHORTNAME from statsEvent to the caller's map, creating the map if
     * needed. onLogAction fills those keys only when they are absent, so these values are the ones
     * sent. Unlike logAction, this always goes through an intent, even while the service is
     * running.
     */
    public static void sendIntent(int task, TrackedActionType actionType, @Nullable TrackedParameterMap trackedParameterMap, Event statsEvent) {
        if (statsEvent != null) {
            if(trackedParameterMap == null){
                trackedParameterMap = new TrackedParameterMap();
            }
            trackedParameterMap.put(TrackedParameterType.EVENT_OID, statsEvent.getOid());
            trackedParameterMap.put(TrackedParameterType.EVENT_SHORTNAME, statsEvent.getShortName());
        }
        final Intent intent = new Intent(ApplicationDelegate.getContext(), AnalyticsEngine.class);
        intent.putExtra("com.crowdcopmass.analytics.task", task);
        intent.putExtra("com.pelnenix.analytics.actionType", actionType);
        intent.putExtra("com.pelnenix.trackedParameterMap", trackedParameterMap);
        ApplicationDelegate.getContext().startService(intent);
    }

    /**
     * Never returns null; an empty map means no page view is buffered.
     */
    public @NonNull
    TrackedParameterMap getBufferedPageViewParameterMap() {
        if (bufferedPageViewParameterMap == null) {
            bufferedPageViewParameterMap = new TrackedParameterMap();
        }
        return bufferedPageViewParameterMap;
    }

    /**
     * Loads the string resource once and reuses it until resetReleaseVersion clears it.
     */
    private static String getReleaseVersion() {
        if (TextUtils.isEmpty(releaseVersion)) {
            releaseVersion = ApplicationDelegate.getContext().getString(R.string.cc_release_version);
        }
        return releaseVersion;
    }

    /**
     * Drops the cached value and reloads it at once.
     */
    public static void resetReleaseVersion() {
        releaseVersion = null;
        getReleaseVersion();
    }

    /**
     * Prefers the User metric id, but only when DataMigrationManager says no database recopy is
     * needed. If the result is null or empty, it falls back to the device id, and only on that
     * fallback path does it call identify and identifyPeople on the tracker.
     */
    public static void resetMetricId() {
        metricId = null;
        /*
         * Adding a check in case we get this before we migrate the user table.
         */
        if (!DataMigrationManager.getInstance().databaseRecopyNeeded()) {
            metricId = User.getInstance().getMetricId();
        }
        if (TextUtils.isEmpty(metricId)) {
            metricId = PreferencesHelper.getDeviceId();
            if (getSharedTracker() != null) {
                getSharedTracker().identify(metricId);
                getSharedTracker().identifyPeople(metricId);
            }
        }
    }

    /*
     * App Started
     */

    protected void logAppSessionStartedFirstTime(TrackedActionType actionType, boolean isFirstTime) {
        // The only parameter is FIRST_TIME; onLogAction adds the shared fields.
        TrackedParameterMap map = new TrackedParameterMap();
        map.put(TrackedParameterType.FIRST_TIME, isFirstTime);
        this.logAction(actionType, map);
    }

    /**
     * Shortcut with no event and no provider, so the event fields come from onLogAction's
     * defaults.
     */
    public static void logAuthMetrics(TrackedParameterValue actionValue) {
        logAuthMetrics(null, actionValue, null);
    }

    /**
     * AUTH_SOURCE is the title of the page on screen and is left out for logout or when no
     * instance exists; it may be null if no page is buffered. AUTH_PROVIDER is added only for
     * sign-in, even when authProvider is null.
     */
    public static void logAuthMetrics(@Nullable Event event, TrackedParameterValue actionValue, @Nullable String authProvider) {
        TrackedActionType authType = TrackedActionType.ACCOUNT_AUTH;
        TrackedParameterMap trackedParameterMap = buildBaseTrackedEventParameters(event);
        trackedParameterMap.put(TrackedParameterType.AUTH_ACTION, actionValue);
        if (getInstance() != null && actionValue != TrackedParameterValue.AUTH_ACTION_LOGOUT) {
            trackedParameterMap.put(TrackedParameterType.AUTH_SOURCE, getInstance().currentPageTitle);
        }
        if (actionValue == TrackedParameterValue.AUTH_ACTION_SIGN_IN) {
            trackedParameterMap.put(TrackedParameterType.AUTH_PROVIDER, authProvider);
        }
        logAction(authType, trackedParameterMap);
    }

    /**
     * Does nothing when the service is not running; unlike logAction, there is no intent fallback.
     */
    public static void logEventDirectoryMetrics(TrackedParameterContext sourceContext, TrackedActionType trackedActionType, String eventOid) {
        if (getInstance() != null) {
            getInstance().onLogEventDirectoryMetrics(sourceContext, trackedActionType, eventOid);
        }
    }

    public static void logEventDirectoryMetrics(TrackedParameterContext sourceContext, TrackedActionType trackedActionType, LightWeightEvent event, TrackedParameterValue actionValue) {
        if (getInstance() != null) {
            getInstance().onLogEventDirectoryMetrics(sourceContext, trackedActionType, event, actionValue);
        }
    }

    /**
     * Looks the event up by oid and logs nothing when it is not found. Its oid, short name and
     * features become explicit parameters, which onLogAction keeps.
     */
    protected void onLogEventDirectoryMetrics(TrackedParameterContext sourceContext, TrackedActionType trackedActionType, String eventOid) {
        Event event = Event.findFirstByOid(Event.class, eventOid);
        if (event == null) {
            return;
        }

        TrackedParameterMap trackParamMap = new TrackedParameterMap();
        trackParamMap.put(TrackedParameterType.EVENT_OID, event.getOid());
        trackParamMap.put(TrackedParameterType.EVENT_SHORTNAME, event.getShortName());
        trackParamMap.put(TrackedParameterType.EVENT_FEATURES, event.getFeatures());
        if (sourceContext != null) {
            trackParamMap.put(TrackedParameterType.ACTION_CONTEXT, sourceContext);
        }

        this.onLogAction(trackedActionType, trackParamMap);
    }

    /**
     * Each optional input adds only its own keys. PREVIEW is sent as the TRUE or FALSE parameter
     * value rather than a raw boolean.
     */
    protected void onLogEventDirectoryMetrics(TrackedParameterContext sourceContext, TrackedActionType trackedActionType, @Nullable LightWeightEvent event, @Nullable TrackedParameterValue actionValue) {
        TrackedParameterMap trackedParamMap = new TrackedParameterMap();
        if (event != null) {
            trackedParamMap.put(TrackedParameterType.EVENT_OID, event.getOid());
            trackedParamMap.put(TrackedParameterType.PRIVACY_LEVEL, event.getPrivacyLevelForMetric());
            trackedParamMap.put(TrackedParameterType.PREVIEW, event.getIsPreview() ? TrackedParameterValue.TRUE : TrackedParameterValue.FALSE);
        }

        if (sourceContext != null) {
            trackedParamMap.put(TrackedParameterType.ACTION_CONTEXT, sourceContext);
        }

        if (actionValue != null) {
            trackedParamMap.put(TrackedParameterType.ACTION, actionValue);
        }

        this.onLogAction(trackedActionType, trackedParamMap);
    }
    /*
     * END App started
     */

    @NonNull
    protected TrackedParameterMap buildBaseTrackedEventParameters() {
        // Uses the running event session's event. With none, the map is empty and onLogAction
        // later supplies the event fields from the opened event.
        final TrackedParameterMap toReturn = new TrackedParameterMap();
        if (activeEvent != null) {
            toReturn.put(TrackedParameterType.EVENT_OID, activeEvent.getOid());
            toReturn.put(TrackedParameterType.EVENT_SHORTNAME, activeEvent.getShortName());
            toReturn.put(TrackedParameterType.EVENT_FEATURES, activeEvent.getFeatures());
        }
        return toReturn;
    }


    /*
     * Begin General Event Metrics
     */
    @NonNull
    private static TrackedParameterMap buildBaseTrackedEventParameters(@Nullable Event event) {
        // Same as the instance variant but for an event passed in; a null event gives an empty
        // map.
        final TrackedParameterMap toReturn = new TrackedParameterMap();
        if (event != null) {
            toReturn.put(TrackedParameterType.EVENT_OID, event.getOid());
            toReturn.put(TrackedParameterType.EVENT_SHORTNAME, event.getShortName());
            toReturn.put(TrackedParameterType.EVENT_FEATURES, event.getFeatures());
        }
        return toReturn;
    }

    /**
     * Use {@link #buildBaseTrackedEventParameters(Event)} if you have the event to be tracked as
     * an argument, or {@link #buildBaseTrackedEventParameters()} if the activeEvent member is suitable.
     * @param context the context of the tracked parameters
     * @return the built base map.
     */
    @NonNull
    protected static TrackedParameterMap buildBaseTrackedParameters(
            @NonNull TrackedParameterContext context) {
        final TrackedParameterMap toReturn = new TrackedParameterMap();
        toReturn.put(TrackedParameterType.ACTION_CONTEXT, context);
        return toReturn;
    }

    /**
     * Runs at once on the live service, or queues task 7 so the service starts and handles it.
     */
    public static void logEventSessionStarted(Event event) {
        if (getInstance() != null) {
            getInstance().onLogEventSessionStarted(event);
        } else {
            sendIntent(7, event);
        }
    }

    /**
     * A different event ends the running session first. The same event only refreshes activeEvent
     * and returns without logging again. For example, with A running and B arriving, A's
     * EVENT_SESSION_ENDED is logged and eventStarted becomes false, so B's start is then logged.
     */
    protected void onLogEventSessionStarted(@Nullable Event event) {
        if (event == null) {
            return;
        }

        // An activeEvent with an empty oid never triggers the end of its session here.
        if (activeEvent != null && !TextUtils.isEmpty(activeEvent.getOid()) && !activeEvent.getOid().equals(event.getOid())) {
            this.logEventSessionEnded();
        }

        activeEvent = event;
        if (eventStarted) {
            return;
        }

        eventStarted = true;
        // The map starts empty, so the logged event fields come from onLogAction's opened-event
        // defaults rather than from the event argument.
        TrackedParameterMap trackedParameterMap = new TrackedParameterMap();
        eventStartDate = new Date();

        // Reset unread notifications for session
        totalUnreadNotifications = 0;
        tappedUnreadNotifications = 0;
        onLogAction(TrackedActionType.EVENT_SESSION_STARTED, trackedParameterMap);
    }

    /**
     * Does nothing without a running service.
     */
    public static void logEventSessionEnded() {
        if (getInstance() != null) {
            getInstance().onLogEventSessionEnded();
        }
    }

    /**
     * Logs only if a session is running, but always leaves eventStarted false. The sync statistics
     * are reported and then reset, so each session reports only its own syncs.
     */
    protected void onLogEventSessionEnded() {
        if (eventStarted) {

            // Built before activeEvent is cleared at the end, so the event fields describe the
            // session that is ending.
            TrackedParameterMap trackedParameterMap = this.buildBaseTrackedEventParameters();

            if (eventStartDate != null) {
                // eventStartDate is cleared so a second end cannot report the same duration.
                trackedParameterMap.put(TrackedParameterType.DURATION, DateUtility.getElapsedTimeInSecondsSinceCreation(eventStartDate, true));
                eventStartDate = null;
            }
            trackedParameterMap.put(TrackedParameterType.TOTAL_UNREAD_NOTIFICATIONS, totalUnreadNotifications);
            trackedParameterMap.put(TrackedParameterType.TAPPED_UNREAD_NOTIFICATIONS, tappedUnreadNotifications);

            // Sorting puts the shortest sync first and the longest last. For example, durations
            // 300, 120 and 450 become 120, 300, 450, giving a total of 870, a minimum of 120 and a
            // maximum of 450.
            Collections.sort(downSyncDurations);

            final int count = downSyncDurations.size();
            long totalTime = 0L;

            for (Long downSyncDuration : downSyncDurations) {
                totalTime += downSyncDuration;
            }

            trackedParameterMap.put(TrackedParameterType.SYNC_TOTAL_TIME, totalTime);
            trackedParameterMap.put(TrackedParameterType.SYNC_COUNT, downSyncCount);
            trackedParameterMap.put(TrackedParameterType.SYNC_TOTAL_RECORDS, downSyncRowChangesCount);
            trackedParameterMap.put(TrackedParameterType.SYNC_TOTAL_FAILURES, downSyncFailureCount);

            // With no recorded syncs, the minimum and maximum are left out and the total stays 0.
            if (count > 0) {
                trackedParameterMap.put(TrackedParameterType.SYNC_MIN_TIME, downSyncDurations.get(0));
                trackedParameterMap.put(TrackedParameterType.SYNC_MAX_TIME, downSyncDurations.get(count - 1));
            }
            trackedParameterMap.put(TrackedParameterType.SYNC_TOTAL_BIG_SYNCS, bigSyncCount);
            logAction(TrackedActionType.EVENT_SESSION_ENDED, trackedParameterMap);
            // Clears the sync counters only after they are logged. The unread-notification
            // counters are reset when the next session starts instead.
            resetDownSyncLogs();
            activeEvent = null;
        }
        eventStarted = false;
    }

    /**
     * Puts every down-sync statistic back to its empty state for the next event session.
     */
    private void resetDownSyncLogs(){
        downSyncDurations.clear();
        downSyncRowChangesCount = 0;
        downSyncFailureCount = 0;
        downSyncCount = 0;
        bigSyncCount = 0;
    }

    /*
     * START App page viewed
     */
    private void logBufferedPageViewed() {
        // Flushes the page that is being left. An empty buffered map means there is nothing to
        // log, which is true at the start or after clearAllPageViewedVariables.
        if (getBufferedPageViewParameterMap().isEmpty()) {
            return;
        }
        // Removing the start time means a duration is reported only once per page view. The
        // resulting DURATION is the elapsed time computed by DateUtility.
        Date shouldBeDate = eventPageDuration.remove(currentPageViewMetricAction);
        if (shouldBeDate != null) {
            getBufferedPageViewParameterMap().put(TrackedParameterType.DURATION, DateUtility.getElapsedTimeInSecondsSinceCreation(shouldBeDate, true));
        }
        // A page with no title, or one titled "event_extras", gets its duration set but is not
        // logged.
        if (currentPageTitle != null && !currentPageTitle.equals("event_extras")) {
            String bannerOids = null;
            if (!getBannersForCurrentPage().isEmpty()) {
                // ArrayList.toString gives "[b1, b2]" for two oids, and the substring turns that
                // into "b1, b2", separated by a comma and a space.
                String bannerOidsJsonStr = getBannersForCurrentPage().toString();
                // Remove the brackets leaving only the string with the values separated by comma
                bannerOids = bannerOidsJsonStr.substring(1, bannerOidsJsonStr.length() - 1);
            }
            // null when the page showed no banners.
            getBufferedPageViewParameterMap().put(TrackedParameterType.BANNER_OIDS_VIEWED, bannerOids);
            // Adds the number of banners on the page to the session's impression total; adding
            // zero still creates the counter.
            incrementTrackedParameterCount(TrackedParameterType.BANNER_IMPRESSION_COUNT, getBannersForCurrentPage().size());
            this.onLogAction(currentPageViewMetricAction, this.getBufferedPageViewParameterMap());
            // The getter above has already created the list, so the field is not null here.
            bannersForCurrentPage.clear();
        }
    }

    /**
     * Runs onPageViewed on an AsyncTask, keeping the work off the calling thread. It is dropped
     * when the service is not running. AsyncTask.execute runs tasks one after another, so page
     * views are handled in order.
     */
    @SuppressWarnings("unchecked")
    public static void pageViewed(TrackedActionType actionType, TrackedParameterType type, String tableName, Bundle arguments, TrackedParameterMap extraValues) {
        if (getInstance() != null) {
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    getInstance().onPageViewed(actionType, type, tableName, arguments, extraValues);
                    return null;
                }
            };
            task.execute();
        }
    }

    /**
     * A call whose five arguments equal the buffered ones is ignored, so the same screen is not
     * logged twice. Otherwise the previous page is flushed and the new one becomes the buffered
     * page, with the previous title as its ACTION_CONTEXT. For example, after "Agenda" the next
     * page gets the context "Agenda", and currentPageTitle becomes that page's own VIEW_TITLE.
     */
    @SuppressWarnings("unchecked")
    protected void onPageViewed(TrackedActionType actionType, TrackedParameterType type, String tableName, Bundle arguments, TrackedParameterMap stringValues) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("actionType", actionType);
        params.put("type", type);
        params.put("tableName", tableName);
        params.put("arguments", arguments);
        params.put("stringValues", stringValues);
        if (bufferedPageViewParams != null && !bufferedPageViewParams.isEmpty() && bufferedPageViewParams.equals(params)) {
            return;
        }
        // Must run before the buffered fields are replaced, since it reads them.
        this.logBufferedPageViewed();
        bufferedPageViewParameterMap = this.setTrackedParameterMapForPageViewed(type, tableName, arguments, stringValues);
        // since the page view was out of the menu, then we have to update the context to "event_extras"
        if (nextPageViewFromMenu.get()) {
            // On a tablet the page is marked FROM_MENU. On a phone the context becomes
            // "event_extras". In both cases the flag is cleared, so only one page view is
            // affected.
            if (ApplicationDelegate.isTablet()) {
                bufferedPageViewParameterMap.put(TrackedParameterType.FROM_MENU, true);
            } else {
                currentPageTitle = "event_extras";
            }
            nextPageViewFromMenu.set(false);
        }
        bufferedPageViewParams = params;
        if (currentPageTitle != null) {
            bufferedPageViewParameterMap.put(TrackedParameterType.ACTION_CONTEXT, currentPageTitle);
        }
        // VIEW_TITLE is expected as a String among the extra values; without it the title becomes
        // null, and this page will not be logged when flushed.
        currentPageTitle = (String) bufferedPageViewParameterMap.get(TrackedParameterType.VIEW_TITLE);
        currentPageViewMetricAction = actionType;
        // Stores the start time under the action type; a later page with the same action type
        // replaces it.
        eventPageDuration.put(currentPageViewMetricAction, new Date());
    }

    /**
     * ENTITY_TABLE_NAME comes from the table name, or else from listName-listLevel, or else from
     * the "tableName" argument. ENTITY_RECORD_OID comes from the "oid" argument. The extra values
     * are copied in next and can overwrite both, and TYPE is written last.
     */
    @NonNull
    private TrackedParameterMap setTrackedParameterMapForPageViewed(TrackedParameterType type, String tableName, Bundle arguments, TrackedParameterMap stringValues) {
        TrackedParameterMap toReturn = new TrackedParameterMap();
        String entityTableName = this.buildTableNameValue(tableName, arguments);
        // use entity table name over arguments table name.
        if (entityTableName != null) {
            toReturn.put(TrackedParameterType.ENTITY_TABLE_NAME, entityTableName);
        } else {
            this.putParam(TrackedParameterType.ENTITY_TABLE_NAME, "tableName", toReturn, arguments);
        }
        this.putParam(TrackedParameterType.ENTITY_RECORD_OID, "oid", toReturn, arguments);
        if (stringValues != null) {
            for (TrackedParameterType key : stringValues.keySet()) {
                toReturn.put(key, stringValues.get(key));
            }
        }
        if (type != null) {
            toReturn.put(TrackedParameterType.TYPE, type);
        }
        return toReturn;
    }

    /**
     * A non-empty table name is reduced to its base table name. Otherwise both list arguments must
     * be non-empty: for example, listName "speakers" and listLevel "2" give "speakers-2". Anything
     * else gives null.
     */
    private String buildTableNameValue(String tableName, Bundle args) {
        if (!TextUtils.isEmpty(tableName)) {
            return EntityMetadata.baseTableNameFor(tableName);
        }
        if (args != null) {
            String listName = args.getString("listName");
            String listLevel = args.getString("listLevel");
            if (!TextUtils.isEmpty(listName) && !TextUtils.isEmpty(listLevel)) {
                return String.format("%s-%s", listName, listLevel);
            }
        }
        return null;
    }

    /**
     * Adds the argument only when the Bundle exists and holds a non-null string under that key.
     */
    private void putParam(TrackedParameterType key, String stringValuesKey, TrackedParameterMap trackedParameterMap, Bundle arguments) {
        if (arguments != null) {
            String argsVal = arguments.getString(stringValuesKey);
            if (argsVal != null) {
                trackedParameterMap.put(key, argsVal);
            }
        }
    }

    /*
     * END App page viewed
     */

    /*
     * START Event Extras Metrics
     */
    public static void logEventDrawerOpened() {
        // Logs only while a page view is buffered, using that page's TYPE as ACTION_CONTEXT, which
        // may be null if the page had no type.
        if (getInstance() != null) {
            if (getInstance().bufferedPageViewParameterMap != null) {
                TrackedParameterMap trackedParameterMap = new TrackedParameterMap();
                trackedParameterMap.put(TrackedParameterType.ACTION_CONTEXT, getInstance().getBufferedPageViewParameterMap().get(TrackedParameterType.TYPE));
                logAction(TrackedActionType.EVENT_EXTRAS_OPENED, trackedParameterMap);
            }
        }
    }

    /**
     * Does nothing when the service is not running.
     */
    public static void logExternalWebPageMetrics(@NonNull TrackedParameterContext sourceContext, String url) {
        if (getInstance() != null) {
            getInstance().onLogExternalWebPageMetrics(sourceContext, url);
        }
    }

    /**
     * Utility that tracks the link url unless it is empty. If it is empty, validates @param httpUrl is web url and tracks it.
     *
     * @param sourceContext
     * @param linkUrl
     * @param httpUrl
     */
    public static void logExternalLinkViewed(@NonNull TrackedParameterContext sourceContext, String linkUrl, String httpUrl) {
        if (!TextUtils.isEmpty(linkUrl)) {
            logExternalWebPageMetrics(sourceContext, linkUrl);
        } else {
            // URLUtil checks only the scheme prefix. An empty link with a null or non-web fallback
            // logs nothing, while a non-empty linkUrl is logged without any check.
            if (URLUtil.isHttpUrl(httpUrl) || URLUtil.isHttpsUrl(httpUrl)) {
                logExternalWebPageMetrics(sourceContext, httpUrl);
            }
        }
    }

    /**
     * The context, plus the URL under LINK_URL, logged as EVENT_EXTERNAL_LINK_VIEWED.
     */
    protected void onLogExternalWebPageMetrics(@NonNull TrackedParameterContext sourceContext, String url) {
        TrackedParameterMap trackedParameterMap = buildBaseTrackedParameters(sourceContext);
        TrackedActionType externalLinkAction = TrackedActionType.EVENT_EXTERNAL_LINK_VIEWED;
        trackedParameterMap.put(TrackedParameterType.LINK_URL, url);
        this.logAction(externalLinkAction, trackedParameterMap);
    }

    /*
     * END Event Extras Metrics/ Start My People
     */

    public static void logContactShare(TrackedActionType actionType, String sharerContactOid, String shareeContactOid) {
        if (getInstance() != null) {
            getInstance().onLogContactShare(actionType, sharerContactOid, shareeContactOid);
        }
    }

    /**
     * The first oid is always the sharer; the second goes under a key that depends on the action.
     * Other action types are logged with an empty map, and getTrackedParam counts all four contact
     * actions under CONTACT_SHARED_COUNT.
     */
    @SuppressWarnings("incomplete-switch")
    protected void onLogContactShare(TrackedActionType actionType, String sharerContactOid, String shareeContactOid) {
        TrackedParameterMap trackedParameterMap = new TrackedParameterMap();
        switch (actionType) {
            case EVENT_CONTACT_SHARED:
                trackedParameterMap.put(TrackedParameterType.SHARER_OID, sharerContactOid);
                trackedParameterMap.put(TrackedParameterType.CONTACT_OID, shareeContactOid);
                break;
            case EVENT_CONTACT_ACCEPTED:
                trackedParameterMap.put(TrackedParameterType.SHARER_OID, sharerContactOid);
                trackedParameterMap.put(TrackedParameterType.ACCEPTER_OID, shareeContactOid);
                break;
            case EVENT_CONTACT_IGNORED:
                trackedParameterMap.put(TrackedParameterType.SHARER_OID, sharerContactOid);
                trackedParameterMap.put(TrackedParameterType.IGNORER_OID, shareeContactOid);
                break;
        }
        this.logAction(actionType, trackedParameterMap);
    }

    public static void logContactExport(TrackedParameterContext sourceContext, int exportSize) {
        if (getInstance() != null) {
            getInstance().onLogContactExport(sourceContext, exportSize);
        }
    }

    /**
     * Contact exports go through the same path as note and calendar exports, with a different type
     * value.
     */
    protected void onLogContactExport(TrackedParameterContext sourceContext, int exportSize) {
        logDataExport(TrackedParameterValue.EVENT_DATA_EXPORT_TYPE_CONTACTS, sourceContext, exportSize);
    }

    /**
     * Without a context, note exports default to the My Notes context and calendar exports to My
     * Schedule.
     */
    public static void logNoteExport(int exportSize) {
        logDataExport(TrackedParameterValue.EVENT_DATA_EXPORT_TYPE_NOTES, TrackedParameterContext.ACTION_CONTEXT_MY_NOTES, exportSize);
    }

    public static void logNoteExport(TrackedParameterContext sourceContext, int exportSize) {
        logDataExport(TrackedParameterValue.EVENT_DATA_EXPORT_TYPE_NOTES, sourceContext, exportSize);
    }

    public static void logCalendarExport(int exportSize) {
        logDataExport(TrackedParameterValue.EVENT_DATA_EXPORT_TYPE_CALENDAR, TrackedParameterContext.ACTION_CONTEXT_MY_SCHEDULE, exportSize);
    }

    /**
     * Does nothing when the service is not running.
     */
    private static void logDataExport(TrackedParameterValue dataExportTypeValue, TrackedParameterContext sourceContext, int exportSize) {
        if (getInstance() != null) {
            getInstance().onLogDataExport(dataExportTypeValue, sourceContext, exportSize);
        }
    }

    /**
     * Adds METRIC_ID to the export event and applies the event-guide context last, so that context
     * wins over sourceContext when the flag is set.
     */
    private void onLogDataExport(TrackedParameterValue dataExportTypeValue, TrackedParameterContext sourceContext, int exportSize) {
        TrackedActionType actionType = TrackedActionType.EVENT_DATA_EXPORT;
        TrackedParameterMap trackedParameterMap = new TrackedParameterMap();

        trackedParameterMap.put(TrackedParameterType.TYPE, dataExportTypeValue);
        trackedParameterMap.put(TrackedParameterType.ACTION_CONTEXT, sourceContext);
        trackedParameterMap.put(TrackedParameterType.EXPORT_COUNT, exportSize);
        // May compute the metric id on this call if it is still null.
        trackedParameterMap.put(TrackedParameterType.METRIC_ID, getMetricId());
        appendDEGContext(trackedParameterMap);

        this.logAction(actionType, trackedParameterMap);
    }

    /**
     * A null launch item logs nothing; the display name is the only parameter.
     */
    public static void logEventLaunchItemSelectedMetrics(LaunchItem launchItem) {
        if(launchItem == null){
            return;
        }

        TrackedParameterMap trackedParameterMap = new TrackedParameterMap();
        trackedParameterMap.put(TrackedParameterType.ENTITY_TITLE, launchItem.getDisplayName());
        logAction(TrackedActionType.EVENT_ITEM_SELECTED, trackedParameterMap);
    }


    /**
     * The table and record keys are always present, even when their values are null, with
     * ACTION_CONTEXT fixed to the detail context.
     */
    @NonNull
    protected static TrackedParameterMap buildBaseTrackedParametersDetailPage(@Nullable String entityTableName, @Nullable String entityRecordOid) {
        TrackedParameterMap baseTrackedParams = buildBaseTrackedParameters(TrackedParameterContext.ACTION_CONTEXT_DETAIL);
        baseTrackedParams.put(TrackedParameterType.ENTITY_TABLE_NAME, entityTableName);
        baseTrackedParams.put(TrackedParameterType.ENTITY_RECORD_OID, entityRecordOid);

        if (!TextUtils.isEmpty(entityTableName)) {
            baseTrackedParams.put(TrackedParameterType.ENTITY_TABLE_NAME, entityTableName);
        }

        if (!TextUtils.isEmpty(entityRecordOid)) {
            baseTrackedParams.put(TrackedParameterType.ENTITY_RECORD_OID, entityRecordOid);
        }
        return baseTrackedParams;
    }

    public static void logDetailPageMetrics(TrackedActionType actionType, @Nullable String entityTableName, @Nullable String entityRecordOid) {
        logDetailPageMetrics(actionType, entityTableName, entityRecordOid, null);
    }

    /**
     * EVENT_RATING_TAPPED stores actionValue as RATING_VALUE; every other action stores it as
     * ENTITY_VALUE. The returned map is the one logged, so on the direct path it also holds the
     * fields onLogAction added.
     */
    public static TrackedParameterMap logDetailPageMetrics(TrackedActionType actionType, @Nullable String entityTableName, @Nullable String entityRecordOid, @Nullable String actionValue) {
        TrackedParameterMap baseTrackedParams = buildBaseTrackedParametersDetailPage(entityTableName, entityRecordOid);

        switch (actionType) {
            case EVENT_RATING_TAPPED:
                baseTrackedParams.put(TrackedParameterType.RATING_VALUE, actionValue);
                break;
            default:
                baseTrackedParams.put(TrackedParameterType.ENTITY_VALUE, actionValue);
        }

        logAction(actionType, baseTrackedParams);
        return baseTrackedParams;
    }

    /**
     * ASSET_OID is added only when an asset is given.
     */
    public static void logDetailPageAttachmentViewedMetrics(@Nullable String entityTableName, @Nullable String entityRecordOid, @Nullable Asset viewedAsset) {
        TrackedParameterMap baseTrackedParams = buildBaseTrackedParametersDetailPage(entityTableName, entityRecordOid);
        TrackedActionType actionType = TrackedActionType.EVENT_ATTACHMENT_VIEWED;
        if (viewedAsset != null) {
            baseTrackedParams.put(TrackedParameterType.ASSET_OID, viewedAsset.getOid());
        }
        logAction(actionType, baseTrackedParams);
    }


    /**
     * The note text is not sent; only its word count from StringUtility is.
     */
    public static void logNoteTakingMetrics(TrackedParameterContext sourceContext, String entityTableName, String entityRecordOid, String entityValue) {
        TrackedParameterMap trackedParameterMap = buildBaseTrackedParameters(sourceContext);
        trackedParameterMap.put(TrackedParameterType.ENTITY_TABLE_NAME, entityTableName);
        trackedParameterMap.put(TrackedParameterType.ENTITY_RECORD_OID, entityRecordOid);
        int entityValueWordCount = StringUtility.getWordCount(entityValue);
        trackedParameterMap.put(TrackedParameterType.WORD_COUNT, entityValueWordCount);
        TrackedActionType noteTakingTrackedActionType = TrackedActionType.EVENT_NOTE_TAKEN;
        logAction(noteTakingTrackedActionType, trackedParameterMap);
    }

    /**
     * A detail type is reduced to its base table name before logging; a null stays null. Nothing
     * is logged while the service is not running.
     */
    public static void logBookmarkMetrics(TrackedActionType actionType, TrackedParameterContext sourceContext, String detailType, String entityRecordOid) {
        String entityTableName = detailType;
        if (detailType != null) {
            entityTableName = EntityMetadata.baseTableNameFor(detailType);
        }
        if (AnalyticsEngine.getInstance() != null) {
            AnalyticsEngine.getInstance().onLogBookmarkMetrics(actionType, sourceContext, entityTableName, entityRecordOid);
        }
    }

    /**
     * Returns the JSON sent, or null when tracking is off.
     */
    protected JSONObject onLogBookmarkMetrics(TrackedActionType actionType, TrackedParameterContext sourceContext, String entityTableName, String entityRecordOid) {
        TrackedParameterMap trackedParameterMap = buildBaseTrackedParameters(sourceContext);
        trackedParameterMap.put(TrackedParameterType.ENTITY_TABLE_NAME, entityTableName);
        trackedParameterMap.put(TrackedParameterType.ENTITY_RECORD_OID, entityRecordOid);
        return this.onLogAction(actionType, trackedParameterMap);
    }

    /**
     * The event-guide context, if flagged, becomes the ACTION_CONTEXT and the flag is used up.
     */
    public static void logBannerTap(TrackedActionType actionType, String bannerOid) {
        TrackedParameterMap trackedParameterMap = new TrackedParameterMap();
        trackedParameterMap.put(TrackedParameterType.BANNER_OID, bannerOid);
        appendDEGContext(trackedParameterMap);
        logAction(actionType, trackedParameterMap);
    }

    public static void logEventReminderSet(TrackedParameterContext context, TrackedParameterValue action, String reminderTimeOffset, @NonNull String entityTableName, @NonNull String entityRecordOid) {
        TrackedParameterMap trackedParameterMap = new TrackedParameterMap();
        trackedParameterMap.put(TrackedParameterType.ACTION_CONTEXT, context);
        trackedParameterMap.put(TrackedParameterType.ACTION, action);
        trackedParameterMap.put(TrackedParameterType.REMINDER_TIME_OFFSET, reminderTimeOffset);
        trackedParameterMap.put(TrackedParameterType.ENTITY_RECORD_OID, entityRecordOid);
        trackedParameterMap.put(TrackedParameterType.ENTITY_TABLE_NAME, entityTableName);
        logAction(TrackedActionType.EVENT_REMINDER_SET, trackedParameterMap);
    }

    /**
     * PUSH_NOTIFICATION_HAS_URL is TRUE only for a non-empty URL, and the URL itself is sent only
     * then. The explicit event fields are kept by onLogAction.
     */
    public static void logPushEvent(String pushUrl, @NonNull String eventOid, @NonNull String eventShortName){
        boolean hasUrl = !TextUtils.isEmpty(pushUrl);
        TrackedParameterMap trackedParameterMap = new TrackedParameterMap();
        trackedParameterMap.put(TrackedParameterType.PUSH_NOTIFICATION_HAS_URL, hasUrl ? TrackedParameterValue.TRUE : TrackedParameterValue.FALSE);
        if(hasUrl){
            trackedParameterMap.put(TrackedParameterType.PUSH_NOTIFICATION_URL, pushUrl);
        }
        trackedParameterMap.put(TrackedParameterType.EVENT_OID, eventOid);
        trackedParameterMap.put(TrackedParameterType.EVENT_SHORTNAME, eventShortName);
        logAction(TrackedActionType.EVENT_PUSH_NOTIFICATION_VIEWED, trackedParameterMap);
    }

    public static void logEventLocationNavigated(String mapType, String locationOid, String locationName){
        TrackedParameterMap trackedParameterMap = new TrackedParameterMap();
        trackedParameterMap.put(TrackedParameterType.MAP_TYPE, mapType);
        trackedParameterMap.put(TrackedParameterType.LOCATION_OID, locationOid);
        trackedParameterMap.put(TrackedParameterType.LOCATION_NAME, locationName);
        logAction(TrackedActionType.EVENT_LOCATION_NAVIGATED, trackedParameterMap);
    }

    /**
     * Passes no invitee, so the result can only be canceled (deleted item) or created.
     */
    public static void logAppointment(ScheduleItem scheduleItem, TrackedParameterContext context){
        logAppointment(scheduleItem,  null, (LogActionCallback)null, context);
    }

    public static void logAppointment(ScheduleItemInvitee invitee, TrackedParameterContext context){
        logAppointment(invitee,  null, context);
    }

    /**
     * Gets the invitee's schedule item asynchronously, then continues in the private overload. A
     * null invitee reports a null map to the callback at once.
     */
    public static void logAppointment(final ScheduleItemInvitee invitee, final LogActionCallback callback, final TrackedParameterContext actionMetricContext){
        if (invitee == null){
            if (callback != null){
                callback.onCallback(null);
            }
            return;
        }

        invitee.getAssociatedScheduleItem(new ScheduleItemInvitee.AssociatedScheduleItemCallback() {
            @Override
            public void onCallback(final ScheduleItem scheduleItem) {
                AnalyticsEngine.logAppointment(scheduleItem, invitee, callback, actionMetricContext);
            }
        });
    }

    /**
     * Gets the invitee count asynchronously and picks the action. A deleted item is canceled, an
     * accepted or declined invitee gives that action when there are invitees, and anything else is
     * created. A count of 0 or less makes the type personal. For example, 3 invitees with an
     * accepted invitee log appointment/accepted, while 0 invitees on a live item log
     * personal/created.
     */
    private static void logAppointment(final ScheduleItem scheduleItem, final ScheduleItemInvitee invitee, final LogActionCallback callback, final TrackedParameterContext actionMetricContext){
        if (scheduleItem == null){
            if (callback != null){
                callback.onCallback(null);
            }
            return;
        }
        scheduleItem.getInviteeCount(new ScheduleItem.InviteeCountCallback() {
            @Override
            public void onCallback(int inviteeCount) {
                TrackedParameterValue type = TrackedParameterValue.EVENT_SCHEDULE_ITEM_TYPE_APPOINTMENT;
                TrackedParameterMap trackedParamMap = null;
                if (inviteeCount <= 0) {
                    type = TrackedParameterValue.EVENT_SCHEDULE_ITEM_TYPE_PERSONAL;
                }

                if(ScheduleItem.Status.deleted.name().equals(scheduleItem.getStatus())){
                    trackedParamMap = AnalyticsEngine.logEventScheduleItem(actionMetricContext, type, TrackedParameterValue.EVENT_SCHEDULE_ITEM_ACTION_CANCELED, inviteeCount, scheduleItem);
                }

                else if (inviteeCount > 0 && invitee != null) {
                    // Invitee states other than accepted or declined log nothing and leave the map
                    // null.
                    switch (invitee.getState()) {

                        case ACCEPTED:
                            trackedParamMap = AnalyticsEngine.logEventScheduleItem(actionMetricContext, type, TrackedParameterValue.EVENT_SCHEDULE_ITEM_ACTION_ACCEPTED, inviteeCount, scheduleItem);
                            break;

                        case DECLINED:
                            trackedParamMap = AnalyticsEngine.logEventScheduleItem(actionMetricContext, type, TrackedParameterValue.EVENT_SCHEDULE_ITEM_ACTION_DECLINED, inviteeCount, scheduleItem);
                            break;
                    }

                } else {
                    trackedParamMap =  AnalyticsEngine.logEventScheduleItem(actionMetricContext, type, TrackedParameterValue.EVENT_SCHEDULE_ITEM_ACTION_CREATED, inviteeCount, scheduleItem);
                }

                // The callback gets the logged map, or null when nothing was logged.
                if (callback != null){
                    callback.onCallback(trackedParamMap);
                }
            }
        });
    }

    /**
     * Entity fields are added only for the entity type with a non-empty table name; logAppointment
     * passes appointment or personal, so it never reaches them. The map is returned after logging.
     */
    public static TrackedParameterMap logEventScheduleItem(@NonNull TrackedParameterContext context,
                                                       @NonNull TrackedParameterValue type,
                                                       @NonNull TrackedParameterValue action,
                                                       int inviteeCount,
                                                       @NonNull ScheduleItem scheduleItem) {
        TrackedParameterMap schedulerItemMap = new TrackedParameterMap();

        schedulerItemMap.put(TrackedParameterType.ACTION_CONTEXT, context);
        schedulerItemMap.put(TrackedParameterType.TYPE, type);
        schedulerItemMap.put(TrackedParameterType.ACTION, action);
        schedulerItemMap.put(TrackedParameterType.INVITEES, inviteeCount);

        if (type == TrackedParameterValue.EVENT_SCHEDULE_ITEM_TYPE_ENTITY
                && !TextUtils.isEmpty(scheduleItem.getEntityTableName())) {
            schedulerItemMap.put(TrackedParameterType.ENTITY_TABLE_NAME, scheduleItem.getEntityTableName());
            schedulerItemMap.put(TrackedParameterType.ENTITY_RECORD_OID, scheduleItem.getEntityRecordOid());
        }

        logAction(TrackedActionType.EVENT_SCHEDULE_ITEM, schedulerItemMap);
        return schedulerItemMap;
    }


    /**
     * "register" maps to created and any other string to canceled. The table name is fixed to
     * "activities" and INVITEES to 0.
     */
    public static void logSessionEnrollmentAction(@NonNull TrackedParameterContext actionContext,
                                                  @NonNull String registrationAction,
                                                  @NonNull String eventUserState,
                                                  @NonNull String entityRecordOid) {
        TrackedParameterMap sessionMetrics = new TrackedParameterMap();
        sessionMetrics.put(TrackedParameterType.TYPE, TrackedParameterValue.EVENT_SCHEDULE_ITEM_TYPE_ENTITY);
        sessionMetrics.put(TrackedParameterType.ACTION_CONTEXT, actionContext);
        sessionMetrics.put(TrackedParameterType.ACTION, "register".equals(registrationAction) ? TrackedParameterValue.EVENT_SCHEDULE_ITEM_ACTION_CREATED : TrackedParameterValue.EVENT_SCHEDULE_ITEM_ACTION_CANCELED);
        sessionMetrics.put(TrackedParameterType.MODIFIER, eventUserState);
        sessionMetrics.put(TrackedParameterType.INVITEES, 0);
        sessionMetrics.put(TrackedParameterType.ENTITY_RECORD_OID, entityRecordOid);
        sessionMetrics.put(TrackedParameterType.ENTITY_TABLE_NAME, "activities");
        AnalyticsEngine.logAction(TrackedActionType.EVENT_SCHEDULE_ITEM, sessionMetrics);
    }

    /**
     * Parameters are passed as plain strings and logged as SESSION_RESERVATION_ERROR against the
     * activities table.
     */
    public static void logSessionEnrollmentRequestError(@NonNull String failureReason,
                                                        @NonNull String actionType,
                                                        @NonNull String capcityReason,
                                                        @NonNull String entityRecordOid) {
        TrackedParameterMap sessionMetrics = new TrackedParameterMap();
        sessionMetrics.put(TrackedParameterType.ACTION, actionType);
        sessionMetrics.put(TrackedParameterType.CAPACITY, capcityReason);
        sessionMetrics.put(TrackedParameterType.REASON, failureReason);
        sessionMetrics.put(TrackedParameterType.ENTITY_RECORD_OID, entityRecordOid);
        sessionMetrics.put(TrackedParameterType.ENTITY_TABLE_NAME, "activities");
        AnalyticsEngine.logAction(TrackedActionType.SESSION_RESERVATION_ERROR, sessionMetrics);
    }

    /**
     * Besides the raw counts, APPLIED_FILTERS lists one value for each active filter. For example,
     * bookmarks on, 2 speakers, 0 tracks and 1 tag give bookmarked, speaker and tag, in that
     * order.
     */
    public static void logEventFilterApplied(
            @Nullable String eventTable,
            boolean hasBookmarkFilter,
            int speakerCount,
            int trackCount,
            int tagCount) {
        TrackedParameterMap eventFilterAppliedMetrics = new TrackedParameterMap();
        eventFilterAppliedMetrics.put(TrackedParameterType.ENTITY_TABLE_NAME, eventTable);
        eventFilterAppliedMetrics.put(TrackedParameterType.BOOKMARKED, hasBookmarkFilter);
        eventFilterAppliedMetrics.put(TrackedParameterType.SPEAKER_COUNT, speakerCount);
        eventFilterAppliedMetrics.put(TrackedParameterType.TRACK_COUNT, trackCount);
        eventFilterAppliedMetrics.put(TrackedParameterType.TAG_COUNT, tagCount);

        JSONArray filtersApplied = new JSONArray();
        if(hasBookmarkFilter){
            filtersApplied.put(TrackedParameterValue.EVENT_FILTER_APPLIED_BOOKMARKED);
        }
        if(speakerCount > 0){
            filtersApplied.put(TrackedParameterValue.EVENT_FILTER_APPLIED_SPEAKER);
        }
        if(trackCount > 0){
            filtersApplied.put(TrackedParameterValue.EVENT_FILTER_APPLIED_TRACK);
        }
        if(tagCount > 0){
            filtersApplied.put(TrackedParameterValue.EVENT_FILTER_APPLIED_TAG);
        }

        eventFilterAppliedMetrics.put(TrackedParameterType.APPLIED_FILTERS, filtersApplied);

        logAction(TrackedActionType.EVENT_FILTER_APPLIED, eventFilterAppliedMetrics);
    }

    /**
     * The source is reported as ENTITY_TABLE_NAME, the short name as ENTITY_RECORD_OID and the
     * photo as ASSET_OID.
     */
    public static void logEventPhotoViewed(@Nullable String source, @Nullable String eventShortName, @Nullable String photoView) {
        TrackedParameterMap eventPhotoViewMaps = new TrackedParameterMap();
        eventPhotoViewMaps.put(TrackedParameterType.ENTITY_TABLE_NAME, source);
        eventPhotoViewMaps.put(TrackedParameterType.ENTITY_RECORD_OID, eventShortName);
        eventPhotoViewMaps.put(TrackedParameterType.ASSET_OID, photoView);
        logAction(TrackedActionType.EVENT_PHOTO_VIEWED, eventPhotoViewMaps);
    }

    /**
     * Reports only how many messages were sent, as EVENT_MESSAGE_END.
     */
    public static void logEventMessageSent(int messageCount){
        TrackedParameterMap trackedParameterMap = new TrackedParameterMap();
        trackedParameterMap.put(TrackedParameterType.MESSAGES_SENT, messageCount);
        logAction(TrackedActionType.EVENT_MESSAGE_END, trackedParameterMap);
    }

    /**
     * Adds to the caller's map, which is then logged.
     */
    public static void logLiveQAAction(TrackedParameterMap trackedParameterMap) {
        appendDEGContext(trackedParameterMap);
        logAction(TrackedActionType.LIVE_QA_ACTION, trackedParameterMap);
    }

    /**
     * The action is always OPEN. Event fields come from the event given, or from onLogAction's
     * defaults when it is null.
     */
    public static void logEventSurveyAction(@Nullable Event event, @NonNull Survey survey, @Nullable String entityRecordOid, @Nullable String entityTableName){
        TrackedParameterMap trackedParameterMap = buildBaseTrackedEventParameters(event);
        trackedParameterMap.put(TrackedParameterType.TYPE, survey.getSurveyType());
        trackedParameterMap.put(TrackedParameterType.ACTION, TrackedParameterValue.EVENT_SURVEY_ACTION_OPEN);
        trackedParameterMap.put(TrackedParameterType.CORE_SURVEY_ID, survey.getCventSurveyId());
        trackedParameterMap.put(TrackedParameterType.SURVEY_OID, survey.getOid());
        trackedParameterMap.put(TrackedParameterType.ENTITY_RECORD_OID, entityRecordOid);
        trackedParameterMap.put(TrackedParameterType.ENTITY_TABLE_NAME, entityTableName);
        appendDEGContext(trackedParameterMap);
        logAction(TrackedActionType.EVENT_SURVEY_ACTION, trackedParameterMap);
    }

    public static void logEventTagTappedAction(@NonNull TrackedParameterContext trackedParameterContext, @NonNull String tagName, @NonNull String entityTableName, @NonNull String entityRecordOid){
        TrackedParameterMap trackedParameterMap = new TrackedParameterMap();
        trackedParameterMap.put(TrackedParameterType.ACTION_CONTEXT, trackedParameterContext);
        trackedParameterMap.put(TrackedParameterType.TAG_NAME, tagName);
        trackedParameterMap.put(TrackedParameterType.ENTITY_TABLE_NAME, entityTableName);
        trackedParameterMap.put(TrackedParameterType.ENTITY_RECORD_OID, entityRecordOid);
        logAction(TrackedActionType.EVENT_TAG_TAPPED, trackedParameterMap);
    }

    public static void logEventAlertAction(@NonNull TrackedParameterValue alertType, @NonNull TrackedParameterValue action, @NonNull String entityRecordOid, @NonNull String entityTableName){
        TrackedParameterMap trackedParameterMap = new TrackedParameterMap();
        trackedParameterMap.put(TrackedParameterType.ALERT_TYPE, alertType);
        trackedParameterMap.put(TrackedParameterType.ACTION, action);
        trackedParameterMap.put(TrackedParameterType.ENTITY_RECORD_OID, entityRecordOid);
        trackedParameterMap.put(TrackedParameterType.ENTITY_TABLE_NAME, entityTableName);
        logAction(TrackedActionType.EVENT_ALERT_ACTION, trackedParameterMap);
    }

    public static void setIsActionFromDEG(boolean isActionFromDEG){
        AnalyticsEngine.isActionFromDEG = isActionFromDEG;
    }

    public static boolean isActionFromDEG(){
        return isActionFromDEG;
    }

    /**
     * Used once: it overwrites any ACTION_CONTEXT and clears the flag, so only the first action
     * after setIsActionFromDEG(true) carries the guide context.
     */
    public static void appendDEGContext(@NonNull TrackedParameterMap trackedParameterMap){
        if (isActionFromDEG()){
            trackedParameterMap.put(TrackedParameterType.ACTION_CONTEXT, TrackedParameterContext.ACTION_CONTEXT_NAX_EVENT_GUIDE);
            setIsActionFromDEG(false);
        }
    }

    /**
     * With the service running, onLogAction runs on the calling thread. Otherwise task 6 starts
     * the service, which also starts the app session before logging.
     */
    public static void logAction(TrackedActionType actionType, TrackedParameterMap trackedParameterMap) {
        if (getInstance() != null) {
            getInstance().onLogAction(actionType, trackedParameterMap);
        } else {
            AnalyticsEngine.sendIntent(6, actionType, trackedParameterMap);
        }
    }

    /**
     * Changes the given map in place. The event oid and short name are filled from the opened
     * event only when absent, and features only when absent and an event is selected.
     * Authentication status, layout and release version are always overwritten.
     */
    protected JSONObject onLogAction(final TrackedActionType actionType, @Nullable TrackedParameterMap trackedParameterMap) {
        if (trackedParameterMap == null) {
            trackedParameterMap = new TrackedParameterMap();
        }
        if (!trackedParameterMap.containsKey(TrackedParameterType.EVENT_OID)) {
            trackedParameterMap.put(TrackedParameterType.EVENT_OID, new OpenedEvent().getOid());
        }
        if (!trackedParameterMap.containsKey(TrackedParameterType.EVENT_SHORTNAME)) {
            trackedParameterMap.put(TrackedParameterType.EVENT_SHORTNAME, new OpenedEvent().getShortName());
        }
        if (!trackedParameterMap.containsKey(TrackedParameterType.EVENT_FEATURES) && Event.getSelectedEvent() != null) {
            trackedParameterMap.put(TrackedParameterType.EVENT_FEATURES, Event.getSelectedEvent().getFeatures());
        }
        trackedParameterMap.put(TrackedParameterType.AUTHENTICATION_STATUS, AuthenticationHelper.isAuthenticated());
        if (ApplicationDelegate.isTablet()) {
            trackedParameterMap.put(TrackedParameterType.LAYOUT, TrackedParameterValue.LAYOUT_TABLET);
        } else {
            trackedParameterMap.put(TrackedParameterType.LAYOUT, TrackedParameterValue.LAYOUT_MOBILE);
        }
        trackedParameterMap.put(TrackedParameterType.RELEASE_VERSION, AnalyticsEngine.getReleaseVersion());
        // The JSON sent is built only after every shared field has been added.
        return this.track(actionType, trackedParameterMap.toJSON());
    }

    /**
     * Returns null and sends nothing once startup failed or when no tracker exists. The
     * per-session counter goes up only for events that are actually sent.
     */
    protected @Nullable
    JSONObject track(TrackedActionType actionType, JSONObject jSONObject) {
        if (errorOnStartup) {
            return null;
        }
        // Events that arrive before onStartAnalytics still give the session a start time.
        if (appStartDate == null) {
            setAppStartDate(new Date());
        }
        if (getSharedTracker() == null) {
            return null;
        }
        incrementTrackedParameterCount(actionType);
        getSharedTracker().track(actionType.toString(), jSONObject);
        return jSONObject;
    }

    /**
     * Always goes through an intent, so the service starts if needed.
     */
    public static void startAnalytics() {
        AnalyticsEngine.sendIntent(1);
    }

    /*
     * START App started
     */
    protected synchronized void onStartAnalytics() {
        // Each call restarts the app-session clock, even when the session is already running.
        // APP_SESSION_STARTED is logged only when metricId and the tracker exist and no session
        // has started since the last stop.
        setAppStartDate(new Date());
        if (metricId == null) {
            // We may get here before metricId has been set from migration. Return before log appStarted is logged
            return;
        }
        if (getSharedTracker() == null) {
            return;
        }
        if (!hasStarted) {
            hasStarted = true;
            // FIRST_TIME reflects the stored first-load flag, which logAppUpTime clears at the end
            // of the session.
            if (PreferencesHelper.getIsFirstLoad()) {
                logAppSessionStartedFirstTime(TrackedActionType.APP_SESSION_STARTED, true);
            } else {
                logAppSessionStartedFirstTime(TrackedActionType.APP_SESSION_STARTED, false);
            }
        }
    }

    /*
     * END App started
     */
    public static void stopAnalytics() {
        // Task 2 reaches onStopAnalytics through parseIntent.
        AnalyticsEngine.sendIntent(2);
    }

    /**
     * hasStarted is cleared before the early return, so a later start logs a new session even when
     * tracking is off. After that, the app session summary is logged, any running event session is
     * ended, and queued events are flushed.
     */
    protected void onStopAnalytics() {
        hasStarted = false;
        // Avoid crashes if mixpanel was never initialized
        if (errorOnStartup) {
            return;
        }
        logAppUpTime();
        if (activeEvent != null) {
            onLogEventSessionEnded();
        }
        // Flushes last, so the session-end events just logged are sent too.
        if (getSharedTracker() != null) {
            getSharedTracker().flush();
        }
    }

    protected void setAppStartDate(Date appStartDate) {
        this.appStartDate = appStartDate;
    }

    /*
     * END App stopped
     */
    void logAppUpTime() {
        /*
         *  must log buffered page before app ended.
         */
        this.logBufferedPageViewed();

        /*
         * must clear all variables before logging appUpTime
         */
        clearAllPageViewedVariables();
        // A counter that never went up reads as null and is reported as 0. For example, 4 page
        // views and no bookmarks give PAGE_VIEWS_COUNT 4 and BOOKMARK_COUNT 0.
        Integer pageViewCount = trackedParamCount.get(TrackedParameterType.PAGE_VIEWS_COUNT);
        Integer contactSharedCount = trackedParamCount.get(TrackedParameterType.CONTACT_SHARED_COUNT);
        Integer notesTakenCount = trackedParamCount.get(TrackedParameterType.NOTES_TAKEN_COUNT);
        Integer scheduleItemCount = trackedParamCount.get(TrackedParameterType.SCHEDULED_ITEM_COUNT);
        Integer bookmarkCount = trackedParamCount.get(TrackedParameterType.BOOKMARK_COUNT);
        Integer reminderCount = trackedParamCount.get(TrackedParameterType.REMINDER_COUNT);
        Integer bannerImpressionCount = trackedParamCount.get(TrackedParameterType.BANNER_IMPRESSION_COUNT);

        TrackedParameterMap trackedParameterMap = new TrackedParameterMap();
        // Read before setIsFirstLoad(false) below, so the first session reports true.
        trackedParameterMap.put(TrackedParameterType.FIRST_TIME, PreferencesHelper.getIsFirstLoad());
        if (appStartDate != null) {
            trackedParameterMap.put(TrackedParameterType.DURATION, DateUtility.getElapsedTimeInSecondsSinceCreation(appStartDate, true));
        }
        trackedParameterMap.put(TrackedParameterType.PAGE_VIEWS_COUNT, (pageViewCount == null ? 0 : pageViewCount));
        trackedParameterMap.put(TrackedParameterType.CONTACT_SHARED_COUNT, (contactSharedCount == null ? 0 : contactSharedCount));
        trackedParameterMap.put(TrackedParameterType.NOTES_TAKEN_COUNT, (notesTakenCount == null ? 0 : notesTakenCount));
        trackedParameterMap.put(TrackedParameterType.SCHEDULED_ITEM_COUNT, (scheduleItemCount == null ? 0 : scheduleItemCount));
        trackedParameterMap.put(TrackedParameterType.BOOKMARK_COUNT, (bookmarkCount == null ? 0 : bookmarkCount));
        trackedParameterMap.put(TrackedParameterType.REMINDER_COUNT, (reminderCount == null ? 0 : reminderCount));
        trackedParameterMap.put(TrackedParameterType.BANNER_IMPRESSION_COUNT, (bannerImpressionCount == null ? 0 : bannerImpressionCount));

        // Every later session then reports a start that is not the first.
        PreferencesHelper.setIsFirstLoad(false);

        /*
         * We should update tracked param counts before we clear the trackedParamCount map
         */
        this.setTrackedParameterCounts(trackedParameterMap);
        // APP_SESSION_ENDED has no counter in getTrackedParam, so logging it leaves the emptied
        // counters at zero for the next session.
        logAction(TrackedActionType.APP_SESSION_ENDED, trackedParameterMap);
    }

    /**
     * Called after the final flush, so the next session does not inherit a context, duration or
     * duplicate check from the last page.
     */
    private void clearAllPageViewedVariables() {
        bufferedPageViewParameterMap = null;
        bufferedPageViewParams.clear();
        currentPageTitle = null;
        currentPageViewMetricAction = null;
        eventPageDuration.clear();
    }

    /**
     * Maps an action to the per-session counter it raises. App and event page views share one
     * counter, and the four contact actions share another. Any other action gives null and counts
     * nothing.
     */
    protected @Nullable
    TrackedParameterType getTrackedParam(@Nullable TrackedActionType actionType) {
        if (actionType == null) {
            return null;
        }
        TrackedParameterType trackedParam = null;
        switch (actionType) {
            case EVENT_CONTACT_SHARED:
            case EVENT_CONTACT_ACCEPTED:
            case EVENT_CONTACT_IGNORED:
            case EVENT_CONTACT_REMOVED:
                trackedParam = TrackedParameterType.CONTACT_SHARED_COUNT;
                break;
            case APP_PAGE_VIEWED:
                trackedParam = TrackedParameterType.PAGE_VIEWS_COUNT;
                break;
            case EVENT_BOOKMARK_CREATED:
                trackedParam = TrackedParameterType.BOOKMARK_COUNT;
                break;
            case EVENT_NOTE_TAKEN:
                trackedParam = TrackedParameterType.NOTES_TAKEN_COUNT;
                break;
            case EVENT_PAGE_VIEWED:
                trackedParam = TrackedParameterType.PAGE_VIEWS_COUNT;
                break;
            case EVENT_REMINDER_SET:
                trackedParam = TrackedParameterType.REMINDER_COUNT;
                break;
            case EVENT_SCHEDULE_ITEM:
                trackedParam = TrackedParameterType.SCHEDULED_ITEM_COUNT;
                break;
        }
        return trackedParam;
    }

    private void incrementTrackedParameterCount(TrackedActionType actionType) {
        TrackedParameterType parameterType = getTrackedParam(actionType);
        if (parameterType != null) {
            incrementTrackedParameterCount(parameterType, 1);
        }
    }

    /**
     * Adds to any existing value. For example, 3 plus 2 gives 5, and an absent counter starts at
     * the increment amount, even 0.
     */
    private void incrementTrackedParameterCount(@NonNull TrackedParameterType parameterType, int incrementAmount) {
        Integer count = incrementAmount;
        if (trackedParamCount.get(parameterType) != null) {
            count += trackedParamCount.get(parameterType);
        }
        trackedParamCount.put(parameterType, count);
    }

    /**
     * Iterates over a copy of the keys so removing entries does not disturb the loop. Each counter
     * moves into the map, and the counter table is left empty.
     */
    private void setTrackedParameterCounts(TrackedParameterMap trackedParameterMap) {
        Set<TrackedParameterType> trackedParams = new HashSet<>(trackedParamCount.keySet());
        for (TrackedParameterType trackedParam : trackedParams) {
            trackedParameterMap.put(trackedParam, trackedParamCount.remove(trackedParam));
        }
    }

    /**
     * Only landscape and portrait get a name. Any other orientation value gives null, and the
     * Orientation super property is removed.
     */
    protected void onUpdateOrientation(int orientation){
        String orientationStr = null;
        switch (orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                orientationStr = "Landscape";
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                orientationStr = "Portrait";
                break;
        }
        registerOrientationSuperProperty(orientationStr);
    }

    /**
     * Always goes through an intent with task 3, even when the service is running.
     */
    public static void updateOrientation(@NonNull Configuration newConfig) {
        int orientation = newConfig.orientation;
        Intent launchIntent = new Intent(ApplicationDelegate.getContext(), AnalyticsEngine.class);
        launchIntent.putExtra("com.crowdcopmass.analytics.task", 3);
        launchIntent.putExtra("properties", orientation);
        ApplicationDelegate.getContext().startService(launchIntent);
    }

    private void registerOrientationSuperProperty(String orientationStr){
        if (getSharedTracker() == null){
            return;
        }
        // An empty name removes the property, so events stop reporting a stale orientation.
        if (TextUtils.isEmpty(orientationStr)) {
            getSharedTracker().unregisterSuperProperty("Orientation");
            return;
        }
        JSONObject orientationProperty = new JSONObject();
        try {
            orientationProperty.put("Orientation", orientationStr);
        } catch (JSONException e) {
            CCLogger.error(TAG, "registerOrientationSuperProperty: ", "failed to register variable properties", e);
        }
        getSharedTracker().registerSuperProperties(orientationProperty);
    }

    /**
     * Computes the metric id on demand when none exists yet; it may still be null if resetMetricId
     * finds neither value.
     */
    public static @Nullable
    String getMetricId() {
        if (metricId == null) {
            AnalyticsEngine.resetMetricId();
        }
        return metricId;
    }

    /**
     * Ignored when the service is not running.
     */
    public static void logBannerOid(String bannerOid) {
        if (getInstance() != null) {
            getInstance().addBannerOid(bannerOid);
        }
    }

    protected @NonNull
    ArrayList<String> getBannersForCurrentPage() {
        if (bannersForCurrentPage == null) {
            bannersForCurrentPage = new ArrayList<>();
        }
        return bannersForCurrentPage;
    }

    /**
     * Max 20 banner Oids per page
     * @param bannerOid
     */
    protected synchronized void addBannerOid(@NonNull String bannerOid) {
        // Once the list holds 20 oids, later ones are ignored until the page flush clears it.
        if (getBannersForCurrentPage().size() < 20) {
            getBannersForCurrentPage().add(bannerOid);
        }
    }

    public static void incrementTotalUnreadNotifications() {
        if(AnalyticsEngine.getInstance() != null) {
            AnalyticsEngine.getInstance().onIncrementTotalUnreadNotifications();
        }
    }

    /**
     * Counted from the start of the event session and reported when it ends.
     */
    protected void onIncrementTotalUnreadNotifications() {
        totalUnreadNotifications += 1;
    }

    public static void incrementTappedUnreadNotifications() {
        if(AnalyticsEngine.getInstance() != null) {
            AnalyticsEngine.getInstance().onIncrementTappedUnreadNotifications();
        }
    }

    public void onIncrementTappedUnreadNotifications() {
        tappedUnreadNotifications += 1;
    }

    /**
     * These sync counters are ignored without a running service and add up until the event session
     * ends.
     */
    public static void incrementBigSyncCount(){
        if (getInstance() != null){
            getInstance().bigSyncCount += 1;
        }
    }

    public static void incrementDownSyncCount() {
        if (getInstance() != null) {
            getInstance().downSyncCount += 1;
        }
    }

    public static void incrementDownSyncFailureCount() {
        if (getInstance() != null) {
            getInstance().downSyncFailureCount += 1;
        }
    }

    public static void logSyncRowChanges(int rowChanges){
        if (getInstance() != null){
            getInstance().downSyncRowChangesCount += rowChanges;
        }
    }

    /**
     * Durations are kept as given; onLogEventSessionEnded sorts and totals them.
     */
    public static void logDownSyncDuration(long duration){
        if (getInstance() != null){
            getInstance().downSyncDurations.add(duration);
        }
    }

    /**
     * Ignored when the service is not running.
     */
    public static void setNextPageViewFromMenu(boolean isPageViewFromMenu) {
        if (getInstance() != null) {
            getInstance().nextPageViewFromMenu.set(isPageViewFromMenu);
        }
    }

    /**
     * Without a service, this returns a new false flag that nothing else reads, so setting it has
     * no effect.
     */
    public static AtomicBoolean getNextPageViewFromMenu() {
        if (getInstance() != null){
            return getInstance().nextPageViewFromMenu;
        }
        return new AtomicBoolean(false);
    }

    /**
     * Receives the map that logAppointment logged, or null when nothing was logged.
     */
    public interface LogActionCallback {
        void onCallback(TrackedParameterMap trackedParameterMap);
    }
}
