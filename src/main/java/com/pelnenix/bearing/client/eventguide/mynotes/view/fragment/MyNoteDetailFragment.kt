package com.pelnenix.bearing.client.eventguide.mynotes.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.model.CompassItem
import com.pelnenix.bearing.client.model.SyncObject
import com.pelnenix.util.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Shows one of the user's notes (`nx://notesDetail?oid=`): its text.
 */
class MyNoteDetailFragment : Fragment() {

    private val scope = CoroutineScope(Dispatchers.Main + Job())

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.my_note_detail, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val oid = arguments?.getString("oid") ?: return
        scope.launch {
            val note = withContext(Dispatchers.IO) { SyncObject.findFirstByOid(CompassItem::class.java, oid) }
            view.requireViewById<TextView>(R.id.my_note_detail_text).text = note?.message
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        scope.cancel()
    }
}
