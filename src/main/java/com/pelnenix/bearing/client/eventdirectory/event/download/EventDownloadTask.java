/*
 * Runs one first-time event download on the thread that calls run, as a fixed sequence: fetch the
 * download info, work out the database url and event secret, build the list of archives, download
 * each one, unzip each one, then save the Event, reload and migrate its database and report
 * completion. The stop flag set by pause and cancel is checked between stages and is also handed
 * to every LargeFileDownloader, so a stop ends the task either as an unfinished download or at the
 * next check. Whether a stop deletes the temp files depends on cancelled. stepIndex and stepCount
 * belong to the download and unzip loops and are read by processDidUpdateToPercentComplete to turn
 * the per-file percentage into an overall one.
 */
package com.pelnenix.bearing.client.eventdirectory.event.download;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.eventdirectory.event.cache.EventCache;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.util.db.AppContentProvider;
import com.pelnenix.bearing.client.util.db.DBContext;
import com.pelnenix.bearing.client.util.db.EventDatabaseMigrationUtility.MigrationStatus;
import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.bearing.client.util.file.FileManager;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.bearing.net.httpclient.HttpResult;
import com.pelnenix.bearing.net.httpclient.JsonHttpResult;
import com.pelnenix.exception.EventDownloadException;
import com.pelnenix.net.ILongRunningProcessDelegate;
import com.pelnenix.net.LargeFileDownloader;
import com.pelnenix.util.CCLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads an event for the first time: fetches the event's download info from its directory info url
 * (which carries the event_secret / short_code), downloads the event assets, the shared theme and icon pack
 * archives and the event database, unzips them in place, migrates the database and marks the event downloaded.
 * <br/>
 * Progress stages go to the {@link EventDownloadCallback}; the percentage goes out as the local broadcast
 * {@code com.pelnenix.event.DownloadUpdate} that {@link DownloadReceiver} listens to.
 * A paused task keeps its partial archives so the next task for the event resumes them; a cancelled one deletes them.
 */
public class EventDownloadTask extends EventMigrationTask implements Runnable, ILongRunningProcessDelegate {

    private static final String TAG = "EventDownloadTask";

    /** download type of the {@link DownloadReceiver} broadcasts */
    public static final String DOWNLOAD_TYPE = "event";

    /**
     * Passed as the first argument of every callback, so receivers can tell this task from the
     * other TaskType kinds.
     */
    @TaskType
    final int taskType = TaskType.EVENT_DOWNLOAD;

    final EventDownloadRequest request;
    final EventDownloadCallback callback;

    /**
     * An AtomicBoolean because the same instance goes to each LargeFileDownloader at 447, so one
     * set is seen both by the downloader and by the checks in this class.
     */
    private final AtomicBoolean stop = new AtomicBoolean();
    /**
     * Only tells cancel apart from pause in finishStopped: a cancelled task deletes its temp
     * files, a paused one keeps them for resume.
     */
    private volatile boolean cancelled;
    /**
     * The last exception reported through processDidError. It is reset before each download and
     * each unzip so that an old error is not blamed on a later step.
     */
    private Exception lastError;

    // the file being downloaded or unzipped, as a share of the whole download
    private int stepIndex, stepCount = 1, lastPercent = -1;

    public EventDownloadTask(@NonNull EventDownloadRequest request, @Nullable EventDownloadCallback callback) {
        super(request.getEventOid());
        this.request = request;
        this.callback = callback;
    }

    /** Stops the download, keeping the partial archives for a later resume. */
    public void pause() {
        stop.set(true);
    }

    /** Stops the download and deletes what it downloaded. */
    public void cancel() {
        // Set before stop, so any thread that reads stop as true also sees cancelled as true.
        cancelled = true;
        stop.set(true);
    }

    @Override
    public void run() {
        // A task paused or cancelled before it started does no work; a cancelled one still clears
        // the temp files left by an earlier paused attempt.
        if (stop.get()) {
            finishStopped();
            return;
        }
        // Any exception from any stage, such as the JSON parsing or the migration, goes through
        // fail, so temp files are removed and listeners get the error broadcast.
        try {
            downloadEvent();
        } catch (Exception e) {
            CCLogger.error(TAG, "run", "download of event " + eventOid + " failed", e);
            fail(e);
        }
    }

