/*
 * Coordinates push setup and delivery: enablePushNotifications either starts listening on an
 * already registered provider or registers with this object as the callback, and onTokenReady then
 * stores the token, subscribes events when needed and starts listening. Incoming pushes pass
 * through onPushReceived, which records the last push per event and hands the extras off for
 * display.
 */
package com.pelnenix.bearing.client.notifications.push;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.Date;

@Instrumented
public class PushNotificationManager implements PushTokenCallback{

    private static final String TAG = "PushNotificationManager";

    private EventPushSubscription eventPushSubscription;
    private PushProvider pushProvider;

    public PushNotificationManager(PushProvider pushProvider, EventPushSubscription eventPushSubscription) {
        this.pushProvider = pushProvider;
        this.eventPushSubscription = eventPushSubscription;
    }

    /**
     * Registers device for Push notifications. Registers for push token if not already registered
     */
    public void enablePushNotifications() {
        if (pushProvider.isRegistered()) {
            pushProvider.startListening();
        } else {
            pushProvider.register(this);
        }
    }

    /**
     * Stops listening for push notifications
     */
    public void disablePushNotifications() {
        pushProvider.stopListening();
    }

    /**
     * Processes a push notification
     *
     * @param extras The extras bundle stored in the intent broadcast
     */
    public void onPushReceived(Bundle extras) {
        String eventOid = extras.getString("event_oid", "");
        // Both checks must pass: push is enabled in the provider, and the event oid is non-empty
        // and matches a downloaded event; a missing "event_oid" becomes "" and is dropped here.
        if (pushProvider.isPushEnabled() && eventPushSubscription.hasEventSubscription(eventOid)) {
            String eventMsg = extras.getString("message", "");
            // The stored time is the moment of receipt on the device, not a time taken from the
            // payload.
            saveLastPush(eventOid, eventMsg, new Date());

            ShowPushNotificationAsync showPushNotificationAsync = new ShowPushNotificationAsync();
            showPushNotificationAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, extras);
        }
    }

    private void saveLastPush(String eventOid, String eventMsg, Date receivedDate) {
        PushNotification pushNotification = new PushNotification(eventMsg, receivedDate);
        PreferencesHelper.setLastPushNotification(eventOid, pushNotification);
    }

    public void onTokenRefreshed() {
        // Refresh the saved push token
        if (pushProvider.isPushEnabled()) {
            // This callback always unsubscribes every downloaded event before subscribing again,
            // and unlike onTokenReady it does not start listening.
            pushProvider.register(new PushTokenCallback() {
                @Override
                public void onTokenReady(String token) {
                    PreferencesHelper.setPushToken(token);
                    eventPushSubscription.unsubscribeAll();
                    eventPushSubscription.subscribeAll();
                }
            });
        }
    }

    @Override
    public void onTokenReady(String token) {
        String savedToken = PreferencesHelper.getPushToken();
        // Saved "a" with new "b" gives true, as does an empty saved token; saved "b" with new "b"
        // gives false.
        boolean tokenChanged = TextUtils.isEmpty(savedToken) || !savedToken.equals(token);
        PreferencesHelper.setPushToken(token);

        if (eventPushSubscription.isFirstOpen() || tokenChanged) {
            eventPushSubscription.subscribeAll();
        }

        if (pushProvider.isPushEnabled()) {
            pushProvider.startListening();
        }
    }
}
