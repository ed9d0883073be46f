/*
 * Lists the user's appointments with a cursor loader on the event's invitations entity, which
 * returns only oids. onLoadFinished turns each oid into an Appointment through
 * AppointmentDataModel and hands list item view models to a private adapter. Subclasses supply the
 * layout through contentId, and its recycler_list and android.R.id.empty views are optional. A
 * local broadcast receiver, registered from onStart to onStop, opens the create or edit screen,
 * and any other action it listens for restarts the loader; the edit screen's result restarts it
 * too. After each load, the empty view is toggled and the empty flag is broadcast.
 */
package com.pelnenix.bearing.client.eventguide.invitations.view

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.Cursor
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.eventguide.detail.appointment.AppointmentDataModel
import com.pelnenix.bearing.client.eventguide.detail.appointment.AppointmentRequirements
import com.pelnenix.bearing.client.eventguide.detail.model.Appointment
import com.pelnenix.bearing.client.eventguide.invitations.viewmodel.InvitationsListItemViewModel
import com.pelnenix.bearing.client.eventguide.myschedule.EditScheduleItemIntentBuilder
import com.pelnenix.bearing.client.model.Event
import com.pelnenix.bearing.client.model.User
import com.pelnenix.bearing.client.util.db.EventContentProvider
import com.pelnenix.bearing.databinding.InvitationsListItemBinding
import com.pelnenix.view.EmptyListViewHolder

/**
 * The user's appointments: the ones they organize and the invitations they received (the event's `invitations`,
 * schedule items with the user among their invitees), by start time, each with its accept / decline or edit button.
 * An appointment is created from the create request of `nx://invitations` (the empty state's button or a subclass'
 * button) and edited from its row's edit broadcast, and the list is read again when that screen closes; a declined
 * one leaves the list.
 */
