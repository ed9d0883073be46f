/*
 * Receives progress, completion and failure reports from event download tasks, each tagged with
 * the task type, a progress step and the event oid.
 */
package com.pelnenix.bearing.client.eventdirectory.event.download;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

public interface EventDownloadCallback
{
    void onDownloadProgressUpdate(@TaskType int taskType, @DownloadProgress int progress, @NonNull String eventOid);

    //@param postInstallModuleDirectories: module directory names that can be installed for the given TaskType
    void onDownloadCompleted(@TaskType int taskType, @DownloadProgress int progress, @NonNull String eventOid, ArrayList<String> postInstallModuleDirectories, boolean isUserInitiated);
    /**
     * exception may be null, and the big sync task always passes null.
     */
    void onDownloadFailed(@TaskType int taskType, @DownloadProgress int progress, @NonNull String eventOid, @Nullable Exception exception, boolean isUserInitiated);
}
