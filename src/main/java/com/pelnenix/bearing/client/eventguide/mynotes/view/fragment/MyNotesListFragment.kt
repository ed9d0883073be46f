/*
 * Lists the user's notes through MyNotesViewModel and MyNotesRecyclerAdapter, which are built anew
 * with each view. Notes come from MyNotesAsyncTaskLoader, which is restarted on every resume so
 * that edits made on other screens show on return. Each result replaces all rows and then updates
 * the empty view. As the adapter's IMyNotesAction, the fragment confirms deletions and starts
 * log-in. A confirmed deletion updates the device, then the server, then the list.
 */
package com.pelnenix.bearing.client.eventguide.mynotes.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.account.AuthenticationHelper
import com.pelnenix.bearing.client.eventguide.mynotes.IMyNotesAction
import com.pelnenix.bearing.client.eventguide.mynotes.model.MyNote
import com.pelnenix.bearing.client.eventguide.mynotes.model.MyNotesAsyncTaskLoader
import com.pelnenix.bearing.client.eventguide.mynotes.view.adapter.MyNotesRecyclerAdapter
import com.pelnenix.bearing.client.eventguide.mynotes.viewmodel.MyNotesViewModel
import com.pelnenix.bearing.client.model.CompassItem
import com.pelnenix.bearing.client.socialsharing.handlers.NotesSharingHubHandler

/**
 * The user's notes (`nx://notes`), most recently changed first, loaded anew whenever the list is shown; a note is
 * deleted (on the device and on the server) once its deletion is confirmed. The empty list says why it is empty:
 * no notes yet, or the user is not logged in (with a log-in button).
 */
class MyNotesListFragment : Fragment(), IMyNotesAction, LoaderManager.LoaderCallbacks<List<MyNote>> {

    /**
     * Other code can read it but only this class sets it, in onViewCreated, so it must not be read
     * before the view exists.
     */
    lateinit var viewModel: MyNotesViewModel
        private set
    private lateinit var emptyView: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.my_notes_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = MyNotesViewModel(MyNotesRecyclerAdapter(this), this)
        val list = view.requireViewById<RecyclerView>(R.id.my_notes_list)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = viewModel.adapter
        emptyView = view.requireViewById(android.R.id.empty)
        viewModel.setEmptyListViewHolder(emptyView)
        viewModel.logMyNotesMetrics(getString(R.string.my_notes_title), arguments)
    }

    override fun onResume() {
        super.onResume()
        // restartLoader drops any earlier load with id 0 and starts a fresh one, so the list is
        // reloaded even when a result is already held.
        LoaderManager.getInstance(this).restartLoader(0, null, this)
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<List<MyNote>> = MyNotesAsyncTaskLoader(requireContext())

    override fun onLoadFinished(loader: Loader<List<MyNote>>, data: List<MyNote>) {
        viewModel.swapData(data)
        // Runs after swapData, because the empty check reads the adapter's new count.
        showEmptyView()
    }

    override fun onLoaderReset(loader: Loader<List<MyNote>>) {
        // Clears the rows but leaves the empty view as it was.
        viewModel.swapData(emptyList())
    }

    private fun showEmptyView() {
        // Reads the adapter's count rather than the loader data, so the check also holds after a
        // single row is removed in delete.
        val empty = viewModel.adapter.itemCount == 0
        emptyView.visibility = if (empty) View.VISIBLE else View.GONE
        if (empty) {
            viewModel.updateEmptyView()
        }
    }

    override fun login() {
        AuthenticationHelper.redirectActivityToLoginPage(activity, false, true)
    }

    /**
     * position is not used; delete finds the row by the item instead.
     */
    override fun showDeleteConfirmationDialog(item: CompassItem, position: Int) {
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.universal_are_you_sure)
            .setMessage(R.string.my_notes_delete_confirmation)
            .setNegativeButton(R.string.universal_cancel, null)
            .setPositiveButton(R.string.universal_delete) { _, _ -> delete(item) }
            .show()
    }

    /** Marks the note deleted on the device, removes its row and deletes it on the server. */
    private fun delete(item: CompassItem) {
        // The note is saved with a deleted status before the server is told. The row is found by
        // identity, which works because item is the instance the row handed over.
        item.put(CompassItem.COL_STATUS, CompassItem.Status.deleted.name)
        item.save()
        NotesSharingHubHandler.deleteItem(item)
        viewModel.adapter.removeItem(item)
        showEmptyView()
    }
}
