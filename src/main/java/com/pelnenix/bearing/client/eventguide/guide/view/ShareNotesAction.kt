/*
 * Shares a fixed set of notes on click: the notes are pulled out of their view models and wrapped
 * in a sharing intent for the selected event. The export is then logged with the note count.
 */
package com.pelnenix.bearing.client.eventguide.guide.view

import android.view.View
import com.pelnenix.bearing.analytics.AnalyticsEngine
import com.pelnenix.bearing.client.eventguide.guide.viewmodel.NoteViewModel
import com.pelnenix.bearing.client.eventguide.mynotes.NotesSharingHelper
import com.pelnenix.bearing.client.model.Event
import com.pelnenix.util.analytics.TrackedParameterContext

internal class ShareNotesAction(
        private val dataSet: List<NoteViewModel>
) : (View) -> Unit {

    override fun invoke(view: View) {

        val sessionNotes = dataSet.map { it.note }

        val sharingIntent = NotesSharingHelper().getSharingIntent(Event.getSelectedEvent(), sessionNotes)
        view.context.startActivity(sharingIntent)

        // Logged after startActivity, so if starting the activity throws, no export is logged.
        AnalyticsEngine.logNoteExport(TrackedParameterContext.ACTION_CONTEXT_NAX_EVENT_GUIDE, dataSet.size)
    }
}
