/*
 * Coordinates background sync through one shared instance that owns a SyncHandler and observes its
 * SyncObservable. startSync launches the down-sync manager and then the up-sync thread, while
 * stopSync halts both and sends a DidNotSync message through the handler. State changes arrive in
 * update, which turns them into local broadcasts and, for BeginSync and finished down-syncs, stops
 * or restarts both syncs.
 */
package com.pelnenix.bearing.client.eventguide.sync;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.eventguide.sync.upsync.UpSyncClientThread;
import com.pelnenix.bearing.net.queue.QueuedShareItem;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

@Instrumented
public class SynchronizationClient implements Observer
{
    private static final String TAG = "SynchronizationClient";

    /**
     * Built once at class load, so getInstance always returns the same object.
     */
    private static SynchronizationClient instance = new SynchronizationClient();



    protected final SyncHandler syncHandler;
    private DownsyncManager downsyncManager;
    private UpSyncClientThread _upSyncThread;
    private boolean isBigSyncing;

    protected SynchronizationClient() {
        this.isBigSyncing = false;
        syncHandler = new SyncHandler();
        // Registering here lets states announced by the handler's observable reach update.
        syncHandler.getObservable().addObserver(this);
    }

    public static synchronized SynchronizationClient getInstance()
    {
        return instance;
    }

    public SyncHandler getSyncHandler()
    {
        return syncHandler;
    }

    @Deprecated
    public void enqueueUpsyncItem (@NonNull QueuedShareItem item)
    {
        getUpSyncThread().getUpSyncCache().enqueue(item);
    }

    @NonNull
    DownsyncManager getDownsyncManager()
    {
        // Created on first use with a fresh interrupt flag; later calls reuse the same manager.
        if (downsyncManager == null)
            downsyncManager = new DownsyncManager(new AtomicBoolean());

        return downsyncManager;
    }

    void startDownSyncThread(long delay)
    {
        // On every start the manager is given this client's handler before start().sync() runs.
        getDownsyncManager().setSyncHandler(syncHandler);
        getDownsyncManager().start().sync();
    }
    
    void stopDownSyncThread()
    {
        getDownsyncManager().stop();
    }

    synchronized @NonNull
    UpSyncClientThread getUpSyncThread()
    {
        if (_upSyncThread == null)
        {
            _upSyncThread = new UpSyncClientThread();
        }

        return _upSyncThread;
    }


    public void startUpSyncThread(long delay)
    {
        UpSyncClientThread upSyncThread = getUpSyncThread();
        
        // A thread already syncing is left alone, and start is only called while the thread is not
        // alive, since a Java thread object can be started once.
        if (upSyncThread.isSyncing())
        {
            return;
        }
        
        if (!upSyncThread.isAlive()) upSyncThread.start();
    }
    
    void stopUpSyncThread()
    {
        if( _upSyncThread == null ) return;
        if( _upSyncThread.isAlive() ) _upSyncThread.interrupt();
        // Dropping the reference makes the next getUpSyncThread build a new thread, because an
        // interrupted thread cannot be started again.
        _upSyncThread = null;
    }

    public synchronized void stopSync() {
        stopDownSyncThread();
        stopUpSyncThread();

        // Let observers know we've stopped syncing in case a state was in progress.
        Message message = Message.obtain();
		message.obj = SyncObservable.DidNotSync;
        syncHandler.sendMessage(message);
    }

    public synchronized void startSync(long delay) {
        startDownSyncThread(delay);
        startUpSyncThread(delay);
    }

    public void forceRedownloadDatabase(String eventId){
        getDownsyncManager().forceRedownloadEventDatabase(eventId);
        isBigSyncing = true;
    }

    public boolean isBigSyncing(){
        return isBigSyncing;
    }


    /*
     * Reacts to sync state changes reported by the sync handler.
     */
    @Override
    public void update(Observable observable, Object data)
    {
        // Any Observable other than a SyncObservable would throw ClassCastException here, before
        // the null check runs.
        SyncObservable syncObservable = (SyncObservable) observable;
        if (syncObservable == null) return;
        
        // States without a case, such as DidNotSync, cause no action.
        switch (syncObservable.getSyncState())
        {
            case SyncObservable.DidSync:
            {
                notifyTablesChanged(syncObservable);
                break;
            }
            case SyncObservable.BeginSync:
            {
                LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).sendBroadcast(new Intent("com.pelnenix.synchronizationClient.started"));
                // Stopping both syncs here also posts DidNotSync through the handler, before
                // isBigSyncing is raised.
                stopSync();
                isBigSyncing = true;
                break;
            }
            case SyncObservable.DownSyncedSuccessfully:
            case SyncObservable.DownSyncFailed:
            {
                // Both outcomes restart down-sync and up-sync with no delay, then clear
                // isBigSyncing and broadcast the result.
                startSync(0);
                isBigSyncing = false;

                    // For example state 4 maps to the success action and state 5 to the failed
                    // action.
                    String action = syncObservable.getSyncState() == SyncObservable.DownSyncedSuccessfully
                        ? "com.pelnenix.synchronizationClient.success" : "com.pelnenix.synchronizationClient.failed";

                LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).sendBroadcast(new Intent(action));
            }
        }
    }


    /**
     * Broadcasts the changed tables to the app from a background task.
      */
    private void notifyTablesChanged(SyncObservable args)
    {
        // The tables are read from the observable when the background task runs, not when it is
        // queued.
        AsyncTask clientNotificationTask = new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... voids)
            {
                Intent intent = new Intent("com.pelnenix.synchronizationClient.tablesChanged")
                        .putStringArrayListExtra("tables", args.getTables());

                LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).sendBroadcast(intent);

                return null;
            }
        };

        Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
        Void[] params = new Void[0];
        if (!(clientNotificationTask instanceof AsyncTask)) {
            clientNotificationTask.executeOnExecutor(executor, params);
        } else {
            // Runs on AsyncTask's shared thread pool through the New Relic instrumentation
            // wrapper.
            AsyncTaskInstrumentation.executeOnExecutor((AsyncTask) clientNotificationTask, executor, params);
        }
    }
}
