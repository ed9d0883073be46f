/*
 * Runs periodic downsync. sync() queues nine sync tasks onto a dedicated handler thread, and each
 * task reports completion with a done message through messenger. When the last pending task
 * finishes, the manager either starts a queued big sync through the event download service or runs
 * finishSync, which reports to the SyncHandler and schedules the next sync 60 seconds later. The
 * set of pending task class names decides whether a sync is in progress. stop() turns off
 * done-message handling and tears the thread down.
 */
package com.pelnenix.bearing.client.eventguide.sync;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.eventdirectory.event.download.EventDownloadRequest;
import com.pelnenix.bearing.client.eventdirectory.event.download.EventDownloadService;
import com.pelnenix.bearing.client.eventguide.attendees.SortIndexUpdateTask;
import com.pelnenix.bearing.client.eventguide.sync.downsync.AttendeeSync;
import com.pelnenix.bearing.client.eventguide.sync.downsync.ContactSync;
import com.pelnenix.bearing.client.eventguide.sync.downsync.DatabaseSync;
import com.pelnenix.bearing.client.eventguide.sync.downsync.ISyncTask;
import com.pelnenix.bearing.client.eventguide.sync.downsync.PollingSync;
import com.pelnenix.bearing.client.eventguide.sync.downsync.SyncTaskHelper;
import com.pelnenix.bearing.client.eventguide.sync.eventsync.EventSync;
import com.pelnenix.bearing.client.eventguide.sync.themesync.ThemeSync;
import com.pelnenix.bearing.client.eventguide.sync.usersync.UserAggregateSync;
import com.pelnenix.bearing.client.model.Attendee;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.EventSetting;
import com.pelnenix.bearing.client.notifications.NotificationSync;
import com.pelnenix.bearing.client.util.db.EventContentProvider;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.testing.CCSyncTimeStampStore;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;

