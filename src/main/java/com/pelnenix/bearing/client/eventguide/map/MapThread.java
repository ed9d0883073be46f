package com.pelnenix.bearing.client.eventguide.map;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.eventguide.helper.MapDownloadNotificationDelegate;
import com.pelnenix.bearing.client.eventguide.helper.NotificationHelper;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.Map;
import com.pelnenix.bearing.client.util.file.FileManager;
import com.pelnenix.bearing.client.util.file.FilesystemUtil;
import com.pelnenix.net.ILongRunningProcessDelegate;
import com.pelnenix.net.LargeFileDownloader;
import com.pelnenix.util.CCLogger;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * MapThread downloads the image maps of the active event that have no local tiles yet and
 * unpacks their archives, so that the maps can be shown offline.
 * <p>
 * For every map, old tile folders are cleaned up first. If the archive isn't present yet it is
 * downloaded and copied to the archive location, then unpacked. A MAP_READY or MAP_FAILED
 * broadcast is sent for each map, and the handler is notified when the thread has finished
 * or was cancelled.
 */
class MapThread extends Thread {

    private static final String TAG = MapThread.class.getSimpleName();

    private MapInflateManager mapInflateManager;
    private final Handler handler;
    private NotificationHelper notificationHelper;
    private LargeFileDownloader largeFileDownloader;
    /**
     * Set by shutdown from another thread and polled by run before work starts, between maps and
     * after each download.
     */
    final AtomicBoolean isCancelled = new AtomicBoolean();
    /**
     * Copy-on-write so that isUpdating can read it from other threads while run fills and iterates
     * it.
     */
    private final List<Map> mapsToDownload = new CopyOnWriteArrayList<>();
    /**
     * Taken from the active event at construction; every path below is built for this event.
     */
    private String eid;
    private Map singleMap;

    public MapThread(MapInflateManager mapInflateManager, Context context, Handler handler) {
        this.mapInflateManager = mapInflateManager;
        notificationHelper = new NotificationHelper(context);
        this.handler = handler;
        Event activeEvent = ActiveEventHelper.getActiveEvent(context);
        if (null != activeEvent) eid = activeEvent.getOid();
    }

    /**
     * Called to get the delegate for use in downloading or unpacking a map.
     *
     * @param map
     * @return the notification delegate
     */
    protected ILongRunningProcessDelegate getMapNotificationDelegate(Map map, MapDownloadNotificationDelegate.DownloadInflate downloadInflate) {
        return new MapDownloadNotificationDelegate(
            map,
            1,
            4,
            downloadInflate,
            notificationHelper
        );
    }

    /**
     * Cleans out the map directory if it is holding old tile folders
     *
     * @param map
     * @return true if any folder was deleted
     */
    protected boolean cleanOldMaps(Map map) {
        // Nothing to clean when the map has no tile base dir for this event.
        if (null == map || null == map.getFullTileBaseDir(eid)) return false;
        boolean updateIssued = false;
        File dir = new File(map.getParentDirForMap(eid));

        // mapsNeedCleanup returns true only for a non-null listing, which the loop below relies
        // on.
        if (mapInflateManager.mapsNeedCleanup(map, dir)) {
            // Remove every tile folder that is not newer than the map's current one
            for (String mapFile : dir.list()) {
                File next = new File(dir.getAbsolutePath(), mapFile);
                // A folder named with the current tile timestamp is not newer, so it is deleted as
                // well; only strictly newer folders and non-directory entries are kept.
                if (next.isDirectory() && !mapInflateManager.folderIsNewer(next.getName(), map)) {
                    FileManager.getInstance().deleteDirectory(next);
                    updateIssued = true;
                }
            }
        }

        return updateIssued;
    }

    /**
     * Download Map from the server and return the local download path.
     *
     * @param map
     * @return the local download path or null
     */
    protected String downloadMap(Map map) {
        if (null == map) return null;

        // Downloads into the .download path; run then copies the result to the .zip path.
        largeFileDownloader = getLargeFileDownloader(map.getTilePackageUrl(), MapPathUtil.fullTempDownloadLocation(map, eid));
        largeFileDownloader.setDelegate(getMapNotificationDelegate(map, MapDownloadNotificationDelegate.DownloadInflate.DOWNLOAD));

        // run treats a null result as a failed download.
        return largeFileDownloader.downloadFile();
    }

    public List<Map> getMapsToDownload() {
        return mapsToDownload;
    }

    LargeFileDownloader getLargeFileDownloader(String url, String destination) {
        return new LargeFileDownloader(url, destination);
    }

    protected boolean unpackMap(Map map) {
        if (null == map) return false;
        boolean unpacked = true;

        String compressedMapLocation = MapPathUtil.fullArchiveDownloadLocation(map, eid);
        String mapDataOutputPath = map.getFullTileBaseDir(eid);

        // Should return the extraction path on success
        if (null == FileManager.getInstance().unzipZipArchiveFromPathToPath(
            compressedMapLocation,
            mapDataOutputPath, true,
            getMapNotificationDelegate(map, MapDownloadNotificationDelegate.DownloadInflate.INFLATE)
        )) {
            CCLogger.error(TAG, String.format("unpackMap: failed to unpack map %s", map.getName()));
            unpacked = false;
        }

        // The archive is deleted whether or not extraction succeeded, so a failed unpack needs a
        // fresh download next time.
        File file = new File(compressedMapLocation);
        if (file.exists()) file.delete();

        return unpacked;
    }

