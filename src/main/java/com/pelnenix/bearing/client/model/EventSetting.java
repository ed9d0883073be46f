package com.pelnenix.bearing.client.model;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.util.CCLogger;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

/**
 * A name/value settings store keyed by attribute_name. Rows flagged is_user_setting are removed by
 * cleanupOnLogout.
 */
@DatabaseTable(tableName = "event_settings")
@Instrumented
public class EventSetting extends SyncObject implements IUserSettingable {
    public static final String TAG = "EventSetting";

    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        LinkedHashMap<String, Class<?>> propNames = super.propertyNamesAndTypes();
        propNames.put("attribute_name", String.class);
        propNames.put("attribute_value", String.class);
        propNames.put("is_user_setting", Boolean.class);
        return propNames;
    }

    @Override
    public Set<String> propertyNames() {
        return propertyNamesAndTypes().keySet();
    }

    @Override
    public Class<?> propertyType(final String propertyName) {
        return propertyNamesAndTypes().get(propertyName);
    }

    @Override
    public long saveWithUpdatedAt(Date theUTCUpdatedAtDate) {
        // Removes the stored row with this attribute_name, which may be this very record, before
        // saving. This leaves one row per name.
        EventSetting eventSetting = SyncObject.findFirstByCriteria(EventSetting.class, "attribute_name = ?", getAttributeName());

        if (eventSetting != null) {
            eventSetting.delete();
        }

        return super.saveWithUpdatedAt(theUTCUpdatedAtDate);
    }

    /**
     * The value returned by this method should not be accessed from the main thread in an ANR prone environment.
     *
     * @return the setting or null if no such value exists, or if some error occurs
     */
    @Nullable
    public static EventSetting settingForName(final String name) {
        // Returns only the first match, or null when no row has this name.
        return SyncObject.findFirstByCriteria(EventSetting.class, "attribute_name = ?", name);
    }

    /**
     * The value returned by this method should not be accessed from the main thread in an ANR prone environment.
     *
     * @return the setting value or null if no such value exists, or if some error occurs
     */
    @Nullable
    public static String settingValueForName(final String name) {
        EventSetting match = EventSetting.settingForName(name);
        return match != null ? match.getAttributeValue() : null;
    }

    public static void saveSettingValueForNameAsync(final String value, final String name, final boolean isUserSetting) {
        // Fire and forget. THREAD_POOL_EXECUTOR lets this run alongside other AsyncTasks instead
        // of queuing on the serial default. The caller gets no result, and errors are only logged.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                EventSetting.saveSettingValueForName(value, name, isUserSetting);
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The value returned by this method should not be accessed from the main thread in an ANR prone environment.
     *
     * @return the saved event setting, or null if value or name is null
     */
    public static EventSetting saveSettingValueForName(final String value, final String name, final boolean isUserSetting) {
        EventSetting retVal = null;

        // A null value or name saves nothing and returns null. To clear a setting, use
        // deleteSettingForName.
        if (value != null && name != null) {
            EventSetting settingMatch = settingForName(name);

            try {
                if (settingMatch != null) {
                    settingMatch.setAttributeValue(value);
                    settingMatch.setIsUserSetting(isUserSetting);
                    settingMatch.save();
                } else {
                    // create a new record
                    settingMatch = new EventSetting();

                    settingMatch.setAttributeName(name);
                    settingMatch.setIsUserSetting(isUserSetting);
                    settingMatch.setAttributeValue(value);
                    settingMatch.save();
                }
            } catch (Exception e) {
                String errorMsg = String.format("Error saving setting to database. name = %s, value = %s, isUserSetting = %s. Error message = %s",
                        name, value, isUserSetting, e.getLocalizedMessage());
                CCLogger.error(TAG, "saveSettingValueForName", errorMsg, e);
            }

            // Returned even when the save threw, so the object may not be in the database.
            retVal = settingMatch;
        }

        return retVal;
    }

    /**
     * The value returned by this method should not be accessed from the main thread in an ANR prone environment.
     *
     * @return the saved event setting
     */
    public static EventSetting saveSettingValueForName(final String value, final String name) {
        // Saved as a non-user setting, so it survives cleanupOnLogout.
        return saveSettingValueForName(value, name, false);
    }

    /**
     * The value returned by this method should not be accessed from the main thread in an ANR prone environment.
     *
     * @return the saved event setting
     */
    public static EventSetting saveSettingValueForName(int value, final String name, final boolean isUserSetting) {
        // Stored as a decimal string; 42 becomes "42".
        return saveSettingValueForName(String.valueOf(value), name, isUserSetting);
    }

    /**
     * The value returned by this method should not be accessed from the main thread in an ANR prone environment.
     *
     * @return the saved event setting
     */
    public static EventSetting saveSettingValueForName(@NonNull JSONArray value, final String name) {
        // Stored as JSON text, such as ["a","b"], and as a non-user setting. Readers must parse it
        // back.
        String valueString = value.toString();
        return saveSettingValueForName(valueString, name, false);
    }

    public static void deleteSettingForName(final String name) {
        // A null name does nothing.
        if (name == null) {
            return;
        }

        try {
            EventSetting match = settingForName(name);
            if (match != null) {
                match.delete();
            }
        } catch (Exception e) {
            String errorMsg = String.format("Error deleting event setting = %s. Error message = %s", name, e.getLocalizedMessage());
            CCLogger.error(TAG, "deleteSettingForName", errorMsg, e);
        }
    }


    public String getAttributeName() {
        return getAsString( "attribute_name" );
    }

    public void setAttributeName(String attributeName) {
        put("attribute_name", attributeName);
    }

    public String getAttributeValue() {
        return getAsString( "attribute_value" );
    }

    public void setAttributeValue(String attributeValue) {
        put("attribute_value", attributeValue);
    }

    @Override
    public boolean getIsUserSetting() {
        return getAsBoolean( "is_user_setting" );
    }

    public void setIsUserSetting(Boolean isUserSetting) {
        put("is_user_setting", isUserSetting);
    }

    /**
     * Deletes all user settings. A setting that should stay in the db after logout
     * has to be excluded in the where clause.
     */
    public static void cleanupOnLogout() {
        // Deletes, in the EVENT database context, every row whose is_user_setting column equals 1.
        String whereClause = String.format("%s=?", "is_user_setting");
        StorageManager.getInstance().getDatabaseQueryHelper().delete(DBContext.DBContextType.EVENT, "event_settings", whereClause, new String[]{"1"});
    }

    @Override
    public String toString() {
        return " setting name : " + getAttributeName() + ", value : " + getAttributeValue() + ", is user setting : " + getIsUserSetting() + ", oid : " + getOid();
    }

    /**
     * Resets the last down sync date setting of every downloaded event to null.
     */
    public static void resetLastSyncDateForDownloadedEvents(@NonNull Context context) {
        // Each downloaded event has its own database (EventDb by oid), so one update runs per
        // event.
        List<String> downloadedEventOids = Event.getDownloadedEventOids(context);
        ContentValues lastSyncDateContentValue = new ContentValues();
        // The String cast selects the put(String, String) overload, which sets SQL NULL. An uncast
        // null would be an ambiguous overload.
        lastSyncDateContentValue.put("attribute_value", (String) null);
        for (String eventOid : downloadedEventOids) {
            // Only rows named lastDownSyncUTC are updated; other settings are left intact. This
            // DBContext is the util.db class, not the imported annotation.
            StorageManager.getInstance().getDatabaseQueryHelper().update(new com.pelnenix.bearing.client.util.db.DBContext.EventDb(eventOid),
                    "event_settings",
                    lastSyncDateContentValue,
                    "attribute_name = ?",
                    new String[]{"lastDownSyncUTC"});
        }
    }
}
