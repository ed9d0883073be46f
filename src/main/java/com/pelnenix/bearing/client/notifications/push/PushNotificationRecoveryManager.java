package com.pelnenix.bearing.client.notifications.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.EventNotification;
import com.pelnenix.bearing.client.notifications.NotificationSyncHelper;
import com.pelnenix.util.CCLogger;
import com.cvent.oss.android.util.ThreadUtil;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

/**
 * Manages check and recovery of missing push notifications
 */
public class PushNotificationRecoveryManager {

    private final static String TAG = "PushNotificationRecoveryManager";

    /**
     * Returns true only when a reset was started. That needs push enabled, a notification, no
     * matching saved push, and an age past the threshold.
     */
    public boolean checkForMissingPushNotifications(EventNotification lastCheckedNotification) {
        if (!NotificationSyncHelper.isPushEnabled()) {
            return false;
        }

        if (lastCheckedNotification  == null) {
            return false;
        }

        logCheck(lastCheckedNotification);

        Context myContext = ApplicationDelegate.getContext();
        // The threshold is in minutes and the comparison is strict: with a threshold of 30, an age
        // of exactly 30 gives no reset.
        int threshold = myContext.getResources().getInteger(R.integer.missing_push_notification_threshold_in_minutes);
        boolean wasNotificationReceived = pushNotificationReceived(lastCheckedNotification);
        boolean notificationTimeExceededThreshold = (lastCheckedNotification.getElapsedTimeInMinutesSinceCreation() > threshold);

        if (!wasNotificationReceived && notificationTimeExceededThreshold) {
            resetPushRegistration(myContext);
            // We don't want to keep trying to reset push registration every time we view notifications
            // so save this notification as received
            saveLastPushNotification(lastCheckedNotification);
            return true;
        }
        return false;
    }

    /**
     * Resets ALL push registrations for the app.
     * This clears the registrationComplete flag, deletes the firebase instance id, and re-enables push notifications.
     */
    public void resetPushRegistration(Context context) {
        if (context == null) {
            CCLogger.error("Error resetting push registration. Null context");
            return;
        }
        // Deleting the instance ID and clearing the stored flag make the registration below start
        // from scratch.
        deleteInstanceIdNotOnMainThread();
        resetRegisteredFlag(context);
        // enable push notifications at app level.
        NotificationSyncHelper.enablePushNotifications(true);

        // Register for event notifications for all the subscribe events.
        NotificationSyncHelper.registerForEventNotifications();
        logRecovery();
    }

    private void resetRegisteredFlag(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("registrationComplete", false);
        // apply writes to disk in the background, but later reads of the same preferences see
        // false at once.
        editor.apply();
    }

    /**
     * Runs deleteInstanceId on a background thread if currently on main thread
     */
    public void deleteInstanceIdNotOnMainThread() {
        // FirebaseInstanceId.deleteInstanceId blocks on network I/O, so it must not run on the
        // main thread.
        if (ThreadUtil.isOnMainThread()) {
            //Run deleting firebase token off main thread if this method is called on main thread
            AsyncTask.execute(new Runnable() {
                                  @Override
                                  public void run() {
                                      deleteInstanceId();
                                  }
                              }
            );
        } else {
            deleteInstanceId();
        }
    }

    /**
     * Helper method to delete instance ID from firebase
     */
    private void deleteInstanceId() {
        try {
            FirebaseInstanceId.getInstance().deleteInstanceId();
        } catch (IOException e) {
            CCLogger.error("Error trying to deleteInstanceId");
        }
    }

    private void saveLastPushNotification(EventNotification lastCheckedNotification) {
        PushNotification pushNotification = new PushNotification(lastCheckedNotification);
        // Keyed by the selected event, the same key pushNotificationReceived reads, so the next
        // check finds a match.
        String eventOid = Event.getSelectedEventOid();
        PreferencesHelper.setLastPushNotification(eventOid, pushNotification);
    }

    /**
     * Checks if the push notification was actually received
     * @param lastCheckNotification The notification that was opened.
     * @return True if the if the push notification was received, false otherwise.
     */
    private boolean pushNotificationReceived(EventNotification lastCheckNotification) {
        // Only message text is compared, not times, so two notifications with identical text count
        // as the same one.
        String eventOid = Event.getSelectedEventOid();
        PushNotification pushNotification = PreferencesHelper.getLastPushNotification(eventOid);
        return pushNotification != null && lastCheckNotification != null &&
                lastCheckNotification.getEventMessage() != null &&
                lastCheckNotification.getEventMessage().equals(pushNotification.getMessage());
    }

    private void logRecovery() {
        String errorMsg = "Reset push pegistration requested";
        // Passing an Exception attaches a stack trace to the logged error.
        CCLogger.error(TAG, "logRecovery",
                errorMsg, new Exception(TAG));
    }

    private void logCheck(EventNotification lastCheckedNotification) {
    }
}
