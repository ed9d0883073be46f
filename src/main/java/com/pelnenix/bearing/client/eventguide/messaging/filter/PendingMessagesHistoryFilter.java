/*
 * Passes a channel and a since value to MessageHistoryFilter; typeForFilter maps this class to 1.
 */
package com.pelnenix.bearing.client.eventguide.messaging.filter;

public class PendingMessagesHistoryFilter extends MessageHistoryFilter {

    public PendingMessagesHistoryFilter(String channel, long since) {
        super(channel, since);
    }
}
