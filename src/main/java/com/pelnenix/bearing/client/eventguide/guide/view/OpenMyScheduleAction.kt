/*
 * Opens the personal schedule screen at whatever URL GuideCardsProvider reports, started from the
 * context of the clicked view.
 */
package com.pelnenix.bearing.client.eventguide.guide.view

import android.view.View
import com.pelnenix.bearing.client.navigation.access.IntentBuilder

internal object OpenMyScheduleAction : (View) -> Unit {
    override fun invoke(view: View) {
        val intent = IntentBuilder().buildBaseActivityIntentFromNxUrl(view.context, GuideCardsProvider.getMyScheduleUrl())

        view.context.startActivity(intent)
    }
}
