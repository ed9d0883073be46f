package com.pelnenix.bearing.client.global.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Nullable;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.global.service.HostProviderManager;
import com.pelnenix.bearing.client.notifications.push.PushNotification;
import com.pelnenix.util.Environment;

import java.util.UUID;

/**
 * Static access to the app's SharedPreferences: the app-level file {@code pelnenix_app_preferences_<appOid>} (shared
 * with DebugApplicationSettings) and one file per event, {@code pelnenix_app_preferences_app<appOid>_event<eventOid>}
 * (the one {@code Context.getEventSharedPreferences()} opens for the selected event).
 */
public final class PreferencesHelper {

    /** Event flag: the event's maps have been unpacked (or their unpacking has started). */
    public static final String MAPS_READY = "mapsReady";
    /** Event flag: the login prompt page is not to be shown again. */
    public static final String DO_NOT_SHOW_LOGIN_PROMPT_PAGE = "doNotShowLoginPromptPage";

    private static final String US = "us";
    private static final String EU = "eu";

    // app-level keys
    private static final String IS_FIRST_LOAD = "isFirstLoad";
    private static final String IS_SCREENSHOT_MODE = "isScreenshotMode";
    private static final String SCREENSHOT_NX_URL = "screenshotNxUrl";
    private static final String DEVICE_ID = "deviceId";
    private static final String APP_DB_VERSION = "appDbVersion";
    private static final String SELECTED_APP_DATA_CENTER = "selectedAppDataCenter";
    private static final String PUSH_TOKEN = "pushToken";
    private static final String PLAYER_KEY_PREFIX = "playerKey_";
    private static final String DB_ENCRYPTED_PASSWORD_PREFIX = "db-encrypted-password-";

    // per-event keys
    private static final String USER_ONE_TIME_PREFIX = "userOneTime_";
    private static final String DATA_CENTER = "dataCenter";
    private static final String LAST_PUSH_NOTIFICATION = "lastPushNotification";
    private static final String PLAYER_SETTINGS_UPDATED = "playerSettingsUpdated";
    private static final String EVENT_OPENED_TIMESTAMP = "eventOpenedTimestamp";
    private static final String INACTIVITY_TIMESTAMP = "inactivityTimestamp";

    private PreferencesHelper() {
    }

    private static SharedPreferences getAppPreferences() {
        return ApplicationDelegate.getContext().getSharedPreferences(
                String.format("pelnenix_app_preferences_%s", ApplicationDelegate.getAppOid()), Context.MODE_PRIVATE);
    }

    private static SharedPreferences getEventPreferences(@Nullable String eventOid) {
        return ApplicationDelegate.getContext().getSharedPreferences(
                String.format("pelnenix_app_preferences_app%s_event%s", ApplicationDelegate.getAppOid(), eventOid), Context.MODE_PRIVATE);
    }

    // region event flags

    public static boolean getBooleanPreferenceForEvent(@Nullable String eventOid, String key) {
        return getEventPreferences(eventOid).getBoolean(key, false);
    }

    public static void setBooleanPreferenceForEvent(@Nullable String eventOid, String key, boolean value) {
        getEventPreferences(eventOid).edit().putBoolean(key, value).apply();
    }

    public static boolean containBooleanPreferenceForEvent(@Nullable String eventOid, String key) {
        return getEventPreferences(eventOid).contains(key);
    }

    /** @return whether the user has already done the one-time thing (seen a dialog, dismissed a banner) in the event */
    public static boolean getBooleanUserOneTimePreferenceForEvent(@Nullable String eventOid, String key) {
        return getBooleanPreferenceForEvent(eventOid, USER_ONE_TIME_PREFIX + key);
    }

    public static void setBooleanUserOneTimePreferenceForEvent(@Nullable String eventOid, String key, boolean value) {
        setBooleanPreferenceForEvent(eventOid, USER_ONE_TIME_PREFIX + key, value);
    }

    // endregion
    // region app state

    /** @return true until {@link #setIsFirstLoad(boolean)} records that the app has been started before */
    public static boolean getIsFirstLoad() {
        return getAppPreferences().getBoolean(IS_FIRST_LOAD, true);
    }

    public static void setIsFirstLoad(boolean isFirstLoad) {
        getAppPreferences().edit().putBoolean(IS_FIRST_LOAD, isFirstLoad).apply();
    }

    public static boolean getIsScreenshotMode() {
        return getAppPreferences().getBoolean(IS_SCREENSHOT_MODE, false);
    }

    public static void setIsScreenshotMode(boolean isScreenshotMode) {
        getAppPreferences().edit().putBoolean(IS_SCREENSHOT_MODE, isScreenshotMode).apply();
    }

    public static void setScreenshotNxUrl(@Nullable String nxUrl) {
        getAppPreferences().edit().putString(SCREENSHOT_NX_URL, nxUrl).apply();
    }

    /**
     * @param environment the build's {@code cc_environment}
     * @return whether secure windows may be captured: in screenshot mode, or in any environment but production
     */
    public static boolean getIsScreenshotEnabledOnSecureWindow(@Nullable String environment) {
        return getIsScreenshotMode() || Environment.fromString(environment) != Environment.PRODUCTION;
    }

