/*
 * Supplies a RecyclerView section with exactly one static row explaining why contact details are
 * unavailable. The layout is chosen once, at construction, from a feature flag and the
 * profile-visibility argument, and is inflated as is with nothing bound.
 */
package com.pelnenix.bearing.client.eventguide.detail.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.ApplicationSettings
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBindAdapter
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBinder

internal class ContactStateDataBinder(dataBindAdapter: RecyclerViewDataBindAdapter,
                                      isProfileVisible: Boolean) : RecyclerViewDataBinder<ContactStateDataBinder.ViewHolder>(dataBindAdapter) {

    /**
     * With the flag off, the private layout is used whatever isProfileVisible is; with it on, a
     * hidden profile gets the hidden layout and a visible one gets the not-connected layout.
     */
    private val layoutId =
            when (ApplicationSettings.isFeatureEnabled("attendee_privacy_setting_update")) {
                false -> R.layout.view_detail_private_state
                true -> {
                    if (!isProfileVisible) {
                        R.layout.view_detail_hidden_state
                    }
                    else {
                        R.layout.view_detail_not_connected_state
                    }
                }
            }

    override fun newViewHolder(parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
        return ViewHolder(view)
    }

    /**
     * The chosen layout has no per-item data, so there is nothing to bind.
     */
    override fun bindViewHolder(holder: ViewHolder, position: Int) {}

    override fun getItemCount(): Int {
        return 1
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
