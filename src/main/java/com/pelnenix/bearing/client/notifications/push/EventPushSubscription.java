package com.pelnenix.bearing.client.notifications.push;

import android.text.TextUtils;

import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.notifications.NotificationSyncHelper;

import java.util.List;

/**
 * Class that manages the subscription to receive push notifications for events
 */
public class EventPushSubscription {

    /**
     * Only downloaded events are unsubscribed; events that were never downloaded are left
     * untouched.
     */
    public void unsubscribeAll() {
        List<Event> events = Event.getDownloadedEvents();
        for (Event event : events) {
            NotificationSyncHelper.unsubscribeFromNotifications(event.getOid());
        }
    }

    /**
     * Subscribing is left wholly to NotificationSyncHelper, with no per-event filtering here.
     */
    public void subscribeAll() {
        NotificationSyncHelper.registerForEventNotifications();
    }

    public boolean isFirstOpen() {
        return PreferencesHelper.getIsFirstLoad();
    }

    /**
     * Return true if push notifications are received for a particular event,
     * i.e. the event exists and has been downloaded
     */
    public boolean hasEventSubscription(String eventOid) {
        // A null or empty oid never matches an event, so the lookup is skipped.
        if (TextUtils.isEmpty(eventOid)) {
            return false;
        }
        Event event = Event.findFirstByOid(Event.class, eventOid);
        if (event == null || !event.isDownloaded()) {
            return false;
        }
        return true;
    }
}