    /** @return a random id for this installation, made on first use */
    public static synchronized String getDeviceId() {
        SharedPreferences preferences = getAppPreferences();
        String deviceId = preferences.getString(DEVICE_ID, null);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
            preferences.edit().putString(DEVICE_ID, deviceId).apply();
        }
        return deviceId;
    }

    /** @return the tables API version of the app database when it was last copied from the bundle (0 if unknown) */
    public static int getAppDbVersion() {
        return getAppPreferences().getInt(APP_DB_VERSION, 0);
    }

    /** Records the tables API version of the app database just copied from the bundle. */
    public static void setAppDbVersion(int version) {
        getAppPreferences().edit().putInt(APP_DB_VERSION, version).commit();
    }

    // endregion
    // region data centres

    /** @return the data centre the user chose ("us" or "eu"), or the app's default one */
    public static String getSelectedAppDataCenter() {
        String dataCenter = getAppPreferences().getString(SELECTED_APP_DATA_CENTER, null);
        return TextUtils.isEmpty(dataCenter) ? HostProviderManager.getDefaultAppDataCenter() : dataCenter;
    }

    /** Stores the data centre and makes it the current one. */
    public static void setSelectedAppDataCenter(String dataCenter) {
        getAppPreferences().edit().putString(SELECTED_APP_DATA_CENTER, dataCenter).commit();
        HostProviderManager.setCurrentDataCenter(dataCenter);
    }

    /** Switches the selected app data centre between "us" and "eu". */
    public static void toggleDataCenter() {
        setSelectedAppDataCenter(US.equals(getSelectedAppDataCenter()) ? EU : US);
    }

    /**
     * @return the data centre the event belongs to: the one selected when it was first asked for, kept from then on
     */
    public static String getEventDataCenter(String eventOid) {
        SharedPreferences preferences = getEventPreferences(eventOid);
        String dataCenter = preferences.getString(DATA_CENTER, null);
        if (TextUtils.isEmpty(dataCenter)) {
            dataCenter = getSelectedAppDataCenter();
            preferences.edit().putString(DATA_CENTER, dataCenter).apply();
        }
        return dataCenter;
    }

    // endregion
    // region push

    @Nullable
    public static String getPushToken() {
        return getAppPreferences().getString(PUSH_TOKEN, null);
    }

    public static void setPushToken(@Nullable String token) {
        getAppPreferences().edit().putString(PUSH_TOKEN, token).apply();
    }

    @Nullable
    public static PushNotification getLastPushNotification(@Nullable String eventOid) {
        String json = getEventPreferences(eventOid).getString(LAST_PUSH_NOTIFICATION, null);
        return TextUtils.isEmpty(json) ? null : new PushNotification(json);
    }

    public static void setLastPushNotification(@Nullable String eventOid, @Nullable PushNotification pushNotification) {
        getEventPreferences(eventOid).edit()
                .putString(LAST_PUSH_NOTIFICATION, pushNotification == null ? null : pushNotification.toString()).apply();
    }

    // endregion
    // region game

    /** @return the stored key for the player field, or null if there is none */
    @Nullable
    public static byte[] getPlayerKey(String field) {
        String encoded = getAppPreferences().getString(PLAYER_KEY_PREFIX + field, null);
        return encoded == null ? null : Base64.decode(encoded, Base64.NO_WRAP);
    }

    public static void setPlayerKey(String field, byte[] key) {
        getAppPreferences().edit().putString(PLAYER_KEY_PREFIX + field, Base64.encodeToString(key, Base64.NO_WRAP)).commit();
    }

    public static boolean havePlayerSettingsBeenUpdated(@Nullable String eventOid) {
        return getEventPreferences(eventOid).getBoolean(PLAYER_SETTINGS_UPDATED, false);
    }

    public static void setPlayerSettingsUpdated(@Nullable String eventOid, boolean updated) {
        getEventPreferences(eventOid).edit().putBoolean(PLAYER_SETTINGS_UPDATED, updated).apply();
    }

    // endregion
    // region event tracking

    /** @return when the event was last opened (millis), or 0 */
    public static long getEventOpenedTimestamp(@Nullable String eventOid) {
        return getEventPreferences(eventOid).getLong(EVENT_OPENED_TIMESTAMP, 0L);
    }

    public static void setEventOpenedTimestamp(@Nullable String eventOid, long timestamp) {
        getEventPreferences(eventOid).edit().putLong(EVENT_OPENED_TIMESTAMP, timestamp).apply();
    }

    /** Records when the user left the event (millis). */
    public static void setInactivityTimestampForEvent(@Nullable String eventOid, long timestamp) {
        getEventPreferences(eventOid).edit().putLong(INACTIVITY_TIMESTAMP, timestamp).apply();
    }

    /** @return whether the event's guide has been opened: its maps flag, opened time or inactivity time is set */
    public static boolean hasEventOpenedBefore(@Nullable String eventOid) {
        if (TextUtils.isEmpty(eventOid)) {
            return false;
        }
        SharedPreferences preferences = getEventPreferences(eventOid);
        return preferences.contains(MAPS_READY) || preferences.contains(EVENT_OPENED_TIMESTAMP)
                || preferences.contains(INACTIVITY_TIMESTAMP);
    }

    // endregion
    // region database key

    /** @return the event database password as sealed by DbUtility, or null */
    @Nullable
    public static String getDbEncryptedPassword(@Nullable String eventOid) {
        return getAppPreferences().getString(DB_ENCRYPTED_PASSWORD_PREFIX + eventOid, null);
    }

    /** Stores the sealed event database password; an empty one removes it. */
    public static void setDbEncryptedPassword(@Nullable String eventOid, @Nullable String sealedPassword) {
        SharedPreferences.Editor editor = getAppPreferences().edit();
        if (TextUtils.isEmpty(sealedPassword)) {
            editor.remove(DB_ENCRYPTED_PASSWORD_PREFIX + eventOid);
        } else {
            editor.putString(DB_ENCRYPTED_PASSWORD_PREFIX + eventOid, sealedPassword);
        }
        editor.commit();
    }

    // endregion
}
