/*
 * Builds a card's horizontal row when bindToParent is called. A scroll view with its scroll bar
 * hidden holds the inflated list layout. One data-bound view per item of dataSet is added, in
 * order, to that layout's listItems container, and the scroll view is then added to the parent.
 */
package com.pelnenix.bearing.client.eventguide.guide.view

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import androidx.annotation.LayoutRes
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.pelnenix.bearing.client.eventguide.guide.viewmodel.GuideCard
import com.pelnenix.bearing.databinding.GuideCardSimpleHorizontalListItemBinding

/**
 * Content of a [GuideCard]: a horizontally scrolling row with one [itemLayoutId] view per item of [dataSet],
 * each item bound to the data-binding variable [variableId].
 */
open class HorizontalListContent<T>(
        @param:LayoutRes @field:LayoutRes private val itemLayoutId: Int,
        private val variableId: Int,
        private val dataSet: List<T>
) : GuideCard.BindableContent {

    override fun bindToParent(parent: ViewGroup) {
        val layoutInflater = LayoutInflater.from(parent.context)
        val scrollView = HorizontalScrollView(parent.context)
        scrollView.isHorizontalScrollBarEnabled = false
        // Attached to the scroll view at once, which makes the row scroll horizontally; the scroll
        // view itself joins parent only at the end.
        val listBinding = GuideCardSimpleHorizontalListItemBinding.inflate(layoutInflater, scrollView, true)

        for (item in dataSet) {
            val binding = DataBindingUtil.inflate<ViewDataBinding>(layoutInflater, itemLayoutId, listBinding.listItems, true)
            // executePendingBindings applies the item now instead of on the next frame, so the row
            // is complete when it is added. An empty dataSet still adds an empty scroll view.
            binding.setVariable(variableId, item)
            binding.executePendingBindings()
        }

        parent.addView(scrollView)
    }
}
