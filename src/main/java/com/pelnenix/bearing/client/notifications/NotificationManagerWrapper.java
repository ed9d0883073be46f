/*
 * Posts a notification through the system NotificationManager, optionally after fetching a large
 * icon from a URL. ExtendedNotificationBuilder carries that URL alongside the usual builder
 * fields. showNotification reads the URL to decide whether to post at once or to wait for
 * ImageLoader to deliver a bitmap, and it posts under the same id whether the load succeeds or
 * fails.
 */
package com.pelnenix.bearing.client.notifications;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.core.app.NotificationCompat;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.pelnenix.bearing.client.util.ImageLoader;

/**
 * Wrapper class to show a notification.
 */
public class NotificationManagerWrapper {

    /**
     * If the notification service is not a NotificationManager, nothing is shown and no error is
     * reported.
     */
    @UiThread
    public static void showNotification(final int notificationId, Context context, final ExtendedNotificationBuilder builder){
        Object service = context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(service instanceof  NotificationManager){
            final NotificationManager manager = (NotificationManager)service;
            // A null or empty URL skips image loading, and the notification goes out synchronously
            // on the calling thread.
            if (TextUtils.isEmpty(builder.largeIconUrl)) {
                manager.notify(notificationId, builder.build());
            } else {
                ImageLoader.loadImageAsBitmap(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        builder.setLargeIcon(resource);
                        manager.notify(notificationId, builder.build());
                    }

                    // A failed load still posts the notification, only without the large icon, so
                    // a bad URL does not suppress it.
                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        manager.notify(notificationId, builder.build());
                    }
                }, builder.largeIconUrl);
            }
        }
    }

    public static class ExtendedNotificationBuilder extends NotificationCompat.Builder {
        /**
         * Package-private so the wrapper can read it; it is set through setLargeIconUrl, which
         * returns this for chaining.
         */
        String largeIconUrl;

        public ExtendedNotificationBuilder(Context context, String channelId) {
            super(context, channelId);
        }

        public ExtendedNotificationBuilder setLargeIconUrl(String largeIconUrl) {
            this.largeIconUrl = largeIconUrl;
            return this;
        }
    }
}
