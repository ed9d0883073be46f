/*
 * Base for download, migrate and install operations on one event. It keeps the event's oid and
 * offers cleanupTempDirectory, which deletes that event's temporary archive directories so each
 * attempt starts empty.
 */
package com.pelnenix.bearing.client.eventdirectory.event.download;

import androidx.annotation.NonNull;

import com.pelnenix.bearing.client.util.file.FileManager;

import java.io.File;

/**
 * Contains common cleanup operations that is used in download/migrate/install operations
 */
public abstract class EventBasicOperation
{
    protected final String eventOid;

    public EventBasicOperation(@NonNull String eventOid)
    {
        this.eventOid = eventOid;
    }

    /**
     * These directories should get empty(deleted) for every attempt
     */
    protected void cleanupTempDirectory()
    {
        // Six directories are removed, all resolved from eventOid: the asset archive temp path and
        // its while-downloading variant, the while-downloading paths for event themes and icon
        // packs, and both database archive temp paths.
        FileManager.getInstance().deleteDirectory(new File(EventRelatedPathHelper.getAssetArchiveTempPath(eventOid)));
        FileManager.getInstance().deleteDirectory(new File(EventRelatedPathHelper.getAssetArchiveTempPathWhileDownloading(eventOid)));
        FileManager.getInstance().deleteDirectory(new File(EventRelatedPathHelper.getAllEventThemesArchiveTempPathWhileDownloading(eventOid)));
        FileManager.getInstance().deleteDirectory(new File(EventRelatedPathHelper.getAllIconPacksArchiveTempPathWhileDownloading(eventOid)));
        FileManager.getInstance().deleteDirectory(new File(EventRelatedPathHelper.getDatabaseArchiveTempPath(eventOid)));
        FileManager.getInstance().deleteDirectory(new File(EventRelatedPathHelper.getDatabaseArchiveTempPathWhileDownloading(eventOid)));
    }
}
