/*
 * Reads and writes the stored times of the last sync runs, each kept as a named event setting.
 * Getters return the stored string as is. Savers record the current moment under the same key that
 * the matching getter reads.
 */
package com.pelnenix.util.testing;

import com.pelnenix.bearing.client.eventguide.sync.downsync.DownSyncHelper;
import com.pelnenix.bearing.client.model.EventSetting;

import java.util.Date;

public class CCSyncTimeStampStore {

    /**
     * Only read here; the save methods cover the attendee, user aggregate and big sync keys but
     * not this one.
     */
    public String getAggregateIncrementalSyncTimeStamp() {
        String timestamp = EventSetting.settingValueForName("lastDownSyncUTC");
        return timestamp;
    }

    /**
     * Returns a new instance on each call; instances hold no fields, so they share state only
     * through the stored settings.
     */
    public static CCSyncTimeStampStore getInstance() {
        return new CCSyncTimeStampStore();
    }

    public String getAttendeeSyncTimeStamp() {
        return EventSetting.settingValueForName("attendeesLastSuccessfulSyncDateUTC");
    }

    public String getUserAggregateSyncTimeStamp() {
        return EventSetting.settingValueForName("lastUserAggregateDownSyncUTC");
    }

    public String getBigSyncTimeStamp() {
        return EventSetting.settingValueForName("eventSettingLastBigSyncDateUTC");
    }

    public void saveAttendeeSyncTimeStamp() {
        DownSyncHelper.persistSyncEventSetting("attendeesLastSuccessfulSyncDateUTC", new Date(System.currentTimeMillis()));
    }

    public void saveUserAggregateSyncTimeStamp() {
        DownSyncHelper.persistSyncEventSetting("lastUserAggregateDownSyncUTC", new Date(System.currentTimeMillis()));
    }

    public void saveBigSyncTimeStamp() {
        DownSyncHelper.persistSyncEventSetting("eventSettingLastBigSyncDateUTC", new Date(System.currentTimeMillis()));
    }
}
