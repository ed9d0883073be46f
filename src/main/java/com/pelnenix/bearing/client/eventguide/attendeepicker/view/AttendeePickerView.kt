/*
 * Callbacks the attendee picker's view model uses to change chips, the search field and the result
 * list.
 */
package com.pelnenix.bearing.client.eventguide.attendeepicker.view

import android.view.View
import com.pelnenix.bearing.client.model.Attendee

interface AttendeePickerView {
    fun clearSearchView()
    fun removeAttendeeFromView(view: View)
    fun addAttendeeToView(attendee: Attendee, isRemovable: Boolean)
    fun reloadList()
}
