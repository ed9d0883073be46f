/*
 * Holds the parameters of one download request, which EventDownloadManager.executeTask reads to
 * pick and run the work. Values are copied from a Builder, and build() rejects a request without
 * an event oid. A task type left unset stays 0, and executeTask does nothing with it.
 */
package com.pelnenix.bearing.client.eventdirectory.event.download;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * Argument class for {@link EventDownloadService} requests,
 * constructed with a {@link Builder} for the different event download operations.
 */
public class EventDownloadRequest {

    /**
     * Key under which the manager tracks and caches the download; build() makes sure it is not
     * empty.
     */
    private String eventOid;
    private int taskType;
    private String databaseUrl;
    private boolean isUserInitiated;
    private String directoryInfoUrl;
    private JSONObject eventJSON;

    /**
     * Private, so a request can only be made through Builder.build(), which checks the oid first.
     */
    private EventDownloadRequest(Builder builder) {
        eventOid = builder.eventOid;
        eventJSON = builder.eventJSON;
        directoryInfoUrl = builder.directoryInfoUrl;
        databaseUrl = builder.databaseUrl;
        isUserInitiated = builder.isUserInitiated;
        taskType = builder.taskType;
    }

    public String getEventOid() {
        return eventOid;
    }

    public String getDatabaseUrl() {
        return databaseUrl;
    }

    public String getDirectoryInfoUrl() {
        return directoryInfoUrl;
    }

    public boolean isUserInitiated() {
        return isUserInitiated;
    }

    /**
     * Type of the download task: 3 to prepare an event, 4 for a bigsync download.
     */
    public int getTaskType() {
        return taskType;
    }

    /**
     * event JSON object where the key 'flag' represents the download status of the event
     */
    @Nullable
    public JSONObject getEventJSON() {
        return eventJSON;
    }


    public static class Builder {

        private String eventOid;
        private String databaseUrl;
        private String directoryInfoUrl;
        private boolean isUserInitiated;
        /**
         * Stays 0 unless taskType() is called.
         */
        private int taskType;
        private JSONObject eventJSON;

        public Builder() {
        }

        public Builder eventOid(String eventOid) {
            this.eventOid = eventOid;
            return this;
        }

        public Builder databaseUrl(String databaseUrl) {
            this.databaseUrl = databaseUrl;
            return this;
        }

        public Builder directoryInfoUrl(String directoryInfoUrl) {
            this.directoryInfoUrl = directoryInfoUrl;
            return this;
        }

        public Builder isUserInitiated(boolean isUserInitiated) {
            this.isUserInitiated = isUserInitiated;
            return this;
        }

        public Builder taskType(int taskType) {
            this.taskType = taskType;
            return this;
        }

        /**
         * TextUtils.isEmpty is true for both null and "", so both are rejected, even though the
         * message mentions only null.
         */
        public EventDownloadRequest build() {

            if (TextUtils.isEmpty(eventOid)) {
                throw new IllegalStateException("event oid cannot be null");
            }

            return new EventDownloadRequest(this);
        }
    }
}
