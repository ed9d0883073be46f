/*
 * Lays out a list of data-bound item views in a GridLayout that is added to a guide card's parent.
 * Each map in dataSet becomes one inflated item, and its binding variables are set from that map.
 * When a value is a GridCellViewModel, its column and row spans size that cell.
 */
package com.pelnenix.bearing.client.eventguide.guide.view

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.LinearLayout
import androidx.annotation.LayoutRes
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.pelnenix.bearing.client.eventguide.guide.viewmodel.GridCellViewModel
import com.pelnenix.bearing.client.eventguide.guide.viewmodel.GuideCard

/**
 * Data binder content creator for GridLayout
 */
open class GridContent(
        @param:LayoutRes @field:LayoutRes private val itemLayoutId: Int,
        private val dataSet: List<Map<Int, Any>>,
        private val columnCount: Int, private val rowCount: Int)
    : GuideCard.BindableContent {

    /**
     * Integer.MIN_VALUE is GridLayout.UNDEFINED, so by default no fixed column or row count is
     * set.
     */
    constructor(@LayoutRes itemLayoutId: Int, variableId: Int, dataSet: List<Any>, columnCount: Int = Integer.MIN_VALUE,
                rowCount: Int = Integer.MIN_VALUE) : this(itemLayoutId, dataSet.map { data -> mapOf(variableId to data) }, columnCount, rowCount)

    override fun bindToParent(parent: ViewGroup) {
        val gridLayout = GridLayout(parent.context)
        val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        // These margins are in pixels, not dp.
        layoutParams.setMargins(16, 16, 16, 16)
        layoutParams.gravity = android.view.Gravity.CENTER_HORIZONTAL
        gridLayout.layoutParams = layoutParams
        gridLayout.columnCount = columnCount
        gridLayout.rowCount = rowCount
        gridLayout.orientation = GridLayout.HORIZONTAL
        val layoutInflater = LayoutInflater.from(parent.context)

        for (item in dataSet) {
            // Attaching to gridLayout gives the root GridLayout.LayoutParams, which the cast below
            // relies on.
            val binding = DataBindingUtil.inflate<ViewDataBinding>(layoutInflater, itemLayoutId, gridLayout, true)
            for ((key, value) in item) {
                binding.setVariable(key, value)
                if (value is GridCellViewModel) {
                    val layoutParams1 = binding.root.layoutParams as GridLayout.LayoutParams
                    // An UNDEFINED start lets GridLayout auto-place the cell, and a weight of 1
                    // shares spare space evenly among the cells.
                    layoutParams1.columnSpec = GridLayout.spec(Integer.MIN_VALUE, value.getColumnSpan(), 1f)
                    layoutParams1.rowSpec = GridLayout.spec(Integer.MIN_VALUE, value.getRowSpan(), 1f)
                    binding.root.layoutParams = layoutParams1
                }
            }
            binding.executePendingBindings()
        }

        parent.addView(gridLayout)
    }
}
