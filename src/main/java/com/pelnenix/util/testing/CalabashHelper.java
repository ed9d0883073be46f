/*
 * Supports test automation by reporting the stored sync timestamps as JSON and by mapping a sync
 * type name to a runnable sync task. getSyncTimestamps pulls each value from the injected
 * timestamp store and nests them under one key beside the current UTC time. getSyncTask is static
 * and needs no store. The same string constants serve as JSON keys and as sync type names, so
 * changing one affects both.
 */
package com.pelnenix.util.testing;

import android.os.Messenger;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.eventguide.sync.downsync.AttendeeSync;
import com.pelnenix.bearing.client.eventguide.sync.downsync.DatabaseSync;
import com.pelnenix.bearing.client.eventguide.sync.downsync.ISyncTask;
import com.pelnenix.bearing.client.eventguide.sync.usersync.UserAggregateSync;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.date.DateFormatterConstants;
import com.pelnenix.util.date.DateUtility;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class CalabashHelper {

    /**
     * Evaluated once at class load from an integer resource, so the application context must
     * already be available when this class is first touched; only the value 1 turns it on.
     */
    public static final boolean TESTING_INTEGRATION =
            ApplicationDelegate.getContext().getResources().getInteger(R.integer.integration_testing) == 1;
    private final CCSyncTimeStampStore ccSyncTimeStampStore;
    public static String LAST_SYNC_TIMESTAMPS = "last_sync_timestamps";
    public static String CURRENT_TIMESTAMP = "current_timestamp";

    public static String SYNC_AGGREGATE = "sync_aggregate";
    public static String TAG = CalabashHelper.class.getSimpleName();
    public static String SYNC_USER_AGGREGATE = "user_aggregate";
    public static String SYNC_AGGREGATE_BIG = "sync_aggregate_big_sync";
    public static String SYNC_AGGREGATE_INCREMENTAL = "sync_aggregate_incremental";
    public static String SYNC_ATTENDEE = "attendee_sync";

    public CalabashHelper(CCSyncTimeStampStore ccSyncTimeStampStore) {
        this.ccSyncTimeStampStore = ccSyncTimeStampStore;
    }

    public static CalabashHelper getInstance(CCSyncTimeStampStore ccSyncTimeStampStore) {
        return new CalabashHelper(ccSyncTimeStampStore);
    }

    /**
     * The result has the shape {current_timestamp, last_sync_timestamps: {incremental, big, user
     * aggregate, attendee}}; with org.json a null setting value drops that key rather than writing
     * null.
     */
    public JSONObject getSyncTimestamps() {
        String current_timestamp = DateUtility.localDateStringForDateAndFormat(new Date(System.currentTimeMillis()), DateUtility.HUB_DATE_FORMATTER, DateFormatterConstants.UTC_TZ);
        String sync_agggregate_incremental_timestamp = ccSyncTimeStampStore.getAggregateIncrementalSyncTimeStamp();
        String sync_attendee_timestamp = ccSyncTimeStampStore.getAttendeeSyncTimeStamp();
        String sync_user_aggregate_timestamp = ccSyncTimeStampStore.getUserAggregateSyncTimeStamp();
        String sync_aggregate_big_sync_timestamp = ccSyncTimeStampStore.getBigSyncTimeStamp();


        JSONObject timestampResponse = new JSONObject();
        try {
            timestampResponse.put(CURRENT_TIMESTAMP, current_timestamp);
            JSONObject syncTimestamps = new JSONObject();
            syncTimestamps.put(SYNC_AGGREGATE_INCREMENTAL, sync_agggregate_incremental_timestamp);
            syncTimestamps.put(SYNC_AGGREGATE_BIG, sync_aggregate_big_sync_timestamp);
            syncTimestamps.put(SYNC_USER_AGGREGATE, sync_user_aggregate_timestamp);
            syncTimestamps.put(SYNC_ATTENDEE, sync_attendee_timestamp);
            timestampResponse.put(LAST_SYNC_TIMESTAMPS, syncTimestamps);
        } catch (JSONException e) {
            // On a JSON error the partly built object is still returned, so callers may get it
            // without the nested timestamps.
            CCLogger.warn(TAG, "Error creating sync timestamp json " + e.getMessage());
        }
        return timestampResponse;
    }

    /**
     * syncType must be non-null, since equals is called on it. Only the user aggregate, attendee
     * and aggregate names map to real tasks; any other value, including the big and incremental
     * names, gets a task whose methods do nothing.
     */
    public static ISyncTask getSyncTask(String syncType) {
        if(syncType.equals(SYNC_USER_AGGREGATE)) {
            return new UserAggregateSync(new AtomicBoolean(false));
        } else if(syncType.equals(SYNC_ATTENDEE)) {
            return new AttendeeSync(new AtomicBoolean(false));
        } else if(syncType.equals(SYNC_AGGREGATE)) {
            return new DatabaseSync();
        } else {
            return new ISyncTask() {
                @Override
                public void sync() { }

                @Override
                public void sync(Messenger messenger) { }

                @Override
                public void interrupt() { }
            };
        }
    }

}
