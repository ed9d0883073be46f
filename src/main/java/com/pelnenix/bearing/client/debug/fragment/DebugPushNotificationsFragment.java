/*
 * Shows the push state, re-read on each resume. A switch turns push on or off through
 * NotificationSyncHelper, and rows show the stored token, the apid app setting and the message of
 * the last push stored for the selected event. A last row resets the registration. The rows are
 * not refreshed after a toggle or reset until the screen resumes again.
 */
package com.pelnenix.bearing.client.debug.fragment;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.model.AppSetting;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.notifications.NotificationSyncHelper;
import com.pelnenix.bearing.client.notifications.push.PushNotification;
import com.pelnenix.bearing.client.notifications.push.PushNotificationRecoveryManager;

/**
 * The push registration: push on or off, the device's token and subscription id, the selected event's last push,
 * and a reset of the registration.
 */
public class DebugPushNotificationsFragment extends BaseDebugFragment {

    @Override
    protected void addItems() {
        addSwitch(getString(R.string.debug_push_enabled), NotificationSyncHelper.isPushEnabled(),
                (button, checked) -> NotificationSyncHelper.enablePushNotifications(checked));
        addRow("Token", PreferencesHelper.getPushToken());
        addRow("APID", AppSetting.settingValueForName("apid"));
        PushNotification last = PreferencesHelper.getLastPushNotification(Event.getSelectedEventOid());
        // With no stored push for the selected event, the row shows only its label.
        addRow("Last push", last == null ? null : last.getMessage());
        addRow(getString(R.string.debug_push_reset), null).setOnClickListener(
                v -> new PushNotificationRecoveryManager().resetPushRegistration(requireContext()));
    }
}
