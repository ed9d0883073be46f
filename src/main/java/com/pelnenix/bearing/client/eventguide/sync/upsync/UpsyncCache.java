package com.pelnenix.bearing.client.eventguide.sync.upsync;

import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.eventdirectory.event.cache.ADataModelCache;
import com.pelnenix.bearing.net.queue.QueuedShareItem;
import com.pelnenix.util.CCLogger;

import java.util.Comparator;
import java.util.PriorityQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpsyncCache extends ADataModelCache<JSONArray> {

    private static final String TAG = UpsyncCache.class.getSimpleName();

    /**
     * Static, so every UpsyncCache instance shares one queue. The capacity of 10 is only the
     * starting size.
     */
    private static final PriorityQueue<QueuedShareItem> queue = new PriorityQueue<QueuedShareItem>(
            10, new QueuedShareComparator());

    protected UpsyncCache(){
        init();
    }

    private void init(){
        restoreQueue();
    }

    @Override
    protected DBContext.DBContextType getDBContext() {
        return DBContext.DBContextType.EVENT;
    }

    @Override
    protected JSONArray newCache() {
        return new JSONArray();
    }

    @Override
    protected void save(){
        JSONArray cache = newCache();
        // PriorityQueue iteration is not in priority order, so the saved array is unordered.
        // restoreQueue re-sorts it through offer().
        synchronized (queue) {
            for(QueuedShareItem qsi : queue){
                cache.put(qsi.toJSON());
            }
            setCache(cache);
        }
        super.save();
    }

    public static void clearUpsyncQueue(){
        synchronized (queue) {
            queue.clear();
        }
    }

    /**
     * Restores the {@link com.pelnenix.bearing.net.queue.QueuedShareItem} queue from the cached
     * JSON array so that changes made while offline are sent out when the device comes back online.
     */
    void restoreQueue() {
        // the queue is shared by the caches of the up-sync threads: restore the saved one instead of adding it again
        synchronized (queue) {
            // Cleared first because the queue is static; reloading into it would otherwise
            // duplicate items.
            queue.clear();
            JSONArray queueJSON = getCache();
            for (int x = 0; x < queueJSON.length(); x++) {
                try {
                    JSONObject itemJSON = queueJSON.getJSONObject(x);
                    queue.offer(QueuedShareItem.fromJson(itemJSON));
                } catch (JSONException e) {
                    // A bad entry is logged and skipped; the rest still load.
                    CCLogger.warn(TAG, "restoreQueue: failed to restore from json");
                }
            }
        }
    }


    /**
     * Retrieves and removes the head of this queue, or returns null if this queue is empty.
     */
    public QueuedShareItem poll(){
        synchronized (queue) {
            QueuedShareItem queShareItem = queue.poll();
            // Saved after every removal, so the stored queue never holds an item that has already
            // been taken out.
            save();
            return queShareItem;
        }
    }

    /**
     * Retrieves, but does not remove, the head of this queue,
     * or returns null if this queue is empty.
     */
    public QueuedShareItem peek(){
        synchronized (queue) {
            return queue.peek();
        }
    }


    /**
     * Inserts the item when resolveQueueInsertion allows it, then saves the queue.
     *
     * @param adding item to be queued
     */
    public void enqueue(QueuedShareItem adding) {
        synchronized (queue) {
            // Saved on every call, including when the insert is refused.
            if(resolveQueueInsertion(adding)) queue.offer(adding);
            save();
        }
    }

    /**
     * Removes item from the QueuedShareItems queue if the SyncOject has same OID.
     * Returns true if you are allowed to insert the new item.
     * <p/>
     * Summary:
     * Remove the item if the same OID but the same Method, allow the insert
     * Allow any DELETE insert but remove the old item from the queue
     * Skip any insert if the old is queued to POST the object
     * Allow the insert if it is POSTing an object that needs to be added
     *
     * @param adding QueuedShareItem to be inserted
     * @return allow the insert
     */
    private static boolean resolveQueueInsertion(QueuedShareItem adding) {
        // Items without an oid are never queued.
        if(adding.getOid() == null) return false;
        QueuedShareItem overlappingQueueShareItem = null;

        // Only the first queued item with the same oid is considered.
        for(QueuedShareItem queued : queue) {
            if(queued.getOid().equals(adding.getOid())) {
                overlappingQueueShareItem = queued;
                break;
            }
        }
        if(overlappingQueueShareItem == null) return true;

        // Rules: same method, the newer item replaces the queued one. A DELETE always replaces. A
        // queued POST absorbs a later PUT. A POST replaces a queued PUT.
        if(adding.getMethod().equals(overlappingQueueShareItem.getMethod())) {
            queue.remove(overlappingQueueShareItem);
            return true;
        } else if(adding.getMethod().equals(QueuedShareItem.Method.DELETE)) {
            queue.remove(overlappingQueueShareItem);
            return true;
        } else if(overlappingQueueShareItem.getMethod().equals(QueuedShareItem.Method.POST)) {
            return false;
        } else if(adding.getMethod().equals(QueuedShareItem.Method.POST)) {
            queue.remove(overlappingQueueShareItem);
            return true;
        }

        // Reached, for example, when a PUT is added over a queued DELETE: both stay queued.
        return true;
    }

    @Override
    protected String getCacheKey() {
        return "upSyncCache";
    }

    /**
     * Simple {@link java.util.Comparator} used to order {@link com.pelnenix.bearing.net.queue.QueuedShareItem}
     * by their updated_date in ascending order.
     *
     * @see java.util.Comparator
     */
    private static class QueuedShareComparator implements Comparator<QueuedShareItem> {
        @Override
        public int compare(QueuedShareItem one, QueuedShareItem two) {
            // Ascending, so the oldest updated_at is polled first.
            return one.getUpdatedAt().compareTo(two.getUpdatedAt());
        }
    }
}
