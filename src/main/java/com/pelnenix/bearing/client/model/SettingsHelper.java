package com.pelnenix.bearing.client.model;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.util.db.DatabaseHelper;
import com.pelnenix.util.CCLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and writes named settings over {@link AppSetting} (table app_settings) and {@link EventSetting}
 * (table event_settings). Lookups without a context take the selected event's setting first, then the app's.
 */
public final class SettingsHelper {

    private static final String TAG = "SettingsHelper";

    private SettingsHelper() {
    }

    /**
     * @return the value of the selected event's setting of that name, else of the app setting, else null
     */
    @Nullable
    public static String settingValueForName(@Nullable String name) {
        String value = settingValueForName(name, DBContext.DBContextType.EVENT);
        return value != null ? value : settingValueForName(name, DBContext.DBContextType.APP);
    }

    @Nullable
    private static String settingValueForName(@Nullable String name, DBContext.DBContextType type) {
        if (name == null) {
            return null;
        }
        if (type == DBContext.DBContextType.APP) {
            return AppSetting.settingValueForName(name);
        }
        // a selected event that was removed has no database to read (opening it would make a broken one)
        String eventOid = Event.getSelectedEventOid();
        return TextUtils.isEmpty(eventOid) || !DatabaseHelper.databaseFileExists(eventOid) ? null : EventSetting.settingValueForName(name);
    }

    /** @return whether the setting ({@link #settingValueForName(String)}) is "1" or "true" */
    public static boolean settingEnabledForKey(@Nullable String key) {
        String value = settingValueForName(key);
        return value != null && ("1".equals(value.trim()) || "true".equalsIgnoreCase(value.trim()));
    }

    /**
     * @return the setting's value ({@link #settingValueForName(String)}) parsed as a JSONObject or JSONArray, or null
     */
    @Nullable
    public static Object settingJSONForName(@Nullable String name) {
        return parseJSON(name, settingValueForName(name));
    }

    /** @return the value of the setting in that database parsed as a JSONObject or JSONArray, or null */
    @Nullable
    public static Object settingJSONForName(@Nullable String name, DBContext.DBContextType type) {
        return parseJSON(name, settingValueForName(name, type));
    }

    @Nullable
    private static Object parseJSON(String name, @Nullable String value) {
        if (value == null) {
            return null;
        }
        String json = value.trim();
        try {
            if (json.startsWith("{")) {
                return new JSONObject(json);
            }
            if (json.startsWith("[")) {
                return new JSONArray(json);
            }
        } catch (JSONException e) {
            CCLogger.error(TAG, "settingJSONForName", String.format("setting %s is not valid JSON: %s", name, e.getLocalizedMessage()), e);
        }
        return null;
    }

    /** Saves the value as the app setting of that name (not a user setting). */
    @Nullable
    public static AppSetting saveAppSettingValueForName(String value, String name) {
        return AppSetting.saveSettingValueForName(value, name);
    }

    /** Saves the value as the selected event's setting of that name. */
    @Nullable
    public static EventSetting saveEventSettingValueForName(String value, String name, boolean isUserSetting) {
        return EventSetting.saveSettingValueForName(value, name, isUserSetting);
    }
}
