/*
 * Shows one note found by its "oid" argument. The note and the name of the record it is on are
 * looked up off the main thread, then put on screen, and Edit is wired to open the editor for that
 * record. Without an "oid" argument nothing is loaded and Edit gets no listener. The coroutine
 * scope lives until onDestroy, which cancels any lookup still running.
 */
package com.pelnenix.bearing.client.eventguide.mynotes.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.global.service.CompassUriBuilder
import com.pelnenix.bearing.client.model.CompassItem
import com.pelnenix.bearing.client.model.SyncObject
import com.pelnenix.bearing.client.navigation.access.IntentBuilder
import com.pelnenix.bearing.client.socialsharing.handlers.SocialSharingHandler
import com.pelnenix.util.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Shows one of the user's notes (`nx://notesDetail?oid=`): the name of what it is on and its text; Edit opens the
 * note editor on that record (`nx://notesEdit?tableName=&oid=`).
 */
class MyNoteDetailFragment : Fragment() {

    private val scope = CoroutineScope(Dispatchers.Main + Job())

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.my_note_detail, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val oid = arguments?.getString("oid") ?: return
        scope.launch {
            // Both lookups run on the IO dispatcher; the name is null when no note has that oid.
            val (note, name) = withContext(Dispatchers.IO) {
                val note = SyncObject.findFirstByOid(CompassItem::class.java, oid)
                note to note?.let { SocialSharingHandler.getSharedItemName(it.entityTableName, it.entityRecordOid) }
            }
            view.requireViewById<TextView>(R.id.my_note_detail_name).text = name
            view.requireViewById<TextView>(R.id.my_note_detail_text).text = note?.message
            val edit = view.requireViewById<View>(R.id.my_note_detail_edit)
            // With no note found, Edit stays disabled, since the URL below would carry no record.
            edit.isEnabled = note != null
            edit.setOnClickListener {
                // Passes the record the note is on, its table and oid, not the note's own oid;
                // EditNotesFragment reads these two arguments.
                val url = CompassUriBuilder("nx://notesEdit").appendQueryParameter("tableName", note?.entityTableName)
                    .appendQueryParameter("oid", note?.entityRecordOid).toString()
                startActivity(IntentBuilder().buildBaseActivityIntentFromNxUrl(it.context, url))
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        scope.cancel()
    }
}
