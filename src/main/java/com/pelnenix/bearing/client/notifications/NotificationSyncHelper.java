/*
 * Manages this device's server-side subscription to event notifications and the global push
 * setting. Subscribing posts a JSON body naming the platform, app, event and device token, and on
 * success stores that token as the apid setting; unsubscribing sends a DELETE keyed by the stored
 * apid. Unsubscribes that cannot be sent, because the device is offline or the request fails, are
 * kept in a static ordered set under lock. They are retried on the next unsubscribe or full
 * registration, and a new subscribe for the same event drops its pending unsubscribe. Events that
 * have never been opened are skipped by the subscribe and unsubscribe paths.
 */
package com.pelnenix.bearing.client.notifications;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.global.helper.WebServiceClientHelper;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.AppSetting;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.model.UserProfile;
import com.pelnenix.bearing.client.notifications.push.EventPushSubscription;
import com.pelnenix.bearing.client.notifications.push.PushNotificationManager;
import com.pelnenix.bearing.client.notifications.push.sns.SnsPushProvider;
import com.pelnenix.bearing.net.NetworkAvailabilityCheck;
import com.pelnenix.bearing.net.httpclient.NetworkQueue;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.StringUtility;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationSyncHelper {
    public static final String TAG = "NotificationSyncHelper";

    /**
     * Chooses both where the device token comes from and the platform string sent to the server;
     * the name is lowercased in the subscribe body and uppercased in the unsubscribe query.
     */
    public enum NotificationPlatform {
        ANDROID,
        GENERIC
    }
    /**
     * Event oids waiting to be unsubscribed; guarded by {@code lock}.
     */
    private static final Set<String> unsubscribeQueue = new LinkedHashSet<String>();
    /**
     * Guards every access to unsubscribeQueue, including the one in the DELETE error listener.
     */
    private static final Object lock = new Object();

    /**
     * ANDROID returns the push token kept in preferences and GENERIC returns the web-service
     * device udid; a null result makes registration stop without sending anything.
     */
    @Nullable
    public static String getDeviceToken(@NonNull NotificationPlatform platform) {
        String deviceToken = null;
        switch (platform) {
            case ANDROID:
                deviceToken = PreferencesHelper.getPushToken();
                break;
            case GENERIC:
                deviceToken = WebServiceClientHelper.getInstance().getDeviceUdid();
                break;
        }
        return deviceToken;
    }

    /**
     * True once the setting has been written at all, whether its value is on or off; isPushEnabled
     * reads the value itself.
     */
    public static boolean hasRegisteredForPush() {
        AppSetting setting = AppSetting.settingForName("enablePushNotifs");
        return setting != null;
    }

    public static boolean isPushEnabled() {
        return AppSetting.settingEnabledForKey("enablePushNotifs");
    }

    /**
     * Queues the subscribe POST on the network queue and returns at once. Any pending unsubscribe
     * for this event is removed first, so a later retry cannot undo this new subscription.
     */
    private static void subscribeToNotificationsAsPlatform(@NonNull final NotificationPlatform platform,
                                                           @NonNull final String eventOid,
                                                           @NonNull final String deviceToken,
                                                           @Nullable final String ident) {
        synchronized (lock) {
            if (unsubscribeQueue.contains(eventOid)) {
                unsubscribeQueue.remove(eventOid);
            }
        }
        JSONObject jsonToPost = new JSONObject();
        try {
            jsonToPost.put("format", "js");
            // The platform is sent in lower case, as "android" or "generic".
            jsonToPost.put("platform", platform.name().toLowerCase(Locale.US));
            jsonToPost.put("app_oid", CompassUriBuilder.getAppOid());
            jsonToPost.put("resource_type", "Event");
            jsonToPost.put("resource_oid", eventOid);
            jsonToPost.put("device_token", deviceToken);
            if (!TextUtils.isEmpty(ident)) {
                jsonToPost.put("ident", ident);
            }

            CompassUriBuilder builder = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_PUSH_NOTIFICATIONS);

            NetworkQueue.CCJsonObjectRequest cca = new NetworkQueue.CCJsonObjectRequest(Request.Method.POST,
                    builder.build().toString(), jsonToPost,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Stores the token as apid only when it differs from the stored one,
                            // ignoring case; the sync and unsubscribe paths read this apid later.
                            String cachedApid = AppSetting.settingValueForName("apid");
                            if (TextUtils.isEmpty(cachedApid) ||
                                    !cachedApid.equalsIgnoreCase(deviceToken)) {
                                AppSetting.saveSettingValueForName(deviceToken, "apid");
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // networkResponse is null when no HTTP reply arrived, so the branches
                            // separate server rejections, logged with their status code, from
                            // connection failures. A failed subscribe is only logged; it is not
                            // queued or retried.
                            if (error.networkResponse != null) {
                                final String errorMessage = String.format("onErrorResponse : Error on registering device with event center. platform %s, jsonToPost = %s, StatusCode = %s, Error Message = %s",
                                        platform, jsonToPost, error.networkResponse.statusCode, error.getMessage());
                                CCLogger.error(TAG, "subscribeToNotificationsAsPlatform", errorMessage);
                            } else {
                                final String errorMessage = String.format("onErrorResponse : Error connecting to server. platform %s, jsonToPost = %s, Error Message = %s",
                                        platform, jsonToPost, error.getMessage());
                                CCLogger.error(TAG, "subscribeToNotificationsAsPlatform", errorMessage);
                            }
                        }
                    });
            NetworkQueue.getInstance().addToRequestQueue(cca);
        } catch (JSONException e) {
            final String errorMessage = String.format("AsyncTask.doInBackground : Error on registering device with event center. platform %s, jsonToPost = %s, Error Message = %s",
                    platform, jsonToPost, e.getMessage());
            CCLogger.error(TAG, "subscribeToNotificationsAsPlatform", errorMessage, e);
        }
    }

    /**
     * Subscribes each downloaded event in turn and then flushes queued unsubscribes if online;
     * each subscribe has already removed that event's pending unsubscribe, so it is not retried.
     */
    public static void registerForEventNotifications() {
        final List<Event> downloadedEvents = Event.getDownloadedEvents();

        for (Event event : downloadedEvents) {
            registerForEventNotifications(event.getOid());
        }
        retryQueuedUnsubscribes();
    }

    /**
     * Both registration and unsubscription require that the event has been opened before, as
     * recorded in preferences.
     */
    public static boolean isAllowedPushRegistration(@NonNull String eventOid) {
        return PreferencesHelper.hasEventOpenedBefore(eventOid);
    }

    public static void registerForEventNotifications(@NonNull String eventOid) {
        // Registration for push/banner notifications is disabled if the event has not been opened before.
        if (!isAllowedPushRegistration(eventOid)) {
            return;
        }

        final String ident;

        String deviceToken;
        // The push setting is read once and used for both the token lookup and the subscribe call,
        // so the two always name the same platform.
        final boolean isPushEnabled = isPushEnabled();

        if (isPushEnabled) {
            deviceToken = getDeviceToken(NotificationPlatform.ANDROID);
        } else {
            deviceToken = getDeviceToken(NotificationPlatform.GENERIC);
        }
        ident = fetchIdent(eventOid);
        // A null token ends the call silently; an empty token is still sent.
        if (deviceToken == null) {
            return;
        }

        if (isPushEnabled) {
            subscribeToNotificationsAsPlatform(NotificationPlatform.ANDROID, eventOid, deviceToken, ident);
        } else {
            subscribeToNotificationsAsPlatform(NotificationPlatform.GENERIC, eventOid, deviceToken, ident);
        }
    }

    /**
     * Prefers the ident of the signed-in app user, then the ident of the event's own profile; it
     * returns null when neither exists, and the body then omits ident.
     */
    @Nullable
    static String fetchIdent(String eventOid){
        if(User.getInstance().isAuthenticatedAsAppUser()) {
            return User.getInstance().getIdent();
        } else if (UserProfile.hasProfileForEvent(eventOid)) {
            return UserProfile.getEventProfile(eventOid).getIdent();
        }
        return null;
    }

    /**
     * Represents changes to the global push notification setting (ON/OFF).
     */
    public static void enablePushNotifications(boolean enable) {
        // The setting is saved before the push manager runs, so isPushEnabled reports the new
        // value to code that reads it afterwards.
        AppSetting.saveSettingValueForName(enable ? "1" : "0", "enablePushNotifs",
                true);
        PushNotificationManager pushNotificationManager = new PushNotificationManager(
                new SnsPushProvider(ApplicationDelegate.getContext()),
                new EventPushSubscription());
        if (enable) {
            pushNotificationManager.enablePushNotifications();
        } else {
            pushNotificationManager.disablePushNotifications();
        }
    }

    /**
     * Returns true only when a DELETE was handed to the network queue, not when the server
     * accepted it. It returns false without acting for an event never opened or when the apid or
     * oid is empty. When offline it queues the oid and returns false; the set holds a repeated oid
     * only once.
     */
    public static boolean unsubscribeFromNotifications(String eventOid) {
        if (!isAllowedPushRegistration(eventOid)) {
            return false;
        }

        // Ensure there is an APID to remove
        String apid = AppSetting.settingValueForName("apid");
        if (!StringUtility.isNullOrEmpty(apid)
                && !StringUtility.isNullOrEmpty(eventOid)) {
            // Ensure there is connectivity
            if (!NetworkAvailabilityCheck.isNetworkAvailable()) {
                synchronized (lock) {
                    unsubscribeQueue.add(eventOid);
                }
                return false;
            }
            // Queued oids are sent first, while the network is known to be up.
            retryQueuedUnsubscribes();
            unsubscribeFromNotificationsWithoutQueueing(eventOid);
            return true;
        }
        return false;
    }

    /**
     * Unsubscribes from the event's notifications without checking connectivity first.
     * If the request fails, the event oid is added to the unsubscribe queue.
     *
     * @param eventOid The event's oid.
     */
    public static void unsubscribeFromNotificationsWithoutQueueing(final String eventOid) {
        // Retried oids also pass through this check, so an oid that fails it is dropped rather
        // than queued again.
        if (!isAllowedPushRegistration(eventOid)) {
            return;
        }

        String apid = AppSetting.settingValueForName("apid");
        String platform = isPushEnabled() ? NotificationPlatform.ANDROID.name().toLowerCase(Locale.US) :
                NotificationPlatform.GENERIC.name().toLowerCase(Locale.US);

        // The stored apid, not the current device token, becomes the path segment; unlike
        // unsubscribeFromNotifications, this method does not check that the apid is non-empty.
        CompassUriBuilder builder = NotificationSyncHelper.buildUnsubscribeNotificationUri(apid, eventOid,
                "Event");
        // The platform was lowercased above and is uppercased here, so the server receives
        // "ANDROID" or "GENERIC".
        builder.appendQueryParameter("platform", platform.toUpperCase(Locale.US));
        builder.appendQueryParameter("app_oid", CompassUriBuilder.getAppOid());

        String identToUse = User.getInstance().getIdent();
        if (!TextUtils.isEmpty(identToUse)) {
            builder.appendQueryParameter("ident",
                    identToUse);
        }
        // Success needs no action; only failure matters, through the queue.
        Response.Listener<String> callback = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                final String errorMessage = String.format("delegate.didFinishWithError: Error error = %s", error);
                CCLogger.error(TAG, "unsubscribeFromNotifications", errorMessage);
                synchronized (lock) {
                    // Any failed DELETE, whether a server error or a lost connection, puts the oid
                    // back in the queue for a later retry.
                    unsubscribeQueue.add(eventOid);
                }
            }
        };
        NetworkQueue.CCStringRequest stringRequest = new NetworkQueue.CCStringRequest(Request.Method.DELETE,
                builder.build().toString(), callback, errorListener);
        NetworkQueue.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Does nothing while offline, which leaves the queue intact. Otherwise it copies and clears
     * the queue under the lock and sends outside it; each send that fails adds its oid back
     * through the error listener, so afterwards the set holds only failures and any oids added
     * meanwhile.
     */
    private static void retryQueuedUnsubscribes() {
        if (!NetworkAvailabilityCheck.isNetworkAvailable()) {
            return;
        }
        List<String> pending;
        synchronized (lock) {
            pending = new ArrayList<String>(unsubscribeQueue);
            unsubscribeQueue.clear();
        }
        for (String oid : pending) {
            unsubscribeFromNotificationsWithoutQueueing(oid);
        }
    }

    /**
     * NotificationSync also uses this, passing the stored apid as the device token.
     */
    protected static CompassUriBuilder buildSubscribeNotificationUri(String deviceToken, String resourceOid,
                                                                     String resourceType) {
        return buildNotificationUri(deviceToken, resourceOid, resourceType, true);
    }

    protected static CompassUriBuilder buildUnsubscribeNotificationUri(String apid, String resourceOid,
                                                                       String resourceType) {
        return buildNotificationUri(apid, resourceOid, resourceType, false);
    }

    /**
     * Subscribe URIs carry the token as a device_token query parameter, while unsubscribe URIs put
     * the apid in the path as an already-encoded segment, so it is not escaped. For example,
     * unsubscribing apid A from event E gives the V3_PUSH_NOTIFICATIONS base plus
     * /A?resource_oid=E&resource_type=Event&format=js.
     */
    private static CompassUriBuilder buildNotificationUri(String tokenOrApid, String resourceOid, String resourceType,
                                                          boolean usePost) {
        CompassUriBuilder builder = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_PUSH_NOTIFICATIONS);

        if (usePost) {
            builder.appendQueryParameter("device_token", tokenOrApid);
        } else {
            builder.appendEncodedPath(tokenOrApid);
        }
        builder.appendQueryParameter("resource_oid", resourceOid);
        builder.appendQueryParameter("resource_type", resourceType);
        builder.appendQueryParameter("format", "js");
        return builder;
    }

}
