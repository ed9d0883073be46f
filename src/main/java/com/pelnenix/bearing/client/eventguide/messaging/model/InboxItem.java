/*
 * Wraps a message as an inbox row whose natural order is by send date, newest first.
 */
package com.pelnenix.bearing.client.eventguide.messaging.model;

import androidx.annotation.NonNull;

import org.json.JSONException;

/**
 * A row of the inbox: a conversation's latest message. Rows sort newest first.
 */
public class InboxItem implements Comparable<InboxItem> {

    private final Message message;

    public InboxItem(Message message) {
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }

    private long getSendDate() {
        try {
            return message.getSendDate();
        } catch (JSONException e) {
            // A send date that cannot be read counts as 0, so that row sorts last instead of
            // failing the sort.
            return 0;
        }
    }

    @Override
    public int compareTo(@NonNull InboxItem other) {
        // The arguments are swapped to reverse the order: a row sent at 2000 comes before one sent
        // at 1000.
        return Long.compare(other.getSendDate(), getSendDate());
    }
}
