package com.pelnenix.bearing.client.eventguide.messaging.filter;

import androidx.annotation.NonNull;

import com.pubnub.api.PubNub;
import com.pubnub.api.endpoints.History;

/**
 * Which part of a channel's message history to fetch: the last {@code size} messages, or those newer than a
 * time token ({@code since}, -1 for all of them).
 */
public class MessageHistoryFilter {

    private static final int MAX_COUNT = 100;

    private final String channel;
    private final int size;
    private final long since;

    public MessageHistoryFilter(String channel, int size) {
        this.channel = channel;
        this.size = size;
        this.since = -1;
    }

    public MessageHistoryFilter(String channel, long since) {
        this.channel = channel;
        this.size = MAX_COUNT;
        this.since = since;
    }

    public String getChannel() {
        return channel;
    }

    /**
     * @return PubNub's history call for the filter's messages, oldest first
     */
    @NonNull
    public History history(@NonNull PubNub pubnub) {
        History history = pubnub.history().channel(channel).count(size);
        return since > 0 ? history.end(since) : history;
    }

    /** The channel's whole history (as much as one call brings). */
    public static class FullMessageHistoryFilter extends MessageHistoryFilter {
        public FullMessageHistoryFilter(String channel) {
            super(channel, MAX_COUNT);
        }
    }
}
