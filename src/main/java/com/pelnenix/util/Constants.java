/*
 * A holder that cannot be instantiated, mapping the app-settings, events and user-profiles tables
 * to their model classes, each typed Class<? extends SyncObject> so it can be passed as a value.
 */
package com.pelnenix.util;

import com.pelnenix.bearing.client.model.AppSetting;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.model.UserProfile;

/**
 * The model classes of the app database's tables.
 */
public final class Constants {

    public static final Class<? extends SyncObject> CLASS_APP_SETTINGS = AppSetting.class;
    public static final Class<? extends SyncObject> CLASS_EVENTS = Event.class;
    public static final Class<? extends SyncObject> CLASS_USER_PROFILES = UserProfile.class;

    private Constants() {
    }
}