    private void downloadEvent() {
        // Sent with 0 percent before the info fetch, so the receiver can show the download at
        // once.
        broadcast(DownloadReceiver.getStartAction(DOWNLOAD_TYPE), 0, null);
        progress(DownloadProgress.FETCHING_INFO);

        JSONObject info = fetchDownloadInfo();
        // Null means either the request has no info url and its JSON lacks asset_packages, or the
        // fetch failed. No delegate call has happened yet, so the generic exception is the usual
        // result.
        if (info == null) {
            fail(lastError != null ? lastError : new EventDownloadException());
            return;
        }
        if (stop.get()) {
            finishStopped();
            return;
        }
        if (!FileManager.getInstance().pathHasFreeSpace(FileManager.getAppAbsoluteStoragePath())) {
            fail(new EventDownloadException());
            return;
        }

        // The database url from the info wins and the request's url is only the fallback; string()
        // treats a JSON null and "" alike as missing.
        String databaseUrl = string(info, Event.DATABASE_URL);
        if (databaseUrl == null) {
            databaseUrl = request.getDatabaseUrl();
        }
        String eventSecret = string(info, Event.EVENT_SECRET);
        if (eventSecret == null && !TextUtils.isEmpty(request.getDirectoryInfoUrl())) {
            eventSecret = Uri.parse(request.getDirectoryInfoUrl()).getQueryParameter("event_secret");
        }

        // the archives: url, temp zip, temp zip while downloading, destination folder
        List<String[]> archives = new ArrayList<>();
        String assetUrl = EventRelatedPathHelper.getAssetDownloadUrl(info);
        String eventFolder = EventRelatedPathHelper.getEventFolder(eventOid);
        // With no asset url the second slot is the bundled asset path: the download loop skips the
        // entry because its url is null, and the unzip loop reads the bundled file.
        archives.add(new String[]{assetUrl,
                assetUrl != null ? EventRelatedPathHelper.getAssetArchiveTempPath(eventOid) : EventRelatedPathHelper.getBundledAssets(eventOid),
                EventRelatedPathHelper.getAssetArchiveTempPathWhileDownloading(eventOid), eventFolder});
        String themesFolder = EventRelatedPathHelper.getAllEventThemesAbsolutePath(info);
        // Themes and icon packs are added only when their destination folder does not exist yet,
        // so a folder that is already installed is reused.
        if (themesFolder != null && !new File(themesFolder).isDirectory()) {
            archives.add(new String[]{EventRelatedPathHelper.getAllEventThemesDownloadUrl(info),
                    EventRelatedPathHelper.getAllEventThemesArchiveTempPath(eventOid),
                    EventRelatedPathHelper.getAllEventThemesArchiveTempPathWhileDownloading(eventOid), themesFolder});
        }
        String iconPacksFolder = EventRelatedPathHelper.getAllIconPacksAbsolutePath(info);
        if (iconPacksFolder != null && !new File(iconPacksFolder).isDirectory()) {
            archives.add(new String[]{EventRelatedPathHelper.getAllIconPacksDownloadUrl(info),
                    EventRelatedPathHelper.getAllIconPacksArchiveTempPath(eventOid),
                    EventRelatedPathHelper.getAllIconPacksArchiveTempPathWhileDownloading(eventOid), iconPacksFolder});
        }
        String databaseFolder = EventRelatedPathHelper.getDatabaseDestinationFolder(eventOid);
        // Kept in its own variable so the unzip loop can find the database entry by reference at
        // 374. Like the assets, it falls back to the bundled file when there is no url.
        String[] database = {databaseUrl,
                databaseUrl != null ? EventRelatedPathHelper.getDatabaseArchiveTempPath(eventOid) : EventRelatedPathHelper.getBundledDatabase(eventOid),
                EventRelatedPathHelper.getDatabaseArchiveTempPathWhileDownloading(eventOid), databaseFolder};
        archives.add(database);

        // download
        progress(DownloadProgress.DOWNLOADING);
        // Each archive counts as two steps, one download and one unzip. With 4 archives stepCount
        // is 8; the downloads use steps 0 to 3 and the unzips steps 4 to 7.
        stepCount = 2 * archives.size();
        stepIndex = 0;
        for (String[] archive : archives) {
            // A null url means a bundled file with nothing to fetch. A false result is a pause or
            // cancel when stop is set, and a failure otherwise.
            if (archive[0] != null && !download(archive[0], archive[1], archive[2])) {
                if (stop.get()) {
                    finishStopped();
                } else {
                    fail(lastError);
                }
                return;
            }
            // Incremented for skipped entries too, so the unzip steps always start at
            // archives.size().
            stepIndex++;
        }

        // unzip; only the database is required, a missing bundled asset archive is skipped
        progress(DownloadProgress.UNZIPPING);
        ArrayList<String> installedFolders = new ArrayList<>();
        for (String[] archive : archives) {
            if (stop.get()) {
                finishStopped();
                return;
            }
            boolean isDatabase = archive == database;
            lastError = null;
            // Only the database is unzipped under a fixed target filename; other archives keep
            // their own names. Passing this routes the unzip progress into the overall percentage.
            String unzipped = FileManager.getInstance().unzipZipArchiveFromPathToPathWithTargetFilename(archive[1], archive[3],
                    isDatabase ? EventRelatedPathHelper.getDatabaseDestinationFilename(eventOid) : null, true, this);
            if (unzipped != null) {
                installedFolders.add(archive[3]);
            } else if (isDatabase || archive[0] != null) {
                fail(lastError != null ? lastError : new EventDownloadException());
                return;
            }
            stepIndex++;
        }

        // install
        progress(DownloadProgress.INSTALLING);
        Event event = Event.fromJSON(info);
        if (TextUtils.isEmpty(event.getOid())) {
            // The info may lack an oid; the task's own oid is used then, so the row is saved under
            // the right event.
            event.setOid(eventOid);
        }
        event.setDatabaseUrl(databaseUrl);
        event.setEventSecret(eventSecret);
        // Saved first without the downloaded mark, so a failed migration does not leave the event
        // marked downloaded.
        event.save();

        // Reloaded before migrateEvent so that the migration runs against the database just
        // unzipped.
        StorageManager.getInstance().forceReloadDatabase(new DBContext.EventDb(eventOid));
        MigrationStatus status = migrateEvent(eventOid);
        if (status != MigrationStatus.SUCCESS) {
            CCLogger.error(TAG, "downloadEvent", "migration of event " + eventOid + " failed: " + status);
            fail(new EventDownloadException());
            return;
        }

        // Marked downloaded only after migration succeeded, then saved a second time.
        event.setIsDownloaded(true);
        event.save();
        cleanupTempDirectory();
        deleteArchives();
        // Drops the directory cache entry for this event, so its cached download flag is not
        // merged into later directory pages.
        EventCache.getInstance().removeEventFromCache(eventOid);
        ApplicationDelegate.getContext().getContentResolver().notifyChange(AppContentProvider.getEventsUri(), null);

        // A final update at 100 goes out before the completion, since the per-file updates may
        // stop short of it.
        broadcast(DownloadReceiver.getUpdateAction(DOWNLOAD_TYPE), 100, null);
        broadcast(DownloadReceiver.getCompleteAction(DOWNLOAD_TYPE), 100, null);
        if (callback != null) {
            callback.onDownloadCompleted(taskType, DownloadProgress.COMPLETED, eventOid, installedFolders, request.isUserInitiated());
        }
    }

