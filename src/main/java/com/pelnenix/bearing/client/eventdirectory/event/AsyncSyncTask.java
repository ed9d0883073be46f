package com.pelnenix.bearing.client.eventdirectory.event;

import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.pelnenix.bearing.client.eventguide.sync.downsync.ISyncTask;
import com.pelnenix.util.CCLogger;

/**
 * Runs one sync task off the main thread; subclasses read its outcome in {@link #onPostExecute(Object)}.
 * Cancelling the AsyncTask interrupts the sync task.
 */
public class AsyncSyncTask extends AsyncTask<Void, Void, Void> {

    private static final String TAG = AsyncSyncTask.class.getSimpleName();

    private final ISyncTask syncTask;

    public AsyncSyncTask(@NonNull ISyncTask syncTask) {
        this.syncTask = syncTask;
    }

    @NonNull
    public ISyncTask getSyncTask() {
        return syncTask;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            syncTask.sync();
        } catch (InterruptedException e) {
            CCLogger.warn(TAG, "doInBackground", "sync interrupted: " + syncTask.getClass().getSimpleName());
        }
        return null;
    }

    @Override
    protected void onCancelled() {
        syncTask.interrupt();
    }
}
