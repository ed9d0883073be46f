/*
 * Holds a card's header, footer text and footer click action, plus an ordered list of content
 * items. onFooterClick forwards clicks to footerAction, which does nothing by default.
 * bindContentsToParent asks each item, in the order it was added, to bind itself into a given
 * ViewGroup.
 */
package com.pelnenix.bearing.client.eventguide.guide.viewmodel

import android.view.View
import android.view.ViewGroup

class GuideCard(val id: Int = -1,
                val header: String = "",
                var footer: String = "",
                var footerAction: (view: View) -> Unit = {}) {

    var paddingLeft: Int = 0
        private set
    var paddingTop: Int = 0
        private set
    var paddingRight: Int = 0
        private set
    var paddingBottom: Int = 0
        private set

    val contents: MutableList<BindableContent> = mutableListOf()

    fun onFooterClick(view: View) {
        footerAction.invoke(view)
    }

    fun addContent(content: BindableContent) {
        contents.add(content)
    }

    // Creates no views itself; each item's bindToParent decides what goes into parent.
    fun bindContentsToParent(parent: ViewGroup) {
        for (content in contents) {
            content.bindToParent(parent)
        }
    }

    interface BindableContent {
        fun bindToParent(parent: ViewGroup)
    }

    companion object
}
