/*
 * Provides shared display fields and date formatters for items shown with a day, time and
 * location. Every formatter uses the selected event's time zone, so times show in the event's zone
 * and not in the device's.
 */
package com.pelnenix.bearing.client.eventguide.guide.viewmodel

import android.text.format.DateFormat
import android.view.View
import com.pelnenix.bearing.client.ApplicationDelegate
import com.pelnenix.bearing.client.model.Event
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Base class for view models of items shown with a day, time and location.
 */
abstract class DatedViewModel {

    var dayOfWeek = ""
    var timeInfo1 = ""
    var timeInfo2 = ""
    var name = ""
    var locationName = ""
    var showDayOfWeek = true
    var showLocation = true
    var showBottomPadding = true

    /**
     * A new formatter is built on each call, so callers never share one formatter instance.
     */
    fun getDayOfWeekFormat(): SimpleDateFormat {
        val dayFormat = SimpleDateFormat("EEE", Locale.getDefault())
        dayFormat.timeZone = Event.getSelectedEventTimeZone()
        return dayFormat
    }

    fun getDateFormat(): SimpleDateFormat {
        val dateFormat = SimpleDateFormat("MMM d", Locale.getDefault())
        dateFormat.timeZone = Event.getSelectedEventTimeZone()
        return dateFormat
    }

    fun getTimeFormat(): SimpleDateFormat {
        // The pattern follows the device's 24-hour setting: 14:05 shows as "14:05", or as "2:05
        // PM" in 12-hour mode.
        val timeFormat = if (DateFormat.is24HourFormat(ApplicationDelegate.getContext())) {
            SimpleDateFormat("HH:mm", Locale.getDefault())
        } else {
            SimpleDateFormat("h:mm a", Locale.getDefault())
        }
        timeFormat.timeZone = Event.getSelectedEventTimeZone()
        return timeFormat
    }

    open fun navigateToDetailPage(view: View) {
        // No-op by default; subclasses provide the navigation.
    }
}
