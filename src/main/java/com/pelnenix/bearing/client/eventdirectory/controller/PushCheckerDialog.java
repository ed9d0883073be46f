package com.pelnenix.bearing.client.eventdirectory.controller;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.notifications.NotificationSyncHelper;

/**
 * Asks once whether to turn on push notifications: as long as the user hasn't answered (the app setting
 * enablePushNotifs is absent, see {@link NotificationSyncHelper#hasRegisteredForPush()}), opening an event asks; the
 * answer turns push on or off ({@link NotificationSyncHelper#enablePushNotifications(boolean)}), which subscribes the
 * events opened so far. When it was answered before, the opened event is subscribed as the answer left it
 * ({@link NotificationSyncHelper#registerForEventNotifications(String)}). The callback runs once the question is
 * answered, or at once when it was answered before.
 */
public class PushCheckerDialog {

    private final Activity activity;
    private Runnable callback;

    public PushCheckerDialog(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(Runnable callback) {
        this.callback = callback;
    }

    public void checkForPush() {
        if (NotificationSyncHelper.hasRegisteredForPush()) {
            NotificationSyncHelper.registerForEventNotifications(Event.getSelectedEventOid());
            runCallback();
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.push_checker_dialog_title)
                .setMessage(R.string.push_checker_dialog_message)
                .setCancelable(false)
                .setPositiveButton(R.string.universal_ok, (dialog, which) -> NotificationSyncHelper.enablePushNotifications(true))
                .setNegativeButton(R.string.no_thanks, (dialog, which) -> NotificationSyncHelper.enablePushNotifications(false))
                .setOnDismissListener(dialog -> runCallback())
                .show();
    }

    private void runCallback() {
        if (callback != null) {
            callback.run();
        }
    }
}
