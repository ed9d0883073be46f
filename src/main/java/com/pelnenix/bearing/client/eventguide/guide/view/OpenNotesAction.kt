/*
 * Starts the notes screen on click, using the activity intent built from its nx URL.
 */
package com.pelnenix.bearing.client.eventguide.guide.view

import android.view.View
import com.pelnenix.bearing.client.navigation.access.IntentBuilder

internal object OpenNotesAction: (View) -> Unit {

    override fun invoke(view: View) {
        view.context.startActivity(IntentBuilder().buildBaseActivityIntentFromNxUrl(view.context, "nx://notes"))
    }
}
