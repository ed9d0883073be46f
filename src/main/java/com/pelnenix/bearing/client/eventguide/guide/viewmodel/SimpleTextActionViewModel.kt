package com.pelnenix.bearing.client.eventguide.guide.viewmodel

import android.view.View

/**
 * Represents a piece of text that can be interacted with.
 */
class SimpleTextActionViewModel(
        val text: String = "",
        private val action: (View) -> Unit = {}
) {
    /**
     * Called when the text is clicked.
     */
    fun onTextClick(view: View) = action(view)
}
