package com.pelnenix.bearing.client.eventguide.attendees.presentation

import android.net.Uri
import com.pelnenix.bearing.client.ApplicationDelegate
import com.pelnenix.bearing.client.eventguide.sync.AttendeeSyncService
import com.pelnenix.bearing.client.global.service.CompassUriBuilder
import com.pelnenix.bearing.client.model.User
import com.pelnenix.bearing.net.httpclient.CompassHttpClient
import com.pelnenix.util.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Shows or hides the signed-in user on the event's attendee list:
 * `PUT <attendeedirectory>/api/events/<event oid>/attendees/visibility` with `{"visible": show}`. Once the server
 * took it, the user (whose `visible_on_attendee_list_event_oids` tell the list whether they are hidden) is fetched
 * again and the attendees are synced, so that the list shows the change.
 */
class AttendeeVisibilityRequest(private val eventOid: String, private val callback: IAttendeeVisibilityCallback) {

    interface IAttendeeVisibilityCallback {
        fun onRequestStart()
        fun onRequestSucceeded()
        fun onRequestFailed()
    }

    fun toggleShowOnAttendeeList(show: Boolean, scope: CoroutineScope) {
        callback.onRequestStart()
        scope.launch {
            val succeeded = withContext(Dispatchers.IO) {
                val url = CompassUriBuilder("<attendeedirectory>/api/events/" + Uri.encode(eventOid) + "/attendees/visibility").toString()
                val result = CompassHttpClient.getInstance().synchronousPut(url, JSONObject().put("visible", show))
                val ok = result != null && result.error == null
                if (ok) {
                    User.getInstance().updateSynchronously()
                    AttendeeSyncService.enqueueWork(ApplicationDelegate.getContext())
                }
                ok
            }
            if (succeeded) callback.onRequestSucceeded() else callback.onRequestFailed()
        }
    }
}
