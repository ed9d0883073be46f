package com.pelnenix.bearing.client.eventguide.guide.viewmodel

import android.view.View

/**
 * A View Model for a simple text button item.
 */
class SimpleTextButtonViewModel(
        var text: String = "",
        var actionText: String = "",
        private var action: (View) -> Unit = {}
) {
    // Runs the current action, which does nothing unless one was supplied.
    fun onClick(view: View) {
        action.invoke(view)
    }
}
