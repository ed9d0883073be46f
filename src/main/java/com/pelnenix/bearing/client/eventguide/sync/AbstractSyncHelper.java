/*
 * Base for sync helpers. It keeps a last-response date in memory and reads and writes sync
 * timestamps stored as named event settings, using the epoch whenever a time is missing.
 */
package com.pelnenix.bearing.client.eventguide.sync;

import com.pelnenix.bearing.client.model.EventSetting;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.date.DateFormatterConstants;
import com.pelnenix.util.date.DateUtility;

import java.util.Date;

public abstract class AbstractSyncHelper {
    private final static String TAG = AbstractSyncHelper.class.getSimpleName();

    /**
     * Starts at the epoch, the same fallback both setting methods use.
     */
    private Date _lastResponseDate = new Date(0);

    public Date getLastResponseDate() {
        return _lastResponseDate;
    }

    public void setLastResponseDate(Date date) {
        _lastResponseDate = date;
    }

    public Date fetchSyncEventSetting(String settingKey) {
        Date syncTime = null;
        String syncTimeStr = EventSetting.settingValueForName(settingKey);
        if (syncTimeStr != null) {
            // Only the first 23 characters are parsed. A stored value shorter than that makes
            // substring throw, and a value that fails to parse becomes the epoch below.
            syncTimeStr = syncTimeStr.substring(0, 23);
            syncTime = DateUtility.stringToDate(syncTimeStr);
        }

        if (syncTime == null) {
            syncTime = new Date(0);
        }

        return syncTime;
    }

    public static void persistSyncEventSetting(String settingKey, Date syncTime) {
        EventSetting setting = EventSetting.settingForName(settingKey);
        if (setting == null) {
            setting = new EventSetting();
            setting.setAttributeName(settingKey);
        }
        if (syncTime == null) {
            syncTime = new Date(0);
        }

        // The time is written in the hub date format in UTC. A failed save is only logged, so
        // callers cannot tell the value was not stored.
        String formattedSyncTime = DateUtility.localDateStringForDateAndFormat(syncTime, DateUtility.HUB_DATE_FORMATTER, DateFormatterConstants.UTC_TZ);
        setting.setAttributeValue(formattedSyncTime);
        try {
            setting.save();
        } catch (Exception e) {
            CCLogger.warn(TAG, "persistSyncEventSetting", "failed to save " + settingKey + ": " +  e.getMessage());
        }
    }
}
