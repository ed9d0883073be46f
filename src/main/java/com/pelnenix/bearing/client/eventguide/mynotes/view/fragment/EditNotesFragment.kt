package com.pelnenix.bearing.client.eventguide.mynotes.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.model.CompassItem
import com.pelnenix.bearing.client.socialsharing.handlers.NotesSharingHubHandler
import com.pelnenix.util.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Writes the user's note on a record (`nx://notesEdit?tableName=&oid=`): shows the note's text, and on save keeps it
 * on the device and sends it to the server (added the first time, updated after), then closes. An empty note is
 * refused.
 */
class EditNotesFragment : Fragment() {

    private val scope = CoroutineScope(Dispatchers.Main + Job())
    private var note: CompassItem? = null
    private lateinit var text: EditText

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.edit_notes, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        text = view.requireViewById(R.id.edit_notes_text)
        view.requireViewById<View>(R.id.edit_notes_save).setOnClickListener { save() }
        val tableName = arguments?.getString("tableName") ?: return
        val oid = arguments?.getString("oid") ?: return
        scope.launch(block = EditNotesFragmentOnViewCreatedClosure(this, note, tableName, oid))
    }

    /** Shows the note's text; the note is the one saved, from now on. */
    fun setNoteText(compassItem: CompassItem) {
        note = compassItem
        view?.requireViewById<View>(R.id.edit_notes_save)?.isEnabled = true
        if (view != null && text.text.isEmpty()) {
            text.setText(compassItem.message)
        }
    }

    private fun save() {
        val item = note ?: return
        if (text.text.isBlank()) {
            text.error = getString(R.string.edit_notes_empty)
            return
        }
        val isNew = item.oid == null
        item.put(CompassItem.COL_MESSAGE, text.text.toString())
        item.save()
        if (isNew) {
            NotesSharingHubHandler.add(item)
        } else {
            NotesSharingHubHandler.update(item)
        }
        if (parentFragmentManager.backStackEntryCount > 0) {
            parentFragmentManager.popBackStack()
        } else {
            activity?.finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        scope.cancel()
    }
}
