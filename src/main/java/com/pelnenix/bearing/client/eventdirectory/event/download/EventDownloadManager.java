/*
 * Runs event downloads as one shared instance, choosing the work by task type: prepare requests
 * (3) become EventDownloadTask runs that queue on a single background thread, and bigsync requests
 * (4) each start a thread of their own. Each queued prepare task is kept in a map under its event
 * oid until it is paused, cancelled, completes or fails. The manager passes itself as the callback
 * of each task, removes the finished entry, and forwards each result to every registered
 * EventDownloadCallback. Each event's status is written to EventCache as a flag: "queued" when
 * prepared, "pausedDownload" when paused, and the entry is removed on cancel.
 */
package com.pelnenix.bearing.client.eventdirectory.event.download;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.eventdirectory.event.cache.EventCache;
import com.pelnenix.exception.DownloadException;
import com.pelnenix.util.analytics.TrackedActionType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class EventDownloadManager implements EventDownloadCallback {

    /**
     * Created on the first getInstance call and reused by every later caller.
     */
    private static EventDownloadManager instance;

    /**
     * Listeners that receive forwarded results; addCallback keeps each listener in the list only
     * once.
     */
    ArrayList<EventDownloadCallback> callbacks = new ArrayList<>();
    /**
     * At most one tracked prepare task per event oid; the key's presence is what stops a second
     * request for the same event from being queued. Insertion order is kept, so pauseAllDownloads
     * visits tasks in the order they were queued.
     */
    protected Map<String, EventDownloadTask> mDownloaderMap = new LinkedHashMap<>();

    private EventDownloadManager() {
    }

    public static EventDownloadManager getInstance() {
        if (instance == null) {
            synchronized (EventDownloadManager.class) {
                instance = new EventDownloadManager();
            }
        }
        return instance;
    }

    /**
     * A single worker thread, so prepare tasks run one at a time in the order they were submitted.
     */
    private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

    public void executeTask(EventDownloadRequest pEventDownloadRequest) {

        // Uses the same codes as EventDownloadService's messages; any other value, including the
        // Builder's default of 0, does nothing.
        switch (pEventDownloadRequest.getTaskType()) {
            case 3: // prepare event
                executePrepareEvent(pEventDownloadRequest);
                break;
            case 4: // bigsync download
                executeBisSyncTask(pEventDownloadRequest.getEventOid(), pEventDownloadRequest.getDatabaseUrl(), pEventDownloadRequest.isUserInitiated());
                break;
            default:
                break;
        }

    }

    /**
     * The check and the put happen under the manager lock, so two requests for the same oid can't
     * both be queued. The analytics event is logged before the check, so a repeat request for an
     * event already queued is still logged but does nothing else.
     */
    public synchronized void executePrepareEvent(EventDownloadRequest pEventDownloadRequest) {

        AnalyticsEngine.logEventDirectoryMetrics(null, TrackedActionType.EVENT_DOWNLOADED, pEventDownloadRequest.getEventOid());

        if (!mDownloaderMap.containsKey(pEventDownloadRequest.getEventOid())) {
            JSONObject eventJSON = pEventDownloadRequest.getEventJSON();
            // With no JSON supplied, a minimal object carrying only the oid and the "queued" flag
            // is built so that the cache still gets an entry for the event.
            if (eventJSON == null) {
                eventJSON = new JSONObject();
                try {
                    eventJSON.put("oid", pEventDownloadRequest.getEventOid());
                    eventJSON.put("flag", "queued");
                } catch (JSONException e) {
                    //ignore
                }
            }
            // The cache is flagged "queued" before the task is submitted, so readers of the cache
            // see the status at once.
            EventCache.getInstance().addEventToCache(eventJSON, "queued");
            // The manager is the task's callback, so the task's results come back through the
            // onDownload methods below.
            EventDownloadTask prepareEventTask = new EventDownloadTask(pEventDownloadRequest, this);
            mDownloaderMap.put(pEventDownloadRequest.getEventOid(), prepareEventTask);
            executeEventDownloadTask(prepareEventTask);
        }
    }

    protected void executeEventDownloadTask(EventDownloadTask prepareEventTask) {
        mExecutorService.execute(prepareEventTask);
    }

    /**
     * Bigsync tasks are not put in the map, so pauseDownload, cancelDownload and pauseAllDownloads
     * don't reach them. They don't use the executor either, so they don't wait behind queued
     * prepare tasks.
     */
    public void executeBisSyncTask(@NonNull String eventOid, @NonNull final String databaseUrl, boolean isUserInitiated) {
        new Thread(new EventBigsyncTask(eventOid, databaseUrl, this, isUserInitiated)).start();
    }

    public synchronized void addCallback(EventDownloadCallback pCallback) {
        if (!callbacks.contains(pCallback)) {
            callbacks.add(pCallback);
        }
    }

    public synchronized void removeCallback(EventDownloadCallback pCallback) {
        callbacks.remove(pCallback);
    }

    /**
     * The task is paused and also forgotten, so a later prepare request for the same oid queues a
     * new task. The cache entry is re-flagged even when no task was tracked.
     */
    public synchronized void pauseDownload(@NonNull String eventOid) {
        if (mDownloaderMap.containsKey(eventOid)) {
            EventDownloadTask downloader = mDownloaderMap.get(eventOid);
            if (downloader != null) {
                downloader.pause();
            }
            mDownloaderMap.remove(eventOid);
        }
        JSONObject eventJSON = EventCache.getInstance().getCachedEvent(eventOid);
        if (eventJSON != null) {
            EventCache.getInstance().addEventToCache(eventJSON, "pausedDownload");
        }
    }

    public synchronized void cancelDownload(@NonNull String eventOid) {
        if (mDownloaderMap.containsKey(eventOid)) {
            EventDownloadTask downloader = mDownloaderMap.get(eventOid);
            if (downloader != null) {
                downloader.cancel();
            }
            mDownloaderMap.remove(eventOid);
        }
        // The cache entry is removed even when no task was tracked for this oid.
        EventCache.getInstance().removeEventFromCache(eventOid);
    }

    /**
     * Each tracked task is paused and its cached event re-flagged. The map is cleared after the
     * loop rather than during it, so the iteration never runs over a map that is changing.
     */
    public synchronized void pauseAllDownloads() {
        for (EventDownloadTask downloader : mDownloaderMap.values()) {
            if (downloader != null) {
                downloader.pause();
            }
            if (!TextUtils.isEmpty(downloader.eventOid)) {
                String eventOid = downloader.eventOid;
                JSONObject eventJSON = EventCache.getInstance().getCachedEvent(eventOid);
                if (eventJSON != null) {
                    EventCache.getInstance().addEventToCache(eventJSON, "pausedDownload");
                }
            }
        }
        mDownloaderMap.clear();
    }

    @Override
    public synchronized void onDownloadProgressUpdate(int what, int pPercentComplete, @NonNull String eventOid) {
        // Fans out under the manager lock, so callbacks can't be added or removed in the middle of
        // a broadcast.
        for (int i = 0; i < callbacks.size(); i++) {
            callbacks.get(i).onDownloadProgressUpdate(what, pPercentComplete, eventOid);
        }
    }

    @Override
    public synchronized void onDownloadCompleted(int what, int arg, @NonNull String eventOid, ArrayList<String> files, boolean isUserInitiated) {
        // The entry is removed before listeners are told, so a listener can queue the same oid
        // again right away.
        mDownloaderMap.remove(eventOid);

        for (int i = 0; i < callbacks.size(); i++) {
            callbacks.get(i).onDownloadCompleted(what, arg, eventOid, files, isUserInitiated);
        }
    }

    @Override
    public synchronized void onDownloadFailed(int what, int arg, @NonNull String eventOid, @Nullable Exception exception, boolean isUserInitiated) {
        mDownloaderMap.remove(eventOid);

        // A DownloadException stops every other tracked download as well, while any other
        // exception, or null, affects only the event that failed.
        if (exception instanceof DownloadException) {
            pauseAllDownloads();
        }

        for (int i = 0; i < callbacks.size(); i++) {
            callbacks.get(i).onDownloadFailed(what, arg, eventOid, exception, isUserInitiated);
        }
    }
}
