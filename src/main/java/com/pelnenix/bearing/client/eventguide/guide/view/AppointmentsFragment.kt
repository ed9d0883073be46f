/*
 * Shows the appointments list inherited from InvitationsFragment with a floating button that
 * starts appointment creation. The button starts visible only when the page has content and the
 * user is authenticated. After that, while the fragment is started, local broadcasts of the
 * empty-state action show or hide it. The receiver is built and registered in onStart, then
 * unregistered and dropped in onStop, so each start gets a fresh one.
 */
package com.pelnenix.bearing.client.eventguide.guide.view

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.account.AuthenticationHelper
import com.pelnenix.bearing.client.eventguide.detail.appointment.AppointmentRequirements
import com.pelnenix.bearing.client.eventguide.invitations.view.InvitationsFragment
import com.pelnenix.view.StyledFloatingActionButton

class AppointmentsFragment : InvitationsFragment() {

    private var fab: StyledFloatingActionButton? = null

    private var receiver: BroadcastReceiver? = null

    override val contentId: Int
        get() = R.layout.appointments_recyclerview_layout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        fab = view?.findViewById(R.id.list_floating_action_button)
        fab?.setOnClickListener {
            AppointmentRequirements.handleAppointmentCreationRequest("nx://invitations")
        }

        if (!isPageEmpty && AuthenticationHelper.isAuthenticated()) {
            fab?.show()
        }

        return view
    }

    override fun onStart() {
        super.onStart()

        if (null == receiver) {
            receiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    // A missing extra counts as the empty state being visible, which hides the
                    // button.
                    val emptyStateVisible = intent.getBooleanExtra("com.pelnenix.empty_state_visible", true)
                    showFloatinActionButton(!emptyStateVisible)
                }
            }
        }

        // Registration needs the activity as its context; when there is no activity, no receiver
        // is registered for this start.
        activity?.let {
            receiver?.let { safeReceiver ->
                val filter = IntentFilter()
                filter.addAction("com.pelnenix.empty_state_action")
                LocalBroadcastManager.getInstance(it).registerReceiver(safeReceiver, filter)
            }
        }
    }

    override fun onStop() {
        activity?.let { safeActivity ->
            receiver?.let { safeReceiver ->
                LocalBroadcastManager.getInstance(safeActivity).unregisterReceiver(safeReceiver)
            }
        }

        // Clearing the field makes the next onStart build a new receiver instead of reusing the
        // unregistered one.
        receiver = null

        super.onStop()
    }

    private fun showFloatinActionButton(show: Boolean) {
        if (show) {
            fab?.show()
        } else {
            fab?.hide()
        }

    }
}