import java.util.HashSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class DownsyncManager {

    private static final String TAG = DownsyncManager.class.getSimpleName();

    /**
     * Shared with the sync tasks; it is set to true when a big sync request arrives and back to
     * false when the big sync starts.
     */
    private final AtomicBoolean killThread;

    // class names of the pending sync tasks
    private final HashSet pendingTasks = new HashSet(9);

    /**
     * Released once the event download service connects; the big sync thread waits on it for up to
     * 8 seconds.
     */
    private CountDownLatch eventDownloadServiceCountDownLatch = new CountDownLatch(1);

    /**
     * Message handler for the DownSync Thread.
     */
    private final Handler downsyncMgrHandler = new Handler(new Handler.Callback() {
        // A type 2 message whose obj is "false" (any case) clears this, and any other type 2 text
        // sets it. While it is false, done and big sync messages are refused.
        boolean shouldHandleMessage = true;
        /**
         * Handle incoming message for completed sync tasks
         *
         * @return true to handle a message, false otherwise.
         */
        @Override
        public boolean handleMessage(Message message) {
            final int type = message.what;
            // Every message here must carry a String or null obj, because the cast runs before the
            // type is checked. For type 0 the string is the finished task's class simple name,
            // matching what sendTask added.
            final String tag = (String) message.obj;
            switch (type) {
                case 0: // is a done message

                    if(!shouldHandleMessage) {
                        return false;
                    }

                    // Removing a name that is not pending has no effect; the sync as a whole ends
                    // only when the set becomes empty.
                    pendingTasks.remove(tag);
                    if (pendingTasks.size() > 0) {
                        break; //break, instead of return to allow handleMessage to return true.
                    }

                    // A big sync request that arrived during this sync takes priority, so
                    // finishSync and the 60-second reschedule are skipped on this path.
                    if(bigSyncBundle!= null) {
                        startBigSync(); // starts big sync, and leaves this method.
                        return false;
                    }

                    // When the attendee sort order has changed, the sort index is rebuilt on a
                    // pool thread and finishSync waits for it to finish. After that, the
                    // attendeeOrder setting value is saved through saveSettingValueForName.
                    if (Attendee.AttendeeSortOrder.hasChanged()) {
                        SortIndexUpdateTask sortIndexUpdateTask = new SortIndexUpdateTask(Attendee.AttendeeSortOrder.get()) {
                            @Override
                            protected void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);
                                EventSetting.saveSettingValueForName(EventSetting.settingValueForName("attendeeOrder"), "last_attendee_sort_method");
                                finishSync();
                            }
                        };

                        AsyncTaskInstrumentation.executeOnExecutor(sortIndexUpdateTask, AsyncTask.THREAD_POOL_EXECUTOR);
                    } else{
                        finishSync();
                    }
                    break;
                case 1: // is a big sync event message
                    if(!shouldHandleMessage) {
                        return false;
                    }

                    // Signals the running tasks through the shared flag; the bundle is used only
                    // when the last pending task reports done.
                    killThread.set(true);   //kill the current thread
                    //if additional big sync requests come thru, this is overwritten.
                    bigSyncBundle = message.getData();
                    break;

                case 2:
                    // For example, obj "FALSE" turns handling off and obj "true" turns it back on.
                    shouldHandleMessage = !tag.equalsIgnoreCase(Boolean.toString(false));
                    break;
            }
            return true;
        }

    });

    // So other classes may fill this into msg.replyTo
    Messenger messenger = new Messenger(downsyncMgrHandler);
    /**
     * Passed to the event download service as replyTo, so its replies are handled by
     * BigSyncHandler.
     */
    private Messenger bigSyncMessenger = new Messenger(new BigSyncHandler(this));
    SyncHandler syncHandler;

    // Big Sync
    private Bundle bigSyncBundle;
    /**
     * Set and cleared by serviceConnection; unbindBigSyncService acts only while
     * eventDownloadServiceBound is true.
     */
    Messenger eventDownloadServiceMessenger = null;
    boolean eventDownloadServiceBound;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            eventDownloadServiceBound = true;
            eventDownloadServiceMessenger = new Messenger(service);
            try {
                // Sends type 1 with bigSyncMessenger as replyTo. The latch is counted down even
                // when this send fails.
                Message msg = Message.obtain(null, 1);
                msg.replyTo = bigSyncMessenger;
                eventDownloadServiceMessenger.send(msg);
            } catch (RemoteException e) {
            }
            eventDownloadServiceCountDownLatch.countDown();
        }

        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
            eventDownloadServiceMessenger = null;
            eventDownloadServiceBound = false;
        }
    };
    /**
     * True from sendTask until the last done message, or until stop clears the set.
     */
    public boolean isSyncing() {
        return pendingTasks.size() > 0;
    }

    /**
     * Downsync Thread. Executes various serial things.
     */
    private SyncHandlerThread downsyncThread;
    /**
     * Keyed by message what; sendTask and the down-sync thread both look tasks up by this number.
     */
    private SparseArray<ISyncTask> tasks = new SparseArray<>();
    private Runnable syncStartRunnable;

    public DownsyncManager(AtomicBoolean killThread) {
        this.killThread = killThread;

        // Keys 0 to 8 match the type list in sync(). Every type passed to sendTask must have an
        // entry here, because sendTask calls getClass on the lookup result.
        tasks.put(5, new DatabaseSync());
        tasks.put(0, new ThemeSync(killThread));
        tasks.put(1, new UserSync(killThread));
        tasks.put(2, new AttendeeSync(killThread));
        tasks.put(3, new ContactSync(null, killThread));
        tasks.put(4, new UserAggregateSync(killThread));
        tasks.put(6, new EventSync(killThread));
        tasks.put(7, new NotificationSync(killThread));
        tasks.put(8, new PollingSync(killThread)); // use the given killThread flag

        // add any future downsync here
    }

    public void setSyncHandler(SyncHandler handler) {
        this.syncHandler = handler;
    }

    protected SyncHandlerThread getDownSyncThread() {
        if (downsyncThread == null) {
            // Created lazily, and created again after stop drops the old reference.
            downsyncThread = new SyncHandlerThread("DownSyncThread") {

                @Override
                protected void handleMessage(Message msg) {
                    int type = msg.what;
                    Messenger messenger = msg.replyTo;
                    // Tasks run one at a time on this thread in the order they were queued. An
                    // InterruptedException or IllegalStateException becomes a done message with
                    // code 3, so the pending set still empties.
                    ISyncTask task = tasks.get(type);
                    if (task != null) {
                        try {
                            task.sync(messenger);
                        } catch (InterruptedException | IllegalStateException e) {
                            SyncTaskHelper.sendDoneMessage(task, messenger, 3);
                        }
                    }
                    // While tasks remain pending, each finished task reports state 1 to the
                    // SyncHandler.
                    if (pendingTasks.size() > 0) {
                        DownsyncManager.this.sendMessage(1);
                    }
                }
            };
        }
        return downsyncThread;
    }

    public DownsyncManager start() {
        // The isAlive check lets start be called more than once; after stop, getDownSyncThread
        // builds a new thread that has not yet been started.
        if (!getDownSyncThread().isAlive()) {
            getDownSyncThread().start();
        }
        return this;
    }

    /**
     * Syncs the database.
     * This method should be called from the Main Thread!
     */
    public void sync() {
        // Without a started thread, nothing is queued and no retry is scheduled.
        if(!getDownSyncThread().isAlive()) {
            CCLogger.warn(TAG, "sync: ", "called to sync but thread is not alive.  was it started?");
            return;
        }

        // only need to start up the thread if we're not syncing.
        if (!isSyncing()) {
            // The "true" state message goes ahead of any queued done messages, so handling is
            // turned back on before the nine tasks are queued.
            downsyncMgrHandler.sendMessageAtFrontOfQueue(getMesssageForHandleMessageState(true));
            sendTask(5,
                    0,
                    1,
                    2,
                    3,
                    4,
                    6,
                    7,
                    8);
        } else {
            CCLogger.warn(TAG, "sync: ", "already syncing. Current sync tasks: %s" + pendingTasks.toString());
        }
    }

    private void finishSync() {
        // Routine completion: the sync is counted as a downsync, broadcast, and rescheduled.
        this.finishSync(false, true);
    }

    /**
     * Actions to take after a sync is finished.
     */
    final void finishSync(boolean isBigSync, boolean isDownsync) {

        // Both flags set records a big sync count and timestamp, and isDownsync alone records a
        // downsync count. isBigSync alone records nothing.
        if(isBigSync && isDownsync) {
            //Sent for local stats
            AnalyticsEngine.incrementBigSyncCount();

            //Log for Test perf
            CCSyncTimeStampStore.getInstance().saveBigSyncTimeStamp();

        } else if(isDownsync) {
            //Sent for local stats
            AnalyticsEngine.incrementDownSyncCount();
        }

        //broadcast finished for every downsync.
        if (isDownsync){
            Intent downSyncFinishedIntent = new Intent("com.pelnenix.downsync.finished");
            LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).sendBroadcast(downSyncFinishedIntent);
        }

        // Reports state 0 to the SyncHandler in every case.
        sendMessage(0);
        // Big Sync must finish in orders to do this.
        if(!isBigSync) {
            // remove the callback and schedule another sync
            downsyncMgrHandler.removeCallbacksAndMessages(null);
            // Clearing the handler first removes any earlier reschedule and any queued done or big
            // sync messages, so only one next sync is pending, 60000 ms (one minute) from now.
            downsyncMgrHandler.postDelayed(getSyncStartRunnable(), 60000);
        }
    }

    private Message getMesssageForHandleMessageState(boolean state) {
        Message message = Message.obtain();
        message.what = 2;
        message.obj = Boolean.toString(state);
        return message;
    }

    public void stop() {
        // The "false" state message goes first, so done messages already queued behind it are
        // refused. Queued type 0 messages and the scheduled restart are also removed.
        downsyncMgrHandler.sendMessageAtFrontOfQueue(getMesssageForHandleMessageState(false));
        downsyncMgrHandler.removeMessages(0, null);
        downsyncMgrHandler.removeCallbacks(syncStartRunnable);
        Handler dsHandler = getDownSyncThread().getHandler();
        if (dsHandler != null) {
            dsHandler.removeCallbacksAndMessages(null);
        }
        // Clearing the set makes isSyncing false, so the next sync() can queue tasks again.
        pendingTasks.clear();
        if (!getDownSyncThread().quitSafely()) {
            CCLogger.warn(TAG, "stop: ", "thread asked to quit but returned false.  was it running?");
        }
        // Reports state 0 to observers even though the tasks were cut short.
        sendMessage(0);
        downsyncThread = null;
        PollingSync.resetLastSyncTime();
    }


    // ---------------------------------------------------------------------------------------------
    // Big Sync
    // ---------------------------------------------------------------------------------------------
    void bindBigSyncService() {
        // Bind to the service
        ApplicationDelegate.getContext().bindService(new Intent(
                ApplicationDelegate.getContext(),
                EventDownloadService.class), serviceConnection,
                Context.BIND_AUTO_CREATE);
    }

    void unbindBigSyncService() {
        if (eventDownloadServiceBound) {
            if (eventDownloadServiceMessenger != null) {
                try {
                    Message msg = Message.obtain(null, 2);
                    msg.replyTo = bigSyncMessenger;
                    eventDownloadServiceMessenger.send(msg);
                } catch (RemoteException e) {
                }
            }
            // The latch is replaced because a CountDownLatch cannot be reset. The old one, already
            // at zero, would let the next big sync skip waiting for the connection.
            ApplicationDelegate.getContext().unbindService(serviceConnection);
            eventDownloadServiceCountDownLatch = new CountDownLatch(1); //reset for next big sync atempt
            eventDownloadServiceBound = false;
        }
    }

    private void startBigSync() {
        startBigSync(bigSyncBundle, false);
        // Clearing the bundle uses up the request, so the next round of done messages finishes
        // normally unless another request arrives.
        bigSyncBundle = null;
    }

    private void startBigSync(Bundle bundle, final boolean isUserInitiated) {
        bindBigSyncService();
        // Resets the shared flag that the type 1 request set.
        killThread.set(false);

        final String bigSyncUrl = bundle.getString("big_sync_url");
        // The wait runs on a separate thread. If the service has not connected within 8000 ms, or
        // the send is interrupted or fails, the SyncHandler gets a failure message of type 5.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    if(!eventDownloadServiceCountDownLatch.await(8000, TimeUnit.MILLISECONDS)) {
                        sendBigsyncFailedMessage();
                        return;
                    }

                    int taskType = 4;

                    EventDownloadRequest.Builder builder = new EventDownloadRequest.Builder();

                    builder.databaseUrl(bigSyncUrl)
                            .taskType(taskType)
                            .isUserInitiated(isUserInitiated)
                            .eventOid(Event.getSelectedEventOid());

                    // Type 4 carries the request built above, with task type 4, the big sync URL
                    // and the selected event.
                    Message msg = Message.obtain(null, 4, builder.build());

                    eventDownloadServiceMessenger.send(msg);

                } catch (InterruptedException | RemoteException e) {
                    sendBigsyncFailedMessage();
                }
            }
        }).start();
    }

    private void sendBigsyncFailedMessage() {
        syncHandler.sendMessage(Message.obtain(null, 5, Integer.valueOf(5)));
    }

    /**
     * Starts a big sync at once, marked as user-initiated, without waiting for pending tasks.
     */
    protected void forceRedownloadEventDatabase(@NonNull String url) {
        Bundle bigsyncBundle = new Bundle();
        bigsyncBundle.putString("big_sync_url", url);
        this.startBigSync(bigsyncBundle, true);
    }

    final void notifyContentResolverForBigSync() {

        ContentResolver contentResolver = ApplicationDelegate.getContext().getContentResolver();

        // With no resolver or no selected event, nothing is notified.
        if (contentResolver == null) {
            return;
        }


        Event currEvent = Event.getSelectedEvent();
        if (currEvent == null) {
            return;
        }

        contentResolver.notifyChange(EventContentProvider.buildEntityUri(currEvent, "multi-level-lists").build(), null);
    }

    // ---------------------------------------------------------------------------------------------
    // End Big Sync
    // ---------------------------------------------------------------------------------------------

    /**
     * Convenience method to send tasks to the DownSync Thread
     */
    protected void sendTask(int... types) {
        // With no handler, nothing is queued and pendingTasks stays unchanged.
        Handler handler = getDownSyncThread().getHandler();
        if (handler == null) {
            return;
        }
        for (int type : types) {
            Message message = Message.obtain();
            message.what = type;
            // Replies go to messenger, so each task's done message arrives in downsyncMgrHandler.
            message.replyTo = messenger;
            handler.sendMessage(message);
            // all tasks should have distinct class names
            pendingTasks.add(tasks.get(type).getClass().getSimpleName());
        }
    }

    public Runnable getSyncStartRunnable() {
        // A single cached Runnable, so stop's removeCallbacks matches the instance that finishSync
        // posted.
        if (syncStartRunnable == null) {
            syncStartRunnable = new Runnable() {
                @Override
                public void run() {
                    sync();
                }
            };
        }
        return syncStartRunnable;
    }

    public void sendMessage(int messageId) {
        // Dropped without notice when no SyncHandler has been set.
        if (syncHandler != null) {
            Message message = Message.obtain();
            message.what = messageId;
            syncHandler.sendMessage(message);
        }
    }
}
