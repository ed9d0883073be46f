/*
 * Plain holder pairing a channel and its history with a channel count and a filter code.
 */
package com.pelnenix.bearing.client.eventguide.messaging.model;

import com.pelnenix.bearing.client.eventguide.messaging.api.MessagingChannel;

public class HistoryMessage {
    public MessagingChannel messageChannel;
    public MessageHistory history;
    public int totalChannels;
    public int filterType;
}
