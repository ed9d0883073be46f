package com.pelnenix.bearing.client.eventdirectory.event.download;

import android.os.Message;

/**
 * Helper class for communicating download progress to the
 * EventDownloadService clients. This model is encapsulated in
 * the Message attribute of {@link android.os.Message} and represents
 * the downloading progress for the event (eventOid). It also provides info
 * on whether the download was user initiated.
 */
public class EventDownloadResponse {
    private String eventOid;
    /**
     * The inner Message carries the payload: the percent complete as its what for progress, or arg
     * as what with the zip paths as obj on completion.
     */
    private Message message;
    /**
     * False unless set on the builder. Progress responses never set it.
     */
    private boolean isUserInitiated;

    private EventDownloadResponse(Builder builder) {
        eventOid = builder.eventOid;
        message = builder.message;
        isUserInitiated = builder.isUserInitiated;
    }

    public String getEventOid() {
        return eventOid;
    }

    public Message getMessage() {
        return message;
    }

    public boolean isUserInitiated() {
        return isUserInitiated;
    }

    public static class Builder {
        private String eventOid;
        private Message message;
        private boolean isUserInitiated;

        /**
         * No field is required, so any unset field stays null or false.
         */
        public EventDownloadResponse build() {
            return new EventDownloadResponse(this);
        }

        public Builder eventOid(String eventOid) {
            this.eventOid = eventOid;
            return this;
        }

        public Builder isUserInitiated(boolean isUserInitiated) {
            this.isUserInitiated = isUserInitiated;
            return this;
        }

        public Builder message(Message message) {
            this.message = message;
            return this;
        }
    }
}
