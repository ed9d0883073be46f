/*
 * Builds a card's vertical list when bindToParent is called. The list layout is inflated
 * unattached and filled with one data-bound view per item in dataSet order, with texts optionally
 * cut short. Only then is it added to parent. The listItems LinearLayout draws the dividers
 * between its children, so none appears before the first item or after the last.
 */
package com.pelnenix.bearing.client.eventguide.guide.view

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.pelnenix.bearing.client.eventguide.guide.viewmodel.GuideCard
import com.pelnenix.bearing.databinding.GuideCardSimpleVerticalListItemBinding

/**
 * Content of a [GuideCard]: one [itemLayoutId] view per item of [dataSet] stacked vertically, each item bound
 * to the data-binding variable [variableId]. Dividers separate the items when [dividerVisible];
 * with [truncateText] the items' texts are cut to a few lines.
 */
open class VerticalListContent<T>(
        @param:LayoutRes @field:LayoutRes private val itemLayoutId: Int,
        private val variableId: Int,
        private val dataSet: List<T>,
        private val truncateText: Boolean = false,
        private val dividerVisible: Boolean = true
) : GuideCard.BindableContent {

    override fun bindToParent(parent: ViewGroup) {
        val layoutInflater = LayoutInflater.from(parent.context)
        // Inflated with attachToRoot false, so parent supplies the layout params, but the list is
        // added only once it is filled.
        val listBinding = GuideCardSimpleVerticalListItemBinding.inflate(layoutInflater, parent, false)
        listBinding.listItems.showDividers =
                if (dividerVisible) LinearLayout.SHOW_DIVIDER_MIDDLE else LinearLayout.SHOW_DIVIDER_NONE

        for (item in dataSet) {
            val binding = DataBindingUtil.inflate<ViewDataBinding>(layoutInflater, itemLayoutId, listBinding.listItems, true)
            binding.setVariable(variableId, item)
            binding.executePendingBindings()
            // Runs after executePendingBindings, so it works on views whose texts are already
            // bound.
            if (truncateText) {
                truncateTexts(binding.root)
            }
        }

        parent.addView(listBinding.root)
    }

    /**
     * Walks the view tree depth first. Every TextView, including subclasses such as Button, is
     * limited to TRUNCATED_MAX_LINES (3) lines ending in an ellipsis, while other leaf views are
     * left as they are.
     */
    private fun truncateTexts(view: View) {
        if (view is TextView) {
            view.maxLines = TRUNCATED_MAX_LINES
            view.ellipsize = TextUtils.TruncateAt.END
        } else if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                truncateTexts(view.getChildAt(i))
            }
        }
    }

    companion object {
        private const val TRUNCATED_MAX_LINES = 3
    }
}
