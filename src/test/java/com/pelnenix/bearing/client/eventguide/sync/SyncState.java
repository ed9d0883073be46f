package com.pelnenix.bearing.client.eventguide.sync;

/** What the tests read of the sync client's state, which the app keeps to its package. */
public final class SyncState {

    private SyncState() {
    }

    /** @return whether a down-sync's tasks are still running (their done messages not yet handled) */
    public static boolean isDownSyncing() {
        // This reads the one shared client, so it covers any down-sync it started.
        return SynchronizationClient.getInstance().getDownsyncManager().isSyncing();
    }
}
