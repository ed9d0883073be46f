/*
 * Turns a scheduling-dialog type string into an alert-dialog builder that already holds its title,
 * message and button-text resource ids. Each case overwrites only the ids it needs, so the
 * positive and negative buttons otherwise keep the OK and Cancel defaults. An id of -1 means the
 * builder never receives that value. One case returns null instead of a builder, and another also
 * saves an app setting while it picks its texts.
 */
package com.pelnenix.util;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.model.AppSetting;
import com.pelnenix.bearing.client.view.DefaultAlertDialogFragment;

/**
 * Helper class to build the scheduledialog for various cases
 */
public class ScheduleDialogHelper {
    /**
     * Callers must handle a null return. A null dialogType throws NullPointerException from the
     * string switch. An unmatched type gives back a builder that has nothing set.
     */
    public DefaultAlertDialogFragment.Builder buildDialogFromDialogType(String dialogType) {
        int titleId = -1;
        int messageId = -1;
        int yesTextId = R.string.universal_ok;
        int noTextId = R.string.universal_cancel;

        switch (dialogType) {
            // This label has to match the caller's string exactly. No builder is made, and null is
            // returned.
            case "sessionScheduleingDialog-none":
                //don't do anything
                return null;
            case "sessionSchedulingDialog-limited-capacity-login-required":
                yesTextId = R.string.universal_login_action;
                messageId = R.string.session_capacity_login_modal_body;
                titleId = R.string.session_capacity_login_modal_header;
                break;
            case "sessionSchedulingDialog-umlimited-capacity-login-required":
                yesTextId = R.string.universal_login_action;
                messageId = R.string.session_capacity_login_modal_unlimited_capacity_body;
                titleId = R.string.session_capacity_login_modal_header;
                break;
            case "sessionSchedulingDialog-general-login-optional":
                // Saves "true" under loginToSyncSchedule each time this case builds the dialog,
                // before any button is pressed.
                AppSetting.saveSettingValueForName(Boolean.TRUE.toString(), "loginToSyncSchedule");
                titleId = R.string.optional_login_dialog_title;
                messageId = R.string.optional_login_dialog_body;
                // Only this case swaps the negative text from Cancel to Continue.
                noTextId = R.string.universal_continue;
                yesTextId = R.string.universal_login_action;
                break;
            case "sessionSchedulingDialog-general-login-required":
                titleId = R.string.universal_must_be_logged_in;
                messageId = R.string.universal_log_in_to_continue;
                yesTextId = R.string.universal_login_action;
                break;
            case "sessionSchedulingDialog-session-capacity-register":
                titleId = R.string.session_capacity_reserve_modal_header;
                messageId = R.string.session_capacity_reserve_modal_body;
                yesTextId = R.string.universal_reserve;
                break;
            case "sessionSchedulingDialog-session-capacity-unregister":
                titleId = R.string.session_capacity_unreserve_modal_header;
                messageId = R.string.session_capacity_unreserve_modal_body;
                yesTextId = R.string.universal_remove;
                break;
            case "sessionSchedulingDialog-session-capacity-register-offline":
                titleId = R.string.universal_device_offline_header;
                messageId = R.string.session_capacity_offline_reserve_spot_body;
                // Setting the negative id to -1 leaves a single OK button for the offline notice.
                noTextId = -1;
                break;
            case "sessionSchedulingDialog-session-capacity-unregister-offline":
                titleId = R.string.universal_device_offline_header;
                messageId = R.string.session_capacity_offline_unreserve_spot_body;
                noTextId = -1;
                break;
            default:
                // Unknown types also clear the OK and Cancel defaults, so the caller gets an empty
                // builder rather than null.
                titleId = -1;
                messageId = -1;
                yesTextId = -1;
                noTextId = -1;
                break;
        }

        DefaultAlertDialogFragment.Builder builder = new DefaultAlertDialogFragment.Builder();
        // The -1 checks let each case leave out parts. For example, the offline cases never call
        // setNegativeButtonText.
        if (titleId != -1) builder.setTitle(titleId);
        if (messageId != -1) builder.setMessage(messageId);
        if (yesTextId != -1) builder.setPositiveButtonText(yesTextId);
        if (noTextId != -1) builder.setNegativeButtonText(noTextId);

        return builder;
    }
}
