/*
 * Forwards a click to the session's main callback as button id 0, doing nothing when no callback
 * is set.
 */
package com.pelnenix.bearing.client.eventguide.detail.adapter;

import android.view.View;

class SessionMainSectionDataBinderClosure8x1 implements View.OnClickListener {
    final SessionMainSectionDataBinder binder;

    SessionMainSectionDataBinderClosure8x1(SessionMainSectionDataBinder binder) {
        this.binder = binder;
    }

    @Override
    public void onClick(View v) {
        SessionDetailMainCallback callback = this.binder.data.getSessionDetailMainCallback();
        if (callback != null) {
            // Id 0 is the value the callback receives for this button.
            callback.bottomButtonClicked(0);
        }
    }
}
