/*
 * Builds the app's access-related alert dialogs: login prompts, revoked-access notices, a
 * hidden-profile prompt and a connection failure notice. Each subclass implements build(). It
 * reads the click listener held by the base class and passes it, with a Type, to the static
 * buildDialog. That method picks the title, message and button string resources for the Type and
 * stores the Type on the result. The listener must be set before build() runs, because it is read
 * only then. LoginToSync also reads and writes an app setting, and builds its dialog only while
 * that setting is not enabled.
 */
package com.pelnenix.bearing.client.navigation.access;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.dialog.AccessDialog;
import com.pelnenix.bearing.client.eventguide.dialog.AlertDialogFragment;
import com.pelnenix.bearing.client.model.AppSetting;

public abstract class AccessDialogBuilder {

    /**
     * Every constant has its own case in the static buildDialog, so a constant added without a
     * case makes that method return null.
     */
    public enum Type {
        LOGIN,
        LOGIN_TO_SYNC,
        ACCESS_REVOKED_PREVIEW,
        ACCESS_REVOKED_RESTRICTED_ACCESS,
        ACCESS_REVOKED,
        NETWORK_CONNECTION_FAILURE,
        ACCESS_REQUIRE_VISIBLE_ATTENDEE
    }

    /**
     * Handed to each dialog the subclasses build; it stays null unless the public constructor got
     * a non-null delegate or setOnClickDelegate was called.
     */
    private AlertDialogFragment.DialogOnClickListener dialogOnClickListener;

    public AccessDialogBuilder(@Nullable final AlertDialogFragment.DialogOnClickListener onClickDelegate) {
        if (onClickDelegate != null) {
            setOnClickDelegate(onClickDelegate);
        }
    }

    /**
     * Used by Simple and Login, which therefore have no listener until setOnClickDelegate is
     * called.
     */
    AccessDialogBuilder() {
    }

    @Nullable
    public abstract AlertDialogFragment build();

    /**
     * Instance overload for arbitrary resource ids; it takes the listener as an argument instead
     * of reading the field, and sets it before storing the four ids as arguments.
     */
    protected AlertDialogFragment buildDialog(final int title, final int message, final int affirmative, final int cancel, final AlertDialogFragment.DialogOnClickListener onClickDelegate) {
        final AlertDialogFragment dialog = AlertDialogFragment.newInstance();
        dialog.setDelegate(onClickDelegate);
        dialog.setArguments(title, message, affirmative, cancel);
        return dialog;
    }

    /**
     * A null type makes the switch throw a NullPointerException. The revoked, preview,
     * restricted-access and connection-failure variants pass -1 where the other variants pass a
     * cancel string resource.
     */
    @Nullable
    protected static AccessDialog buildDialog(@NonNull Type type, @Nullable final AlertDialogFragment.DialogOnClickListener onClickDelegate) {

        AccessDialog dialog = null;

        switch (type) {
            case LOGIN:
                dialog = AccessDialog.buildDialog(R.string.universal_must_be_logged_in, R.string.universal_log_in_to_continue,
                        R.string.universal_login_action, R.string.universal_close, onClickDelegate, true);
                break;
            case LOGIN_TO_SYNC:
                dialog = AccessDialog.buildDialog(R.string.optional_login_dialog_title, R.string.optional_login_dialog_body,
                        R.string.universal_login_action, R.string.universal_continue, onClickDelegate, true);
                break;
            case ACCESS_REVOKED:
                dialog = AccessDialog.buildDialog(R.string.notify_user_update_title, R.string.notify_user_update_for_published_event,
                        R.string.universal_continue, -1, onClickDelegate, false);
                break;
            case ACCESS_REQUIRE_VISIBLE_ATTENDEE:
                dialog = AccessDialog.buildDialog(R.string.activity_feed_hidden_profile_update_title,
                        R.string.activity_feed_hidden_profile_update_body, R.string.attendees_list_hidden_profile_banner_button,
                        R.string.universal_cancel, onClickDelegate, true);
                break;
            case ACCESS_REVOKED_PREVIEW:
                dialog = AccessDialog.buildDialog(R.string.notify_user_update_title, R.string.notify_user_update_for_preview_event,
                        R.string.universal_continue, -1, onClickDelegate, false);
                break;
            case ACCESS_REVOKED_RESTRICTED_ACCESS:
                dialog = AccessDialog.buildDialog(R.string.restricted_access_dialog_title, R.string.access_removed_contact_planner_dialog_message,
                        R.string.universal_close, -1, onClickDelegate, true);
                break;
            case NETWORK_CONNECTION_FAILURE:
                dialog = AccessDialog.buildDialog(R.string.universal_connection_failure, R.string.universal_check_connectivity,
                        R.string.universal_ok, -1, onClickDelegate, true);
                break;
            default:
                break;
        }

        // The Type is stored only when a dialog was made; null is returned unchanged.
        if (dialog != null) {
            dialog.setType(type);
        }

        return dialog;
    }

    public AlertDialogFragment.DialogOnClickListener getOnClickDelegate() {
        return dialogOnClickListener;
    }

    public void setOnClickDelegate(final AlertDialogFragment.DialogOnClickListener onClickDelegate) {
        this.dialogOnClickListener = onClickDelegate;
    }

    public interface SyncableActionHandler {
        boolean onPositiveButtonClick();
    }

    /**
     * Example: new Simple(Type.NETWORK_CONNECTION_FAILURE), then setOnClickDelegate(listener) and
     * build(), gives the connection failure dialog wired to that listener.
     */
    public static class Simple extends AccessDialogBuilder {

        private final Type type;

        public Simple(Type type) {
            this.type = type;
        }

        @Nullable
        @Override
        public AlertDialogFragment build() {

            AlertDialogFragment.DialogOnClickListener onClickDelegate = getOnClickDelegate();
            return buildDialog(type, onClickDelegate);
        }
    }

    @Deprecated
    public static class LoginToSync extends AccessDialogBuilder {
        private String syncKey;

        public LoginToSync(final String syncKey, final String tag, final AlertDialogFragment.DialogOnClickListener onClickDelegate) {
            super(onClickDelegate);
            this.syncKey = syncKey;
        }

        @Override
        public AlertDialogFragment build() {

            AlertDialogFragment dialog = null;
            // The string "true" is saved under syncKey before the dialog is built, so it is
            // recorded even if the caller never shows the dialog; once the setting reads as
            // enabled, build() returns null.
            if (AppSetting.settingEnabledForKey(syncKey) == false) {
                AppSetting.saveSettingValueForName(Boolean.TRUE.toString(), syncKey);
                AlertDialogFragment.DialogOnClickListener onClickDelegate = getOnClickDelegate();
                dialog = buildDialog(Type.LOGIN_TO_SYNC, onClickDelegate);
            }

            return dialog;
        }
    }

    public static class Login extends AccessDialogBuilder {

        @Override
        public AlertDialogFragment build() {

            AlertDialogFragment.DialogOnClickListener onClickDelegate = getOnClickDelegate();
            return buildDialog(Type.LOGIN, onClickDelegate);
        }
    }
}
