package com.pelnenix.bearing.client.eventguide.guide.viewmodel

import android.view.View
import com.pelnenix.bearing.client.eventguide.mynotes.model.MyNote
import com.pelnenix.bearing.client.navigation.NavigatorUrl
import com.pelnenix.bearing.client.navigation.access.IntentBuilder

/**
 * A note on the notes card: when it was last updated, its text and the name of the item it is about.
 * A click opens that item's detail page, or the notes list when the item is gone.
 */
class NoteViewModel(val note: MyNote) : DatedViewModel() {

    init {
        val item = note.compassItem
        val updated = item.updatedAt ?: item.createdAt
        if (updated != null) {
            dayOfWeek = getDayOfWeekFormat().format(updated)
            timeInfo1 = getDateFormat().format(updated)
            timeInfo2 = getTimeFormat().format(updated)
        }
        name = item.message ?: ""
        locationName = note.name
        showLocation = locationName.isNotEmpty()
    }

    override fun navigateToDetailPage(view: View) {
        val item = note.compassItem
        val url = NavigatorUrl.detailUrlWithTableNameAndOid(item.entityTableName, item.entityRecordOid)
        val intent = IntentBuilder().buildBaseActivityIntentFromNxUrl(view.context, if (url.isEmpty()) "nx://notes" else url)
        view.context.startActivity(intent)
    }
}