    /**
     * @return the event JSON of the directory info url, or the request's event JSON when it has no url
     */
    @Nullable
    private JSONObject fetchDownloadInfo() {
        String url = request.getDirectoryInfoUrl();
        if (TextUtils.isEmpty(url)) {
            JSONObject eventJSON = request.getEventJSON();
            // Without a directory info url, the request's own event JSON is used only if it
            // carries asset_packages.
            return eventJSON != null && eventJSON.has("asset_packages") ? eventJSON : null;
        }
        HttpResult result = CompassHttpClient.getInstance().get(url, null, null).waitForResponse();
        // A response that is not JSON counts as a failure; the logged status is 0 when there was
        // no result at all.
        JSONObject json = result instanceof JsonHttpResult ? ((JsonHttpResult) result).json : null;
        if (json == null) {
            CCLogger.error(TAG, "fetchDownloadInfo", "no download info for event " + eventOid + ", status " + (result != null ? result.statusCode : 0));
            return null;
        }
        JSONObject event = json.optJSONObject("event");
        // The info may come wrapped in an "event" object or as the top-level object itself.
        return event != null ? event : json;
    }

    /**
     * Downloads the url to the temp zip path, resuming a partial download; an earlier finished download is kept.
     */
    private boolean download(String url, String zipPath, String whileDownloadingPath) {
        // The zip path only exists after the rename at 449, so a zip found here is a finished
        // earlier download. A partial one stays at whileDownloadingPath for the downloader to
        // resume.
        if (new File(zipPath).exists()) {
            return true;
        }
        lastError = null;
        LargeFileDownloader downloader = new LargeFileDownloader(url, whileDownloadingPath, stop);
        downloader.setDelegate(this);
        // Success needs both a non-null downloader result and a successful rename; a failed rename
        // also returns false.
        return downloader.downloadFile() != null && new File(whileDownloadingPath).renameTo(new File(zipPath));
    }

