package com.pelnenix.bearing.client.eventdirectory.event.download;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Stage of an event download, reported through {@link EventDownloadCallback}.
 */
@Retention(RetentionPolicy.SOURCE)
@IntDef({DownloadProgress.COMPLETED, DownloadProgress.FETCHING_INFO, DownloadProgress.DOWNLOADING,
        DownloadProgress.UNZIPPING, DownloadProgress.INSTALLING, DownloadProgress.FAILED})
public @interface DownloadProgress {
    int COMPLETED = 0;
    /** fetching the event's download info */
    int FETCHING_INFO = 1;
    /** downloading the archives */
    int DOWNLOADING = 2;
    /** unzipping the archives */
    int UNZIPPING = 3;
    /** moving the database in place and migrating it */
    int INSTALLING = 4;
    int FAILED = 5;
}
