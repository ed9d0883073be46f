/*
 * Keeps the sync client running while at least one activity that implements IActiveEventContext is
 * counted as active. Lifecycle callers invoke increment and decrement. A decrement to zero
 * schedules a stop five seconds later, which a following increment cancels, so moving between two
 * such activities keeps sync running. Any other activity stops sync at once without changing the
 * count, and ensure restarts sync when the count is still positive.
 */
package com.pelnenix.bearing.client;

import android.app.Activity;
import android.os.Handler;

import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.eventguide.map.MapInflateManager;
import com.pelnenix.bearing.client.eventguide.sync.SynchronizationClient;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.util.CCLogger;

import java.util.concurrent.TimeUnit;

/**
 * Delegates sync-enabled calls to SynchronizationClient and sync map to MapInflateManager
 */
public class SyncCounter {
    private static final String TAG = "SyncCounter";

    private Handler handler = new Handler();
    /**
     * Holds the last scheduled stop task; increment and stopSync remove it from the handler.
     */
    private Runnable delayedStop;
    protected boolean syncIsEnabled;
    protected int syncableActivityCount = 0;

    /**
     * Start SynchronizationClient if activity is an IActiveEventContext, otherwise stop it
     */
    public void increment(Activity activity) {

        if(!(activity instanceof ActiveEventHelper.IActiveEventContext)) {

            if(syncIsEnabled) {
                stopSync();
            }
            return;
        }

        syncableActivityCount += 1;

        if (!syncShouldRun()) {
            return;
        }

        if (!syncIsEnabled) {
            CCLogger.verbose(TAG, "increment: ", "will start sync");
            SynchronizationClient.getInstance().startSync(0L);
            syncIsEnabled = true;
        } else {
            // Cancels a stop scheduled by an earlier decrement: a count going 1 to 0 to 1 within
            // five seconds leaves sync running.
            handler.removeCallbacks(delayedStop);
        }
    }


    /*
        Ensures sync is on if increment didn't enable it (NOTE: unlike #increment, this method does not count invocations)
     */
    public void ensure(Activity activity) {

        boolean isActiveEventContext = activity instanceof ActiveEventHelper.IActiveEventContext;

        if(!isActiveEventContext) {
            if(syncIsEnabled) {
                stopSync();
            }
            return;
        }


        // Needed because increment with a non-context activity can stop sync while the count stays
        // above zero; this restarts sync without counting the activity again.
        if(isActiveEventContext && syncShouldRun() && !syncIsEnabled) {
            CCLogger.verbose(TAG, "ensure: ", "resume/start sync due to sync was stopped unintentionally.");
            SynchronizationClient.getInstance().startSync(0L);
            syncIsEnabled = true;
        }
    }


    /**
     * Stop SynchronizationClient if decremented activitiesCount is zero and syncLoop is started
     */
    public void decrement(Activity activity) {
        if(!(activity instanceof ActiveEventHelper.IActiveEventContext)) {
            return;
        }

        // The count is not clamped, so unmatched decrements can make it negative, and
        // syncShouldRun then stays false until enough increments bring it above zero.
        syncableActivityCount -= 1;

        if (!syncShouldRun() && syncIsEnabled) {
            CCLogger.verbose(TAG, "decrement: ", "will stop sync");
            // delay stop of sync
            delayedStop = new Runnable() {
                @Override
                public void run() {
                    CCLogger.verbose(TAG, "run:", "stopping sync");
                    stopSync();
                }
            };
            handler.postDelayed(delayedStop, TimeUnit.SECONDS.toMillis(5L));
        }
    }

    private void stopSync(){
        SynchronizationClient.getInstance().stopSync();
        syncIsEnabled = false;
        handler.removeCallbacks(delayedStop);
        MapInflateManager.getInstance().stop();

        // Records when sync stopped for the currently selected event, keyed by that event's oid.
        PreferencesHelper.setInactivityTimestampForEvent(Event.getSelectedEventOid(), System.currentTimeMillis());
    }

    public synchronized boolean syncShouldRun() {
        return syncableActivityCount > 0;
    }
}