    private void deleteArchives() {
        // Removes only the theme and icon pack temp zips. It runs after success, after failure and
        // after a cancel.
        new File(EventRelatedPathHelper.getAllEventThemesArchiveTempPath(eventOid)).delete();
        new File(EventRelatedPathHelper.getAllIconPacksArchiveTempPath(eventOid)).delete();
    }

    private void finishStopped() {
        // A pause deliberately leaves the temp files so the next task for the event can resume.
        if (cancelled) {
            cleanupTempDirectory();
            deleteArchives();
        }
    }

    private void fail(@Nullable Exception exception) {
        cleanupTempDirectory();
        deleteArchives();
        JSONObject cached = EventCache.getInstance().getCachedEvent(eventOid);
        if (cached != null) {
            // Marks the cached directory entry as failedDownload, but only when the event is still
            // in the cache.
            EventCache.getInstance().addEventToCache(cached, "failedDownload");
        }
        // Carries the last overall percent that was broadcast, or -1 if none was sent yet.
        broadcast(DownloadReceiver.getErrorAction(DOWNLOAD_TYPE), lastPercent, exception);
        if (callback != null) {
            callback.onDownloadFailed(taskType, DownloadProgress.FAILED, eventOid, exception, request.isUserInitiated());
        }
    }

    private void progress(@DownloadProgress int progress) {
        if (callback != null) {
            callback.onDownloadProgressUpdate(taskType, progress, eventOid);
        }
    }

    private void broadcast(String action, int percent, @Nullable Exception exception) {
        Intent intent = new Intent(action);
        try {
            // The same percent is sent twice, inside the downloadJSONObject string together with
            // the oid and as a plain int extra.
            intent.putExtra("downloadJSONObject", new JSONObject().put("oid", eventOid).put("progress", percent).toString());
        } catch (JSONException e) {
            // not thrown for these values
        }
        intent.putExtra("progress", percent);
        if (exception != null) {
            intent.putExtra("exception", exception);
        }
        LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).sendBroadcast(intent);
    }

    @Nullable
    private static String string(JSONObject json, String key) {
        // Returns null for a missing key, a JSON null or an empty string, so callers need only one
        // null check.
        return json.isNull(key) || TextUtils.isEmpty(json.optString(key)) ? null : json.optString(key);
    }

    // ILongRunningProcessDelegate: the downloader and the unzipping report here

    @Override
    public void processDidError(String message, Exception exception) {
        CCLogger.warn(TAG, "processDidError", message);
        // Kept for fail and for the failure checks after the download and unzip calls.
        lastError = exception;
    }

    @Override
    public void processDidUpdateToPercentComplete(int percentComplete) {
        // Clamps the file percent to 0..100 and scales it by step. With stepCount 8, stepIndex 6
        // and 50 percent, this gives (600 + 50) / 8 = 81. Equal values are not broadcast again.
        int percent = (stepIndex * 100 + Math.max(0, Math.min(100, percentComplete))) / stepCount;
        if (percent != lastPercent) {
            lastPercent = percent;
            broadcast(DownloadReceiver.getUpdateAction(DOWNLOAD_TYPE), percent, null);
        }
    }

    @Override
    public void processDidComplete(Object results) {
    }
}
