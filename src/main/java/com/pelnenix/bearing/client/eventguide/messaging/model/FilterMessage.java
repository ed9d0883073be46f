package com.pelnenix.bearing.client.eventguide.messaging.model;

/**
 * Message representing the channel and filter to be used
 */
public class FilterMessage {
    /**
     * Pairs a channel name with a filter type code as used by
     * MessageHistoryFilterFactory.filterFromType.
     */
    public String channel;
    public int filterType;
}
