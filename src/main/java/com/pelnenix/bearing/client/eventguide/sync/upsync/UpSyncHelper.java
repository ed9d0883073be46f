package com.pelnenix.bearing.client.eventguide.sync.upsync;

import android.os.Messenger;

import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.sync.downsync.ISyncTask;
import com.pelnenix.bearing.client.eventguide.sync.downsync.SyncTaskHelper;
import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.client.model.FeedItem;
import com.pelnenix.bearing.client.model.IUpSyncable;
import com.pelnenix.bearing.client.model.ScheduleItem;
import com.pelnenix.bearing.client.model.ScheduleItemInvitee;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.bearing.net.httpclient.CompassHttpResult;
import com.pelnenix.bearing.net.queue.QueuedShareItem;
import com.pelnenix.util.CCLogger;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class UpSyncHelper implements ISyncTask
{
    private static final String TAG = UpSyncHelper.class.getSimpleName();

    /**
     * Keeps a second concurrent sync() call from entering the drain loop while one is running.
     */
    private final AtomicBoolean busy = new AtomicBoolean();
    private final AtomicBoolean interrupt;
    private final UpsyncCache cache;
    private boolean abandonSync;
    private Date lastUpSync;

    UpSyncHelper(AtomicBoolean interrupt, UpsyncCache cache) {
        this.interrupt = interrupt;
        this.cache = cache;
        // Set here so lastUpSync is never null, even before the first successful upsync.
        resetLastUpSyncDate();
    }

    /**
     * Gets the Params for a UpSyncable object, adding an access token when needed.
     *
     * @param syncObject corresponding with request
     * @param requiresAccessToken whether an access token is necessary
     * @return The params as a {@link org.json.JSONObject}.
     */
    public static JSONObject getParamsForSyncObject(IUpSyncable syncObject, boolean requiresAccessToken) {
        // params may stay null when getSyncable() returns null and no token is requested.
        JSONObject params = syncObject.getSyncable();

        if(requiresAccessToken) {
            try {
                if (params == null) {
                    params = new JSONObject();
                }
                params.put("access_token", AuthenticationHelper.getLocalAccessToken());
            } catch (JSONException e) {}
        }

        return params;
    }

    /**
     * Upsyncs items from the {@link #cache} until it is empty, the sync is abandoned
     * or the task is interrupted.
     *
     * @throws InterruptedException
     */
    @Override
    public void sync() throws InterruptedException {
        sync(null);
    }

    @Override
    public void sync(Messenger doneMessenger) throws InterruptedException {
        // Reset on each run so an abandon from an earlier run doesn't stop this one.
        abandonSync = false;
        // You must have a first_name and last_name to upsync.
        if (User.getInstance().hasProfileInfo()) {
            if (busy.compareAndSet(false, true)) {
                // Ends when the cache is empty, when an item asks to abandon the run, or when
                // checkInterrupt throws.
                while (cache.peek() != null) {
                    poll();
                    if (abandonSync) {
                        break;
                    }
                    checkInterrupt();
                }
            }
            busy.set(false);
        }
        // Notify callers that we are done working.
        SyncTaskHelper.sendDoneMessage(this, doneMessenger);
    }

    /**
     * Sets the {@link #interrupt} flag to
     * {@code true} indicating to the sync loop
     * that the thread has been killed.
     */
    @Override
    public void interrupt() {
        interrupt.set(true);
    }

    /**
     * Throws an {@link java.lang.InterruptedException} if
     * the {@link #interrupt} flag has been set, thereby
     * setting the thread as interrupted.
     *
     * @throws InterruptedException
     */
    @SuppressWarnings("all")
    public void checkInterrupt() throws InterruptedException {
        if (interrupt.get()) throw new InterruptedException();
    }

    /**
     * Gets next item in queue and upsyncs it to the server.
     */
    private void poll() {
        // The item leaves the cache here, before it is sent. It only comes back if
        // processQueueItem enqueues it again.
        QueuedShareItem queueItem = cache.poll();
        processQueueItem(queueItem);
    }

    /**
     * Process the sync item.  Calls the server, and processes the result.
     *
     * @return true if the queue item was processed successfully, false if it failed.
     */
    @SuppressWarnings("unchecked")
    private boolean processQueueItem(QueuedShareItem queueItem) {
        // The queue can be drained by another caller between peek() and poll().
        if (queueItem == null) return false;

        Object syncObject;
        // If no feed item with that oid is found, syncObject is null and POST/PUT return false.
        // The item was already polled, so it is dropped.
        if ("feed_items".equals(queueItem.getTableName())) {
            // Feed items are looked up again so the latest local copy is upsynced.
            syncObject = FeedItem.findFirstByOid(queueItem.getOid());
        } else {
            syncObject = queueItem.getItem();
        }

        JSONObject params = null;
        // Objects that aren't IUpSyncable are sent with null params.
        if (syncObject instanceof IUpSyncable) {
            params = getParamsForSyncObject((IUpSyncable) syncObject, true);
        }

        CompassHttpResult result = null;
        QueuedShareItem.Method method = queueItem.getMethod();

        // The queue item stores the method to know what type of call to make.
        switch (method) {
            case POST:
                if (syncObject == null) return false;
                result = CompassHttpClient.getInstance().synchronousPost(queueItem.getUrl(), params);
                break;
            case PUT:
                if (syncObject == null) return false;
                result = CompassHttpClient.getInstance().synchronousPut(queueItem.getUrl(), params);
                break;
            case DELETE:
                // DELETE sends no body and runs even when syncObject is null.
                result = CompassHttpClient.getInstance().synchronousDelete(queueItem.getUrl(), null);
                if (result.getError() == null) {
                    // If delete succeeds then we no longer have oid and can't set last_sync.
                    // Delete the record and drop the reference so no last sync date is set.
                    if (syncObject instanceof SyncObject) {
                        ((SyncObject) syncObject).delete();
                    }
                    syncObject = null;
                }
                break;
            default:
                return false;
        }

        if (result != null) {
            // Errors that are neither retried nor handled below drop the item, since it was
            // already removed from the cache.
            if (result.getError() != null) {
                // Log the failure, then decide whether to enqueue the item again.
                String msg = String.format("upsync failed with hubError=%s queueItem=%s", result.getError().getHubErrorMessage(), queueItem.toString());
                CCLogger.error(TAG, "processQueueItem", msg);

                // The requeued item keeps its updated_at, so it is again at the head of the queue.
                // Without abandonSync the loop would retry it at once, with no end.
                if (processFailureResult(result.getError())) {
                    // Leave queueItem unchanged to process later.
                    cache.enqueue(queueItem);
                    // When an offline or timeout error occurred abandon the sync immediately.
                    this.abandonSync = true;
                }
                else if (result.getError().getStatusCode() == HubError.HubErrorCode.ITEM_NOT_FOUND) {
                    if (syncObject instanceof ScheduleItemInvitee) {
                        String parentOid = ((ScheduleItemInvitee) syncObject).getScheduleItemOID();
                        Boolean parentExists = SyncObject.findFirstByOid(ScheduleItem.class, parentOid) != null;
                        if (parentExists) {
                            // Here we found ITEM_NOT_FOUND but we learned that the ScheduleItemInvitee's
                            // parent actually exists locally.  We'll change the QS item's updated_date
                            // to now so it moves to the back of the upsync queue (but we'll hold onto it
                            // so it can be retried).
                            queueItem.setUpdateDateToCurrentDate();
                            cache.enqueue(queueItem);
                            // Abandoned for the same reason as above; the item is now at the back
                            // but would still be reached again in this run.
                            this.abandonSync = true;
                        }
                    }
                }
            } else {
                // Upsync was successful.
                resetLastUpSyncDate();
                // Feed items record the sync time as updatedAt instead of a last-sync date.
                if (syncObject instanceof FeedItem) {
                    FeedItem feedItem = (FeedItem) syncObject;
                    feedItem.setUpdatedAt(lastUpSync);
                    feedItem.save();
                } else {
                    // After a successful DELETE, syncObject is null, so this does nothing.
                    resetLastUpSyncDate((SyncObject) syncObject);
                    if (syncObject instanceof IUpSyncable) {
                        ((IUpSyncable) syncObject).onSyncSuccess(result);
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Decides from the status code of the failure whether the queue item should be processed again.
     *
     * @return true if the queue item should be retried.
     */
    @SuppressWarnings("incomplete-switch")
    boolean processFailureResult(HubError hubError) {
        // Only timeouts, offline and unauthorized are retried; every other status returns false.
        boolean retry = false;
        switch(hubError.getStatusCode()) {
            case NETWORK_REQUEST_TIMEOUT:
            case GATEWAY_TIMEOUT:
            case DEVICE_OFFLINE:
            case UNAUTHORIZED_REQUEST:
                retry = true;
                break;
        }
        return retry;
    }

    /**
     * Resets the last upsync date to the current date time.
     */
    private void resetLastUpSyncDate() {
        lastUpSync = new Date();
    }

    /**
     * Sets the last sync date for a {@link com.pelnenix.bearing.client.model.SyncObject}
     * to the last upsync date.
     */
    private void resetLastUpSyncDate(SyncObject object) {
        if (object == null) return;

        object.setLastSync(lastUpSync);
        object.update();
    }
}
