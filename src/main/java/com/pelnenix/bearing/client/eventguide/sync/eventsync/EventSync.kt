/*
 * Refreshes the currently selected event from the server's V3 event endpoint and stores the
 * result. sync picks the preview or public path from the event's preview flag. Both paths build
 * the same base URL and pass it to updateEvent. The preview path adds a preview query parameter
 * and the user's app access token. updateEvent runs the request in a work block, saves the opened
 * event, a hidden-events setting and the selected event, and then reports completion through the
 * Messenger that sync stored. The interrupt flag is shared with the creator and checked right
 * after sync dispatches.
 */
package com.pelnenix.bearing.client.eventguide.sync.eventsync

import android.os.Messenger
import com.pelnenix.bearing.client.ApplicationDelegate
import com.pelnenix.bearing.client.eventguide.sync.downsync.ISyncTask
import com.pelnenix.bearing.client.eventguide.sync.downsync.SyncTaskHelper
import com.pelnenix.bearing.client.global.service.CompassUriBuilder
import com.pelnenix.bearing.client.model.AppSetting
import com.pelnenix.bearing.client.model.Event
import com.pelnenix.bearing.client.model.OpenedEvent
import com.pelnenix.bearing.client.model.User
import com.pelnenix.bearing.client.util.db.AppContentProvider
import com.pelnenix.bearing.net.httpclient.CompassHttpClient
import com.pelnenix.bearing.net.httpclient.ErrorHttpResult
import com.pelnenix.bearing.net.httpclient.JsonHttpResult
import com.pelnenix.util.CCLogger
import com.pelnenix.util.coroutines.work
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONException

/**
 * Fetches the selected event's JSON data and updates the stored event.
 */
class EventSync(private val interrupt: AtomicBoolean) : ISyncTask {

    companion object {
        private val TAG = EventSync::class.java.simpleName
    }

    /**
     * Kept as a field so updateEvent can send its done message from inside the work block without
     * taking replyTo as a parameter.
     */
    private var replyTo: Messenger? = null

    override fun sync() {
        sync(null)
    }

    /**
     * With no selected event, no request is made and the done message is sent at once.
     */
    override fun sync(replyTo: Messenger?) {
        this.replyTo = replyTo

        val selectedEvent = Event.getSelectedEvent()

        if (selectedEvent == null) {
            SyncTaskHelper.sendDoneMessage(this, replyTo)
        } else {
            val isPreviewEvent = selectedEvent.isPreview

            if (isPreviewEvent) {
                syncPreviewEvent(selectedEvent)
            } else {
                syncEvent(selectedEvent)
            }
        }

        // Runs after the chosen path has been dispatched, so a set flag turns this call into an
        // InterruptedException even when a done message was already sent.
        checkInterrupt()
    }

    override fun interrupt() {
        interrupt.set(true)
    }

    /**
     * Construct the V3 event fetch URL builder for the event with the timeline timeframe.
     * @param event
     * @return the event sync URL builder
     */
    private fun getEventSyncUrlBuilder(event: Event): CompassUriBuilder {
        // Gives the base path plus the event oid, with timeframe=timeline added as a query
        // parameter.
        return CompassUriBuilder(CompassUriBuilder.UrlType.V3_EVENT_FETCH_URL)
            .appendPath(event.oid)
            .appendQueryParameter(
                "timeframe",
                "timeline"
            )
    }

    /**
     * Fetch V3 event JSON for the preview event and update the preview event data.
     */
    private fun syncPreviewEvent(event: Event) {
        // Users without preview permission get an immediate done message and no request.
        if (!User.getInstance().canPreviewEvents()) {
            SyncTaskHelper.sendDoneMessage(this, replyTo)
        } else {
            val eventSyncUrlBuilder = getEventSyncUrlBuilder(event)
                .appendQueryParameter(
                    "preview",
                    "preview"
                )
                .toString()
            // The preview setting key is used here. The token is null when the user has no app
            // token info, and then no extra header is set.
            updateEvent(eventSyncUrlBuilder, "has_hidden_events_in_preview", User.getInstance().appAccessTokenInfo?.accessToken)
        }
    }

    /**
     * Fetch V3 event JSON for the public event and update the public event data.
     */
    private fun syncEvent(event: Event) {
        val eventSyncUrlBuilder = getEventSyncUrlBuilder(event).toString()
        updateEvent(eventSyncUrlBuilder, "has_hidden_events_in_public")
    }

    private fun updateEvent(
        url: String,
        appSettingKey: String,
        alternateAccessToken: String? = null
    ) {
        work("updateEvent") {
            val request = CompassHttpClient.getInstance().get(url, null, null)
            // The Access-Token header is added only for a non-null token and only when headers()
            // returns a map.
            alternateAccessToken?.let {
                request.headers()?.put("Access-Token", it)
            }

            // A result that is neither JSON nor an error matches no branch, but it still reaches
            // the done message below.
            when (val httpResult = request.waitForResponse()) {
                is JsonHttpResult -> {
                    try {
                        val jsonResponse = httpResult.json?.getJSONObject("event")

                        OpenedEvent(jsonResponse).save()

                        val event = Event.fromJSON(jsonResponse)
                        // Marks the parsed event as updated by sync before it is compared with the
                        // selected event.
                        event.updatedBy = "S"

                        // The has_hidden_events value is stored under whichever key the caller
                        // chose, preview or public.
                        AppSetting.saveSettingValueForName(
                            httpResult.json?.optString("has_hidden_events"),
                            appSettingKey
                        )

                        // Save and notify observers only when the selected event was updated.
                        val updated = Event.updateSelectedEvent(event)
                        if (updated) {
                            event.save()

                            val uri = AppContentProvider.getEventUri(event)

                            ApplicationDelegate.getContext().contentResolver.notifyChange(uri, null)
                        }
                    } catch (e: JSONException) {
                        CCLogger.error(
                            TAG,
                            "updateEvent",
                            "Error converting json to event object - $httpResult",
                            e
                        )
                    }
                }
                is ErrorHttpResult -> {
                    CCLogger.error(
                        TAG,
                        "updateEvent",
                        "Authentication failure updating headers for access token",
                        httpResult.error?.exception
                    )
                }
            }

            // Sent after both result branches and after a caught JSONException, so the caller
            // hears back even when parsing fails.
            SyncTaskHelper.sendDoneMessage(this@EventSync, replyTo)
        }
    }

    /**
     * Public so that other callers can check the same shared flag as sync does.
     */
    fun checkInterrupt() {
        if (interrupt.get()) {
            throw InterruptedException()
        }
    }
}
