/*
 * Callback for back presses; implementers return a boolean to the caller.
 */
package com.pelnenix.bearing.client.eventguide.helper;

public interface OnBackPressedListener {

    public boolean onBackPressed();
}
