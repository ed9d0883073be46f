/*
 * Models a notification record in the notifications table with a message, a publish time, a url
 * and a read state stored as lowercase text. A single static observable is shared by all
 * instances. Changing the state through the enum setter only marks it changed; observers are told
 * on the next successful save, or at once through forceNotifyObservers. fromBundle turns a push
 * payload into a Notification, reusing the stored record from the event's database when one
 * exists. The event oid is kept in a plain field, not a declared column.
 */
package com.pelnenix.bearing.client.model;

import android.os.Bundle;
import android.text.TextUtils;

import com.pelnenix.bearing.client.util.db.DBContext;
import com.pelnenix.util.CCLogger;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

@DatabaseTable(tableName = "notifications")
public class Notification extends SyncObject {
    private static final String TAG = Notification.class.getSimpleName();
    public enum NotificationState {
        READ("read"),
        UNREAD("unread"),
        UNKNOWN("unknown");

        private String state;
        private NotificationState(String state) { this.state = state; }

        public String toString() { return this.state; }

        /**
         * Matches the exact lowercase text; null, other casing or any other string gives UNKNOWN.
         */
        public static NotificationState fromString(String string) {
            if (READ.toString().equals(string)) {
                return READ;
            } else if (UNREAD.toString().equals(string)) {
                return UNREAD;
            } else {
                return UNKNOWN;
            }
        }

        /**
         * Counts stored rows whose notification_state equals this constant's text, loading them
         * all to take the size. UNKNOWN counts only rows holding the literal unknown, not null or
         * unrecognised states.
         */
        public int getCount() {
            String stateName = String.valueOf(this);
            List<Notification> unreadNotifications = Notification.findByCriteria(Notification.class, "notification_state='" + stateName + "'");
            return unreadNotifications.size();
        }
    }

    /**
     * Exists to expose setChanged, which is protected in Observable; it marks a change without
     * notifying anyone.
     */
    public static class NotificationStateChangedObservable extends Observable {
        public void onStateChanged() {
            setChanged();
        }
    }

    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        LinkedHashMap<String, Class<?>> columns = super.propertyNamesAndTypes();
        columns.put("message", String.class);
        columns.put("published_at", Date.class);
        columns.put("nx_url", String.class);
        columns.put("notification_state", String.class);
        return columns;
    }

    @Override
    public Set<String> propertyNames() {
        return propertyNamesAndTypes().keySet();
    }

    @Override
    public Class<?> propertyType(String name) {
        return propertyNamesAndTypes().get(name);
    }

    public String getMessage() {
        return getAsString("message");
    }

    public void setMessage(String message) {
        put("message", message);
    }

    public Date getPublishedAt() {
        return getAsUTCDate("published_at");
    }

    public void setPublishedAt(Date publishedAt) {
        putUTC("published_at", publishedAt);
    }

    public String getNxUrl() {
        return getAsString("nx_url");
    }

    public void setNxUrl(String nx_url) {
        put("nx_url", nx_url);
    }

    public NotificationState getNotificationState() {
        return NotificationState.fromString(getAsString("notification_state"));
    }

    /**
     * Marks the observable changed only when the state differs, e.g. UNREAD to READ. Observers
     * hear of it when a later save succeeds, because notifyObservers does nothing unless a change
     * is marked.
     */
    public void setNotificationState(NotificationState notificationState) {
        if (getNotificationState() != notificationState) {
            stateChangedObservable.onStateChanged();
        }
        put("notification_state", notificationState.toString());
    }

    /**
     * Writes the raw text without touching the observable, so this path never triggers observers.
     */
    public void setNotificationState(String notificationState) {
        put("notification_state", notificationState);
    }

    public String getEventOid() {
        return eventOid;
    }

    public void setEventOid(String eventOid) {
        this.eventOid = eventOid;
    }

    /**
     * Expects the keys oid, event_oid, message and nx, and returns null when oid or event_oid is
     * empty. The bundle's message and url overwrite any stored values, and nothing is saved here.
     */
    public static Notification fromBundle(Bundle bundle) {
        String message = bundle.getString("message");
        String pushId =  bundle.getString("oid");
        String eventOid =  bundle.getString("event_oid");
        String nxUrl =  bundle.getString("nx");

        if (TextUtils.isEmpty(pushId)) {
            CCLogger.warn(TAG, "fromPushNotification", "oid is null. Ignoring notification");
            return null;
        }

        if (TextUtils.isEmpty(eventOid)) {
            CCLogger.warn(TAG, "fromPushNotification", String.format("event oid for notification %s is null. Ignoring notification", pushId));
            return null;
        }

        Notification notification = findFirstByOid(Notification.class, pushId, new DBContext.EventDb(eventOid));

        if (notification == null) {
            CCLogger.warn(TAG, "fromPushNotification", String.format("Notification oid=%s, message=%s, has been pushed but has not yet been synched", pushId, message));
            // An unsynced push gets a new unsaved record carrying only the pushed oid before the
            // bundle fields are applied.
            notification = new Notification();
            notification.setOid(pushId);
        }

        notification.setEventOid(eventOid);
        notification.setMessage(message);
        notification.setNxUrl(nxUrl);
        return notification;
    }

    private String eventOid;

    /**
     * Static, so one observer list and one changed flag span every Notification.
     */
    private static NotificationStateChangedObservable stateChangedObservable = new NotificationStateChangedObservable();

    public static void registerStateChangeObserver(Observer o) {
        stateChangedObservable.addObserver(o);
    }

    public static void unregisterStateChangeObserver(Observer o) {
        stateChangedObservable.deleteObserver(o);
    }

    /**
     * Marks a change first because Observable.notifyObservers skips observers when no change is
     * marked.
     */
    public static void forceNotifyObservers() {
        stateChangedObservable.onStateChanged();
        stateChangedObservable.notifyObservers();
    }

    @Override
    public long saveWithUpdatedAt(Date updatedAt) {
        long newSqliteId = super.saveWithUpdatedAt(updatedAt);
        // A result of -1 signals a failed save, so observers are notified only on success, and
        // only if a change was marked since the last notification.
        if (newSqliteId != -1) {
            stateChangedObservable.notifyObservers();
        }

        return newSqliteId;
    }

    @Override
    public String toString() {
        return "Notification: oid=" + getOid() + " message=" + getMessage();
    }
}
