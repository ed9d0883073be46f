/*
 * Builds and posts notifications. One ongoing map-preparation progress notification uses a fixed
 * id, so each call replaces it and dismissMapNotification cancels it. Static builders make event
 * notifications with a title, vibration and an optional big-text style. Instance methods need the
 * weakly held context and do nothing once it is gone. Posting and cancelling go through the
 * application context's NotificationManager, which lets the static dismiss work without an
 * instance.
 */
package com.pelnenix.bearing.client.eventguide.helper;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.model.Event;

import java.lang.ref.WeakReference;

public class NotificationHelper {
    /**
     * Shared id; reusing it makes every progress update replace the previous notification instead
     * of adding another.
     */
    private static final int NOTIFY_DOWNLOAD = 1337;

    WeakReference<Context> contextRef;

    public NotificationHelper(Context ctx) {
        this.setContext(ctx);
    }

    protected Context getContext() {
        if (contextRef == null) {
            return null;
        }
        return contextRef.get();
    }

    protected void setContext(Context ctx) {
        this.contextRef = new WeakReference<Context>(ctx);
    }

    private static NotificationManager getManager() {
        return (NotificationManager) ApplicationDelegate.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }
    
    /**
     * Uses the OtherNotifications channel id and the app's small icon; buildNotification repeats
     * the same pair.
     */
    protected NotificationCompat.Builder getNotificationBuilder() {
        return new NotificationCompat.Builder(getContext(), "com.pelnenix.channel.OtherNotifications")
                .setSmallIcon(R.drawable.ic_stat_notify_pelnenix);
    }

    /**
     * Show a notification while a download is in progress.
     */
    public void showMapNotification(int num, int total, String text) {
        if (getContext() == null) {
            return;
        }
        NotificationCompat.Builder builder = getNotificationBuilder();
        builder.setContentTitle(ApplicationDelegate.getContext().getString(R.string.preparing_maps));
        // Ongoing, so the user cannot swipe it away; it stays until it is replaced or cancelled.
        builder.setOngoing(true);

        // Set a default intent (just to dismiss the notification)
        PendingIntent contentIntent = PendingIntent.getActivity(getContext(), 0, new Intent(), 0);
        builder.setContentIntent(contentIntent);

        if (text != null) {
            builder.setContentText(text);
        }
        // Determinate bar showing num of total; for example, 45 of 100 fills it to 45 percent.
        builder.setProgress(total, num, false);

        getManager().notify(NOTIFY_DOWNLOAD, builder.build());
    }

    public static void dismissMapNotification() {
        getManager().cancel(NOTIFY_DOWNLOAD);
    }

    /**
     * Formats the string resource with the given arguments through the held context, then
     * delegates to the text overload.
     */
    public void showMapNotification(int num, int total, int resId, Object... textArgs) {
        if (getContext() == null) {
            return;
        }
        showMapNotification(num, total, getContext().getString(resId, textArgs));
    }

    public static NotificationCompat.Builder buildNotification(@Nullable Event event, Context context) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "com.pelnenix.channel.OtherNotifications")
                .setSmallIcon(R.drawable.ic_stat_notify_pelnenix);

        // Vibration pattern: no delay, then vibrate for 200 milliseconds.
        builder.setVibrate(new long[] { 0, 200 });

        // If there is an active event, set it's name as the notification's title
        if (event != null) {
            builder.setContentTitle(event.getName());
        }
        return builder;
    }

    public static void buildBigNotification(@Nullable Event event, NotificationCompat.Builder builder, String message, String summary) {
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle(builder);
        if (event != null) {
            bigTextStyle.setBigContentTitle(event.getName());
        }
        bigTextStyle.bigText(message);
        bigTextStyle.setSummaryText(summary);
        builder.setStyle(bigTextStyle);
    }
}