    @Override
    public void run() {
        super.run();
        // Name and low priority are set inside run, so they apply only once the thread has
        // started.
        setName(getClass().getSimpleName());
        setPriority(MIN_PRIORITY);

        // Without singleMap, every IMAGE map of the event that lacks local tiles is queued.
        if (null == singleMap) {
            List<Map> allImageMaps = mapInflateManager.getAllImageMaps(eid);
            if (null == allImageMaps) { notifyFinished(); return; }
            mapsToDownload.clear();
            for (Map map : allImageMaps) {
                // Only add maps that do not exist locally so that we aren't re-downloading maps that we already have tiles for.
                if (!ImageMapHelper.tilesExistLocallyForMap(map, eid)) {
                    mapsToDownload.add(map);
                }
            }
        } else {
            mapsToDownload.clear();
            mapsToDownload.add(singleMap); // Only add the map
        }

        // Checked before any file work; notifyFinished still reports, so the manager clears its
        // task.
        if (mapsToDownload.isEmpty() || isCancelled.get()) { // just do nothing
            notifyFinished();
            return;
        }

        // Cancellation is checked only between maps and after a download, not during an unpack.
        for (Map map : mapsToDownload) {
            if (null == map) continue;
            // Return if we were cancelled
            if (isCancelled.get()) {
                notifyFinished();
                return;
            }

            // First clean up old maps
            cleanOldMaps(map);
            boolean downloadFailed = false;
            String mapZipArchiveLocation = MapPathUtil.fullArchiveDownloadLocation(map, eid);

            // Check if the map archive has already been downloaded, but not yet unpacked
            if (!FilesystemUtil.fileExists(MapPathUtil.fullArchiveDownloadLocation(map, eid))) {
                mapZipArchiveLocation = downloadMap(map);
                if (null != mapZipArchiveLocation) {
                    // Copy the downloaded map to the archive location.
                    File inputLocation = new File(mapZipArchiveLocation);
                    long mapFileSize = 0;
                    try {
                        mapFileSize = FileManager.copy(inputLocation, new File(MapPathUtil.fullArchiveDownloadLocation(map, eid)));
                    } catch (IOException ioe) {
                        CCLogger.warn(TAG, "unpackMap:doInBackground", "Map not copied to download location - " + ioe.getMessage());
                    }
                    // The temp download is kept when the copy failed or copied zero bytes.
                    if (mapFileSize > 0) {
                        inputLocation.delete(); // Map file was properly copied, so okay to delete.
                    }
                }
                if (isCancelled.get()) {
                    notifyFinished();
                    return;
                }
            }
            // A reused archive keeps the non-null .zip path, so only a failed download marks the
            // map failed here.
            downloadFailed = null == mapZipArchiveLocation;

            // Without a downloaded archive the map is reported as failed
            boolean unpackFailed = downloadFailed || !unpackMap(map);
            // One broadcast per map, carrying the map oid so receivers can match the result to
            // their map.
            Intent intent = new Intent(!unpackFailed ? "com.pelnenix.MAP_READY" : "com.pelnenix.MAP_FAILED");
            intent.putExtra("oid", map.getOid());
            LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).sendBroadcast(intent);
        }
        NotificationHelper.dismissMapNotification();

        notifyFinished();
    }

    protected void notifyFinished() {
        // inform the MapInflateManager that the map task is finished, and whether it finished (1) or was cancelled (2)
        Message message = Message.obtain();
        if (!isCancelled.get()) {
            message.obj = 1;
        } else {
            message.obj = 2;
            onCancelled();
        }
        // dispatchMessage runs handleMessage right away on this worker thread rather than posting
        // it to the handler's looper.
        handler.dispatchMessage(message);
    }

    /**
     * Can run twice for one cancel: once from cancel and again from notifyFinished once run sees
     * the flag.
     */
    protected void onCancelled() {
        CCLogger.warn(TAG, "onCancelled: Map task will be canceled!");
        NotificationHelper.dismissMapNotification();
        if (null != largeFileDownloader) largeFileDownloader.stop();
    }

    public void shutdown() { // mark as cancelled so that the task does not continue
        isCancelled.set(true);
        // The interrupt is posted on the handler's looper after 60 s (60000 ms) and fires even if
        // the thread has already ended.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                interrupt(); // if thread has not stopped in 1 minute interrupt the task
            }
        }, TimeUnit.SECONDS.toMillis(60));
    }

    public void cancel() { // finalize the task
        // A thread not yet started or already finished is not cancelled; callers still drop their
        // reference to it.
        if (!isAlive()) return;
        onCancelled();
        shutdown();
    }
}
