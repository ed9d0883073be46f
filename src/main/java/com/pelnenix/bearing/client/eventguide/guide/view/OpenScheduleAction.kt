/*
 * Opens the activities screen on its schedule tab when the view is clicked.
 */
package com.pelnenix.bearing.client.eventguide.guide.view

import android.view.View
import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.global.service.CompassUriBuilder
import com.pelnenix.bearing.client.navigation.access.IntentBuilder

internal object OpenScheduleAction: (View) -> Unit {

    override fun invoke(view: View) {
        val uriBuilder = CompassUriBuilder().apply {
            encodedPath("nx://activities")
            // The tab value is the schedule tab's resource id written as a decimal string, not a
            // tab name.
            appendQueryParameter("tab", R.id.schedule_tab.toString())
        }
        view.context.startActivity(IntentBuilder().buildBaseActivityIntentFromNxUrl(view.context, uriBuilder.toString()))
    }
}
