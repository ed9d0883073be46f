/*
 * Holds in-memory debug values for a fixed list of feature names and persists them, together with
 * a master overrideFlags switch, in a per-app SharedPreferences file. When the class loads, each
 * listed flag is read from preferences, defaulting to its configured resource value, and
 * overrideFlags defaults to false. The setters change only memory until save() writes everything
 * back. ApplicationSettings calls isOverridable and then isOverriddenFeatureEnabled so that these
 * values replace the configured ones.
 */
package com.pelnenix.bearing.client;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Debug overrides for the application feature flags configured in the enabled_features resource.
 * To make a feature overridable, add it to debugFeatureNames.
 */
public class DebugApplicationSettings {
    /**
     * Holds the current value for each listed name; overrideFeatureFlag can store other names, but
     * isOverridable never consults them and save never writes them.
     */
    private static HashMap<String, Boolean> debugFlags = new HashMap<>();
    public static List<String> debugFeatureNames = new ArrayList<>();


    // add debug feature flags names here
    static {
        debugFeatureNames.add("custom_attendee_fields");
        debugFeatureNames.add("login_update");
        debugFeatureNames.add("game");
        debugFeatureNames.add("diagnostic_tool");
        debugFeatureNames.add("login_inactivity_timeout");
        debugFeatureNames.add("live_qa");
        debugFeatureNames.add("version_checker");
        debugFeatureNames.add("schedule_icons");
        debugFeatureNames.add("activity_feed_comments");
        debugFeatureNames.add("activity_feed_flagging");
        debugFeatureNames.add("session_rules");
        debugFeatureNames.add("sponsorship");
        debugFeatureNames.add("limited_content_client_apps");
        debugFeatureNames.add("travel_data");
        debugFeatureNames.add("session_capacity");
        debugFeatureNames.add("attendee_set_up");
        debugFeatureNames.add("appt_integ_accept_decline");
        debugFeatureNames.add("attendee_profile");
        debugFeatureNames.add("ext_appts_option");
        debugFeatureNames.add("new_attendee_experience");
        debugFeatureNames.add("attendee_directory_privacy_client");
        debugFeatureNames.add("core_analytics_integration");
        debugFeatureNames.add("data_center_switch");
        debugFeatureNames.add("access_token_expiration");
        debugFeatureNames.add("custom_terms_and_conditions");
        debugFeatureNames.add("core_appt_detail_view");
        debugFeatureNames.add("secure_login_flow");
        debugFeatureNames.add("polling_visibility");
        debugFeatureNames.add("attendee_privacy_setting_update");
        debugFeatureNames.add("activity_feed_require_login");
        debugFeatureNames.add("group_chat");
    }

    /**
     * Whether the debug overrides are applied.
     */
    private static Boolean overrideFlags;

    public static final SharedPreferences SHARED_PREFERENCES = getSharedPrefs();

    static {

        // Static initializers run in textual order, so debugFeatureNames and SHARED_PREFERENCES
        // are already set when this loop runs; placed above the list, it would load no flags.
        for (String featureName : debugFeatureNames) {
            debugFlags.put(featureName, SHARED_PREFERENCES.getBoolean(featureName, ApplicationSettings.isConfiguredFeatureEnabled(featureName)));
        }

        overrideFlags = SHARED_PREFERENCES.getBoolean("overrideFlags", false);
    }

    public static void setOverrideFlags(boolean editing) {
        DebugApplicationSettings.overrideFlags = editing;
    }

    public static boolean getOverrideFlags() {
        return overrideFlags;
    }

    /**
     * True only while overrideFlags is on and the name is listed; otherwise callers fall back to
     * the configured flags.
     */
    public static boolean isOverridable(String featureName) {
        return overrideFlags && debugFeatureNames.contains(featureName);
    }

    public static void overrideFeatureFlag(String featureName, boolean flagValue) {
        debugFlags.put(featureName, flagValue);
    }

    public static boolean isOverriddenFeatureEnabled(String featureName) {
        Boolean flagValue = debugFlags.get(featureName);

        // A name with no stored value reads as false rather than null.
        return flagValue != null ? flagValue : false;
    }

    private static SharedPreferences getSharedPrefs() {
        // The file name embeds the app oid, so each app keeps separate debug settings;
        // ApplicationDelegate's context must be ready when this class first loads.
        String appOid = ApplicationDelegate.getAppOid();

        return ApplicationDelegate.getContext().getSharedPreferences(
                String.format("pelnenix_app_preferences_%s", appOid), Context.MODE_PRIVATE
        );
    }

    public static void save() {
        SharedPreferences.Editor editor = SHARED_PREFERENCES.edit();
        editor.putBoolean("overrideFlags", overrideFlags);
        for (String featureName : debugFeatureNames) {
            editor.putBoolean(featureName, DebugApplicationSettings.isOverriddenFeatureEnabled(featureName));
        }
        // apply() updates the preferences in memory at once and writes to disk in the background,
        // without reporting failure.
        editor.apply();
    }
}
