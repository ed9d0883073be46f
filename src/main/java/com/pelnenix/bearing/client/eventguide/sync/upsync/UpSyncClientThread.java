package com.pelnenix.bearing.client.eventguide.sync.upsync;

import com.pelnenix.bearing.client.eventguide.sync.SynchronizationClientThread;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.net.NetworkAvailabilityCheck;
import com.pelnenix.util.CCLogger;

/**
 * A client thread used to asynchronously sync objects created and updated offline.
 */
public class UpSyncClientThread extends SynchronizationClientThread {

    public static final String TAG = UpSyncClientThread.class.getSimpleName();

    private UpSyncHelper _userUpsync;
    private final UpsyncCache cache = new UpsyncCache();

    public UpSyncClientThread() {
        super("UpSyncClientThread");
    }

    /**
     * Sends new data and upsyncs changes to the server.
     * <p/>
     * When finished, successfully or not, {@link #getIsSyncing()} will be set to {@code false}.
     */
    @Override
    protected void doSyncTask() throws InterruptedException {
        // Only upsync when the network is available and there is something queued.
        if (NetworkAvailabilityCheck.isNetworkAvailable() && cache.peek() != null) {
            try {
                logStart();
                if (Event.getSelectedEvent() != null) {
                    sendChangesToServer();
                } else {
                    CCLogger.warn(TAG, "doSyncTask", "No event selected skipping upsync");
                }
            } catch (InterruptedException e) {
                CCLogger.warn(getClass(), "run", "interrupted" + e.getMessage());
                // Rethrown so the caller sees the interruption; the finally block still runs
                // first.
                throw e;
            } finally {
                // Cleared in finally so the flag drops on every exit, including the interrupted
                // and no-event paths; otherwise later sendChangesToServer calls would skip
                // forever.
                getIsSyncing().set(false);
                logEnd();
            }
        }
    }

    public void logStart() {
    }
    public void logEnd() {
    }

    /* ************************************************************************
     *  Sync methods
     * ************************************************************************/

    /**
     * Upload any added or updated items to the server.
     */
    public void sendChangesToServer() throws InterruptedException {
        // Only one upsync runs at a time: if the flag is already set, this call does nothing.
        if (getIsSyncing().compareAndSet(false, true)) {
            synchronized (this) {
                // Throw an exception if the sync thread has been killed.
                if (isInterrupted()) {
                    throw new InterruptedException("UpSyncThread interrupted");
                }
            }
            // Call out to the appropriate sync agent to actually sync the items to the server
            getUserUpsync().sync();
        }
    }

    /* ************************************************************************
     *  Access Methods
     * ************************************************************************/

    public UpsyncCache getUpSyncCache(){
        return cache;
    }

    public UpSyncHelper getUserUpsync() {
        // Created on first use. The helper gets this thread's getThreadKilled() flag as its
        // interrupt flag, and the same cache, so its loop stops when this thread is killed.
        if (_userUpsync == null) _userUpsync = new UpSyncHelper(getThreadKilled(), cache);
        return _userUpsync;
    }
}
