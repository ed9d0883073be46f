/*
 * Keeps one shared attendee list item, built from a fresh builder with nothing set.
 */
package com.pelnenix.bearing.client.eventguide.controller.attendeelist.model

object HiddenAttendeeListItem {
    @JvmField
    val instance: AttendeeListItem = AttendeeListItem.Builder().build()
}
