/*
 * Replaces an event's local database with a freshly downloaded one when run. bigSyncEvent checks
 * that the event exists locally, downloads the zip into the app cache directory, unzips it there
 * and hands the result to copyDatabaseForBigSync, reporting progress steps 2, 3 and 4 to the
 * optional callback along the way. Any failed step calls onDownloadFailed with step 5 and clears
 * cache entries. Success clears them and calls onDownloadCompleted with step 0 and "activities" as
 * the only module to install afterwards.
 */
package com.pelnenix.bearing.client.eventdirectory.event.download;

import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.util.db.DataMigrationManager;
import com.pelnenix.bearing.client.util.db.DatabaseHelper;
import com.pelnenix.bearing.client.util.db.EventDatabaseMigrationUtility;
import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.bearing.client.util.file.FileManager;
import com.pelnenix.net.LargeFileDownloader;
import com.pelnenix.util.StringUtility;

import java.io.File;
import java.util.ArrayList;

public class EventBigsyncTask extends EventMigrationTask implements Runnable
{
    /**
     * Identifies this kind of task in every callback it sends.
     */
    @TaskType
    final int taskType = 2;

    final boolean isUserInitiated;
    final String databaseUrl;
    final EventDownloadCallback callback;



    public EventBigsyncTask(@NonNull final String eventOid, @NonNull final String databaseUrl, final EventDownloadCallback callback, boolean isUserInitiated)
    {
        super(eventOid);
        this.databaseUrl = databaseUrl;
        this.callback = callback;
        this.isUserInitiated = isUserInitiated;
    }

    @Override
    public void run()
    {
        bigSyncEvent();
    }

    private void bigSyncEvent()
    {
        // Stops before any network work when the event is not stored locally.
        if(SyncObject.findFirstByOid(Event.class, eventOid) == null)
        {
            sendDownloadFailedMessageAndCleanupTempFolder(null);
            return;
        }

        if(callback != null)
        {
            callback.onDownloadProgressUpdate(taskType, 2, eventOid);
        }

        final String dbArchiveFileName = "db-" + eventOid + ".zip";
        File downloadedDBArchiveFile = new File(ApplicationDelegate.getContext().getCacheDir(), dbArchiveFileName);
        String dbZipArchivePath = downloadedDBArchiveFile.getAbsolutePath();

        //downloading zip archive on temp directory
        LargeFileDownloader fileDownloader = new LargeFileDownloader(databaseUrl, dbZipArchivePath);
        // An empty path from downloadFile counts as a failed download.
        if(TextUtils.isEmpty(fileDownloader.downloadFile()))
        {
            sendDownloadFailedMessageAndCleanupTempFolder(null);
            return;
        }

        if(callback != null)
        {
            callback.onDownloadProgressUpdate(taskType, 3, eventOid);
        }

        //unzipping archive to temp directory
        String dbDirectoryPath = FileManager.getInstance().unzipZipArchiveFromPathToPathWithTargetFilename(dbZipArchivePath, ApplicationDelegate.getContext().getCacheDir().getAbsolutePath(), StorageManager.getEventDBName(eventOid));

        // The unzipped file is named after the event's database; an empty path means the unzip
        // failed.
        if(TextUtils.isEmpty(dbDirectoryPath))
        {
            sendDownloadFailedMessageAndCleanupTempFolder(null);
            return;
        }

        if(callback != null)
        {
            callback.onDownloadProgressUpdate(taskType, 4, eventOid);
        }

        //removing old DB and add new DB
        if(copyDatabaseForBigSync(dbDirectoryPath))
        {
            cleanupTempFolder();

            ArrayList<String> postInstallModuleList = new ArrayList<>();
            postInstallModuleList.add("activities");
            if(callback != null)
            {
                callback.onDownloadCompleted(taskType, 0, eventOid, postInstallModuleList, isUserInitiated);
            }
        }
        else
        {
            sendDownloadFailedMessageAndCleanupTempFolder(null);
        }
    }

    /**
     * Moves the downloaded and unzipped db into place, keeping the user data, and migrates it.
     *
     * @return boolean if the move and the migration succeeded
     */
    protected boolean copyDatabaseForBigSync(String dbDirectoryPath)
    {
        if(dbDirectoryPath == null)
        {
            return false;
        }

        boolean migrationSucceeded = false;
        // User data is saved before the old database is replaced and restored only after
        // migration, so it survives the swap.
        DataMigrationManager.getInstance().saveUserData(DBContext.DBContextType.EVENT);

        //removing old db and replacing with downloaded db
        String sourceDBFilePath = StringUtility.stringByAddingPathComponent(ApplicationDelegate.getContext().getCacheDir().getAbsolutePath(), dbDirectoryPath);
        // The path returned by the unzip is joined onto the cache directory path to find the file
        // that is moved over the event's database.
        boolean fileMoveSucceeded = FileManager.getInstance().moveFileSafely(sourceDBFilePath, DatabaseHelper.getEventDBFullPathForOid(eventOid));

        // process data (migration)
        StorageManager.getInstance().forceReloadDatabase(new com.pelnenix.bearing.client.util.db.DBContext.EventDb(eventOid));
        // The database is reloaded and migrated even when the move failed, but true is returned
        // only when both the move and the inherited migrateEvent succeed.
        EventDatabaseMigrationUtility.MigrationStatus status = migrateEvent(eventOid);
        if(status == EventDatabaseMigrationUtility.MigrationStatus.SUCCESS && fileMoveSucceeded)
        {
            migrationSucceeded = true;
        }

        // restoreUserData and the "com.pelnenix.didMigrateDb" broadcast carrying the oid run
        // whatever the outcome.
        DataMigrationManager.getInstance().restoreUserData();

        Intent intent = new Intent("com.pelnenix.didMigrateDb");
        intent.putExtra("oid", eventOid);
        LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).sendBroadcast(intent);

        return migrationSucceeded;
    }

    private void sendDownloadFailedMessageAndCleanupTempFolder(@Nullable Exception exception)
    {
        if(callback != null)
        {
            callback.onDownloadFailed(taskType, 5, eventOid, exception, isUserInitiated);
        }

        cleanupTempFolder();
    }

    /**
     * The temp directory is the caches/ directory, and this directory will be cleaned up by OS if needed
     */
    protected void cleanupTempFolder()
    {
        File cacheDirectory = ApplicationDelegate.getContext().getCacheDir();
        if(cacheDirectory != null && cacheDirectory.exists())
        {
            // Clears cache entries for the currently selected event, which need not be this task's
            // eventOid; with no selected event nothing is removed.
            String eventOidToClear = Event.getSelectedEventOid();

            if(eventOidToClear == null)
            {
                return;
            }

            File dirsToClear[] = cacheDirectory.listFiles();

            for(File dirToClear : dirsToClear)
            {
                // Any cache entry whose absolute path contains the oid is deleted, which takes in
                // the "db-<oid>.zip" archive when the selected event is this task's event;
                // File.delete removes files and only empty directories.
                if(dirToClear.getAbsolutePath().contains(eventOidToClear))
                {
                    dirToClear.delete();
                }
            }
        }
    }
}
