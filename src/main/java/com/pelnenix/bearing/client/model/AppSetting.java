package com.pelnenix.bearing.client.model;

import androidx.annotation.Nullable;

import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.util.CCLogger;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * This class holds general app related settings
 */
@DBContext(DBContext.DBContextType.APP)
@DatabaseTable(tableName = "app_settings")
public class AppSetting extends SyncObject implements IUserSettingable {
    /**
     * Log tag passed to CCLogger when deleting a setting fails.
     */
    public static final String TAG = "AppSetting";

    @SuppressWarnings("unchecked")
    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        // Extends the inherited property map in insertion order. The keys must match the
        // PROPERTY_NAME_* constants at the bottom of the class, or the getters and setters read
        // and write unregistered properties.
        LinkedHashMap<String, Class<?>> linkedHashMap = super.propertyNamesAndTypes();
        linkedHashMap.put("attribute_name", String.class);
        linkedHashMap.put("attribute_value", String.class);
        linkedHashMap.put("is_user_setting", Boolean.class);
        return linkedHashMap;
    }

    @Override
    public Set<String> propertyNames() {
        // Builds a new map on every call, so the name set always reflects propertyNamesAndTypes.
        return propertyNamesAndTypes().keySet();
    }

    @Override
    public Class<?> propertyType(String propertyName) {
        return propertyNamesAndTypes().get(propertyName);
    }

    /**
     * Keeps at most one stored row per attribute name on this save path. Any row with the same
     * name is deleted before this object is written.
     */
    @Override
    public long saveWithUpdatedAt(Date updatedAt) {
        // Looks up by name only, so a row with the same name but a different oid is removed as
        // well.
        AppSetting fetchedSetting = findFirstByCriteria(AppSetting.class, "attribute_name = ?", getAttributeName());
        if (fetchedSetting != null) {
            // Delete the existing setting with the same attribute name before saving
            fetchedSetting.delete();
        }
        return super.saveWithUpdatedAt(updatedAt);
    }

    /**
     * Retrieves the setting with the specified name
     *
     * @return AppSetting object with the specified name or null
     */
    @Nullable
    public static AppSetting settingForName(@Nullable String name) {
        // A null name returns null without querying the database.
        if (name == null) {
            return null;
        }

        return findFirstByCriteria(AppSetting.class, PROPERTY_NAME_ATTRIBUTE_NAME + " = ?", name);
    }

    /**
     * Deletes the setting with the specified name
     */
    public static long deleteSettingForName(String name) {
        // Returns -1 when the name is null, no setting exists, or the delete throws. Otherwise it
        // returns the result of delete().
        long deleteRows = -1;
        if (name == null) {
            return deleteRows;
        }

        try {
            AppSetting setting = settingForName(name);
            if (setting != null) {
                deleteRows = setting.delete();
            }
        } catch (Exception e) {
            // The exception is logged and swallowed, so callers only see the -1 result.
            CCLogger.error(TAG, "deleteSettingForName", String.format("Error deleting app setting = %s. Error message = %s", name, e.getLocalizedMessage()), e);
        }

        return deleteRows;
    }

    /**
     * Retrieves the setting value with the specified name
     *
     * @return setting value with the specified name or null
     */
    public static String settingValueForName(@Nullable String name) {
        AppSetting setting = settingForName(name);
        if (setting != null) {
            return setting.getAttributeValue();
        }

        return null;
    }

    /**
     * Determines whether or not the specified setting key is enabled
     *
     * @return true if the setting name exists and is enabled, otherwise false
     */
    public static boolean settingEnabledForKey(@Nullable String key) {
        String settingValue = settingValueForName(key);
        // Counts as enabled when the value is "1" or "true" in any letter case. A missing setting,
        // or a null key, counts as disabled.
        return settingValue != null && (settingValue.equals("1") || settingValue.equalsIgnoreCase("TRUE") || Boolean.getBoolean(settingValue));
    }

    /**
     * Saves the specified attribute value for the specified attribute name. If an app setting with the attribute name exists, its value
     * is updated. Otherwise, a new app setting is created and saved.
     *
     * @param attributeValue value of the setting
     * @param attributeName name of the setting
     * @param isUserSetting bool to indicate if the setting is user specific
     * @return the saved AppSetting object
     */
    public static AppSetting saveSettingValueForName(String attributeValue, String attributeName, boolean isUserSetting) {
        // Returns null and saves nothing when either the value or the name is null. An existing
        // row is updated in place, so its oid is kept. Otherwise a new row is created.
        if (attributeValue != null && attributeName != null) {
            final AppSetting appSetting = settingForName(attributeName);
            if (appSetting != null) {
                appSetting.setAttributeName(attributeName);
                appSetting.setAttributeValue(attributeValue);
                appSetting.setIsUserSetting(isUserSetting);
                appSetting.save();
            } else {
                final AppSetting newSetting = new AppSetting();
                newSetting.setAttributeName(attributeName);
                newSetting.setIsUserSetting(isUserSetting);
                newSetting.setAttributeValue(attributeValue);
                newSetting.save();
                return newSetting;
            }

            return appSetting;
        }

        return null;
    }

    /**
     * Calls {@link #saveSettingValueForName(String, String, boolean)} with marking the setting value as not user specific
     *
     * @see AppSetting#saveSettingValueForName(String, String, boolean)
     */
    public static AppSetting saveSettingValueForName(String attributeValue, String attributeName) {
        // Defaults isUserSetting to false.
        return saveSettingValueForName(attributeValue, attributeName,false);
    }

    /**
     * Returns the name containing the attribute
     */
    public String getAttributeName() {
        return getAsString(PROPERTY_NAME_ATTRIBUTE_NAME);
    }

    /**
     * set the name containing the attribute
     */
    public void setAttributeName(final String attributeName) {
        this.put(PROPERTY_NAME_ATTRIBUTE_NAME, attributeName);
    }

    /**
     * Returns the value of an app setting
     */
    @Nullable
    public String getAttributeValue() {
        return getAsString(PROPERTY_NAME_ATTRIBUTE_VALUE);
    }

    /**
     * set the value of an app setting
     */
    public void setAttributeValue(final String attributeValue) {
        this.put(PROPERTY_NAME_ATTRIBUTE_VALUE, attributeValue);
    }

    /**
     * Returns boolean identifying this as a user specific setting
     */
    @Override
    public boolean getIsUserSetting() {
        return getAsBoolean(PROPERTY_NAME_IS_USER_SETTING);
    }

    /**
     * set whether or not this setting is user specific
     */
    public void setIsUserSetting(final Boolean userSetting) {
        this.put(PROPERTY_NAME_IS_USER_SETTING, userSetting);
    }

    /**
     * returns the string representation of AppSetting
     */
    @Override
    public String toString() {
        return " setting name : " + getAttributeName() + ", value : " + getAttributeValue() + ", is user setting : " + getIsUserSetting() + ", oid : " + getOid();
    }

    /**
     * These keys must stay identical to the strings registered in propertyNamesAndTypes.
     */
    private final static String PROPERTY_NAME_ATTRIBUTE_NAME = "attribute_name";
    private final static String PROPERTY_NAME_ATTRIBUTE_VALUE = "attribute_value";
    private final static String PROPERTY_NAME_IS_USER_SETTING = "is_user_setting";
}
