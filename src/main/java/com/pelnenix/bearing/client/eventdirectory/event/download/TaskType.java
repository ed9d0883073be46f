package com.pelnenix.bearing.client.eventdirectory.event.download;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Type of an event download task, reported as the {@code what} of the {@link EventDownloadService} replies.
 * The service requests themselves use 3 (prepare event) and 4 (bigsync download).
 */
@Retention(RetentionPolicy.SOURCE)
@IntDef({TaskType.EVENT_DOWNLOAD, TaskType.BIGSYNC, TaskType.PREPARE_EVENT, TaskType.BIGSYNC_DOWNLOAD})
public @interface TaskType {
    /** first download of an event ({@link EventDownloadTask}) */
    int EVENT_DOWNLOAD = 1;
    /** database replacement of a downloaded event ({@link EventBigsyncTask}) */
    int BIGSYNC = 2;
    int PREPARE_EVENT = 3;
    int BIGSYNC_DOWNLOAD = 4;
}
