/*
 * Lets the session detail screen react to buttons in its rows, each identified by an int id.
 */
package com.pelnenix.bearing.client.eventguide.detail.adapter;

public interface SessionDetailMainCallback {
    void bottomButtonClicked(int id);
}
