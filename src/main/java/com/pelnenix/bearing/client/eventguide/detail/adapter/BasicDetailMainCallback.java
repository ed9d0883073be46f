package com.pelnenix.bearing.client.eventguide.detail.adapter;

/**
 * The main section's buttons of a location, person or organization detail: 0 note, 1 bookmark.
 */
public interface BasicDetailMainCallback {
    void bottomButtonClicked(int type);
}
