package com.pelnenix.bearing.client.eventguide.attendeepicker.viewmodel

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModel
import com.pelnenix.bearing.client.eventguide.attendeepicker.view.AttendeePickerView
import com.pelnenix.bearing.client.model.Attendee
import java.util.ArrayList

/**
 * Keeps the attendees picked in the attendee picker: the ones fixed by the caller (shown, not removable)
 * and the ones selected here, which the user adds from the search list and removes again from their chips.
 */
class AttendeePickerViewModel(private val immutableAttendees: Array<Attendee>) : ViewModel() {

    enum class Type {
        APPOINTMENT,
        MESSAGE
    }

    val selectedAttendees = ArrayList<Attendee>()

    private var view: AttendeePickerView? = null

    /** The idents of the fixed and the selected attendees, which the search leaves out. */
    val attendeesIdent: MutableSet<String>
        get() = (immutableAttendees.asList() + selectedAttendees).mapNotNullTo(mutableSetOf()) { it.ident }

    fun onAttachView(view: AttendeePickerView) {
        this.view = view
    }

    fun onDetachView() {
        view = null
    }

    fun restoreData(args: Bundle?) {
        selectedAttendees.clear()
        args?.getParcelableArrayList<Attendee>(SELECTED_ATTENDEES_KEY)?.let { selectedAttendees.addAll(it) }
    }

    fun restoreViews() {
        immutableAttendees.forEach { view?.addAttendeeToView(it, false) }
        selectedAttendees.forEach { view?.addAttendeeToView(it, true) }
    }

    fun addAttendee(attendee: Attendee) {
        selectedAttendees.add(attendee)
        view?.addAttendeeToView(attendee, true)
        view?.clearSearchView()
        view?.reloadList()
    }

    fun removeAttendee(chip: View, attendee: Attendee) {
        selectedAttendees.remove(attendee)
        view?.removeAttendeeFromView(chip)
        view?.reloadList()
    }

    companion object {
        private const val SELECTED_ATTENDEES_KEY = "selectedAttendees"
    }
}
