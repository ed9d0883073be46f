package com.pelnenix.bearing.client.eventguide.guide.view

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.pelnenix.bearing.client.eventguide.guide.viewmodel.GuideCard

/**
 * Generic content class for filling a [GuideCard] using DataBinding Variables, expects a LayoutId and a Map with the (variableId: data)
 * binding ready.
 */
open class BaseContent(@LayoutRes val layoutId: Int, val data: Map<Int, Any>) : GuideCard.BindableContent {

    /**
     * Convenience for a layout bound to a single variable.
     */
    constructor(@LayoutRes layoutId: Int, variableId: Int, data: Any) : this(layoutId, mapOf(variableId to data))

    override fun bindToParent(parent: ViewGroup) {
        // The view is not attached while inflating. It is added only after its bindings have run,
        // and each call adds another child to parent.
        val binding = DataBindingUtil.inflate<ViewDataBinding>(
                LayoutInflater.from(parent.context),
                layoutId,
                parent,
                false)

        for ((dataVar, data) in data) {
            binding.setVariable(dataVar, data)
        }

        with(binding) {
            executePendingBindings()
            parent.addView(root)
        }
    }
}
