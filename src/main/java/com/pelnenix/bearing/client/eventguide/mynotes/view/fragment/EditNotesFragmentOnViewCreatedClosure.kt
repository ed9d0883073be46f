package com.pelnenix.bearing.client.eventguide.mynotes.view.fragment

import com.pelnenix.bearing.client.model.CompassItem
import com.pelnenix.util.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

/**
 * Shows the text of the given note, loading the note on the IO dispatcher when none was passed in.
 */
internal class EditNotesFragmentOnViewCreatedClosure(
    private val fragment: EditNotesFragment,
    private val compassItem: CompassItem?,
    private val tableName: String,
    private val oid: String,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // A note passed in is used as is; the lookup runs on the IO dispatcher only when none was
        // given.
        val freshNoteItem = compassItem ?: withContext(Dispatchers.IO) {
            CompassItem.NoteFactory.getNoteWithTableNameAndEntityOid(
                tableName,
                oid,
            )
        }
        // This runs back on the caller's context after the load returns, so the fragment is
        // updated off the IO dispatcher.
        fragment.setNoteText(freshNoteItem)
    }
}
