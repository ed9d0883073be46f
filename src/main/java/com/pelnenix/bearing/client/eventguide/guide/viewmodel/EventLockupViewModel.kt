/*
 * Reads the selected event's name and thumbnail URL once, at construction; each is null if no
 * event is selected.
 */
package com.pelnenix.bearing.client.eventguide.guide.viewmodel

import com.pelnenix.bearing.client.model.Event

class EventLockupViewModel {

    val eventName = Event.getSelectedEvent()?.name
    val eventIconUrl = Event.getSelectedEvent()?.eventThumbUrl
}
