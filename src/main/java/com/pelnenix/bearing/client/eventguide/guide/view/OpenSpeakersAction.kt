/*
 * Opens a custom list screen that shows speakers when the view is clicked.
 */
package com.pelnenix.bearing.client.eventguide.guide.view

import android.net.Uri
import android.view.View
import com.pelnenix.bearing.client.navigation.access.IntentBuilder

internal object OpenSpeakersAction: (View) -> Unit {

    override fun invoke(view: View) {
        val uriBuilder = Uri.parse("nx://customList").buildUpon()
        // listName and title are both set to Speakers; appendQueryParameter encodes each value
        // before adding it.
        uriBuilder.appendQueryParameter("listName", "Speakers")
        uriBuilder.appendQueryParameter("title", "Speakers")

        view.context.startActivity(IntentBuilder().buildBaseActivityIntentFromNxUrl(view.context, uriBuilder.toString()))
    }
}
