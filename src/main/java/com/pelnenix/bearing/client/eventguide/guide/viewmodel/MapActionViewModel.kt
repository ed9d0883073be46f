/*
 * A schedule-card action that shows the session's location name with a location icon. A tap opens
 * the map detail for that location by turning an nx URL into an intent.
 */
package com.pelnenix.bearing.client.eventguide.guide.viewmodel

import android.view.View
import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.model.Session
import com.pelnenix.bearing.client.navigation.NavigatorUrl
import com.pelnenix.bearing.client.navigation.access.IntentBuilder

class MapActionViewModel(session: Session) : ScheduleActionViewModel {
    override val iconResId = 0
    override val heading = ""
    override val description = ""
    /**
     * A null location name gives an empty label.
     */
    override val actionText = session.locationName ?: ""
    override val actionIcon = R.drawable.ic_location
    override val action: (View) -> Unit = {
        val url = NavigatorUrl.detailMapUrlWithTableNameAndOid(
            null,
            session.locationOid
        )
        val intent = IntentBuilder().buildBaseActivityIntentFromNxUrl(it.context, url)
        it.context.startActivity(intent)
    }
}
