/*
 * Passes a channel and a size to MessageHistoryFilter; typeForFilter maps this class to 2.
 */
package com.pelnenix.bearing.client.eventguide.messaging.filter;

public class LastMessageHistoryFilter extends MessageHistoryFilter {
    public LastMessageHistoryFilter(String channel, int size) {
        super(channel, size);
    }
}
