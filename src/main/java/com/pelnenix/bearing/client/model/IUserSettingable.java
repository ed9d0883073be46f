package com.pelnenix.bearing.client.model;

/**
 * Provides access to objects that define user level settings.
 */
public interface IUserSettingable {
    /**
     * @return Whether or not the implicated object is a user setting.
     */
    boolean getIsUserSetting();
}
