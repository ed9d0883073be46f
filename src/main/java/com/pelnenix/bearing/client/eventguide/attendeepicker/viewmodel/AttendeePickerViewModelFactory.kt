/*
 * Lets ViewModelProvider build the attendee picker's view model with the caller's fixed attendees.
 * create ignores the requested class and casts, so this factory only serves
 * AttendeePickerViewModel.
 */
package com.pelnenix.bearing.client.eventguide.attendeepicker.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.pelnenix.bearing.client.model.Attendee

/**
 * Makes the [AttendeePickerViewModel] for the attendees the caller fixed.
 */
class AttendeePickerViewModelFactory(private val immutableAttendees: Array<Attendee>) :
        ViewModelProvider.NewInstanceFactory() {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = AttendeePickerViewModel(immutableAttendees) as T
}
