/*
 * Asks for the current attendee to be shown on an event's attendee list, and mirrors the request's
 * progress in the caller's button and optional progress bar. The view model is its own coroutine
 * scope on the main dispatcher, tied to a job that onCleared cancels.
 */
package com.pelnenix.bearing.client.eventguide.controller.attendeelist.ui

import android.view.View
import android.widget.Toast
import androidx.lifecycle.ViewModel
import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.ApplicationDelegate
import com.pelnenix.bearing.client.eventguide.attendees.presentation.AttendeeVisibilityRequest
import com.pelnenix.bearing.net.NetworkAvailabilityCheck
import com.pelnenix.util.coroutines.Dispatchers
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * A view model that asks the backend to show the current attendee on the attendee list.
 */
open class HiddenAttendeePromptViewModel : ViewModel(), CoroutineScope {
    /**
     * Parent of every coroutine started in this scope, so cancelling it in onCleared stops them
     * all together.
     */
    private val job: Job = Job()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    open fun makeMeVisible(eventOid: String, makeMeVisibleButton: View, progressBar: View?) {
        // When offline, only a toast is shown: no request is made and the views keep their current
        // state.
        if (!NetworkAvailabilityCheck.isNetworkAvailable()) {
            Toast.makeText(
                ApplicationDelegate.getContext(), R.string.universal_connection_failure, Toast.LENGTH_LONG
            ).show()
        } else {
            val attendeeVisibilityRequest = AttendeeVisibilityRequest(eventOid,
                object : AttendeeVisibilityRequest.IAttendeeVisibilityCallback {
                    override fun onRequestStart() {
                        // The button stays hidden until success or failure brings it back, so it
                        // cannot be pressed again while a request is running.
                        makeMeVisibleButton.visibility = View.GONE
                        progressBar?.visibility = View.VISIBLE
                    }

                    override fun onRequestSucceeded() {
                        makeMeVisibleButton.visibility = View.VISIBLE
                        progressBar?.visibility = View.GONE
                    }

                    override fun onRequestFailed() {
                        makeMeVisibleButton.visibility = View.VISIBLE
                        progressBar?.visibility = View.GONE
                        Toast.makeText(
                            ApplicationDelegate.getContext(), R.string.universal_fail_to_connect_try_again, Toast.LENGTH_LONG
                        ).show()
                    }
                })
            // Passing true asks for the attendee to be shown. This view model is handed over as
            // the coroutine scope.
            attendeeVisibilityRequest.toggleShowOnAttendeeList(true, this)
        }
    }

    override fun onCleared() {
        super.onCleared()
        job.cancel()
    }
}
