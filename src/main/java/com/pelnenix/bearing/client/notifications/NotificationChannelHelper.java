/*
 * Registers the app's two notification channels on Android 8.0 (API 26) and later and does nothing
 * on older versions, which have no channels. Channel names come from string resources through the
 * application context, both channels are created with low importance, and nothing happens when the
 * system returns no NotificationManager.
 */
package com.pelnenix.bearing.client.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class for creating notification channels.
 * Targets an SDK version 26 or above.
 */
public class NotificationChannelHelper {

    public void createNotificationChannel (){
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            Context context = ApplicationDelegate.getContext();
            CharSequence highPriorityName = context.getString(R.string.notification_category_high_priority);
            CharSequence otherNotificationsName = context.getString(R.string.notification_category_other_notifications);

            // Notifications have to name one of these fixed ids as their channel; the display
            // names may change with the locale while the ids stay the same.
            NotificationChannel highPriorityChannel = new NotificationChannel("com.pelnenix.channel.HighPriority", highPriorityName, NotificationManager.IMPORTANCE_LOW);
            NotificationChannel otherNotificationsChannel = new NotificationChannel("com.pelnenix.channel.OtherNotifications", otherNotificationsName, NotificationManager.IMPORTANCE_LOW);


            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            if(notificationManager != null){
                // Channels stored under these two other ids are removed first, so a device that
                // has them keeps only the pair created below.
                notificationManager.deleteNotificationChannel("com.pelnenix.HighPriority");
                notificationManager.deleteNotificationChannel("com.pelnenix.OtherNotifications");
                List<NotificationChannel> channelList = new ArrayList<>();
                channelList.add(highPriorityChannel);
                channelList.add(otherNotificationsChannel);
                // Re-creating a channel id that already exists keeps the user's settings for it,
                // so this can run again without resetting what the user chose.
                notificationManager.createNotificationChannels(channelList);
            }
        }
    }
}