abstract class InvitationsFragment : Fragment(), LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Layout inflated in onCreateView; if it lacks recycler_list or android.R.id.empty, the
     * matching setup is skipped.
     */
    protected abstract val contentId: Int

    /** Whether the list shows no appointment (so far: until the first load, it shows none). */
    protected var isPageEmpty = true
        private set

    /**
     * Created with the fragment, so it outlives each view and is attached again to every new
     * recycler view.
     */
    private val adapter = InvitationsAdapter()
    private var appointmentReceiver: BroadcastReceiver? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(contentId, container, false)
        view.findViewById<RecyclerView>(R.id.recycler_list)?.let {
            it.layoutManager = LinearLayoutManager(inflater.context)
            it.adapter = adapter
        }
        // The empty view's button passes NX_URL as the request's source; the receiver below opens
        // the form only for create broadcasts whose source equals it, ignoring case.
        view.findViewById<View>(android.R.id.empty)?.let {
            val empty = EmptyListViewHolder(it)
            empty.setTitleText(getString(R.string.invitations_empty_title))
            empty.setActionButtonText(getString(R.string.schedule_tabs_add_button_description))
            empty.setActionButtonOnClickListener { AppointmentRequirements.handleAppointmentCreationRequest(NX_URL) }
        }
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // initLoader starts the loader or reconnects to an existing one; every later reload goes
        // through restartLoader.
        LoaderManager.getInstance(this).initLoader(R.id.invitations_loader, null, this)
    }

    override fun onStart() {
        super.onStart()
        // A new receiver is made on each start. The appointment extra is read for every broadcast
        // but used only by the edit action.
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val appointment = intent.getParcelableExtra<Appointment>("com.pelnenix.notifications.data.appointment")
                when (intent.action) {
                    "com.pelnenix.appointment.create" -> if (NX_URL.equals(intent.getStringExtra("source"), true)) {
                        AppointmentRequirements.handleOpenCreateAppointment(this@InvitationsFragment)
                    }
                    "com.pelnenix.appointment.edit" -> if (appointment != null) {
                        val edit = EditScheduleItemIntentBuilder.newInstance(Event.getSelectedEvent())
                            .scheduleItem(appointment.oid).title(getString(R.string.schedule_item_form_title)).build(context)
                        // The result code is not checked: any return from the edit screen under
                        // request code 1234 restarts the loader in onActivityResult.
                        if (edit != null) startActivityForResult(edit, 1234)
                    }
                    else -> LoaderManager.getInstance(this@InvitationsFragment).restartLoader(R.id.invitations_loader, null, this@InvitationsFragment)
                }
            }
        }
        appointmentReceiver = receiver
        val filter = IntentFilter("com.pelnenix.appointment.create")
        filter.addAction("com.pelnenix.appointment.edit")
        // The filter admits only these three actions, so the declined action is the one that
        // reaches the else branch; restarting the loader drops the declined invitation from the
        // list.
        filter.addAction("com.pelnenix.nofitication.appointment.declined")
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(receiver, filter)
    }

    override fun onStop() {
        // Unregistered here so no broadcast is handled while the fragment is stopped; onStart
        // registers a new receiver.
        appointmentReceiver?.let { LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(it) }
        appointmentReceiver = null
        super.onStop()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1234) {
            LoaderManager.getInstance(this).restartLoader(R.id.invitations_loader, null, this)
        }
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        // The selection keeps items not marked deleted where the user is the requester, or is an
        // invitee who has not declined. ifnull turns a null status or state into an empty string,
        // so those rows pass the != tests instead of being dropped by the SQL null comparison.
        // Example: a row with a null status, the user as invitee and state accepted is kept; the
        // same row with state declined is dropped unless the user is also its requester.
        val ident = User.getInstance().ident
        val declined = "declined"
        return CursorLoader(requireContext(), EventContentProvider.buildEntityUri(Event.getSelectedEventOid(), "invitations").build(),
            arrayOf("oid"), "ifnull(schedule_items.status, '') != 'deleted' AND (requester.ident = ?"
                    + " OR (invitee.ident = ? AND ifnull(invitee.state, '') != ?))",
            arrayOf(ident, ident, declined), "schedule_items.start_datetime ASC")
    }

    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
        // Collapses repeated oids and keeps the order in which each first appears, which is the
        // query's start time order; oid is column 0, the only one projected.
        val oids = LinkedHashSet<String>()
        // A null cursor leaves the set empty, which leads to the empty state.
        while (data != null && data.moveToNext()) {
            oids.add(data.getString(0))
        }
        val model = AppointmentDataModel()
        // Oids for which createAppointment returns null are skipped, so the list and the empty
        // check count only appointments that could be built.
        val appointments = oids.mapNotNull { model.createAppointment(it) }
        isPageEmpty = appointments.isEmpty()
        adapter.submit(appointments.map { InvitationsListItemViewModel.newInstance(it) })
        // view is null if the load finishes while there is no view, and the toggle is then
        // skipped.
        view?.findViewById<View>(android.R.id.empty)?.visibility = if (isPageEmpty) View.VISIBLE else View.GONE
        // Sent locally after every load, empty or not, carrying the new empty flag.
        LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(
            Intent("com.pelnenix.empty_state_action").putExtra("com.pelnenix.empty_state_visible", isPageEmpty))
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {
        // Empties the list when the loader's cursor goes away, so the adapter keeps no stale rows.
        adapter.submit(emptyList())
    }

    private class InvitationsAdapter : RecyclerView.Adapter<InvitationsAdapter.ViewHolder>() {
        private var items: List<InvitationsListItemViewModel> = emptyList()

        class ViewHolder(val binding: InvitationsListItemBinding) : RecyclerView.ViewHolder(binding.root)

        fun submit(items: List<InvitationsListItemViewModel>) {
            this.items = items
            // Replaces the whole list and redraws every row, with no item-level comparison.
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(DataBindingUtil.inflate(LayoutInflater.from(parent.context), R.layout.invitations_list_item, parent, false))

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // Binds the row at once, so a recycled row does not show the previous appointment for
            // a frame.
            holder.binding.setViewModel(items[position])
            holder.binding.executePendingBindings()
        }

        override fun getItemCount(): Int = items.size
    }

    companion object {
        private const val NX_URL = "nx://invitations"
    }
}
