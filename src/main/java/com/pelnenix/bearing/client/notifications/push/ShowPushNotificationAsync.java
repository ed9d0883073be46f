/*
 * Turns a push's data bundle into a status-bar notification off the main thread: it looks up the
 * push's event, derives one id from the push, and uses that id both for the tap broadcast's
 * PendingIntent and for posting, so a repeat of the same push replaces its notification.
 */
package com.pelnenix.bearing.client.notifications.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.eventguide.helper.NotificationHelper;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.util.CCLogger;

/**
 * Shows a received push notification in the status bar, titled with its event's name. Tapping it broadcasts the
 * push data as the {@code com.pelnenix.pushNotificationSelected} broadcast, which PushNotificationSelectedReceiver
 * (declared for it in the manifest) opens.
 */
public class ShowPushNotificationAsync extends AsyncTask<Bundle, Void, Void> {
    private static final String TAG = ShowPushNotificationAsync.class.getSimpleName();

    @Override
    protected Void doInBackground(Bundle... params) {
        // Executing with no argument or a null bundle shows nothing.
        Bundle pushData = params.length > 0 ? params[0] : null;
        if (pushData == null) {
            return null;
        }
        Context context = ApplicationDelegate.getContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            CCLogger.warn(TAG, "doInBackground", "No notification manager; push not shown.");
            return null;
        }

        String eventOid = pushData.getString("event_oid");
        String message = pushData.getString("message", "");
        // A missing or empty event_oid skips the lookup and the helpers get a null event.
        Event event = TextUtils.isEmpty(eventOid) ? null : SyncObject.findFirstByOid(Event.class, eventOid);

        String pushOid = pushData.getString("oid");
        // Without a push oid the id hashes event oid plus message; with both missing this is
        // "null".hashCode(), since Java concatenates a null String as "null".
        int notificationId = (TextUtils.isEmpty(pushOid) ? eventOid + message : pushOid).hashCode();

        // setPackage keeps the broadcast inside this app.
        Intent selected = new Intent("com.pelnenix.pushNotificationSelected").setPackage(context.getPackageName())
                .putExtra("extraPushNotification", pushData);
        // Using the id as request code gives each notification its own PendingIntent;
        // FLAG_UPDATE_CURRENT swaps in the newest push data for a matching one.
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, notificationId, selected,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = NotificationHelper.buildNotification(event, context)
                .setContentText(message)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        NotificationHelper.buildBigNotification(event, builder, message, null);

        manager.notify(notificationId, builder.build());
        return null;
    }
}
