package com.pelnenix.bearing.client.eventguide.detail.adapter;

/**
 * The main section's buttons of an attendee or contact detail: 0 note, 1 message, 2 contact, 3 meeting.
 */
public interface ContactablePersonDetailMainCallback {
    void bottomButtonClicked(int type);
}
