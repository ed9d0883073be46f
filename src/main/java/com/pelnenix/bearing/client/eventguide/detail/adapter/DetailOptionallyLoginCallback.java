package com.pelnenix.bearing.client.eventguide.detail.adapter;

import com.pelnenix.bearing.client.eventguide.dialog.AlertDialogFragment;

/**
 * Callback for when an optional login dialog is ignored.
 */

public interface DetailOptionallyLoginCallback {
    /**
     * Receives the dialog that was dismissed without logging in, so the implementer can tell which
     * one it was.
     */
    void onOptionalLoginIgnored(AlertDialogFragment dialogFragment);
}
