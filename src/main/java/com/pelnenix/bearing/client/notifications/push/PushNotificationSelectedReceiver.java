/*
 * Broadcast receiver for a tapped push notification: it parses the "extraPushNotification" bundle
 * into a Notification on a background thread, then on the main thread logs analytics, selects the
 * event and hands a PushNotificationPostAction either to the login redirect or straight to
 * openURLContent. Intents without that bundle, bundles that cannot be parsed and notifications
 * without an event oid are dropped with a log line.
 */
package com.pelnenix.bearing.client.notifications.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.NamedAsyncTask;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.Notification;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.util.CCLogger;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.Date;

/**
 * Receives selected push notifications and deep links them into the app.
 */
@Instrumented
public class PushNotificationSelectedReceiver extends BroadcastReceiver {

    private static final String TAG = "PushNotificationSelectedReceiver";
    /**
     * Set to true to log each opened notification and its nx url.
     */
    private boolean DEBUG = false;

    @Override
    public void onReceive(final Context context, Intent intent) {

        // Only intents carrying this bundle are handled; any other broadcast returns at once.
        final Bundle pushData = intent.getBundleExtra("extraPushNotification");
        if (pushData == null) {
            return;
        }

        NamedAsyncTask<Void, Void, Notification> task = new NamedAsyncTask<Void, Void, Notification>() {

            @Override
            protected Notification doNamedInBackground() {
                try {
                    // Any exception in parsing is caught and logged with the bundle's "message"
                    // value, and null is returned so onPostExecute stops.
                    return Notification.fromBundle(pushData);

                } catch (Exception e) {
                    CCLogger.error(TAG,
                                    "openNotification",
                                    String.format("Error converting push notification into a JSON Object. context = %s, PushMessage = %s. Error message = %s", PushNotificationSelectedReceiver.this, pushData.get("message"), e.getLocalizedMessage()),
                                    e);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Notification notification) {
                if (notification == null) {
                    CCLogger.error(TAG,
                                   "openNotification",
                                    "Error - notification JSON could not be converted to usable object.");

                    return;
                }

                String eventOid = notification.getEventOid();
                if (TextUtils.isEmpty(eventOid)) {
                    CCLogger.warn(TAG,
                                    "openNotification",
                                    "event oid was null. Ignoring notification");
                    return;
                }
                Date publishedAt = notification.getPublishedAt();
                String nxUrl = notification.getNxUrl();

                // The event may be absent locally; analytics then gets an empty short name and the
                // post action carries a null event.
                Event event = SyncObject.findFirstByOid(Event.class, eventOid);
                AnalyticsEngine.logPushEvent(nxUrl, eventOid, event != null ? event.getShortName() : "");

                if (DEBUG) {
                    CCLogger.log(TAG,
                                    "openNotification",
                                    String.format("Notification = %s, publishedAt = %s opened at %s", notification, publishedAt, new Date()));

                }

                if (DEBUG) {
                    CCLogger.log(TAG,
                                    "openNotification",
                                    "Opening notification with nxUrl = " + nxUrl);
                }

                final PushNotificationPostAction postPushNotificationAction = new PushNotificationPostAction(event, eventOid, nxUrl);

                // Select the event the notification belongs to
                Event.setSelectedEvent(eventOid);
                // The event is selected before this check, so the login requirement is judged for
                // the notification's event; when login is needed the post action is passed to the
                // redirect with the oid instead of opening now.
                if (AuthenticationHelper.isUserRequiredToLogInForSelectedEvent()) {
                    AuthenticationHelper.redirectToLoginPage(eventOid, postPushNotificationAction, true);
                } else {
                    postPushNotificationAction.openURLContent(context);
                }
            }
        };

        // Parsing runs off the main thread, so onReceive returns before the content opens.
        task.execute();
    }

}
