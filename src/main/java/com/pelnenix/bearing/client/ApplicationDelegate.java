package com.pelnenix.bearing.client;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.analytics.CCAnalyticsExtentions;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.navigation.access.AccessRevokedDialog;
import com.pelnenix.bearing.client.notifications.NotificationChannelHelper;
import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.bearing.client.util.resource.EventThemeContext;
import com.pelnenix.bearing.receiver.ConnectionChangeReceiver;
import com.pelnenix.net.objectiveresource.ClassUtility;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.ErrorTracker;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * The application: holds the application context for the static callers, follows the resumed activity,
 * runs the sync while an event's screens are shown ({@link SyncCounter}), and does the start-up work.
 */
public class ApplicationDelegate extends Application implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = ApplicationDelegate.class.getSimpleName();

    /** The locale the back end formats its dates and numbers in. */
    public static final Locale SERVER_LOCALE = Locale.US;

    private static ApplicationDelegate instance;
    private static final EventThemeContext EVENT_THEME_CONTEXT = new EventThemeContext();

    private WeakReference<Activity> currentActivity = new WeakReference<>(null);
    /** Runs the sync while an event's screens are shown. */
    private final SyncCounter syncCounter = new SyncCounter();

    public static Context getContext() {
        return instance;
    }

    public static boolean isTablet() {
        return instance.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static String getAppOid() {
        return instance.getString(R.string.cc_application_oid);
    }

    /** @return the selected event's theme colours and images, as the event screens' resources read them */
    public static EventThemeContext getEventThemeContext() {
        return EVENT_THEME_CONTEXT;
    }

    /** Drops the cached theme of the event (it was removed, or its theme changed): the next read loads it again. */
    public static void clearEventThemeContext(String eventOid, Context context) {
        CCLogger.verbose(TAG, "clearEventThemeContext", "event " + eventOid);
        EVENT_THEME_CONTEXT.clear();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Providers and receivers run before onCreate and read the context through getContext().
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ErrorTracker.initTracker(this);
        registerActivityLifecycleCallbacks(this);
        // A manifest receiver gets no connectivity broadcasts since API 24: register it here.
        registerReceiver(new ConnectionChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        new NotificationChannelHelper().createNotificationChannel();
        StorageManager.initAssetFileSystem();
        // the maker's analytics (when the core_analytics_integration feature is on)
        CCAnalyticsExtentions.initialize(this);
        AnalyticsEngine.startAnalytics();
        // Model classes are found by the names the server and the tables give them, screens by UrlMap's names.
        ClassUtility.setPackageSearchPath("com.pelnenix.bearing.client.model", "com.pelnenix.bearing.client.model.sync",
                "com.pelnenix.bearing.client.eventdirectory.controller", "com.pelnenix.bearing.client.eventguide.controller",
                "com.pelnenix.bearing.client.eventguide.schedule", "com.pelnenix.bearing.client.eventguide.gallery",
                "com.pelnenix.bearing.client.eventguide.map",
                "com.pelnenix.bearing.client.eventguide.map.list", "com.pelnenix.bearing.client.eventguide.detail.fragment",
                "com.pelnenix.bearing.client.eventguide.activityfeed.presentation.views",
                "com.pelnenix.bearing.client.eventguide.controller.attendeelist.ui",
                "com.pelnenix.bearing.client.eventguide.contacts.view.fragment", "com.pelnenix.bearing.client.eventguide.contacts.export",
                "com.pelnenix.bearing.client.eventguide.messaging.view.fragment", "com.pelnenix.bearing.client.eventguide.mynotes.view.fragment",
                "com.pelnenix.bearing.client.eventguide.search",
                "com.pelnenix.bearing.client.eventguide.click");
        // A new theme from the theme sync: the event screens read their colours again (before they refresh).
        LocalBroadcastManager.getInstance(this).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                clearEventThemeContext(Event.getSelectedEventOid(), context);
            }
        }, new IntentFilter("com.pelnenix.themeUpdated"));
        // The server refused the signed-in user's token: tell them their access is gone (once) and log them out.
        LocalBroadcastManager.getInstance(this).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Activity activity = getCurrentActivity();
                if (!(activity instanceof FragmentActivity) || ((FragmentActivity) activity).getSupportFragmentManager()
                        .findFragmentByTag(AccessRevokedDialog.FRAGMENT_TAG) == null) {
                    showDialog(new AccessRevokedDialog(), AccessRevokedDialog.FRAGMENT_TAG);
                }
            }
        }, new IntentFilter("com.pelnenix.userUnauthorized"));
    }

    @Nullable
    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    /**
     * Shows the dialog over the resumed activity, if there is one that can host it.
     */
    public void showDialog(DialogFragment dialog, String tag) {
        Activity activity = getCurrentActivity();
        if (activity instanceof FragmentActivity && !activity.isFinishing()) {
            dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), tag);
        } else {
            CCLogger.warn(TAG, "showDialog", "no activity to show " + tag);
        }
    }

    /**
     * Passes a connectivity change on to the app as a local broadcast.
     */
    public void onNetworkChange(Intent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        currentActivity = new WeakReference<>(activity);
        syncCounter.ensure(activity);
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        if (currentActivity.get() == activity) {
            currentActivity = new WeakReference<>(null);
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        syncCounter.increment(activity);
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        syncCounter.decrement(activity);
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
    }
}
